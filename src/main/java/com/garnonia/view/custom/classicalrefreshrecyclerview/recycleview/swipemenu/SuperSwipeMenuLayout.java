/*
 * Frame layout that reveals a menu by scrolling its own content. onLayout places the second child
 * just past the right edge, moves keep scrollX between 0 and the menu's width, and release snaps
 * fully open or closed. Interception takes a horizontal drag from the children once it passes the
 * touch slop and keeps the parent from taking it. Turning swipe off closes the menu and leaves
 * touches to FrameLayout.
 */
package com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row with a hidden menu: the first child is the content, the second the menu laid out to its
 * right. Swiping left shows the menu, swiping right hides it again.
 */
public class SuperSwipeMenuLayout extends FrameLayout {

    private boolean swipeEnable = true;
    /**
     * X of the press, used only to measure whether a drag has passed the slop.
     */
    private float downX;
    /**
     * X of the previous event; each move scrolls by the difference from it.
     */
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    public SuperSwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            // Scrolling back to 0 closes a menu left open.
            scrollTo(0, 0);
        }
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    private int menuWidth() {
        // Without a second child the width is 0, so moves clamp to 0 and nothing opens.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            int width = right - left;
            // The menu sits from x = width, just outside the view, so scrolling by its width
            // brings it fully in. A 300px row with a 120px menu places it at 300 to 420.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Keeps a scrolling parent, such as the list, from taking the gesture once this row
            // owns it.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // Returning true on the press keeps the following moves coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left lowers X, so lastX minus X is positive and scrolls toward
                // the menu. For example, scrollX 40 with the finger moving from 200 to 170 gives
                // 70, clamped to 0 through the menu width.
                int x = getScrollX() + (int) (lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps at half the menu. With a 120px menu, release at 70 opens to 120 and
                // release at 50 closes to 0.
                scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Hides the menu. */
    public void smoothToCloseMenu() {
        scrollTo(0, 0);
    }
}
