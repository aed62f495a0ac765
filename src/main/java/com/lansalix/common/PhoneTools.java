/*
 * Reads device and app details on each call, with no caching: package version data, telephony
 * identifiers, memory sizes, the first CPU line, Build fields and network addresses. The sources
 * are PackageManager, system services, /proc files, android.os.Build and SharedPrefsUtils. Failure
 * handling differs per method: some return 0, "0", "" or -1, others return null or let the
 * exception escape, so each caller must check the result its method uses.
 */
package com.lansalix.common;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lansalix.pingan.mdm.util.SharedPrefsUtils;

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
 * 手机基本信息
 */
public class PhoneTools {
	/*内存文件*/
	private static final String FILE_MEMORY = "/proc/meminfo";

	/*cpu 文件*/
	private static final String FILE_CPU = "/proc/cpuinfo";

	/***
	 * 该应用程序用来标识一个程序片段的一个整数，用来区分程序的功能变更值
	 * @param context
	 * @return
	 */
	public static int getClientVersion(Context context){
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		try{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		}catch (Exception e){
			//do nothing
		}
		return versionCode;
	}

	/***
	 * 返回版本名称
	 * @param context
	 * @return
	 */
	public static  String getClientName(Context context){
		// Stays empty if the lookup throws, though versionName itself can be null when the
		// manifest sets none.
		String versionName = "";
		try{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}catch (Exception e){
			//do nothing
		}
		return versionName;
	}

	/***
	 * 返回手机号
	 * @param context
	 * @return
     */
	public static String getPhoneNum(Context context){
		// Reads the number saved under "userPhoneNum" with default "0", not the SIM's line number
		// that getPhoneNumber queries.
		return SharedPrefsUtils.getValue("userPhoneNum","0",context);
	}

	/**
	 * IMEI, or "0" if it couldn't be read
	 * @param context
	 * @return string IMEI
	 */

	public static final String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = telephonyManager.getDeviceId();
		// A null id and a 15-digit all-zero id are both reported as "0".
		if (szImei == null || szImei.equals("000000000000000")) {
			szImei = "0";
		}
		return szImei;
	}

	/**
	 * SIM serial number, or "0" if it couldn't be read
	 * @param context
	 * @return string SIM serial number
	 */

	public static final String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads getSimSerialNumber, not getSubscriberId, and applies the same "0" fallback.
		String szIMSI = telephonyManager.getSimSerialNumber();
		if (szIMSI == null || szIMSI.equals("000000000000000")) {
			szIMSI = "0";
		}
		return szIMSI;
	}


	/**
	 * 返回设备自身的电话号码
	 * @param context
	 * @return
	 */
	public static final String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// May be null or empty; unlike getIMEI there is no fallback.
		String phoneNumber = telephonyManager.getLine1Number();
		return phoneNumber;
	}

	/**
	 * 返回Sim服务商用户ID,间接获得Sim卡标记
	 * @param context
	 * @return
	 */
	public static final String getSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = telephonyManager.getSubscriberId();
		return subscriberId;
	}


	/**
	 * 判断SDCard是否存在【当没有外挂SD卡时，内置ROM也被识别为存在sd卡】
	 *
	 * @return
	 */
	synchronized public static boolean detectSDCardAvailability() {
		// Probes with a timestamp-named file. synchronized keeps two calls in this process from
		// racing on the same name within one millisecond, and the file is deleted whether or not
		// creation succeeded.
		String dir="/sdcard/" + new Date().getTime() + ".test";
		File file = new File(dir);
		boolean available = false;
		try {
			available = file.createNewFile();
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return available;
	}

	/**
	 * 获取当前内存
	 * @param context
	 * @return
     */
	public static long getFreeMem(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, so two integer divisions give whole MiB: 1610612736 becomes 1536.
		return mi.availMem / 1024 / 1024;
	}

	/**
	 * 获取手机的总内存
	 *
	 * @return
	 */
	public static long getTotalMem(Context context) {
		try {
			FileReader fr = new FileReader(FILE_MEMORY);
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			// The first line of /proc/meminfo looks like "MemTotal: 3817340 kB"; splitting on
			// whitespace puts the kB figure at index 1, and 3817340 / 1024 gives 3727 MiB. A parse
			// failure is not caught here.
			String[] array = text.split("\\s+");
			return Long.valueOf(array[1]) / 1024;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获取手机CPU信息
	 * @return
     */
	public static String getCpuInfo() {
		try {
			FileReader fr = new FileReader(FILE_CPU);
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			// Splitting on the first colon plus whitespace, with limit 2, keeps any later colons
			// in the value; a first line without ": " throws ArrayIndexOutOfBoundsException.
			String[] array = text.split(":\\s+", 2);
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取手机型号
	 *
	 * @return
	 */
	public static String getModelName() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取手机制造商
	 *
	 * @return
	 */
	public static String getManufacturerName() {
		return android.os.Build.MANUFACTURER;
	}
	/**
	 * 获取软件SDK版本
	 * 
	 * @return
	 */
	public static String getSoftSDK() {
		// Build.VERSION.SDK is the string form of the API level, for example "28".
		return android.os.Build.VERSION.SDK;
	}

	/**
	 * 获取操作系统版本
	 *
	 * @return
	 */
	public static String getSoftSDKVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getProduct()
	{
		return android.os.Build.PRODUCT;
	}

	public static String getCPU_ABI()
	{
		return android.os.Build.CPU_ABI;
	}

	public static String getCPU_ABI2()
	{
		return android.os.Build.CPU_ABI2;
	}

	public static String getTAGS()
	{
		return android.os.Build.TAGS;
	}

	public static int getVERSION_CODES_BASE()
	{
		// Returns the constant API level of the first release, 1, not anything read from the
		// device.
		return android.os.Build.VERSION_CODES.BASE;
	}

	public static String getDEVICE()
	{
		return android.os.Build.DEVICE;
	}


	public static String getDISPLAY()
	{
		return android.os.Build.DISPLAY;
	}

	public static String getBRAND()
	{
		return android.os.Build.BRAND;
	}

	public static String getBOARD()
	{
		return android.os.Build.BOARD;
	}


	public static String getFINGERPRINT()
	{
		return android.os.Build.FINGERPRINT;
	}

	public static String getBuildID()
	{
		return android.os.Build.ID;
	}

	public static String getBuildUSER()
	{
		return android.os.Build.USER;
	}




	/**
	 * 获得设备Mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// On newer Android versions the platform returns a fixed placeholder here instead of the
		// real hardware address.
		return wifiInfo.getMacAddress();
	}




	/**
	 * 获得本地IP地址
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address in enumeration order, which may be
					// IPv4 or IPv6; it returns null if there is none or on SocketException.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return null;
	}


	public static String getAndroidID(ContentResolver cr) {
		// Reads through Settings.System, whereas Config.loadUDID reads Settings.Secure.
		return Settings.System.getString(cr, Settings.System.ANDROID_ID);
	}



	public static String getToken(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = telephonyManager.getDeviceId();
		// A null device id is concatenated as text, giving the package name followed by "_null".
		return context.getPackageName()+"_"+szImei;
	}

	/**
	 * 手机操作系统
	 * @return
     */
	public static String getOSType(){
		// Capitalised here, while the OsType field in Config's JSON template is the literal
		// "android".
		return "Android";
	}



}
