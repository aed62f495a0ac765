/*
 * Callback for friend work. onFinishFriend carries an action code with its ContactProcessResult.
 * The two query callbacks deliver either one contact or the list from the by-mix query.
 */
package com.pingan.paimkit.module.contact.listener;

import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.List;

/**
 * Result of a friend action or query.
 */
public interface FriendProcessListener {

    void onFinishFriend(int actionType, ContactProcessResult result);

    void onQueryFinish(FriendsContact contact);

    void onQueryByMixFinish(List<FriendsContact> contacts);
}
