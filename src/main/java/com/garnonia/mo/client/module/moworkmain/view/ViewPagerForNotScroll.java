/*
 * A ViewPager whose scrolling can be switched off: while the flag set by setScroll is false, every
 * scrollTo call is dropped, so the pager keeps its current scroll position.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可以禁止滑动的pager
 */
public class ViewPagerForNotScroll extends ViewPager {
	// 是否可以滑动，default为true
	private boolean isScroll = true;

	public ViewPagerForNotScroll(Context context) {
		super(context);
	}

	public ViewPagerForNotScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置改ViewPager是否可以滚动。如果想禁止滑动，那么可以传false进来
	 * 
	 * @param isScroll
	 */
	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		if (isScroll) {
			super.scrollTo(x, y);
		}
	}
}
