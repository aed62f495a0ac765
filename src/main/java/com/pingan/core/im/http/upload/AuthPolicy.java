package com.pingan.core.im.http.upload;

import com.pingan.core.im.client.IMClientConfig;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 上传/下载凭证: 没有 TokenCallback 时使用登录用户的 accesstoken 作为凭证.
 */
public class AuthPolicy {

	public static HashMap<String, String> getDefaultToken() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Token", IMClientConfig.getInstance().getAccesstoken());
		map.put("Etc", "");
		return map;
	}

	/**
	 * Etc 为 JSON 时取其中的 bucket, 否则 Etc 本身就是 bucket 名
	 */
	public static String getBucketName(String etc) {
		if (etc == null) {
			return "";
		}
		try {
			return new JSONObject(etc).optString("bucket", etc);
		} catch (Exception e) {
			return etc;
		}
	}
}
