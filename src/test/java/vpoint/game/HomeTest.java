/*
 * Drives the Home screen through the headless game, with a Calls bridge set on GoPro that records
 * each request. Each test then compares the ordered log with an expected string. The tests cover
 * Rules and More games and the way back from each, every button of the info dialog, and Back on a
 * first and a later launch, with and without a bridge. Each test starts from a fresh preferences
 * directory, so the first Back is seen as a first launch unless onCreate is run again.
 */
package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import vpoint.game.gopro.GoPro;
import vpoint.game.gopro.IAction;
import vpoint.game.obj.GameRecord;
import vpoint.game.screens.HomeScreen;
import vpoint.game.screens.MoreGame;
import vpoint.game.screens.Rules;

public class HomeTest extends HeadlessGame {

	/**
	 * A platform bridge that writes down what GoPro asks of it.
	 */
	static class Calls implements IAction {
		/**
		 * Kept in call order; List.toString gives the "[a, b]" form the expected strings use.
		 */
		final List<String> calls = new ArrayList<String>();

		public void saveRecord(GameRecord gameRecord) {}
		public Array<GameRecord> getRecords() { return null; }
		public void onCreate() {}
		public void logFlurry(String event, Map<String, String> params) { calls.add("log " + event); }
		public void face() { calls.add("face"); }
		public void sms() { calls.add("sms"); }
		public void feed() { calls.add("feed"); }
		public void twit() { calls.add("twit"); }
		public void email() { calls.add("email"); }
		public void rate() { calls.add("rate"); }
		public void onExit() { calls.add("exit"); }
		public void showRate() { calls.add("showRate"); }
		public void showAdmob(boolean visible) {}
		/**
		 * Records "ads" and answers false to the game.
		 */
		public boolean showAds(boolean popupAds, Runnable dismiss) { calls.add("ads"); return false; }
		public void changeAdmobPosition(boolean top) {}
	}

	@Test
	public void rulesAndMoreGamesOpenAndGoBack() {
		Calls action = new Calls();
		game.setAction(action);
		onGame(() -> {
			// Clicks and screen checks share one game-thread call, so each screen change is
			// expected to happen during the click itself.
			click(find("btn_help"));
			assertTrue(screen() instanceof Rules);
			click(find("btn_back"));
			assertTrue(screen() instanceof HomeScreen);
			click(find("btn_more_app"));
			assertTrue(screen() instanceof MoreGame);
			return null;
		});
		assertTrue(shows("More games"));
		pressBack();
		assertTrue(screen() instanceof HomeScreen);
		// Only the More games button logs an event; Help and Back add nothing.
		assertEquals("[log " + GoPro.EVENT_CLICKMOREAPP + "]", action.calls.toString());
	}

	@Test
	public void shareDialogReachesEveryShareAndRate() {
		Calls action = new Calls();
		game.setAction(action);
		// The dialog is opened afresh for each share, because choosing one closes it.
		for (String share : new String[] { "Facebook", "Twitter", "Email", "SMS", "Feedback", "Rate" }) {
			onGame(() -> {
				click(find("btn_info"));
				return null;
			});
			// A frame later the dialog is laid out.
			onGame(() -> {
				for (TextButton b : all(TextButton.class))
					if (b.getText().toString().equals(share))
						click(b);
				return null;
			});
			// The share's label disappearing means the dialog has closed, so the next round starts
			// from Home.
			waitFor(() -> !shows(share));
		}
		// SMS and Rate reach the bridge without a log entry before them, while the other shares
		// log an event first.
		assertEquals("[log Facebook, face, log Twitter, twit, log Email, email, sms, log Feedback, feed, rate]",
				action.calls.toString());
	}

	@Test
	public void backOnTheFirstLaunchExits() {
		Calls action = new Calls();
		game.setAction(action);
		pressBack();
		assertTrue(exited());
		assertEquals("[exit]", action.calls.toString());
	}

	@Test
	public void backOnALaterLaunchWithoutAPlatformBridgeExits() {
		// A second onCreate makes this count as a later launch, with no bridge set at all.
		onGame(() -> {
			game.onCreate();
			return null;
		});
		pressBack();
		assertTrue(exited());
	}

	@Test
	public void backOnTheSecondLaunchAsksForARatingUntilRated() {
		Calls action = new Calls();
		game.setAction(action);
		onGame(() -> {
			game.onCreate();
			return null;
		});
		pressBack();
		onGame(() -> {
			game.rate();
			return null;
		});
		pressBack();
		// onCreate logs the launch event, the first Back asks for a rating, and after rate() the
		// second Back shows ads instead; no exit is logged.
		assertEquals("[log " + GoPro.EVENT_LAUCH + ", showRate, rate, ads]", action.calls.toString());
	}
}
