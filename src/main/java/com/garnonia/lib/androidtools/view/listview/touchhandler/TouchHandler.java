/*
 * Base for list touch handlers: both touch methods return one of three codes, and onSet gives a
 * starting point. A handler can also record the view that last received a down.
 */
package com.garnonia.lib.androidtools.view.listview.touchhandler;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchHandler {

	/**
	 * Result codes; HorizontalMoveClickTouchHandler returns RETURN_UNCERTAIN when it leaves the
	 * choice open.
	 */
	public static int RETURN_TRUE = 0;
	public static int RETURN_FALSE = 1;
	public static int RETURN_UNCERTAIN = 2;
	
	protected View lastTouchDownView;

	public View getLastTouchDownView() {
		return lastTouchDownView;
	}

	public void setLastTouchDownView(View lastTouchDownView) {
		this.lastTouchDownView = lastTouchDownView;
	}


	public abstract int onTouchEvent(MotionEvent ev);
	
	public abstract int onInterceptTouchEvent(MotionEvent ev);
	
	public abstract void onSet(float x, float y);

}
