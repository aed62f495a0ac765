/*
 * A ScrollView that passes every scroll change to one optional listener and keeps its vertical
 * scroll offset across instance-state save and restore. onSaveInstanceState packs getScrollY()
 * into a SavedState. onRestoreInstanceState keeps that state and requests a layout. The next
 * onLayout, which runs once the child has been measured, clamps the saved offset to the real
 * scroll range, applies it once and then clears it.
 */
package com.garnonia.view.custom;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滑动并在恢复状态后还原滚动位置的ScrollView。
 */
public class MainScrollView extends ScrollView {

    /**
     * Only one listener is held, and a later call to setScrollViewListener replaces it; null turns
     * the callbacks off.
     */
    private ScrollViewListener scrollViewListener = null;

    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 去掉上下渐变效果
        setFadingEdgeLength(0);
    }

    /**
     * setScrollViewListener:(监听滑动). <br/>
     *
     * @param scrollViewListener
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * onScrollChanged:通知滑动监听.
     *
     * @see android.view.View#onScrollChanged(int, int, int, int)
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, only the ScrollView's own handling runs.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * 滑动监听. <br/>
     */
    public interface ScrollViewListener {
        /**
         * onScrollChanged:滑动回调. <br/>
         *
         * @param scrollView
         * @param x
         * @param y
         * @param oldx
         * @param oldy
         */
        void onScrollChanged(MainScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // savedState is non-null only between onRestoreInstanceState and the next layout pass, so
        // the restore runs once.
        if (savedState != null) {
            // Read the saved position before clearing the saved state.
            final int scrollPosition = savedState.savedScrollPosition;
            // Clearing it here stops later layouts from jumping back to the old offset after the
            // user has scrolled.
            savedState = null;

            final int childHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
            final int height = b - t;
            // The range is the child's height minus the padded viewport height, never below zero;
            // e.g. a child of 1500, a view of 800 and padding of 20 top and 20 bottom give 1500 -
            // 760 = 740.
            int scrollRange = Math.max(0, childHeight - (height - getPaddingBottom() - getPaddingTop()));

            int offset = 0;
            // The offset is clamped to 0..scrollRange; e.g. with a range of 740, a saved 900
            // becomes 740 and a saved -5 becomes 0.
            if (scrollPosition <= scrollRange) {
                offset = scrollPosition < 0 ? 0 : scrollPosition;
            } else {
                offset = scrollRange;
            }

            // scrollTo is skipped when the view already sits at the target offset.
            if (getScrollY() != offset) {
                scrollTo(0, offset);
            }

        }
        Log.i("gv", this + " onLayout " + getScrollY());
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Log.i("gv", this + " onSaveInstanceState " + getScrollY());
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the vertical offset is stored, because this view scrolls on the y axis.
        ss.savedScrollPosition = getScrollY();

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Log.i("gv", this + " onRestoreInstanceState");
        // The cast expects the state that onSaveInstanceState produced; any other Parcelable
        // throws ClassCastException.
        SavedState ss = (SavedState) state;

        // The wrapped parent state goes back to ScrollView so that its own fields are restored
        // too.
        super.onRestoreInstanceState(ss.getSuperState());

        savedState = ss;
        // The layout request makes onLayout apply the saved offset once the child's size is known.
        requestLayout();
    }

    private SavedState savedState;

    /**
     * The parent state is written first and the int after it, and the Parcel constructor reads
     * them back in that same order.
     */
    static class SavedState extends View.BaseSavedState {

        public int savedScrollPosition;

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState objects from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            savedScrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedScrollPosition);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder(100);
            builder.append("MainScrollView.SavedState{").append(Integer.toHexString(System.identityHashCode(this))).append(" scrollPosition=").append(savedScrollPosition).append("}");

            return builder.toString();
        }
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // computing if y movement is > than x movement.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
