/*
 * Creates a group chat from contacts chosen in the UI through the chat kit's group manager, and
 * reports the outcome to a CallBackListen. The background step builds member entries, starts
 * createGroup, and blocks on a latch until the kit's listener fills in the shared result.
 * onSuccess then calls onSucceed or OnError based on the result's success flag. Set the listener
 * before the task runs, since onPreExecute calls onPreStart.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatBean;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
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
import java.util.concurrent.CountDownLatch;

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
	 * Callbacks for the UI: OnError receives either null or a result whose success flag is false.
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
	 * Stores the inputs and reads the current user's name and nickname from the stored user
	 * information; when none is stored, both stay null.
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
		// Created before the try, so a failure still reaches OnError as a result with isSuccess false.
		final CreateGroupChatResult createResult = new CreateGroupChatResult();
		try {
			// The members are the selected contacts. Without a selection the whole block is skipped.
			if(selectContactDatas !=null) {
				List<GroupMemberContact> group_members = new ArrayList<GroupMemberContact>();
				// Null entries are skipped, and every other entry is read through its fc contact,
				// so that contact must be set.
				for (UiSelectContactData member : selectContactDatas) {
					if (member != null) {
						GroupMemberContact memberContact = new GroupMemberContact();
						memberContact.setGroupId(createResult.getValue());
						memberContact.setUsername(member.fc.getUserName());
						memberContact.setMemberNick(member.fc.getNickname());
						memberContact.setImagePath(member.fc.getImagePath());
						group_members.add(memberContact);
					}
				}
				// createGroup answers through its listener on another thread, so the result is filled
				// in there and this task waits for it.
				final CountDownLatch done = new CountDownLatch(1);
				// Creates the group under mGroupName, with type "room" and an empty fourth
				// argument.
				PMGroupManager.getInstance().createGroup(mGroupName, "room", group_members, "", new GroupResponseListener() {
					@Override
					public void onExecuteError(int actionType, int errorCode) {
						PALog.i("groupchat","onExecuteError");
						createResult.setResultCode(errorCode);
						done.countDown();
					}

					// The list form only logs, so only the single-group success and the error
					// callback release the latch.
					@Override
					public void onExecuteSuccess(int i, List<GroupContact> list) {
						PALog.i("groupchat","onExecuteSuccess");
					}

					@Override
					public void onExecuteSuccess(int i, GroupContact groupContact) {
						PALog.i("groupchat","onExecuteSuccess");
						// Success is marked with code 200 plus the new group's ID and nickname.
						createResult.setResultCode(200);
						createResult.setIsSuccess(true);
						createResult.setValue(groupContact.getGroupId());
						createResult.setGroupName(groupContact.getNickname());
						done.countDown();
					}
				});
				// Blocks this background thread until one of the two releasing callbacks runs; an
				// interrupt goes to the catch, and the result is returned as it stands.
				done.await();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createResult;
	}

	@Override
	protected void onSuccess(CreateGroupChatResult createGroupChatResult) {
		// Without a context nothing is reported; otherwise a null result or a false success flag
		// both go to OnError.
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
