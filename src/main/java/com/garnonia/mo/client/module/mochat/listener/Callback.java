/*
 * Callback for a chat screen's state: unread count, new-message notification setting, group status
 * and name, message state, member list and chat history. EMPTY_INSTANCE implements every method as
 * a no-op, giving a non-null default where no real callback is supplied.
 */
package com.garnonia.mo.client.module.mochat.listener;

import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;

import java.util.List;

public interface Callback {
    /**
     * Holds no state, so this one instance can stand in for any number of callers.
     */
    public static final Callback EMPTY_INSTANCE = new Callback() {
        @Override
        public void onUnreadMessageCount(int unreadCount) {

        }

        @Override
        public void onNewMsgNotifyStatus(boolean enabled) {

        }

        @Override
        public void onLoadGroupStatus(boolean enable) {

        }

        @Override
        public void onLoadGroupName(String groupName) {

        }

        @Override
        public void onCheckMessageState(boolean isDisable) {

        }

        @Override
        public void onGroupMemebers(List<ImGroupMember> members, String groupName) {

        }

        @Override
        public void onChatHistory() {

        }
    };

    public void onCheckMessageState(boolean isDisable);

    public void onLoadGroupName(String groupName);

    public void onGroupMemebers(List<ImGroupMember> members, String groupName);

    public void onNewMsgNotifyStatus(boolean enabled);

    public void onLoadGroupStatus(boolean enable);

    public void onUnreadMessageCount(int unreadCount);

    public void onChatHistory();
}
