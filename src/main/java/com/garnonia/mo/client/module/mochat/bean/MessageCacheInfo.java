/*
 * Holds one sender's display details: nickname, avatar path, umId and user name. The user name can
 * be set but has no getter here.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * Display name, avatar and UM id of a message sender, cached by MessagePreProcessor.
 */
public class MessageCacheInfo {

    private String nickName;
    private String imagePath;
    private String umId;
    private String userName;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUmId() {
        return umId;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

}
