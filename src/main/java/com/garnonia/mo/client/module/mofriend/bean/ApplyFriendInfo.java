/*
 * Serializable record of one friend-application entry, with sixteen string fields and a long
 * contactsVersion. GetApplyFriendList and NewFriendInfo hold lists of it, and
 * NewFriendInfo.toString builds its output from this class's toString. Every field is a plain
 * getter and setter pair with no checks, so any value, null included, is stored as given.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

public class ApplyFriendInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read streams written by earlier builds of
     * this class as long as the number stays the same. Changing it makes old streams fail with
     * InvalidClassException, while adding fields and keeping the number still lets old data load,
     * with the new fields left at their defaults.
     */
    private static final long serialVersionUID = -176235639872360910L;
    private String id;
    private String contactsGroupId;
    private String attention;
    private String friendUm;
    private String surName;
    private String iconUrl;
    private String jid;
    private String deptId;
    private String deptName;
    private String deptNameShort;
    private String setId;
    /**
     * status and friendStatus are separate strings, and no code here relates them or checks their
     * values.
     */
    private String status;
    private String setidDescr;
    private String action;
    private String message;
    private String friendStatus;
    /**
     * Because this is a primitive long, an unset version reads as 0 rather than null, and toString
     * prints it without quotes.
     */
    private long contactsVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactsGroupId() {
        return contactsGroupId;
    }

    public void setContactsGroupId(String contactsGroupId) {
        this.contactsGroupId = contactsGroupId;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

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

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptNameShort() {
        return deptNameShort;
    }

    public void setDeptNameShort(String deptNameShort) {
        this.deptNameShort = deptNameShort;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSetidDescr() {
        return setidDescr;
    }

    public void setSetidDescr(String setidDescr) {
        this.setidDescr = setidDescr;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(String friendStatus) {
        this.friendStatus = friendStatus;
    }

    public long getContactsVersion() {
        return contactsVersion;
    }

    public void setContactsVersion(long contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    /**
     * Prints every field in declaration order, with the strings wrapped in single quotes and nulls
     * shown as the text null. For example, an instance with only id "7" set gives
     * ApplyFriendInfo{id='7', contactsGroupId='null', … friendStatus='null', contactsVersion=0}.
     */
    @Override
    public String toString() {
        return "ApplyFriendInfo{" +
                "id='" + id + '\'' +
                ", contactsGroupId='" + contactsGroupId + '\'' +
                ", attention='" + attention + '\'' +
                ", friendUm='" + friendUm + '\'' +
                ", surName='" + surName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", jid='" + jid + '\'' +
                ", deptId='" + deptId + '\'' +
                ", deptName='" + deptName + '\'' +
                ", deptNameShort='" + deptNameShort + '\'' +
                ", setId='" + setId + '\'' +
                ", status='" + status + '\'' +
                ", setidDescr='" + setidDescr + '\'' +
                ", action='" + action + '\'' +
                ", message='" + message + '\'' +
                ", friendStatus='" + friendStatus + '\'' +
                ", contactsVersion=" + contactsVersion +
                '}';
    }
}
