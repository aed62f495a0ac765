/*
 * A server result whose body carries setPwdCode, an int that stays 0 when unset.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

import java.io.Serializable;

/**
 * 请求用户是否已经设置过密码接口返回实体
 */
public class PasswordStateBean extends BaseResult{

    public PasswordResultBean body;

    public static class PasswordResultBean implements Serializable{
        public int setPwdCode;
    }
}
