/*
 * User profile data held in public mutable fields. seniorManager stays 0 and orgNameList stays
 * null until they are assigned.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.mo.volley.volley.base.BaseData;

import java.util.List;

public class UserInfoBean extends BaseData {

    public String userInfoId;
    public String username;
    public String name;
    public String albumUrl;
    public String sex;
    public String birthday;
    public String companyName;
    public String orgName;
    public String email;
    public String employmentNo;
    public String mobilePhone;
    public String job;
    public int seniorManager;
    public List<String> orgNameList;

}
