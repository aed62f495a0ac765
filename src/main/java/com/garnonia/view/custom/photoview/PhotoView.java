/*
 * Image view that hands scale-type handling to a PhotoViewAttacher built in its constructor. The
 * view itself draws with MATRIX, while the requested type decides how the attacher fits the
 * picture. Each overridden image setter refits through the attacher's update once it exists, and
 * the tap listeners and getScale forward to it.
 */
package com.garnonia.view.custom.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that can be zoomed and panned; see {@link PhotoViewAttacher}.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;
    /**
     * A scale type asked for before the attacher existed. It has no initialiser, so a value stored
     * during the super constructor survives; the constructor then hands it over and clears it.
     */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The attacher's constructor sets MATRIX on this view while attacher is still null, which
        // takes the first branch and leaves the pending type untouched.
        attacher = new PhotoViewAttacher(this);
        if (pendingScaleType != null) {
            attacher.setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // attacher is null while ImageView's constructor runs, for example when it applies
        // android:scaleType from XML.
        if (attacher == null) {
            // called by ImageView's constructor, before the attacher exists
            if (scaleType != ScaleType.MATRIX) {
                pendingScaleType = scaleType;
            }
            // The view stays on MATRIX so that the attacher's image matrix decides the drawing.
            super.setScaleType(ScaleType.MATRIX);
        } else if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            // Other types change only how the attacher fits the picture.
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Once the attacher exists, this reports the fitting type instead of MATRIX.
        return attacher == null ? super.getScaleType() : attacher.getScaleType();
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        // This forwards without a null check; the constructor sets attacher, so it exists after
        // construction.
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The check covers image calls from ImageView's constructor, such as android:src, made
        // before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }
}
