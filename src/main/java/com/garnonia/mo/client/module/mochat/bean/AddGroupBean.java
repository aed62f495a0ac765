package com.garnonia.mo.client.module.mochat.bean;

import java.io.Serializable;

/**
 * A member to add to a group chat, sent as JSON to /mo/imcloud/addGroupMembers.do.
 */
public class AddGroupBean implements Serializable {

    private String umId;
    private String umName;
    private String groupChatId;
    private String saveToAddr;

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public void setUmName(String umName) {
        this.umName = umName;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setSaveToAddr(String saveToAddr) {
        this.saveToAddr = saveToAddr;
    }

}
