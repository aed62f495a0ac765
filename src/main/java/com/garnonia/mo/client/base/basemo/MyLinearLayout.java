/*
 * Linear layout that shows or hides itself according to its children's visibility each time its
 * size changes, so it collapses when all its children are gone.
 */
package com.garnonia.mo.client.base.basemo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

public class MyLinearLayout extends LinearLayoutCompat {
    public MyLinearLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Visible while any child is visible, gone otherwise
        int child = getChildCount();
        // Stops at the first child that is visible or invisible; only when every child is GONE, or
        // there are none, does the loop end and the layout hide.
        for (int i = 0; i < child; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                setVisibility(VISIBLE);
                return;
            }
        }
        setVisibility(GONE);
    }
}
