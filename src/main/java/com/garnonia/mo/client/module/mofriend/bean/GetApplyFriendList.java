/*
 * Result built on ResultCodeBean whose value is a list of ApplyFriendInfo, and that list is null
 * until set.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.util.List;

public class GetApplyFriendList extends ResultCodeBean {

    private List<ApplyFriendInfo> value;

    public List<ApplyFriendInfo> getValue() {
        return value;
    }

    public void setValue(List<ApplyFriendInfo> value) {
        this.value = value;
    }

}
