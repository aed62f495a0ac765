package com.pingan.paimkit.module.contact.listener;

import com.pingan.paimkit.module.contact.bean.FriendsContact;

/**
 * Told when a friend contact changes; type is the change (3 deleted, 4 updated, 7 added).
 */
public interface ContactManagerListener {

    void onUpdateContact(FriendsContact contact, int type);
}
