/*
 * Shows a full-screen splash background and, while it is on screen, queues the game's texture
 * atlases, fonts, music and sounds on the shared asset manager. show() only enqueues the loads.
 * Each render() frame then advances the manager until it reports completion. Only at that point
 * are sound and the skin initialised and the home screen shown.
 */
package vpoint.game.screens;

import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import vpoint.game.gopro.GameScreen;

public class SplashScreen extends AbstractScreen {

	private TextureAtlas splashAtlas;

	public SplashScreen() {
		// The splash atlas is loaded directly, not through the manager, so the background can be
		// drawn before any queued asset is ready; dispose releases it.
		splashAtlas = new TextureAtlas(game.resolve("data/graphics/splash.atlas"));
		
		Image bg = new Image(splashAtlas.findRegion("bg"));
		stage.addActor(bg);
		bg.setFillParent(true);
	}
		
	@Override
	public void show() {
		super.show();
		game.manager.load("data/graphics/ui.atlas", TextureAtlas.class);
		game.manager.load("data/graphics/option.atlas", TextureAtlas.class);
		game.manager.load("data/graphics/theme.atlas", TextureAtlas.class);
		
		
		BitmapFontLoader.BitmapFontParameter bfp = new BitmapFontLoader.BitmapFontParameter();
		// Linear filtering for both magnification and minification smooths text drawn at scaled
		// sizes; this one parameter object is shared by all three fonts.
		bfp.magFilter = bfp.minFilter = Texture.TextureFilter.Linear;
		
		game.manager.load("data/fonts/arial.fnt", BitmapFont.class, bfp);
		game.manager.load("data/fonts/arial-small.fnt", BitmapFont.class, bfp);
		game.manager.load("data/fonts/arial-normal.fnt", BitmapFont.class, bfp);
		
		game.manager.load("data/sounds/bg.mp3", Music.class);
		game.manager.load("data/sounds/click.mp3", Sound.class);
		game.manager.load("data/sounds/draw.mp3", Sound.class);
		game.manager.load("data/sounds/lose.wav", Sound.class);
		game.manager.load("data/sounds/put.mp3", Sound.class);
		game.manager.load("data/sounds/quit.mp3", Sound.class);
		game.manager.load("data/sounds/win.mp3", Sound.class);
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// update() loads a slice of the queue per call and returns true only once the queue is
		// finished, so the splash keeps rendering while loading and the hand-off below runs after
		// all queued assets are available.
		if(game.manager.update()) {
			game.sound.init(game);
			game.initSkin();
			game.show(GameScreen.HOME);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The manager does not own splashAtlas, so it has to be released here alongside the stage.
		splashAtlas.dispose();
	}
}
