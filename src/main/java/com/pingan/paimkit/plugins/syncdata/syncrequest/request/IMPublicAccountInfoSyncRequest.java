/*
 * Pages through public account information. start() repeats a request-and-parse cycle until
 * handlexDatadStatus returns false. Each request carries the page size, a local version fixed
 * before the loop and a second value from getLocalNewVersion(). The parser checks responseCode and
 * forwards the error code, raw JSON, the isEnd flag and the server version.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.request;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.http.SyncHttpManager;

import org.json.JSONObject;

@Instrumented
public class IMPublicAccountInfoSyncRequest extends IMSyncDataRequestBase {
	
	public IMPublicAccountInfoSyncRequest(IMDataSyncListener syncListener,IMSyncVersion version) {
		super(syncListener, version, 150);
	}

	@Override
	protected void start() {
		sendSyncPublicAccountInfoRequest();
	}
	
    /**
     * pageNo starts at 1 but is only logged; the request carries no page number. version is
     * captured once, while getLocalNewVersion() is called afresh on every pass.
     */
    private void sendSyncPublicAccountInfoRequest() {
		PALog.d(TAG, "syncdata start sendSyncPublicAccountInfoRequest...");
		String version=String.valueOf(getLocalVersion());
		pageNo = 1;
		boolean nextPage = true;
		do {
			PALog.w(TAG, "syncdata sendPublicAccountInfoRequest... 当前发起第" + pageNo + "页请求");
			HttpResponse httpResponse = new SyncHttpManager().syncPublicAccountInfoVersion(PAGE_SIZE,version,getLocalNewVersion());
			nextPage = processSyncPublicAccountPageRequest(httpResponse);
			PALog.d(TAG,"syncdata sendPublicAccountInfoRequest... 是否存在下一页: " + nextPage);
			pageNo++;
		} while (nextPage);
	}
	
	/**
	 * errorCode is 1 only when responseCode is 0. Unlike the default-attention parser, no version
	 * is saved locally here.
	 */
	protected boolean processSyncPublicAccountPageRequest(HttpResponse response) {
		int errorCode = 1;
		boolean hasNextPage = true;
		String version = null;
		PALog.i(TAG,"syncdata processSyncPublicAccountPageRequest..(" + this.getType()+ ") response: " + response);
		JSONObject object=HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if (null != object) {
			int responseCode = object.optInt("responseCode",-1);
			switch (responseCode) {
			case 0:// 请求数据成功
				// For {"responseCode":0,"isEnd":false,"version":"30"}, hasNextPage becomes false
				// and version becomes "30".
				hasNextPage = object.optBoolean("isEnd", true);
				version = object.optString("version", null);
				PALog.i(TAG, "syncdata "+getType()+"   names:"+JSONArrayInstrumentation.toString(object.names()));
				break;
			default:
				// Any non-zero responseCode is an error, with hasNextPage forced to true.
				errorCode = -1;
				hasNextPage = true;
				break;
			}
		} else {
			// With no JSON object, hasNextPage stays true and null is passed as the raw text.
			errorCode = -1;
		}
		return handlexDatadStatus(errorCode, object != null ? JSONObjectInstrumentation.toString(object) : null, hasNextPage, version);
	}
	
}
