/*
 * Session with a public account, its conversation type fixed to "public": the logged-in user's
 * name resolves to stored user information, the session JID to the public account record from the
 * chat manager, and any other name to null.
 */
package com.pingan.paimkit.module.chat.chatsession;

import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

public class PublicChatSession extends BaseChatSession {

	public PublicChatSession(String userName, PMChatBaseManager mChatBaseManager) {
		super(userName, "public", mChatBaseManager);
		
		// Runs a contact lookup for the account name right after construction.
		getContact(getUserName());
	}

	public PublicAccountContact queryPublicAccountInfo() {
		return mChatBaseManager.queryPublicAccountInfo(getUserName());
	}

	@Override
	protected IContact findContactToUserName(String contactUsername) {
		PMDataManager dataManager = PMDataManager.getInstance();
		String username = dataManager.getUsername();
		if (CommonUtils.isEquUserName(username, contactUsername)) {
			return dataManager.getUserInformation();
		} else if (CommonUtils.isEquUserName(getJID(), contactUsername)) {
			return queryPublicAccountInfo();
		}
		return null;
	}
}
