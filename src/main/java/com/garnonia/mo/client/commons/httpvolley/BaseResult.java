package com.garnonia.mo.client.commons.httpvolley;

/**
 * Common part of the backend's JSON replies, read with Gson: {"resultCode":200,"resultMessage":"..."}.
 * The subclasses add the "value" they carry. Success is resultCode 200.
 */
public class BaseResult {

    private int resultCode;

    private String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
