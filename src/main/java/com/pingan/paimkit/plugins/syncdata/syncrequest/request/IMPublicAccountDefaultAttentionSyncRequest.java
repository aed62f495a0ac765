/*
 * Syncs the public accounts that are followed by default. start() runs a loop that requests a page
 * and parses it until handlexDatadStatus returns false. On success, the parser also stores the
 * server's version number in shared preferences, under a fixed key together with the sync-server
 * key, so that later requests can read it back. The top-level field responseCode decides success
 * here, not code.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.request;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.http.SyncHttpManager;

import org.json.JSONObject;

@Instrumented
public class IMPublicAccountDefaultAttentionSyncRequest extends IMSyncDataRequestBase {

	public IMPublicAccountDefaultAttentionSyncRequest(
			IMDataSyncListener syncListener, IMSyncVersion version) {
		super(syncListener, version, 150);
	}

	@Override
	protected void start() {
		sendSyncPublicAccountDefaultAttentionRequest();
	}	
	
    /**
     * pageNo starts at 0 and appears only in the log line; the request carries PAGE_SIZE and
     * getLocalVersion(), not a page number. getLocalVersion() is read again on every pass, so any
     * value stored in between is used for the next call.
     */
    private void sendSyncPublicAccountDefaultAttentionRequest() {
		PALog.d(TAG, "syncdata start sendSyncPublicAccountDefaultAttentionRequest...");
		pageNo = 0;
		boolean nextPage = true;
		do {
			PALog.w(TAG, "syncdata sendSyncPublicAccountDefaultAttentionRequest... 当前发起第" + pageNo + "页请求");
			HttpResponse httpResponse = new SyncHttpManager().syncPublicAccountDefaultAttention(PAGE_SIZE, getLocalVersion());
			nextPage = processSyncPublicAccountDefaultAttentionPageRequest(httpResponse);
			PALog.d(TAG,"syncdata sendSyncPublicAccountDefaultAttentionRequest... 是否存在下一页: " + nextPage);
			pageNo++;
		} while (nextPage);
	}

	
	/**
	 * Success means responseCode 0. Any other value, or a reply that yields no JSON object, gives
	 * errorCode -1.
	 */
	protected boolean processSyncPublicAccountDefaultAttentionPageRequest(HttpResponse response) {
		int errorCode = 1;
		boolean hasNextPage = true;
		String version = null;
		JSONObject object=HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if (null != object) {
			PALog.i(TAG,"syncdata processSyncPublicAccountDefaultAttentionPageRequest..(" + this.getType()+ ") response: " + JSONObjectInstrumentation.toString(object));
			int responseCode = object.optInt("responseCode",-1);
			switch (responseCode) {
			case 0:// 请求数据成功
				// hasNextPage takes the server's isEnd value, which defaults to true when the key
				// is missing.
				hasNextPage = object.optBoolean("isEnd", true);
				version = object.optString("version", null);
				long curVersion = 0;
				// An empty or missing version stores 0. A version that is not a number makes
				// Long.parseLong throw NumberFormatException, which is not caught here.
				if (!TextUtils.isEmpty(version)) {
					curVersion=Long.parseLong(version);
				}
				// Example: {"responseCode":0,"isEnd":true,"version":"17"} gives hasNextPage true
				// and stores 17L. The returned version string "17" is also passed on below.
				SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(), "key_for_public_account_default_attention", SharedPreferencesUtil.getSyncServerTKey(), curVersion);
				PALog.i(TAG, "syncdata "+getType()+"   names:"+JSONArrayInstrumentation.toString(object.names()));
				break;
			default:
				// On error, hasNextPage is set to true rather than left to the server.
				errorCode = -1;
				hasNextPage = true;
				break;
			}
		} else {
			// With no JSON object, hasNextPage keeps its initial true and the raw text passed on
			// is null.
			errorCode = -1;
		}
		return handlexDatadStatus(errorCode, object != null ? JSONObjectInstrumentation.toString(object) : null, hasNextPage, version);
	}

}
