package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatBean;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports through CallBackListen. onPreStart is only delivered if the listener is set before
 * onPreExecute runs.
 */
public class CreateGroupChatTask extends
		MoAsyncTask<CreateGroupChatBean, Void, CreateGroupChatResult> {
	private String mGroupName;
	private String chatType;
	private Context context;
	private long accountId;
	private String umId;
	private String umName;
	private ArrayList<UiSelectContactData> selectContactDatas;
	private CallBackListen callBackListen;

	/**
	 * onSucceed gets only a result whose isSuccess is true. OnError gets a failed result or null.
	 */
	public interface CallBackListen{
		public void onPreStart();
		public void onSucceed(CreateGroupChatResult createGroupChatResult);
		public void OnError(CreateGroupChatResult createGroupChatResult);
	}

	public void setCallBackListen(CallBackListen callBackListen) {
		this.callBackListen = callBackListen;
	}

	/**
	 * The current user's name and nickname are read once, here. If no user information is stored,
	 * umId and umName stay null.
	 */
	public CreateGroupChatTask(Context context,ArrayList<UiSelectContactData> selectContactDatas,long accountId,String mGroupName,String chatType) {
		super(null);
		this.context = context;
		this.accountId = accountId;
		this.selectContactDatas = selectContactDatas;
		this.mGroupName = mGroupName;
		this.chatType = chatType;

		FriendsContact userInformation = PMDataManager.getInstance().getUserInformation();
		if(userInformation!=null){
			this.umId = userInformation.getUserName();
			this.umName = userInformation.getNickname();
		}
	}

	@Override
	protected void onPreExecute() {
		if (callBackListen != null) {
			callBackListen.onPreStart();
		}
	}

	@Override
	protected CreateGroupChatResult doInBackground(CreateGroupChatBean... createGroupChatBeans) {
		PALog.i("groupchat","onExecuteError");
		try {
			// Group details come from GroupSettingHttpManager. It returns null when there is no
			// cookie store or on any failure, and then the whole block is skipped.
			GroupDetailedResult getGroup = new GroupSettingHttpManager().getGroupDetailed("");
			if(getGroup !=null) {
				CreateGroupChatResult createResult = null;
				List<ImGroupMember> members = getGroup.getValue().getMembers();
				List<GroupMemberContact> group_members = new ArrayList<GroupMemberContact>();
				for (ImGroupMember member : members) {
					if (member != null) {
						GroupMemberContact memberContact = new GroupMemberContact();
						memberContact.setGroupId(createResult.getValue());
						memberContact.setUsername(member.getJid());
						memberContact.setMemberNick(member.getUmName());
						memberContact.setImagePath(member.getIconUrl());
						group_members.add(memberContact);
					}
				}
				// The listener only logs. The outcome of createGroup does not reach the value
				// returned from doInBackground.
				PMGroupManager.getInstance().createGroup("", "room", group_members, "", new GroupResponseListener() {
					@Override
					public void onExecuteError(int actionType, int errorCode) {
						PALog.i("groupchat","onExecuteError");
					}

					@Override
					public void onExecuteSuccess(int i, List<GroupContact> list) {
						PALog.i("groupchat","onExecuteSuccess");
					}

					@Override
					public void onExecuteSuccess(int i, GroupContact groupContact) {
						PALog.i("groupchat","onExecuteSuccess");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Nothing is delivered once context is null. A null result and a result whose isSuccess is
	 * false both go to OnError, so OnError receivers must accept null.
	 */
	@Override
	protected void onSuccess(CreateGroupChatResult createGroupChatResult) {
		if (context != null) {
			if (createGroupChatResult == null){
				if (callBackListen != null) {
					callBackListen.OnError(createGroupChatResult);
				}
			}else{
				if(createGroupChatResult.isSuccess()){
					if(callBackListen!=null){
						callBackListen.onSucceed(createGroupChatResult);
					}		
				}else{
					if(callBackListen!=null){
						callBackListen.OnError(createGroupChatResult);
					}		
				}
			}
		}
	}
}
