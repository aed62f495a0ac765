/*
 * Serializable holder that pairs a friend with a host account: a name, an ID and a phone on each
 * side, plus an icon URL, a user-kind flag kept as a string and a pass flag. Every field is
 * private and reached only through its getter and setter, and no accessor checks or converts its
 * value.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

public class TXTVipInfo implements Serializable {
    /**
     * The fixed ID lets objects serialized earlier still deserialize after fields are added, as
     * long as this value is left unchanged.
     */
    private static final long serialVersionUID = -6158485679080446273L;
    private String iconUrl;
    private String userName;//好友名称
    private String friendUm;//好友UM号

    private String hostName;//户主名称
    private String hostUm;//户主um号
    private String friendPhone;//好友手机号
    private String hostPhone;//户主手机号
    /**
     * Kept as a String, so callers compare it against "1" or "0" as text, not as numbers.
     */
    private String isklpauser;//1=临时用户 ,0 = 正常的金融用户
    /**
     * A Boolean object rather than a boolean: it starts false, but setPassed(null) is accepted,
     * and getPassed then returns null, which throws NullPointerException if it is unboxed.
     */
    private Boolean passed = false;//是否通过

    public Boolean getPassed() {
        return passed;
    }

    public void setPassed(Boolean passed) {
        this.passed = passed;
    }

    public String getHostPhone() {
        return hostPhone;
    }

    public void setHostPhone(String hostPhone) {
        this.hostPhone = hostPhone;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFriendUm() {
        return friendUm;
    }

    public void setFriendUm(String friendUm) {
        this.friendUm = friendUm;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostUm() {
        return hostUm;
    }

    public void setHostUm(String hostUm) {
        this.hostUm = hostUm;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public String getIsklpauser() {
        return isklpauser;
    }

    public void setIsklpauser(String isklpauser) {
        this.isklpauser = isklpauser;
    }

    @Override
    public String toString() {
        // Lists every field except passed.
        return "TXTVipInfo{" +
                "iconUrl='" + iconUrl + '\'' +
                ", userName='" + userName + '\'' +
                ", friendUm='" + friendUm + '\'' +
                ", hostName='" + hostName + '\'' +
                ", hostUm='" + hostUm + '\'' +
                ", friendPhone='" + friendPhone + '\'' +
                ", hostPhone='" + hostPhone + '\'' +
                ", isklpauser='" + isklpauser + '\'' +
                '}';
    }
}
