/*
 * Plays one-player games against GnuGo on a 7x7 board by tapping the screen. After each step it
 * compares the pieces the screen shows with GnuGo's own board read over GTP. open sets up a game
 * from Home, and tap places a stone and waits until the player's turn comes back. passToEnd passes
 * until the game is over, then checks the territory marks, the winner text and the saved
 * GameRecord against GnuGo's scoring and move history. The screen's private fields pieces, state,
 * isGameOver, imgBackGround and the turn markers are read by reflection.
 */
package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Test;
import org.ligi.gobandroidhd.ai.gnugo.GnuGoConnection;

import vpoint.game.obj.GameRecord;
import vpoint.game.screens.HomeScreen;
import vpoint.game.screens.OnePlayer;
import vpoint.game.screens.OptionScreen;

public class OnePlayerTest extends HeadlessGame {
	/**
	 * Seven columns stop before I, which GTP coordinates skip, so indexOf maps a letter straight
	 * to a column of pieces.
	 */
	private static final String COLS = "ABCDEFG";

	@Test
	public void aTapIsSentAndAnsweredAndTwoPassesScoreAndSaveTheGame() {
		open(false, "Amateur");
		tap("D5");
		assertEquals(engine(), board());
		// move_history lists the newest move first, so this is GnuGo's answer, such as "white D4";
		// substring(6) leaves the vertex to compare with the pressed stone.
		String last = gtp("move_history").split("\n")[0];
		assertTrue(last, last.startsWith("white "));
		assertEquals(last.substring(6), onGame(() -> pressed()));
		passToEnd();
		// peek gives the last record in the Array, the one just saved; 6, colour 1 and opponent 1
		// are what the game stores for this setup of 7x7, playing first, against the computer.
		GameRecord r = game.getRecords().peek();
		assertEquals(1, r.getOpponent());
		assertEquals(6, r.getBoardSize());
		assertEquals(1, r.getColor());
		assertTrue(r.getPlayTime() > 0);
		// A second game after the dialog's Restart is scored on its own.
		press(() -> styled("btn_restart"));
		// The clock reads zero as soon as Restart is pressed, before the dialog has gone.
		assertEquals("00:00:00", onGame(() -> this.<Label> find("lbl_time_black").getText().toString()));
		waitFor(() -> styled("btn_restart") == null);
		assertEquals(".......\n".repeat(7), board());
		passToEnd();
		// The second game adds exactly one more record.
		assertEquals(2, game.getRecords().size);
	}

	@Test
	public void capturesLeaveTheBoardAndAnIllegalTapShowsGnuGosMessage() {
		open(false, "Beginner");
		tap("D5");
		// Chases GnuGo's weakest stones until one is taken (in five moves at the low levels).
		for (int i = 0; i < 12 && gtp("captures black").equals("0"); i++) {
			String target = null;
			int fewest = 99;
			// For each white stone, findlib lists the liberties of its string; the first legal
			// liberty of the string with the fewest liberties becomes the target.
			for (String s : gtp("list_stones white").split(" ")) {
				String[] libs = gtp("findlib " + s).split(" ");
				for (String l : libs)
					if (libs.length < fewest && gtp("is_legal black " + l).equals("1")) {
						fewest = libs.length;
						target = l;
					}
			}
			tap(target);
		}
		String taken = gtp("captures black");
		assertTrue(Integer.parseInt(taken) > 0);
		// The capture labels follow GnuGo's own counts.
		assertEquals(taken, onGame(() -> this.<Label> find("lbl_number_black").getText().toString()));
		assertEquals(gtp("captures white"), onGame(() -> this.<Label> find("lbl_number_white").getText().toString()));
		String before = engine();
		assertEquals(before, board());
		// pieces()[3][4] is D5, the first black stone, so tapping it is an illegal move; the turn
		// stays with the player and the board is unchanged.
		press(() -> pieces()[3][4]);
		waitFor(() -> shows("illegal move"));
		assertTrue(onGame(() -> marker("imgHumanXoay") && !marker("imgCPUXoay")));
		assertEquals(before, board());
		passToEnd();
	}

	@Test
	public void asWhiteGnuGoOpensWithBlack() {
		open(true, "Beginner");
		String black = gtp("list_stones black");
		// GnuGo placed exactly one black stone, and it is the one shown as the last move.
		assertEquals(1, black.split(" ").length);
		assertEquals(black, onGame(() -> pressed()));
		tap("A1");
		assertTrue(gtp("list_stones white").contains("A1"));
		assertEquals(engine(), board());
	}

	@Test
	public void gnuGoResigningAfterAPassLosesAndBackThenSkipsTheQuitDialog() {
		open(false, "Beginner");
		// Nine black stones filling C3 to E5 are played straight into the engine, behind the
		// screen's back, before the player passes.
		for (String v : "C3 D3 E3 C4 D4 E4 C5 D5 E5".split(" "))
			gtp("play black " + v);
		press(() -> find("btn_pass"));
		waitFor(() -> shows("Ann win!"));
		GameRecord r = game.getRecords().peek();
		// Expected N1 1, N2 0 and result 1 for this win.
		assertEquals("1 0 1", r.getN1() + " " + r.getN2() + " " + r.getResult());
		press(() -> styled("btn_cancel"));
		waitFor(() -> styled("btn_cancel") == null);
		// With the result dialog dismissed, menu Back is expected to go straight to the options
		// screen.
		press(() -> find("btn_menu"));
		press(() -> menu("Back"));
		assertTrue(screen() instanceof OptionScreen);
	}

	@Test
	public void menuChangesThemeRestartsAndQuitsToOptionsOrHome() {
		open(false, "Beginner");
		tap("D5");
		press(() -> find("btn_menu"));
		press(() -> menu("Theme"));
		TextureAtlas theme = game.manager.get("data/graphics/theme.atlas", TextureAtlas.class);
		// The index of the second background region, which the theme change is expected to show.
		int next = theme.findRegions("bg_theme").get(1).index;
		waitFor(() -> region((Actor) field(screen(), "imgBackGround")).index == next);
		// The stone at D5 switches to the second theme's stone region as well.
		assertEquals(theme.findRegions("icon_quan1_theme").get(1).index, (int) onGame(() -> region(pieces()[3][4]).index));
		assertNotNull("the menu stays open", onGame(() -> find("tbl_menu").getStage()));
		press(() -> menu("Restart"));
		press(() -> styled("btn_yes"));
		waitFor(() -> styled("btn_yes") == null);
		assertEquals(".......\n".repeat(7), engine());
		assertEquals(engine(), board());
		press(() -> find("btn_menu"));
		press(() -> menu("Back"));
		// Quitting from Back returns to the options screen, where Play starts a new game; quitting
		// from Home then returns to the Home screen.
		press(() -> styled("btn_quit"));
		assertTrue(screen() instanceof OptionScreen);
		press(() -> styled("btn_play"));
		press(() -> find("btn_menu"));
		press(() -> menu("Home"));
		press(() -> styled("btn_quit"));
		assertTrue(screen() instanceof HomeScreen);
	}

	/**
	 * Home, Play now, then the one-player tab: name Ann, 7x7, the colour and level, and Play.
	 */
	private void open(boolean white, String level) {
		press(() -> find("btn_play_now"));
		// After a frame, so that the tab is laid out.
		onGame(() -> {
			Group tab = find("tab");
			// The first text field and the first select box in the tab; size index 0 is the 7x7
			// board that the helpers assume.
			actor(tab, TextField.class, f -> true).setText("Ann");
			actor(tab, SelectBox.class, b -> true).setSelectedIndex(0);
			if (white)
				click(tree(tab).stream().filter(Button.class::isInstance).skip(1).findFirst().get());
			// The level is found by its actor name.
			click(find(level));
			click(styled("btn_play"));
			return null;
		});
		assertTrue(screen() instanceof OnePlayer);
	}

	private void press(Callable<Actor> actor) {
		onGame(() -> {
			click(actor.call());
			return null;
		});
	}

	/** Taps the point and waits until GnuGo has answered and it is the player's turn again. */
	private void tap(String vertex) {
		// "D5" maps to column 3 and row index 4, since pieces is indexed [x][y] with y one less
		// than the GTP row.
		press(() -> pieces()[COLS.indexOf(vertex.charAt(0))][vertex.charAt(1) - '1']);
		// The player's turn marker is on the stage and the computer's is not.
		waitFor(() -> marker("imgHumanXoay") && !marker("imgCPUXoay"));
	}

	/**
	 * Passes until the game ends, then checks the territory marks, the dialog and the record
	 * against GnuGo's final status and move history.
	 */
	private void passToEnd() {
		int records = game.getRecords().size;
		// At most 40 passes, checking the screen's private isGameOver flag before each one.
		for (int i = 0; i < 40 && !onGame(() -> (Boolean) field(screen(), "isGameOver")); i++)
			press(() -> find("btn_pass"));
		int black = 0, white = 0;
		for (int x = 0; x < 7; x++)
			for (int y = 1; y <= 7; y++) {
				// final_status is asked for each of the 49 points; only the territory answers are
				// counted.
				String s = gtp("final_status " + COLS.charAt(x) + y);
				black += s.equals("black_territory") ? 1 : 0;
				white += s.equals("white_territory") ? 1 : 0;
			}
		// Territory marks are Images whose region name starts with "cham_", and one is expected
		// for each territory point.
		assertEquals(black + white, (long) onGame(() -> tree(screen().getStage().getRoot()).stream().filter(a -> region(a) != null && region(a).name.startsWith("cham_")).count()));
		// Each side scores its territory and its prisoners.
		black += Integer.parseInt(gtp("captures black"));
		white += Integer.parseInt(gtp("captures white"));
		waitFor(() -> game.getRecords().size > records);
		// For example, 5 territory plus 2 captures gives black 7 against white's 6, which is "Ann
		// win!"; equal scores give "Draw!".
		String winner = black > white ? "Ann win!" : black < white ? "Computer win!" : "Draw!";
		assertTrue(winner, onGame(() -> shows(winner)));
		GameRecord r = game.getRecords().peek();
		assertEquals(black + " " + white, r.getN1() + " " + r.getN2());
		String moves = gtp("move_history");
		assertTrue(moves, moves.contains("black PASS"));
		StringBuilder history = new StringBuilder();
		for (String m : moves.split("\n"))
			if (!m.isEmpty() && !m.endsWith("PASS"))
				history.insert(0, COLS.indexOf(m.charAt(6)) + "|" + (Integer.parseInt(m.substring(7)) - 1) + "|" + (m.startsWith("black") ? 1 : -1) + " ");
		assertEquals(history.toString(), r.getStepDetails());
	}

	private static String gtp(String command) {
		// A successful GTP answer starts with "="; removing it and the whitespace leaves the bare
		// result.
		return GnuGoConnection.playGTP(command).replaceFirst("^=", "").trim();
	}

	/** GnuGo's stones, row 1 first: B, W or '.' for each point. */
	private String engine() {
		// The lists are padded with spaces so that a vertex only matches as a whole word.
		String b = " " + gtp("list_stones black") + " ", w = " " + gtp("list_stones white") + " ";
		StringBuilder s = new StringBuilder();
		for (int y = 1; y <= 7; y++) {
			for (int x = 0; x < 7; x++) {
				String v = " " + COLS.charAt(x) + y + " ";
				s.append(b.contains(v) ? 'B' : w.contains(v) ? 'W' : '.');
			}
			s.append('\n');
		}
		return s.toString();
	}

	/** The stones shown, in engine()'s form. */
	private String board() {
		return onGame(() -> {
			StringBuilder s = new StringBuilder();
			for (int y = 0; y < 7; y++) {
				for (int x = 0; x < 7; x++)
					s.append(field(pieces()[x][y], "state").toString().replace("None", ".").charAt(0));
				s.append('\n');
			}
			return s.toString();
		});
	}

	/** The points shown as a last move (pressed stone). */
	private String pressed() {
		// Lists the points column by column, separated by spaces, such as "D4"; its callers run it
		// on the game thread.
		String s = "";
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				if (field(pieces()[x][y], "state").toString().endsWith("Pressed"))
					s += (s.isEmpty() ? "" : " ") + COLS.charAt(x) + (y + 1);
		return s;
	}

	private Actor[][] pieces() {
		return (Actor[][]) field(screen(), "pieces");
	}

	/** Whether the screen's turn marker of that name is on the stage. */
	private boolean marker(String name) {
		// A marker counts as shown only while it is attached to a stage.
		return ((Actor) field(screen(), name)).getStage() != null;
	}

	/**
	 * Gives null for anything other than an Image drawn from a texture region, which lets callers
	 * filter actors by region name.
	 */
	private static TextureAtlas.AtlasRegion region(Actor a) {
		return a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
				? (TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() : null;
	}

	private TextButton menu(String text) {
		return actor(TextButton.class, b -> b.getText().toString().equals(text));
	}

	/**
	 * Unlike the indexed version, gives null when no button has the style, which the waitFor
	 * checks rely on.
	 */
	private Button styled(String style) {
		return actor(Button.class, b -> b.getStyle() == game.skin.get(style, Button.ButtonStyle.class));
	}

	private <T extends Actor> T actor(Class<T> type, Predicate<T> p) {
		return actor(screen().getStage().getRoot(), type, p);
	}

	/**
	 * Gives the first match depth-first, starting with the group itself and including hidden
	 * actors, or null.
	 */
	private static <T extends Actor> T actor(Group g, Class<T> type, Predicate<T> p) {
		for (Actor a : tree(g))
			if (type.isInstance(a) && p.test(type.cast(a)))
				return type.cast(a);
		return null;
	}

	private static List<Actor> tree(Actor a) {
		List<Actor> list = new ArrayList<>(List.of(a));
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren().toArray())
				list.addAll(tree(c));
		return list;
	}
}
