package com.garnonia.mo.client.module.mochatsession.bean;

import com.pingan.paimkit.module.conversation.bean.ChatConversation;

/**
 * A conversation with what the search and forward lists add to it: the peer's username, whether
 * the group is time-limited ("limit"), the newest message's row id and whether it is stuck on top.
 */
public class ChatConversationExt {

    private final ChatConversation conversation;
    private final String username;
    private final String isLimittime;
    private final int lastMessId;
    public boolean isTop;

    public ChatConversationExt(ChatConversation conversation, String username, String isLimittime, int lastMessId, boolean isTop) {
        this.conversation = conversation;
        this.username = username;
        this.isLimittime = isLimittime;
        this.lastMessId = lastMessId;
        this.isTop = isTop;
    }

    public ChatConversation getConversation() {
        return conversation;
    }

    public String getUsername() {
        return username;
    }

    public String getIsLimittime() {
        return isLimittime;
    }

    public int getLastMessId() {
        return lastMessId;
    }
}
