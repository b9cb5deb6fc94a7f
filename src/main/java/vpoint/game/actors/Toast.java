/*
 * Shows a short message label near the bottom of a stage that fades in, stays, fades out and
 * removes itself. The public show posts the work to the render thread and picks a style by stage
 * width, and the private show sizes, places and animates the label.
 */
package vpoint.game.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Toast extends Label
{
    public Toast(CharSequence text, Skin skin, String styleName) {
		super(text, skin, styleName);
	}

	private static void show(Stage stage, Skin skin, String styleName, String message)
    {
        Toast t = new Toast(message, skin, styleName);

        // Messages wider than 80% of the stage wrap at that width: on an 800-wide stage, a
        // 700-wide message becomes 640 wide at x = 80.
        if (t.getPrefWidth() > stage.getWidth() * 0.8f)
        {
            t.setWidth(stage.getWidth() * 0.8f);
            t.setWrap(true);
            t.setHeight(t.getPrefHeight());
            t.setPosition((stage.getWidth() - t.getWidth()) / 2f, stage.getHeight() * 0.1f);
        }
        else
            t.setPosition((stage.getWidth() - t.getPrefWidth()) / 2f, stage.getHeight() * 0.1f);
        // Starts transparent for the fade: 0.3 s in, 1 s hold, 0.3 s out, then removal, 1.6 s in
        // all. Disabling touch lets input pass through it.
        t.getColor().a = 0;
        t.addAction(Actions.sequence(Actions.fadeIn(0.3f), Actions.delay(1f), Actions.fadeOut(0.3f), Actions.removeActor()));
        t.setTouchable(Touchable.disabled);
        stage.addActor(t);
    }

    public static void show(final Stage stage, final Skin skin, final String message)
    {
        // postRunnable runs the work on the render thread, so show can be called from any thread.
        Gdx.app.postRunnable(new Runnable()
        {
            @Override
            public void run()
            {
                // Stages narrower than 480 use the toastnormal style.
                if(stage.getWidth() < 480)
                    show(stage, skin, "toastnormal", message);
                else
                    show(stage, skin, "toast", message);
            }
        });
    }
}
