/*
 * Defines the keyword sync request. start() only writes a log line. The page parser reads the same
 * code/body layout as the group requests and reports an error code, an end flag and a server
 * version through the inherited handlexDatadStatus, also filling totalPage and totalRecord.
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

@Instrumented
public class IMKeywordSyncRequest  extends IMSyncDataRequestBase{
	public IMKeywordSyncRequest(IMDataSyncListener syncListener,IMSyncVersion version) {
		super(syncListener, version, 50);
	}

	@Override
	protected void start() {
		PALog.d(TAG, "syncdata start KeywordSyncRequest...");
	}
	
	/**
	 * Returns whatever handlexDatadStatus returns for this page. errorCode is 1 only when code is
	 * 200, and -1 otherwise.
	 */
	private boolean processSyncPageRequest(HttpResponse response) {
		int errorCode = 1;
		String lastSyncTime = null;
		boolean isEnd = true;
		// Reading the request's URL and parameters is wrapped so that a failure there, such as a
		// null response or request, is only printed and parsing still continues.
		try {
			PALog.i(TAG, "syncdata processSyncPageRequest (" + this.getType() + ")  request:"+response.getHttpRequest().getUrl()+" data:"+response.getHttpRequest().getParamData());
		} catch (Exception e) {
			e.printStackTrace();
		}
		PALog.i(TAG, "syncdata processSyncPageRequest..(" + this.getType() + ") response: "+ response);

		org.json.JSONObject jsonObject = HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if (null != jsonObject) {
			int code = jsonObject.optInt("code",-1);
			switch (code) {
			case 200:
				org.json.JSONObject bodyObject = jsonObject.optJSONObject("body");
				// A 200 reply with no body object counts as success with the end flag set.
				if (null == bodyObject) 
					return handlexDatadStatus(1, JSONObjectInstrumentation.toString(jsonObject), true, lastSyncTime);
				// For example, body {"isEnd":false,"version":"9","totalPage":2} yields isEnd
				// false, lastSyncTime "9", totalPage 2 and totalRecord -1.
				isEnd = bodyObject.optBoolean("isEnd", true);
				lastSyncTime =bodyObject.optString("version", null);
				totalPage=bodyObject.optInt("totalPage", -1);
				totalRecord=bodyObject.optInt("totalRecord", -1);
				PALog.i(TAG, "syncdata "+getType()+"   names:"+JSONArrayInstrumentation.toString(bodyObject.names()));
				break;
			// Treated exactly like any other non-200 code.
			case 606:
			case 607:
			case 611:
				errorCode = -1;
				isEnd = true;
				break;
			default:
				errorCode = -1;
				isEnd = true;
				break;
			}
		} else {
			// With no JSON object, isEnd stays true and null goes in place of the raw text.
			errorCode = -1;
		}
		return handlexDatadStatus(errorCode, jsonObject != null ? JSONObjectInstrumentation.toString(jsonObject) : null, isEnd, lastSyncTime);
	}

}
