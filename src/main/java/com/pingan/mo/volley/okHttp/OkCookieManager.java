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
import okhttp3.k;
import okhttp3.l;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * okhttp3定制cookie解析
 * 
 */

public class OkCookieManager implements l {

	private static final String TAG = OkCookieManager.class.getSimpleName();
	private static CookieStore cookieStore = new BasicCookieStore();
	private static HashMap<String,List<k>> mOkCookieMap = new HashMap<>();
	public static HashMap<String, List<k>> getmOkCookieMap() {
		return mOkCookieMap;
	}

	public static void setmOkCookieMap(HashMap<String, List<k>> mOkCookieMap) {
		OkCookieManager.mOkCookieMap = mOkCookieMap;
	}

	public static void setCookieStore(CookieStore cookieStore) {
		OkCookieManager.cookieStore = cookieStore;
	}

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	
	@Override
	public void saveFromResponse(HttpUrl url, List<k> cookies) {
		PALog.d("lihua", "saveFromResponse===");
		mOkCookieMap.put(url.g(), cookies);
		for(int i = 0; i< cookies.size();i++){
			k cookie = cookies.get(i);
			if(cookie.b() != null){
				BasicClientCookie storecookie = new BasicClientCookie(cookie.a(), cookie.b());
				storecookie.setDomain(url.g());
				storecookie.setPath("/");
				if(cookieStore == null){
					cookieStore = new BasicCookieStore();
				}
				cookieStore.addCookie(storecookie);
			}
		}
	}

	@Override
	public List<k> loadForRequest(HttpUrl url) {
		PALog.d("lihua", "loadForRequest===");
		List<k> cookies = new ArrayList<k>();
		return getOldCookie(url);

	}

	public void updateCookie(CookieStore cookieStor){
        cookieStore = cookieStor;
	}
	
	/**
	 * 	清除所有cookie
	 */
	public static void clearAllCookie() {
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
	private  List<k> getOldCookie(HttpUrl url) {
		List<k> cookies = new ArrayList<k>();
		if (cookieStore != null && cookieStore.getCookies()!=null) {
			ArrayList<org.apache.http.cookie.Cookie> lcookie = new ArrayList<org.apache.http.cookie.Cookie>(cookieStore.getCookies());
			for (org.apache.http.cookie.Cookie cookie : lcookie) {
				if(cookie != null) {
					k okcookie = new k.a_2()
							.a(cookie.getName())
							.b(cookie.getValue())
							.c(url.g())
							.a();
					cookies.add(okcookie);
				}
			}

			String sessionId = IMClientConfig.getInstance().getLoginSession();
			if(!TextUtils.isEmpty(sessionId)){
				k okcookie = new k.a_2()
						.a("hm_sessionid")
						.b(sessionId)
						.c(url.g())
						.a();
				cookies.add(okcookie);
			}

			HashMap<String, String> map = HttpCookie.getCookieMaps(url.toString());

			if(map != null) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					if(entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()) && !TextUtils.isEmpty(url.g())) {
						k okcookie = new k.a_2()
								.a(entry.getKey())
								.b(entry.getValue())
								.c(url.g())
								.a();
						cookies.add(okcookie);
					}
				}

			}
		}
		return cookies;
	}
}
