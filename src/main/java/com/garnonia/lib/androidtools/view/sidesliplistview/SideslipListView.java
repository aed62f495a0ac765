/*
 * A ListView that keeps a set of registered SideslipView rows. It can stop intercepting touches
 * while a row is dragged sideways, and it can send every registered row except one back to its
 * first screen.
 */
package com.garnonia.lib.androidtools.view.sidesliplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.HashSet;

public class SideslipListView extends ListView {

	private boolean touchEnabled = true;
	
	private HashSet<SideslipView> views = new HashSet<SideslipView>();

	public SideslipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideslipListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!touchEnabled){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public void canTouchEnabled(boolean enabled){
		touchEnabled = enabled;
	}

	public void resetOtherScreen(SideslipView view) {
		for (SideslipView sideslipView : views) {
			if(sideslipView != view){
				sideslipView.switchToScreen(0, true, 250);
			}
		}
	}

	public void addSideslipView(SideslipView sideslipView) {
		// Adding the same row again leaves one entry, because the set ignores duplicates; rows are
		// never removed.
		views.add(sideslipView);
	}
}
