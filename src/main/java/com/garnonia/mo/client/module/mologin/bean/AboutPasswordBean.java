/*
 * Request parameters for setting or resetting a password. The caller fills in the public fields.
 * The private fields are read from IMClientConfig and PAConfig when the object is created, so
 * later changes to those settings do not reach an existing instance.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.mo.volley.volley.base.BaseData;

/**
 * 设置密码或找回密码、重置密码网络请求bean
 */
public class AboutPasswordBean extends BaseData {

    public String mobilephone;
    public String smsValidCode;
    public String password;
    public String setPwdType;

    private String v = "2";
    private String username  = IMClientConfig.getInstance().getUsername();
    private String accesstoken  = IMClientConfig.getInstance().getAccesstoken();
    private String random = IMClientConfig.getInstance().getRandom();
    private String usersource = PAConfig.getConfig("SOURCESYS");



}
