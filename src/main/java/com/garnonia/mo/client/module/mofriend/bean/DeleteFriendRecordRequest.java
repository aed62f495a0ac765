/*
 * Request on the networking library's BaseRequest that carries a single friendUm string.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class DeleteFriendRecordRequest extends BaseRequest {
    
    private String friendUm; 
    
    /**
     * friendUm stays null until setFriendUm is called.
     */
    public DeleteFriendRecordRequest(){
    }

    public String getFriendUm() {
        return friendUm;
    }

    public void setFriendUm(String friendUm) {
        this.friendUm = friendUm;
    }
}
