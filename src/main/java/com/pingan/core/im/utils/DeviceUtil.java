/*
 * Collects device and app facts for the IM layer: version name, manufacturer, model, OS release,
 * screen figures, Wi-Fi details, storage state and a persistent device id. The id builders read a
 * cached value from the "device" store first, and only on a miss try MAC, then IMEI, then a random
 * UUID. They hash the first source found with PASHA1 and write the result back under "deviceId-1".
 * Below Android M the MAC comes from WifiManager; from M on it comes from sysfs through
 * getMacForM, which falls back to eth0 via loadFileAsString. The IMEI keeps its own cache in the
 * "preference" SharedPreferences file.
 */
package com.pingan.core.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.pingan.core.im.log.PALog;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Log tag shared by every method here, the simple class name.
     */
    static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * Looks up this app's own package with no flags and returns its versionName; if the lookup
     * throws NameNotFoundException, the error is logged at debug level and null is returned.
     */
    public static String getVersionName(Context context) {

        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            PALog.d(TAG, e.toString());
        }
        return version;
    }

    /**
     * Substitutes "unknown" when Build.MANUFACTURER is null or empty, so callers never get null or
     * an empty string from this method.
     */
    public static String getManufacturer() {

        String manufacturer = Build.MANUFACTURER;

        if (manufacturer == null || "".equals(manufacturer)) {
            manufacturer = "unknown";
        }

        return manufacturer;
    }

    /**
     * Applies the same "unknown" rule to Build.MODEL; if reading it throws, the exception is
     * swallowed and the initial empty string is returned.
     */
    public static String getModel() {
        String device_model = "";
        try {
            device_model = Build.MODEL;
            if (device_model == null || "".equals(device_model)) {
                device_model = "unknown";
            }
        } catch (Exception ex) {
        }

        return device_model;
    }

    public static int getResolutionWidth(Activity activity) {
        // Goes through the activity's WindowManager, so the activity must be able to supply its
        // default display.
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    public static int getScreenDensityDPI(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // A fresh DisplayMetrics is filled by getMetrics, and densityDpi is then read from it.
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * Returns Build.VERSION.RELEASE, or "unknown" when it is null or empty; if reading it throws,
     * the error is logged and null is returned.
     */
    public static String getOSVersion() {
        String os_version = null;
        try {
            os_version = Build.VERSION.RELEASE;
            if (os_version == null || "".equals(os_version)) {
                os_version = "unknown";
            }
        } catch (Exception ex) {
            PALog.e(TAG, ex.toString());
        }

        return os_version;
    }

    /**
     * Once a non-empty value is stored under "deviceIdForZZ" in the "device" store, it is returned
     * as is and never rebuilt. Building it calls the flag overload of getDeviceId, which shares
     * the "deviceId-1" entry with getDeviceId(Context).
     */
    public static String getDeviceIdForZZ(Context context) {
        String deviceId =(String) SharedPreferencesUtil.getValue(context, "device",
        		"deviceIdForZZ", "");
        // Only a missing or empty cached value triggers a rebuild; the ANDROID_ID from
        // Settings.Secure becomes a suffix, or nothing when it is null or empty.
        if (TextUtils.isEmpty(deviceId)) {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(android_id)) {
                android_id = "";
            }
            // If "deviceId-1" already holds a value, that value is used unchanged as the prefix;
            // otherwise the MAC, IMEI, UUID order is followed, giving for example "AMAC_" plus the
            // hash, then the ANDROID_ID.
            deviceId = getDeviceId(context, true, true, true) + android_id;
            PALog.i("getDeviceIdForZZ  , ", "deviceId :   " + deviceId);
            SharedPreferencesUtil.setValue(context,"device", 
            		"deviceIdForZZ", deviceId);
        }

        return deviceId;
    }

    /**
     * Returns the cached device id, or builds one from the MAC address, IMEI or a random UUID and caches it.
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // The cache is read first, and a non-empty stored id wins over every hardware source, so
        // later changes to the MAC or IMEI do not change the returned id.
        String deviceId = (String) SharedPreferencesUtil.getValue(context,"device", 
        		"deviceId-1", "");

        if (!TextUtils.isEmpty(deviceId)) {
            PALog.i(TAG, "deviceid get cache:" + deviceId);
        } else {
            if (TextUtils.isEmpty(deviceId)) {
                String mac = "";
                // Below API 23 (M) the MAC comes from WifiManager; from M on it is read from sysfs
                // by getMacForM.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    mac = getLocalMacAddress(context);
                } else {
                    mac = getMacForM();
                }

                if (mac != null && !"".equals(mac)) {
                    PALog.i(TAG, "OS VERSION:" + android.os.Build.VERSION.SDK_INT
                            + "  getDeviceId mac:" + mac);
                    // The "AMAC_", "AIMEI_" and "AUUID_" prefixes record which source produced the
                    // hash; each later step runs only while deviceId is still empty.
                    deviceId = "AMAC_" + PASHA1.sha1Hash(mac);
                }
            }

            if (TextUtils.isEmpty(deviceId)) {
                String imei = getIMEI(context);
                if (imei != null && !"".equals(imei)) {
                    PALog.i(TAG, "TAG==getDeviceId==imei===" + imei);
                    deviceId = "AIMEI_" + PASHA1.sha1Hash(imei);
                }
            }

            // getUUID always returns 32 hex characters, so this last step always has non-empty
            // input.
            if (TextUtils.isEmpty(deviceId)) {
                String uuid = getUUID();
                if (uuid != null && !"".equals(uuid)) {
                    PALog.i(TAG, "TAG==getDeviceId==uuid===" + uuid);
                    deviceId = "AUUID_" + PASHA1.sha1Hash(uuid);
                }
            }

            // The freshly built id is written back, so the next call takes the cache branch.
            SharedPreferencesUtil.setValue(context, "device", 
            		"deviceId-1", deviceId);
            PALog.i(TAG, "deviceId generate:" + deviceId);
        }

        return deviceId;
    }

    /**
     * Returns the cached device id, or builds one from the sources enabled by the flags and caches it.
     * 
     * @param context
     * @param flagMac
     * @param flagImei
     * @param flagUuid
     * @return
     */
    public static String getDeviceId(Context context, boolean flagMac, boolean flagImei,
            boolean flagUuid) {
        // The cache is consulted before any flag is checked, so a stored id is returned even when
        // every flag is false.
        String deviceId = (String) SharedPreferencesUtil.getValue(context, "device", "deviceId-1", "");

        if (!TextUtils.isEmpty(deviceId)) {
            PALog.i(TAG, "deviceid get cache:" + deviceId);
        } else {

            // Only sources whose flag is set are tried, in the same MAC, IMEI, UUID order. With
            // every flag false, an empty id is passed to the cache and returned.
            if (TextUtils.isEmpty(deviceId) && flagMac) {
                // Mac
                String mac = "";
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    mac = getLocalMacAddress(context);
                } else {
                    mac = getMacForM();
                }

                if (mac != null && !"".equals(mac)) {
                    PALog.i(TAG, "OS VERSION:" + android.os.Build.VERSION.SDK_INT
                            + "  getDeviceId mac:" + mac);
                    deviceId = "AMAC_" + PASHA1.sha1Hash(mac);
                }
            }

            if (TextUtils.isEmpty(deviceId) && flagImei) {
                // imei
                String imei = getIMEI(context);
                if (imei != null && !"".equals(imei)) {
                    PALog.i(TAG, "TAG==getDeviceId==imei===" + imei);
                    deviceId = "AIMEI_" + PASHA1.sha1Hash(imei);
                }
            }

            if (TextUtils.isEmpty(deviceId) && flagUuid) {
                // uuid
                String uuid = getUUID();
                if (uuid != null && !"".equals(uuid)) {
                    PALog.i(TAG, "TAG==getDeviceId==uuid===" + uuid);
                    deviceId = "AUUID_" + PASHA1.sha1Hash(uuid);
                }
            }

            // An empty id stored here still fails the isEmpty check on the next call, which then
            // rebuilds.
            SharedPreferencesUtil.setValue(context, "device",
                    "deviceId-1", deviceId);
            PALog.i(TAG, "deviceId generate:" + deviceId);
        }

        return deviceId;
    }

    /**
     * Reads the MAC address from sysfs; used on Android M and later.
     * 
     * @return
     */
    public static String getMacForM() {
        String mac = "";
        String line = "";
        LineNumberReader lnr = null;
        Process pro = null;
        try {
            // cat /sys/class/net/wlan0/address 
            pro = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            // The cat child process's standard output is read; the loop below keeps only the first
            // line, trimmed, and stops at end of stream.
            InputStreamReader ir = new InputStreamReader(pro.getInputStream());
            lnr = new LineNumberReader(ir);
            while (true) {
                if (line != null) {
                    line = lnr.readLine();
                    if (line != null) {
                        mac = line.trim();

                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed whether or not reading succeeded.
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (pro != null) {
                pro.destroy();
            }
        }
        // fall back to the eth0 address
        if (mac == null || "".equals(mac)) {
            try {
                String macAddress = "";
                // Keeps the first 17 characters, the length of a colon-separated six-byte address,
                // upper-cased; a missing file or shorter content throws and is caught, leaving mac
                // empty. Only this fallback upper-cases; the wlan0 value keeps its case.
                macAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0,17);
                mac = macAddress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mac;
    }

    /**
     * File to String
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public static String loadFileAsString(String filePath) throws Exception {
        // Reads the whole file through loadReaderAsString, then closes the reader; an open or read
        // failure propagates to the caller.
        FileReader reader = new FileReader(filePath);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Reader to String
     *
     * @param reader
     * @return
     * @throws Exception
     */
    public static String loadReaderAsString(Reader reader) throws Exception {
        // Appends 4096-character chunks until read returns -1; the reader is not closed here, so
        // the caller owns it.
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLen = reader.read(buffer);
        while (readLen >= 0) {
            builder.append(buffer, 0, readLen);
            readLen = reader.read(buffer);
        }
        return builder.toString();
    }

    private static SharedPreferences getSharedPreferences(Context mContext) {
        // Backs only the IMEI cache, in the private "preference" file.
        SharedPreferences preferences = mContext.getSharedPreferences("preference",
                Context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * Returns the cached IMEI, or reads it from the TelephonyManager and caches it.
     * 
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        // An empty or absent cached value triggers a fresh TelephonyManager.getDeviceId read,
        // stored before it is returned; if anything throws, nothing is cached and null is
        // returned.
        String imei = getSharedPreferences(context).getString("imei",
                null);
        if (!TextUtils.isEmpty(imei)) {
            PALog.i(TAG, "imei get cache:" + imei);
        } else {
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = mTelephonyMgr.getDeviceId();

                getSharedPreferences(context).edit().putString("imei",
                        imei).commit();
                PALog.i(TAG, "imei generate:" + imei);
            } catch (Exception e) {
                PALog.e(TAG, e.toString());
                imei = null;
            }
        }
        return imei;
    }

    private static String getUUID() {
        // UUID.toString gives the 36-character 8-4-4-4-12 form with hyphens at indexes 8, 13, 18
        // and 23; the substrings skip those four, leaving 32 hex characters.
        String s = UUID.randomUUID().toString();
        return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23)
                + s.substring(24);
    }

    /**
     * Wifi MAC address
     * 
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        // Returns whatever WifiInfo.getMacAddress reports, or null if the Wi-Fi service or
        // connection-info lookup throws.
        String macAddress = null;

        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            PALog.e(TAG, e.toString());
        }
        return macAddress;
    }

    /**
     * Wifi ssid
     * 
     * @param context
     * @return
     */
    public static String getLocalWifiName(Context context) {
        // Same null-on-exception pattern; the SSID is returned exactly as WifiInfo gives it.
        String wifiName = null;

        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiName = wifiInfo.getSSID();
        } catch (Exception e) {
            PALog.e(TAG, e.toString());
        }
        return wifiName;
    }

    /**
     * Wifi bssid
     * 
     * @param context
     * @return
     */
    public static String getLocalWifiBssid(Context context) {
        // Same null-on-exception pattern for the BSSID of the current connection.
        String wifiBssid = null;

        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiBssid = wifiInfo.getBSSID();
        } catch (Exception e) {
            PALog.e(TAG, e.toString());
        }
        return wifiBssid;
    }

    public static boolean isExistsSDCard() {
        // True only for the MEDIA_MOUNTED state; a read-only mount reports a different state and
        // gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
