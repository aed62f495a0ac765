/*
 * Holds a group member's user name, nickname and avatar url, filled through its setters.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * Name and avatar of a group member.
 */
public class ImContactSimpleInfo {

    private String userName;
    private String nickName;
    private String headUrl;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

}
