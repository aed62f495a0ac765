/*
 * Request on the networking library's BaseRequest with three strings: a group chat id, an owner id
 * and an owner name. It can be filled through the three-argument constructor, or through the
 * no-argument one followed by the setters. The fields have no access modifier, so classes in this
 * package can also read and write them directly.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class ChooseNewMasterRequest extends BaseRequest {
    String ownerId;
    String ownerName;
    String groupChatId;

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * The argument order is group chat id, then owner id, then owner name. All three are String,
     * so swapping two of them still compiles.
     */
    public ChooseNewMasterRequest(String groupChatId, String ownerId, String ownerName) {
        this.groupChatId = groupChatId;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public ChooseNewMasterRequest() {
    }
}
