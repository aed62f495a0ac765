/*
 * A GridView that measures itself tall enough to show every row instead of scrolling, which suits
 * placing it inside another scrolling container.
 */
package com.garnonia.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NoScrollbarGridView extends GridView {
    public NoScrollbarGridView(Context context) {
        super(context);
    }

    public NoScrollbarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollbarGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid take its full content height. The shift
        // keeps the size inside MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));

    }
}
