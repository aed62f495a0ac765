package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.GroupContact;

import java.util.List;

/**
 * Result of a group request that returns one group or a list of groups.
 */
public interface GroupResponseListener {

    void onExecuteSuccess(int actionType, GroupContact group);

    void onExecuteSuccess(int actionType, List<GroupContact> groups);

    void onExecuteError(int actionType, int errorCode);
}
