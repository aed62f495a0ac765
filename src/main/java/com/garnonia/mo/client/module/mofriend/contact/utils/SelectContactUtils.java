/*
 * Turns a contact-picker result into an action on the hosting Activity: inviting chosen contacts
 * into an existing group, opening a newly created group chat, or handing a forward target back to
 * the caller. Group invitations go through the group manager's asynchronous callback, whose
 * success or error is posted to the UI thread before the AddGroupMemberViewListener hears of it.
 * Forwarding either opens the ForwardManager dialog with a UiSession built from the target, or
 * packs the target into a result Intent and finishes the Activity. The constructor's Activity
 * serves both as the Context for toasts and as the owner of the result. The listener a method uses
 * must be set before that method is called.
 */
package com.garnonia.mo.client.module.mofriend.contact.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.util.ForwardManager;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.WebviewForwardDialog;
import com.garnonia.mo.client.module.mochat.view.messageitems.ForwardMessage;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatActivity;
import com.garnonia.mo.client.module.mofriend.contact.viewListener.AddGroupMemberViewListener;
import com.garnonia.mo.client.module.mofriend.contact.viewListener.CreateChatViewListener;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectContactUtils {
	public static boolean isNewSelectContact = true;
	
	/**
	 * Contacts picked in the current round; when the group confirmation dialog is cancelled they
	 * are removed again from mselectMember.
	 */
	private ArrayList<UiSelectContactData> mUiContact;
	private ArrayList<UiSelectContactData> mselectMember;
	private Context mContext;
	/**
	 * Passed as the title to ForwardManager dialogs; it stays null when the one-argument
	 * constructor is used.
	 */
	private String title;
	private AddGroupMemberViewListener addGroupMemberViewListener;
	private CreateChatViewListener createChatViewListener;
	WebviewForwardDialog dialog;
	/**
	 * The same object as mContext, kept as an Activity for runOnUiThread, setResult and finish.
	 */
	private Activity activity;
	private String mGroupName;

	/**
	 * Only this constructor fills the selection lists and title, which the forward dialogs and the
	 * selection rollback read.
	 */
	public SelectContactUtils(Activity mContext, ArrayList<UiSelectContactData> mselectMember, ArrayList<UiSelectContactData> mUiContact, String title) {
		this.mContext = mContext;
		activity=mContext;
		this.mselectMember = mselectMember;
		this.mUiContact = mUiContact;
		this.title = title;
	}
	
	/**
	 * Leaves both selection lists and title unset, so forward dialogs receive a null title.
	 */
	public SelectContactUtils(Activity mContext) {
		this.mContext = mContext;
		activity=mContext;
	}

	public void setAddMemberListener(AddGroupMemberViewListener addGroupMemberViewListener){
		this.addGroupMemberViewListener  = addGroupMemberViewListener;
	}
	public void setCreateChatViewListener(CreateChatViewListener createChatViewListener){
		this.createChatViewListener = createChatViewListener;
	}

	//添加成员
	public void addGroupMember(ArrayList<UiSelectContactData> membersJids,final GroupContact contact){
		// preStart fires synchronously before any work; setAddMemberListener must have been called
		// first, or this line throws a NullPointerException.
		addGroupMemberViewListener.preStart();
		// Sized to the number of picked contacts, which is also the number of members built.
		List<GroupMemberContact> members = new ArrayList<GroupMemberContact>(membersJids.size());
		// Each member's username is taken from the jid through JidManipulator, not from the
		// contact's display data.
		JidManipulator testJidUtils = JidManipulator.Factory.create();
		for (UiSelectContactData user : membersJids) {
			GroupMemberContact member = new GroupMemberContact();
			member.setUsername(testJidUtils.getUsername(user.jid));
			// The nickname comes from the friend record when fc exists and falls back to the
			// display text otherwise; sex is set only when fc exists.
			if(user.fc!=null) {
				member.setMemberNick(user.fc.getNickname());
			}else {
				member.setMemberNick(user.display);
			}
				
			member.setImagePath(user.headImageUrl);
			if(user.fc!=null) {
				member.setSex(user.fc.getSex());
			}
			// Every invitee joins with the plain member role.
			member.setMemberRole("member");
			members.add(member);
		}
		// 邀请好友加群
		PMGroupManager.getInstance().inviteJoinGroup(contact.getUserName(), members, new GroupListener() {
			
			@Override
			public void onExecuteSuccess(int manager) {
				// The listener is reached through runOnUiThread whichever thread delivers the
				// callback; when activity is null the result is dropped silently.
				if(activity!=null){
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The result describes the existing group taken from contact, not the
							// invitees: value is the group's user name, along with its nickname
							// and image path.
							CreateGroupChatResult createGroupChatResult = new CreateGroupChatResult();
							createGroupChatResult.setValue(contact.getUserName());
							createGroupChatResult.setGroupName(contact.getNickname());
							createGroupChatResult.setIconUrl(contact.getImagePath());
							addGroupMemberViewListener.complete(createGroupChatResult);
						}
					});
				}
				
			}
			
			@Override
			public void onExecuteError(int manager, final ChatProcessResult result) {
				if(activity!=null){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the numeric result code from ChatProcessResult reaches the
							// listener.
							addGroupMemberViewListener.error(result.getmResultCode());
						}
					});
				}
			}
		});
	}
	
	public void dealSingleContactToChat(final UiSelectContactData data, int forwardType,List<BaseChatMessage> mForwardMessageList) {
		// forwardType 0 means plain chat creation, and the contact goes straight to the
		// CreateChatViewListener. Any other type first stores data.fc as a friend contact, then
		// opens the forward dialog for a friends session.
		if (forwardType == 0) {
			createChatViewListener.complete(data);
		}else {
			PMContactManager.getInstance().insertOrUpdateFriendContact(data.fc);
			ForwardManager.getInstance().showForwardDialog(activity, convertToUiSession(data, "friends"), forwardType, mForwardMessageList, title, "");
		}
	}
	//创建群成功后跳转到聊天界面
	public void dealGroupSuccessToChat(final GroupContact contact, final int forwardType,final String groupChatType,final List<BaseChatMessage> mForwardMessageList) {
		// A null contact does nothing: no toast, no chat and no dialog.
		if (contact != null) {
			if (forwardType == 0) {
				// CHAT_LIMIT opens the group with chat type secret; any other groupChatType opens
				// an ordinary room. Both cases use the group id, not the user name, as the chat
				// target.
				if(SelectContactCreateChatActivity.CHAT_LIMIT.equals(groupChatType)) {
					Toast.makeText(mContext, R.string.create_secrctgroup_successful, Toast.LENGTH_LONG).show();
					ChatActivity.actionStart(mContext, contact.getGroupId(), "secret", contact.getNickname(), contact.getImagePath(), "");
				}else {
					Toast.makeText(mContext, R.string.create_group_successful, Toast.LENGTH_LONG).show();
					ChatActivity.actionStart(mContext, contact.getGroupId(), "room", contact.getNickname(), contact.getImagePath(), "");
				}
			}else {
				// In forward mode the session is built from the group's user name with chat type
				// room.
				ForwardManager.getInstance().showForwardDialog(activity, convertToUiSession(contact, "room"), forwardType, mForwardMessageList, title, "");
			}
			
		}
	}
	

	//发送群组聊天消息
	private void sendMessageToGroup(CreateGroupChatResult resultItem, int messageType, String fromTitle,boolean hasLeaveMessage,final List<BaseChatMessage> mForwardMessageList) {
		// Returns the group as a forward target under the key selectforwardmessage and finishes
		// the Activity, so the actual send happens in the caller's onActivityResult.
		final ForwardMessageBean bean = new ForwardMessageBean();
		bean.setJid(resultItem.getValue());
		bean.setChatType("room");
		bean.setHeadUrl(resultItem.getIconUrl());
		bean.setName(resultItem.getGroupName());
		bean.setBaseChatMessageList(mForwardMessageList);
		bean.setForwardMessageType(messageType);
		// A null fromTitle leaves the bean's title at its default.
		if (fromTitle != null) {
			bean.setTitle(fromTitle);
		}
		bean.setHasLeaveMessage(hasLeaveMessage);
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", bean));
		activity.finish();

	}
	
	private void showGroupSelectDialog(ForwardMessage forwardMessage,final CreateGroupChatResult resultItem,final int forwardType,final List<BaseChatMessage> mForwardMessageList) {
		// Asks for confirmation before forwarding to the group. The cancel button and a
		// back-cancel both remove the current pick from mselectMember and call
		// onRightTextClick(true) on a BackActivity host. The confirm button branches on
		// forwardType.
		DialogFactory.ShowForwardMessageDialog(mContext, forwardMessage,
						mContext.getString(R.string.cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reports the click event before acting.
								CrashTrail.getInstance().onClickEventEnter(v, SelectContactUtils.class);
								if(activity instanceof BackActivity){
									((BackActivity)activity).onRightTextClick(true);
								}
								mselectMember.removeAll(mUiContact);
							}
						},
                        mContext.getString(R.string.sure),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CrashTrail.getInstance().onClickEventEnter(v, SelectContactUtils.class);
								// With a null message list the confirm button does nothing.
								if (mForwardMessageList != null) {
									// Type 1 sends the first message straight to the group session
									// as an image, using its local path, and returns only
									// extra_type_key 1. The cast requires element 0 to be a
									// ChatMessageImage.
									if (1 == forwardType) {
										String groupId = resultItem.getValue();
										PMChatBaseManager.getInstace().createChatSession(groupId, "room")
												.sendImageMessage(((ChatMessageImage)mForwardMessageList.get(0)).getmLocalPath());
										activity.setResult(
												Activity.RESULT_OK,
												new Intent().putExtra(
														"extra_type_key",
														1));
										activity.finish();
									}else if(7 == forwardType){
										sendPublicCard(resultItem.getValue(), "room");
									} else {
										final ForwardMessageBean bean = new ForwardMessageBean();
										bean.setJid(resultItem.getValue());
										bean.setChatType("room");
										bean.setHeadUrl(resultItem.getIconUrl());
										bean.setName(resultItem.getGroupName());
										bean.setBaseChatMessageList(mForwardMessageList);
										bean.setForwardMessageType(forwardType);
										activity.setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", bean));
										activity.finish();
									}
								}
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing by back or an outside touch undoes the selection just
								// as the cancel button does, with the two steps in the opposite
								// order.
								mselectMember.removeAll(mUiContact);
								if(activity instanceof BackActivity){
									((BackActivity)activity).onRightTextClick(true);
								}
							}
						});
	}
	
	/**
	 * Finishes the Activity with type 7 plus the target jid and chat type, so the caller can send
	 * the card.
	 */
	private void sendPublicCard(String jid,String chatType){
		Intent intent = new Intent();
		intent.putExtra("extra_type_key", 7);
		intent.putExtra("extra_username_key", jid);
		intent.putExtra("extra_chattype_key", chatType);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
	
	/**
	 * Carries the same extras as sendPublicCard, but with the given type and the message list
	 * added; the cast throws unless the list's runtime class is Serializable.
	 */
	public void sendForwardMessage(String jid,String chatType,List<BaseChatMessage> mForwardMessageList,int forwardType){
		Intent intent = new Intent();
		intent.putExtra("extra_type_key", forwardType);
		intent.putExtra("extra_username_key", jid);
		intent.putExtra("extra_chattype_key", chatType);
		intent.putExtra("extra_chatlist_key", (Serializable)mForwardMessageList);
		
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	//发送单个联系人聊天消息 
	private void sendMessageToSingleChat(final UiSelectContactData data, int forwardMessageType, String fromTitle,boolean hasLeaveMessage,final List<BaseChatMessage> mForwardMessageList) {
		// Friend counterpart of sendMessageToGroup that also sets the head resource id and a umId
		// read from data.fc, so fc must be non-null here.
		final ForwardMessageBean bean = new ForwardMessageBean();
		bean.setJid(data.jid);
		bean.setChatType("friends");
		bean.setHeadResId(data.headImageResId);
		bean.setHeadUrl(data.headImageUrl);
		bean.setName(data.display);
		bean.setUmId(data.fc.getUserName());
		bean.setBaseChatMessageList(mForwardMessageList);
		bean.setForwardMessageType(forwardMessageType);
		if (fromTitle != null) {
			bean.setTitle(fromTitle);
		}
		bean.setHasLeaveMessage(hasLeaveMessage);
		activity.setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", bean));
		activity.finish();
	}

	
	/**
	 * Maps a contact into the UiSession that ForwardManager's dialog takes. This overload uses
	 * display and jid; the group overload below uses nickname and user name.
	 */
	private UiSession convertToUiSession(UiSelectContactData data,String chatType) {
		UiSession dest = new UiSession();
		dest.headUrl = data.headImageUrl;
		dest.chatType = chatType;
		dest.name = data.display;
		dest.jid = data.jid;
		
		return dest;
	}
	
	private UiSession convertToUiSession(GroupContact contact,String chatType) {
		UiSession dest = new UiSession();
		dest.headUrl = contact.getImagePath();
		dest.chatType = chatType;
		dest.name = contact.getNickname();
		dest.jid = contact.getUserName();
		return dest;
	}

}
