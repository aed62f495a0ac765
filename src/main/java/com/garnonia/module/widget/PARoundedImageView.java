/*
 * Image view that holds two shape settings, an oval flag and a corner radius in pixels. It reads
 * them from the RoundedImageView styleable attributes when inflated and lets setters change them;
 * the view itself only stores them.
 */
package com.garnonia.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnonia.mo.client.R;

/**
 * An image view whose picture {@link com.garnonia.module.paimageload.PAImage} rounds: to an
 * oval ({@code riv_oval}) or to the {@code riv_corner_radius} corners.
 */
public class PARoundedImageView extends ImageView {

    private float mCornerRadius;
    private boolean mIsOval;

    public PARoundedImageView(Context context) {
        this(context, null);
    }

    public PARoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PARoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Built in code without attributes, the radius stays 0 and the flag false, the Java
        // defaults. Attributes missing from XML give the same values.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
            // getDimension converts a dp or sp value to pixels.
            mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0f);
            mIsOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
            // The TypedArray is recycled only after both values are read from it.
            a.recycle();
        }
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
    }

    public boolean ismIsOval() {
        return mIsOval;
    }

    public void setOval(boolean oval) {
        mIsOval = oval;
    }
}
