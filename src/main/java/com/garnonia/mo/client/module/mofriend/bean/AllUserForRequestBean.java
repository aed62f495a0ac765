/*
 * Request on the networking library's BaseRequest that holds one umids string.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class AllUserForRequestBean extends BaseRequest{
    //查询可以多个用户信息
    private String umids;

    /**
     * All ids travel in this one string, and this class neither splits nor joins them.
     */
    public String getUmids() {
        return umids;
    }

    public void setUmids(String umids) {
        this.umids = umids;
    }
}
