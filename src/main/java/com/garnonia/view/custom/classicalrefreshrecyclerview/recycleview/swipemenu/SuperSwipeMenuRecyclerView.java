/*
 * Paging recycler view that also holds a swipe direction, left (1) or right (-1), starting at
 * left; this class only stores and returns the value.
 */
package com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;

import com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview.SuperRecyclerView;

/**
 * A {@link SuperRecyclerView} whose rows are {@link SuperSwipeMenuLayout}s.
 */
public class SuperSwipeMenuRecyclerView extends SuperRecyclerView {

    /** Rows open their menu by a swipe to the left. */
    public static final int DIRECTION_LEFT = 1;
    /**
     * The direction opposite to DIRECTION_LEFT, with the opposite sign.
     */
    public static final int DIRECTION_RIGHT = -1;

    private int swipeDirection = DIRECTION_LEFT;

    public SuperSwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SuperSwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperSwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any int is stored as given; it is not checked against the two constants.
     */
    public void setSwipeDirection(int direction) {
        swipeDirection = direction;
    }

    public int getSwipeDirection() {
        return swipeDirection;
    }
}
