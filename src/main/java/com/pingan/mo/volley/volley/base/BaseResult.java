package com.pingan.mo.volley.volley.base;

import java.io.Serializable;

/**
 * The common part of a JSON reply: {"code": 200, "message": "..."}; 200 is success.
 */
public class BaseResult implements Serializable {

    public static final int CODE_SUCCESS = 200;

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
