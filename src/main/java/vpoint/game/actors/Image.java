/*
 * Subclasses the scene2d Image so that each constructor places the origin at the centre of the
 * actor's size right after construction. Rotation and scaling then pivot about the middle by
 * default.
 */
package vpoint.game.actors;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

public class Image extends com.badlogic.gdx.scenes.scene2d.ui.Image
{
	public Image()
	{
		super();
		setOrigin();
	}

	public Image(Drawable drawable, Scaling scaling, int align)
	{
		super(drawable, scaling, align);
		setOrigin();
	}

	public Image(Drawable drawable, Scaling scaling)
	{
		super(drawable, scaling);
		setOrigin();
	}

	public Image(Drawable drawable)
	{
		super(drawable);
		setOrigin();
	}

	public Image(NinePatch patch)
	{
		super(patch);
		setOrigin();
	}

	public Image(Skin skin, String drawableName)
	{
		super(skin, drawableName);
		setOrigin();
	}

	public Image(Texture texture)
	{
		super(texture);
		setOrigin();
	}

	public Image(TextureRegion region)
	{
		super(region);
		setOrigin();
	}

	private void setOrigin()
	{
		// The origin uses the size at construction time. A later resize does not move it, and the
		// no-argument constructor gets origin (0,0) because its size is zero.
		setOrigin(getWidth() / 2, getHeight() / 2);
	}
}
