/*
 * Pairs a numeric result code with a message from a user info change. The no-argument constructor
 * leaves the code 0 and the message null until the setters run.
 */
package com.pingan.paimkit.module.userset.bean;

/**
 * Result code and message of a user info change.
 */
public class InfoUpdateResultBean {

    private int mResultCode;
    private String massage;

    public InfoUpdateResultBean() {
    }

    public InfoUpdateResultBean(int resultCode, String massage) {
        this.mResultCode = resultCode;
        this.massage = massage;
    }

    public int getmResultCode() {
        return mResultCode;
    }

    public void setmResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }
}
