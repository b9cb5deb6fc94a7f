/*
 * Checks how the review screen replays a saved record. Records are saved and statistics opened
 * through StatisticTest.openStatistics, a row's detail button opens the review, and the navigation
 * buttons step through the moves. showsBoard reads ReviewScreen's private pieces grid by
 * reflection, renders it as rows plus both capture counts, and polls until that string matches.
 */
package vpoint.game;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Field;

import org.junit.Test;

import vpoint.game.obj.GameRecord;
import vpoint.game.screens.ReviewScreen;

public class ReviewTest extends HeadlessGame {
	/** 7x7: black B1, white A1, black A2 takes A1, white F1, black G1, white G2 takes G1. */
	static final String GAME = "1|0|1 0|0|-1 0|1|1 5|0|-1 6|0|1 6|1|-1 ";
	/**
	 * Rows 7 down to 3, all empty; callers append "/", rows 2 and 1, and the counts.
	 */
	static final String EMPTY = "......./......./......./......./.......";

	/**
	 * With no records it skips saving and uses the statistics screen already shown, as after a
	 * back press.
	 */
	private void openReview(String optionTab, int row, GameRecord... records) {
		if (records.length > 0)
			StatisticTest.openStatistics(this, optionTab, records);
		onGame(() -> {
			click(styled("btn_detail", row));
			return null;
		});
		waitFor(() -> screen() instanceof ReviewScreen);
	}

	private void press(String button, String toast) {
		onGame(() -> {
			click(find(button));
			return null;
		});
		// A null toast skips the message check.
		if (toast != null)
			waitFor(() -> shows(toast));
	}

	/** Waits for the stones drawn, rows 7 down to 1 (X black, O white), and the two capture counts. */
	private void showsBoard(String board) throws Exception {
		Field f = ReviewScreen.class.getDeclaredField("pieces");
		f.setAccessible(true);
		waitFor(() -> {
			String s = "";
			for (int y = 6; y >= 0; y--) {
				for (int x = 0; x < 7; x++) {
					Drawable d = ((Image) ((Object[][]) get(f))[x][y]).getDrawable();
					// A point with no drawable is empty, and a region whose name ends in "1_theme"
					// is drawn as black.
					s += d == null ? "." : ((AtlasRegion) ((TextureRegionDrawable) d).getRegion()).name.endsWith("1_theme") ? "X" : "O";
				}
				s += "/";
			}
			return board.equals(s + ((Label) find("lbl_number_black")).getText() + " " + ((Label) find("lbl_number_white")).getText());
		});
	}

	/**
	 * Turns the checked IllegalAccessException into an AssertionError, so it can be called from
	 * the waitFor lambda.
	 */
	private Object get(Field f) {
		try {
			return f.get(screen());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void detailReplaysTheGameWithItsCapturesByNextPreviousTopAndBottom() throws Exception {
		openReview("OnePlayer", 0, StatisticTest.record(0, 5, 3, 0, 30, GAME));
		// The review opens before the first move.
		showsBoard(EMPTY + "/......./......./0 0");
		press("btn_previous", "Game starting");
		for (int i = 0; i < 3; i++)
			press("btn_next", null);
		// After B1, A1 and A2, A1 is taken: black at A2 and B1, and black's count is 1.
		showsBoard(EMPTY + "/X....../.X...../1 0");
		press("btn_previous", null);
		// Going back one step undoes the capture, so white is on A1 again and both counts are 0.
		showsBoard(EMPTY + "/......./OX...../0 0");
		press("btn_bottom", null);
		// Bottom jumps past all six moves, so both captures are counted.
		showsBoard(EMPTY + "/X.....O/.X...O./1 1");
		press("btn_next", "Game Over");
		press("btn_top", null);
		showsBoard(EMPTY + "/......./......./0 0");
	}

	@Test
	public void capturesCountForTheirPlayerWhenPlayerOneIsWhiteAndAGameWithoutMovesStaysAtItsStart() throws Exception {
		// White (Ann) passes last.
		GameRecord white = StatisticTest.record(-1, 5, 3, 1, 30, GAME.substring(0, 18) + " -1|-1|-1 ");
		// Colour 0 puts player one (Ann) on white.
		white.setColor(0);
		// GAME.substring(0, 18) keeps the first three moves, and " -1|-1|-1 " adds white's pass.
		// The second record has no steps and is shown in row 1.
		openReview("TwoPlayer", 0, white, StatisticTest.record(-1, 0, 0, 0, 0, ""));
		press("btn_bottom", null);
		// Black's capture is player 2's, counted beside the player 2 name.
		showsBoard(EMPTY + "/X....../.X...../0 1");
		press("btn_previous", null);
		// Stepping over the pass shows its toast, and the board is unchanged.
		press("btn_next", "Unable to move. Pass to Bob");
		showsBoard(EMPTY + "/X....../.X...../0 1");
		press("btn_back", null);
		openReview(null, 1);
		// A game with no moves is at its end and its start at once.
		press("btn_next", "Game Over");
		press("btn_previous", "Game starting");
	}
}
