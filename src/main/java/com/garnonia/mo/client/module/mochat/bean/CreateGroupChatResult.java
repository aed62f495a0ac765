/*
 * Carries the outcome of creating or joining a group chat: the group chat id in value, plus the
 * group name and icon url. isSuccess stays false until set. Being Serializable, it can be put in
 * an Intent or Bundle.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;
import java.io.Serializable;

/**
 * Result of creating or joining a group chat; value is the group chat id.
 */
public class CreateGroupChatResult extends BaseResult implements Serializable {

    private boolean isSuccess;
    private String value;
    private String groupName;
    private String iconUrl;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
