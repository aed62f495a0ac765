/*
 * Request payload for the keyword search; MyOrganizePresenter sets username and searchName but
 * never userInfoId, and MyOrganizeHttpManager posts its toJson() output.
 */
package com.garnonia.mo.client.module.myorganize.bean;

import com.pingan.mo.volley.volley.base.BaseData;

/**
 * @description: 组织管理根据关键词查询同事
 */
public class OrganizeColleagueRequestBean extends BaseData{
    /**
     * 用户名
     */
    private String username;

    /**
     * 根据姓名或工号模糊查询条件
     */
    private String searchName;

    /**
     * 员工号
     */
    private String userInfoId;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setUserInfoId(String userInfoId) {
        this.userInfoId = userInfoId;
    }
}
