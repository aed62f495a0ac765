/*
 * Serializable holder for the string fields of an SMS validation code exchange. Every setter
 * stores its value with no checks, so null is accepted, and every getter returns null until its
 * setter runs.
 */
package com.garnonia.mo.client.module.mologin.bean;

import java.io.Serializable;

public class SMSValidateCodeBean implements Serializable{

    /**
     * Status code of the SMS send, as returned by the server.
     */
    private String smsReturnCode;
    private String smsValidCode;
    private String status;
    private String username;
    private String validCode;
    /**
     * Stored separately from validCode and never checked against it here.
     */
    private String validCodeID ;

    /**
     * 设置短信发送的状态码，由服务器返回
     * @param smsReturnCode
     */
    public void setSmsReturnCode(String smsReturnCode) {
        this.smsReturnCode = smsReturnCode;
    }
    /**
     * 获取短信发送的状态码，由服务器返回
     * @return String
     */
    public String getSmsReturnCode() {
        return smsReturnCode;
    }


    public void setSmsValidCode(String smsValidCode) {
        this.smsValidCode = smsValidCode;
    }

    public String getSmsValidCode() {
        return smsValidCode;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }


    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }


    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCodeID(String validCodeID) {
        this.validCodeID = validCodeID;
    }

    public String getValidCodeID() {
        return validCodeID;
    }
}
