package com.lansalix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One watermark cell: the label in {@link #waterMark}, drawn turned by -30 degrees.
 */
public class RotateTextView extends TextView {

    /** The label every cell shows; set before the cells are created. */
    public static String waterMark = "";

    private static final float DEGREES = -30f;

    public RotateTextView(Context context) {
        this(context, null);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(waterMark);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
