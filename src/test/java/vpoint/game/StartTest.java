/*
 * Checks start-up and screen switching. After the splash the home buttons must be found. Each
 * GameScreen except SPLASH is then shown through game.show, which must return the screen that
 * becomes current, and every one but REVIEW must hold more than one actor. Showing HOME twice must
 * return equal screens.
 */
package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import vpoint.game.gopro.GameScreen;
import vpoint.game.screens.AbstractScreen;

public class StartTest extends HeadlessGame {

	@Test
	public void splashLoadsTheAssetsThenEveryScreenOpensWithItsControls() {
		// Finding these home buttons is what proves the splash finished loading.
		find("btn_play_now");
		find("btn_info");
		for (GameScreen s : GameScreen.values()) {
			if (s == GameScreen.SPLASH)
				continue;
			// s is captured by the lambda, which works because the for-each variable is
			// effectively final.
			AbstractScreen screen = onGame(() -> game.show(s));
			assertEquals(screen, game.getScreen());
			// A review's controls come with the record it is given (ReviewTest).
			assertTrue(s + " holds its controls", s == GameScreen.REVIEW || screen.getStage().getActors().size > 1);
		}
		find("btn_back");
		assertEquals(onGame(() -> game.show(GameScreen.HOME)), onGame(() -> game.show(GameScreen.HOME)));
	}
}
