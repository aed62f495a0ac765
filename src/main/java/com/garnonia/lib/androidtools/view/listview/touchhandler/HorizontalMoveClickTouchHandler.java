/*
 * Sorts touches on MyListView rows into long holds, quick horizontal flips, clicks, double clicks
 * and delayed select clicks, and reports each to an optional listener. onInterceptTouchEvent
 * carries the whole gesture. Down records the touched row and starts a polling runnable that fires
 * a long hold after 700 ms without movement. The first move past 10 px fixes the gesture's axis;
 * horizontal gestures, and vertical ones the listener forces, are claimed through
 * isIgnoreSelfTouch. An up without movement runs the click logic, which uses the previous clicked
 * entity and its time to tell single from double clicks. onTouchEvent only cancels the long-hold
 * polling and reports whether the gesture was claimed.
 */
package com.garnonia.lib.androidtools.view.listview.touchhandler;

import android.view.MotionEvent;

import com.garnonia.lib.androidtools.tool.Printer;
import com.garnonia.lib.androidtools.tool.context.ToolContext;
import com.garnonia.lib.androidtools.view.listview.MyAdapter;
import com.garnonia.lib.androidtools.view.listview.MyListView;

public class HorizontalMoveClickTouchHandler extends TouchHandler {

	private static final int MIN_LONG_TOUCH_TIME = 700;//ms
	private static final float MIN_HOR_DISTANCE = 20;//px
	private static final float MIN_HOR_TIME = 150;//ms
	private static final int LONG_HOLD_DETECT_INTERVAL = 100;//ms
	private static final long SLOW_DOUBLE_CLICKS_INTERVAL = 200;
	public static final long DOUBLE_CLICKS_INTERVAL = 200;
	private static final float MIN_STAY_DISTANCE = 10;//px
	private static final int DIRECTION_NONE = -1;
	private static final int DIRECTION_HOR = 0;
	private static final int DIRECTION_VER = 1;
	
	private MyListView listView;
	private OnHorizontalFlipListener onHorizontalFlipListener;
	private OnVerFlipListener onVerFlipListener;
	private OnClickListener onClickListener;
	private OnLongHoldListener onLongHoldListener;
	
	/**
	 * Set when a gesture has been claimed by a long hold, a horizontal move or a forced vertical
	 * move; onTouchEvent then returns RETURN_TRUE.
	 */
	private boolean isIgnoreSelfTouch;
	/**
	 * Time of the last ACTION_DOWN; both the long-hold and the quick-flip tests measure from it.
	 */
	private long oldTime;
	/**
	 * 是否是长按
	 */
	private boolean isLongHoldTrigger;
	private boolean isHorizontalMoveTrigger;
	/**
	 * Axis fixed by the first move past MIN_STAY_DISTANCE; stays fixed for the rest of the
	 * gesture.
	 */
	private int firstDirection = DIRECTION_NONE;
	private float oldX,oldY;
	
	//若不允许支持按一次后选择按钮（如在滑动时）或者两个点击间隔太久时，则将该两者置为false
	private boolean isSelectChange = true;
	/**
	 * Entity of the last single click that may start a double click; cleared once a double click
	 * fires.
	 */
	private Object firstClickEntity;
	/**
	 * Entity of the last completed single click, used to tell whether the selection changed.
	 */
	private Object clickEntity;
	private long firstClickUpTime;

	/**
	 * A field, so the delayed onSelectClick can see a double click that happened after it was
	 * posted.
	 */
	private boolean isDoubleClick;
	private MyAdapter.ViewHolder touchHolder;
	private Object touchEntity;
	private float x,y;
	private Runnable longHoldDetector;

	public HorizontalMoveClickTouchHandler(MyListView listView,
										   OnHorizontalFlipListener onHorizontalFlipListener,
										   OnVerFlipListener onVerFlipListener,
										   OnClickListener onClickListener,
										   OnLongHoldListener onLongHoldListener) {
		super();
		this.listView = listView;
		this.onHorizontalFlipListener = onHorizontalFlipListener;
		this.onVerFlipListener = onVerFlipListener;
		this.onClickListener = onClickListener;
		this.onLongHoldListener = onLongHoldListener;

		longHoldDetector = new Runnable() {

			@Override
			public void run() {
				// Polling stops by itself once the finger moves, the touch misses every row or a
				// long hold has fired.
				if (!isLongHoldTrigger && touchEntity != null && firstDirection == DIRECTION_NONE) {//是否按着
					if (System.currentTimeMillis() - oldTime >= MIN_LONG_TOUCH_TIME) {//长按

						isLongHoldTrigger = true;
						if (HorizontalMoveClickTouchHandler.this.onLongHoldListener != null) {
							Printer.instance.println("trigger long hold");
							HorizontalMoveClickTouchHandler.this.onLongHoldListener.onLongHold(touchHolder, touchEntity, x, y, HorizontalMoveClickTouchHandler.this.listView);
						}
						isIgnoreSelfTouch = true;
					}else
						ToolContext.getInstance().getHandler().postDelayed(longHoldDetector, LONG_HOLD_DETECT_INTERVAL);
				}

			}
		};
	}

	@Override
	public int onInterceptTouchEvent(MotionEvent ev) {
		x = ev.getRawX();
		y = ev.getRawY();

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouchDownView = listView;

				// Uses view-local coordinates, unlike the raw coordinates stored above.
				int position = listView.pointToPosition((int)ev.getX(), (int)ev.getY());
				if (position != -1) {
					touchEntity = listView.getAdapter().getItem(position);
					touchHolder = (MyAdapter.ViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag();
				}
				else {
					touchEntity = null;
					touchHolder = null;
				}
				isIgnoreSelfTouch = false;
				oldX = ev.getRawX();
				oldY = ev.getRawY();
				oldTime = System.currentTimeMillis();
				isHorizontalMoveTrigger = false;
				firstDirection = DIRECTION_NONE;
				isLongHoldTrigger = false;
				// Starts long-hold polling; ACTION_UP, ACTION_CANCEL and onTouchEvent remove it.
				ToolContext.getInstance().getHandler().post(longHoldDetector);

				break;
			case MotionEvent.ACTION_MOVE:
				if (touchEntity != null) {//按住了
					// Any move past 10 px on either axis ends click and long-hold detection for
					// this gesture.
					if (Math.abs(x - oldX) > MIN_STAY_DISTANCE || Math.abs(y - oldY) > MIN_STAY_DISTANCE) {// 移动了

						if (firstDirection == DIRECTION_NONE)
							firstDirection = Math.abs(x - oldX) > Math.abs(y - oldY) ? DIRECTION_HOR : DIRECTION_VER;
						if (firstDirection == DIRECTION_HOR) {//可左右滑
							// A flip fires at most once per gesture, and only when the horizontal
							// excess exceeds 20 px within 150 ms of the down. For example, dx -35
							// and dy 10 at 120 ms gives 25, so a left flip fires.
							if (!isLongHoldTrigger && !isHorizontalMoveTrigger && Math.abs(x - oldX) - Math.abs(y - oldY) > MIN_HOR_DISTANCE && System.currentTimeMillis() - oldTime < MIN_HOR_TIME) {// 快速左右移动    
								
								isHorizontalMoveTrigger = true;
								if (onHorizontalFlipListener != null && touchEntity != null)
									onHorizontalFlipListener.onHorizontalFlip(x - oldX < 0, touchHolder, touchEntity, listView);
							}
							// Every horizontal gesture is claimed, flip or not.
							isIgnoreSelfTouch = true;//这个不用模棱两可
							return RETURN_FALSE;							
						} else 		if (onVerFlipListener.isForceNotIntercept(listView, touchEntity)) {
							isIgnoreSelfTouch = true;//这个不用模棱两可
							return RETURN_FALSE;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Counts as a click only when the finger never moved past MIN_STAY_DISTANCE.
				if (touchEntity != null && firstDirection == DIRECTION_NONE) {//按住了不动才算点击
					if (onClickListener != null && touchEntity != null) {
						isDoubleClick = false;
						if (firstClickEntity == touchEntity) {//以前按过了则不管以前按没按过
							long interval = System.currentTimeMillis() - firstClickUpTime;
							// Intervals below DOUBLE_CLICKS_INTERVAL go to the double-click
							// branch; intervals from it up to SLOW_DOUBLE_CLICKS_INTERVAL go to
							// the slow double-click branch.
							if (interval < SLOW_DOUBLE_CLICKS_INTERVAL) {
								if (interval < DOUBLE_CLICKS_INTERVAL) {
									// When the previous click changed the selection, a double
									// click fires only if the listener allows it.
									if (!isSelectChange || onClickListener.isDoubleClickAllowSelectChange()) {
										isDoubleClick = true;
										// Cleared so a third quick tap starts a new sequence.
										firstClickEntity = null;
										onClickListener.onDoubleClick(touchHolder, touchEntity, listView);
									}
								} else {
									if (!isSelectChange || onClickListener.isSlowDoubleClickAllowSelectChange()) {
										isDoubleClick = true;
										firstClickEntity = null;
										onClickListener.onSlowDoubleClick(touchHolder, touchEntity, listView);
									}
								}
							}
						}
						
						if (!isDoubleClick) {//未触发双击
							firstClickEntity = touchEntity;
							firstClickUpTime = System.currentTimeMillis();
							onClickListener.onClick(touchHolder, touchEntity, listView);
							// Whether any item had been clicked before this one.
							final boolean isClickBefore = clickEntity != null;
							isSelectChange = clickEntity != null && clickEntity != touchEntity;
							// For example, a first tap on A posts onSelectClick(A, false); a
							// second tap on A within 200 ms is a double click, so the posted call
							// is skipped. A tap on a different item B posts nothing.
							if (!isSelectChange) {//若没有触发切换了的选中点击，则延迟点击操作以允许触发双击
								final MyAdapter.ViewHolder clickHolder = touchHolder;
								final Object clickedEntity = touchEntity;
								ToolContext.getInstance().getHandler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if (!isDoubleClick)
											onClickListener.onSelectClick(clickHolder, clickedEntity, listView, isClickBefore);
									}
								}, DOUBLE_CLICKS_INTERVAL);
							}
							clickEntity = touchEntity;
						}
					}
				}
				ToolContext.getInstance().getHandler().removeCallbacks(longHoldDetector);
				break;
			case MotionEvent.ACTION_CANCEL:
				ToolContext.getInstance().getHandler().removeCallbacks(longHoldDetector);
				break;
		}
		// Otherwise the handler leaves the decision open.
		return RETURN_UNCERTAIN;
	}
	
	@Override
	public int onTouchEvent(MotionEvent event) {
		lastTouchDownView = listView;

		// The action is not masked here; UP or MOVE cancels long-hold polling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			{
				ToolContext.getInstance().getHandler().removeCallbacks(longHoldDetector);
				break;
			}
		}
		// Claims the event only when the gesture was already claimed during interception or by a
		// long hold.
		return isIgnoreSelfTouch ? RETURN_TRUE : RETURN_UNCERTAIN;
	}
	
	public interface OnHorizontalFlipListener {
		void onHorizontalFlip(boolean isLeft, MyAdapter.ViewHolder holder, Object entity, MyListView listView);
	}

	public interface OnVerFlipListener {
		boolean isForceNotIntercept(MyListView listView, Object entity);
		void onVerFlip(boolean isDown, MyAdapter.ViewHolder holder, Object entity, MyListView listView);
	}

	public interface OnClickListener {
		/**
		 * Asked only when the previous click had changed the selection.
		 */
		boolean isDoubleClickAllowSelectChange();
		boolean isSlowDoubleClickAllowSelectChange();
		void onDoubleClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		void onSlowDoubleClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		void onClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView);
		void onSelectClick(MyAdapter.ViewHolder holder, Object entity, MyListView listView, boolean isClickBefore);
	}

	public interface OnLongHoldListener {
		void onLongHold(MyAdapter.ViewHolder holder, Object entity, float x, float y, MyListView listView);
	}

	@Override
	public void onSet(float x, float y) {
		//to do nothing
	}
}
