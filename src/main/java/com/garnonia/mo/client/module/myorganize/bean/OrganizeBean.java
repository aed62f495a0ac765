/*
 * Response envelope that Gson fills from the whole reply JSON, with the people listed under its
 * body key.
 */
package com.garnonia.mo.client.module.myorganize.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

import java.util.List;

public class OrganizeBean extends BaseResult{

    private List<MyOrganizeInfoBean> body;

    public List<MyOrganizeInfoBean> getBody() {
        return body;
    }

    public void setBody(List<MyOrganizeInfoBean> body) {
        this.body = body;
    }
}
