package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

import vpoint.game.gopro.GoPro;
import vpoint.game.gopro.SoundManager;

/**
 * Click listener that plays the click sound; listener is the shared one for dialog buttons.
 */
public class ClickListener extends com.badlogic.gdx.scenes.scene2d.utils.ClickListener
{
	public static ClickListener listener = new ClickListener();

	@Override
	public void clicked(InputEvent event, float x, float y)
	{
		// Subclasses that override clicked must call super to keep the click sound, as HomeScreen
		// and MoreGame do.
		GoPro.getInstance().sound.play(SoundManager.GameSound.Click);
	}
}
