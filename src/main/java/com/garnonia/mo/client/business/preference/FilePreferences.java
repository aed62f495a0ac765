/*
 * Stores app settings in the private "Android_Main" shared preferences file through one lazily
 * created instance. Each setter writes with commit, so the value is on disk when the call returns,
 * and the getters fall back to fixed defaults. The business card popup and notify flags are kept
 * per user by putting the current PMDataManager user name before the key. Version, wake time,
 * delay times and the advertisement string are shared by all users.
 */
package com.garnonia.mo.client.business.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;

class FilePreferences implements Preferences {

    private final static String PREFERENCE_NAME = "Android_Main";
    private final static String TAG = FilePreferences.class.getSimpleName();
    private final static String PARAM_VERSION_CODE = "version_code";
    private static final String PARAM_UPGRAD_DELAY_TIME = "param_upgrad_delay_time";
    private static final String PARAM_BUSINESS_CARD_EDIT_POPUP = "param_business_card_edit_popup";
    private static final String PARAM_WAKE_TIME = "param_wake_time";
    private static final String PARAM_NOTIFY_TO_CHAT_ENABLE = "param_notify_to_chat_enable";
    private static final String PARAM_ADVERT_GSON = "param_advert_gson";
    /**
     * Static and set only by the first constructor call, so later instances read and write the
     * same file.
     */
    private static SharedPreferences sharedPreferences;

    protected FilePreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        }


    }

    private static Preferences me;

    public static synchronized Preferences getInstance(Context context) {
        if (me == null) {
            // The application context is passed, so the singleton holds no activity.
            me = new FilePreferences(context.getApplicationContext());
        }
        return me;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    public boolean isNewVersion(Context context) {
        int code = getCurrentVersionCode(context);
        int oldCode = getVersionCode();
        // Compares the installed version code with the stored one, which is 0 until
        // saveVersionCode runs: with installed code 12, the first check gives 12 > 0, true, and
        // after saving 12 it gives false.
        return code > oldCode;
    }

    protected int getCurrentVersionCode(Context context) {
        int code = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            PALog.d(TAG, "failed to load version code." + e.toString());
        }

        return code;
    }

    @Override
    public int getVersionCode() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(PARAM_VERSION_CODE, 0);
    }

    @Override
    public void setVersionCode(int versionCode) {
        SharedPreferences sp = getSharedPreferences();
        sp.edit().putInt(PARAM_VERSION_CODE, versionCode).commit();
    }

    @Override
    public void saveVersionCode(Context context) {
        // 保存版本更新信息
        setVersionCode(getCurrentVersionCode(context));
    }

    @Override
    public boolean isFriendUnreadSignVisible() {
        return false;
    }

    @Override
    public void setCurrentTime(String key,long millis) {
        // The caller's key is appended to a fixed prefix, so each key gets its own timestamp; a
        // key never set reads back as 0.
        sharedPreferences.edit().putLong(PARAM_UPGRAD_DELAY_TIME+key, millis).commit();
    }

    @Override
    public long getCurrentTime(String key) {
      return sharedPreferences.getLong(PARAM_UPGRAD_DELAY_TIME+key, 0);
    }

    @Override
    public void setShowBusinessCardEditPopup(boolean flag) {
           // With user name "u" the key becomes "uparam_business_card_edit_popup"; a user with no
           // stored value gets true from the getter.
           sharedPreferences.edit().putBoolean(PMDataManager.getInstance().getUsername()+PARAM_BUSINESS_CARD_EDIT_POPUP,flag).commit();
    }

    @Override
    public boolean isShowBusinessCardEditPopup() {
        return sharedPreferences.getBoolean(PMDataManager.getInstance().getUsername()+PARAM_BUSINESS_CARD_EDIT_POPUP,true);
    }

    @Override
    public void saveWakeTime(long millis) {
        sharedPreferences.edit().putLong(PARAM_WAKE_TIME,millis).commit();
    }

    @Override
    public long getWakeTime() {
        return sharedPreferences.getLong(PARAM_WAKE_TIME,0);
    }

    @Override
    public void setNotifyEnable(boolean flag) {
        sharedPreferences.edit().putBoolean(PMDataManager.getInstance().getUsername()+PARAM_NOTIFY_TO_CHAT_ENABLE,flag).commit();
    }

    @Override
    public boolean isNotifyEnable() {
        // Defaults to false, so the flag stays off for a user until set.
        return sharedPreferences.getBoolean(PMDataManager.getInstance().getUsername()+PARAM_NOTIFY_TO_CHAT_ENABLE,false);
    }

    @Override
    public void setAdvertisement(String advertStr) {
        sharedPreferences.edit().putString(PARAM_ADVERT_GSON,advertStr).commit();
    }

    @Override
    public String getAdvertisement() {
        return sharedPreferences.getString(PARAM_ADVERT_GSON,"");
    }
}
