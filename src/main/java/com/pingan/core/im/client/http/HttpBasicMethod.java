package com.pingan.core.im.client.http;

import android.os.Handler;

import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionRequest;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.datahandle.PADataHandler;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.util.PAHashMap;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Http 请求接口: 请求方式, 地址, 请求头, 返回类型 (HttpActionRequest.RESULT_TYLE_*),
 * 传输类型 (DATA_TRANSFERS_TYPE_*, 300 为 v2 加密) 与参数 (JSONObject, HashMap, String 或 byte[]).
 */
public interface HttpBasicMethod {

	void sendAsyncHttpRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
			HttpSimpleListener httpListener, int httpResultDataType, int dataTransfersType, Object paramData,
			Handler handler, Object... extralData);

	HttpResponse sendSyncHttpRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
			int httpResultDataType, int dataTransfersType, Object paramData, Object... extralData);

	JSONObject getResponseJSONObject(HttpResponse httpResponse);

	Map<String, String> getResponseMap(HttpResponse httpResponse);

	String getResponseString(HttpResponse httpResponse);

	Object getResponseData(HttpResponse httpResponse);

	/**
	 * 默认实现走 HttpConnector (HttpURLConnection)
	 */
	class Factory {
		public static HttpBasicMethod create() {
			return new ConnectorMethod();
		}
	}

	class ConnectorMethod implements HttpBasicMethod {

		private HttpActionRequest createRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
				int httpResultDataType, int dataTransfersType, Object paramData, Object... extralData) {
			HttpActionRequest request = new HttpActionRequest(url,
					"GET".equalsIgnoreCase(requestMethod) ? HttpActionRequest.REQUEST_METHOD_GET
							: HttpActionRequest.REQUEST_METHOD_POST);
			request.setHeaderMap(headerMap);
			request.setParamData(paramData);
			request.setResultType(httpResultDataType);
			request.setDataTransfersType(dataTransfersType, null);
			if (dataTransfersType == HttpActionRequest.DATA_TRANSFERS_TYPE_V2) {
				request.setPostUrlParamData("v=2");
			}
			request.setData(extralData);
			return request;
		}

		@Override
		public void sendAsyncHttpRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
				HttpSimpleListener httpListener, int httpResultDataType, int dataTransfersType, Object paramData,
				Handler handler, Object... extralData) {
			HttpActionRequest request = createRequest(requestMethod, url, headerMap, httpResultDataType,
					dataTransfersType, paramData, extralData);
			request.setHandler(handler);
			request.setHttpListener(httpListener);
			HttpConnector.sendHttpRequest(request);
		}

		@Override
		public HttpResponse sendSyncHttpRequest(String requestMethod, String url, HashMap<String, Object> headerMap,
				int httpResultDataType, int dataTransfersType, Object paramData, Object... extralData) {
			return HttpConnector.sendSynHttpRequest(createRequest(requestMethod, url, headerMap, httpResultDataType,
					dataTransfersType, paramData, extralData));
		}

		@Override
		public JSONObject getResponseJSONObject(HttpResponse httpResponse) {
			Object data = getResponseData(httpResponse);
			if (data instanceof JSONObject) {
				return (JSONObject) data;
			}
			if (data instanceof String) {
				try {
					return new JSONObject((String) data);
				} catch (Exception e) {
					return null;
				}
			}
			return null;
		}

		@Override
		public Map<String, String> getResponseMap(HttpResponse httpResponse) {
			String data = getResponseString(httpResponse);
			if (data == null) {
				return null;
			}
			try {
				PADataHandler handler = new PADataHandler();
				handler.parseData(data.getBytes("UTF-8"));
				PAHashMap<String, Object> objMap = handler.getObjectMap();
				if (objMap == null) {
					return null;
				}
				Map<String, String> map = new HashMap<String, String>();
				for (String key : objMap.keySet()) {
					if (objMap.get(key) instanceof String) {
						map.put(key, (String) objMap.get(key));
					}
				}
				return map;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public String getResponseString(HttpResponse httpResponse) {
			Object data = getResponseData(httpResponse);
			return data instanceof String ? (String) data : null;
		}

		@Override
		public Object getResponseData(HttpResponse httpResponse) {
			return httpResponse instanceof HttpActionResponse ? ((HttpActionResponse) httpResponse).getResponseData()
					: null;
		}
	}
}
