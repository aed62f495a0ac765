/*
 * Read-only record of one person in the organization, filled by Gson from each element of an
 * OrganizeBean body list; with getters only, its values come solely from the parsed reply.
 */
package com.garnonia.mo.client.module.myorganize.bean;

import java.io.Serializable;

/**
 * Serializable, with only the implicit no-arg constructor, so Gson fills the private fields by
 * name; JSON keys missing from a reply leave String fields null and int fields 0.
 */
public class MyOrganizeInfoBean implements Serializable{
    /**
     * 员工号（数据型）
     */
    private String userInfoId;
    /**
     * 用户名
     */
    private String username;
    /**
     * 姓名
     */
    private String realname;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 移动电话
     */
    private String mobilephone;
    /**
     * 固定电话
     */
    private String fixedphone;
    /**
     * 电子邮件
     */
    private String email;
    /**
     * 部门编号
     */
    private String orgId;
    /**
     * 部门名称
     */
    private String orgName;
    /**
     * 角色
     */
    private String role;
    /**
     * 地域规划
     */
    private String officeAddress;
    /**
     * 入职日期
     */
    private String employmentDate;
    /**
     * 工号
     */
    private String employmentNo;
    /**
     * 岗位（数据型）
     */
    private String job;
    /**
     * An int, unlike most fields around it, so a missing or null value reads as 0 rather than
     * null.
     */
    private int type;
    /**
     * 头像URL
     */
    private String imgUrl;
    /**
     * 公司编码
     */
    private int companyId;
    /**
     * 公司名称
     */
    private String companyName;
    /**
     * 是否部门负责人
     */
    private int deptManager;


    public String getUserInfoId() {
        return userInfoId;
    }

    public String getUsername() {
        return username;
    }

    public String getRealname() {
        return realname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getFixedphone() {
        return fixedphone;
    }

    public String getEmail() {
        return email;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRole() {
        return role;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public String getEmploymentDate() {
        return employmentDate;
    }

    public String getEmploymentNo() {
        return employmentNo;
    }

    public String getJob() {
        return job;
    }

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Needs a numeric JSON value; a non-numeric string here makes Gson throw, which
     * MyOrganizePresenter catches and reports as result code 1111.
     */
    public int getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Also 0 when the reply omits the key.
     */
    public int getDeptManager() {
        return deptManager;
    }
}
