/*
 * Serializable record of one company member with profile, contact and department fields, plus an
 * isSelect flag for list selection. Equality and hashing depend only on username, so hash-based
 * collections treat entries with the same username as one member. compareTo reports every pair as
 * equal, so a stable sort such as Collections.sort leaves the list order unchanged.
 */
package com.garnonia.mo.client.module.enterprise.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class EnterpriseInfo implements Serializable,Comparable<EnterpriseInfo> {

    /**
     * 姓名
     */
    public String realname;

    /**
     * 头像
     */
    public String imgUrl;


    /**
     * 用户ID
     */
    public String userInfoId;

    /**
     * 用户角色
     */
    public String role;

    /**
     * 关联手机号
     */
    public String mobilephone;

    /**
     * 员工号
     */
    public String employmentNo;


    /**
     * 职位
     */
    public String job;

    /**
     * 用户名
     */
    public String username;


    /**
     * 固话
     */
    public String fixedphone;

    /**
     * 昵称
     */
    public String nickname;

    /**
     *通讯地址
     */
    public String officeAddress;

    /**
     * 邮箱
     */
    public String email;

    /**
     * 公司名称
     */
    public String companyName;

    /**
     * 部门id
     */
    public String orgId;

    /*部门名称*/
    public String orgName;
    

    public  List<String> orgNameList;

    /**
     * 入职日期
     */
    public String employmentDate;

    /**
     * 用户类型
     */
    public  int type;


    public boolean isSelect;

    public int seniorManager;

    public int deptManager;



    @Override
    public int compareTo(EnterpriseInfo o) {
        return 0;
    }

    @Override
    public int hashCode() {
        // A null username and an empty one both hash to 31 × 1 + 0 = 31, because "".hashCode() is
        // 0. This matches equals, which treats them as the same.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }



    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EnterpriseInfo other = (EnterpriseInfo) obj;
        // TextUtils.isEmpty treats null and "" alike, so a member with a null username equals one
        // with an empty username.
        if (TextUtils.isEmpty(username)) {
            if (!TextUtils.isEmpty(other.username))
                return false;
        } else if (!username.equals(other.username))
            return false;
        return true;
    }

}
