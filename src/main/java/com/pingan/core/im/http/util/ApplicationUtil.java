package com.pingan.core.im.http.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 应用信息: 版本名与 Http User-Agent.
 */
public class ApplicationUtil {

	public static final String DEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;

	private static String sAppVersionName;

	private static String sAppInfo = "";

	/**
	 * @param sdkVersionName SDK 名称与版本, 写入 User-Agent
	 */
	public static void init(Context context, String sdkVersionName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sAppVersionName = info.versionName;
		} catch (Exception e) {
			sAppVersionName = null;
		}
		sAppInfo = context.getPackageName() + "/" + sAppVersionName + " (" + sdkVersionName + "; Android "
				+ Build.VERSION.RELEASE + "; " + DEVICE_NAME + ")";
	}

	public static String getAppVersionName() {
		return sAppVersionName;
	}

	public static String getAppInfo() {
		return sAppInfo;
	}
}
