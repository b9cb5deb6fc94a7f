/*
 * Drives the options screen in a headless game. Each test opens it from home through openOptions,
 * types names or picks choices, presses the play or statistics button found by its style, then
 * checks which screen is current and what it shows. Changes to widgets happen inside onGame, and
 * results that come later are polled with waitFor.
 */
package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import vpoint.game.screens.HomeScreen;
import vpoint.game.screens.OnePlayer;
import vpoint.game.screens.OptionScreen;
import vpoint.game.screens.StatisticScreen;
import vpoint.game.screens.TwoPlayer;

public class OptionsTest extends HeadlessGame {

	/**
	 * Every test starts here, and the assertion fails at once if Play now did not lead to the
	 * options screen.
	 */
	private void openOptions() {
		onGame(() -> {
			click(find("btn_play_now"));
			return null;
		});
		assertTrue(screen() instanceof OptionScreen);
	}

	@Test
	public void onePlayerNeedsANameThenOpensTheChosenGame() {
		openOptions();
		onGame(() -> {
			// A single space counts as no name: the message appears and the options screen stays.
			all(TextField.class).first().setText(" ");
			click(styled("btn_play", 0));
			return null;
		});
		waitFor(() -> shows("Please enter your name"));
		assertTrue(screen() instanceof OptionScreen);

		onGame(() -> {
			all(TextField.class).first().setText("Ann");
			// Index 1 of the first select box is the choice that the later "9"/no "10" check ties
			// to a 9x9 board.
			all(SelectBox.class).first().setSelectedIndex(1);
			click(find("Expert"));
			click(styled("btn_play", 0));
			return null;
		});
		waitFor(() -> screen() instanceof OnePlayer);
		assertEquals("Ann", game.getPlayer1());
		// 9x9 board: nine row numbers, and the level's name on the screen.
		waitFor(() -> shows("9") && shows("Expert") && !shows("10"));
	}

	@Test
	public void twoPlayersNeedBothNamesThenOpenTheGame() {
		openOptions();
		onGame(() -> {
			click(find("TwoPlayer"));
			Array<TextField> fields = all(TextField.class);
			// The two-player tab shows exactly two name fields.
			assertEquals(2, fields.size);
			fields.get(0).setText("Ann");
			// Leaving the second name empty is what brings up the player's-name message.
			fields.get(1).setText("");
			click(styled("btn_play", 0));
			return null;
		});
		waitFor(() -> shows("Please enter player's name"));
		onGame(() -> {
			all(TextField.class).get(1).setText("Bob");
			click(styled("btn_play", 0));
			return null;
		});
		waitFor(() -> screen() instanceof TwoPlayer);
		assertEquals("Ann", game.getPlayer1());
		assertEquals("Bob", game.getPlayer2());
		waitFor(() -> shows("Ann") && shows("Bob"));
	}

	@Test
	public void statisticsOpensAndBackReturnsHome() {
		openOptions();
		onGame(() -> {
			click(styled("btn_statistic", 0));
			return null;
		});
		assertTrue(screen() instanceof StatisticScreen);
		onGame(() -> {
			// The first back leaves statistics for the options screen, and the second leaves
			// options for home.
			click(find("btn_back"));
			click(find("btn_back"));
			return null;
		});
		assertTrue(screen() instanceof HomeScreen);
	}
}
