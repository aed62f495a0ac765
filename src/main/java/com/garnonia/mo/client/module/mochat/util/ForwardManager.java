/*
 * Drives the confirmation step when a user forwards or shares chat messages to a chosen
 * conversation. showForwardDialog branches on a type code. Some branches show a dialog whose send
 * button posts messages at once through a chat session. Others pack the target and messages into a
 * ForwardMessageBean and return it as the activity result, and the vcard types go to
 * PersonageVcard. The last shown dialog is kept in a field so click handlers can read the typed
 * leave-message text from it, and the send paths here finish the calling activity with RESULT_OK.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.WebviewForwardDialog;
import com.garnonia.mo.client.module.mochat.view.messageitems.ForwardMessage;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactBaseActivity;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天转发管理类
 */
public class ForwardManager {
	/**
	 * Type codes for showForwardDialog. SHARE is also the display type given to ForwardMessage by
	 * the webview, item-by-item and combine branches.
	 */
	public static final int SHARE = 1;
	public static final int FORWARDMESSAGETYPE = 2;
	public static final int FROM_TYPE_VALUE_FOR_WEBVIEW = 3;
	public static final int FROM_TYPE_VALUE_FOR_ITEM_BY_ITEM = 5;
	public static final int FROM_TYPE_VALUE_FOR_CONBINE = 6;
	public static final int FROM_TYPE_VALUE_FOR_PUBLICCARD = 7;
	public static final int SEND_PERSONAGE_VCARD=4;
	/**
	 * Most recently shown dialog. Click handlers read its text at click time, so a dialog shown
	 * later through this manager replaces the one they read.
	 */
	private WebviewForwardDialog dialog;
	/**
	 * Intent extra key under which the ForwardMessageBean result is returned.
	 */
	public final static String FORWARDMESSAGE = "forwardmessage";
	private static volatile ForwardManager manager;


	public static ForwardManager getInstance() {
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads, and the second null check inside the lock stops two threads from each
		// creating one.
		if (null == manager) {
			synchronized (ForwardManager.class) {
				if (null == manager) {
					manager = new ForwardManager();
				}
			}

		}
		return manager;
	}

	public void showForwardDialog(final Activity activity, final UiSession conversation,
								  final int type, final List<BaseChatMessage> mBaseChatMessages,
								  String mergeTitle, final String pwd) {
		ForwardMessage message;
		// Branches that read mBaseChatMessages.get(0) need a non-empty list. A type code not
		// listed in the switch does nothing.
		switch (type) {
			case SHARE:
				// The preview shows a fixed share text; the image and password message are sent
				// only when the user taps send.
				String title = activity.getString(R.string.password_redPacket_forward_share);
				message = new ForwardMessage(type, false, activity.getString(R.string.forward_title), conversation.headUrl, title,
						0, conversation.chatType, conversation.name);
				shareRedPacketPicture(activity, conversation, message, type, null, pwd, mBaseChatMessages);
				break;
			case FROM_TYPE_VALUE_FOR_WEBVIEW:
				// The first message must be a ChatMessageForwardSlink, or the cast throws.
				ChatMessageForwardSlink chatMessage = (ChatMessageForwardSlink) mBaseChatMessages.get(0);
				String content = activity.getString(R.string.message_notification_link) + chatMessage.getTitle();
				message = new ForwardMessage(SHARE, false, activity.getString(R.string.forward_title), conversation.headUrl, content, 0,
						conversation.chatType, conversation.name);
				// The dialog is shown only while the activity is alive. Both returns leave the
				// method just as break would, since nothing follows the switch.
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					dialog = DialogFactory.ShowForwardWebviewMessageDialog(activity, message, activity.getString(R.string.cancel), null, activity.getString(R.string.forward_send), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v, ForwardManager.class);
							// Sends immediately instead of returning a result bean.
							sendForwardMessage(activity, conversation.jid, conversation.chatType, mBaseChatMessages.get(0));
						}
					});
					return;
				}
				return;
			case FROM_TYPE_VALUE_FOR_PUBLICCARD:
				PersonageVcard.getInstance().SendPublicVcard(activity,(ChatMessageVcard) mBaseChatMessages.get(0),conversation);
				break;
			case FROM_TYPE_VALUE_FOR_ITEM_BY_ITEM:
				// The preview is prefix + count + suffix, so forwarding 3 messages puts 3 between
				// the two resource strings.
				content = PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_item_by_item)
						+ mBaseChatMessages.size() + PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_item_by_item_message);
				ForwardMessage forwardMessage = new ForwardMessage(SHARE, false, activity.getString(R.string.forward_title), conversation.headUrl, content,
						0, conversation.chatType, conversation.name);
				showSendForwardCommonDialog(activity, conversation, forwardMessage, type, null, mBaseChatMessages);
				break;
			case FROM_TYPE_VALUE_FOR_CONBINE:
				title = PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine_chat_record);
				// The extended title is used both in the preview and as the bean title passed on.
				mergeTitle = mergeTitle + title;
				content = PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine) + mergeTitle;
				forwardMessage = new ForwardMessage(SHARE, false, activity.getString(R.string.forward_title), conversation.headUrl, content,
						0, conversation.chatType, conversation.name);
				showSendForwardCommonDialog(activity, conversation, forwardMessage, type, mergeTitle, mBaseChatMessages);
				break;
			case FORWARDMESSAGETYPE:
				content = activity.getString(R.string.forwarding_message_to) + conversation.name + activity.getString(R.string.forwarding_message_sure);
				// Confirming returns the messages with no leave message. Cancelling on a
				// SelectContactBaseActivity calls its deleteUselessData and then
				// onRightTextClick(true).
				DialogFactory.chooseDialogForward(activity, content, activity.getString(R.string.sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, ForwardManager.class);
						sendForwardMessage(activity, conversation, mBaseChatMessages, type, null, false);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, ForwardManager.class);
						if (activity instanceof SelectContactBaseActivity) {
							((SelectContactBaseActivity) activity).deleteUselessData();
							((SelectContactBaseActivity) activity).onRightTextClick(true);
						}

					}
				});
				break;
			case SEND_PERSONAGE_VCARD:
				// Last case, so no break is needed.
				PersonageVcard.getInstance().SendPersonageVcard(activity,(ChatMessageVcard) mBaseChatMessages.get(0),conversation);
		}
	}

	/**
	 * Sends the original message first, then the typed text as a separate text message if there is
	 * any. Both go through a session for jid and chatType, and the activity then finishes with no
	 * result data.
	 */
	private void sendForwardMessage(Activity activity, String jid, String chatType, BaseChatMessage mBaseChatMessage) {
		// Read at click time from the dialog field set by the webview branch.
		String content = dialog.geteditText();
		List<BaseChatMessage> mBaseChatMessages = new ArrayList<BaseChatMessage>();
		mBaseChatMessages.add(mBaseChatMessage);
		if (!TextUtils.isEmpty(content)) {
			ChatMessageText textMessage = new ChatMessageText();
			textMessage.setMsgContent(content);
			textMessage.setmOriginName(PMDataManager.getInstance().getNickname());
			textMessage.setmOriginJid(PMDataManager.getInstance().getUsername());
			textMessage.setmContentType(0);
			mBaseChatMessages.add(textMessage);
		}
		BaseChatSession baseChatSession = PMChatBaseManager.getInstace().createChatSession(jid, chatType);
		for (BaseChatMessage messageTmp : mBaseChatMessages) {
			baseChatSession.sendChatMessage(messageTmp, true);
		}
		activity.setResult(Activity.RESULT_OK, null);
		activity.finish();
	}

	/**
	 * Nothing is sent here. On click, the handler copies the messages, appends the leave text if
	 * typed, and passes everything back through the activity result.
	 */
	private void showSendForwardCommonDialog(final Activity activity, final UiSession conversation, ForwardMessage message,
											 final int type, final String mergeTitle, final List<BaseChatMessage> mBaseChatMessages) {
		dialog = DialogFactory.ShowForwardWebviewMessageDialog(activity, message, activity.getString(R.string.cancel), null, activity.getString(R.string.forward_send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ForwardManager.class);
				String content = dialog.geteditText();
				List<BaseChatMessage> forward = new ArrayList<BaseChatMessage>();
				// Copying keeps the caller's list unchanged when the leave message is appended.
				forward.addAll(mBaseChatMessages);
				boolean hasLeaveMessage = false;
				if (!TextUtils.isEmpty(content)) {
					hasLeaveMessage = true;
					ChatMessageText textMessage = new ChatMessageText();
					textMessage.setMsgContent(content);
					textMessage.setmOriginName(PMDataManager.getInstance().getNickname());
					textMessage.setmOriginJid(PMDataManager.getInstance().getUsername());
					textMessage.setmContentType(0);
					forward.add(textMessage);
				}
				sendForwardMessage(activity, conversation, forward, type, mergeTitle, hasLeaveMessage);
			}
		});
	}

	/**
	 * Packs the target conversation's fields, the messages and the type code into a
	 * ForwardMessageBean, then returns it to the caller under FORWARDMESSAGE.
	 */
	private void sendForwardMessage(Activity activity, UiSession conversation, List<BaseChatMessage> mBaseChatMessages, int type, String mergeTitle, boolean hasLeaveMessage) {
		ForwardMessageBean mForwardMessageBean = new ForwardMessageBean();
		mForwardMessageBean.setJid(conversation.jid);
		mForwardMessageBean.setChatType(conversation.chatType);
		mForwardMessageBean.setHeadResId(conversation.headResId);
		mForwardMessageBean.setHeadUrl(conversation.headUrl);
		mForwardMessageBean.setName(conversation.name);
		mForwardMessageBean.setUmId(conversation.umId);

		mForwardMessageBean.setBaseChatMessageList(mBaseChatMessages);
		mForwardMessageBean.setForwardMessageType(type);
		// A title is set only on the combine path, the one caller that passes a non-null
		// mergeTitle.
		if (mergeTitle != null) {
			mForwardMessageBean.setTitle(mergeTitle);
		}
		mForwardMessageBean.setHasLeaveMessage(hasLeaveMessage);
		// putExtra needs the bean to be Serializable or Parcelable to carry it in the Intent.
		Intent data = new Intent().putExtra(FORWARDMESSAGE, mForwardMessageBean);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();

	}

	/**
	 * Sends two messages on click. The first is the image stored at the first message's local
	 * path. The second is a text built from the share template with the nickname, the password and
	 * a link that carries the password.
	 */
	private void shareRedPacketPicture(final Activity activity, final UiSession conversation,
									   ForwardMessage message, final int type, final String mergeTitle,
									   final String pwd, final List<BaseChatMessage> mBaseChatMessages) {
		final String userName = PMDataManager.getInstance().getNickname();
		dialog = DialogFactory.ShowForwardWebviewMessageDialog(activity, message, activity.getString(R.string.cancel), pwd, null, activity.getString(R.string.forward_send), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ForwardManager.class);
				List<BaseChatMessage> forward = new ArrayList<BaseChatMessage>();
				forward.addAll(mBaseChatMessages);
				String jid = conversation.jid;
				BaseChatSession baseChatSession = PMChatBaseManager.getInstace().createChatSession(jid, conversation.chatType);
				// The first message must be a ChatMessageImage.
				baseChatSession.sendImageMessage(((ChatMessageImage) mBaseChatMessages.get(0)).getmLocalPath(), userName);

				ChatMessageText textMessage = new ChatMessageText();
				String encodePwd = null;
				try {
					// URL-encoding keeps the password intact as a query value; a space becomes +
					// and & becomes %26. UTF-8 is supported on every Java platform, so the catch
					// is not expected to run.
					encodePwd = URLEncoder.encode(pwd, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// isStg picks the staging base address; otherwise the production one is used.
				String url = MoEnvironment.getInstance().isStg() ? "https://chat-share-stg.example":"https://chat-share.example";
				url += "/peimcnl/upgradeTips/index.html?pwd=" + encodePwd;
				// The template receives, in order, the nickname, the raw password and the link.
				textMessage.setMsgContent(String.format(activity.getString(R.string.password_redPacket_shareString), userName, pwd, url));
				textMessage.setmOriginName(userName);
				textMessage.setmOriginJid(PMDataManager.getInstance().getUsername());
				textMessage.setmContentType(0);
				baseChatSession.sendChatMessage(textMessage);
				// No result data is returned because both messages were already sent.
				activity.setResult(Activity.RESULT_OK, null);
				activity.finish();
			}
		});
	}

}
