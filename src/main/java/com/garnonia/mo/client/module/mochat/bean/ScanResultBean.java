/*
 * Holds what was found about a scanned group: whether it exists, whether it is limited, and its
 * name and icon url. Both flags are false until set, so an unset bean reads as a group that does
 * not exist.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * What is stored locally about a scanned group.
 */
public class ScanResultBean {

    private boolean groupExist;
    private boolean limitedGroup;
    private String groupName;
    private String groupIconUrl;

    public boolean isGroupExist() {
        return groupExist;
    }

    public void setGroupExist(boolean groupExist) {
        this.groupExist = groupExist;
    }

    public boolean isLimitedGroup() {
        return limitedGroup;
    }

    public void setLimitedGroup(boolean limitedGroup) {
        this.limitedGroup = limitedGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIconUrl() {
        return groupIconUrl;
    }

    public void setGroupIconUrl(String groupIconUrl) {
        this.groupIconUrl = groupIconUrl;
    }

}
