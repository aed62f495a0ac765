package com.garnonia.lib.commutils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, read once by {@link #initScreen} and kept.
 */
public class CommScreenUtil {

    private static int sScreenW;
    private static int sScreenH;
    private static float sDensity;

    public static void initScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sScreenW = dm.widthPixels;
        sScreenH = dm.heightPixels;
        sDensity = dm.density;
    }

    public static int getScreenW() {
        return sScreenW;
    }

    public static int getScreenH() {
        return sScreenH;
    }

    /** dp to pixels with the density read by {@link #initScreen}. */
    public static int dp2px(float dp) {
        return (int) (dp * sDensity + 0.5f);
    }

    public static float getDensity() {
        return sDensity;
    }
}
