/*
 * Posts a request to add members to a group chat to the add-members path on the host, and parses
 * the JSON reply into an AddGroupPeopleResult. The request is sent synchronously through the
 * inherited Volley helper, and JoinInImGroupTask calls it from its background step. releaseRequest
 * removes pending requests by the same path string that builds the URL.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.bean.AddGroupPeopleResult;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.Map;

public class AddGroupPeopleHttpManager extends BaseHttpManager {
	/**
	 * Path added to the host, and also the key that releaseRequest uses to remove pending
	 * requests.
	 */
	String ADD_CONTACT_GROUP_PEOPLEL = "/mo/imcloud/addGroupMembers.do";//adds the group contacts of the relevant url
	String GROUPCHATID = "groupChatId";
	String JSON = "data";

	private String getHost() {
		return MoEnvironment.getInstance().getMoHost();
	}


	@Override
	protected void releaseRequest() {
		VolleyMethod.getInstance().removeRequest(ADD_CONTACT_GROUP_PEOPLEL);
	}

	/**Add group members
	 * @param content JSON data describing the members to add
	 * @return AddGroupPeopleResult, or null on failure*/
	public AddGroupPeopleResult AddContactGroupPerson(String content){
		AddGroupPeopleResult loginResult = null;
		try {
			String url = getHost()+ADD_CONTACT_GROUP_PEOPLEL;
			HttpActionRequestEx actionRequest = new HttpActionRequestEx(
					"POST", url);
			actionRequest
					.setDataTransfersType(100);		
			// The caller's JSON goes unchanged under "data", and the configured resource value
			// goes under "rc".
			Map<String, String> map = new ArrayMap<String, String>();
			map.put(JSON, content);
			map.put("rc", PAConfig.getConfig("RESOURCE"));
			actionRequest.setParamData(map);
			HttpResponse httpResponse = mVolleyMethodImpl.sendSyncHttpRequest(actionRequest);
			// Any failure leaves the result null: a status other than 200, a reply of another
			// response type, an empty body, or an exception while sending or parsing.
			if (httpResponse != null && 200 == httpResponse.getStateCode()) {
				if (httpResponse instanceof HttpActionResponse) {
					String loginResultStr = (String) ((HttpActionResponse) httpResponse)
							.getResponseData();
					if(!TextUtils.isEmpty(loginResultStr)){
						Gson gson = new Gson();
						loginResult = gson.fromJson(loginResultStr, AddGroupPeopleResult.class);
					}
					if(loginResult != null){
						return loginResult;
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginResult;
		
	}
	
	


}
