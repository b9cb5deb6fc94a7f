package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Scales its actor up while it is pressed and back on release.
 */
public class ScaleActorListener extends InputListener
{
	public static ScaleActorListener listener()
	{
		// Returns a new listener on each call.
		return new ScaleActorListener();
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
	{
		event.getListenerActor().setScale(1.2f);
		// Returning true claims the touch, so touchUp comes to this listener. Without it the actor
		// would stay at 1.2.
		return true;
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	{
		event.getListenerActor().setScale(1f);
	}
}
