package com.pingan.paimkit.module.login.bean;

/**
 * Body of the SMS / image validation code reply (parsed by Gson).
 */
public class ImageValidateCodeBean {

    public String smsValidCode;

    /** "0" not registered, "1" registered */
    public String registStatus;

    public String status;

    public String imgUrl;

    public String nickname;
}
