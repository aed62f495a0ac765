/*
 * Gathers device, SIM, memory, CPU, network and build details, with each method working on its own
 * and no state shared beyond the two /proc paths. Package lookups swallow errors and return 0 or
 * "". The /proc readers return -1 or null when the file cannot be read. The Build getters hand
 * back the static field unchanged.
 */
package com.lansalix.pingan.mdm.util;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;

/**
 * 设备信息类
 *
 */

public class PhoneTools {

    /**
     * Linux procfs files; only their first line is read.
     */
    private static final String FILE_MEMORY = "/proc/meminfo";
    private static final String FILE_CPU = "/proc/cpuinfo";

    /**
     * 获取应用程序的版本号.
     *
     * @param context
     * @return
     */
    public static int getClientVersion(Context context) {
        // Stays 0 if the package lookup throws.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * 获取应用程序版本的名字
     *
     * @param context
     * @return
     */
    public static String getClientName(Context context) {
        // Stays "" if the lookup throws.
        String versionCode = "";
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * 获取手机IMEI需要加权限<uses-permission
     * android:name="android.permission.READ_PHONE_STATE"></uses-permission>
     *
     * @param context
     * @return
     */
    public final static String getIMEI(Context context) {
        String ret = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A null device id, or one equal to the compared string, is reported as "0", so callers
        // get a non-null value.
        if (ret == null || ret.equals("000000000000000"))
            ret = "0";
        return ret;
    }

    /**
     * 获取SIM卡序列号 需要加权限<uses-permission
     * android:name="android.permission.READ_PHONE_STATE"></uses-permission>
     *
     * @param context
     * @return
     */
    public final static String getIMSI(Context context) {
        String ret = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getSimSerialNumber();
        // Returns the SIM serial number, normalized the same way as in getIMEI.
        if (ret == null || ret.equals("000000000000000"))
            ret = "0";
        return ret;
    }

    public final static String getPhoneNumber(Context context) {
        // Returned as is, without the "0" substitution, so it may be null.
        return ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    /**
     * 获取用户SIM卡的IMSI码
     *
     * @param context
     * @return
     */
    public final static String getSubscriberId(Context context) {
        // Returned as is, so it may be null.
        return ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    /**
     * 检测SDCard卡是否可用。
     */
    public synchronized static boolean detectSDCardAvailability() {
        boolean success = false;
        try {
            // Probes storage by creating an empty file under /sdcard, named after the current
            // milliseconds, and deleting it again. The result is only what createNewFile reported,
            // and any exception gives false. Synchronizing keeps two calls in the same millisecond
            // from racing for one name.
            String fileName = "/sdcard/" + (new Date()).getTime() + ".test";
            File f = new File(fileName);
            success = f.createNewFile();
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 获取可用内存大小(兆)
     *
     * @param context
     * @return
     */
    public static long getFreeMem(Context context) {
        long free = 0;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(minfo);
        // availMem is in bytes, and two integer divisions give whole megabytes: 1,610,612,736
        // bytes becomes 1536.
        free = minfo.availMem / 1024 / 1024;
        return free;
    }

    /**
     * 获取总内存大小
     *
     * @param context
     * @return
     */
    public static long getTotalMem(Context context) {
        long totalMem = -1;
        try {
            FileReader fileReader = new FileReader(FILE_MEMORY);

            BufferedReader bufferedReader = new BufferedReader(fileReader);

            // The first line has the form "MemTotal:   3858000 kB". Splitting on whitespace takes
            // index 1, and dividing by 1024 gives megabytes: 3858000 becomes 3767.
            String memoryLine = bufferedReader.readLine();
            bufferedReader.close();
            String subMemoryLine = memoryLine.split("\\s+")[1];

            totalMem = Long.valueOf(subMemoryLine) / 1024;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return totalMem;
    }

    /**
     * 获取CPU信息
     *
     * @return
     */
    public static String getCpuInfo() {
        String cpuInfo = null;
        try {
            FileReader fileReader = new FileReader(FILE_CPU);

            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String cpuLine = bufferedReader.readLine();
            bufferedReader.close();
            // Splits the first line at the first colon followed by whitespace. The limit of 2
            // keeps any later colons in the value: "Processor\t: ARMv7 Processor rev 3 (v7l)"
            // yields "ARMv7 Processor rev 3 (v7l)".
            cpuInfo = cpuLine.split(":\\s+", 2)[1];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cpuInfo;
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getModelName() {

        String model = android.os.Build.MODEL;

        return model;
    }

    /**
     * 得到手机厂家名称
     */
    public static String getManufacturerName() {
        String mf = android.os.Build.MANUFACTURER;

        return mf;
    }

    /**
     * 得到手机的SDK
     */
    public static String getSoftSDK() {
        // The API level as a string, as reported by the running device.
        String sdk = android.os.Build.VERSION.SDK;

        return sdk;
    }

    /**
     * 得到手机的系统软件版本号
     */
    public static String getSoftSDKVersion() {
        // The user-visible OS release string.
        String sdkVer = android.os.Build.VERSION.RELEASE;

        return sdkVer;
    }

    /**
     * 得到手机的产品名
     */
    public static String getProduct() {
        String pr = android.os.Build.PRODUCT;

        return pr;
    }

    /**
     * 得到手机的CPU_ABI
     */
    public static String getCPU_ABI() {
        // Primary native ABI; getCPU_ABI2 returns the secondary one.
        String cpu_abi = android.os.Build.CPU_ABI;

        return cpu_abi;
    }

    /**
     * 得到手机的CPU_ABI2
     */
    public static String getCPU_ABI2() {
        String cpu_abi2 = android.os.Build.CPU_ABI2;

        return cpu_abi2;
    }

    /**
     * 得到手机的TAGS
     */
    public static String getTAGS() {
        String tags = android.os.Build.TAGS;

        return tags;
    }

    /**
     * 得到手机的VERSION_CODES_BASE
     */
    public static int getVERSION_CODES_BASE() {
        // VERSION_CODES.BASE is the constant 1 and does not reflect the running device.
        int vcb = android.os.Build.VERSION_CODES.BASE;

        return vcb;
    }

    /**
     * 得到手机的DEVICE
     */
    public static String getDEVICE() {
        String dv = android.os.Build.DEVICE;

        return dv;
    }

    /**
     * 得到手机的DISPLAY
     */
    public static String getDISPLAY() {
        String dsp = android.os.Build.DISPLAY;

        return dsp;
    }

    /**
     * 得到手机的BRAND
     */
    public static String getBRAND() {
        String bd = android.os.Build.BRAND;

        return bd;
    }

    /**
     * 得到手机的BOARD
     */
    public static String getBOARD() {
        String bd = android.os.Build.BOARD;

        return bd;
    }

    /**
     * 得到手机的FINGERPRINT
     */
    public static String getFINGERPRINT() {
        String fp = android.os.Build.FINGERPRINT;

        return fp;
    }

    /**
     * 得到手机的ID
     */
    public static String getBuildID() {
        String id = android.os.Build.ID;

        return id;
    }

    /**
     * 得到手机的USER
     */
    public static String getBuildUSER() {
        String user = android.os.Build.USER;

        return user;
    }

    /**
     * 获取本地的MAC地址
     * <p/>
     * 需要添加<uses-permission
     * android:name="android.permission.ACCESS_WIFI_STATE"/> 权限
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Reads the MAC of the Wi-Fi interface from its current connection info.
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取本地ip地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        String ipaddress = null;
        try {
            // Walks every interface in enumeration order and returns the first non-loopback
            // address, IPv4 or IPv6, that it finds. Returns null when there is none, or after
            // logging a SocketException.
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所有的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        ipaddress = ip.getHostAddress().toString();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {
            UtilLog.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    public static String getAndroidID(ContentResolver resolver) {
        // Reads the ANDROID_ID key through the given resolver.
        return Settings.System.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    public static String getToken(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Package name, "_", then the device id. A null id appears as the text "null".
        String token = context.getPackageName() + "_" + tm.getDeviceId();
        return token;
    }

    /**
     * 获取手机操作系统
     *
     * @return
     */
    public static String getOSType() {
        // A constant; the device is not queried.
        return "Android";
    }
}
