/*
 * Serializable holder that pairs a chat message object with the sender and source details shown
 * beside it. The getters and setters only store and return values, with no checks or conversion.
 */
package com.pingan.paimkit.module.userset.bean;

import java.io.Serializable;

/**
 * A collected (favourite) message.
 */
public class CollectMessage implements Serializable {

    /**
     * Kept fixed so that stored serialized copies still match this class; an incompatible change
     * to the fields needs a new value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A local int id, kept apart from the server's string id.
     */
    private int id;
    private String serverId;
    private String userName;
    private String avatarUrl;
    private String sourceDesc;
    private long time;
    /**
     * Serializing this bean also serializes this message, so the message object must itself be
     * serializable.
     */
    private com.pingan.paimkit.module.chat.bean.message.BaseChatMessage content;
    private String exContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSourceDesc() {
        return sourceDesc;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public com.pingan.paimkit.module.chat.bean.message.BaseChatMessage getContent() {
        return content;
    }

    public void setContent(com.pingan.paimkit.module.chat.bean.message.BaseChatMessage content) {
        this.content = content;
    }

    public String getExContent() {
        return exContent;
    }

    public void setExContent(String exContent) {
        this.exContent = exContent;
    }
}
