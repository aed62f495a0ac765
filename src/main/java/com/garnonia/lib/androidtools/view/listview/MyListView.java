/*
 * ListView whose listeners, row holder, item constructor and entity source are all classes read
 * from ToolContext's resource map and instantiated in the constructor. Touch handling goes to
 * whichever TouchHandler setTouchHandler last selected: horizontal-move/click or drag-sort.
 * Entities come from the EntitiesPopulator through MyAdapter; update repopulates and can scroll to
 * an entity, while trickUpdate rebinds one visible row in place. A touch handler must be selected
 * before touches arrive, since both touch methods call it directly.
 */
package com.garnonia.lib.androidtools.view.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garnonia.lib.androidtools.tool.Printer;
import com.garnonia.lib.androidtools.tool.context.ToolContext;
import com.garnonia.lib.androidtools.view.listview.touchhandler.DragSortTouchHandler;
import com.garnonia.lib.androidtools.view.listview.touchhandler.DragSortTouchHandlerListener;
import com.garnonia.lib.androidtools.view.listview.touchhandler.HorizontalMoveClickTouchHandler;
import com.garnonia.lib.androidtools.view.listview.touchhandler.TouchHandler;

import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class MyListView extends ListView {
	/**
	 * Type codes accepted by setTouchHandler.
	 */
	public static final int TOUCH_ALLOW_ITEM_HORIZONTAL_MOVE = 0;
	public static final int TOUCH_DRAG_SORT = 1;
	/**
	 * Keys into ToolContext's resource map; each entry is cast to Class and instantiated, except
	 * the view-holder entry, of which only the name is used.
	 */
	public static final String RES_onHorizontalFlipListenerClz = "mylistview.onHorizontalFlipListenerClz";
	public static final String RES_onVerFlipListenerClz = "mylistview.onVerFlipListenerClz";
	public static final String RES_onClickListenerClz = "mylistview.onClickListenerClz";
	public static final String RES_onLongHoldListenerClz = "mylistview.onLongHoldListenerClz";
	public static final String RES_viewHolderClz = "mylistview.viewHolderClz";
	public static final String RES_itemConstructorClz = "mylistview.itemConstructorClz";
	public static final String RES_entitiesPopulatorClz = "mylistview.entitiesPopulatorClz";
	public static final String RES_dragSortTouchHandlerListenerClz = "mylistview.dragSortTouchHandlerListenerClz";
	
	private TouchHandler touchHandler;
	private TouchHandler allowItemHorizontalMoveTouchHandler;
	private TouchHandler dragSortTouchHandler;
	
	private MyAdapter adapter;
	private MyAdapter.ItemConstructor itemConstructor;
	private MyAdapter.EntitiesPopulator entitiesPopulator;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Map<String, Object> rs = ToolContext.getInstance().getResources();
			// If any lookup or instantiation from here on fails, the catch below leaves every
			// field that is not yet assigned null and the adapter unset.
			HorizontalMoveClickTouchHandler.OnHorizontalFlipListener onHorizontalFlipListener = (HorizontalMoveClickTouchHandler.OnHorizontalFlipListener)((Class<?>) rs.get(RES_onHorizontalFlipListenerClz)).newInstance();
			HorizontalMoveClickTouchHandler.OnVerFlipListener onVerFlipListener = (HorizontalMoveClickTouchHandler.OnVerFlipListener)((Class<?>) rs.get(RES_onVerFlipListenerClz)).newInstance();
			HorizontalMoveClickTouchHandler.OnClickListener onClickListener = (HorizontalMoveClickTouchHandler.OnClickListener)((Class<?>) rs.get(RES_onClickListenerClz)).newInstance();
			HorizontalMoveClickTouchHandler.OnLongHoldListener onLongHoldListener = (HorizontalMoveClickTouchHandler.OnLongHoldListener)((Class<?>) rs.get(RES_onLongHoldListenerClz)).newInstance();
			allowItemHorizontalMoveTouchHandler = new HorizontalMoveClickTouchHandler
			(
				this,
				onHorizontalFlipListener,
				onVerFlipListener,
				onClickListener,
				onLongHoldListener
			);
			DragSortTouchHandlerListener dragSortTouchHandlerListener = (DragSortTouchHandlerListener)((Class<?>) rs.get(RES_dragSortTouchHandlerListenerClz)).newInstance();
			dragSortTouchHandler = new DragSortTouchHandler(this, dragSortTouchHandlerListener);
			
			entitiesPopulator = (MyAdapter.EntitiesPopulator)((Class<?>) rs.get(RES_entitiesPopulatorClz)).newInstance();
			adapter = new MyAdapter();
			itemConstructor = (MyAdapter.ItemConstructor)((Class<?>) rs.get(RES_itemConstructorClz)).newInstance();
			adapter.setItemConstructor(new MyAdapter.ItemConstructor() {
				@SuppressLint("ClickableViewAccessibility")
				public void construct(MyAdapter.ViewHolder viewHolder, Object entity) {
					try {
						// Every row root consumes all touches sent to it, so the list only sees
						// gestures through onInterceptTouchEvent and the active touch handler.
						viewHolder.getRoot().setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
						// After installing the listener, binding is handed to the configured item
						// constructor.
						itemConstructor.construct(viewHolder, entity);
					} catch(Exception e) {
						e.printStackTrace();
					} 
				}
			});
			adapter.setHolderClz(((Class<?>) rs.get(RES_viewHolderClz)).getName());
			// Entities are populated before setAdapter, so the first layout already has data.
			update(null);
			setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MyAdapter.ItemConstructor getItemConstructor() {
		return itemConstructor;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		requestFocus();

		// The handler returns one of three codes: true or false are returned as is, and any other
		// code falls back to normal ListView interception.
		int ret = touchHandler.onInterceptTouchEvent(ev);
		if(ret == TouchHandler.RETURN_TRUE) {
			return true;
		} else if (ret == TouchHandler.RETURN_FALSE) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		requestFocus();
		requestFocus();
			
		int ret = touchHandler.onTouchEvent(event);
		if(ret == TouchHandler.RETURN_TRUE) {
			return true;
		} else if (ret == TouchHandler.RETURN_FALSE) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	public void update(final Object currentEntity) {	
		populateEntities();
		adapter.notifyDataSetChanged();
		
		if (currentEntity != null) {
			// The scroll runs 200 ms later on ToolContext's handler, and the index is looked up at
			// that moment, after the adapter has been notified.
			ToolContext.getInstance().getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					smoothScrollToPosition(entitiesPopulator.get().indexOf(currentEntity));
				}
			}, 200);		
		}
	}
	
	public MyAdapter.ViewHolder trickUpdate(Object entity) {
		MyAdapter.ViewHolder holder = null;
		if (entity != null) {
			Printer.instance.println("trickUpdate for entity:" + entity);
			int i = entitiesPopulator.get().indexOf(entity);
			// Passing the visible child as convertView makes getView rebind that row instead of
			// building a new one; with entity index 7 and first visible position 4, child 3 is
			// reused, and an off-screen row gets null and a fresh view.
			holder = (MyAdapter.ViewHolder)adapter.getView(i, getChildAt(i - getFirstVisiblePosition()), this).getTag();
		}
		return holder;
	}
	
	public MyAdapter.ViewHolder getChild(Object entity) {
		// Unlike trickUpdate, this only reads the holder of the visible row and does not rebind
		// it.
		return (MyAdapter.ViewHolder) getChildAt(entitiesPopulator.get().indexOf(entity) - getFirstVisiblePosition()).getTag();
	}
	
	public void populateEntities() {
		adapter.populateEntities(entitiesPopulator);
	}
	
	public void setTouchHandler(int type) {
		setTouchHandler(type, -1, -1);
	}
	/**
	 * An unknown type keeps the current handler; the -1 coordinates passed by the short form mean
	 * onSet is skipped.
	 */
	public void setTouchHandler(int type, float rawX, float rawY) {
		switch(type)
		{
		case TOUCH_ALLOW_ITEM_HORIZONTAL_MOVE:
			touchHandler = allowItemHorizontalMoveTouchHandler;
			break;
		case TOUCH_DRAG_SORT:
			touchHandler = dragSortTouchHandler;
			break;
		}
		if (touchHandler != null && rawX != -1 && rawY != -1) {
			touchHandler.onSet(rawX, rawY);
		}
	}
	
	public TouchHandler getTouchHandler() {
		return touchHandler;
	}
	
	public List<Object> getUnderlyingEntities() {
		return entitiesPopulator.get();
	}
	
	/**
	 * Publishes this list's populator to ToolContext.
	 */
	public void registEntitiesPopulator() {
		ToolContext.getInstance().setEntitiesPopulator(entitiesPopulator);
	}
}
