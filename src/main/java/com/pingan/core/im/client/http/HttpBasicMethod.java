/*
 * Puts the HTTP transport behind one sync and one async send, plus four readers that turn an
 * HttpResponse into JSON, a map, a string or raw data. Factory asks VolleyMethod for the instance,
 * so callers never name the implementation.
 */
package com.pingan.core.im.client.http;

import android.os.Handler;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.mo.volley.volley.VolleyMethod;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Http 请求接口: 请求方式, 地址, 请求头, 返回类型 (HttpActionRequest.RESULT_TYLE_*),
 * 传输类型 (DATA_TRANSFERS_TYPE_*, 300 为 v2 加密) 与参数 (JSONObject, HashMap, String 或 byte[]).
 */
public interface HttpBasicMethod {

	/**
	 * Results go to httpListener. IMHttpManager passes null for handler and puts the packet or a
	 * fixed string tag in extralData.
	 */
	void sendAsyncHttpRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
			HttpSimpleListener httpListener, int httpResultDataType, int dataTransfersType, Object paramData,
			Handler handler, Object... extralData);

	/**
	 * Hands the response back to the caller; HttpUtilsManager treats a null response or a status
	 * other than 200 as failure.
	 */
	HttpResponse sendSyncHttpRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
			int httpResultDataType, int dataTransfersType, Object paramData, Object... extralData);

	JSONObject getResponseJSONObject(HttpResponse httpResponse);

	Map<String, String> getResponseMap(HttpResponse httpResponse);

	String getResponseString(HttpResponse httpResponse);

	Object getResponseData(HttpResponse httpResponse);

	/**
	 * 实现为 Volley (HttpVolleyMethodImpl, 由 VolleyMethod 持有)
	 */
	class Factory {
		public static HttpBasicMethod create() {
			// Delegates on every call; whether the instance is new or shared is decided by
			// VolleyMethod.
			return VolleyMethod.attachHttpBasicMethod();
		}
	}
}
