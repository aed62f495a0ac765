/*
 * Abstract base that owns the ImageCache and decodes files or descriptors in two passes. The first
 * pass reads only the picture's bounds, calculateInSampleSize then picks a power-of-two step, and
 * the second pass decodes at that step. Subclasses supply processBitmap.
 */
package com.pingan.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pingan.bitmapfun.entity.LoadImage;

import java.io.FileDescriptor;

/**
 * Base of the image fetcher: holds the {@link ImageCache} and decodes pictures sampled down to
 * the size they are shown at.
 */
public abstract class ImageResizer {

    protected Context mContext;
    protected ImageCache mImageCache;

    public ImageResizer(Context context) {
        // The application context is kept, so no screen's context is held.
        mContext = context.getApplicationContext();
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(params);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    /** Loads the picture the request names. */
    public abstract Bitmap processBitmap(LoadImage loadImage);

    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight,
                                                           ImageCache cache) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The largest power of two that keeps both sides at least as large as requested. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Halving stops before either side would fall below its request. E.g. 1000x800 asked at
        // 200x200 gives 2, then 4 (250x200); 8 would make the width 125, too narrow, so the result
        // is 4. A zero or negative request returns 1, the full size.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
