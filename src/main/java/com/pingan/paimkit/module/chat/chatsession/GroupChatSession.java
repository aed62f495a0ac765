/*
 * Group chat session: a name equal to the logged-in user's resolves to the stored user
 * information, and every other name is looked up as a member of this group through the chat
 * manager, keyed by the session's user name. Unlike the friend and public sessions there is no
 * fall-through null branch; the result is whatever the member lookup returns.
 */
package com.pingan.paimkit.module.chat.chatsession;

import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.util.List;

public class GroupChatSession extends BaseChatSession {

	/**
	 * @param jId String 会话窗口的所有者
	 * @param conversationType String 会话窗口的类型
	 * @param mChatBaseManager PMChatBaseManager 聊天消息获取管理类
	 */

	public GroupChatSession(String jId, String conversationType, PMChatBaseManager mChatBaseManager) {
		super(jId, conversationType, mChatBaseManager);
	}

	protected GroupContact getGroupInfo() {
		// Group info is keyed by the JID, while member lookups use getUserName.
		return mChatBaseManager.getGroupInfo(getJID());
	}

	public GroupMemberContact getGroupMemberInfo(String userId) {
		return mChatBaseManager.getGroupMemberInfo(getUserName(), userId);
	}

	@Override
	protected IContact findContactToUserName(String contactUsername) {
		PMDataManager dataManager = PMDataManager.getInstance();
		String username = dataManager.getUsername();
		if (CommonUtils.isEquUserName(username, contactUsername)) {
			return dataManager.getUserInformation();
		} else {
			return getGroupMemberInfo(contactUsername);
		}
	}

	@Override
	public List<BaseChatMessage> loadChatMessage () {
		// Adds no behaviour; loading is left wholly to the base class.
		return super.loadChatMessage();
	}
}
