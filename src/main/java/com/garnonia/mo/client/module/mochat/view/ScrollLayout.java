/*
 * Horizontal pager over its children. onLayout lines them up left to right and scrolls to the
 * current screen, and touch moves scroll the content directly. On release, snapToScreen picks a
 * screen by fling speed or by nearest position and animates there with a Scroller that
 * computeScroll advances. The listener is told only when the screen index actually changes.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children side by side, one screen wide each; a swipe or fling moves to the next or
 * previous screen and tells the listener (page count, new index).
 */
public class ScrollLayout extends ViewGroup {

    public interface OnScreenChangeListener {
        void onScreenChange(int count, int index);
    }

    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen;
    private float mLastMotionX;
    private float mDownX;
    private boolean mDragging;
    private OnScreenChangeListener mListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentScreenIndex() {
        return mCurScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the layout's own specs, so with an exact width every screen is as
            // wide as the layout; the screen maths below relies on this.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
        // Keeps the current screen in view after a re-layout or size change.
        scrollTo(mCurScreen * getWidth(), 0);
    }

    /**
     * Scrolls to the screen, clamped to the existing ones.
     */
    public void snapToScreen(int screen) {
        // With no children the upper bound is -1 and the lower bound wins, giving screen 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int delta = screen * getWidth() - getScrollX();
        // The duration in ms equals the distance in px, so 1080 px takes 1080 ms.
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        boolean changed = screen != mCurScreen;
        mCurScreen = screen;
        invalidate();
        if (changed && mListener != null) {
            mListener.onScreenChange(getChildCount(), mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // A touch that lands while the scroller is still running is taken at once, so the
                // user can catch a moving page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, not from the last move, so slow drags
                // still pass the slop.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
                break;
        }
        // Once this returns true, later events go to onTouchEvent, and the first scroll there
        // starts from the mLastMotionX set on the down event.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right gives a negative delta and scrolls toward earlier screens.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px per second. A positive value means the finger moved right,
                // which goes back a screen.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                if (velocity > SNAP_VELOCITY) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocity < -SNAP_VELOCITY) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    int width = getWidth();
                    // Picks the nearest screen by its middle: with width 1000, scrollX 1400 gives
                    // 1900/1000 = 1 and scrollX 1600 gives 2.
                    snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }
}
