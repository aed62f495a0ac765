/*
 * Answers H5's getWifiInformation from one shared instance: the network type through the IM
 * library's NetworkTool, the WiFi SSID through WifiManager and the carrier name through
 * TelephonyManager. getWifiSSID uses a context stored earlier with setContext and returns null
 * until one is set, while the other two methods take a context on each call.
 */
package com.garnonia.mo.client.module.webview.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pingan.core.im.utils.NetworkTool;

import java.util.Locale;

/**
 * 网络信息（供H5的getWifiInformation使用）：网络类型、WiFi名称、运营商名称
 */
public class NetworkInformation {
	private static final NetworkInformation INSTANCE = new NetworkInformation();

	private Context mContext;

	private NetworkInformation() {
	}

	public static NetworkInformation sharedManager() {
		return INSTANCE;
	}

	public void setContext(Context context) {
		// Only the application context is stored, because the instance is static and lives as long
		// as the process.
		mContext = context == null ? null : context.getApplicationContext();
	}

	/**
	 * "WIFI", "2G", "3G", "4G" (or the mobile subtype name), or null while not connected.
	 */
	public String getNetworkType(Context context) {
		String type = NetworkTool.getNetworkType(context);
		// Locale.US fixes the case mapping, so "wifi" becomes "WIFI" even under a Turkish locale,
		// where i would upper-case differently; an empty type becomes null.
		return TextUtils.isEmpty(type) ? null : type.toUpperCase(Locale.US);
	}

	/**
	 * SSID of the connected WiFi without the quotes Android puts around it.
	 */
	public String getWifiSSID() {
		if (mContext == null) {
			return null;
		}
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The length > 1 test keeps a lone quote from counting as both the opening and closing
		// quote; for example "\"Office\"" becomes Office, and an unquoted SSID is returned
		// unchanged.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public String getOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? null : tm.getNetworkOperatorName();
	}
}
