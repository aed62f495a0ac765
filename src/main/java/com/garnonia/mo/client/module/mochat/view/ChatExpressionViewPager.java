/*
 * A ViewPager whose touch interception can be switched off with setCanMove, so that while a
 * preview is open a child grid receives every move event and swipes do not change pages.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChatExpressionViewPager extends ViewPager{
	private boolean canMove = true;

	public ChatExpressionViewPager(Context context) {
		super(context);
	}

	public ChatExpressionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (canMove) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}
}
