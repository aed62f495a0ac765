/*
 * Finds a view's screen position so raw touch coordinates can be made view-local, and converts
 * NV21 camera frames to ARGB pixels with integer arithmetic. The shared instance holds no state.
 */
package com.garnonia.lib.androidtools.tool;

import android.view.View;

/**
 * View position helpers and camera frame conversion.
 */
public class ViewTool {

    private static final ViewTool sInstance = new ViewTool();

    public static ViewTool getInstance() {
        return sInstance;
    }

    /** The view's top-left corner in screen coordinates. */
    public int[] getLeftTopOnScreen(View view) {
        int[] location = new int[2];
        // A null view leaves the array at {0, 0}, so getTouchXY then returns the raw coordinates
        // unchanged.
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return location;
    }

    /** A point given in screen coordinates, relative to the view's top-left corner. */
    public float[] getTouchXY(View view, float rawX, float rawY) {
        int[] location = getLeftTopOnScreen(view);
        return new float[]{rawX - location[0], rawY - location[1]};
    }

    /** Converts an NV21 (YUV420SP) camera frame to ARGB pixels. */
    public void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width, int height) {
        // rgb must hold width*height pixels, and the frame must hold its chroma bytes after the
        // width*height luma bytes.
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            // Chroma starts after the luma plane. One interleaved V,U row serves two pixel rows,
            // and each V,U pair serves two pixels, read on even columns.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // The products carry 10 fraction bits, and clamp caps them at 2^18-1 so the top 8
                // bits fit one channel. The shifts move bits 10-17 of each channel into its byte.
                // Example: a luma byte of 235 with neutral chroma gives 219*1192 = 261048, which
                // is 0xfe in every channel.
                rgb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
