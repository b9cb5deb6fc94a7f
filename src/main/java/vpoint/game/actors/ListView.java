/*
 * Makes a scrolling vertical list. A subclass turns each item into an actor through getView, and
 * each view goes in its own row of a top-left table. The items and views arrays stay
 * index-aligned. Selection is tracked through the last selected pair, changed by clicks or
 * setSelectedIndex. Each change calls onItemSelected or onNothingSelected with the previous pair.
 */
package vpoint.game.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

public abstract class ListView<T, V extends Actor> extends ScrollPane
{
	private com.badlogic.gdx.scenes.scene2d.ui.Table table;
	private float space;

	private Array<T> items;
	private Array<V> views;
	
	/**
	 * The previous selection, passed to the callbacks. Both stay null until the first selection.
	 */
	private T lastSelectedItem = null;
	private V lastSelectedView = null;
	
	public ListView()
	{
		super(null);
			
		table = new com.badlogic.gdx.scenes.scene2d.ui.Table();
		table.top().left();
		setWidget(table);
		layout();
		
		items = new Array<T>();
		views = new Array<V>();
    }

	private synchronized void addViewToTable(com.badlogic.gdx.scenes.scene2d.ui.Table table, V view, final int orderTag)
	{
		table.row();
		// The current space value is used when the row is added, so setSpace only affects items
		// added afterwards.
		table.add(view).left().top().fill().space(space);
	}

	public int getSize()
	{
		return items.size;
	}

	public Actor view(T item)
	{
		// indexOf with identity false compares with equals. With duplicate items, the first
		// matching view is returned.
		int index = items.indexOf(item, false);
		return index > -1 ? views.get(index) : null;
	}
	
	public synchronized void addItem(final T item)
	{		
		// The item is appended before its view, and the view right after its row. This keeps items
		// and views at the same index.
		items.add(item);
					
		final V view = getView(item);
		addViewToTable(table, view, items.size - 1);
		views.add(view);
		
		// A click always calls onItemSelected, even when the same item is clicked again. In that
		// case the previous and new pairs are the same.
		view.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if(lastSelectedItem != null)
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
	
	public abstract V getView(T item);
	
	public ListView debug()
	{
		table.debug();
		return this;
	}
	
	protected void onItemSelected(T lastSelectedItem, V lastSelectedView, T selectedItem, V selectedView){}
	
	protected void onNothingSelected(T lastSelectedItem, V lastSelectedView){}

	public Array<T> getItems()
	{
		return items;
	}
	
	public void addItems(T[] items)
	{
		if(items != null)
		{
			for(T item : items)
			{
				addItem(item);
			}
		}
	}
	
	public Array<V> getViews()
	{
		return views;
	}
	
	/**
	 * @param index valid index: select, else: unselect
	 */
	public void setSelectedIndex(int index)
	{
		// Any out-of-range index, such as -1 from setSelectedItem with an unknown item, clears the
		// selection.
		if(index >= 0 && index < items.size)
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
	
	public void setSelectedItem(T item)
	{
		setSelectedIndex(items.indexOf(item, false));
	}
	
	public ListView padLeft(float padLeft)
	{
		table.padLeft(padLeft);
		return this;
	}
	
	public ListView padRight(float padRight)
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
	
	public void setSpace(float space)
	{
		this.space = space;
	}
}
