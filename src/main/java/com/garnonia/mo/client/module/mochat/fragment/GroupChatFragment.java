/*
 * Runs a group chat screen on top of NewAbstractChatFragment and adds @-mention handling. It
 * tracks the mentioned nicknames and their reminder ids in two lists. These fill from the member
 * picker result, from addToNickNameList, or from a restored draft. saveDraft encodes the lists
 * into the stored draft. onSendMessage resolves them to a comma-separated jid string in the
 * background before sending, then clears both lists. Each onResume re-reads the arguments, syncs
 * group members from the server and reloads messages on success, and loads the chat setting that
 * decides whether member nicknames are shown. onCreate must run first because it creates both
 * lists.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.ChooseRemindMemberGroupActivity;
import com.garnonia.mo.client.module.mochat.view.messageitems.ChatFunctionMenuItem;
import com.garnonia.mo.client.module.mochat.view.messageitems.ChatFunctionMenuItemFactory;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupChatFragment extends NewAbstractChatFragment {
	private static final int REQUEST_REMEMBER = 7;
	private String toNickname = "";
	private String groupId;
	/**
	 * Static, so every instance shares it; the most recently resumed fragment's type is what
	 * onReminder passes to the picker.
	 */
	private static String chatType;
	private long accountId;
	private int memberSize = 0;

	/**
	 * Nicknames currently mentioned in the input. The picker and addToNickNameList skip
	 * duplicates, but setDraftText adds without checking.
	 */
	private ArrayList<String> nickNameList;
	/**
	 * Reminder ids that pair with picked mentions. They are parsed back from a draft's text after
	 * the last ';' and cleared together with nickNameList after a mention send.
	 */
	private List<String> reminderUmIds;
	private String toReminderUmId;
	private String entryNum;
	private String groupAvatarUrl;
	public static final String ENTRY_NUM = "entryNum";
	public static final int JOIN_ROOM_NOTIFY = 1010;
	private static final int LOAD_GROUP_STATUS = 200;//群聊状态
	private static final int LOAD_GROUPMEMBER_KICK = 201;//群聊成员被踢

	/**
	 * onResume reads back the username, type and entryNum keys set here.
	 */
	public static Fragment newInstance(String username, String type, String title, long messageIndex, String entryNum) {
		Fragment f = new GroupChatFragment();
		Bundle args = new Bundle();
		args.putString("extra_username", username);
		args.putString("extra_type", type);
		args.putLong("extra_searchchat_messageindex", messageIndex);
		args.putString("extra_title", title);
		args.putString("entryNum", entryNum);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and hides window content from screen capture for limited
		// chats.
		if(isLimitChat()){
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		accountId = 1L;
		// Both lists are created here; mention callbacks that arrive before onCreate would hit
		// null lists.
		nickNameList = new ArrayList<String>();
		reminderUmIds = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Arguments are re-read on every resume, so groupId is set before the member sync below
		// uses it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			groupId = bundle.getString("extra_username");
			chatType = bundle.getString("extra_type");
			entryNum = bundle.getString(ENTRY_NUM);
		}

        //在onResume()中从服务器同步群成员，成功后刷新消息列表
        PMGroupManager.getInstance().updateGroupMemberFromServerWithGroupID(groupId, new GroupListener() {
            @Override
            public void onExecuteSuccess(int type) {
                // Success posts SYNGROUP_SUCCESS so the handler reloads messages, and notifies
                // observers of the syngroupdata URI; the error callback does nothing, so the list
                // keeps its current data.
                mHandler.sendEmptyMessage(SYNGROUP_SUCCESS);
                mContext.getContentResolver().notifyChange(Uri.parse(URI), null);
            }

            @Override
            public void onExecuteError(int code, ChatProcessResult result) {
            }
        });
        // A new task is created on each resume and keyed by mUserName, not groupId.
        loaderGroupChatSettingTask = new LoaderGroupChatSettingTask(mUserName);
        loaderGroupChatSettingTask.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
	}
	
	public static final String URI = "content://syngroupdata";
	private static final int SYNGROUP_SUCCESS = 2090;
	private LoaderGroupChatSettingTask loaderGroupChatSettingTask;

	/**
	 * Joins with commas and no trailing separator, e.g. ["u1","u2"] gives "u1,u2"; an empty list
	 * gives "".
	 */
	public String listToString(List<String> list) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
			if (i < list.size() - 1) {
				sb.append(",");
			}
		}

		return sb.toString();
	}

	@Override
	public void setDraftText(String draft) {
		// Drafts written by saveDraft look like text + "@[nick1, nick2];id1,id2"; anything without
		// "@[" is shown unchanged.
		if (TextUtil.isEmpty(draft) || !draft.contains("@[")) {
			setDraft(draft);
			return;
		}
		// Example: "hi @Ann @[Ann];u1" gives toId "hi @Ann ", nicklistStr "@[Ann];u1" and reminder
		// ids ["u1"]. findMemberName then finds "Ann", which appears in nicklistStr, so
		// nickNameList becomes [Ann] and only "hi @Ann " is shown.
		int atId = draft.lastIndexOf('@');
		int lJinghaoId = draft.lastIndexOf(';');
		if(atId!=-1){
			String toId = draft.substring(0, atId);
			String nicklistStr = draft.substring(atId, draft.length());
			List<String> memberList = findMemberName(toId,false);
			if(lJinghaoId!=-1){
				String reminderUmId = draft.substring(lJinghaoId + 1,draft.length());
				if(reminderUmId.length()>0){
					reminderUmIds.addAll(Arrays.asList(reminderUmId.split(",")));
				}
			}
			for(int i=0, size=memberList.size(); i<size; i++){
				// This is a substring test, so a short name contained in a longer saved name also
				// counts as restored.
				if(nicklistStr.toString().contains(memberList.get(i))){
					nickNameList.add(memberList.get(i));
				}
			}

			// With no mention restored, the whole raw draft, encoded suffix included, falls
			// through to setDraft below.
			if (nickNameList.size() > 0) {
				setDraft(toId);
				return;
			}
		}
		setDraft(draft);
	}
	
	protected void setDraft(String draft) {
		// The draft is written only into an empty input so typed text is not overwritten; focus is
		// requested either way.
		if (!TextUtils.isEmpty(draft) && TextUtil.isEmpty(mChatBottomView.getInputContentText())) {
			mChatBottomView.setInputContentText(draft);
		}
		UiUtilities.requestFocus(mChatBottomView);
	}


	@Override
	protected void initViews(View v) {
		super.initViews(v);
		 boolean isInMember = true;
			 // The check uses the group's username part and the current user; a non-member gets
			 // the bottom bar in kicked state, and the callback is told too.
			 isInMember = PMGroupManager.getInstance().isExistMember(JidManipulator.Factory.create().getUsername(mUserName), PMDataManager.getInstance().getUsername());
		 PALog.i("groupchat", "当前用户是否是该群成员：" + isInMember + "  groupID:" + mUserName + " username:" + PMDataManager.getInstance().getUsername());
		 mChatBottomView.dealGroupMemberKick(!isInMember);
		 if(callback !=null){
			 callback.onLoadGroupStatus(!isInMember);
		 }
	}

   public void setShowGroupMemberNickname(boolean flag){
	     mChatMsgAdapter.setShowGroupMemberNickName(flag);
   }
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case SYNGROUP_SUCCESS:
				// Reloading with the current item count keeps the list length after the member
				// sync.
				loadMessages(mChatMsgAdapter.getItemCount());
				break;
			case LOAD_GROUPMEMBER_KICK:
				// msg.obj must hold a Boolean here, or the cast throws.
				boolean kick = (boolean) msg.obj;
				mChatBottomView.dealGroupMemberKick(kick);
			break;
		}
	}



	@Override
	protected void saveDraft(boolean hasToast) {
		String draftText = mChatBottomView.getInputContentText();
		// Without hasToast, or with empty input, an empty draft is stored, which clears any saved
		// one; onSendMessage relies on this.
		if (!hasToast || TextUtil.isEmpty(draftText)) {
			draftText = "";
		} else {
			if(nickNameList.size() > 0){
				// Arrays.toString yields "[a, b]", which gives the "@[" marker that setDraftText
				// looks for.
				draftText = mChatBottomView.getInputContentText()+"@"+Arrays.toString(nickNameList.toArray())+";"+listToString(reminderUmIds);
			}else{
				draftText = mChatBottomView.getInputContentText();
			}
		}
		final String draft = draftText;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... urls) {
				PMChatBaseManager.getInstace().setDraft(JidManipulator.Factory.create().getUsername(mUserName), draft);
				return null;
			}
		}.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR, new Void[0]);
	}

	@Override
	public void onReminder() {
		// The picker opens only after the data loader's first load has finished; its result
		// returns to onActivityResult under REQUEST_REMEMBER.
		if (!dataLoader.isFirstLoad()) {
			Intent it = new Intent(mContext, ChooseRemindMemberGroupActivity.class);
			it.putExtra("userName", mUserName);
			it.putExtra("chatType", chatType);
			it.putExtra("group_avatar_url", groupAvatarUrl);
			startActivityForResult(it, REQUEST_REMEMBER);
			MoTCAgent.onEvent(mContext, getString(R.string.eventid_groupchat), getString(R.string.labelid_input_at_msg));
		}
	}

	@Override
	public boolean onDeleteMemeber(String nickName) {
		// Returns true only when the nickname was a tracked mention, which is then removed.
		if (nickNameList.contains(nickName)) {
			nickNameList.remove(nickName);
			return true;
		}
		return false;
	}

	/**
	 * Holds the pending message and its type between onSendMessage and
	 * LoadDataAsynTask.onPostExecute; memberList is filled in the task's background step.
	 */
	private CharSequence currentMsg;
	private int currentType = 0;
	private List<GroupMemberContact> memberList;
	@Override
	public void onSendMessage(CharSequence msg, int duration) {
		if (TextUtils.isEmpty(msg))
			return;
		// A message without mentions takes the base class's normal send path.
		if (nickNameList == null || nickNameList.size() == 0) {
			super.onSendMessage(msg, duration);
			return;
		}
		
		// Clears the stored draft before the asynchronous send.
		saveDraft(false);
		currentMsg = msg;
		currentType = duration;
		
		new LoadDataAsynTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
	}
	
	private class LoadDataAsynTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... args) {
			memberList = PMGroupManager.getInstance().getPrivateMembers(
					JidManipulator.Factory.create().getUsername(mUserName));
			return  getPrivateLetterJid(nickNameList);
		}

		@Override
		protected void onPostExecute(String jid) {
			
			// The resolved jid string travels with the message; it is null only if nickNameList
			// was emptied before the background step ran.
			onSendMessage(currentType, String.valueOf(currentMsg), jid != null ? jid.trim():jid);

			// Clearing after the send keeps stale mentions off the next message.
			nickNameList.clear();
			reminderUmIds.clear();
		}
		
	}

	private String getPrivateLetterJid(ArrayList<String> nickNameList) {
		String jid = null;

		if (nickNameList != null && nickNameList.size()!=0) {
			StringBuffer sb = new StringBuffer();
			for (String nickName : nickNameList) {
				if(nickName.equals(mContext.getResources().getString(R.string.chat_choose_all_reminder))){
					sb = sb.append("all@chat.example").append(",");
				}else {
					for (GroupMemberContact group : memberList) {
						if (group.getMemberNick().equals(nickName)) {
							sb = sb.append(group.getUserName() + "@chat.example").append(",");
						}
					}
				}
			}
			jid = sb.toString();
			if (jid.endsWith(",")) {
				jid = jid.substring(0, jid.length() - 1);
			}

		}
		return jid;
	}
	
	@SuppressLint("NewApi")
	private ArrayList<String> findMemberName(String str, boolean checkList){
		ArrayList<String> memberList = new ArrayList<String>();
		if(!str.contains("@") && !str.contains("＠")){
			return memberList;
		}
		// 全角 at 符号兼容处理后 
		String[] strList= str.trim().split("\\s{1,}");
		for(String item : strList){
			int atIdx = item.indexOf('@');
			if( atIdx < 0 || atIdx == item.length() -1) continue;
			String[] references = item.substring(item.indexOf('@'), item.length()).split("@");
			for(String reference : references){
				if(!reference.isEmpty()){
					memberList.add(reference);
				}
			}
		}
		for(String item : strList){
			int atQuanjiaoIdx = item.indexOf('＠');
			if( atQuanjiaoIdx < 0 || atQuanjiaoIdx == item.length() -1) continue;
			String[] references = item.substring(item.indexOf('＠'), item.length()).split("＠");
			for(String reference : references){
				if(!reference.isEmpty()){
					memberList.add(reference);
				}
			}
		}
		if(checkList){
			// Walks backwards so removals don't shift indices not yet visited; only names already
			// in nickNameList survive.
			for(int i=memberList.size()-1; i>=0; i--){
				if(!nickNameList.contains(memberList.get(i))){
					memberList.remove(i);
				}
			}
		}
		return memberList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_REMEMBER:
				// On RESULT_OK the returned intent is expected to carry extras.
				this.toNickname = data.getExtras().getString("Return_remember");
				this.toReminderUmId = data.getExtras().getString("Return_remember_umid");
				// The two lists are deduplicated independently, so a repeated pick adds nothing.
				if (!nickNameList.contains(toNickname)) {
					nickNameList.add(toNickname);
				}
				if(!reminderUmIds.contains(toReminderUmId)){
					reminderUmIds.add(toReminderUmId);
				}
				// Inserts the chosen nickname plus a space at the cursor, then shows the soft
				// keyboard after a 300 ms delay through mHandler.
				mChatBottomView.getInputEditText().getText().insert(mChatBottomView.getInputEditText().getSelectionStart(), toNickname + " ");
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mChatBottomView.showSoftKeyBoardView();
					}
				}, 300);
				break;
			}
		}
	}
	
	public void refreshKickState(boolean isKicked) {
		mChatBottomView.dealGroupMemberKick(isKicked);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the session only if the base class created one.
        if(mBaseChatSession != null) {
            mBaseChatSession.colseSession();
        }
    }

	public void addToNickNameList(String nick) {
		if (!nickNameList.contains(nick)) {
			nickNameList.add(nick);
		}
	}

	public static final int MAX_MEMBER_TITLE= 2;

    @Override
    public List<ChatFunctionMenuItem> createFuntionMenus() {
        List<ChatFunctionMenuItem> list = new ArrayList<>();
        list.add(ChatFunctionMenuItemFactory.createMenuItem(1));
        list.add(ChatFunctionMenuItemFactory.createMenuItem(2));
        list.add(ChatFunctionMenuItemFactory.createMenuItem(5));
        list.add(ChatFunctionMenuItemFactory.createMenuItem(11));
        // Item 13 is left out of the menu for the "secret" chat type.
        if(!"secret".equals(mChatType)) {
            list.add(ChatFunctionMenuItemFactory.createMenuItem(13));
        }
        list.add(ChatFunctionMenuItemFactory.createMenuItem(3));
        list.add(ChatFunctionMenuItemFactory.createMenuItem(4));
        return list;
    }

	private class LoaderGroupChatSettingTask extends AsyncTask<Void, Void, ChatSetting> {

		private String toJid;

		public LoaderGroupChatSettingTask(String jid) {
			this.toJid = jid;
		}

		@Override
		protected ChatSetting doInBackground(Void... params) {
			// The setting is looked up by the username part of the jid given to the constructor.
			return PMChatManager.getInstance().getChatSetting(JidManipulator.Factory.create().getUsername(toJid));

		}

		@Override
		protected void onPostExecute(ChatSetting result) {
			// With no stored setting, member nicknames are shown by default.
			if (result != null) {
				GroupChatFragment.this.setShowGroupMemberNickname(result.getShowNickname());
			}else{
				GroupChatFragment.this.setShowGroupMemberNickname(true);
			}
		}

	}
}
