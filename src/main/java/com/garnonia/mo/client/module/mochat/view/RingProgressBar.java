/*
 * Draws a faint full ring as the track and a blue arc over it. The arc starts at the top and
 * sweeps progress out of MAX.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring filled clockwise from the top by progress (0-100), used while recording.
 */
public class RingProgressBar extends View {

    public static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mStroke;
    private int mProgress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStroke);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 shows a full ring and -5 an empty one.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mStroke / 2;
        // Inset by half the stroke so the whole stroke stays inside the view's bounds.
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(0x33000000);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.parseColor("#0076FF"));
        // A start of -90 degrees is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees,
        // ending at the right side.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
