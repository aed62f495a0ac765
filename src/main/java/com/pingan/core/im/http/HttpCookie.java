/*
 * Keeps an in-memory cookie jar keyed by URL host, with each host mapping cookie names to values.
 * getResponseCookies fills it from the Set-Cookie headers of an HttpURLConnection, saveCookies
 * copies a URL's cookies from the WebView CookieManager, and setCookie adds one cookie.
 * getRequestCookies turns a host's map back into a header string. setCookie also copies the
 * hm_sessionid cookie into mLoginSession.
 */
package com.pingan.core.im.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pingan.core.im.log.PALog;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpCookie {

	static final String TAG = HttpCookie.class.getSimpleName();

	/**
	 * setCookie and getResponseCookies reassign this to the map of the host they last touched, so
	 * it is one entry of cookieStore, not all cookies.
	 */
	public static HashMap<String, String> cookieMap = new HashMap<String, String>();
	public static String mLoginSession;
	/**
	 * Host to name-to-value map; URLs that getUrlHost cannot parse all land under one shared key.
	 */
	static Map<String, HashMap<String, String>> cookieStore = new HashMap<String, HashMap<String, String>>();

	public static String getLoginSession() {
		return mLoginSession;
	}

	public static void setLoginSession(String loginSession) {
		mLoginSession = loginSession;
	}

	/**
	 * 拼接该url主机下保存的cookie
	 * 
	 * @param url
	 * @param tag
	 */
	public static synchronized Object getRequestCookies(String url, String tag) {
		// HashMap entries print as name=value, so cookies a=1 and b=2 give "a=1;b=2;" in HashMap
		// order, with a trailing ';'. A host with no cookies gives an empty string.
		String cookie = "";
		try {
			String host = getUrlHost(url);
			HashMap<String, String> cookieMap = cookieStore.get(host);
			if (cookieMap != null && cookieMap.size() > 0) {
				Set<Entry<String, String>> entrySet = cookieMap.entrySet();
				for (Iterator<Entry<String, String>> it = entrySet.iterator(); it
						.hasNext();) {
					Entry<String, String> entry = it.next();
					cookie += entry.toString() + ";";
				}
			}
			PALog.i(TAG, "httpFrame  " + tag + "  threadName:" + Thread.currentThread().getName() + "cookie count: " + (cookieMap == null ? 0 : cookieMap.size()));
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, "httpFrame  " + tag + "  threadName:" + Thread.currentThread().getName() + " getRequestCookies  " + e.toString());
		}
		return cookie;
	}

	/**
	 * Returns the stored map itself, so callers that edit it change the jar directly.
	 */
	public static synchronized HashMap<String, String> getCookieMaps(String url) {
		String host = getUrlHost(url);
		HashMap<String, String> cookies = cookieStore.get(host);
		if (cookies == null) {
			return null;
		} else {
			return cookies;
		}
	}

	public static synchronized void setCookie(String url, String key, String value) {
		// Only the hm_sessionid cookie updates mLoginSession.
		if ("hm_sessionid".equals(key)) {
			mLoginSession = value;
		}
		// Edits the host's existing map in place, or creates one, and stores it again, so other
		// cookies of that host are kept.
		cookieMap = getCookieMaps(url);
		if (cookieMap == null) {
			cookieMap = new HashMap<String, String>();
		}
		cookieMap.put(key, value);
		setCookies(cookieMap, url);
	}

	/**
	 * 读取响应中的set-cookie并按主机保存
	 * 
	 * @param connection
	 * @param tag
	 */
	public static synchronized void getResponseCookies(HttpURLConnection connection, String tag) {
		String url = connection.getURL().toString();
		cookieMap = getCookieMaps(url);
		if (cookieMap == null) {
			cookieMap = new HashMap<String, String>();
		}
		try {
			String cookieVal = connection.getHeaderField("set-cookie");
			int i = 0;
			boolean hasCookie = true;
			for (;; i++) {
				// Walks headers by index until the key is null, parsing every Set-Cookie line. A
				// later cookie with the same name overwrites an earlier one.
				String headerKey = connection.getHeaderFieldKey(i);
				if (headerKey == null) {
					break;
				}
				if ("set-cookie".equalsIgnoreCase(headerKey)) {
					cookieVal = connection.getHeaderField(i);
					paserCookieVal(cookieMap, cookieVal, url, tag);
				}
				hasCookie = false;
			}
			// 索引0处的头字段键为空时，从索引1开始重新读取
			if (hasCookie) {
				i = 1;
				for (;; i++) {
					String headerKey = connection.getHeaderFieldKey(i);
					if (headerKey == null) {
						break;
					}
					if ("set-cookie".equalsIgnoreCase(headerKey)) {
						cookieVal = connection.getHeaderField(i);
						paserCookieVal(cookieMap, cookieVal, url, tag);
					}
				}
			}
			// The host's map is stored even if no Set-Cookie header was found.
			setCookies(cookieMap, url);
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, "httpFrame  " + tag + "  threadName:" + Thread.currentThread().getName() + " getResponseCookies " + e.toString());
		}
	}

	/**
	 * 解析cookie键值
	 * 
	 * @param cookieMap
	 * @param cookieVal
	 */
	private static void paserCookieVal(HashMap<String, String> cookieMap,
			String cookieVal, String url, String tag) {
		// Keeps only the part before the first ';': "sid=abc; Path=/" stores sid as abc. The value
		// starts after the first '=', so it may itself contain '='. A part without '=' is
		// skipped. Empty names or values are skipped; a later
		// header overwrites an earlier one with the same name.
		if (cookieVal != null) {
			String[] cookies = cookieVal.split(";");
			if (cookies != null && cookies.length > 0) {
				cookieVal = cookies[0];
				int locationSplit = cookieVal.indexOf("=");
				if (locationSplit < 0) {
					return;
				}
				String name = cookieVal.substring(0, locationSplit).trim();
				String value = cookieVal.substring(locationSplit + 1,
						cookieVal.length()).trim();
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
					cookieMap.put(name, value);
					if ("hm_sessionid".equals(name)) {
						PALog.i(TAG, "httpFrame  " + tag + "  threadName:" + Thread.currentThread().getName() + " Http请求设置LoginSession" + "  url:" + url, "txt_session");
					}
				}
			}
		}
	}

	/**
	 * A malformed URL is logged and mapped to a fallback host string instead of throwing.
	 */
	private static String getUrlHost(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			PALog.e(TAG, "httpFrame  threadName:" + Thread.currentThread().getName() + " getUrlHost " + e.getMessage());
			return "";
		}
	}

	/**
	 * Clearing before replacing also empties any map handed out earlier by getCookieMaps.
	 */
	public static synchronized void clearAll() {
		cookieMap.clear();
		cookieStore.clear();
		cookieMap = new HashMap<String, String>();
		cookieStore = new HashMap<String, HashMap<String, String>>();
	}

	/**
	 * Replaces the host's whole map, dropping cookies that are not in the new one.
	 */
	public static synchronized void setCookies(HashMap<String, String> cookies, String url) {
		String host = getUrlHost(url);
		cookieStore.put(host, cookies);
	}
	
	
	/**
	 * 从WebView的CookieManager读取cookie并保存
	 * @param context
	 * @param webUrl
	 * @param tag
	 */
	public static void saveCookies(Context context, String webUrl, String tag){
		HashMap<String, String> cookieMap = new HashMap<String, String>();		
		// Syncs WebView cookies through CookieSyncManager before CookieManager is read.
		CookieSyncManager.createInstance(context).sync();
		String cookieStr = CookieManager.getInstance().getCookie(webUrl);
		if(cookieStr != null){
			String cookies[] = cookieStr.split(";");
			for(String cookie : cookies){
				cookie = cookie.trim();
				PALog.i(TAG, "httpFrame  " + tag + "  threadName:" + Thread.currentThread().getName() + " "+webUrl+" 保存Cookie成功 cookie key:" + cookie.split("=")[0]);
				String[] keyValue = cookie.split("=", 2);
				// Only pieces that split into a name and a non-empty value are kept; the value
				// may contain '=', and an empty value like "a=" is dropped.
				if(keyValue.length == 2 && keyValue[1].length() > 0){
					cookieMap.put(keyValue[0], keyValue[1]);
				}
			}
		}
		// Runs even when the WebView returned no cookies, which leaves that host with an empty
		// map.
		setCookies(cookieMap, webUrl);
	}

}
