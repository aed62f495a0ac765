/*
 * Picks a BitmapFactory subsample factor from a decoded image's bounds and a maximum size. The
 * factor is 1 when the image already fits.
 */
package com.garnonia.lib.androidtools.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;

        int inSampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            // The longer side decides the factor. A 4000x3000 image with a 1000x1000 limit gives
            // round(4000/1000) = 4. A 1000x3000 image with a 500x1000 limit gives round(3000/1000)
            // = 3.
            if (width < height)
                inSampleSize = Math.round((float) height / (float) maxHeight);
            else
                inSampleSize = Math.round((float) width / (float) maxWidth);
        }
        return inSampleSize;
    }
}
