/*
 * Sends a contact's business card as a chat message. Each public entry point turns its contact or
 * session data into a ChatMessageVcard and a target JID, then calls showDialog. Confirming the
 * dialog logs an analytics event chosen by chat type and calls the core sendPersonageVcard. That
 * method sends the card, sends the optional typed text, closes the dialog and finishes the
 * activity with RESULT_OK. The dialog and the chat session live in fields of a lazily created
 * singleton, so only one card dialog is tracked at a time.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.SelectForwardGroupActivity;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.PersonageVcardDialog;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactBaseActivity;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

public class PersonageVcard {

	/**
	 * Read once, when the singleton is built; it is used as the sender nickname for the follow-up
	 * text message.
	 */
	private String name = PMDataManager.getInstance().getNickname();
	private PersonageVcardDialog personageVcardDialog;
	private BaseChatSession baseChatSession;

	/**
	 * Holder for the singleton; the field is non-final, and getInstance fills it on first use.
	 */
	private static class PersonageVcardInstance {
		private static PersonageVcard INSTANCE;
	}

	public static PersonageVcard getInstance() {
		if (PersonageVcardInstance.INSTANCE == null) {
			PersonageVcardInstance.INSTANCE = new PersonageVcard();
		}
		return PersonageVcardInstance.INSTANCE;
	}
	/**
	 * 发送名片到 某个具体会话 ，已经传人 chatjid type 
	 * @param activity
	 * @param chatMessageVcard
	 * @param chatJid
	 * @param chatType
	 * @param msg
	 */
	public void sendPersonageVcard(Activity activity,
			final ChatMessageVcard chatMessageVcard, final String chatJid,
			final String chatType, String msg) {
		// A session is created for the target on every send, replacing the previous one held in
		// the field.
		baseChatSession = PMChatBaseManager.getInstace().createChatSession(
				chatJid, chatType);
		
		// The card is sent first, and its returned message id is added to the analytics map.
		String messageId = baseChatSession.sendChatMessage(chatMessageVcard,
				false);

		ArrayMap<String, Object> tyMap = MoTCAgent.getTyMap();
		if (tyMap != null) {

			tyMap.put("messageid", messageId);
			// chatType must be non-null: "friends", "private" and "room" each get their own label
			// id, and any other type uses the private group label.
			if (chatType.equals("friends")) {
				MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_single_chat),
						activity.getString(R.string.label_send_vcard), tyMap);
			} else if (chatType.equals("private")) {
				MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_private_single_chat),
						activity.getString(R.string.label_send_vcard), tyMap);
			} else if (chatType.equals("room")) {
				MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_group_chat),
						activity.getString(R.string.label_send_vcard), tyMap);
			} else {
				MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_private_group_chat),
						activity.getString(R.string.label_send_vcard), tyMap);
			}
			
		}
		// The typed text goes out only when non-empty, as a separate message after the card, with
		// an empty JID and the cached nickname.
		if (!TextUtil.isEmpty(msg)) {
			baseChatSession.
			 sendTextMessage(msg, ""/* jid */, name/* nickName */);
		}
		// The dialog is dismissed and its field cleared before the activity finishes, so the
		// window is not left attached to a finishing activity.
		if (personageVcardDialog != null && personageVcardDialog.isShowing()) {
			personageVcardDialog.dismiss();
			personageVcardDialog = null;
		}
		activity.setResult(Activity.RESULT_OK, null);
		activity.finish();
	}

	/**
	 * 弹出对话框，把所选联系人的名片发送到 information 指定的会话
	 * 
	 * @param activity
	 * @param contact
	 * @param information
	 */
	public void sendPersonageVcard(Activity activity,
			final UiSelectContactData contact, final ChatPara information) {
		// getChatMessageVcard builds the card, and getUser completes the target JID before the
		// dialog is shown.
		ChatMessageVcard chatMessageVcard = getChatMessageVcard(contact);
		showDialog(activity, information.getType(), information.getIconUlr(),
				information.getTitle(), chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(information.getJid(), information.getType()));
	}
	/**
	 * 弹出对话框，把所选联系人的名片发送到 information 指定的会话
	 * 
	 * @param activity
	 * @param contact
	 * @param information
	 */
	public void sendPersonageVcard(Activity activity,
			final UiContact contact, final ChatPara information) {
		ChatMessageVcard chatMessageVcard = getChatMessageVcard(contact);
		showDialog(activity, information.getType(), information.getIconUlr(),
				information.getTitle(), chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(information.getJid(), information.getType()));
	}

	public void SendPersonageVcard(Activity activity,
			final ChatMessageVcard chatMessageVcard,
			final UiSession messageInfo) {

		showDialog(activity, messageInfo.chatType, messageInfo.headUrl,
				messageInfo.name, chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(messageInfo.jid, messageInfo.chatType));
	}

	public void SendPublicVcard(Activity activity,
			final ChatMessageVcard chatMessageVcard,
			final UiSession messageInfo) {

		// Passes dialog type 1; every other entry point uses type 0 through the seven-argument
		// showDialog.
		showDialog(activity, messageInfo.chatType, messageInfo.headUrl,
				messageInfo.name, chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(messageInfo.jid, messageInfo.chatType), 
				1);
	}

	public void showSingleSendPersonageVcard(Activity activity,
			ChatMessageVcard chatMessageVcard,
			final UiSelectContactData messageInfo, String chatType) {
		// Uses the fc display name unless it is null, then falls back to the contact's display
		// field; getChatMessageVcard uses the same rule.
		String name = (messageInfo.fc.getDisplay()==null) ? messageInfo.display : messageInfo.fc.getDisplay();
		showDialog(activity, chatType, messageInfo.headImageUrl,
				name, chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(messageInfo.jid, chatType));
	}

	public void showGroupSendPersonageVcard(Activity activity,
			ChatMessageVcard chatMessageVcard, final UiSession messageInfo) {

		showDialog(activity, messageInfo.chatType, messageInfo.headUrl,
				messageInfo.name, chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(messageInfo.jid, messageInfo.chatType));

	}

	public void showGroupSendPersonageVcard(Activity activity,
			ChatMessageVcard chatMessageVcard,
			final CreateGroupChatResult messageInfo, String chatType) {

		showDialog(activity, chatType, messageInfo.getIconUrl(),
				messageInfo.getGroupName(), chatMessageVcard.getmNickName(),
				chatMessageVcard, getUser(messageInfo.getValue(), chatType));

	}

	public void showGroupSendPersonageVcard(Activity activity,
			ChatMessageVcard chatMessageVcard,
			final SelectForwardGroupActivity.UiImcloudGroupData messageInfo) {

		// The group chat id is passed through as-is, without getUser adding a domain.
		showDialog(activity, messageInfo.mchatType, messageInfo.headImageUrl,
				messageInfo.display, chatMessageVcard.getmNickName(),
				chatMessageVcard, messageInfo.groupChatId);

	}

	/**
	 * The first click listener closes the dialog without sending; the second logs the event and
	 * sends.
	 */
	private void showDialog(final Activity activity, final String chatType,
			String iconUrl, String title, String name,
			final ChatMessageVcard chatMessageVcard, final String chatId, int dialogType) {

		personageVcardDialog = DialogFactory.showPersonageVcardDiallog(
				activity, dialogType, chatType, iconUrl, title, name,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, PersonageVcard.class);
						personageVcardDialog.dismiss();
						personageVcardDialog = null;
						// A contact-picker activity is reset by calling onRightTextClick(true) and
						// then deleteUselessData.
						if (activity instanceof SelectContactBaseActivity) {
							((SelectContactBaseActivity) activity)
									.onRightTextClick(true);
							((SelectContactBaseActivity) activity)
									.deleteUselessData();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, PersonageVcard.class);
						if (chatType.equals("friends")) {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_single_chat),
									activity.getString(R.string.label_send_vcard));
						} else if (chatType.equals("private")) {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_private_single_chat),
									activity.getString(R.string.label_send_vcard));
						} else if (chatType.equals("room")) {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_group_chat),
									activity.getString(R.string.label_send_vcard));
						} else {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_private_group_chat),
									activity.getString(R.string.label_send_vcard));
						}
						// getEditString is read while building the arguments, before
						// sendPersonageVcard dismisses the dialog and clears the field.
						sendPersonageVcard(activity, chatMessageVcard, chatId,
								chatType,
								personageVcardDialog.getEditString());
					}
				});
		personageVcardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The field is cleared only if it still refers to the cancelled dialog, so a newer
				// dialog stays tracked.
				if (personageVcardDialog == dialog) {
					personageVcardDialog = null;
				}
				// On cancel the picker calls run in the opposite order: deleteUselessData first,
				// then onRightTextClick(true).
				if (activity instanceof SelectContactBaseActivity) {
					((SelectContactBaseActivity) activity)
							.deleteUselessData();
					((SelectContactBaseActivity) activity)
							.onRightTextClick(true);
				}

			}
		});
	}
	/**
	 * Same flow as the eight-argument version, with dialog type 0.
	 */
	private void showDialog(final Activity activity, final String chatType,
			String iconUrl, String title, String name,
			final ChatMessageVcard chatMessageVcard, final String chatId) {

		personageVcardDialog = DialogFactory.showPersonageVcardDiallog(
				activity, 0, chatType, iconUrl, title, name,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, PersonageVcard.class);
						personageVcardDialog.dismiss();
						personageVcardDialog = null;
						if (activity instanceof SelectContactBaseActivity) {
							((SelectContactBaseActivity) activity)
									.onRightTextClick(true);
							((SelectContactBaseActivity) activity)
									.deleteUselessData();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, PersonageVcard.class);
						if (chatType.equals("friends")) {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_single_chat),
									activity.getString(R.string.label_send_vcard));
						} else if (chatType.equals("private")) {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_private_single_chat),
									activity.getString(R.string.label_send_vcard));
						} else if (chatType.equals("room")) {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_group_chat),
									activity.getString(R.string.label_send_vcard));
						} else {
							MoTCAgent.onEvent(activity, activity.getString(R.string.labelid_chatlist_private_group_chat),
									activity.getString(R.string.label_send_vcard));
						}
						sendPersonageVcard(activity, chatMessageVcard, chatId,
								chatType,
								personageVcardDialog.getEditString());
					}
				});
		personageVcardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (personageVcardDialog == dialog) {
					personageVcardDialog = null;
				}
				if (activity instanceof SelectContactBaseActivity) {
					((SelectContactBaseActivity) activity)
							.deleteUselessData();
					((SelectContactBaseActivity) activity)
							.onRightTextClick(true);
				}

			}
		});
	}

	/**
	 * 转化联系人数据格式为发送名片的格式
	 * 
	 * @param contact
	 * @return
	 */
	private ChatMessageVcard getChatMessageVcard(UiSelectContactData contact) {
		ChatMessageVcard chatMessageVcard = new ChatMessageVcard();
		chatMessageVcard.setmAlbum(contact.headImageUrl);
		// Department, job and user id come from the contact's fc object, which must be non-null.
		chatMessageVcard.setmDeptname(contact.fc.getDeptName());
		chatMessageVcard.setmJid(contact.jid);
		chatMessageVcard.setmJob(contact.fc.getJob());
		String name = (contact.fc.getDisplay()==null) ? contact.display : contact.fc.getDisplay();
		chatMessageVcard.setmNickName(name);
		chatMessageVcard.setmUmid(contact.fc.getUserName());
		return chatMessageVcard;

	}
	private ChatMessageVcard getChatMessageVcard(UiContact contact) {
		ChatMessageVcard chatMessageVcard = new ChatMessageVcard();
		// UiContact has no job field, so the job is empty, and subName is used as the department.
		chatMessageVcard.setmAlbum(contact.iconUrl);
		chatMessageVcard.setmDeptname(contact.subName);
		chatMessageVcard.setmJid(contact.jid);
		chatMessageVcard.setmJob("");
		chatMessageVcard.setmNickName(contact.name);
		chatMessageVcard.setmUmid(contact.umId);
		return chatMessageVcard;
		
	}

	/**
	 * 根据不同的chattype 格式化成 UserName
	 * 
	 * @param jid
	 * @param chatType
	 *            "friends" , "room" ..
	 * @return
	 */
	private String getUser(String jid, String chatType) {
		// A bare id gets a domain based on chat type: "room" and "secret" use the conference host,
		// "public" uses the public space name, and any other type uses the server name. For
		// example, "alice" with "friends" becomes "alice@" plus the server name. Values already
		// recognised as JIDs are returned unchanged.
		if ("room".equals(chatType)
				|| "secret".equals(chatType)) {
			if (!JidManipulator.Factory.create().isJid(jid))
				jid = jid + "@"+ PMDataManager.getInstance().getConferenceHost();
		} else if ("public".equals(chatType)) {
			if (!JidManipulator.Factory.create().isJid(jid))
				jid = jid + "@" + PMDataManager.getInstance().getPublicSpaceName();
		} else {
			if (!JidManipulator.Factory.create().isJid(jid))
				jid = jid + "@"+ PMDataManager.getInstance().getServerName();
		}
		return jid;
	}
}
