/*
 * Request parameters for the company and user calls, which the managers send as toJson output.
 * Version, source system, access token and random value are filled in once when the object is
 * created. An instance therefore keeps those values even if the configuration changes later.
 */
package com.garnonia.mo.client.module.enterprise.bean;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.mo.volley.volley.base.BaseData;

public class EnterpriseRequestBean extends BaseData {

    public String v = "2";
    private String usersource = PAConfig.getConfig("SOURCESYS");
    private String accesstoken = IMClientConfig.getInstance().getAccesstoken();
    private String random = IMClientConfig.getInstance().getRandom();

    public String companyId;
    
    public String orgId;

    public String mobilephone;

    public String userInfoId;
    
    public String smsType;
    
    public String smsValidCode;
    
    public String username;

    public String key;

    public String searchName;
    public String orgName;
}
