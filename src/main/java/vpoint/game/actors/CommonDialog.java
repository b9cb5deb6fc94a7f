/*
 * Builds a scene2d Dialog with an empty title and a two-row content table. The top row is an empty
 * cell that callers fill through getTitleCell. The bottom row is a Table with a white_bg
 * background, returned by getTable. Escape and Back key presses go to onBackKeyPressed, which
 * subclasses override.
 */
package vpoint.game.actors;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;

public class CommonDialog extends Dialog
{
    private Cell titleCell;
    private Table tbl;

    public CommonDialog(Skin skin)
    {
        super("", skin);
        com.badlogic.gdx.scenes.scene2d.ui.Table tblContent = getContentTable();

        titleCell = tblContent.add();
        tbl = new Table(skin);
        tbl.setBackground("white_bg");
        tblContent.row();
        tblContent.add(tbl);

        addListener(new InputListener()
        {
            @Override
            public boolean keyDown(InputEvent event, int keycode)
            {
                // Returning true marks the key as handled; other keys fall through to
                // InputListener's default, which returns false.
                if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK)
                {
                    onBackKeyPressed();
                    return true;
                }
                else
                {
                    return super.keyDown(event, keycode);
                }
            }
        });
    }

    /**
     * Empty by default, so Escape or Back does nothing unless a subclass overrides this.
     */
    protected void onBackKeyPressed()
    {
    }

    public Cell getTitleCell()
    {
        return titleCell;
    }

    public Table getTable()
    {
        return tbl;
    }
}
