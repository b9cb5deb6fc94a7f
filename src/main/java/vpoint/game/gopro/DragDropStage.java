/*
 * A stage that, while enableDrag is set, lets a touch pick up a named actor, moves it under the
 * finger, and on release prints its position as two dimen resource lines keyed by the actor's
 * name. Touch events always reach normal stage handling too, so listeners keep working during a
 * drag.
 */
package vpoint.game.gopro;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class DragDropStage extends Stage {

	private Actor dragged;
	private Vector2 tmp = new Vector2();

	public boolean enableDrag = false;

	/**
	 * extend selects an ExtendViewport, which keeps the aspect ratio by enlarging the world;
	 * otherwise a StretchViewport scales to fill the screen.
	 */
	public DragDropStage(final float width, final float height,
			boolean extend, SpriteBatch batch) {
		super(extend ? new ExtendViewport(width, height)
				: new StretchViewport(width, height), batch);
	}

	@Override
	public boolean touchDown(final int x, final int y, final int pointer,
			final int button) {
		if (!enableDrag) {
			return super.touchDown(x, y, pointer, button);
		}

		tmp.set(x, y);
		tmp.set(screenToStageCoordinates(tmp));
		Actor t = hit(tmp.x, tmp.y, true);
		// Unnamed actors are skipped because the name is the key of the printed lines.
		if ((t != null) && (t.getName() != null)) {
			dragged = t;
		}
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(final int x, final int y, final int pointer) {
		if (!enableDrag) {
			return super.touchDragged(x, y, pointer);
		}

		if (dragged != null) {
			tmp.set(x, y);
			tmp.set(screenToStageCoordinates(tmp));
			// Places the actor so its origin sits under the touch: a touch at stage (100, 50) on
			// an actor with origin (10, 10) moves it to (90, 40).
			dragged.setPosition(tmp.x - dragged.getOriginX(), tmp.y
					- dragged.getOriginY());
		}
		return super.touchDragged(x, y, pointer);
	}

	@Override
	public boolean touchUp(final int x, final int y, final int pointer,
			final int button) {
		if (!enableDrag) {
			return super.touchUp(x, y, pointer, button);
		}
		
		if (dragged != null) {
			System.out.println("<dimen name=\"" + dragged.getName() + "_x" 
					+ "\" value=\""
					+ dragged.getX()
					+ "\" />");
			System.out.println("<dimen name=\"" + dragged.getName() + "_y" 
					+ "\" value=\""
					+ dragged.getY()
					+ "\" />");
			dragged = null;
		}
		return super.touchUp(x, y, pointer, button);
	}

}
