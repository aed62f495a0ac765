/*
 * Lets a touch sequence reach the children until it turns into a move, then takes it over. On
 * ACTION_DOWN it records the raw position and time and does not intercept. On ACTION_MOVE it
 * intercepts once more than 300 ms have passed since the down or the pointer has moved more than 5
 * px on either axis; every other action falls through and is not intercepted.
 */
package com.garnonia.lib.androidtools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.garnonia.lib.androidtools.tool.Printer;

public class DisallowChildMoveLinearLayout extends LinearLayout{
	private TouchParam tp = new TouchParam();
	public DisallowChildMoveLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Printer.instance.println("disallow linear oninter,action:" + ev.getAction());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are stored, so the distance check is unaffected by the
			// layout's own scroll position.
			tp.oldX = ev.getRawX();
			tp.oldY = ev.getRawY();
			tp.oldTime = System.currentTimeMillis();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Any one of the three conditions is enough, so even a still finger counts as a move
			// after 300 ms.
			if (System.currentTimeMillis() - tp.oldTime > TouchParam.MIN_TIME
				|| Math.abs(ev.getRawX() - tp.oldX) > TouchParam.MIN_DISTANCE
				|| Math.abs(ev.getRawY() - tp.oldY) > TouchParam.MIN_DISTANCE)
			return true;
			break;
		default:
			break;
		}
		return false;
	}
	/**
	 * Per-gesture state written on each ACTION_DOWN and read on later moves; the thresholds are in
	 * milliseconds and pixels.
	 */
	private class TouchParam
	{
		private static final float MIN_TIME = 300;
		private static final float MIN_DISTANCE = 5;
		private float oldX;
		private float oldY;
		private long oldTime;
	}
}
