/*
 * Caches one AbstractScreen per GameScreen key. On first use, show builds the screen through the
 * key's getInstance and stores it, and it hands the screen to the game's setScreen every time.
 * initialize must run before show or dispose, since it sets the game and creates the map.
 */
package vpoint.game.gopro;

import com.badlogic.gdx.utils.ObjectMap;

import vpoint.game.screens.AbstractScreen;

/**
 * Keeps one screen per GameScreen, made on its first show and shown again after that.
 */
public class ScreenManager {
	private static ScreenManager instance;

	private GoPro game;
	private ObjectMap<GameScreen, AbstractScreen> screens;

	public static ScreenManager getInstance() {
		if (instance == null)
			instance = new ScreenManager();
		return instance;
	}

	public void initialize(GoPro game) {
		this.game = game;
		screens = new ObjectMap<GameScreen, AbstractScreen>();
	}

	public AbstractScreen show(GameScreen screen) {
		AbstractScreen s = screens.get(screen);
		if (s == null) {
			s = screen.getInstance();
			screens.put(screen, s);
		}
		game.setScreen(s);
		return s;
	}

	/**
	 * Disposes every cached screen and empties the map, so a later show builds fresh ones.
	 */
	public void dispose() {
		for (AbstractScreen s : screens.values())
			s.dispose();
		screens.clear();
	}
}
