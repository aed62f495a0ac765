/*
 * Creates a group chat from chosen contacts and converts the outcome into the
 * CreateGroupChatResult that CreateGroupChatTask.CallBackListen expects, so both tasks can share
 * one listener. The background step builds member entries that include sex, calls createGroup with
 * an empty name, and waits on a latch until the kit's listener writes the code and group ID into
 * the shared result. onSuccess treats code 200 as success, and any other code, or a null result,
 * as an error.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatBean;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.GroupWithMemberResult;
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

public class CreateGroupWithMemberTask extends MoAsyncTask<CreateGroupChatBean, Void, GroupWithMemberResult> {
	private Context context;
	private long accountId;
	private String umId;
	private String umName;
	private String mGroupName;
	private String chatType;
	/**
	 * Set through setCallBackListen; each callback is skipped while it is null.
	 */
	private CreateGroupChatTask.CallBackListen taskCallback;
	private boolean isAllJid;
	private ArrayList<UiSelectContactData> selectContactDatas;
	/**
	 * Reads the current user's name and nickname from the stored user information, and leaves them
	 * null when none is stored.
	 */
	public CreateGroupWithMemberTask(Context context,
			ArrayList<UiSelectContactData> selectContactDatas, long accountId,
			String mGroupName, String chatType) {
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

	/**
	 * Takes the same inputs plus isAllJid, but reads the user's name and nickname straight from
	 * the data manager instead of from the stored user information.
	 */
	public CreateGroupWithMemberTask(Context context,ArrayList<UiSelectContactData> selectContactDatas,long accountId,String mGroupName,String chatType, boolean isAllJid) {
		super(null);
		this.context = context;
		this.accountId = accountId;
		this.selectContactDatas = selectContactDatas;
		this.mGroupName = mGroupName;
		this.chatType = chatType;
		this.isAllJid = isAllJid;

		this.umId =  PMDataManager.getInstance().getUsername();
		this.umName = PMDataManager.getInstance().getNickname();
	}

	@Override
	protected void onPreExecute() {
		if (taskCallback != null) {
			taskCallback.onPreStart();
		}
	}

	@Override
	protected GroupWithMemberResult doInBackground(CreateGroupChatBean... createGroupChatBeans) {
		final GroupWithMemberResult createGroupChatResult = new GroupWithMemberResult();
		try {
			List<GroupMemberContact> group_members = new ArrayList<GroupMemberContact>();
			// Each entry is read through its fc contact; a null list or entry throws, and the
			// catch returns the result with no code set by this method.
			for (UiSelectContactData cardData : selectContactDatas) {
				GroupMemberContact groupMemberContact = new GroupMemberContact();
				groupMemberContact.setUsername(cardData.fc.getUserName());
				groupMemberContact.setImagePath(cardData.fc
						.getImagePath());
				groupMemberContact.setMemberNick(cardData.fc
						.getNickname());
				groupMemberContact.setSex(cardData.fc
						.getSex());
				group_members.add(groupMemberContact);
			}

			// createGroup answers through its listener on another thread, so the result is filled in
			// there and this task waits for it.
			final CountDownLatch done = new CountDownLatch(1);
			// The group name sent here is empty; mGroupName only appears in the success result
			// that onSuccess builds later.
			PMGroupManager.getInstance().createGroup("", "room",group_members , "", new GroupResponseListener() {
				@Override
				public void onExecuteError(int actionType, int errorCode) {
					PALog.i("groupchat","onExecuteError");
					createGroupChatResult.setResultCode(errorCode);
					done.countDown();
				}

				// This form only logs; the latch waits for the single-group success or the error
				// callback.
				@Override
				public void onExecuteSuccess(int i, List<GroupContact> list) {
					PALog.i("groupchat","onExecuteSuccess methodType:"+i);
				}

				@Override
				public void onExecuteSuccess(int i, GroupContact groupContact) {
					PALog.i("groupchat","onExecuteSuccess"+i+groupContact.toString());
					// 200 is the code onSuccess checks for success, and the group ID becomes the
					// value of the result passed on.
					createGroupChatResult.setResultCode(200);
					createGroupChatResult.setGroupChatId(groupContact.getGroupId());
					done.countDown();
				}
			});
			// Blocks the background thread until a releasing callback has run; an interrupt, or
			// any earlier exception, is only logged.
			done.await();
		} catch (Exception e) {
			PALog.i("groupchat","createGroup exception:"+e.toString());
		}
		return createGroupChatResult;
	}

	@Override
	protected void onSuccess(GroupWithMemberResult createGroupChatResult) {
		if (context != null) {
			// A null result is reported with code 500, and any other non-200 result passes on its
			// own code and message; for example, an error callback with 403 gives OnError with
			// code 403 and success false.
			if (createGroupChatResult == null || 200!=createGroupChatResult.getResultCode()){
				if (taskCallback != null) {
					CreateGroupChatResult createRequestResult = new CreateGroupChatResult();
					if(createGroupChatResult!=null){
						createRequestResult.setResultCode(createGroupChatResult.getResultCode());
						createRequestResult.setResultMessage(createGroupChatResult.getResultMessage());
					}else{
						createRequestResult.setResultCode(500);
					}
					createRequestResult.setIsSuccess(false);
					 taskCallback.OnError(createRequestResult);
				}
			}else{
				if(taskCallback!=null){
					CreateGroupChatResult createRequestResult = new CreateGroupChatResult();
					createRequestResult.setIsSuccess(true);
					// The group name comes from the constructor argument, not from the server
					// reply.
					createRequestResult.setGroupName(mGroupName);
					if(createGroupChatResult.getGroupChatId()!=null){
						createRequestResult.setValue(createGroupChatResult.getGroupChatId());
					}
					taskCallback.onSucceed(createRequestResult);
				}		
			}
		}
	}

	/**
	 * Accepts the other task's listener type; call this before execute so that onPreStart is
	 * reached.
	 */
	public void setCallBackListen(CreateGroupChatTask.CallBackListen taskCallback) {
		this.taskCallback = taskCallback;
		
	}

}
