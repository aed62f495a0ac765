/*
 * Receives the result of a user info lookup: the code and message, plus the fetched contact.
 */
package com.pingan.paimkit.module.userset.listener;

import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.userset.bean.InfoUpdateResultBean;

public interface PMGetUserInfoListener {

    void getUserInfo(InfoUpdateResultBean result, FriendsContact userInfo);
}
