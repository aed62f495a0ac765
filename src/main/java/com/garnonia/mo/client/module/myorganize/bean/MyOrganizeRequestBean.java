package com.garnonia.mo.client.module.myorganize.bean;

import com.pingan.mo.volley.volley.base.BaseData;

/**
 * @description: 我的组织结构架构
 * 输入信息 字段名称	字段类型	说明
 * username	String	用户名
 * orgId	String	组织架构ID
 */
public class MyOrganizeRequestBean extends BaseData{
    /**
     * 用户名
     */
    private String username;

    /**
     * 组织架构ID
     */
    private String orgId;

    /**
     * 员工号
     */
    private String userInfoId;


    /**
     * The presenter sets either username (first query) or orgId (later queries), never both, and
     * never sets userInfoId.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setUserInfoId(String userInfoId) {
        this.userInfoId = userInfoId;
    }
}
