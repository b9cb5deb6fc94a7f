/*
 * Builds an on-screen keyboard of digits and symbols in four rows, each row a nested table, and
 * reports typed characters, return and a switch request through overridable methods. Each
 * character Key holds a primary and an alternate character; the +=/123 key flips upperCaseMode and
 * relabels every key in keys, so labels and getKeyTyped follow the same flag. One shared click
 * listener types a key on click and, while the key is held, repeats it from a timer task that
 * touchUp cancels.
 */
package vpoint.game.actors.keyboard;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import vpoint.game.gopro.Debug;

public class Keyboard123 extends Table
{
    /**
     * Repeat task of the key currently held; replaced on each accepted touch and cancelled on
     * touch up.
     */
    private Timer.Task task;
    /**
     * True shows and types each key's primary character, false its alternate.
     */
    private boolean upperCaseMode;

    /**
     * Seconds before the first repeat and between repeats: holding a key for one second gives
     * about seven timer repeats, plus one from clicked if it is released over the key.
     */
    float keyRepeatInitialTime = 0.4f;
    float keyRepeatTime = 0.1f;

    /**
     * Only keys whose labels should swap are added; Del, space, ABC and return keep their text.
     */
    final Array<Key> keys = new Array<Key>();

    public Keyboard123(final Skin skin)
    {
        upperCaseMode = true;

        // The skin must hold a NinePatchDrawable named keyboard-background.
        setBackground(skin.get("keyboard-background", NinePatchDrawable.class));

        Table rowTable;
        top();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        ClickListener clickListener = new ClickListener()
        {
            Key key;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                boolean result = super.touchDown(event, x, y, pointer, button);

                // One listener is shared by all character keys; a touch it refuses while another
                // key is held keeps that key and its repeat task.
                if(!result)
                    return result;
                // getListenerActor is the Key the listener is attached to, which lets one listener
                // serve every character key.
                key = (Key) event.getListenerActor();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        // The isPressed check stops repeats once the listener is no longer
                        // pressed, even before cancel runs.
                        if(isPressed())
                            reportKeyTyped();
                    }
                };
                Timer.schedule(task, keyRepeatInitialTime, keyRepeatTime);

                return result;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                // Cancelling before super.touchUp stops repeats; super.touchUp calls clicked when
                // released over the key, which types the final character.
                if(task != null && task.isScheduled())
                    task.cancel();

                super.touchUp(event, x, y, pointer, button);
            }

            private void reportKeyTyped()
            {
                onKeyTyped(key.getKeyTyped());
            }

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                reportKeyTyped();
            }
        };

        int i;
        String chars = "1234567890";
        String altChars = "[]{}#%^*+=";

        for (i = 0; i < chars.length(); i++)
        {
            char c = chars.charAt(i);
            // Digits are primary; each alternate comes from altChars at the same index, so
            // altChars must be at least as long as chars.
            Key k = new Key("" + c, c, altChars.charAt(i), skin);
            k.addListener(clickListener);
            rowTable.add(k).width(64);
            keys.add(k);
        }

        row();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        chars = "-/:;()$&@\"";
        // Second-row alternates, paired by index with chars as in the first row.
        altChars = "_\\|~<>\u20ac\u00a3\u00a5\u00a4";
        for (i = 0; i < chars.length(); i++)
        {
            char c = chars.charAt(i);
            Key k = new Key("" + c, c, altChars.charAt(i), skin);
            k.addListener(clickListener);
            rowTable.add(k).width(64);
            keys.add(k);
        }

        row();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        // Labelled += while primary characters show and 123 after the toggle; it types nothing,
        // having its own listener, and is in keys so its label swaps.
        Key shiftKey = new Key("+=", "123", ' ', ' ', skin);
        shiftKey.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                upperCaseMode = !upperCaseMode;
                changeCase();
            }
        });
        keys.add(shiftKey);

        rowTable.add(shiftKey).width(82).padRight(14);

        chars = ".,?!'";
        for (i = 0; i < chars.length(); i++)
        {
            char c = chars.charAt(i);
            // Punctuation types the same character in both modes.
            Key k = new Key("" + c, c, c, skin);
            k.addListener(clickListener);
            rowTable.add(k).expandX().fillX();
            keys.add(k);
        }

        // Del reports backspace, char 8, and is kept out of keys so its label stays Del.
        Key delKey = new Key("Del", (char) 8, (char) 8, skin);
        delKey.addListener(clickListener);
        rowTable.add(delKey).width(82).padLeft(14);

        row();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        Key keyABC = new Key("ABC", skin);
        keyABC.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                toABCKeyBoard();
            }
        });
        rowTable.add(keyABC).width(160);

        Key keySpace = new Key("space", ' ', ' ', skin);
        keySpace.addListener(clickListener);
        rowTable.add(keySpace).fillX().expandX();

        Key keyReturn = new Key("return", skin);
        keyReturn.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                onReturn();
            }
        });
        rowTable.add(keyReturn).width(160);

        // pack sizes the keyboard to its preferred layout: rows of 64-wide keys, 82-wide shift and
        // Del keys with 14 padding, and 160-wide ABC and return keys around a stretching space
        // bar.
        pack();
    }

    private void changeCase()
    {
        for (Key k : keys)
        {
            k.changeCase();
        }
    }

    /**
     * Returns to primary characters and relabels the keys, undoing any shift toggle.
     */
    public void reset()
    {
        upperCaseMode = true;
        changeCase();
    }

    /**
     * The default callbacks only log; KeyboardLayout overrides all three.
     */
    protected void toABCKeyBoard()
    {
        vpoint.game.gopro.Debug.log("number keyboard");
    }

    protected void onReturn()
    {
        vpoint.game.gopro.Debug.log("on return");
    }

    protected void onKeyTyped(char character)
    {
        vpoint.game.gopro.Debug.log("typed: " + character);
    }

    /**
     * A button with a character and a label for each mode; the label-only constructor leaves both
     * chars as char 0 and both texts null.
     */
    class Key extends TextButton
    {
        char upperCase;
        char lowerCase;
        String textLowerCase;
        String textUpperCase;

        public Key(String text, char upperCase, char lowerCase, Skin skin)
        {
            super(text, skin);
            this.upperCase = upperCase;
            this.lowerCase = lowerCase;

            textLowerCase = "" + lowerCase;
            textUpperCase = "" + upperCase;
        }

        public Key(String textUpperCase, String textLowerCase, char upperCase, char lowerCase, Skin skin)
        {
            super(textUpperCase, skin);
            this.upperCase = upperCase;
            this.lowerCase = lowerCase;

            this.textLowerCase = textLowerCase;
            this.textUpperCase = textUpperCase;
        }

        public Key(String text, Skin skin)
        {
            super(text, skin);
        }

        public void changeCase()
        {
            setText(upperCaseMode ? textUpperCase : textLowerCase);
        }

        public char getKeyTyped()
        {
            // Reads the enclosing keyboard's mode, so all keys switch together.
            return upperCaseMode ? upperCase : lowerCase;
        }
    }
}
