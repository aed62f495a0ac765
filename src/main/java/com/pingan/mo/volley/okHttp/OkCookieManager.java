/*
 * Acts as an OkHttp cookie jar whose two static stores are shared by every instance: a map from
 * host to the last cookie list received for it, and an Apache CookieStore. On each response,
 * saveFromResponse replaces that host's list in the map and copies every cookie into the
 * CookieStore under the response host with path "/". On each request, loadForRequest does not read
 * the map. It rebuilds cookies from the CookieStore entries whose domain matches the host, then
 * appends a session cookie and any cookies HttpCookie reports for the URL.
 */
package com.pingan.mo.volley.okHttp;

import android.text.TextUtils;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpCookie;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Cookie;
import okhttp3.CookieJar;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * okhttp3定制cookie解析
 * 
 */

public class OkCookieManager implements CookieJar {

	private static final String TAG = OkCookieManager.class.getSimpleName();
	/**
	 * Static and shared by all instances; setCookieStore and updateCookie can swap it out, and
	 * saveFromResponse recreates it if it has been set to null.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();
	private static HashMap<String,List<Cookie>> mOkCookieMap = new HashMap<>();
	public static HashMap<String, List<Cookie>> getmOkCookieMap() {
		return mOkCookieMap;
	}

	public static void setmOkCookieMap(HashMap<String, List<Cookie>> mOkCookieMap) {
		OkCookieManager.mOkCookieMap = mOkCookieMap;
	}

	public static void setCookieStore(CookieStore cookieStore) {
		OkCookieManager.cookieStore = cookieStore;
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	
	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		PALog.d("lihua", "saveFromResponse===");
		// Locks the class object, the same lock the static synchronized clearAllCookie uses, so a
		// save and a clear never interleave.
		synchronized (OkCookieManager.class) {
		// Replaces the host's whole list rather than merging it, so the map only ever holds the
		// most recent response's cookies for that host.
		mOkCookieMap.put(url.host(), cookies);
		for(int i = 0; i< cookies.size();i++){
			Cookie cookie = cookies.get(i);
			if(cookie.value() != null){
				// Only name and value are carried over, with the domain forced to the response
				// host and the path forced to "/"; the OkHttp cookie's own domain, path and expiry
				// are not copied.
				BasicClientCookie storecookie = new BasicClientCookie(cookie.name(), cookie.value());
				storecookie.setDomain(url.host());
				storecookie.setPath("/");
				if(cookieStore == null){
					cookieStore = new BasicCookieStore();
				}
				cookieStore.addCookie(storecookie);
			}
		}
		}
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		PALog.d("lihua", "loadForRequest===");
		List<Cookie> cookies = new ArrayList<Cookie>();
		// The result depends entirely on the shared CookieStore and the two extra sources read in
		// getOldCookie.
		return getOldCookie(url);

	}

	/**
	 * Although this is an instance method, it replaces the static store seen by every instance.
	 */
	public void updateCookie(CookieStore cookieStor){
        cookieStore = cookieStor;
	}
	
	/**
	 * 	清除所有cookie
	 */
	public static synchronized void clearAllCookie() {
		if (cookieStore != null) {
			cookieStore.clear();
		}
		if(mOkCookieMap != null){
			mOkCookieMap.clear();
		}
	}

	/**
	 * 	获取cookie的值
	 * @param url
	 */
	private  List<Cookie> getOldCookie(HttpUrl url) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		// The session and HttpCookie steps sit inside this branch, so a null store yields an empty
		// list with no session cookie either.
		if (cookieStore != null && cookieStore.getCookies()!=null) {
			ArrayList<org.apache.http.cookie.Cookie> lcookie = new ArrayList<org.apache.http.cookie.Cookie>(cookieStore.getCookies());
			for (org.apache.http.cookie.Cookie cookie : lcookie) {
				if(cookie != null && domainMatches(cookie.getDomain(), url.host())) {
					// Each match is rebuilt with the request host as its domain and no path or
					// expiry, so OkHttp Cookie.Builder defaults apply.
					Cookie okcookie = new Cookie.Builder()
							.name(cookie.getName())
							.value(cookie.getValue())
							.domain(url.host())
							.build();
					cookies.add(okcookie);
				}
			}

			// Names are not deduplicated, so if a store cookie is also named hm_sessionid, both
			// copies are sent.
			String sessionId = IMClientConfig.getInstance().getLoginSession();
			if(!TextUtils.isEmpty(sessionId)){
				Cookie okcookie = new Cookie.Builder()
						.name("hm_sessionid")
						.value(sessionId)
						.domain(url.host())
						.build();
				cookies.add(okcookie);
			}

			HashMap<String, String> map = HttpCookie.getCookieMaps(url.toString());

			if(map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					// Entries with an empty key or value are skipped, and so is every entry when
					// the request host is empty.
					if(entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()) && !TextUtils.isEmpty(url.host())) {
						Cookie okcookie = new Cookie.Builder()
								.name(entry.getKey())
								.value(entry.getValue())
								.domain(url.host())
								.build();
						cookies.add(okcookie);
					}
				}

			}
		}
		return cookies;
	}

	/**
	 * Worked example: domain ".example.com" becomes "example.com"; host "api.example.com" matches
	 * by suffix, and "example.com" matches exactly. "badexample.com" does not match, because the
	 * suffix must include the dot. An empty domain or host always gives false.
	 */
	private static boolean domainMatches(String domain, String host) {
		if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(host)) {
			return false;
		}
		String d = domain.startsWith(".") ? domain.substring(1).toLowerCase() : domain.toLowerCase();
		String h = host.toLowerCase();
		return h.equals(d) || h.endsWith("." + d);
	}
}
