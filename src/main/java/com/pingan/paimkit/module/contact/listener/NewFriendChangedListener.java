/*
 * Callback told that friend requests changed, with an int naming the kind of change.
 */
package com.pingan.paimkit.module.contact.listener;


public interface NewFriendChangedListener {

    void onUpdate(int type);
}
