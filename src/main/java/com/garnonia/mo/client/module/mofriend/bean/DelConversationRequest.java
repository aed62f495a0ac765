/*
 * Request on the networking library's BaseRequest with two strings, tousername and type. Only the
 * implicit constructor exists, so both stay null until set.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class DelConversationRequest extends BaseRequest {
    private String tousername;
    private String type;

    public String getTousername() {
        return tousername;
    }

    public String getType() {
        return type;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public void setType(String type) {
        this.type = type;
    }
}
