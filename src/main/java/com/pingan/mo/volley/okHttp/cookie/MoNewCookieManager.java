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
import okhttp3.k;
import okhttp3.l;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * okhttp3定制cookie解析
 * 
 */

public class MoNewCookieManager implements l {

	private static final String TAG = MoNewCookieManager.class.getSimpleName();
	private static CookieStore cookieStore = new BasicCookieStore();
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

	public HashMap<String, List<k>> getmOkCookieMap() {
		return mOkCookieMap;
	}
	private HashMap<String,List<k>> mOkCookieMap = new HashMap<>();

	@Override
	public void saveFromResponse(HttpUrl url, List<k> cookies) {
		PALog.d("lihua", "saveFromResponse===");
		saveOrUpdateCookie(url.g(),cookies);

	}

	@Override
	public List<k> loadForRequest(HttpUrl url) {
		PALog.d("lihua", "loadForRequest===");
		List<k> cookies = mOkCookieMap.get(url.g());
		if(cookies == null){
			cookies = new ArrayList<k>();
		}

		return cookies;

	}

	synchronized public void saveOrUpdateCookie(String domain, List<k> cookies){
		if(TextUtils.isEmpty(domain) || cookies== null || cookies.size()<=0)
		{
			return;
		}
		if(mOkCookieMap == null){
			mOkCookieMap = new HashMap<String, List<k>>();
		}
		List<k> oldCookie = mOkCookieMap.get(domain);
		if(oldCookie != null && oldCookie.size()>0){
			List<k> tempCookie = new ArrayList<k>();
			tempCookie.addAll(oldCookie);
			for(int i = 0; i< cookies.size();i++){
				k cookie = cookies.get(i);
				if(TextUtils.isEmpty(cookie.a()) || TextUtils.isEmpty(cookie.b()))
				{
					continue;
				}
				for(int j = 0 ; j < oldCookie.size() ; j++)
				{
					k cookie1 = oldCookie.get(j);
					if(cookie.a().equals(cookie1.a()) && !cookie.b().equals(cookie1.b())){
						tempCookie.set(j,cookie);
					}else{
						if(tempCookie.indexOf(cookie) == -1)
						{
							tempCookie.add(cookie);
						}
					}
				}

			}
			mOkCookieMap.put(domain, tempCookie);
		}else{
			mOkCookieMap.put(domain, cookies);
		}
	}
	public String getUrlHost(String urlString){
		HttpUrl url = HttpUrl.e(urlString);
		return url.g();
	}

	private k buildCookie(String key,String value){
		k okCookie = new k.a_2()
				.a(key)
				.b(value)
				.a();
		return okCookie;
	}

	/**
	 * 	清除所有cookie
	 */
	public void clearAllCookie() {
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
	private List<k> getOldCookie(HttpUrl url) {
		List<k> cookies = new ArrayList<k>();
		if (cookieStore != null && cookieStore.getCookies()!=null) {
			ArrayList<org.apache.http.cookie.Cookie> lcookie = new ArrayList<org.apache.http.cookie.Cookie>(cookieStore.getCookies());
			for (org.apache.http.cookie.Cookie cookie : lcookie) {
					k okcookie = new k.a_2()
							.a(cookie.getName())
							.b(cookie.getValue())
							.c(url.g())
							.a();
					cookies.add(okcookie);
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
					k okcookie = new k.a_2()
							.a(entry.getKey())
							.b(entry.getValue())
							.c(url.g())
							.a();
					cookies.add(okcookie);
				}

			}
		}
		return cookies;
	}

	public l getOkCookieJar() {
		return OkCookieJar;
	}
	private l OkCookieJar = new l() {
		@Override
		public void saveFromResponse(HttpUrl url, List<k> cookies) {
		}
		@Override
		public List<k> loadForRequest(HttpUrl url) {
			return null;
		}
	};
}
