/*
 * Pages through the group list from the server. sendQueryGroupListRequest asks for page 1, 2, …
 * from one fixed local version. processSyncPageRequest parses each response, fills the inherited
 * totalPage and totalRecord fields, and passes an error code, the raw JSON, an end flag and the
 * server version to the base class's handlexDatadStatus. The boolean handlexDatadStatus returns
 * decides whether the loop fetches another page.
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

@Instrumented
public class IMGroupListSyncRequest extends IMSyncDataRequestBase{

	public IMGroupListSyncRequest(IMDataSyncListener syncListener,
			IMSyncVersion version) {
		super(syncListener, version, 100);
	}

	@Override
	protected void start() {
		
	}
	
	/**
	 * The version string is taken once, before the loop, so every page is requested from the same
	 * starting version. pageNo is an inherited field: it is reset to 1 here and advanced after
	 * each response.
	 */
	private void sendQueryGroupListRequest() {
		PALog.d(TAG, "syncdata start sendQueryGroupListRequest...");
		String version=String.valueOf(getLocalVersion());
		pageNo=1;
		boolean isNextPage = true;
		do {
			PALog.w(TAG,"syncdata sendQueryGroupListRequest... 当前发起第" + pageNo + "页请求");
			HttpResponse httpResponse = new SyncHttpManager().syncGroupList(version,pageNo , PAGE_SIZE);
			isNextPage = processSyncPageRequest(httpResponse);
			PALog.d(TAG,"syncdata sendQueryGroupListRequest... 是否存在下一页: " + isNextPage);
			pageNo++;
		} while (isNextPage);
	}

	/**
	 * Gives errorCode 1 only for code 200 and -1 for any other code. A response that yields no
	 * JSON object also gives -1.
	 */
	protected boolean processSyncPageRequest(HttpResponse response) {
		int errorCode = 1;
		String lastSyncTime = null;
		boolean isEnd = true;
		PALog.i(TAG, "syncdata processSyncPageRequest..(" + this.getType() + ") response: "+ response);

		org.json.JSONObject jsonObject =HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if (null != jsonObject) {
			int code = jsonObject.optInt("code",-1);
			switch (code) {
			case 200:
				org.json.JSONObject bodyObject = jsonObject.optJSONObject("body");
				// A 200 with no body object is reported as success, with isEnd true and no
				// version, and the paging fields are not touched.
				if (null == bodyObject) {
					return handlexDatadStatus(1, JSONObjectInstrumentation.toString(jsonObject), true, lastSyncTime);
				}
				// For example, body {"isEnd":false,"version":"42","totalPage":3,"totalRecord":250}
				// gives isEnd false, lastSyncTime "42", totalPage 3 and totalRecord 250. Missing
				// keys fall back to true, null, -1 and -1.
				isEnd = bodyObject.optBoolean("isEnd", true);
				lastSyncTime =bodyObject.optString("version", null);
				totalPage=bodyObject.optInt("totalPage", -1);
				totalRecord=bodyObject.optInt("totalRecord", -1);
				PALog.i(TAG, "syncdata "+getType()+"   names:"+JSONArrayInstrumentation.toString(bodyObject.names()));
				break;
			// These codes get the same result as the default branch: error, with end of data.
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
			// isEnd keeps its initial true, and null is passed in place of the raw JSON text.
			errorCode = -1;
		}
		return handlexDatadStatus(errorCode, jsonObject != null ? JSONObjectInstrumentation.toString(jsonObject) : null, isEnd, lastSyncTime);
	}
}
