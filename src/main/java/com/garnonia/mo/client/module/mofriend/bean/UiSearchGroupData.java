/*
 * Holds one group of a group-search result as Strings copied from an ImGroup: two identifiers, the
 * display name, icon, password and owner id and name. The getter/setter pairs do no validation and
 * set no defaults, so any field the copy skips stays null and the result list has to cope with
 * that.
 */
package com.garnonia.mo.client.module.mofriend.bean;

/**
 * One group of a group search, copied from ImGroup for the result list.
 */
public class UiSearchGroupData {
    /**
     * Kept separately from groupChatId; the two are set independently and neither is derived from
     * the other here.
     */
    private String id;
    private String groupChatId;
    private String groupChatName;
    private String groupIcon;
    private String groupPwd;
    private String ownerId;
    private String ownerName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupPwd() {
        return groupPwd;
    }

    public void setGroupPwd(String groupPwd) {
        this.groupPwd = groupPwd;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
