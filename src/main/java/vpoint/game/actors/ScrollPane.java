/*
 * Wraps one widget in a scene2d ScrollPane built without a skin style.
 */
package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class ScrollPane extends com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
{
	public ScrollPane(Actor widget)
	{
		super(widget);
	}
}
