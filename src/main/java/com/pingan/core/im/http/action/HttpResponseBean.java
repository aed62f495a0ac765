/*
 * Carries an HTTP error code and message in public fields with matching accessors. getMessageOut
 * is the text that listeners are handed.
 */
package com.pingan.core.im.http.action;

/**
 * Http 返回的错误码与错误信息
 */
public class HttpResponseBean {

    public int errorCode;

    public String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 交给监听者的错误信息
     */
    public String getMessageOut() {
        // Returns the raw message, so setErrorMessage alone decides what listeners see.
        return errorMessage;
    }
}
