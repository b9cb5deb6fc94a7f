/*
 * Shows one of two keyboards at a time, starting with the letter keyboard, and swaps them when
 * either one asks. Both are built once as anonymous subclasses whose callbacks forward typed
 * characters and return to this layout's overridable onKeyTyped and onReturn.
 */
package vpoint.game.actors.keyboard;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class KeyboardLayout extends Table
{
    private Keyboard123 keyboard123;
    private KeyboardABC keyboardAbc;

    public KeyboardLayout(Skin skin)
    {
        keyboard123 = new Keyboard123(skin)
        {
            @Override
            protected void onKeyTyped(char character)
            {
                KeyboardLayout.this.onKeyTyped(character);
            }

            @Override
            protected void onReturn()
            {
                KeyboardLayout.this.onReturn();
            }

            @Override
            protected void toABCKeyBoard()
            {
                KeyboardLayout.this.toABCKeyBoard();
            }
        };

        keyboardAbc = new KeyboardABC(skin)
        {
            @Override
            protected void onKeyTyped(char character)
            {
                KeyboardLayout.this.onKeyTyped(character);
            }

            @Override
            protected void onReturn()
            {
                KeyboardLayout.this.onReturn();
            }

            @Override
            protected void toNumberKeyBoard()
            {
                KeyboardLayout.this.toNumberKeyBoard();
            }
        };

        // reset puts the letter keyboard in place; without it the layout would start empty.
        reset();
    }

    /**
     * Swapping clears this table and adds the other keyboard; an override that skips super stops
     * the switch.
     */
    protected void toNumberKeyBoard()
    {
        clear();
        add(keyboard123);
    }

    protected void toABCKeyBoard()
    {
        clear();
        add(keyboardAbc);
    }

    protected void onReturn()
    {

    }

    protected void onKeyTyped(char character)
    {

    }

    /**
     * Both keyboards go back to upper mode, so a later switch shows their primary characters; pack
     * sizes the layout to the letter keyboard.
     */
    public void reset()
    {
        clear();

        keyboard123.reset();
        keyboardAbc.reset();

        add(keyboardAbc);
        pack();
    }
}
