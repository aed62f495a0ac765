/*
 * Fetches a group chat's details by ID from the group-detail path on the host and parses them into
 * a GroupDetailedResult. Nothing is sent when the cookie store is missing or the request has no
 * login session. Only replies whose JSON resultCode reads "200" are parsed, and every failure path
 * returns null.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.moworkmain.httpmanger.MoCookieManager;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.Map;

import org.json.JSONObject;

public class GroupDetailInformationHttpManager extends BaseHttpManager {
	String SEARCH_CONTACT_GROUP_DETAIL = "/mo/imcloud/getGroupDetailed.do";//group chat information interface url
	String GROUPCHATID = "groupChatId";//group chat ID

	private String getHost() {
		return MoEnvironment.getInstance().getMoHost();
	}
	@Override
	protected void releaseRequest() {
		// Removes pending requests keyed by the same path that builds the URL.
		VolleyMethod.getInstance().removeRequest(SEARCH_CONTACT_GROUP_DETAIL);
	}
	
	/**Make a group talk information query interface
	 * @param groupChatId ID of the group chat to query
	 * @return GroupDetailedResult, or null on failure*/
	public GroupDetailedResult searchContactGroupDetail(String groupChatId){
		GroupDetailedResult pChatGroupResult = null;
		try {
			// Without a cookie store, no request is sent.
			if(MoCookieManager.getInstance().getCookieStore()==null){
				return null;
			}
			String url = getHost()+SEARCH_CONTACT_GROUP_DETAIL;
			HttpActionRequestEx actionRequest = new HttpActionRequestEx(
					"POST", url);
			actionRequest
					.setDataTransfersType(100);			
			Map<String, String> map = new ArrayMap<String, String>();
			map.put(GROUPCHATID, groupChatId);
			actionRequest.setParamData(map);
			// Checked after the parameters are set and before sending; a null session returns
			// null.
			if(actionRequest.getLoginSession() == null){
				return null;
			}
			HttpResponse httpResponse = mVolleyMethodImpl.sendSyncHttpRequest(actionRequest);
			if (httpResponse != null && 200 == httpResponse.getStateCode()) {
				if (httpResponse instanceof HttpActionResponse) {
					String loginResultStr = (String) ((HttpActionResponse) httpResponse)
							.getResponseData();
					if(!TextUtils.isEmpty(loginResultStr)){
						JSONObject jsonObject = new JSONObject(loginResultStr);
						// optString turns a numeric 200 into "200" as well, so both forms pass; a
						// missing key gives an empty string, and nothing is parsed.
						String isSuccess = jsonObject.optString("resultCode");
						if("200".equals(isSuccess)){
							Gson gson = new Gson();
							pChatGroupResult = gson.fromJson(loginResultStr, GroupDetailedResult.class);
						}
					}
					if(pChatGroupResult != null){
						return pChatGroupResult;
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pChatGroupResult;
		
	}
}
