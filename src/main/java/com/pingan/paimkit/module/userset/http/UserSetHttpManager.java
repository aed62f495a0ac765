/*
 * Sends JSON POST requests that update the current user's profile fields and settings on the user
 * server and fetch the user's info and privacy settings. Each body carries the logged-in username
 * from PMDataManager. Each URL is the host joined to a configured path. Some methods send
 * asynchronously and report through an HttpSimpleListener, while others return the HttpResponse
 * from a synchronous call. Photo upload goes through HttpUploadOrDownload.
 */
package com.pingan.paimkit.module.userset.http;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.userset.listener.SetUserListener;

import java.util.HashMap;

public class UserSetHttpManager {

	private String host;
	private String updateThirdInfoUrl;
	private String syncBaseUserUrl;

	/**
	 * The paths are read once here, while updateSetUp and syncUserSet look up their paths on each
	 * call.
	 */
	public UserSetHttpManager() {
		host = PAConfig.getConfig("UserHost");
		updateThirdInfoUrl = PAConfig.getConfig("Update_Third_Info_Url");
		syncBaseUserUrl = PAConfig.getConfig("SyncBaseUserUrl");
		// Replaces the configured UserHost value, so every URL uses the host from IMHostManager.
		host = IMHostManager.getInstance().getUserHost();
	}

	public String getUpdateThirdInfoUrl() {
		// Host and path are joined with no separator added, so the configured values must supply
		// it.
		return host + updateThirdInfoUrl;
	}

	public String getSyncBaseUserUrl() {
		return host + syncBaseUserUrl;
	}

	/**
	 * The value goes under the JSON key chosen by type. The type is also passed to the request
	 * call along with the listener.
	 */
	public void sendUserSetHttp(String value, SetUserListener.UserSetType type, HttpSimpleListener httpSimpleListener) {

		HttpJSONObject jsonObject = createSetParams(value, type);

		HashMap<String, Object> headerParam = new HashMap<>();
		headerParam.put("Content-Type", "application/json");

		HttpBasicMethod basicMethod = HttpBasicMethod.Factory.create();
		basicMethod.sendAsyncHttpRequest("POST", host + updateThirdInfoUrl, headerParam, httpSimpleListener,
				200, 300, jsonObject, null, type);
	}

	/**
	 * Example: SEX with "1" gives {"username": current user, "sex": "1"}. A type with no case
	 * leaves only username in the body.
	 */
	private HttpJSONObject createSetParams(String value, SetUserListener.UserSetType type) {
		HttpJSONObject jsonObject = new HttpJSONObject();
		jsonObject.put("username", PMDataManager.getInstance().getUsername());
		switch (type) {
			case NICK_NAME:
				jsonObject.put("name", value);
				break;
			case REAL_NAME:
				jsonObject.put("realname", value);
				break;
			case MOBILE_PHONE:
				jsonObject.put("mobilephone", value);
				break;
			case SEX:
				jsonObject.put("sex", value);
				break;
			case ALBUMURL:
				jsonObject.put("albumurl", value);
				break;
			case SIGNATURE:
				jsonObject.put("signature", value);
				break;
			case REGION:
				jsonObject.put("region", value);
				break;
			default:
				break;
		}
		return jsonObject;
	}

	/**
	 * The upload and its result reporting are delegated to HttpUploadOrDownload, built on the
	 * PMChatBaseManager instance.
	 */
	public void updateUserPhoto(String photoPath, HttpSimpleListener listener) {
		HttpUploadOrDownload httpUploadOrDownload = new HttpUploadOrDownload(PMChatBaseManager.getInstace());
		httpUploadOrDownload.updateHttpFile(photoPath, "1", "1", listener);
	}

	/**
	 * Sends the same body as sendUserSetHttp with MOBILE_PHONE, but returns the response instead
	 * of using a listener.
	 */
	public HttpResponse updateUserMoberlPhone(String phoneNum) {
		HttpJSONObject jsonObject = createSetParams(phoneNum, SetUserListener.UserSetType.MOBILE_PHONE);

		HashMap<String, Object> headerParam = new HashMap<>();
		headerParam.put("Content-Type", "application/json");

		HttpBasicMethod basicMethod = HttpBasicMethod.Factory.create();
		HttpResponse response = basicMethod.sendSyncHttpRequest("POST", host + updateThirdInfoUrl, headerParam,
				200, 300, jsonObject);
		return response;
	}

	/**
	 * The body holds only the current username, sent to the sync path.
	 */
	public void sendGetUserInfo(HttpSimpleListener listener) {
		HttpJSONObject jsonObject = new HttpJSONObject();
		jsonObject.put("username", PMDataManager.getInstance().getUsername());

		HashMap<String, Object> headerParam = new HashMap<>();
		headerParam.put("Content-Type", "application/json");

		HttpBasicMethod basicMethod = HttpBasicMethod.Factory.create();
		basicMethod.sendAsyncHttpRequest("POST", host + syncBaseUserUrl, headerParam, listener,
				200, 300, jsonObject, null);
	}

	/**
	 * 向服务端更新用户设置
	 */
	public HttpResponse updateSetUp(String field,String value) {
		// The path is read from config on every call, so a missing key yields a URL built from
		// whatever getConfig returns.
		String url = host
				+ PAConfig.getConfig("set_up");

		HttpJSONObject jsonObject = new HttpJSONObject();
		jsonObject.put("field", field);
		jsonObject.put("value", value);
		jsonObject.put("username", PMDataManager.getInstance().getUsername());

		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("Content-Type", "application/json");

		HttpBasicMethod basicMethod = HttpBasicMethod.Factory.create();
		return basicMethod.sendSyncHttpRequest("POST", url, headers, 100, 100, jsonObject);
	}

	/**
	 * 同步用户所有隐私设置
	 */
	public HttpResponse syncUserSet(String username) {
		// queryusername names the user whose settings are fetched; username identifies the caller,
		// so the two can differ.
		String url = host
				+ PAConfig.getConfig("query_all_privilege");
		HttpJSONObject jsonObject = new HttpJSONObject();
		jsonObject.put("queryusername",username);
		jsonObject.put("username", PMDataManager.getInstance()
				.getUsername());

		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("Content-Type", "application/json");

		HttpBasicMethod basicMethod = HttpBasicMethod.Factory.create();
		return basicMethod.sendSyncHttpRequest("POST", url, headers, 100, 300, jsonObject);
	}
}
