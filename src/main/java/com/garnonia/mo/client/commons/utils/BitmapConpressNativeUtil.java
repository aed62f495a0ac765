/*
 * Creates or overwrites the named file with the bitmap's JPEG bytes at the given quality, and
 * closes the file even when compressing throws.
 */
package com.garnonia.mo.client.commons.utils;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG file.
 */
public class BitmapConpressNativeUtil {

    /**
     * @param quality 0-100
     */
    public static void compress(Bitmap bitmap, int quality, String fileName) throws IOException {
        // A path that cannot be opened throws IOException here, before anything is written.
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
