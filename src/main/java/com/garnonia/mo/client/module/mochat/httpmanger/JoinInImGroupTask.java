/*
 * Adds members to an existing group chat, then fetches the group's details and saves the group and
 * its members locally, reporting through a CallBackListen. The background step runs the add call
 * first. Only on code 200 does it fetch details with GroupSettingHttpManager, save the group under
 * account ID 1, and batch-write the members. onSuccess sends a null result or a false success flag
 * to OnError, and a true flag to onSucceed.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.AddGroupPeopleResult;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.List;

public class JoinInImGroupTask extends MoAsyncTask<String, Void, AddGroupPeopleResult> {
	private ArrayList<UiSelectContactData> mUiContact;
    private Context context;
    private CallBackListen callBackListen;
    private long accountId;
    private String mGroupChatId;

    public interface CallBackListen{
        void onPreLoad();
        void onSucceed(AddGroupPeopleResult addContact);
        void OnError(AddGroupPeopleResult addContact);
    };

    public void setCallBackListen(CallBackListen callBackListen) {
        this.callBackListen = callBackListen;
    }

	/**
	 * The account ID is fixed at 1 and is stamped on the saved group and on each member.
	 */
	public JoinInImGroupTask(MoAsyncTask.Tracker mTracker, Context context,String groupChatId) {
		super(mTracker);
		this.context = context;
		this.accountId = 1L;
		this.mGroupChatId = groupChatId;
	}

	@Override
	protected void onPreExecute() {
		if (callBackListen != null) {
			callBackListen.onPreLoad();
		}
	}

	@Override
	protected AddGroupPeopleResult doInBackground(String... params) {
        AddGroupPeopleResult loginResultInfo = null;
        try {
        	// params[0] is the JSON member data, passed unchanged to the add-members call.
        	String jsonStr = params[0];
			AddGroupPeopleHttpManager addGroupPeopleHttpManager = new AddGroupPeopleHttpManager();
			loginResultInfo = addGroupPeopleHttpManager.AddContactGroupPerson(jsonStr);
			// When the add call returns null, this line throws, the catch logs it, and null
			// reaches onSuccess, which reports OnError.
			if(loginResultInfo.getResultCode() == 200){
				GroupDetailedResult groupDetailedResult = new GroupSettingHttpManager().getGroupDetailed(mGroupChatId);
				// If fetching or saving the details throws after a successful add, the exception
				// is logged, and the add result is returned without this method setting its
				// success flag.
				ImGroup imGroup = groupDetailedResult.getValue().getGroupInfo();
				imGroup.setAccountId(accountId);
				imGroup.setSaveToAddr("0");
				imGroup.setIsHeadUpdate(1);
				imGroup.save(context);
				List<ImGroupMember> ims = groupDetailedResult.getValue().getMembers();

				PALog.i("updateHead:", "JoinInImGroupTask members:" + new Gson().toJson(ims));
				List<ContentValues> values = new ArrayList<>();
				// Each member gets the account ID before it is converted, so all rows go out in
				// one batch write.
				for (ImGroupMember member:ims) {
					member.setAccountId(accountId);
					values.add(member.toValues());
				}
				ImGroupMember.applyBatch(context,values);
				// Success is set only after the group and all its members have been saved.
				loginResultInfo.setIsSuccess(true);
				loginResultInfo.setGroupDetailed(groupDetailedResult);
			}else{
				loginResultInfo.setIsSuccess(false);
			}
		} catch (Exception e) {
			PALog.e("JoinInImGroupTask", "add group members or save group details failed:" + e);
		}
		return loginResultInfo;
	}

	@Override
	protected void onSuccess(AddGroupPeopleResult loginResultInfo) {
		// Without a context nothing is reported.
		if (context != null) {
			if (loginResultInfo == null){
				if (callBackListen != null) {
					callBackListen.OnError(loginResultInfo);
				}
			}else{
				if(loginResultInfo.isSuccess()){
					if(callBackListen!=null){
						callBackListen.onSucceed(loginResultInfo);
					}		
				}else{
					if(callBackListen!=null){
						callBackListen.OnError(loginResultInfo);
					}		
				}
			}
		}
	}
}
