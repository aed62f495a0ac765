/*
 * Turns a press on a MyListView row into a drag-to-reorder gesture reported through
 * DragSortTouchHandlerListener. A press, or onSet, finds the pressed row on the handler's queue,
 * records where the finger sits inside that row, calls onDown and then starts a polling loop that
 * repeats every 10 ms. Each poll, handleMove reads the latest raw x and y stored by onTouchEvent,
 * finds the rows that the dragged item's top and bottom edges now cover, calls onExchange once per
 * row passed, and then calls onMove. An up or cancel stops the loop, calls onUp and clears the
 * drag.
 */
package com.garnonia.lib.androidtools.view.listview.touchhandler;

import android.view.MotionEvent;

import com.garnonia.lib.androidtools.tool.Printer;
import com.garnonia.lib.androidtools.tool.ViewTool;
import com.garnonia.lib.androidtools.tool.context.ToolContext;
import com.garnonia.lib.androidtools.view.listview.MyAdapter;
import com.garnonia.lib.androidtools.view.listview.MyListView;

public class DragSortTouchHandler extends TouchHandler {

	private MyListView listView;
	private DragSortTouchHandlerListener listener;
	
	/**
	 * Latest raw screen coordinates of the finger; the polling loop reads these rather than the
	 * events themselves.
	 */
	private float x,y;
	/**
	 * Value of distanceToTop saved at the last accepted step. A smaller magnitude now means the
	 * finger is heading back toward the row's slot.
	 */
	private float move;
	
	/**
	 * Stays true until a row has been resolved, so each ACTION_MOVE retries firstTouch until that
	 * happens.
	 */
	private boolean isFirstTouch = true;
	/**
	 * 开始的位置
	 */
	private int referPosition = -1;
	/**
	 * 上遍历到的位置
	 */
	private int topPosition = -1;
	/**
	 * 下遍历到的位置
	 */
	private int bottomPosition = -1;
	
	private static final int DIRECTION_NONE = -1;
	private static final int DIRECTION_UP = 0;
	private static final int DIRECTION_DOWN = 1;
	private static final int MIN_DIRECTION_CHANGE_DISTANCE = 5;
	/**
	 * 移动的方向：DIRECTION_UP向上，DIRECTION_DOWN向下
	 */
	private int direction = DIRECTION_NONE;
	
	/**
	 * Set only while a drag is active; handleMove does nothing while it is null.
	 */
	private Object referEntity;
	/**
	 * Distance, in list coordinates, from the touch point to the top edge of the dragged row, so
	 * the item's top can be rebuilt as y minus this value.
	 */
	private float itemTouchToTopDis;
	private int itemHeight;
	
	private static final int HANDLE_MOVE_INTERVAL = 10;// ms
	/**
	 * Re-posts itself every HANDLE_MOVE_INTERVAL, so handleMove runs even when no new touch events
	 * arrive, until handleUp removes it.
	 */
	private Runnable handleMoveRunnable = new Runnable() {
		@Override
		public void run() {
			handleMove();
			ToolContext.getInstance().getHandler().postDelayed(handleMoveRunnable, HANDLE_MOVE_INTERVAL);
		}
	};

	public DragSortTouchHandler(MyListView listView, DragSortTouchHandlerListener listener) {
		super();
		this.listView = listView;
		this.listener = listener;
	}
	
	@Override
	public int onTouchEvent(MotionEvent ev) {
		x = ev.getRawX();
		y = ev.getRawY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			firstTouch(x ,y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isFirstTouch) {
				firstTouch(x ,y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handleUp();
			break;
		}
		// Every event is claimed, whatever its action.
		return RETURN_TRUE;
	}
	
	private void firstTouch(final float x,final  float y) {
		// A listener may choose the reference row; -1 falls back to the row under the touch point.
		if (listener != null)
			referPosition = listener.onFirstTouch(listView);
		
		// Deferred to the handler's queue; the row is resolved and the polling loop started there.
		ToolContext.getInstance().getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				DragSortTouchHandler.this.x = x;
				DragSortTouchHandler.this.y = y;
				float[] xy = ViewTool.getInstance().getTouchXY(listView, x, y);
				if (referPosition == -1)
					referPosition = listView.pointToPosition((int)xy[0], (int)xy[1]);
				if (referPosition != -1) {//降低出错率，只有有值了才生效
					topPosition = referPosition;
					bottomPosition = referPosition;
					move = 0;
					direction = DIRECTION_NONE;
					
					referEntity = listView.getAdapter().getItem(referPosition);
					@SuppressWarnings("unchecked")
					MyAdapter.ViewHolder firstTouchedItemViewHolder = (MyAdapter.ViewHolder) listView.getChildAt(referPosition - listView.getFirstVisiblePosition()).getTag();
					// For example, a touch at list y 130 on a row whose top is at 100 gives 30.
					itemTouchToTopDis = xy[1] - firstTouchedItemViewHolder.getRoot().getTop();
					itemHeight = firstTouchedItemViewHolder.getRoot().getHeight();
					
					if (listener != null) {
						Printer.instance.println("down");						
						Printer.instance.println("e:" + referEntity);						
						Printer.instance.println("position:" + referPosition);						
						listener.onDown(firstTouchedItemViewHolder, referEntity, referPosition, listView, x, y);
					}
					isFirstTouch = false;
				}
				// Posted even when no row was resolved; handleMove then does nothing until
				// referEntity is set.
				ToolContext.getInstance().getHandler().post(handleMoveRunnable);
			}
		});
	}

	private void handleMove() {
		if (referEntity != null) {
			// Clamps the dragged item's top between the top of the first and the last visible
			// child, so later row lookups stay inside the visible rows.
			if (y - itemTouchToTopDis < ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(0))[1]) {// too high
				Printer.instance.println("touch is too high");
				y = ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(0))[1] + itemTouchToTopDis;
			} else if (y - itemTouchToTopDis > ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()))[1]) {// too low
				Printer.instance.println("touch is too low");
				y = ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()))[1] + itemTouchToTopDis;
			}
			// Offset of the dragged item's top from the row currently at referPosition; negative
			// when the item sits above that row.
			float distanceToTop = y - itemTouchToTopDis - ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(referPosition - listView.getFirstVisiblePosition()))[1];
			float[] xy = ViewTool.getInstance().getTouchXY(listView, x, y);
			// Rows under the item's top edge and under its bottom edge, which is itemHeight lower.
			int top = listView.pointToPosition((int)xy[0], (int)(xy[1] - itemTouchToTopDis));
			int bottom = listView.pointToPosition((int)xy[0], (int)(xy[1] - itemTouchToTopDis + itemHeight));
			int nextPosition = -1;
			boolean isSwap = false;
			//配合判断当前实体的位置
			if (top != -1 && top < topPosition) {//向上时
				// Top edge entered a row above any reached so far: move up toward that row.
				Printer.instance.println("up move:");
				nextPosition = top;
				topPosition = top;
				if (bottom != -1)
					bottomPosition = bottom;
				direction = DIRECTION_UP;
				
				isSwap = true;
			} else if (bottom != -1 && bottom > bottomPosition) {//向下时
				// Bottom edge entered a row below any reached so far: move down toward that row.
				Printer.instance.println("down move:");
				nextPosition = bottom;
				bottomPosition = bottom;
				if (top != -1)
					topPosition = top;
				direction = DIRECTION_DOWN;
				
				isSwap = true;
			} else if (Math.abs(distanceToTop) < Math.abs(move)) {// 方向改变了
				Printer.instance.println("move direction change");
				// A reversal counts only once the offset has changed by at least 5 px since move
				// was saved; below that isSwap stays false, so move keeps its old value.
				if (Math.abs(distanceToTop - move) >= MIN_DIRECTION_CHANGE_DISTANCE) {// 改变量达到了才修改方向
					Printer.instance.println("direction change check");
					switch (direction) {
					case DIRECTION_UP:
						Printer.instance.println("from up to down");
						nextPosition = bottomPosition;
						bottomPosition = nextPosition;
						if (top != -1)
							topPosition = top;
						direction = DIRECTION_DOWN;
						
						isSwap = true;
						break;
					case DIRECTION_DOWN:
						Printer.instance.println("from down to up");
						nextPosition = topPosition;
						topPosition = nextPosition;
						if (bottom != -1)
							bottomPosition = bottom;
						direction = DIRECTION_UP;
						
						isSwap = true;
						break;
					default:
						isSwap = true;
						break;
					}
				}
			} else {//没有位置改变
				// No row change, but move is still refreshed.
				isSwap = true;
			}
			// When dragging up, each neighbour passed shifts down, so isNextDown is true.
			boolean isNextDown = direction == DIRECTION_UP;//方向向上则下一个要交换的是下一个
			if (nextPosition != -1) {
				Printer.instance.println("nextPosition:" + nextPosition);
				Printer.instance.println("now referentity position:" + listView.getUnderlyingEntities().indexOf(referEntity));
				if (listener != null) {
					
					// Target value of referPosition at the start of the final exchange. For
					// example, with the top edge jumping from row 5 to row 2, willGo is 3 and the
					// loop exchanges with rows 4, 3 and 2.
					int willGo = nextPosition + (isNextDown ? 1 : -1);
				
					while (true) {
						// Re-read each pass because onExchange is expected to move referEntity
						// within the underlying entities; the loop ends only when the index read
						// here equals willGo.
						referPosition = listView.getUnderlyingEntities().indexOf(referEntity);
						nextPosition = referPosition + (isNextDown ? -1 : 1);
						Object nextObj = listView.getAdapter().getItem(nextPosition);
						@SuppressWarnings("unchecked")
						MyAdapter.ViewHolder nextHolder = (MyAdapter.ViewHolder) listView.getChildAt(nextPosition - listView.getFirstVisiblePosition()).getTag();
						
						Printer.instance.println("exchange");						
						Printer.instance.println("entity:" + referEntity);						
						Printer.instance.println("next e:" + nextObj);						
						Printer.instance.println("next position:" + nextPosition);						
						listener.onExchange(nextHolder, nextObj, nextPosition, isNextDown, listView);
						
						if (referPosition == willGo)
							break;
					}
				}
			}
			//为了时时更新distanceToTop并给出正确的值，即使up了也应调用这个
			if (listener != null) {
				// Recomputed after any exchange so the offset is measured against the row at the
				// updated referPosition.
				distanceToTop = y - itemTouchToTopDis - ViewTool.getInstance().getLeftTopOnScreen(listView.getChildAt(referPosition - listView.getFirstVisiblePosition()))[1];			
				if (isSwap)
					move = distanceToTop;
				listener.onMove(distanceToTop, referPosition, isNextDown, listView, x, y);
			}
		}

	}

	private void handleUp() {
		// Re-arms firstTouch for the next gesture.
		isFirstTouch = true;
		ToolContext.getInstance().getHandler().removeCallbacks(handleMoveRunnable);
		if (referEntity != null) {
			if (listener != null) {
				listener.onUp(listView);
			}
		}
		// Cleared even with no listener, so a pending handleMove call does nothing.
		referEntity = null;
	}

	@Override
	public int onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_UP is handled here; the action is not masked.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handleUp();
			break;
		}
		return RETURN_TRUE;
	}

	@Override
	public void onSet(float x, float y) {
		// Starts a drag at the given raw coordinates as though the finger had just gone down.
		firstTouch(x, y);
	
	}

}
