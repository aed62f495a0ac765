/*
 * Wraps a NewFriendDao opened on the default DB helper and forwards insert, unread-count and
 * clear-unread calls to it synchronously. PMNewFriendManager creates a fresh instance for each
 * call.
 */
package com.pingan.paimkit.module.contact.processing;

import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;
import com.pingan.paimkit.module.contact.dao.NewFriendDao;

public class NewFriendProcessing {

	private NewFriendDao mNewFriendDao = null;
	
	public NewFriendProcessing() {
		mNewFriendDao = new NewFriendDao(PMDataManager.defaultDbHelper(), null, null);
	}

	public boolean insertRequestInfo(NewFriendRequestInfo info){
		return mNewFriendDao.insertRequestInfo(info);
	}

	public int getUnreadCount(){
		return mNewFriendDao.getUnreadCount();
	}
	
	public void clearUnread(){
		mNewFriendDao.clearUnread();
	}
}
