/*
 * Invitation callbacks: preStart before sending, then complete with the group details, or error
 * with the result code.
 */
package com.garnonia.mo.client.module.mofriend.contact.viewListener;

import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;

/**
 * 增加群成员的接口
 *
 */
public interface AddGroupMemberViewListener {

    public void preStart();

    public void complete(CreateGroupChatResult mCreateGroupChatResult);

    public void error(int errorMessage);
}
