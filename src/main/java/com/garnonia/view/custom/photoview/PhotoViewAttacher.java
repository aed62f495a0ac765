/*
 * Zoom controller over an ImageView. It takes the view's touch and layout events, keeps a base
 * matrix that fits the drawable by scale type and a supplementary matrix for user zoom and pan,
 * and sets their product as the view's image matrix. Pinch and double tap scale around the gesture
 * point, and drags translate only while zoomed. update, run on size changes and new images,
 * rebuilds the base and drops the zoom. Taps are resolved against the displayed rectangle.
 */
package com.garnonia.view.custom.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds zoom to an image view: the picture is first fitted (or cropped) to the view by its scale
 * type, then pinching zooms it between 1x and {@link #MAX_SCALE}, a double tap toggles 1x and
 * {@link #MID_SCALE}, and dragging pans a zoomed picture. A single tap on the picture reports the
 * tapped point as fractions of the picture's width and height; a tap beside it reports the view
 * coordinates.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public static final float MID_SCALE = 2f;
    public static final float MAX_SCALE = 3f;

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * Maps the drawable into the padded view size by scale type; it is rebuilt only in update.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base; identity means 1x.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * The base followed by the supplementary matrix, last written by applyMatrix; getDisplayRect
     * maps through it.
     */
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // This takes the view's single touch listener slot, so a listener set on the view later
        // replaces it.
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // At scale 2.5 a factor of 1.5 targets 3.75, above 3, so the factor becomes 3/2.5
                // = 1.2 and the scale lands exactly on 3. Likewise, a target below 1 lands on 1.
                float target = getScale() * factor;
                if (target < 1f) {
                    factor = 1f / getScale();
                } else if (target > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                }
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag moves nothing, so a fitted picture stays put; the event is still
                // consumed.
                if (getScale() > 1f) {
                    // dx and dy are scroll distances, opposite to the finger's movement, hence
                    // negated.
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x the zoom goes to MID_SCALE about the tap point; at 1x the factor is 2.
                // At 2x or more the factor is 1/scale, back toward 1x.
                float factor = getScale() < MID_SCALE ? MID_SCALE / getScale() : 1f / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                // Zooming out resets the matrix outright, so the picture returns to its fitted
                // position with no leftover pan.
                if (factor < 1f) {
                    suppMatrix.reset();
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap waits out the double-tap window, so a double tap does not
                // also report single taps.
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // null and MATRIX are ignored, and the previous fitting type is kept.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /** The zoom relative to the fitted picture. */
    public float getScale() {
        // Only the x scale is read; every scale here uses equal x and y factors, so it stands for
        // both.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the current drawable again and drops any zoom. */
    public void update() {
        // The zoom is cleared before the base is rebuilt, so a new image or size starts at 1x.
        suppMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Without a drawable, a positive size, or a positive intrinsic size, the base stays
        // identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                // The larger ratio fills the view. A 400×200 picture in a 300×300 view scales by
                // 1.5 to 600×300 and shifts left by 150.
                float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((dst.width() - src.width() * scale) / 2f, (dst.height() - src.height() * scale) / 2f);
            } else {
                // Every type other than CENTER_CROP, including FIT_XY and CENTER, is fitted and
                // centred.
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            }
        }
        // The matrix is applied even when the base stays identity, so an old zoom leaves the view.
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        // The base comes first and then the user zoom, so gestures act in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /** The picture's rectangle in view coordinates, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void onTap(float x, float y) {
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            // Coordinates become fractions of the picture: a displayed rect from 100 to 500 wide,
            // tapped at x 300, reports 0.5.
            photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            return;
        }
        // A tap outside the picture, or any tap with no photo listener set, reaches the view
        // listener in view coordinates.
        if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // Returning false leaves the event to the view's own handling.
            return false;
        }
        // Both detectors see every event, the scale detector first.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the parent is kept from taking the drag so that panning works; at 1x it
        // may still take it.
        if (getScale() > 1f && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits; a move without a size change keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
