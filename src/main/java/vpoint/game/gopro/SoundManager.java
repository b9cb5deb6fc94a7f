/*
 * Maps each GameSound and GameMusic key to an asset path, and after init to the Sound or Music the
 * game's asset manager holds for it. Both play methods look the key up and do nothing while init
 * has not filled the maps, so calls made before loading stay silent.
 */
package vpoint.game.gopro;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Plays the sounds and music that SplashScreen loads; nothing plays before init.
 */
public class SoundManager {

	public enum GameSound {
		Click("data/sounds/click.mp3"), Draw("data/sounds/draw.mp3"), Lose(
				"data/sounds/lose.wav"), Put("data/sounds/put.mp3"), Quit(
				"data/sounds/quit.mp3"), Win("data/sounds/win.mp3");

		private final String path;

		GameSound(String path) {
			this.path = path;
		}
	}

	public enum GameMusic {
		Background("data/sounds/bg.mp3");

		private final String path;

		GameMusic(String path) {
			this.path = path;
		}
	}

	private ObjectMap<GameSound, Sound> sounds = new ObjectMap<GameSound, Sound>();
	private ObjectMap<GameMusic, Music> musics = new ObjectMap<GameMusic, Music>();

	/**
	 * Takes every sound and music from game.manager, which must have loaded them.
	 */
	public void init(GoPro game) {
		// AssetManager.get throws for an asset that isn't loaded, so init must follow the loading
		// of every listed path.
		for (GameSound s : GameSound.values())
			sounds.put(s, game.manager.get(s.path, Sound.class));
		for (GameMusic m : GameMusic.values())
			musics.put(m, game.manager.get(m.path, Music.class));
	}

	public void play(GameSound sound) {
		if (sounds.containsKey(sound))
			sounds.get(sound).play();
	}

	public void play(GameMusic music) {
		if (musics.containsKey(music)) {
			Music m = musics.get(music);
			// Looping is set on every play, so background music restarts at its end until stopped.
			m.setLooping(true);
			m.play();
		}
	}
}
