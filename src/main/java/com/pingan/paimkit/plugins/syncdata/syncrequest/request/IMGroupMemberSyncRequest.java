/*
 * Pages through group members from the server. sendQueryGroupMemberRequest requests page after
 * page from one fixed local version. processSyncPageRequest parses each reply into an error code,
 * an end flag, a server version and the inherited totalPage and totalRecord fields, then hands
 * them to handlexDatadStatus. The boolean that call returns controls whether the next page is
 * requested.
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
public class IMGroupMemberSyncRequest extends IMSyncDataRequestBase {

	public IMGroupMemberSyncRequest(IMDataSyncListener syncListener,
			IMSyncVersion version) {
		super(syncListener, version, 180);
	}

	@Override
	protected void start() {
	}

	/**
	 * pageNo is the inherited field, reset to 1 here. The version is fixed before the loop so all
	 * pages share the same starting point.
	 */
	private void sendQueryGroupMemberRequest() {
		PALog.d(TAG, "syncdata start sendQueryGroupMemberRequest...");
		String version=String.valueOf(getLocalVersion());
		pageNo=1;
		boolean isNextPage = true;
		do {
			PALog.w(TAG,"syncdata sendQueryGroupMemberRequest... 当前发起第" + pageNo + "页请求");
			// The argument order here is page, size, version, unlike the group-list call, which
			// takes version first.
			HttpResponse httpResponse = new SyncHttpManager().syncGroupMember(pageNo,PAGE_SIZE,version);
			isNextPage = processSyncPageRequest(httpResponse);
			PALog.d(TAG,"syncdata sendQueryGroupMemberRequest... 是否存在下一页: " + isNextPage);
			pageNo++;
		} while (isNextPage);
	}

	/**
	 * The result depends only on the top-level code. 200 with a body object is a success (1).
	 * Every other code, or a reply that yields no JSON object, is an error (-1).
	 */
	protected boolean processSyncPageRequest(HttpResponse response) {
		int errorCode = 1;
		boolean isEnd = true;
		String lastSyncTime = null;

		PALog.i(TAG, "syncdata processSyncPageRequest..(" + this.getType() + ") response: "+ response);
		org.json.JSONObject jsonObject =HttpBasicMethod.Factory.create().getResponseJSONObject(response);
		if (null != jsonObject) {
			int code = jsonObject.optInt("code", -1);
			switch (code) {
			case 200:
				org.json.JSONObject object = jsonObject.optJSONObject("body");
				// A 200 without a body object counts as success and end of data, and lastSyncTime
				// is still null.
				if (null == object)
					return handlexDatadStatus(1, JSONObjectInstrumentation.toString(jsonObject), true, lastSyncTime);
				// With body {"isEnd":true,"version":"7"}, isEnd is true, lastSyncTime is "7", and
				// totalPage and totalRecord become -1 because those keys are absent.
				isEnd = object.optBoolean("isEnd", true);
				lastSyncTime =object.optString("version", null);
				totalPage=object.optInt("totalPage", -1);
				totalRecord=object.optInt("totalRecord", -1);
				PALog.i(TAG, "syncdata "+getType()+"   names:"+JSONArrayInstrumentation.toString(object.names()));
				break;
			// These three codes share the default branch's outcome.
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
			// A reply that yields no JSON object leaves isEnd at true and passes null as the raw
			// text.
			errorCode = -1;
		}

		return handlexDatadStatus(errorCode, jsonObject != null ? JSONObjectInstrumentation.toString(jsonObject) : null, isEnd, lastSyncTime);
	}
}
