/*
 * Wraps the TalkingData TCAgent analytics SDK for this app. init reads the app and channel ids
 * from PAConfig and turns on reporting of uncaught exceptions. The onEvent overloads pass the
 * application context to TCAgent and attach the current PMDataManager username under "username".
 * The remaining static helpers build label strings and parameter maps from that same user data and
 * from the device brand, model and OS release.
 */
package com.garnonia.mo.client.commons.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.tendcloud.tenddata.TCAgent;

public class MoTCAgent {

    private static final String TAG = MoTCAgent.class.getSimpleName();

    /**
     * Both values are computed once, when the class loads. A brand "X" with model "Y" gives "X-Y",
     * and release "9" gives "android9".
     */
    public static String PHONE_MODEL = android.os.Build.BRAND + "-" + android.os.Build.MODEL;
    public static String SYS_VERSION = "android" + android.os.Build.VERSION.RELEASE;

    public static void init(Context mContext) {
        TCAgent.init(mContext, PAConfig.getConfig("TD_APP_ID"), PAConfig.getConfig("TD_CHANNEL_ID"));
        TCAgent.setReportUncaughtExceptions(true);
    }

    /**
     * When the context is null the event is dropped without any report. Otherwise the application
     * context is passed instead of the caller's context.
     */
    public static void onEvent(Context mContext, String enventId) {
        if (mContext != null) {
            TCAgent.onEvent(mContext.getApplicationContext(), enventId);
        }
    }

    public static void onEvent(Context mContext, String enventId, String label) {
        if (mContext != null) {
            ArrayMap<String, Object> maps = new ArrayMap<>(1);
            maps.put("username", PMDataManager.getInstance().getUsername());
            TCAgent.onEvent(mContext.getApplicationContext(), enventId, label, maps);
            PALog.d(TAG, "eventId:" + enventId + "    label:" + label + "    maps:" + maps.toString());
        }
    }

    /**
     * Mutates the caller's map by adding or overwriting its "username" entry, so maps must be
     * non-null and mutable.
     */
    public static void onEvent(Context mContext, String enventId, String label, ArrayMap<String, Object> maps) {
        if (mContext != null) {
            maps.put("username", PMDataManager.getInstance().getUsername());
            TCAgent.onEvent(mContext.getApplicationContext(), enventId, label, maps);
            PALog.d(TAG, "eventId:" + enventId + "    label:" + label + "    maps:" + maps.toString());
        }
    }

    /**
     * The key serves as both the event label and the map key, and the current username is stored
     * under that key. The call delegates to the four-argument onEvent, which writes "username"
     * again with the same value and logs, so each call logs twice.
     */
    public static void onEventWithParam(Context mContext, String enventId, String key) {
        if (mContext != null) {
            ArrayMap<String, Object> maps = new ArrayMap<>(1);
            maps.put(key, getUmValue());
            maps.put("username", PMDataManager.getInstance().getUsername());
            onEvent(mContext, enventId, key, maps);
            PALog.d(TAG, "eventId:" + enventId + "    label:" + key + "    maps:" + maps.toString());
        }
    }

    public static ArrayMap<String, String> setParam(String key, String value) {
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put(key, value);
        return param;
    }

    public static String getMapValue() {
        return PMDataManager.getInstance().getUsername();
    }

    public static String getLoginSuccessValue() {
        return PMDataManager.getInstance().getUsername() + " " + PHONE_MODEL + " " + SYS_VERSION;
    }

    /**
     * Joins the logged-in username, the attempted username and the error code with single spaces,
     * for example "a b 401".
     */
    public static String getLogingFailValue(String username, String errorCode) {
        return PMDataManager.getInstance().getUsername() + " " + username + " " + errorCode;
    }

    public static String getUmValue() {
        return PMDataManager.getInstance().getUsername();
    }

    /**
     * Returns null rather than an empty map when no user information is loaded, so callers must
     * null-check the result.
     */
    public static ArrayMap<String, Object> getTyMap() {
        FriendsContact me = PMDataManager.getInstance().getUserInformation();
        ArrayMap<String, Object> maps = null;
        if (me != null) {
            maps = new ArrayMap<>();
            maps.put("identity", me.getType());
            maps.put("userid", me.getUserName());
        }
        return maps;
    }

}
