/*
 * Contract for the app's stored settings: version tracking, timed keys, per-user flags, wake time
 * and a saved advertisement string. Callers reach it through Factory, which returns the single
 * FilePreferences instance.
 */
package com.garnonia.mo.client.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnonia.mo.client.app.MoEnvironment;

public interface Preferences {

    boolean isNewVersion(Context context);

    void saveVersionCode(Context context);

    int getVersionCode();

    void setVersionCode(int versionCode);

    SharedPreferences getSharedPreferences();

    /**
     * 判断好友申请是否有未读标识
     */
    boolean isFriendUnreadSignVisible();

    void setCurrentTime(String key,long millis);

    long getCurrentTime(String key);

    void setShowBusinessCardEditPopup(boolean flag);

    boolean isShowBusinessCardEditPopup();

    void saveWakeTime(long millis);
    long getWakeTime();

    void setNotifyEnable(boolean flag);
    boolean isNotifyEnable();

    void setAdvertisement(String advert);

    String getAdvertisement();
    public final class Factory {

        /**
         * Builds the instance from MoEnvironment's context; the given context is not passed on.
         */
        public final static Preferences getInstance(Context context) {
            return FilePreferences.getInstance(MoEnvironment.getInstance().getContext());
        }

    }
}
