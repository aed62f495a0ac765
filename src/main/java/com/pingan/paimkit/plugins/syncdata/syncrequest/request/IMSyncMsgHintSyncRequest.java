/*
 * Fetches message-hint sync data page by page, starting from the locally stored version.
 * sendRequest resets pageNo to 1 and requests one page per loop pass through
 * SyncHttpManager.syncMsgHint. It keeps going for as long as processSyncPublicPageRequest reports
 * that another page exists. Each response is reduced to a status, the raw JSON, an end flag and a
 * server version, and handlexDatadStatus in the base class turns those into that answer.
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

public class IMSyncMsgHintSyncRequest extends IMSyncDataRequestBase {

	public IMSyncMsgHintSyncRequest(IMDataSyncListener listener, IMSyncVersion localVersion) {
		super(listener, localVersion, 50);
	}

	@Override
	protected void start() {
	}
	
	private void sendRequest() {
		PALog.d(TAG, "syncdata start sendSyncMsgHintSyncRequest...");
		String version = String.valueOf(getLocalVersion());
		// pageNo is a field, so it is reset here: every call restarts from page 1, and the loop
		// advances it only after a page has been processed.
		pageNo = 1;
		boolean isNextPageExist;
		do {
			PALog.w(TAG, "syncdata sendSyncMsgHintSyncRequest... 当前发起第" + pageNo + "页请求");
			HttpResponse response = new SyncHttpManager().syncMsgHint(version, pageNo, PAGE_SIZE);
			isNextPageExist = processSyncPublicPageRequest(response);
			PALog.d(TAG, "syncdata sendSyncMsgHintSyncRequest... 是否存在下一页: " + isNextPageExist);
			pageNo++;
		} while (isNextPageExist);
	}

	/**
	 * Status stays -1 unless the server code is 200; codes 606, 607 and 611 only log, and any
	 * other code falls through the same way. isEnd defaults to true, so a missing body or a
	 * missing field is reported as the last page.
	 */
	protected boolean processSyncPublicPageRequest(HttpResponse response) {
		int status = -1;
		String version = null;
		boolean isEnd = true;
		String json = null;
		try {
			// Building this log line may throw; the catch prints the exception and parsing of the
			// response still goes on.
			PALog.i(TAG, "syncdata processSyncPageRequest (" + getType() + ")  request:" + response.getHttpRequest().getUrl() + " data:" + response.getHttpRequest().getParamData());
		} catch (Exception e) {
			e.printStackTrace();
		}
		PALog.i(TAG, "syncdata processSyncPageRequest..(" + getType() + ") response: " + response);
		JSONObject jsonObject = HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if(jsonObject != null) {
			int code = jsonObject.optInt("code", -1);
			switch (code) {
			case 200:
				JSONObject bodyObject = jsonObject.optJSONObject("body");
				if(bodyObject != null) {
					isEnd = bodyObject.optBoolean("isEnd", true);
					version = bodyObject.optString("version", null);
					totalPage = bodyObject.optInt("totalPage", -1);
					totalRecord = bodyObject.optInt("totalRecord", -1);
					PALog.i(TAG, "syncdata " + getType() + "   names:" + bodyObject.names().toString());
				}
				status = 1;
				break;
			case 606:
			case 607:
			case 611:
				PALog.i(TAG, "同步版本升级消息失败");
				break;
			}
			json = jsonObject.toString();
		}
		return handlexDatadStatus(status, json, isEnd, version);
	}
}
