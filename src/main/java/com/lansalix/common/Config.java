/*
 * Holds the device-management client's server endpoints, JSON request templates and small
 * persistence helpers. The endpoint URLs are concatenated from DOMAIN and URLPATH once, when the
 * class initialises, so reassigning the public DOMAIN later does not change them. The JSON
 * templates are %s templates filled in field order: PHONE_BASEINFO takes fourteen values, and its
 * OsType is fixed. setValue and getValue share the private "netstatus" preferences file.
 */
package com.lansalix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pingan.core.im.PAConfig;

import java.util.UUID;

/**
 * 配置参数
 */
public class Config {
	
    public static boolean isDebug = true;


    /**
     * 域名
     */
	public  static String DOMAIN =  PAConfig.getDomain();

    /**
     * 路径
     */
	public  static  String URLPATH = "/mlink-mdm/services/";

    /**
     * 基本信息上报
     */
    public static final String URLBASEINFO = DOMAIN+URLPATH+"deviceBaseInfo/";

    /**
     * 内部存储上传

     */
    public static final String URLINTERNALSTORAGE = DOMAIN+URLPATH+"mdmDataWipe/detect";

    /**
     * 数据清除后的更新状态
     */

    public static final String URLDATACLEARUPDATE = DOMAIN+URLPATH+"mdmDataWipe/update";


    /**
     * 剪贴板内容回传

     */
    public static final String CLIPBOARDURL = DOMAIN+URLPATH+"clipBoardContent/";

    /**
     * 基本信息post

     */
    public static final String PHONE_BASEINFO = "{"+
            "\"UserId\": \"%s\","+
            "\"ClientVersion\": \"%s\","+
            "\"ClientName\": \"%s\","+
            "\"IMEI\": \"%s\","+
            "\"IMSI\": \"%s\","+
            "\"CpuInfo\": \"%s\","+
            "\"ModelName\": \"%s\","+
            "\"ManufacturerName\": \"%s\","+
            "\"SoftSDK\": \"%s\","+
            "\"OSVersion\": \"%s\","+
            "\"DeviceName\": \"%s\","+
            "\"IsRoot\":\"%s\","+
            "\"PhoneNumber\": \"%s\","+
            "\"UDID\": \"%s\","+
            "\"OsType\": \"android\""+
            "}";


    /**
     * 内部存储状态上传参数
     */

    public static final String CLEAR_INTERNALSTORAGE = "{"+
            "\"UserId\": \"%s\","+
            "\"UDID\": \"%s\""+
            "}";


    /**
     * 清除数据回调参数
     */
    public static final String CLEAR_CALLBACK ="{"+
            "\"CmdId\": \"%s\""+
            "}";

    /**
     * 存储的状态表
     */
    private static final String PREFS_FILE = "netstatus";


    /**
     * 延迟时间
     */
	  public static final int DELAY = 60*1000;


     /**
      * 声明一个UDID
      */

    public static UUID loadUDID(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // String concatenation turns a null id into the text "null", so a missing value still
        // hashes to a fixed number instead of throwing.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        long fromTime = androidId.hashCode();
        // The device-id hash is shifted into the upper 32 bits and ORed with the SIM serial hash,
        // while the Android-id hash alone forms the most significant half of the UUID, so the
        // result stays the same as long as the three source strings do.
        long toTime = ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode();
        return new UUID(fromTime,toTime);
    }

    /**
     * 向共享参数表写数据
     * @param key
     * @param value
     * @param context
     */
    public static void setValue(String key, String value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // Mode 0 keeps the file private to the app; commit writes synchronously and its success
        // flag is dropped.
        editor.commit();
    }

    /**
     * 从共享参数表取数据
     * @param key
     * @param defStr
     * @param context
     * @return
     */
    public  static String getValue(String key, String defStr, Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, 0);

        // Returns defStr when the key has never been written to "netstatus".
        return sp.getString(key, defStr);
    }


    /**
     * 白名单
     */
    public static final String WHITELIST = "strategy,strategytime," +
            "INSTALLATION,enroll.mobileconfig," +
            "emm_pubkey_svpn.enc.key,emm_pubkey_sxf.key";

}
