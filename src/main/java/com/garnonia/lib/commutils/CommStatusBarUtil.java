/*
 * Colours the status bar, or makes it transparent with content laid out beneath it, and pads a
 * view by the bar's height so that the view's content clears the bar.
 */
package com.garnonia.lib.commutils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and layout.
 */
public class CommStatusBarUtil {

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag is cleared because it overrides the colour set below, and drawing
        // system bar backgrounds must be on for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Draws the content under a transparent status bar. */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    /** Moves the view down by the status bar's height, so content drawn under it stays visible. */
    public static void setPaddingToStatusBar(Activity activity, View view) {
        if (view == null) {
            return;
        }
        int height = getStatusBarHeight(activity);
        // The height is added to the existing top padding, so calling this twice on one view pads
        // it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(),
                view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
