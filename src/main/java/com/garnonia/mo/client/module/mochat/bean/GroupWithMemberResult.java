package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

/**
 * Reply of a group creation with its members; carries the new group chat id.
 */
public class GroupWithMemberResult extends BaseResult {

    private String groupChatId;

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

}
