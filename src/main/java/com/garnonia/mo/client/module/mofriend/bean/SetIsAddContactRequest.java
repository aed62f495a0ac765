/*
 * Request body with a single contact-ID field for setting contacts into the enterprise address
 * book; several IDs travel together in that one string rather than in a list.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class SetIsAddContactRequest extends BaseRequest {
    private String friendUm  ;//	否	String	被添加企业通讯录通讯录的联系人UMID 多个用英文逗号隔开



    public String getFriendUm() {
        return friendUm;
    }

    public void setFriendUm(String friendUm) {
        this.friendUm = friendUm;
    }
}
