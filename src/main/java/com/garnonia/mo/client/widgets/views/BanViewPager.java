/*
 * Wraps ViewPager so that swiping can be switched off: one flag, read by both touch overrides,
 * decides whether touch events go to ViewPager or are refused by returning false.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BanViewPager extends ViewPager {
    /**
     * Starts true, so by default touches are refused and the pager does not swipe.
     */
    private boolean isCanScroll = true;
    public BanViewPager(Context context) {
        super(context);
    }

    public BanViewPager(Context context ,AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Copies the argument straight into the flag: true turns swiping off, false turns it on.
     */
    public void setNoScroll(boolean noScroll) {
        isCanScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCanScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
