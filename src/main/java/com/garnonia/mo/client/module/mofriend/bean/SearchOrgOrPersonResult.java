/*
 * Carries the result of a search that can return organisations and people together, keeping each
 * kind in its own list on top of the BaseResult fields.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.util.List;

public class SearchOrgOrPersonResult  extends BaseResult {
    private List<OrgInfo> orgInfos;
    private List<PersonInfo> userInfos;

    public List<OrgInfo> getOrgInfos() {
        return orgInfos;
    }

    public void setOrgInfos(List<OrgInfo> orgInfos) {
        this.orgInfos = orgInfos;
    }

    public List<PersonInfo> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<PersonInfo> userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public String toString() {
        // Both lists go through StringBuilder.append(Object), so a list that was never set prints
        // as null and a set one prints through its own toString.
        StringBuilder builder = new StringBuilder();
        builder.append("OrgAndPersonListResult [orgInfos=").append(orgInfos)
                .append(", userInfos=").append(userInfos).append("]");
        return builder.toString();
    }
}
