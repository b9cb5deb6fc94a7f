/*
 * Builds finished-game records and checks the statistics screen's two tabs: a summary table and a
 * history list each. record fills a GameRecord the way the game would, and openStatistics, shared
 * with ReviewTest, saves records and navigates to the screen. text flattens a widget tree into
 * label text, and tab, summary and history find a tab's parts by their position. Leaving and
 * returning must not count records twice.
 */
package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import java.util.GregorianCalendar;

import org.junit.Test;

import vpoint.game.actors.TableView;
import vpoint.game.obj.GameRecord;
import vpoint.game.screens.ReviewScreen;
import vpoint.game.screens.StatisticScreen;

public class StatisticTest extends HeadlessGame {

	/** A finished 7x7 game filled in as OnePlayer.onGameOver (opponent 0..5) or TwoPlayer (-1) do. */
	static GameRecord record(int opponent, int n1, int n2, int mode, float playTime, String steps) {
		GameRecord r = new GameRecord();
		r.setN1(n1);
		r.setN2(n2);
		// The result is the sign of the score difference: 6 to 3 gives 1 (win), 4 to 4 gives 0
		// (draw), 0 to 20 gives -1.
		r.setResult((int) Math.signum(n1 - n2));
		r.setOpponent(opponent);
		r.setPlayer1Name("Ann");
		r.setPlayer2Name(opponent < 0 ? "Bob" : "CPU");
		r.setPlayTime(playTime);
		r.setStepDetails(steps);
		// GregorianCalendar counts months from zero, so 4 is the fifth month, which the "05" in
		// the expected rows reflects.
		r.setTime(new GregorianCalendar(2024, 4, 6).getTime());
		r.setMode(mode);
		r.setColor(1);
		// A 7x7 game is stored as board size 6.
		r.setBoardSize(6);
		return r;
	}

	/** Home → Play now → the options' one- or two-player tab → Statistics. */
	static void openStatistics(HeadlessGame t, String optionTab, GameRecord... records) {
		t.onGame(() -> {
			// Clearing first makes every count in the tests come from these records alone.
			t.game.getRecords().clear();
			for (GameRecord r : records)
				t.game.saveRecord(r);
			click(t.find("btn_play_now"));
			return null;
		});
		t.onGame(() -> {
			click(t.find(optionTab));
			click(t.styled("btn_statistic", 0));
			return null;
		});
		t.waitFor(() -> t.screen() instanceof StatisticScreen);
	}

	/** The texts of the labels within, in order, space separated. */
	static String text(Actor a) {
		// A label gives its text plus a space without looking inside, a group gives its children's
		// texts in order, and any other actor gives "".
		if (a instanceof Label)
			return ((Label) a).getText() + " ";
		String s = "";
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				s += text(c);
		return s;
	}

	/**
	 * Stage actors named "tab", in stage order: index 0 is the one-player tab and 1 the two-player
	 * tab.
	 */
	private Group tab(int index) {
		Array<Actor> tabs = new Array<>();
		for (Actor a : screen().getStage().getActors())
			if ("tab".equals(a.getName()))
				tabs.add(a);
		return (Group) tabs.get(index);
	}

	private String summary(int tab) {
		// The first child of a tab is its summary; trim drops the trailing space that text leaves.
		return text(tab(tab).getChildren().first()).trim();
	}

	@SuppressWarnings("unchecked")
	private TableView<GameRecord, ?> history(int tab) {
		// The third child of a tab is its history table.
		return (TableView<GameRecord, ?>) tab(tab).getChildren().get(2);
	}

	@Test
	public void bothTabsListTheGamesWithTheirSummariesAndDetailOpensTheReview() {
		// Opponents 0 to 5 fill the one-player levels, and -1 marks a two-player game.
		openStatistics(this, "TwoPlayer", record(0, 6, 3, 0, 75.4f, ""), record(0, 9, 1, 0, 9.6f, ""), record(0, 12, 4, 0, 5, ""),
				record(0, 0, 20, 0, 725, ""), record(1, 4, 4, 0, 59, ""), record(5, 1, 20, 0, 60, ""),
				record(-1, 10, 3, 1, 0, ""), record(-1, 30, 1, 0, 0, ""), record(-1, 2, 9, 1, 0, ""),
				record(-1, 5, 5, 1, 0, ""));
		// The options' two-player tab opens the two-player statistics.
		onGame(() -> {
			assertTrue(tab(1).isVisible() && !tab(0).isVisible());
			// Scored (mode 1) wins give the best, from the winner's side; draws count for both.
			assertEquals("Level Win Lose Draw Best Player 1 2 1 1 10-3 Player 2 1 2 1 9-2", summary(1));
			// Only the four -1 records are listed here.
			assertEquals(4, history(1).getItems().size);
			// Views follow saving order. Row 1 is the 30-1 game in mode 0, so no score is shown.
			assertEquals("Ann Bob 05-06-2024 00:00 Win --- ", text(history(1).getViews().get(1)));
			// A loss is scored from player one's side, here 2-9.
			assertEquals("Ann Bob 05-06-2024 00:00 Lose 2-9 ", text(history(1).getViews().get(2)));
			click(find("OnePlayer"));
			assertTrue(tab(0).isVisible() && !tab(1).isVisible());
			return null;
		});
		checkOnePlayerTab();
		onGame(() -> {
			click(styled("btn_detail", 0));
			return null;
		});
		waitFor(() -> screen() instanceof ReviewScreen);
		// The first one-player row opens its review with the computer as white.
		assertEquals("CPU", onGame(() -> ((Label) find("lbl_white_name")).getText().toString()));
		onGame(() -> {
			click(find("btn_back"));
			return null;
		});
		// Shown again, the screen counts the same records once.
		waitFor(() -> screen() instanceof StatisticScreen);
		checkOnePlayerTab();
	}

	private void checkOnePlayerTab() {
		onGame(() -> {
			// Wins by the widest margin give the best (a tie keeps the first); losses never do.
			assertEquals("Level Win Lose Draw Best Beginner 3 1 0 9-1 Amateur 0 0 1 ---- Professional 0 0 0 ---- "
					+ "Expert 0 0 0 ---- Master 0 0 0 ---- Grand Master 0 1 0 ----", summary(0));
			String rows = "";
			for (Actor row : history(0).getViews())
				rows += text(row) + "| ";
			// Play time shows as minutes:seconds: 75.4 gives 01:15 and 725 gives 12:05, while 9.6
			// shows as 00:10, so it is rounded up rather than cut down.
			assertEquals("Ann 05-06-2024 01:15 Win | Ann 05-06-2024 00:10 Win | Ann 05-06-2024 00:05 Win | "
					+ "Ann 05-06-2024 12:05 Lose | Ann 05-06-2024 00:59 Draw | Ann 05-06-2024 01:00 Lose | ", rows);
			return null;
		});
	}
}
