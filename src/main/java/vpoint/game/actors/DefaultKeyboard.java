/*
 * Provides an on-screen keyboard that TextFields can call through OnscreenKeyboard. It wraps a
 * KeyboardLayout, sends each typed character to the current AbstractScreen's stage, and hides
 * itself on return. show attaches it to that stage and shifts the camera so the focused actor
 * stays above the keys. Hiding recenters the camera and detaches the keyboard.
 */
package vpoint.game.actors;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import vpoint.game.actors.keyboard.KeyboardLayout;
import vpoint.game.gopro.GoPro;
import vpoint.game.screens.AbstractScreen;

public class DefaultKeyboard extends com.badlogic.gdx.scenes.scene2d.ui.Table
        implements com.badlogic.gdx.scenes.scene2d.ui.TextField.OnscreenKeyboard
{
    public static DefaultKeyboard instance = null;


    private KeyboardLayout keyboard;


    public DefaultKeyboard(Skin skin, TextureAtlas uiAtlas)
    {
        super();

        keyboard = new KeyboardLayout(skin)
        {
            @Override
            protected void onReturn()
            {
                DefaultKeyboard.this.show(false);
            }

            @Override
            protected void onKeyTyped(char character)
            {
                // Characters are sent through stage.keyTyped, so they reach whichever actor holds
                // keyboard focus.
                Screen scr = GoPro.getInstance().getScreen();
                if(scr instanceof AbstractScreen)
                {
                    AbstractScreen as = (AbstractScreen) scr;
                    as.getStage().keyTyped(character);
                }
            }
        };

        add(keyboard);

        pack();
    }

    @Override
    public void show(boolean visible)
    {
        GoPro game = GoPro.getInstance();
        // showAdmob always receives the opposite of visible.
        game.showAdmob(!visible);

        if (visible)
        {
            Screen scr = game.getScreen();
            if (scr instanceof AbstractScreen)
            {
                keyboard.reset();

                AbstractScreen as = (AbstractScreen) scr;
                // The keyboard is added only if it is not already on this stage. A repeat show
                // just brings it to the front.
                if(getStage() != as.getStage())
                {
                    as.getStage().addActor(this);

                    // shift the camera if the keyboard would cover the focused actor
                    Actor focusActor = as.getStage().getKeyboardFocus();
                    Vector2 v = new Vector2();
                    // Converting the local origin (0,0) gives the stage position of the focused
                    // actor's bottom-left corner.
                    focusActor.localToStageCoordinates(v);
                    if(v.y <= getPrefHeight()+10)
                    {
                        // For example, with prefHeight 300 and the actor at y=120: 120 <= 310, so
                        // delta = 190. The camera moves down 190 and the keyboard spans -190 to
                        // 110, leaving the actor 10 units above it.
                        float delta = getPrefHeight()-v.y+10f;
                        as.getStage().getCamera().translate(0, -delta, 0);
                        setY(-delta);
                    }
                    else
                    {
                        // The keyboard starts just below the stage and slides up to y=0 over 0.2
                        // seconds.
                        setY(-getPrefHeight());
                        addAction(Actions.moveTo(0, 0, 0.2f));
                    }

                }
                else
                {
                    toFront();
                }
            }
        }
        else
        {
            if (getStage() != null)
            {
                Screen scr = GoPro.getInstance().getScreen();
                if (scr instanceof AbstractScreen)
                {
                    AbstractScreen as = (AbstractScreen) scr;
                    // Recentering the camera on the stage undoes any shift made in show.
                    as.getStage().getCamera().position.set(as.getStage().getWidth()/2f, as.getStage().getHeight()/2f, 0);
                }

                remove();
            }
        }
    }
}
