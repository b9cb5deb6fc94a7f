/*
 * Builds a QWERTY letter keyboard in four rows of nested tables and reports typed characters,
 * return and a switch request through overridable methods that do nothing here. A shared listener
 * types a letter on click and repeats it from a timer while it is held. Shift flips upperCaseMode,
 * and changeCase relabels each letter key from the character it now types.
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

public class KeyboardABC extends Table
{
    /**
     * Repeat task of the held key, replaced on each accepted touch.
     */
    Timer.Task task;
    /**
     * True types and shows capitals; the constructor and reset both start in this mode.
     */
    private boolean upperCaseMode;

    /**
     * The first repeat comes 0.4 s after touch down, then one every 0.1 s while the key is
     * pressed.
     */
    float keyRepeatInitialTime = 0.4f;
    float keyRepeatTime = 0.1f;

    /**
     * Only letter keys are added, because Key.changeCase sets the label to the typed character;
     * Shift, Del, .?123, space and return keep their text.
     */
    final Array<Key> keys = new Array<Key>();

    public KeyboardABC(final Skin skin)
    {
        upperCaseMode = true;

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

                // A touch refused while another key is held keeps that key and its repeat task.
                if(!result)
                    return result;
                // The listener is shared, so the pressed Key comes from the event.
                key = (Key) event.getListenerActor();
                task = new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        // A repeat only types while the listener still reports pressed.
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
                // Cancel before super.touchUp; a release over the key still types once through
                // clicked.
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

        String chars;
        int i;

        chars = "QWERTYUIOP";
        for (i = 0; i < chars.length(); i++)
        {
            char c = chars.charAt(i);
            // Each letter types its capital in upper mode and Character.toLowerCase of it
            // otherwise; the label starts as the capital, matching upperCaseMode.
            Key k = new Key("" + c, c, Character.toLowerCase(c), skin);
            k.addListener(clickListener);
            rowTable.add(k).width(64);
            keys.add(k);
        }

        row();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        chars = "ASDFGHJKL";
        // Side padding of 32 indents the nine-key row by half a 64-wide key on each side.
        rowTable.padLeft(32).padRight(32);
        for (i = 0; i < chars.length(); i++)
        {
            char c = chars.charAt(i);
            Key k = new Key("" + c, c, Character.toLowerCase(c), skin);
            k.addListener(clickListener);
            rowTable.add(k).width(64);
            keys.add(k);
        }

        row();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        // Shift has no characters of its own; its listener only toggles the mode and relabels the
        // letters.
        Key shiftKey = new Key("Shift", skin);
        shiftKey.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                upperCaseMode = !upperCaseMode;
                changeCase();
            }
        });
        rowTable.add(shiftKey).width(82).padRight(14);

        chars = "ZXCVBNM";
        for (i = 0; i < chars.length(); i++)
        {
            char c = chars.charAt(i);
            Key k = new Key("" + c, c, Character.toLowerCase(c), skin);
            k.addListener(clickListener);
            rowTable.add(k).width(64);
            keys.add(k);
        }

        // Delete reports backspace, char 8, in both cases; it is not in keys, so its label stays.
        Key delKey = new Key("Del", (char) 8, (char) 8, skin);
        delKey.addListener(clickListener);
        rowTable.add(delKey).width(82).padLeft(14);

        row();

        rowTable = new Table();
        add(rowTable).fillX().expandX();

        Key key123 = new Key(".?123", skin);
        key123.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                toNumberKeyBoard();
            }
        });
        rowTable.add(key123).width(160);

        // Space types ' ' in both modes and stays out of keys, so its label remains space.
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

        // pack sizes the keyboard to its rows: 64-wide letters, 82-wide Shift and Del keys, and
        // 160-wide side keys around the space bar.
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
     * Returns to capitals and relabels the letters, undoing any Shift toggle.
     */
    public void reset()
    {
        upperCaseMode = true;
        changeCase();
    }

    /**
     * Empty defaults for subclasses; KeyboardLayout overrides all three.
     */
    protected void toNumberKeyBoard()
    {

    }

    protected void onReturn()
    {

    }

    protected void onKeyTyped(char character)
    {

    }

    /**
     * A letter button with one character per mode; the label-only constructor leaves both as char
     * 0.
     */
    class Key extends TextButton
    {
        char upperCase;
        char lowerCase;

        public Key(String text, char upperCase, char lowerCase, Skin skin)
        {
            super(text, skin);
            this.upperCase = upperCase;
            this.lowerCase = lowerCase;
        }

        public Key(String text, Skin skin)
        {
            super(text, skin);
        }

        public void changeCase()
        {
            // The label is rebuilt from the character typed in the current mode, so Q shows as q
            // after Shift.
            setText("" + getKeyTyped());
        }

        public char getKeyTyped()
        {
            return upperCaseMode ? upperCase : lowerCase;
        }
    }
}
