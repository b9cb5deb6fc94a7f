/*
 * Shows a list of items as a grid of views inside a scroll pane, where a subclass turns each item
 * into its view and may react to selection. items and views are parallel arrays, and the inner
 * table is laid out so that the view of item i always sits in cell 2*i+1, with divider or empty
 * filler cells in between; addItem, removeItem and rebuild all depend on that layout. A click on a
 * view, or setSelectedIndex, reports the old and new pair to onItemSelected. Removing the selected
 * item or passing an invalid index reports onNothingSelected.
 */
package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;

public abstract class TableView<T, V extends Actor> extends ScrollPane
{
    /**
     * The current selection, both null when nothing is selected; they are passed as the last pair
     * on the next selection change.
     */
    private T lastSelectedItem = null;
    private V lastSelectedView = null;

    /**
     * Views per row; 1 switches addViewToTable and removeItem to the single-column layout, where
     * each view gets its own row under a divider row.
     */
    private int columns;
    private Table table;
    /**
     * Parallel arrays: views.get(i) is the view built for items.get(i), and both follow the view
     * order in table.
     */
    private Array<T> items;
    private Array<V> views;

    /**
     * Either may be null, in which case an empty cell takes the divider's place so the cell count
     * stays the same.
     */
    private Drawable horizontalDivider;
    private Drawable verticalDivider;

    public TableView(int columns, Drawable horizontalDivider, Drawable verticalDivider)
    {
        // The table is created after super, so the pane starts with no widget and gets it through
        // setWidget.
        super(null);
        this.columns = columns;
        table = new Table();
        table.top().left();
        setWidget(table);
        layout();
        items = new Array<>();
        views = new Array<>();

        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;
    }

    /**
     * Appends view as the item at position size, where size is the number of views already laid
     * out. In one column it adds a row holding a divider (an empty cell for the first item or when
     * there is no divider) and a row holding the view. With several columns, a row start adds a
     * divider row, and every view except the last in its row is followed by a vertical divider or
     * empty cell, so a full row takes 2*columns cells. Example with 3 columns: sizes 0, 1 and 2
     * add cells 0 to 5, with views at 1, 3 and 5.
     */
    private synchronized void addViewToTable(Table table, V view, int size)
    {
        if (columns == 1)
        {
            table.row();
            if (horizontalDivider != null && size > 0)
                table.add(new Image(horizontalDivider)).fill(true, false).expand(true, false);
            else
                table.add();
            table.row();
            table.add(view).left().top().fill();
        }
        else
        {
            // A remainder of 0 means this view starts a new row; the divider spans the columns
            // views plus their columns-1 vertical dividers.
            if (size % columns == 0)
            {
                table.row();
                if (horizontalDivider != null && size > 0)
                    table.add(new Image(horizontalDivider)).colspan(columns * 2 - 1).fill(true, false).expand(true, false);
                else
                    table.add();
                table.row().left();
            }

            table.add(view).left().top().fill();
            // The last view in a row, at remainder columns-1, gets no trailing cell.
            if (size % columns != columns - 1)
            {
                if (verticalDivider != null)
                    table.add(new Image(verticalDivider)).expand(false, false).fill(false, false);
                else
                    table.add();
            }
        }
    }

    /**
     * Builds the actor for an item; called once each time an item is added, and the result is kept
     * in views and in the table.
     */
    public abstract V getView(T item);

    public int getSize()
    {
        return this.items.size;
    }

    /**
     * Looks the item up by equals, not identity, so with duplicates the first equal item's view is
     * returned; null when absent.
     */
    public Actor view(T item)
    {
        int index = items.indexOf(item, false);
        return (index > -1) ? views.get(index) : null;
    }

    /**
     * Appends at the end of both arrays and the table. The click listener captures item and view
     * rather than an index, so later inserts and removals need no listener update.
     */
    public synchronized void addItem(final T item)
    {
        items.add(item);
        final V view = getView(item);

        // items.size - 1 is the new item's position, so its view lands in cell 2*(size-1)+1.
        addViewToTable(table, view, items.size - 1);

        views.add(view);
        view.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // With no previous selection the previous pair is reported as nulls.
                if (lastSelectedItem != null)
                {
                    onItemSelected(lastSelectedItem, lastSelectedView, item, view);
                    lastSelectedItem = item;
                    lastSelectedView = view;
                }
                else
                {
                    onItemSelected(null, null, item, view);
                    lastSelectedItem = item;
                    lastSelectedView = view;
                }
            }
        });
    }

    /**
     * Inserts at index by first appending the view at the end of the table, then shifting views
     * one cell right from the end back to index and putting the new view into the freed cell, so
     * dividers stay where a fresh build would place them. Example: with views A, B, C and index 1,
     * D is laid out after C, then C moves into D's cell, B into C's, and D goes into B's old cell,
     * giving A, D, B, C.
     */
    public synchronized void addItem(final T item, int index)
    {
        // Array.insert rejects an index greater than the current size, before the table is
        // touched.
        items.insert(index, item);
        final V view = getView(item);

        addViewToTable(table, view, items.size - 1);

        views.insert(index, view);
        view.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (lastSelectedItem != null)
                {
                    onItemSelected(lastSelectedItem, lastSelectedView, item, view);
                    lastSelectedItem = item;
                    lastSelectedView = view;
                }
                else
                {
                    onItemSelected(null, null, item, view);
                    lastSelectedItem = item;
                    lastSelectedView = view;
                }
            }
        });

        Array<Cell> cells = table.getCells();

        // The appended view's actor is saved before the shifts overwrite its cell.
        Actor newWidget = cells.get((items.size - 1) * 2 + 1).getActor();
        for (int i = items.size - 1; i > index; i--)
        {
            // cFirst is the view cell of position i-1; both cells are cleared before the move so
            // the actor is held by one cell at a time.
            Cell cLast = cells.get(i * 2 + 1);
            Cell cFirst = cells.get(i * 2 - 1);
            Actor widget1 = cFirst.getActor();
            cLast.setActor(null);
            cFirst.setActor(null);
            cLast.setActor(widget1);
        }

        cells.get(index * 2 + 1).setActor(newWidget);
    }

    /**
     * Removes the first item equal to item; nothing happens if none matches. Views after it move
     * one cell left, then the cells used by the last position are dropped, which keeps the 2*i+1
     * layout. Example with 3 columns and 4 items: removing the second moves the third and fourth
     * views left, and because 4 % 3 == 1, the fourth position's divider row, view and trailing
     * cell go.
     */
    public synchronized void removeItem(T item)
    {
        int index = items.indexOf(item, false);
        if (index > -1)
        {
            if (columns > 1)
            {
                Array<Cell> cells = table.getCells();
                // Cell 2*i+3 is the view of position i+1 and its actor moves into position i; the
                // removed view is detached when its cell is cleared at i = index, or by the
                // trailing cleanup when it was last.
                for (int i = index; i < items.size - 1; i++)
                {
                    Cell c1 = cells.get(i * 2 + 1);
                    Cell c2 = cells.get(i * 2 + 3);

                    Actor widget2 = c2.getActor();
                    c1.setActor(null);
                    c2.setActor(null);
                    c1.setActor(widget2);
                }

                // items.size still counts the removed item here. A remainder of 1 means the last
                // view began a new row, so that row's divider, the view and its own trailing vertical
                // divider go: three cells.
                if(items.size % columns == 1)
                {
                    cells.get(cells.size - 1).setActor(null);
                    cells.removeIndex(cells.size - 1);

                    cells.get(cells.size - 1).setActor(null);
                    cells.removeIndex(cells.size - 1);

                    cells.get(cells.size - 1).setActor(null);
                    cells.removeIndex(cells.size - 1);
                }
                else if(items.size % columns == 0)
                {
                    // The last position ended a full row, so it owns only its view cell.
                    cells.get(cells.size - 1).setActor(null);
                    cells.removeIndex(cells.size - 1);
                }
                else
                {
                    // Otherwise the last position sits mid-row and owns its view and one trailing
                    // cell.
                    cells.get(cells.size - 1).setActor(null);
                    cells.removeIndex(cells.size - 1);
                    cells.get(cells.size - 1).setActor(null);
                    cells.removeIndex(cells.size - 1);
                }
            }
            else
            {
                Array<Cell> cells = table.getCells();
                for (int i = index; i < items.size - 1; i++)
                {
                    Cell c1 = cells.get(i * 2 + 1);
                    Cell c2 = cells.get(i * 2 + 3);

                    Actor widget2 = c2.getActor();
                    c1.setActor(null);
                    c2.setActor(null);
                    c1.setActor(widget2);
                }

                // In one column every position owns a divider cell and a view cell, so the last
                // two cells go.
                cells.get(cells.size - 1).setActor(null);
                cells.removeIndex(cells.size - 1);
                cells.get(cells.size - 1).setActor(null);
                cells.removeIndex(cells.size - 1);
            }

            // The arrays shrink only after the cell work, which relied on items.size still
            // counting the removed item.
            items.removeIndex(index);
            views.removeIndex(index);

            // Removing the selected item reports onNothingSelected with the removed pair before
            // the selection is cleared.
            if (lastSelectedItem != null && lastSelectedItem.equals(item))
            {
                onNothingSelected(lastSelectedItem, lastSelectedView);
                lastSelectedItem = null;
                lastSelectedView = null;
            }
        }
    }

    /**
     * Turns on debug lines for the inner table and returns this for chaining.
     */
    public TableView debug()
    {
        table.debug();
        return this;
    }

    /**
     * Called on each click of a view and on each valid setSelectedIndex, before the selection
     * fields move to the new pair; the same item can be reported as both last and selected.
     */
    protected void onItemSelected(T lastSelectedItem, V lastSelectedView, T selectedItem, V selectedView)
    {

    }

    /**
     * Called when the selected item is removed or setSelectedIndex gets an out-of-range index; the
     * last pair may be null.
     */
    protected void onNothingSelected(T lastSelectedItem, V lastSelectedView)
    {
        // for overriding
    }

    /**
     * Returns the live array, not a copy; changing it directly leaves the table cells and views
     * out of step.
     */
    public Array<T> getItems()
    {
        return items;
    }

    /**
     * Drops all cells and both arrays, and forgets the selection without calling
     * onNothingSelected.
     */
    public void clearAll()
    {
        table.clearChildren();
        views.clear();
        items.clear();

        lastSelectedItem = null;
        lastSelectedView = null;
    }

    /**
     * Lays all views out again in their current order, using each index as the size so dividers
     * land as in a fresh build; items are not read and no listeners are added.
     */
    public synchronized void rebuild()
    {
        table.clearChildren();

        for (int i = 0; i < views.size; i++)
        {
            addViewToTable(table, views.get(i), i);
        }
    }

    /**
     * A null array is ignored; otherwise each element is appended in order through addItem.
     */
    public void addItems(T[] items)
    {
        if(items != null)
            for (T item : items)
                addItem(item);
    }

    /**
     * Also the live array, so it must stay in step with items.
     */
    public Array<V> getViews()
    {
        return views;
    }

    /**
     * A valid index reports the change even when that item is already selected. Any other index,
     * including -1 from setSelectedItem, clears the selection and reports onNothingSelected even
     * when nothing was selected.
     */
    public void setSelectedIndex(int index)
    {
        if (index >= 0 && index < items.size)
        {
            onItemSelected(lastSelectedItem, lastSelectedView, items.get(index), views.get(index));
            lastSelectedItem = items.get(index);
            lastSelectedView = views.get(index);
        }
        else
        {
            onNothingSelected(lastSelectedItem, lastSelectedView);
            lastSelectedItem = null;
            lastSelectedView = null;
        }
    }

    /**
     * Finds the item by equals; an absent item clears the selection.
     */
    public void setSelectedItem(T item)
    {
        setSelectedIndex(items.indexOf(item, false));
    }

    /**
     * Padding goes on the inner table, inside the scroll area, and this is returned for chaining.
     */
    public TableView padLeft(float padLeft)
    {
        table.padLeft(padLeft);
        return this;
    }

    public TableView padRight(float padRight)
    {
        table.padRight(padRight);
        return this;
    }

    public float getPadLeft()
    {
        return table.getPadLeft();
    }

    public float getPadRight()
    {
        return table.getPadRight();
    }

    /**
     * Edits the current style object in place and then sets it again so the pane picks up the
     * change.
     */
    public void setBackground(Drawable background)
    {
        ScrollPaneStyle ss = getStyle();
        ss.background = background;
        setStyle(ss);
    }
}
