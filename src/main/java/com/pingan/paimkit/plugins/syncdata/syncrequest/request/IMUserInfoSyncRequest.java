/*
 * Synchronises the base user information in one request. start runs sendRequest, which calls
 * SyncHttpManager.syncBaseUser and hands the response straight to processSyncRequest on the same
 * thread. That method reduces the reply to a status, the raw JSON and the server version, and
 * passes them to handlexDatadStatus.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.request;

import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.http.SyncHttpManager;

import org.json.JSONObject;

public class IMUserInfoSyncRequest extends IMSyncDataRequestBase {

	public IMUserInfoSyncRequest(IMDataSyncListener listener, IMSyncVersion localVersion) {
		super(listener, localVersion, 0);
	}

	@Override
	protected void start() {
		sendRequest();
	}
	
	private void sendRequest() {
		PALog.d(TAG, "syncdata start sendQueryUserInfoRequest...");
		HttpResponse response = new SyncHttpManager().syncBaseUser();
		processSyncRequest(response);
	}

	protected void processSyncRequest(HttpResponse response) {
		int status = -1;
		String version = null;
		String json = null;
		// isEnd stays true: user info is not paged, so each reply is reported as the last one.
		boolean isEnd = true;
		PALog.i(TAG, "syncdata processSyncRequest..(" + getType() + ") response: " + response);
		JSONObject jsonObject = HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if(jsonObject != null) {
			int code = jsonObject.optInt("code", -1);
			switch (code) {
			// Only code 200 gives status 1. A 200 without a body still counts as success but
			// leaves version null. Other codes, including a missing code read as -1, keep status
			// at -1.
			case 200:
				JSONObject bodyObject = jsonObject.optJSONObject("body");
				if(bodyObject != null) {
					version = bodyObject.optString("version", null);
				}
				status = 1;
				break;
			case 606:
			case 607:
			case 611:
				status = -1;
				break;
			}
			json = jsonObject.toString();
		}
		handlexDatadStatus(status, json, isEnd, version);
	}
}
