/*
 * Holds the code and message that every JSON reply carries, for reply beans to build on.
 */
package com.pingan.mo.volley.volley.base;

import java.io.Serializable;

/**
 * The common part of a JSON reply: {"code": "200", "message": "..."}; "200" is success.
 */
public class BaseResult implements Serializable {

    public static final String CODE_SUCCESS = "200";

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Calling equals on the constant gives false rather than an exception when code is null, as
     * for a reply with no code field.
     */
    public boolean isSuccess() {
        return CODE_SUCCESS.equals(code);
    }
}
