package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;


import org.junit.Test;

import vpoint.game.gopro.GameScreen;
import vpoint.game.obj.GameRecord;
import vpoint.game.screens.TwoPlayer;

public class TwoPlayerTest extends HeadlessGame {

	/**
	 * Options' two-player tab with Ann and Ben, 7x7, then Play: setup time 30s, or the playing
	 * time at that index of the list (0: 1 minute, 5: None).
	 */
	private TwoPlayer start(int playing) {
		onGame(() -> {
			game.show(GameScreen.OPTION);
			click(find("TwoPlayer"));
			Array<TextField> names = all(TextField.class);
			names.get(0).setText("Ann");
			names.get(1).setText("Ben");
			if (playing >= 0) {
				// The second check box turns on the playing time, chosen from the third select
				// box.
				click(all(CheckBox.class).get(1));
				all(SelectBox.class).get(2).setSelectedIndex(playing);
			}
			// Play is found by its skin style, and every button with that style is clicked.
			for (Button b : all(Button.class))
				if (b.getStyle() == game.skin.get("btn_play", Button.ButtonStyle.class))
					click(b);
			return null;
		});
		waitFor(() -> screen() instanceof TwoPlayer);
		return (TwoPlayer) screen();
	}

	private void tap(int x, int y) {
		onGame(() -> {
			// Pieces are reached through reflection as [x][y], x being the column, as in board().
			click(((Actor[][]) field(screen(), "pieces"))[x][y]);
			return null;
		});
	}

	/** The stones shown, row 1 first: B, W or '.' for each point, '/' after each row. */
	private String board() {
		return onGame(() -> {
			StringBuilder s = new StringBuilder();
			Actor[][] pieces = (Actor[][]) field(screen(), "pieces");
			for (int y = 0; y < pieces.length; y++) {
				for (int x = 0; x < pieces.length; x++)
					s.append(field(pieces[x][y], "state").toString().replace("None", ".").charAt(0));
				s.append('/');
			}
			return s.toString();
		});
	}

	private void render(TwoPlayer screen, float delta) {
		onGame(() -> {
			screen.render(delta);
			return null;
		});
	}

	private String text(String label) {
		return onGame(() -> this.<Label>find(label).getText().toString());
	}

	private GameRecord lastRecord() {
		// The record is saved after the game ends, so its arrival is waited for.
		waitFor(() -> game.getRecords().size == 1);
		GameRecord r = game.getRecords().first();
		assertEquals(-1, r.getOpponent());
		assertEquals("Ann", r.getPlayer1Name());
		assertEquals("Ben", r.getPlayer2Name());
		assertEquals(6, r.getBoardSize());
		return r;
	}

	@Test
	public void turnsAlternateCapturesCountAndTwoPassesScoreAndSaveTheGame() {
		onGame(() -> {
			click(find("btn_play_now"));
			return null;
		});
		start(-1);
		// Black B1, white A1, black A2 takes A1 (black's second move); white G2, black G1,
		// white F1 takes G1.
		tap(1, 0);
		tap(0, 0);
		tap(0, 1);
		// Each row takes 8 characters, 7 points and '/', so 16 cover rows 1 and 2.
		assertEquals(".B...../B....../", board().substring(0, 16));
		assertEquals("1", text("lbl_number_black"));
		tap(6, 1);
		tap(6, 0);
		tap(5, 0);
		assertEquals(".B...W./B.....W/......./......./......./......./......./", board());
		assertEquals("1", text("lbl_number_black"));
		assertEquals("1", text("lbl_number_white"));

		onGame(() -> {
			click(find("btn_pass"));
			click(find("btn_pass"));
			return null;
		});
		GameRecord r = lastRecord();
		// Black (Ann) holds the larger part of the board: 27 points and 1 prisoner to 15 and 1.
		assertEquals("28 to 16", r.getN1() + " to " + r.getN2());
		assertEquals(1, r.getResult());
		// Ended by two passes the game is saved with mode 1; lost on time, as below, with mode 0.
		assertEquals(1, r.getMode());
		// Each step is x|y|colour and a space, 1 black and -1 white, in play order; the passes
		// leave no step.
		assertEquals("1|0|1 0|0|-1 0|1|1 6|1|-1 6|0|1 5|0|-1 ", r.getStepDetails());
		waitFor(() -> shows("Ann win!"));
	}

	@Test
	public void aPlayerOutOfSetupTimeHasTheEngineMoveOrResignForThem() {
		// Ben passes while Ann builds a won position; out of time, GnuGo resigns for him.
		TwoPlayer screen = start(-1);
		// Ben passes before each of Ann's moves after the first.
		int[][] moves = { { 3, 3 }, { 2, 2 }, { 4, 4 }, { 2, 4 }, { 4, 2 } };
		for (int i = 0; i < moves.length; i++) {
			if (i > 0)
				onGame(() -> {
					click(find("btn_pass"));
					return null;
				});
			tap(moves[i][0], moves[i][1]);
		}
		// One frame of 31 seconds runs past the 30-second setup time.
		render(screen, 31f);
		assertTrue(screen.isGameOver);
		assertEquals(1, lastRecord().getResult());
		waitFor(() -> shows("Ann win!"));

		// Restart: a new game on the same settings. Ann passes; out of time, GnuGo moves for
		// Ben, then for Ann. Her move clears her pass, so Ben's single pass doesn't end the game.
		onGame(() -> {
			click(styled("btn_restart", 0));
			return null;
		});
		waitFor(() -> !shows("Ann win!"));
		onGame(() -> {
			click(find("btn_pass"));
			return null;
		});
		render(screen, 31f);
		waitFor(() -> shows("Ann move"));
		render(screen, 31f);
		onGame(() -> {
			click(find("btn_pass"));
			return null;
		});
		assertFalse(screen.isGameOver);
		String b = board();
		assertEquals(1, b.replaceAll("[^B]", "").length());
		assertEquals(1, b.replaceAll("[^W]", "").length());
		// Ann is on turn again: her tap puts a black stone, and only that.
		int free = b.indexOf('.');
		// The index maps back through the 8-character rows: index 10 is x 2, y 1.
		tap(free % 8, free / 8);
		assertEquals(b.substring(0, free) + 'B' + b.substring(free + 1), board());
		// The engine's moves are in the record, so the review replays this game.
		onGame(() -> {
			click(find("btn_pass"));
			click(find("btn_pass"));
			return null;
		});
		waitFor(() -> game.getRecords().size == 2);
		int black = b.indexOf('B'), white = b.indexOf('W');
		// Only the two engine moves and Ann's tap are listed, none of the passes.
		assertEquals(white % 8 + "|" + white / 8 + "|-1 " + black % 8 + "|" + black / 8 + "|1 " + free % 8 + "|" + free / 8 + "|1 ",
				game.getRecords().peek().getStepDetails());
	}

	@Test
	public void playingTimeOverWinsForTheSideNotOnTurnAndNoneSetsNoLimit() {
		TwoPlayer screen = start(5);
		tap(3, 3);
		render(screen, 10000f);
		assertFalse(screen.isGameOver);
		assertEquals(0, game.getRecords().size);

		// start opens the options itself, so the unfinished game needs no ending first.
		screen = start(0);
		tap(3, 3);
		render(screen, 61f);
		assertTrue(screen.isGameOver);
		GameRecord r = lastRecord();
		assertEquals(1, r.getResult());
		assertEquals(0, r.getMode());
		// setupTime holds the chosen playing time, 60 for index 0, not the 30-second setup time.
		assertEquals(60, r.getSetupTime());
		waitFor(() -> shows("Ann win!"));
	}
}
