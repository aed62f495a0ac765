/*
 * Reply body of adding group members, carrying the group's details and a success flag.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

/**
 * Reply of /mo/imcloud/addGroupMembers.do; isSuccess is set once the group is stored locally.
 */
public class AddGroupPeopleResult extends BaseResult {

    /**
     * Defaults to false, so the reply counts as failed until setIsSuccess(true) is called.
     */
    private boolean isSuccess;
    private GroupDetailedResult groupDetailed;

    public GroupDetailedResult getGroupDetailed() {
        return groupDetailed;
    }

    public void setGroupDetailed(GroupDetailedResult groupDetailed) {
        this.groupDetailed = groupDetailed;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
