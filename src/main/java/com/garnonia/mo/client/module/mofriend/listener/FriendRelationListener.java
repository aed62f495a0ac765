package com.garnonia.mo.client.module.mofriend.listener;

/**
 * Receives the relationship code once a friend relationship lookup finishes.
 */
public interface FriendRelationListener {
	/**
	 * 
	 * @param friendRelationship
	 * 1 和他们是信pv； 2好友和信pv
	 */
	void onFinish(int friendRelationship);

}
