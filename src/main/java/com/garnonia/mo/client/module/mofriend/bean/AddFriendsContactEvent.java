/*
 * Wraps a list of selected friend contacts from the contact kit in one object for passing along.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.List;

public class AddFriendsContactEvent {
    private List<FriendsContact> selectList;
    /**
     * The reference is stored unchanged, so a null or later-mutated list reaches the reader as is.
     */
    public AddFriendsContactEvent(List<FriendsContact> list){
        selectList=list;
    }

    public List<FriendsContact> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<FriendsContact> selectList) {
        this.selectList = selectList;
    }
}
