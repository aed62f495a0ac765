/*
 * Carries one failed login's error code and message, in the form
 * ILoginManagerListener.onLoginError receives. Both are set by the constructor and can be replaced
 * through the setters.
 */
package com.pingan.paimkit.module.login.bean;

/**
 * Why a login failed.
 */
public class LoginErrorBean {

    private int errorCode;
    private String errorMassage;

    public LoginErrorBean(int errorCode, String errorMassage) {
        this.errorCode = errorCode;
        this.errorMassage = errorMassage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMassage() {
        return errorMassage;
    }

    public void setErrorMassage(String errorMassage) {
        this.errorMassage = errorMassage;
    }
}
