/*
 * Glide transformation that cuts the centre square out of each loaded bitmap and paints it through
 * a bitmap shader onto a square canvas, as an anti-aliased oval or rounded rectangle. The chosen
 * constructor fixes the shape, and getId folds that shape into the identifier Glide uses for the
 * transformation.
 */
package com.garnonia.module.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the loaded bitmap to its centre square and rounds it: to a circle with the one-argument
 * constructor, to the given corner radius (pixels) otherwise.
 */
public class PABitmapTransformation extends BitmapTransformation {

    private final boolean oval;
    private final float cornerRadius;

    public PABitmapTransformation(Context context) {
        super(context);
        this.oval = true;
        this.cornerRadius = 0f;
    }

    public PABitmapTransformation(Context context, float cornerRadius) {
        super(context);
        this.oval = false;
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The square's side is the shorter edge, and x and y centre it. A 200×300 bitmap gives
        // size 200, x 0 and y 50, so 50 rows are cut from the top and from the bottom.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        // A pooled bitmap of the same size and config is reused when Glide has one; otherwise a
        // new one is made.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0f, 0f, size, size);
        if (oval) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // The oval and each radius give different ids, for example ".oval" versus ".8.0" for
        // radius 8, so results of different shapes stay apart.
        return getClass().getName() + (oval ? ".oval" : "." + cornerRadius);
    }
}
