/*
 * Draws the crop overlay from two paddings: a translucent dark shade over the four bands outside
 * the crop rectangle, then a white border one dip wide along its edge. Setting either padding
 * clamps it at zero and redraws the view.
 */
package com.garnonia.mo.client.module.mochat.view.photocut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * The crop frame over ClipZoomImageView: shades everything outside the crop rectangle and draws
 * its border. The rectangle is the view less the horizontal and vertical paddings.
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    private int mVerticalPadding;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mBorderWidth;

    public ClipImageBorderView(Context context) {
        super(context);
        // One dip in pixels, for example 3 on a display with density 3.
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#aa000000"));
        // The left and right bands take the full height, and the top and bottom bands fit between
        // them, so no corner is shaded twice and drawn darker. Example: a width of 1080 with
        // horizontal padding 40 leaves the crop area from x 40 to 1040.
        canvas.drawRect(0, 0, mHorizontalPadding, height, mPaint);
        canvas.drawRect(width - mHorizontalPadding, 0, width, height, mPaint);
        canvas.drawRect(mHorizontalPadding, 0, width - mHorizontalPadding, mVerticalPadding, mPaint);
        canvas.drawRect(mHorizontalPadding, height - mVerticalPadding, width - mHorizontalPadding, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mBorderWidth);
        // The stroke is centred on the rectangle's edge, so half of the border lies inside the
        // crop area.
        canvas.drawRect(mHorizontalPadding, mVerticalPadding, width - mHorizontalPadding, height - mVerticalPadding, mPaint);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = Math.max(0, horizontalPadding);
        invalidate();
    }

    public void setVerticalPadding(int verticalPadding) {
        mVerticalPadding = Math.max(0, verticalPadding);
        invalidate();
    }
}
