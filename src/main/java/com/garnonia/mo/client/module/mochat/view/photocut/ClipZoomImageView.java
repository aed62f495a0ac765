/*
 * Shows a picture behind a crop rectangle inset from the view edges by the two paddings, and lets
 * the user drag and pinch it. If a move would uncover the rectangle, the picture is shifted back.
 * All placement lives in mMatrix. fit() sets it at the covering scale each time the picture or a
 * padding changes. onTouchEvent adds drags and onScale adds zoom steps, and each of those ends in
 * keepCovered(). clip() renders the view and cuts out the rectangle.
 */
package com.garnonia.mo.client.module.mochat.view.photocut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under the crop frame: starts scaled to cover the crop rectangle, can be dragged and
 * pinch-zoomed but never uncovers the rectangle, and clip() returns what the rectangle shows.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Zoom is capped at this many times the covering scale mMinScale.
     */
    private static final float MAX_SCALE_TIMES = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private int mHorizontalPadding;
    private int mVerticalPadding;
    /**
     * Smallest scale at which the picture covers the crop rectangle, set by fit(). onScale never
     * goes below it, so the picture stays at least as large as the rectangle.
     */
    private float mMinScale = 1f;
    /**
     * True once fit() has placed the current picture. It is cleared when the picture or a padding
     * changes, so the next layout re-fits. Otherwise it stays set, so later layouts keep the
     * user's pan and zoom.
     */
    private boolean mFitted;
    private float mLastX;
    private float mLastY;
    /**
     * Pointer count of the previous touch event; a change resets the drag anchor.
     */
    private int mLastPointerCount;

    public ClipZoomImageView(Context context) {
        super(context);
        // MATRIX scale type makes the view draw with the matrix passed to setImageMatrix instead
        // of fitting the picture itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = Math.max(0, horizontalPadding);
        mFitted = false;
        requestLayout();
    }

    public void setVerticalPadding(int verticalPadding) {
        mVerticalPadding = Math.max(0, verticalPadding);
        mFitted = false;
        requestLayout();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mFitted = false;
        fit();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    private RectF clipRect() {
        return new RectF(mHorizontalPadding, mVerticalPadding, getWidth() - mHorizontalPadding, getHeight() - mVerticalPadding);
    }

    /**
     * Centres the picture on the crop rectangle at the smallest scale that covers it.
     */
    private void fit() {
        Drawable drawable = getDrawable();
        // There is nothing to fit without a drawable, before the first layout (width 0), or for a
        // drawable with no intrinsic size. onLayout calls fit() again later.
        if (mFitted || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF clip = clipRect();
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // The larger ratio makes both sides cover. A 600x600 rectangle over a 1200x800 picture
        // gives max(0.5, 0.75) = 0.75, a 900x600 result whose width overflows.
        mMinScale = Math.max(clip.width() / dw, clip.height() / dh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        // Shifts the scaled picture so its centre meets the rectangle's centre; in the example its
        // left edge ends 150 px left of the rectangle's.
        mMatrix.postTranslate(clip.centerX() - dw * mMinScale / 2, clip.centerY() - dh * mMinScale / 2);
        setImageMatrix(mMatrix);
        mFitted = true;
    }

    /**
     * Current on-screen bounds of the picture mapped through mMatrix; callers must have a
     * drawable.
     */
    private RectF imageRect() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Moves the picture back so it covers the crop rectangle.
     */
    private void keepCovered() {
        RectF image = imageRect();
        RectF clip = clipRect();
        float dx = 0;
        float dy = 0;
        // The scale never drops below mMinScale, so the picture is at least as wide as the
        // rectangle and only one side can be uncovered. For example, image left 30 against
        // rectangle left 20 gives dx = -10.
        if (image.left > clip.left) {
            dx = clip.left - image.left;
        } else if (image.right < clip.right) {
            dx = clip.right - image.right;
        }
        if (image.top > clip.top) {
            dy = clip.top - image.top;
        } else if (image.bottom < clip.bottom) {
            dy = clip.bottom - image.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float values[] = new float[9];
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        float factor = detector.getScaleFactor();
        // Clamps the resulting scale to [mMinScale, 4 * mMinScale]. With mMinScale 0.75, scale 2
        // and pinch factor 2, the target is 3.0 rather than 4.0.
        float target = Math.max(mMinScale, Math.min(mMinScale * MAX_SCALE_TIMES, scale * factor));
        // Turns the clamped target back into a relative factor, 3.0 / 2 = 1.5, because postScale
        // multiplies onto the current matrix.
        factor = target / scale;
        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        keepCovered();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return true;
        }
        // The scale detector sees every event first. The drag code below still runs during pinches
        // and moves the picture with the fingers' centroid.
        mScaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        // Centroid of all pointers, so a pinch also pans with the midpoint of the fingers.
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Adding or lifting a finger makes the centroid jump; re-anchoring here keeps that jump
        // from becoming a drag.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                keepCovered();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to zero makes the first event of the next gesture re-anchor at its own
                // position.
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * What the crop rectangle shows, at screen resolution.
     */
    public Bitmap clip() {
        // Renders the whole view, padding included, into an offscreen bitmap at its on-screen
        // size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        RectF clip = clipRect();
        // Cuts out the crop rectangle, truncating its float edges to whole pixels.
        return Bitmap.createBitmap(bitmap, (int) clip.left, (int) clip.top, (int) clip.width(), (int) clip.height());
    }
}
