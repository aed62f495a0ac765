/*
 * Lets the user pick contacts and then either opens a one-to-one chat or creates a group chat. The
 * static launchers put the launch data into an Intent. initBusinessDatas reads it into the forward
 * fields and the preselected lists, then builds SelectContactUtils, which confirmContact and
 * onSucceed use to move on to the chat. Group creation goes through PMGroupManager with this
 * activity as the listener. Its callbacks post messages to mHandler, so the progress dialog is
 * closed and the result handled in handleMessage. The static isFromRightCreate flag is written by
 * the launchers and read in initBusinessView.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.garnonia.mo.client.module.mofriend.contact.viewListener.CreateChatViewListener;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
/** 创建群聊首页*/
public class SelectContactCreateChatActivity extends SelectContactBaseActivity implements CreateChatViewListener, GroupResponseListener{

	public static final String FORWARD_TYPE = "type";
	public static final String MESSAGE = "message";
	public static final String OLD_SELECT_DATA = "old_select_data";
	public static final String SINGLE_TO_GROUP_DATA = "singleToGroupData";
	/**加密群聊 --limit 不加密群聊 --no_limit*/
    public static String CHAT_LIMIT = "limit", NOT_LIMIT = "no_limit";
    
    /**保存创建群聊中选择的人*/
    protected ArrayList<UiSelectContactData> singleToGroup = new ArrayList<UiSelectContactData>();
    
	/**判断是否从创建群聊*/
	private static boolean isFromRightCreate = false;
	
    /**
     * Values of Message.what that handleMessage switches on; the success and failure codes are
     * posted by the group callbacks below.
     */
    private static final int 
    DISMISS_SHOW_DIALOG = 1, 
    CREATE_GROUPCHAT_SUCCESS = 2, 
    CREATE_GROUPCHAT_FAIL = 3;
    
	/**
	 * Stays 0 when the launching Intent has no FORWARD_TYPE extra, which is the case for both
	 * actionStart variants.
	 */
	protected int forwardType;
	protected String title;
	private String mGroupName;
	SelectContactUtils selectContactUtils;

	protected List<BaseChatMessage> mForwardMessageList;
	
	/**
	 * Launch from a one-to-one chat: singleToGroupData is a JSON array of UiSelectContactData that
	 * initBusinessDatas preselects.
	 */
	public static void actionStart(Activity activity,String chatType,String singleToGroupData) {
		Intent intent = new Intent(activity, SelectContactCreateChatActivity.class);
		intent.putExtra(SINGLE_TO_GROUP_DATA, singleToGroupData);
		intent.putExtra("chatType", chatType);
		isFromRightCreate = false;
		activity.startActivity(intent);
	}
	
	public static void actionStart(Activity activity,String chatType) {
		Intent intent = new Intent(activity, SelectContactCreateChatActivity.class);
		intent.putExtra("chatType", chatType);
		isFromRightCreate = true;
		activity.startActivity(intent);
	}

	/**
	 * The message list is cast to Serializable to fit in the Intent, so the list passed in must be
	 * Serializable or the cast throws; the caller receives the result under request code 7.
	 */
	public static void actionStartForResult(Activity activity,List<BaseChatMessage> mForwardMessageList, int type, String title) {
		Intent intent = new Intent(activity, SelectContactCreateChatActivity.class);
		intent.putExtra(MESSAGE, (Serializable)mForwardMessageList);
		intent.putExtra(FORWARD_TYPE,type);
		intent.putExtra("extra_title",title);
		activity.startActivityForResult(intent, 7);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DISMISS_SHOW_DIALOG:
			DialogFactory.warningDialog(this, R.string.dismission_chat_forbidden,
					R.string.chat_list_know, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v, SelectContactCreateChatActivity.class);

							finish();
						}
					});
			break;
		case CREATE_GROUPCHAT_SUCCESS:
			// The dialog exists only after onPreStart, so it is checked before dismissing.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// A null or other object in msg.obj skips onSucceed, leaving only the dialog closed.
			if(msg.obj instanceof GroupContact){
				onSucceed((GroupContact)msg.obj);
			}
			break;
		case CREATE_GROUPCHAT_FAIL:
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			OnError();
			break;
		default:
			break;
		}
	}

	@Override
	public void initBusinessDatas() {
		loadFriendList();
		String  SINGLE_TO_GROUP_DATA =getIntent().getStringExtra(SelectContactCreateChatActivity.SINGLE_TO_GROUP_DATA);  
		forwardType = getIntent().getIntExtra(FORWARD_TYPE, 0);
		title = getIntent().getStringExtra("extra_title");
		mForwardMessageList = (List<BaseChatMessage>) getIntent().getSerializableExtra(MESSAGE);
		//已选中的联系人
		String oldSelectData = getIntent().getStringExtra(OLD_SELECT_DATA);
		// Makes sure the list exists before the preselected contacts are added to it.
		if(mUiContact==null){
			mUiContact= new ArrayList<UiSelectContactData>();
		}
		// Contacts chosen earlier arrive as a JSON array and are appended, not replacing what is
		// already in mUiContact.
		if (!TextUtils.isEmpty(oldSelectData)) {
			List<UiSelectContactData> list = new Gson().fromJson(oldSelectData, new TypeToken<ArrayList<UiSelectContactData>>(){}.getType());
			mUiContact.addAll(list);
		}
		// The same parsed list replaces the contents of mselectMember and singleToGroup but is
		// appended to mMSelectGroupDataList.
		if(!TextUtils.isEmpty(SINGLE_TO_GROUP_DATA)){
			List<UiSelectContactData> list=	new Gson().fromJson(SINGLE_TO_GROUP_DATA, new TypeToken<ArrayList<UiSelectContactData>>(){}.getType());
			PALog.d("dangeset", "--------------" + list);
			//将单聊界面选中的数据添加到成员和群聊的数据当中
			if (mselectMember != null) {
				mselectMember.clear();
				mselectMember.addAll(list);
			}
			if (singleToGroup != null) {
				singleToGroup.clear();
				singleToGroup.addAll(list);
			}
			if (mMSelectGroupDataList != null) {
				mMSelectGroupDataList.addAll(list);
			}
		}
		
		// Built last, so it receives mselectMember and mUiContact after they were filled from the
		// Intent.
		selectContactUtils = new SelectContactUtils(this, mselectMember, mUiContact, title);
		selectContactUtils.setCreateChatViewListener(this);
	}
	
	@Override
	protected void initBusinessView() {
		super.initBusinessView();
		if(isFromRightCreate){
			face2FaceContainer.setVisibility(View.GONE);
		}else{
			face2FaceContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void confirmContact() {
		//选择的联系人个数
		int selectPepoles = mselectMember.size();
		// With one contact selected a single chat is opened, with two or more a group is created,
		// and with none only a toast is shown.
		if(selectPepoles>0) {
			if(1 ==selectPepoles) {
				selectContactUtils.dealSingleContactToChat(mselectMember.get(0), forwardType, mForwardMessageList);
			} else {
				createGroupchat();
			}
		}else {
			Toast.makeText(this, R.string.im_select_contact_group, Toast.LENGTH_LONG).show();
		}
	}
	
	/** 生成群聊，默认群名称“xxx、xxx...”，前两个联系人姓名 */
	private void createGroupchat() {
		List<GroupMemberContact> members = new ArrayList<GroupMemberContact>();
		// Only reached with at least two members, so index 1 exists; for contacts A, B and C the
		// name is "A、B...".
		mGroupName = mselectMember.get(0).display + "、" + mselectMember.get(1).display + "..."; 
		GroupMemberContact gmc;
		for (UiSelectContactData item : mselectMember) {
			gmc = new GroupMemberContact();
			gmc.setUsername(item.fc.getUserName());
			gmc.setImagePath(item.fc.getImagePath());
			gmc.setMemberNick(item.fc.getNickname());
			gmc.setSex(item.fc.getSex());
			members.add(gmc);
		}
		// The dialog is shown before the request so either callback can dismiss it.
		onPreStart();
		if (CHAT_LIMIT.equalsIgnoreCase(chatType)) {
			PMGroupManager.getInstance().createGroup(mGroupName, "secret", members, "", this);
		} else {
			PMGroupManager.getInstance().createGroup(mGroupName, "room", members, "", this);
		}
	}
	
	public void onSucceed(GroupContact groupContact) {
		// Hands the new group and the forward data to SelectContactUtils, which continues to the
		// chat.
		selectContactUtils.dealGroupSuccessToChat(groupContact,forwardType,chatType,mForwardMessageList);
	}

	/** 创建群失败，统一提示 */
	public void OnError() {
		onRightTextClick(true);
		if(CHAT_LIMIT.equals(chatType)){
			Toast.makeText(this, R.string.create_secrcrgroup_failed, Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(this, R.string.create_group_failed, Toast.LENGTH_LONG).show();
		}
	}
	
	/** 显示等待 progressbar */
	public void onPreStart() {
		progressDialog = new CommonProgressDialog(this);
		progressDialog.setMessage(getCurrentCreateGroupProgressTips());
		progressDialog.show();
	}
	
	@Override
	protected void refeashSearchView() {
		super.refeashSearchView();
		//控制顶部的完成按钮的颜色
		if(mUiContact.size()<getMinSelect()){
			setRightTextColor(getResources().getColor(R.color.text_color_999999));
		}else{
			setRightTextColor(getResources().getColor(R.color.color_333333));
		}
	}
	
	@Override
	protected void onStart() {
		ActivityInfo.onStartTrace(this.getClass().getName());
		super.onStart();
		//控制顶部的完成按钮的颜色
		if(mUiContact.size()<getMinSelect()){
			setRightTextColor(getResources().getColor(R.color.text_color_999999));
		}else{
			setRightTextColor(getResources().getColor(R.color.color_333333));
		}
		ActivityInfo.endStartTrace(this.getClass().getName());
	}

	@Override
	public void onExecuteSuccess(int requestID, GroupContact group) {
		// The created group travels in msg.obj and is checked with instanceof in handleMessage.
		mHandler.sendMessage(mHandler.obtainMessage(CREATE_GROUPCHAT_SUCCESS,group));
	}

	@Override
	public void onExecuteSuccess(int requestID, List<GroupContact> result) {
	}

	@Override
	public void onExecuteError(int requestID, int errorCode) {
		// The error code is boxed into msg.obj, but the CREATE_GROUPCHAT_FAIL branch does not read
		// it.
		mHandler.sendMessage(mHandler.obtainMessage(CREATE_GROUPCHAT_FAIL,errorCode));
	}
	@Override
	public void dismission() {
	}
	

	@Override
	public void complete(UiSelectContactData contactData) {
		if (CHAT_LIMIT.equals(chatType)) {
			ChatActivity.actionStart(SelectContactCreateChatActivity.this, contactData.jid, "private",
					contactData.display, "", "");
		} else {
			ChatActivity.actionStart(SelectContactCreateChatActivity.this, contactData.jid, "friends",
					contactData.display, contactData.headImageUrl, "");
		}
		finish();
	}

}
