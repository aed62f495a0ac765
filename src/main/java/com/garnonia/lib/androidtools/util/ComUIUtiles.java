/*
 * Forwards visibility and keyboard calls unchanged to UiUtilities, and decodes drawable resources
 * into bitmaps with a smaller pixel format.
 */
package com.garnonia.lib.androidtools.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * View helpers (same behaviour as {@link UiUtilities}).
 */
public class ComUIUtiles {

    public static void setVisibilitySafe(View view, int visibility) {
        UiUtilities.setVisibilitySafe(view, visibility);
    }

    public static void setVisibilitySafe(View parent, int id, int visibility) {
        UiUtilities.setVisibilitySafe(parent, id, visibility);
    }

    public static void hideInputMethod(Activity activity) {
        UiUtilities.hideInputMethod(activity);
    }

    public static Bitmap decodeResourceBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
        // areas of the resource are lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
