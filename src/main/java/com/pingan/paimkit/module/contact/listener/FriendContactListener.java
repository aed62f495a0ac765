package com.pingan.paimkit.module.contact.listener;

import com.pingan.paimkit.module.contact.bean.FriendsContact;

/**
 * The UI side of friend contact changes; type as in ContactManagerListener.
 */
public interface FriendContactListener {

    void onUpdate(FriendsContact contact, int type);
}
