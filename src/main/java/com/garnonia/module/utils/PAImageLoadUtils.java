package com.garnonia.module.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Helpers of the image loader: thread check, sizes and the image-store URL kinds.
 */
public class PAImageLoadUtils {

    /** True on the main thread, where a load may be bound to a fragment or activity. */
    public static boolean checkMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Qiniu storage, which sizes an image by "?imageView2/..." parameters. */
    public static boolean isQiNiuImageUrl(String url) {
        return url != null && (url.contains("qiniudn") || url.contains("fs-txt.example"));
    }

    /** The app's image store, which sizes an image by a "/imageView/..." path suffix. */
    public static boolean isPinganYunImageUrl(String url) {
        return url != null && url.contains("imagestore.example");
    }

    /** True when the URL carries no image: empty, or a "null" left by a missing value. */
    public static boolean checkMoImageUrlNull(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String trimmed = url.trim();
        return "null".equalsIgnoreCase(trimmed) || trimmed.endsWith("/null");
    }
}
