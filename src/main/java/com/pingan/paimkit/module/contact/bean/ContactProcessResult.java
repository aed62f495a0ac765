/*
 * Plain result holder for an int code and a message string. Both can be set through the
 * two-argument constructor or the setters, and toString prints both for logs.
 */
package com.pingan.paimkit.module.contact.bean;

/**
 * Result code and message of a friend action.
 */
public class ContactProcessResult {

    private int mResultCode;
    private String mMassage;

    /**
     * Leaves the code at 0 and the message null until the setters are called.
     */
    public ContactProcessResult() {
    }

    public ContactProcessResult(int resultCode, String massage) {
        this.mResultCode = resultCode;
        this.mMassage = massage;
    }

    @Override
    public String toString() {
        return "ContactProcessResult [code=" + mResultCode + ", message=" + mMassage + "]";
    }

    public int getmResultCode() {
        return mResultCode;
    }

    public void setmResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }

    public String getmMassage() {
        return mMassage;
    }

    public void setmMassage(String mMassage) {
        this.mMassage = mMassage;
    }
}
