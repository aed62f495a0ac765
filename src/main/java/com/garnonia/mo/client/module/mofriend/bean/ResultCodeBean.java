package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

/**
 * Base of the replies that carry resultCode/resultMessage instead of code/message.
 */
public class ResultCodeBean implements Serializable {
    /**
     * resultCode of a successful reply (the plain HTTP 200 is accepted as well).
     */
    public static final int HTTP_OK = 0;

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
