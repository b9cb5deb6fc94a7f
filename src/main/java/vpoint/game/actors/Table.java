/*
 * Subclasses the scene2d Table and keeps its own reference to the skin. The text add overloads
 * build Labels from that skin: a default style, a named style, a font with a Color, or a font with
 * a named colour. A Table made with the no-argument constructor has a null skin, so these
 * overloads throw IllegalStateException.
 */
package vpoint.game.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;

public class Table extends com.badlogic.gdx.scenes.scene2d.ui.Table
{
	private Skin skin;

	public Table(){}

	public Table(Skin skin)
	{
		super(skin);
		this.skin = skin;
	}

	@Override
	public Cell<Label> add(CharSequence text)
	{
		if (skin == null) throw new IllegalStateException("Table must have a skin set to use this method.");
		return add(new Label(text, skin));
	}

	@Override
	public Cell<Label> add(CharSequence text, String labelStyleName)
	{
		if (skin == null) throw new IllegalStateException("Table must have a skin set to use this method.");
		// The label style is looked up by name in the skin.
		return add(new Label(text, skin.get(labelStyleName, Label.LabelStyle.class)));
	}

	@Override
	public Cell<Label> add(CharSequence text, String fontName, Color color)
	{
		if (skin == null) throw new IllegalStateException("Table must have a skin set to use this method.");
		// Builds a new LabelStyle from a skin font and the given Color.
		return add(new Label(text, new Label.LabelStyle(skin.getFont(fontName), color)));
	}

	@Override
	public Cell<Label> add(CharSequence text, String fontName, String colorName)
	{
		if (skin == null) throw new IllegalStateException("Table must have a skin set to use this method.");
		// Both the font and the colour are looked up by name in the skin.
		return add(new Label(text, new Label.LabelStyle(skin.getFont(fontName), skin.getColor(colorName))));
	}
}
