/*
 * Clips an ImageView's picture to a bubble outline: a rounded rectangle inset on one side by the
 * arrow's width, plus a triangle reaching out to that edge. The outline is rebuilt in one reused
 * Path on every draw. The picture is drawn inside a clip that is saved and restored around it, so
 * the clip does not leak into later drawing.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A picture cut to a chat bubble: rounded corners and a small arrow on the left (0, received) or
 * right (1, sent) side near the top.
 */
public class FilletImageView extends ImageView {

    public static final int ARROW_LEFT = 0;
    public static final int ARROW_RIGHT = 1;

    private final Path mPath = new Path();
    private final float mRadius;
    private final float mArrowWidth;
    private final float mArrowTop;
    private int mArrowLocation = ARROW_LEFT;

    public FilletImageView(Context context) {
        this(context, null);
    }

    public FilletImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 6 * density;
        mArrowWidth = 6 * density;
        // The arrow's tip sits 14 dp from the top, and radius and arrow width are 6 dp each; at
        // density 2 these are 28, 12 and 12 px.
        mArrowTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
    }

    public void setArrowLocation(int location) {
        if (mArrowLocation != location) {
            // Any value other than ARROW_LEFT draws the arrow on the right; the view redraws only
            // when the side actually changes.
            mArrowLocation = location;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        boolean left = mArrowLocation == ARROW_LEFT;
        RectF body = left ? new RectF(mArrowWidth, 0, width, height) : new RectF(0, 0, width - mArrowWidth, height);
        mPath.reset();
        mPath.addRoundRect(body, mRadius, mRadius, Path.Direction.CW);
        float tip = left ? 0 : width;
        float base = left ? mArrowWidth : width - mArrowWidth;
        mPath.moveTo(base, mArrowTop - mArrowWidth);
        // The triangle runs from the body's edge out to the view's edge; at density 2 with a left
        // arrow its points are (12,16), (0,28) and (12,40).
        mPath.lineTo(tip, mArrowTop);
        mPath.lineTo(base, mArrowTop + mArrowWidth);
        mPath.close();
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
