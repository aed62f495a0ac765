/*
 * Answers network questions for the IM client from Android's ConnectivityManager and from JVM
 * proxy properties. netType sorts the active connection into carrier access-point kinds by its
 * lowercased extra info. getNetworkType maps the mobile subtype to a 2g, 3g or 4g label.
 * isNetworkAvailable and isConnected differ in strictness, and newProxy builds a socket address
 * only when both proxy properties are set. netType takes no context argument: it uses the PAIMApi
 * context and falls back to AppGlobal.
 */
package com.pingan.core.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.log.PALog;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class NetworkTool {
	public static final String NET_TYPE_WIFI = "wifi";
	public static final String NET_TYPE_2G = "2g";
	public static final String NET_TYPE_3G = "3g";
	public static final String NET_TYPE_4G = "4g";
	private static final String TAG = NetworkTool.class.getSimpleName();
	
	public static SocketAddress newProxy(){
		// Returns null unless both http.proxyHost and http.proxyPort are set; the port must be
		// numeric for Integer.parseInt.
		String hostname = System.getProperty("http.proxyHost");
		String port = System.getProperty("http.proxyPort");
		PALog.i(TAG," proxy [" + hostname + ":" + port + "]");
		if(hostname != null && port != null){
			SocketAddress addr = new InetSocketAddress(hostname, Integer.parseInt(port));
			return addr;
		}
		return null;
	}
	
	/**
	 * 网络类型
	 */
	public static enum NetType{
		/**
		 * UNKNOWN covers every case netType cannot match, including errors.
		 */
		WIFI,CMWAP,CMNET,CTWAP,CTNET,WAP_3G,NET_3G,UNIWAP,UNINET,UNKNOWN
	}
	
	/**
	 * 获取当前网络类型
	 * @return
	 */
	public static NetType netType(){
		String extraInfo = null;
		String typeName = null;
		try {
			Context cxt = PAIMApi.getInstance().getApplicationContext();
			if(null==cxt){//防止有时候未初始化api
				cxt = AppGlobal.getInstance().getApplicationContext();
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network, getActiveNetworkInfo returns null and this call throws; the
			// catch below turns that into UNKNOWN.
			typeName = networkInfo.getTypeName().toLowerCase();// WIFI/MOBILE
			PALog.i(TAG,"nettype typeName:"+typeName);
			if (NetworkTool.NET_TYPE_WIFI.equals(typeName)) {
				return NetType.WIFI;
			}else if("mobile".equals(typeName)){
				// Only exact APN names match, e.g. "CMNET" lowercases to "cmnet" and gives CMNET;
				// other names, or a null extra info caught below, end in UNKNOWN.
				extraInfo = networkInfo.getExtraInfo().toLowerCase();
				PALog.i(TAG,"nettype extrainfo:"+extraInfo);
				if("3gnet".equals(extraInfo))
					return NetType.NET_3G;
				if("3gwap".equals(extraInfo))
					return NetType.WAP_3G;
				
				if("uninet".equals(extraInfo))
					return NetType.UNINET;
				if("uniwap".equals(extraInfo))
					return NetType.UNIWAP;
				
				if("cmnet".equals(extraInfo))
					return NetType.CMNET;
				if("cmwap".equals(extraInfo))
					return NetType.CMWAP;
				
				if("ctnet".equals(extraInfo))
					return NetType.CTNET;
				if("ctwap".equals(extraInfo))
					return NetType.CTWAP;
			}
		} catch (Exception e){
			PALog.d(TAG, "nettype:"+e.getMessage());
		}
		
		return NetType.UNKNOWN;
	}

	/**
	 * 判断网络是否正常
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Counts a network that is still connecting as available, so this can return true before
		// isConnected does.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnectedOrConnecting();
			}
		}
		return false;
	}
	
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// Returns true only when both isConnected and the CONNECTED state hold.
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取网络类型
	 * @param mContext
	 * @return
	 */
	public static String getNetworkType(Context mContext) {
		// Stays "" when there is no manager, no connected network, or a connected network that is
		// neither Wi-Fi nor mobile.
		String netType = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				return netType;
			}

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isConnected()) {
				int nType = networkInfo.getType();
				if (nType == ConnectivityManager.TYPE_WIFI) {
					netType = NET_TYPE_WIFI;
				} else if (nType == ConnectivityManager.TYPE_MOBILE) {
					String subType = networkInfo.getSubtypeName();
					Log.d(TAG, "Network getSubtypeName : " + subType);
					int ntype = networkInfo.getSubtype();
					// Known subtype codes map to the 2g, 3g or 4g labels; e.g. NETWORK_TYPE_LTE
					// gives "4g" and NETWORK_TYPE_EDGE gives "2g".
					switch(ntype){
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netType = NET_TYPE_2G;
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						 netType = NET_TYPE_3G;
						 break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						netType = NET_TYPE_4G;
						break;
					default:
						// Unlisted codes fall back to the subtype name: TD-SCDMA, WCDMA and
						// CDMA2000 give "3g", and any other name is returned as is, so the result
						// is not limited to the four NET_TYPE values.
						if("TD-SCDMA".equalsIgnoreCase(subType) ||
								"WCDMA".equalsIgnoreCase(subType) || 
								"CDMA2000".equalsIgnoreCase(subType)){
							netType = NET_TYPE_3G;
						}else{
							netType = subType;
						}
						break;
					}
					Log.d(TAG, "Network getSubtype : " + Integer.valueOf(ntype).toString());
				}
			}
			Log.d(TAG, "Network Type : " + netType);
		} catch (Exception ex) {
			// Any exception returns the value set so far, usually the initial "".
			ex.printStackTrace();
		}
		return netType;
	}

}
