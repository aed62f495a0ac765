/*
 * Acts as an OkHttp cookie jar, kept as a lazily created singleton, that stores cookies per host
 * and merges each response's cookies into them by name. saveFromResponse passes the host and the
 * list to saveOrUpdateCookie, which replaces stored cookies that have the same name and appends
 * new ones. loadForRequest returns the list stored under the exact request host, or an empty list.
 * Save and load synchronise on the instance. clearAllCookie also empties a static Apache
 * CookieStore that all instances share.
 */
package com.pingan.mo.volley.okHttp.cookie;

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

/**
 * okhttp3定制cookie解析
 * 
 */

public class MoNewCookieManager implements CookieJar {

	private static final String TAG = MoNewCookieManager.class.getSimpleName();
	private static CookieStore cookieStore = new BasicCookieStore();
	/**
	 * Created on the first call to getInstance.
	 */
	private static MoNewCookieManager Instance;

	public static MoNewCookieManager getInstance() {
		if(Instance == null) {
			Instance = new MoNewCookieManager();
		}
		return Instance;
	}

	public void setCookieStore(CookieStore cookieStore) {
		MoNewCookieManager.cookieStore = cookieStore;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public HashMap<String, List<Cookie>> getmOkCookieMap() {
		return mOkCookieMap;
	}
	/**
	 * This map belongs to each instance, unlike the static cookieStore, so separate instances keep
	 * separate maps but share one store.
	 */
	private HashMap<String,List<Cookie>> mOkCookieMap = new HashMap<>();

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		PALog.d("lihua", "saveFromResponse===");
		saveOrUpdateCookie(url.host(),cookies);

	}

	@Override
	synchronized public List<Cookie> loadForRequest(HttpUrl url) {
		PALog.d("lihua", "loadForRequest===");
		// The lookup uses the exact host with no parent-domain matching, so cookies saved under
		// "example.com" are not returned for "api.example.com". The stored list itself is
		// returned, not a copy.
		List<Cookie> cookies = mOkCookieMap.get(url.host());
		if(cookies == null){
			cookies = new ArrayList<Cookie>();
		}

		return cookies;

	}

	synchronized public void saveOrUpdateCookie(String domain, List<Cookie> cookies){
		// An empty host, or a null or empty list, is ignored, so a response with no cookies never
		// clears what is already stored.
		if(TextUtils.isEmpty(domain) || cookies== null || cookies.size()<=0)
		{
			return;
		}
		if(mOkCookieMap == null){
			mOkCookieMap = new HashMap<String, List<Cookie>>();
		}
		List<Cookie> oldCookie = mOkCookieMap.get(domain);
		if(oldCookie != null && oldCookie.size()>0){
			// The merge works on a copy, which then replaces the map entry, so the previously
			// stored list is never changed in place.
			List<Cookie> tempCookie = new ArrayList<Cookie>();
			tempCookie.addAll(oldCookie);
			for(int i = 0; i< cookies.size();i++){
				Cookie cookie = cookies.get(i);
				// Cookies with an empty name or value are dropped only in this merge path; the
				// first save for a host stores the list as given.
				if(TextUtils.isEmpty(cookie.name()) || TextUtils.isEmpty(cookie.value()))
				{
					continue;
				}
				boolean found = false;
				for(int j = 0 ; j < tempCookie.size() ; j++)
				{
					Cookie cookie1 = tempCookie.get(j);
					// Cookies are matched by name alone, ignoring domain and path. For example,
					// stored [a=1, b=2] merged with incoming [b=3, c=4] gives [a=1, b=3, c=4].
					if(cookie.name().equals(cookie1.name())){
						tempCookie.set(j,cookie);
						found = true;
						break;
					}
				}
				if(!found)
				{
					tempCookie.add(cookie);
				}

			}
			mOkCookieMap.put(domain, tempCookie);
		}else{
			// When the host has nothing stored yet, the caller's list object is stored directly.
			mOkCookieMap.put(domain, cookies);
		}
	}
	public String getUrlHost(String urlString){
		HttpUrl url = HttpUrl.parse(urlString);
		return url.host();
	}

	private Cookie buildCookie(String key,String value){
		Cookie okCookie = new Cookie.Builder()
				.name(key)
				.value(value)
				.build();
		return okCookie;
	}

	/**
	 * 	清除所有cookie
	 */
	synchronized public void clearAllCookie() {
		// The store is static, so this also clears it for every other instance.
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
	private List<Cookie> getOldCookie(HttpUrl url) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		if (cookieStore != null && cookieStore.getCookies()!=null) {
			ArrayList<org.apache.http.cookie.Cookie> lcookie = new ArrayList<org.apache.http.cookie.Cookie>(cookieStore.getCookies());
			for (org.apache.http.cookie.Cookie cookie : lcookie) {
					Cookie okcookie = new Cookie.Builder()
							.name(cookie.getName())
							.value(cookie.getValue())
							.domain(url.host())
							.build();
					cookies.add(okcookie);
			}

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
					Cookie okcookie = new Cookie.Builder()
							.name(entry.getKey())
							.value(entry.getValue())
							.domain(url.host())
							.build();
					cookies.add(okcookie);
				}

			}
		}
		return cookies;
	}

	public CookieJar getOkCookieJar() {
		return OkCookieJar;
	}
	private CookieJar OkCookieJar = new CookieJar() {
		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		}
		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			return null;
		}
	};
}
