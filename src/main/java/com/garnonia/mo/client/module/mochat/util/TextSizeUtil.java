package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;

/**
 * 字体大小: the chat text size the user picked in TextSizeSettingActivity ("textsize_mid",
 * "textsize_big" or "textsize_biger", stored per user).
 */
public class TextSizeUtil {

    public static final String TEXTSIZE_MID = "textsize_mid";
    public static final String TEXTSIZE_BIG = "textsize_big";
    public static final String TEXTSIZE_BIGER = "textsize_biger";

    private static String getSetting(Context context) {
        return (String) SharedPreferencesUtil.getValue(context,
                "text_size_" + PMDataManager.getInstance().getUsername(), "textsize", TEXTSIZE_MID);
    }

    /**
     * The largest size is picked.
     */
    public static boolean isSuper(Context context) {
        return TEXTSIZE_BIGER.equals(getSetting(context));
    }

    /**
     * Message text size in px: 16, 18 or 20 sp.
     */
    public static float getTextSize(Context context) {
        String setting = getSetting(context);
        float sp = TEXTSIZE_BIGER.equals(setting) ? 20 : TEXTSIZE_BIG.equals(setting) ? 18 : 16;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales the activity's sp text to the picked size; call before its views are inflated.
     */
    public static void setTextTheme(Activity activity) {
        String setting = getSetting(activity);
        float scale = TEXTSIZE_BIGER.equals(setting) ? 1.25f : TEXTSIZE_BIG.equals(setting) ? 1.125f : 1f;
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.fontScale != scale) {
            configuration.fontScale = scale;
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }
}
