/*
 * Keeps the server-provided app config in one lazily created shared instance, and bases update
 * decisions and launch-image caching on it. Config arrives through setReponseData, which under a
 * lock releases any LoadFinishCallback that is waiting. isNewstVersion, getNestVersionName and
 * getResponseData read that same stored map. The automatic check compares the installed
 * versionCode with the latest code in the config and looks up the entry for the installed version
 * in the upgrade list. It then either marks the check as done or asks for the update dialog. Login
 * and splash images are downloaded again only when their URL changed or the cached file is gone.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.bitmap.HttpBitmapRequest;
import com.pingan.core.im.http.bitmap.HttpBitmapResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.util.PAHashMap;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.core.im.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.List;

public class CheckVersionUtil implements HttpSimpleListener {

    private static final String TAG = "CheckUpdateUtil";
    private static final String KEY_APPLICATION = "Application";
    private static final String KEY_LOGO_LOGIN = "LaunchLogoURL";
    private static final String KEY_LOGO_LOGIN_CONTROL = "EnrollSwitch";
    private static final String KEY_LOGO_LOADING_CONTROL = "SplashScreenSwitch";
    private static final String KEY_LOGO_LOADING = "LaunchImageURL";//启动加载图片链接
    private Activity mActivity;
    private Dialog loginLoadingDialog;
    private static CheckVersionUtil mCheckVersionUtil;
    private UserCheckVersionListener mUserCheckListener;
    private static final String KEY_LATEST_VERSION = "Android_LatestVersion";
    private static final String KEY_URL_CHECK_VERSION = "urlCheckVersion";
    private static final String VALUE_UPDATE_STATE_ADVICE = "0";
    private boolean isSendAutoRequest;

    private static final String KEY_IS_UPDATE_DB = "Android_isUpdateDB";
    private static final String KEY_UPGRADE_LIST = "Android_upgradeList";
    private static final String KEY_VERSION = "version";
    private static final String KEY_UPDATE_STATE = "updateState";
    private static final String KEY_UPDATE_DETAILS = "updateDetails";
    private static final String KEY_FORCE_UPDATE_DETAILS = "Android_forceUpdateDetails";
    private static final String KEY_ELEMENT = "Element";
    private static final String KEY_UPDATE_ADDRESS = "Android_UpdateAddress";
    /**
     * updateState values from a version entry: 0 advises, 1 forces, 2 means do nothing; any other
     * value leads to a non-forced prompt.
     */
    private static final String VALUE_UPDATE_STATE_FORCE = "1";
    private static final String VALUE_UPDATE_STATE_NOTHING = "2";
    /**
     * Results of isNewstVersion; UNKNOW means no config has been loaded yet.
     */
    public static final int VERSION_STATUS_NEWST = 1;
    public static final int VERSION_STATUS_OLD = 2;
    public static final int VERSION_STATUS_UNKNOW = 3;
    /**
     * Server config; stays null until setReponseData runs, and getNestVersionName, isNewstVersion
     * and setLoadFinishCallback treat null as not loaded.
     */
    private PAHashMap<String, Object> mResponseData;

    /**
     * Guards mResponseData and mFinishCallback together, so a callback registered while config is
     * arriving is neither lost nor run twice.
     */
    private Object LOCK_OBJECT = new Object();

    private boolean mIsByUser;

    /**
     * Holds at most one pending callback until the config arrives.
     */
    private LoadFinishCallback mFinishCallback;
    private boolean isExcuteAuto;

    private CheckVersionUtil() {

    }

    /**
     * Creates the instance on the first call; later calls return the stored one.
     */
    public static CheckVersionUtil getInstance() {
        if (mCheckVersionUtil == null) {
            mCheckVersionUtil = new CheckVersionUtil();
        }
        return mCheckVersionUtil;
    }

    /**
     * Puts a dot between every character of the latest version string, so "123" becomes "1.2.3".
     * Returns null when no config is loaded.
     */
    public String getNestVersionName(Context context) {
        String nestVersionName = null;
        if (mResponseData != null) {
            String latestVersion = mResponseData.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_LATEST_VERSION));
            StringBuffer stringBuffer = new StringBuffer("");
            int length = latestVersion.length();
            for (int i = 0; i < length; i++) {
                if (i == length - 1) {
                    stringBuffer.append(latestVersion.charAt(i));
                } else {
                    stringBuffer.append(latestVersion.charAt(i)).append(".");
                }

            }
            nestVersionName = stringBuffer.toString();
        }
        return nestVersionName;
    }

    public PAHashMap<String, Object> getResponseData() {
        return mResponseData;
    }

    /**
     * Installed 120 with latest "121" gives OLD; an equal or higher installed code gives NEWST. A
     * non-numeric latest value makes Integer.parseInt throw NumberFormatException.
     */
    public int isNewstVersion(Context context) {
        int isNewst = VERSION_STATUS_OLD;
        if (mResponseData != null) {
            String latestVersion = mResponseData.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_LATEST_VERSION));
            if (getLocalVersionCode(context) >= Integer.parseInt(latestVersion)) {
                isNewst = VERSION_STATUS_NEWST;
            }
        } else {
            isNewst = VERSION_STATUS_UNKNOW;
        }
        return isNewst;
    }

    /**
     * 关闭加在数据dialog
     */
    protected void dismissLoadingDialog() {
        if (loginLoadingDialog != null && loginLoadingDialog.isShowing()) {
            loginLoadingDialog.dismiss();
        }
    }

    @Override
    public void onHttpFinish(HttpResponse response) {
    }

    /**
     * Handles a finished image download. The request data array holds the preference key, the
     * image URL and the previous local path, in the order setData used in the update methods.
     */
    @SuppressWarnings("unchecked")
    private void responseToLogo(HttpBitmapResponse response) {
        int stateCode = response.getStateCode();
        // Non-200 responses leave the stored entry and the old file untouched, so the previous
        // image stays usable.
        if (stateCode == 200) {
            String[] array = (String[]) response.getHttpRequest().getData();
            String key = array[0];
            String httpPath = array[1];
            String localPath = array[2];

            File f = null;
            if (localPath != null) {
                f = new File(localPath);
                // The replaced image file is deleted before the new path is recorded, so it does
                // not stay on disk.
                if (f.isFile()) {
                    f.delete();
                }
            }

            String responseLocalPath = response.getImageLocalPath();
            // The value is the URL, a fixed separator, then the new local path; the update methods
            // split on the same separator to compare URLs later.
            SharedPreferencesUtil.setValue(mActivity, "logo_picture", key, httpPath + ",mingxu" + responseLocalPath);
        }
    }

    /**
     * 保存loading页面和登录页面的图片
     */
    private void updateLogoPicture(PAHashMap<String, Object> data) {
        // Both helpers read and write preferences through mActivity, so nothing is done without
        // it.
        if (mActivity != null) {
            updateLoginLogoPicture(data);
            updateLoadingLogoPicture(data);
        }
    }

    /**
     * 登录页面
     */
    private void updateLoginLogoPicture(PAHashMap<String, Object> data) {
        /** 保存登录页面logo图片 */
        // http://www.baidu.com/img.png
        String loginImageHttpPath = data.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_LOGO_LOGIN));
        // The previous entry, written by responseToLogo, holds the URL and the local path joined
        // by the separator.
        String loginImageKey = (String) SharedPreferencesUtil.getValue(mActivity, "logo_picture", "Logo_Login", "");
        String oldHttpPath = "";
        String oldLocalPath = "";
        if (loginImageKey != null && !"".equals(loginImageKey.trim())) {
            String[] strings = loginImageKey.split(",mingxu");
            if (strings.length == 2) {
                oldLocalPath = strings[1];
                // oldHttpPath is set only when the cached file still exists, so a deleted cache
                // file forces a new download even when the URL is unchanged.
                if (oldLocalPath != null && new File(oldLocalPath).isFile()) {
                    oldHttpPath = strings[0];
                }
            }
        }
        // If URL A is stored with its file present and the config also says URL A, no download
        // happens. Config URL B, or URL A with the file gone, sends a request whose listener is
        // this instance.
        if (!oldHttpPath.equals(loginImageHttpPath)) {

            HttpBitmapRequest bitmapRequest = new HttpBitmapRequest(mActivity,
                    loginImageHttpPath, FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH,
                    PATokenManager.getInstance());
            // This order must match the indices responseToLogo reads: key, URL, then the old local
            // path to delete.
            bitmapRequest.setData("Logo_Login", loginImageHttpPath, oldLocalPath);
            bitmapRequest.setHttpListener(this);
            HttpConnector.sendHttpRequest(bitmapRequest);
        }
        // Only the exact string "1" stores true; a missing key or any other value stores false.
        String enrollSwitch = data.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_LOGO_LOGIN_CONTROL));
        // 1 开启注册功能
        if ("1".equals(enrollSwitch)) {
            SharedPreferencesUtil.setValue(mActivity, "logo_picture", "Logo_login_enroll", true);
        } else {
            SharedPreferencesUtil.setValue(mActivity, "logo_picture", "Logo_login_enroll", false);
        }
    }

    /**
     * 加载界面
     */
    private void updateLoadingLogoPicture(PAHashMap<String, Object> data) {
        /** 保存加载界面logo图片 */
        // http://www.baidu.com/img.png
        String loadingImageHttpPath = data.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_LOGO_LOADING));
        // Follows the same caching rule as the login image, under the Logo_Loading key and with
        // its own show flag.
        String loadingImageKey = (String) SharedPreferencesUtil.getValue(mActivity, "logo_picture", "Logo_Loading", "");

        String oldHttpPath = "";
        String oldLocalPath = "";
        if (loadingImageKey != null && !"".equals(loadingImageKey.trim())) {
            String[] strings = loadingImageKey.split(",mingxu");
            if (strings.length == 2) {
                oldLocalPath = strings[1];
                if (oldLocalPath != null && new File(oldLocalPath).isFile()) {
                    oldHttpPath = strings[0];
                }

            }
        }

        if (!oldHttpPath.equals(loadingImageHttpPath)) {
            HttpBitmapRequest bitmapRequest = new HttpBitmapRequest(mActivity,
                    loadingImageHttpPath, FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH,
                    PATokenManager.getInstance());
            bitmapRequest.setData("Logo_Loading", loadingImageHttpPath, oldLocalPath);
            bitmapRequest.setHttpListener(this);
            HttpConnector.sendHttpRequest(bitmapRequest);
        }
        String enrollSwitch = data.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_LOGO_LOADING_CONTROL));
        // 1，为展示
        if ("1".equals(enrollSwitch)) {
            SharedPreferencesUtil.setValue(mActivity, "logo_picture", "Logo_loading_enroll", true);
        } else {
            SharedPreferencesUtil.setValue(mActivity, "logo_picture", "Logo_loading_enroll", false);
        }
    }

    /**
     * 自动检测升级处理
     */
    private void checkUpdateByAuto(PAHashMap<String, Object> data, Context context) {
        // Starts as true so that a version missing from the upgrade list gets the same flag as a
        // forced update.
        boolean isGrayVerson = true;
        PALog.i(TAG, "checkUpdateByAuto  自动检测    版本号更新");
        int currentVersionCode = getLocalVersionCode(context);
        int lastVersionCode = Integer.parseInt(data.getStringBykey(Tools
                .getKey(KEY_APPLICATION, KEY_LATEST_VERSION)));
        PALog.i(TAG, "checkUpdateByAuto  自动检测    版本号更新  当前版本号:"
                + currentVersionCode + "  lastVersion:" + lastVersionCode);
        // The forced-update text is the default; the advice branch replaces it with the entry's
        // own details.
        String updateDetails = data.getStringBykey(Tools
                .getKey(KEY_APPLICATION, KEY_FORCE_UPDATE_DETAILS));
        String address = data.getStringBykey(Tools.getKey(KEY_APPLICATION,
                KEY_UPDATE_ADDRESS));
        PAHashMap<String, Object> version;

        if (currentVersionCode < lastVersionCode) {

            version = getUpdateVersion(data, currentVersionCode);
            String needClearData = data.getStringBykey(Tools.getKey(KEY_APPLICATION, KEY_IS_UPDATE_DB));
            // Boolean.parseBoolean is true only for "true", ignoring case; a missing value counts
            // as false.
            if (Boolean.parseBoolean(needClearData)) {

                SharedPreferencesUtil.setValue(mActivity, "update_app", "NeedClearDataVersionCode",
                        lastVersionCode);
            }
            if (version == null) {
                PALog.i(TAG, "checkUpdateByAuto  自动检测  强制更新  如果不存在列表当中");
            } else {
                String updateState = version.getStringBykey(KEY_UPDATE_STATE);
                if (VALUE_UPDATE_STATE_ADVICE.equals(updateState)) {
                    PALog.i(TAG, "checkUpdateByAuto  自动检测  建议升级");
                    // The stored values default to -1 and false, so on a first check the stored
                    // code never equals a real latest code and the prompt is shown.
                    int localLatestVersionCode = (Integer) SharedPreferencesUtil.getValue(mActivity, "update_app", "LocalLatestVersionCode", -1);
                    boolean alertFlage = (Boolean) SharedPreferencesUtil.getValue(mActivity, "update_app", "AlertFlag", false);
                    updateDetails = version.getStringBykey(KEY_UPDATE_DETAILS);
                    // Installed 118, latest 120, a list entry for 118 with state "0", stored
                    // LocalLatestVersionCode 120 and AlertFlag false: the method returns with no
                    // dialog.
                    if (localLatestVersionCode == lastVersionCode
                            && !alertFlage) {
                        PALog.i(TAG,
                                "checkUpdateByAuto  自动检测  建议升级  不再提醒");
                        changeExcuteAuto(true);
                        return;
                    }
                    PALog.i(TAG, "checkUpdateByAuto  自动检测  建议升级  提醒");
                    isGrayVerson = false;
                } else if (VALUE_UPDATE_STATE_FORCE.equals(updateState)) {
                    PALog.i(TAG, "checkUpdateByAuto  自动检测  强制升级");
                    isGrayVerson = true;
                } else if (VALUE_UPDATE_STATE_NOTHING.equals(updateState)) {
                    PALog.i(TAG, "checkUpdateByAuto  自动检测  不做任何事情");
                    changeExcuteAuto(true);
                    return;
                } else {
                    // Unknown states prompt with isGrayVerson false, like advice but without the
                    // don't-remind check.
                    isGrayVerson = false;
                }
            }
            // An absent or finishing activity gets no dialog, and isExcuteAuto is left unchanged
            // on this path.
            if (mActivity != null && !mActivity.isFinishing()) {
                showCheckVersionDialog(context, updateDetails, isGrayVerson, false, address, lastVersionCode);
            }
        } else {
            // The installed build is the latest or newer, so the automatic check is marked done.
            changeExcuteAuto(true);
        }


    }


    /***
     * 显示升级提示dialog
     */
    private void showCheckVersionDialog(final Context context, String updateDetails, final boolean isGrayVerson, final boolean isByUser, final String address, int lastVersionCode) {
    }


    /**
     * 获取本地程序的版本号
     */
    public static int getLocalVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    16384).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            PALog.e(TAG, "getLocalVersionCode  获取应用版本号失败");
        }
        return versionCode;
    }

    /**
     * 获取本地程序的版本名
     */
    public static String getLocalVersionName(Context context) {
        // Adds a "V" prefix, so versionName 2.3.1 gives V2.3.1; the result is an empty string when
        // the lookup fails.
        String versionName = "";
        try {
            versionName = "V" + context.getPackageManager().getPackageInfo(context.getPackageName(),
                    16384).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            PALog.e(TAG, "getLocalVersionCode  获取应用版本号失败");
        }
        return versionName;
    }

    /**
     * 在升级列表中查找当前版本对应的配置
     */
    private PAHashMap<String, Object> getUpdateVersion(PAHashMap<String, Object> data, int currentVersionCode) {
        // Upgrade entries sit under the Element key. The result is the first entry whose version
        // equals the installed code exactly. It is null when the list is missing or nothing
        // matches.
        List<PAHashMap<String, Object>> list = data.getListByKey(Tools.getKey(KEY_APPLICATION, KEY_UPGRADE_LIST), KEY_ELEMENT);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                PAHashMap<String, Object> hashMap = list.get(i);
                if (hashMap != null) {
                    // A non-numeric version field throws NumberFormatException, which ends the
                    // search.
                    int version = Integer.parseInt(hashMap.getStringBykey(KEY_VERSION));
                    if (currentVersionCode == version) {
                        return hashMap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * checkUpdateByAuto sets this to true on its early returns and when no newer version exists.
     */
    public void changeExcuteAuto(boolean isExcuteAuto) {
        this.isExcuteAuto = isExcuteAuto;
    }

    /**
     * If config is already loaded, the callback runs at once on the caller's thread; otherwise it
     * replaces any earlier pending callback. It runs while the lock is held, so it must not wait
     * on another thread that needs this lock.
     */
    public void setLoadFinishCallback(LoadFinishCallback l) {
        synchronized (LOCK_OBJECT) {
            PALog.v(TAG, "setLoadFinishCallback  正在检查是否已经加载完成config");
            if (mResponseData != null) {
                PALog.v(TAG, "setLoadFinishCallback  config已经加载完成，直接回调");
                l.onFinish();
            } else {
                PALog.v(TAG, "setLoadFinishCallback  config没有加载完成，等待回调");
                mFinishCallback = l;
            }

        }
    }

    /**
     * Stores the config and fires the pending callback once, then clears it so a later call does
     * not run it again.
     */
    private void setReponseData(PAHashMap<String, Object> data) {
        synchronized (LOCK_OBJECT) {
            mResponseData = data;
            if (mFinishCallback != null) {
                PALog.v(TAG, "setLoadFinishCallback  config刚刚加载完成，直接回调");
                mFinishCallback.onFinish();
                mFinishCallback = null;
            }
        }
    }

    /**
     * Notified once config is available, either straight away or when setReponseData runs.
     */
    public interface LoadFinishCallback {
        public void onFinish();
    }

    public interface UserCheckVersionListener {
        public void onFinish();
    }
}
