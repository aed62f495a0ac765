/*
 * Request body for confirming a friend, carrying the friend's ID, a custom name, a group ID and
 * the friend status that results. All four are Strings, so the status goes out as the text "0" or
 * "1", not as a number.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class VerifyFriendRequest extends BaseRequest {
    private String friendUm;//	否	String	被添加企业通讯录的联系人UMID
    private String surName;//	是	String	自定义姓名
    private String contactsGroupId;//	是	String	分组id
    private String friendStatus;//	是	String	确认成功后来好友状态 0物理好友1业务好友

    public String getFriendUm() {
        return friendUm;
    }

    public void setFriendUm(String friendUm) {
        this.friendUm = friendUm;
    }

    public String getSurName() {
        return surName;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public String getContactsGroupId() {
        return contactsGroupId;
    }

    public void setContactsGroupId(String contactsGroupId) {
        this.contactsGroupId = contactsGroupId;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }
}
