/*
 * A server result whose body holds the image validation code data from the server.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.mo.volley.volley.base.BaseResult;
import com.pingan.paimkit.module.login.bean.ImageValidateCodeBean;

/**
 * 注册或登录过程中出现需要输入验证码时获取的验证码参数实体
 */
public class LoginForOtpCodeBean extends BaseResult{

    public ImageValidateCodeBean body;

}
