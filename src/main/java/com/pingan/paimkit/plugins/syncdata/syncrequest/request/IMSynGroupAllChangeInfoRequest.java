/*
 * Syncs all group change information page by page. start() itself holds the loop: it calls
 * synGroupAllChangeInfo with one fixed local version, an increasing pageNo and a true flag.
 * processSyncPageRequest reads the body as text and parses it separately into JSON. It reports an
 * error code, an end flag and the server version to handlexDatadStatus, whose return value decides
 * whether the loop fetches the next page.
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

import org.json.JSONException;

@Instrumented
public class IMSynGroupAllChangeInfoRequest extends IMSyncDataRequestBase {

	public IMSynGroupAllChangeInfoRequest(IMDataSyncListener syncListener,IMSyncVersion version) {
		super(syncListener, version, 50);
	}

	@Override
	protected void start() {
		// The version is read once, so every page asks from the same starting version. pageNo is
		// the inherited field, reset to 1.
		String lastSyncVersion=String.valueOf(getLocalVersion());
		pageNo=1;
		boolean isNextPage = true;
		do {
			PALog.w(TAG,"syncdata sendQueryGroupAllChangeRequest... 当前发起第" + pageNo + "页请求");
			HttpResponse httpResponse = new SyncHttpManager().synGroupAllChangeInfo(lastSyncVersion,pageNo,true);
			isNextPage = processSyncPageRequest(httpResponse);
			PALog.d(TAG,"syncdata sendQueryGroupAllChangeRequest... 是否存在下一页: " + isNextPage);
			pageNo++;
		} while (isNextPage);
	}
	
	/**
	 * Unlike the sibling parsers, this one does not set totalPage or totalRecord.
	 */
	private boolean processSyncPageRequest(HttpResponse response) {
		// Anything but a parsed body counts as an error
		int errorCode = -1;
		String lastSyncTime = null;
		boolean isEnd = true;
		PALog.i(TAG, "syncdata processSyncPageRequest..(" + this.getType() + ") response: "+ response);
		org.json.JSONObject jsonObject =HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if (null != jsonObject) {
			 int code =jsonObject.optInt("code",-1);
			 switch (code) {
			 case 200:
			 	String bodyContent = null;
				try {
					// Android's getString coerces a nested object to its JSON text, so the body
					// parses whether it arrives as an object or as a string holding JSON. A
					// missing body throws, leaving bodyContent null and errorCode at -1.
					bodyContent = jsonObject.getString("body");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    if (null != bodyContent) {
					    org.json.JSONObject bodyObject = null;
						try {
							// A body string that is not valid JSON lands in the catch below as an
							// error with the end flag set.
							bodyObject = new org.json.JSONObject(bodyContent);
							if(null==bodyObject){
								errorCode=-1;
								isEnd=true;
								break;
							}
							// With body {"isEnd":false,"version":"5"}, isEnd is false,
							// lastSyncTime is "5", and errorCode becomes 1 only after both reads.
							isEnd=bodyObject.optBoolean("isEnd", true);
							lastSyncTime=bodyObject.optString("version", null);
							PALog.i(TAG, "syncdata "+getType()+"   names:"+JSONArrayInstrumentation.toString(bodyObject.names()));
							errorCode = 1;
						} catch (JSONException e) {
							e.printStackTrace();
							errorCode=-1;
							isEnd=true;
							// These breaks leave the switch itself, so control goes straight to
							// the final report.
							break;
						}
				   }
				break;
				// Handled the same way as the default branch.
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
		}
		// When no JSON object was produced, errorCode is still -1 and isEnd is true, and null is
		// passed as the raw text.
		return handlexDatadStatus(errorCode, jsonObject != null ? JSONObjectInstrumentation.toString(jsonObject):null, isEnd, lastSyncTime);
	}
}
