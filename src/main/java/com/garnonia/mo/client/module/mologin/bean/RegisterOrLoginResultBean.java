/*
 * A server result whose body carries the LoginResultInfoBean from registration or login.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

/**
 * 注册或者登录网络返回结果的实体
 */
public class RegisterOrLoginResultBean extends BaseResult{

    public LoginResultInfoBean body;

}
