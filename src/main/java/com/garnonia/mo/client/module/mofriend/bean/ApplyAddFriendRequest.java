/*
 * Request on the networking library's BaseRequest with four strings: the friend's id, a surname, a
 * contact group id and a message. It has the same first three fields as AddImcloudFriendRequest,
 * which builds on BaseData instead.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class ApplyAddFriendRequest extends BaseRequest {
    private String friendUm;
    private String surName;
    private String contactsGroupId;
    /**
     * This is the one field not present in AddImcloudFriendRequest, and it stays null if never
     * set.
     */
    private String message;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
