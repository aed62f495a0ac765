package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.GroupMemberContact;

import java.util.List;

/**
 * Result of a group member query: the members, or an error code.
 */
public interface GroupMemberListener {

    void onExecuteSuccess(int actionType, List<GroupMemberContact> members);

    void onExecuteError(int actionType, int errorCode);
}
