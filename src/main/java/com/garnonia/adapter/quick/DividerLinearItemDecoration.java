/*
 * Gives each row of a linear RecyclerView room for the theme's list divider and paints the divider
 * into that room. getItemOffsets reserves a strip below each child (vertical) or to its right
 * (horizontal). The strip is the drawable's intrinsic height or width. onDraw, which paints
 * beneath the item views, fills that same strip for every attached child. Both read the drawable
 * and orientation fixed in the constructor. A theme without listDivider leaves the drawable null,
 * which makes both methods no-ops.
 */
package com.garnonia.adapter.quick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a linear RecyclerView, below each row for
 * {@link LinearLayoutManager#VERTICAL} (1) and right of it for HORIZONTAL (0).
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single attribute is requested, so the divider is at index 0 of the styled attributes.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerLinearItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // Only 0 and 1 pass. Any other value throws here instead of silently falling into the
        // horizontal branches of onDraw and getItemOffsets.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Starts past the child's bottom margin, at the top of the strip that
                // getItemOffsets reserved, and spans the parent's width inside its horizontal
                // padding.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets leave the layout unchanged when there is nothing to draw.
        if (mDivider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
