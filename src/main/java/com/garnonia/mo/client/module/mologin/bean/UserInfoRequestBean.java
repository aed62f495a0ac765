/*
 * Request parameters for updating a user's card. The caller fills in the public fields. The
 * version, source, access token and random value are read when the object is created, so build it
 * after those values are set.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.mo.volley.volley.base.BaseData;

/**
 * 更新个人名片网络请求参数实体
 */
public class UserInfoRequestBean extends BaseData {

    public String username;
    public String name;
    public String sex;
    public String mobilephone;
    public String albumurl;
    public String usernameRoster;
    public String birthday;
    public String organizeId;
    public String companyId;
    public String smsType;
    public String smsValidCode;

    private String v = "2";
    private String usersource  = PAConfig.getConfig("SOURCESYS");
    private String accesstoken  = IMClientConfig.getInstance().getAccesstoken();
    private String random = IMClientConfig.getInstance().getRandom();
}
