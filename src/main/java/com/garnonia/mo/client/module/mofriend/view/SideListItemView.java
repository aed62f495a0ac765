/*
 * Row that slides sideways to show a menu. While a finger drags, the list moves it with scrollTo.
 * On release, scrollByDistanceX either snaps it fully open through scrollLeft or closed through
 * scrollBack. Both snaps start a 150 ms Scroller animation that computeScroll advances on each
 * frame, and slided records which way the last snap went.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 侧滑布局
 */
public class SideListItemView extends LinearLayout implements SideListItem {
	private static final int ANIMATION_TIME = 150;
	private Scroller scroller;
	private int type;// 0左侧，1右侧,2不带侧滑菜单
	private boolean slided;

	public SideListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 获取侧滑控件的宽度
	 */
	public int getRightWidth() {
		// Type 2 has no menu, so a width of 0 makes scrollByDistanceX always snap back.
		if (type == 2) {
			return 0;
		}
		ViewGroup child;
		if (type == 0) {
			child = (ViewGroup) getChildAt(1);
		} else {
			child = (ViewGroup) getChildAt(2);
		}
		// The width is read from the second child of the chosen container, so it stays 0 until
		// layout has run.
		View v = child.getChildAt(1);
		int w = v.getWidth();
		return w;
	}

	/**
	 * 滚动出划出宽度 1/2
	 */
	public void scrollByDistanceX() {
		int absScrollX = getScrollX();
		int width = getRightWidth();
		if (absScrollX > 0 && width > 0) {
			// With a 200 px menu, releasing at scrollX 120 opens fully because 120 >= 100, while
			// releasing at 60 closes.
			if (absScrollX >= width / 2) {
				scrollLeft();
			} else {
				scrollBack();
			}
		} else {
			scrollBack();
		}
	}

	/**
	 * 滚动出划出
	 */
	public void scrollLeft() {
		slided = true;
		int scrollDistance = getRightWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, scrollDistance, 0, ANIMATION_TIME);
		postInvalidate();
	}

	/**
	 * 滚动归位
	 */
	public void scrollBack() {
		slided = false;
		int scrollDistance = 0 - getScrollX();
		scroller.startScroll(getScrollX(), 0, scrollDistance, 0, ANIMATION_TIME);
		postInvalidate();
	}

	public boolean isSlided() {
		return slided;
	}

}
