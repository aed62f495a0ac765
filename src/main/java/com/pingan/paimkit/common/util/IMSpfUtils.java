/*
 * Stores per-user settings in one private SharedPreferences file named im_spf. Each key is
 * prefixed with the logged-in username, so users on the same device keep separate values. setValue
 * and getValue choose the typed put or get call from the class name of the value or of the
 * default. They cover String, Integer, Boolean, Long and Float, and the notification-switch pair
 * is built on them.
 */
package com.pingan.paimkit.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pingan.paimkit.common.userdata.PMDataManager;

public class IMSpfUtils {
    private static final String NAME = "im_spf";
    /**
     * 私聊通知开关
     */
    public static final String KEY_SINGLE_CHAT_NOTIFY_SWITCH = "key_single_chat_notify_switch";

    /**
     * 拼接key值
     */
    private static String getNameSpace(String key) {
        // Example: user alice and the notify key give "alicekey_single_chat_notify_switch". A null
        // username makes the prefix the text "null".
        return PMDataManager.getInstance().getUsername()
                + key;
    }

    /**
     * 获取私聊通知开关值
     */
    public static boolean getSingleChatNotifySwitch(Context context) {
        String key = getNameSpace(KEY_SINGLE_CHAT_NOTIFY_SWITCH);
        // The default of true means a user who never set the switch has notifications on.
        Object value = getValue(context, key, true);
        return null == value || (boolean) value;
    }

    /**
     * 设置私聊通知开关值
     */
    public static boolean setSingleChatNotifySwitch(Context context,
                                                    boolean value) {
        String key = getNameSpace(KEY_SINGLE_CHAT_NOTIFY_SWITCH);
        return setValue(context, key, value);
    }

    @SuppressLint("WorldWriteableFiles")
    public static boolean setValue(Context context, String key, Object value) {
        boolean result = false;
        if (context == null || key == null || value == null) return false;
        final String preferenceName = NAME;
        String typeName = value.getClass().getSimpleName();
        final SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences != null) {
            if ("String".equals(typeName)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(typeName)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(typeName)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Long".equals(typeName)){
                editor.putLong(key,(Long) value);
            } else if("Float".equals(typeName)) {
                editor.putFloat(key,(Float) value);
            }
            result = editor.commit();
        }
        return result;
    }

    /**
     * with the key you will get its value
     */
    @SuppressLint("WorldWriteableFiles")
    public static Object getValue(Context context, String key, Object defaultValue) {
        final String preferenceName = NAME;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String typeName = defaultValue.getClass().getSimpleName();
        if (sharedPreferences != null) {
            if ("String".equals(typeName)) {
                return sharedPreferences.getString(key, (String) defaultValue);
            } else if ("Integer".equals(typeName)) {
                return sharedPreferences.getInt(key, (Integer) defaultValue);
            } else if ("Boolean".equals(typeName)) {
                return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            } else if ("Long".equals(typeName)) {
                return sharedPreferences.getLong(key, (Long) defaultValue);
            }else if ("Float".equals(typeName)){
                return sharedPreferences.getFloat(key, (Float) defaultValue);
            }
        }
        return null;
    }
}
