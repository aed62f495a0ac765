/*
 * Draws a circular progress ring. A faint full circle is drawn first and a white arc over it,
 * starting at the top and sweeping clockwise in proportion to the progress value. setProgress
 * clamps the value to 0..100 and asks for a redraw, and onDraw fits the ring into the largest
 * centred square of the view.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress goes from 0 to 100, drawn over a video
 * thumbnail while it uploads.
 */
public class CircleProgress extends View {

    private static final int MAX = 100;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is three density-independent pixels, so it looks the same thickness on every
        // screen density.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * Values outside 0-100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke, because a stroke is centred on its path and would
        // otherwise be clipped at the view's edges.
        float half = bgPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Centres the square. In a 200×100 view, size is 100, left is 50 and top is 0; with a 6 px
        // stroke the oval is (53, 3, 147, 97).
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, 0, 360, false, bgPaint);
        // An angle of -90 is twelve o'clock. The 360f makes the sweep floating point, so a
        // progress of 25 gives 90°, a quarter ring, and small values are not truncated to zero.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
