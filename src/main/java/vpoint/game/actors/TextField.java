package vpoint.game.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import vpoint.game.gopro.GoPro;

/**
 * Text field that types through the shared DefaultKeyboard, made on the first field.
 */
public class TextField extends com.badlogic.gdx.scenes.scene2d.ui.TextField
{
	public TextField(String text, Skin skin)
	{
		super(text, skin);
		// The keyboard is made once, with the first field's skin, and every later field shares it.
		// The ui atlas must be loaded before the first field is made.
		if (DefaultKeyboard.instance == null)
			DefaultKeyboard.instance = new DefaultKeyboard(skin, GoPro.getInstance().manager.get("data/graphics/ui.atlas", TextureAtlas.class));
		setOnscreenKeyboard(DefaultKeyboard.instance);
	}
}
