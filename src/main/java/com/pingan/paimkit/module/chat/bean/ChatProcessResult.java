/*
 * Holds a result code and message text, set either through the constructor or through the setters.
 * The no-argument form leaves the code 0 and the message null. toString shows both fields and
 * prints null for an unset message.
 */
package com.pingan.paimkit.module.chat.bean;

/**
 * Result code and message of a chat or group action (101 network, 250 parameter, 251 request, 252 storage, 253 server error).
 */
public class ChatProcessResult {

    private int mResultCode;
    private String mMassage;

    public ChatProcessResult() {
    }

    public ChatProcessResult(int resultCode, String massage) {
        this.mResultCode = resultCode;
        this.mMassage = massage;
    }

    @Override
    public String toString() {
        return "ChatProcessResult [code=" + mResultCode + ", message=" + mMassage + "]";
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
