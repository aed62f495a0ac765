/*
 * List that lets one row at a time be dragged sideways to show its menu. onTouchEvent picks the
 * row under ACTION_DOWN and judges on ACTION_MOVE whether the gesture is horizontal. Once it is,
 * the row is scrolled instead of the list. dispatchTouchEvent sees every up or cancel and asks the
 * row to snap. The down position, slidePosition, slidedY and moveEnabled carry the gesture state
 * between these calls, and itemView keeps the last touched row so that the next touch can close
 * it.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pingan.core.im.log.PALog;

/**
 * 侧滑控件
 * 
 * 
 */
public class SideListView extends ListView {
	private static final String TAG = "ss";
	// 滑动位置
	private int slidePosition;
	private SideListItem itemView;
	// down时表面坐标
	private int downX;
	private int downY;
	private boolean slidedY;
	// 最小滑动距离
	private int touchSlop;
	// 移动状态，true表示侧滑，false表示filng
	private boolean moveEnabled = false;
	private boolean slideEnabled = true;

	public SideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * This runs before onTouchEvent, so the snap and the reset still happen when a child consumes
	 * the release.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		PALog.i(TAG, "dispatchTouchEvent " + action + "," + moveEnabled);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			if (moveEnabled) {
				itemView.scrollByDistanceX();
				moveEnabled = false;
			}
			slidePosition = -1;
			slidedY = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 向自身发送取消事件
	 * 
	 * @param event
	 */
	private void cancelEvent(MotionEvent event) {

		MotionEvent e = MotionEvent.obtain(event);
		int actionIndex = event.getActionIndex();
		// Only the action code becomes ACTION_CANCEL, and the pointer index bits stay. The cancel
		// then falls through the default branch of onTouchEvent to the ListView handler.
		int a = MotionEvent.ACTION_CANCEL | (actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		e.setAction(a);
		onTouchEvent(e);
		e.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		PALog.i(TAG, "onInterceptTouchEvent " + event.getAction() + "," + moveEnabled);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean superRestul = false;
		if (!slideEnabled) {
			superRestul = super.onTouchEvent(event);
			return superRestul;
		}
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		PALog.i(TAG, "onTouchEvent " + action + "," + moveEnabled);
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (itemView != null && itemView.isSlided()) {
					itemView.scrollBack();
					// Adapter position minus first visible position gives the child index. For
					// example, position 12 with position 10 first visible is child 2.
					int xPosition = pointToPosition(x, y) - getFirstVisiblePosition();
					View de = getChildAt(xPosition);
					// 已滑出Item上点击数据子项，则直接返回
					if (de == itemView) {
						// The ListView handler never sees this down, so touching the open row only
						// closes it.
						return superRestul;
					}
				}

				downX = (int) event.getX();
				downY = (int) event.getY();
				slidedY = false;

				slidePosition = pointToPosition(downX, downY);
				if (slidePosition == AdapterView.INVALID_POSITION) {
					break;
				}
				View v = getChildAt(slidePosition - getFirstVisiblePosition());
				if (v != null && v instanceof SideListItem) {
					itemView = (SideListItem) v;
				} else {
					slidePosition = AdapterView.INVALID_POSITION;
					break;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// 计算横向和竖向滑动的差，判断是否有竖向滑动可能
				if (Math.abs(y - downY) >= touchSlop) {
					slidedY = true;
				}
				// 当不滑动，slidePosition已选中一项，slidedY为false即横向滑动
				if (!moveEnabled && slidePosition != AdapterView.INVALID_POSITION && !slidedY) {
					// 当滑动横向幅度大于最小滑动距离
					if (Math.abs(x - downX) > touchSlop) {
						moveEnabled = true;

						// 禁止父控件拦截后续触摸事件
						requestDisallowInterceptTouchEvent(true);

						// Lets the ListView handler drop the gesture it has tracked since the down
						// event, now that the row takes over.
						cancelEvent(event);

					}

				}
				if (moveEnabled) {
					// A finger 80 px left of downX gives scrollX 80, which pulls the row's right
					// side into view. Returning true keeps the list itself from scrolling.
					int scrollX = downX - x;
					itemView.scrollTo(scrollX, 0);
					return true;
				}
				break;

			default:
				break;
		}
		superRestul = super.onTouchEvent(event);
		return superRestul;
	}

	/**
	 * 设置是否可侧滑
	 */
	public void setSlideEnabled(boolean enabled) {
		slideEnabled = enabled;
	}

	/**
	 * 滚动归位
	 */
	public void scrollBack() {
		if (itemView != null) {
			itemView.scrollBack();
		}
	}
}
