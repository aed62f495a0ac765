/*
 * Fetches upload and download tokens. Both overloads start from the same six caller fields plus
 * the configured username, then add either a style or width, height and quality. They post the
 * body to UserHost with an accesstoken header and return only after the response is available.
 */
package com.pingan.core.im.client.http;

import android.content.Context;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 上传/下载凭证 (token) 的获取: POST UserHost + /upload_token, 返回
 * {"code":200,"body":{"Token","Etc","uploadurl","bucket",...}}.
 */
public interface HttpUtilsManager {

	JSONObject syncGetQiNiuToken(String operationType, String provider, String fileType, String biz, String fileName,
			String style, String version, Context context);

	JSONObject syncGetQiNiuToken(String operationType, String provider, String fileType, String biz, String fileName,
			int width, int height, String version, int quality);

	class Factory {
		public static HttpUtilsManager create() {
			return new Impl();
		}
	}

	class Impl implements HttpUtilsManager {

		/**
		 * Joined to the UserHost config entry at request time.
		 */
		private static final String URL_UPLOAD_TOKEN = "/upload_token";

		@Override
		public JSONObject syncGetQiNiuToken(String operationType, String provider, String fileType, String biz,
				String fileName, String style, String version, Context context) {
			// Only this overload sends style; the other sends width, height and quality instead.
			HttpJSONObject params = base(operationType, provider, fileType, biz, fileName, version);
			params.put("style", style);
			return request(params);
		}

		@Override
		public JSONObject syncGetQiNiuToken(String operationType, String provider, String fileType, String biz,
				String fileName, int width, int height, String version, int quality) {
			HttpJSONObject params = base(operationType, provider, fileType, biz, fileName, version);
			// The ints are always sent, so zero is sent as zero rather than left out.
			params.put("width", width);
			params.put("height", height);
			params.put("quality", quality);
			return request(params);
		}

		private HttpJSONObject base(String operationType, String provider, String fileType, String biz,
				String fileName, String version) {
			HttpJSONObject params = new HttpJSONObject();
			params.put("operationType", operationType);
			params.put("provider", provider);
			params.put("fileType", fileType);
			params.put("biz", biz);
			params.put("fileName", fileName);
			params.put("version", version);
			// The username comes from IMClientConfig, not from the caller, so both overloads tag
			// the request with the current user.
			params.put("username", IMClientConfig.getInstance().getUsername());
			return params;
		}

		private JSONObject request(HttpJSONObject params) {
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Content-Type", "application/json");
			headers.put("accesstoken", IMClientConfig.getInstance().getAccesstoken());
			HttpBasicMethod method = HttpBasicMethod.Factory.create();
			HttpResponse response = method.sendSyncHttpRequest("POST", PAConfig.getConfig("UserHost") + URL_UPLOAD_TOKEN,
					headers, HttpActionRequest.RESULT_TYLE_STRING, HttpActionRequest.DATA_TRANSFERS_TYPE_NORMAL, params);
			// Returns null for a missing response or any HTTP status other than 200, otherwise the
			// parsed body. Only the HTTP status is checked here, not any field inside the JSON.
			return response != null && response.getStateCode() == 200 ? method.getResponseJSONObject(response) : null;
		}
	}
}
