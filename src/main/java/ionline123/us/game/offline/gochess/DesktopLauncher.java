package ionline123.us.game.offline.gochess;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import vpoint.game.gopro.GoPro;

/**
 * Desktop start: the game in a portrait window of the stage's 640:960 proportion.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Go");
		// 480 by 720 is three quarters of 640 by 960, so the stage keeps its proportion.
		config.setWindowedMode(480, 720);
		new Lwjgl3Application(GoPro.getInstance(), config);
	}
}
