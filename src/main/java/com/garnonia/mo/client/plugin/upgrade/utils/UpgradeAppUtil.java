/*
 * Static helpers behind the upgrade flow. Version strings are turned into plain numbers or into
 * dotted form. The installed version is read from the package manager through the PAIMApi
 * application context, and hasNewVersion compares it part by part with the version in
 * UpgradeAppManager's shared upgradeData. getAppDownLoadPath picks and creates the folder for
 * downloads. installAPK hands a file to the system installer only after it exists and its signing
 * certificates match those of the running app.
 */
package com.garnonia.mo.client.plugin.upgrade.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/**
 * 更新的工具
 */
public class UpgradeAppUtil {

    /**
     * 格式化版本号从 xxx.xxx.xxx 到 xxxxxx
     * */
    public static int formatVersionName(String versionName) {
        // Dots are removed and the rest is parsed, e.g. "2.10.3" gives 2103; null, empty or
        // non-numeric input gives 0.
        if (!TextUtils.isEmpty(versionName)) {
            versionName = versionName.replace(".", "");
            try {
                return Integer.parseInt(versionName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 格式化版本号从xxxxxx 到xxx.xxx.xxx
     * */
    public static String formatVersionCode(String versionCode) {
        // Puts a dot between every pair of characters, e.g. "213" gives "2.1.3"; null or empty
        // input gives an empty string.
        String version = "";
        if (!TextUtils.isEmpty(versionCode)) {
            char[] chars = versionCode.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (i < (chars.length - 1)) {
                    version += chars[i] + ".";
                } else {
                    version += chars[i];
                }
            }
        }
        return version;
    }

    /**
     * Reads versionCode from this app's own package; 0 is returned if the lookup throws
     * NameNotFoundException.
     */
    public static int getAppVersionCode() {
        int appVersionCode = 0;
        try {
            Context context = PAIMApi.getInstance().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    /**
     * Same lookup as getAppVersionCode but for versionName; an empty string is returned on
     * NameNotFoundException.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            Context context = PAIMApi.getInstance().getApplicationContext();
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Builds a VIEW intent with the APK MIME type for the given file, flagged NEW_TASK so it can
     * be started from a context that is not an activity.
     */
    public static Intent getPackageInstallIntent(File file) {
        Uri data = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Wraps the app's launcher intent in a PendingIntent with request code 0 and no flags.
     */
    public static PendingIntent getHomeIntent(Context context) {
        Intent notifyIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        return appIntent;
    }

    /**
     * 获取APP下载路径
     */
    public static String getAppDownLoadPath() {
        String downLoadPath = "";

        Context context = PAIMApi.getInstance().getApplicationContext();

        // With external storage mounted, the app's external cache is used, or a fixed folder under
        // the external storage root when that cache is unavailable; without it, the internal cache
        // is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (context != null && context.getExternalCacheDir() != null) {
                downLoadPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "download";
            } else {
                downLoadPath = Environment.getExternalStorageDirectory() + File.separator + "enterprise/download";
            }
        } else {
            if (context != null && context.getCacheDir() != null) {
                downLoadPath = context.getCacheDir().getAbsolutePath() + File.separator + "download";
            }
        }

        // The directory is created if it is absent; if creation fails, an empty path is returned
        // instead.
        if (!TextUtils.isEmpty(downLoadPath)) {
            File file = new File(downLoadPath);
            if (!file.exists() && !file.mkdirs()) {
                downLoadPath = "";
            }
        }
        return downLoadPath;
    }

    /**
     * 检查是否存在新版本
     */
    public static boolean hasNewVersion() {
        // Reads the shared upgradeData from UpgradeAppManager; with none loaded, the answer is
        // false.
        UpgradeData upgradeData = UpgradeAppManager.getInstance().upgradeData;
        if (null != upgradeData) {
            String versionName = getAppVersionName();
            String serVersion = upgradeData.version;

            boolean hasNewVersion = false;
            try {
                // Both strings need at least one dot, otherwise no new version is reported.
                if (TextUtil.isEmpty(versionName) || TextUtil.isEmpty(serVersion) || !versionName.contains(".") || !serVersion.contains(".")) {
                    return hasNewVersion;
                }
                // Dots become # before the split, because split treats a bare dot as a regex that
                // matches any character.
                versionName = versionName.replace(".", "#");
                serVersion = serVersion.replace(".", "#");
                String[] arr1 = versionName.split("#");
                String[] arr2 = serVersion.split("#");
                // Parts are compared as numbers from left to right, and the first difference
                // decides, e.g. installed 2.9.1 against server 2.10.0 stops at 9 < 10 and reports
                // true.
                for (int i = 0; i < arr1.length; i++) {
                    int v1 = Integer.parseInt(arr1[i]);
                    int v2 = Integer.parseInt(arr2[i]);
                    if (v1 < v2) {
                        hasNewVersion = true;
                        break;
                    }
                    if (v1 > v2) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PALog.e("UpgradeAppUtil", "versionName = " + versionName + ",serVersion = " + serVersion);
                // When a part is not numeric or the server string has fewer parts, any difference
                // between the two strings counts as a new version.
                hasNewVersion = !versionName.equals(serVersion);
            }
            return hasNewVersion;
        }
        return false;
    }

    /**
     * Data counts as complete only when it exists and has a non-empty download URL.
     */
    public static boolean isCompleteData(UpgradeData data) {
        return !(data == null || TextUtil.isEmpty(data.url));
    }

    /**
     * 相差超过1天return true
     */
    public static boolean isBeyondOneDay(long checkTime, long currTime) {
        // Only the day of the year is compared, in the default time zone, so 23:50 on one day and
        // 00:10 the next already count as beyond one day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(checkTime);
        int checkDay = c.get(Calendar.DAY_OF_YEAR);
        c.setTimeInMillis(currTime);
        int currDay = c.get(Calendar.DAY_OF_YEAR);
        int diff = Math.abs(currDay - checkDay);
        if (diff >= 1) {
            return true;
        }
        return false;
    }

    /**
     * 安装
     */
    public static void installAPK(Context context, UpgradeData data, final String filePath) {
        // Each failure shows the same upgrade_install_fail toast. The file is deleted when data is
        // null, the signature differs or an exception occurs, but it is kept when it is simply
        // missing.
        File file = null;
        try {
            if (null == data) {
                Toast.makeText(context, R.string.upgrade_install_fail, Toast.LENGTH_SHORT).show();
                file = new File(filePath);
                if (file != null && file.exists()) {
                    file.delete();
                }
            } else {
                file = new File(filePath);
                if (!file.exists()) {
                    Toast.makeText(context,R.string.upgrade_install_fail,Toast.LENGTH_SHORT).show();
                } else if (!hasSameSignature(context, file)) {
                    Toast.makeText(context, R.string.upgrade_install_fail, Toast.LENGTH_SHORT).show();
                    file.delete();
                } else {
                    // Only an existing file that is signed like the running app reaches the system
                    // installer.
                    context.startActivity(UpgradeAppUtil.getPackageInstallIntent(file));
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.upgrade_install_fail, Toast.LENGTH_SHORT).show();
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * 安装包的签名是否与当前应用一致
     */
    private static boolean hasSameSignature(Context context, File file) {
        // The certificates of the archive and of the installed app must both be non-empty and
        // equal as sets, so their order does not matter; missing package info or any exception
        // gives false.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            PALog.e("UpgradeAppUtil", e.toString());
            return false;
        }
    }
}
