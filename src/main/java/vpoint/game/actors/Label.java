/*
 * Game-side Label that only passes its text, skin and optional style name to the scene2d Label.
 */
package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Label extends com.badlogic.gdx.scenes.scene2d.ui.Label
{
	public Label(CharSequence text, Skin skin)
	{
		super(text, skin);
	}

	public Label(CharSequence text, Skin skin, String styleName)
	{
		super(text, skin, styleName);
	}
}
