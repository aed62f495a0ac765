/*
 * Chat session with one friend: when a contact is needed for a name, the logged-in user's own name
 * maps to the stored user information, the session JID maps to the friend record fetched through
 * the chat manager, and any other name gives null.
 */
package com.pingan.paimkit.module.chat.chatsession;

import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

public class FriendChatSession extends BaseChatSession {

	/**
	 * @param jId String 会话窗口的所有者
	 * @param conversationType String 会话窗口的类型
	 * @param mChatBaseManager  PMChatBaseManager 聊天消息获取管理类
	 */
	public FriendChatSession(String jId, String conversationType, PMChatBaseManager mChatBaseManager) {
		super(jId, conversationType, mChatBaseManager);
		// Runs a contact lookup for the session's user name right after super has set the base
		// fields.
		getContact(getUserName());
	}
	

	public FriendsContact getFriendInfo() {
		return mChatBaseManager.getFriendInfo(getUserName());
	}

	@Override
	protected IContact findContactToUserName(String contactUsername) {
		PMDataManager dataManager = PMDataManager.getInstance();
		String username = dataManager.getUsername();
		if (CommonUtils.isEquUserName(username, contactUsername)) {
			return dataManager.getUserInformation();
		} else if (CommonUtils.isEquUserName(getJID(), contactUsername)) {
			return getFriendInfo();
		}
		return null;
	}

}
