/*
 * Keeps small values in three preference stores. The private "mdm" file holds generic string
 * pairs. The private file named by MSGTAG holds the started flag and the registration and
 * subscription responses. The default shared preferences hold arbitrary int and string keys. Every
 * write uses commit(), which stores synchronously before returning, and the same key in different
 * stores holds separate values.
 */
package com.lansalix.pingan.mdm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsUtils {
	/**
	 * Also used as the name of the push-state preferences file.
	 */
	public static final String MSGTAG = "MSGPushService";
	public static final String USER = "USER";
	private static final String PREFS_FILE = "mdm";
	private static final String PREF_STARTED = "isStarted";
	private static final String REGISTER = "isRegistertoken";
	private static final String SUBSCRIBE = "isSubscribetoken";
	public static final String PHONE_NUM = "userPhoneNum";
	
	
	/**
	 * commit() blocks until the value is written; its boolean result is ignored.
	 */
	public static void setValue(String inKey, String inValue, Context ctx){
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(inKey, inValue);
		editor.commit();
	}
	
	public static String getValue(String inKey, String defValue, Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String value = preferences.getString(inKey, defValue);
		return value;
	}
	
	
	/**
	 * 设置是否已启动
	 * @param started
	 * @param ctx
	 */
	public static void setStarted(boolean started, Context ctx) {
		// Stored in the MSGTAG file, not in "mdm".
		ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE).edit()
				.putBoolean(PREF_STARTED, started).commit();
	}

	/**
	 * 获取是否已启动
	 * @param ctx
	 * @return
	 */
	public static boolean getStarted(Context ctx) {
		return ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE).getBoolean(
				PREF_STARTED, false);
	}

	/**
	 * Reads the same SUBSCRIBE key as getSubscribe, so it returns whatever setSubscribe last
	 * stored, or null before that.
	 */
	public static String getToken(Context ctx){
		 return ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE)
				 .getString(SUBSCRIBE, null);
	}
	
	/**
	 * 设置订阅请求的返回数据
	 * @param data
	 * @param ctx
	 */
	public static void setSubscribe(String data, Context ctx) {
		ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE).edit()
				.putString(SUBSCRIBE, data).commit();
	}

	/**
	 * 获取订阅请求的返回数据
	 * @param ctx
	 * @return
	 */
	public static String getSubscribe(Context ctx) {
		return ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE)
				.getString(SUBSCRIBE, null);
	}

	/**
	 * 设置注册请求的返回数据
	 * @param data
	 * @param ctx
	 */
	public static void setRegisterInfo(String data, Context ctx) {
		// Stored under the REGISTER key, which is separate from SUBSCRIBE.
		ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE).edit()
				.putString(REGISTER, data).commit();
	}

	/**
	 * 获取注册请求的返回数据
	 * @param ctx
	 * @return
	 */
	public static String getRegisterInfo(Context ctx) {
		return ctx.getSharedPreferences(MSGTAG, Context.MODE_PRIVATE)
				.getString(REGISTER, null);
	}
	
	/**
	 * The default store is separate from the "mdm" and MSGTAG files.
	 */
	public static void setPrefInt(Context ctx, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		.putInt(key, value).commit();
	}

	public static int getPrefInt(Context ctx, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key,
				defValue);
	}

	public static void setPrefString(Context ctx, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
		.putString(key, value).commit();
	}
	
	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultValue);
	}
	
}
