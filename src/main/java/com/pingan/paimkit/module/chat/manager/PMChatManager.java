/*
 * Single-chat facade. Message search and setting the do-not-disturb switch are passed to a new
 * ChatProcessing each time. Reading the switch checks the stored friend contact first and falls
 * back to a saved app-wide default.
 */
package com.pingan.paimkit.module.chat.manager;

import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.IMSpfUtils;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.processing.ChatProcessing;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.List;

public class PMChatManager extends PMChatBaseManager {

	public interface SingleChatListener {
		public static final int UPDATE_MSG_NOTIFY_SWITCH = 1;

		void onExecuteSuccess(int resultId);

		void onExecuteError(int errorCode, ChatProcessResult result);
	}

	private static PMChatManager chatManager;

	/**
	 * synchronized so that concurrent first calls create only one instance; the public constructor
	 * still allows other instances to be made.
	 */
	public static synchronized PMChatManager getInstance() {
		if (chatManager == null) {
			chatManager = new PMChatManager(null);
		}
		return chatManager;
	}

	public PMChatManager(IBaseProcessor baseProcessor) {
		super(baseProcessor);
	}

	@Override
	public List<BaseChatMessage> searchChatMsg(String contactId, String key) {
		return new ChatProcessing().searchChatMsg(contactId, key);
	}

	/**
	 * Same inputs as searchChatMsg, but sent to the case-insensitive ChatProcessing variant.
	 */
	public List<BaseChatMessage> searchChatMsgIgnoreCase(String contactId, String key) {
		return new ChatProcessing().searchChatMsgIgnoreCase(contactId, key);
	}

	public void setMsgDisturbSwitch(String contactId, boolean isChecked, SingleChatListener listener) {
		ChatProcessing processing = new ChatProcessing();
		// The outcome reaches the caller only through listener, not through a return value.
		processing.setMsgDisturbSwitch(contactId, isChecked, listener);
	}

	public boolean getMsgDisturbSwitch(String contactId) {
		FriendsContact friendContact = PMContactManager.getInstance().getUserInfoFromDB(contactId);
		// 如果本地没有,就取本地的默认值
		if (friendContact == null) {
			return IMSpfUtils.getSingleChatNotifySwitch(PMDataManager.getInstance().getContext());
		} else {
			// A stored contact's own switch is used even when it differs from the saved default.
			return friendContact.getMsgDisturbSwitch();
		}
	}
}
