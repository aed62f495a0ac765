/*
 * Wraps a list of selected contacts, of the contact kit's UI selection type, in one object that
 * can be handed from sender to receiver.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;

public class AddContactToGroupEvent {
    private ArrayList<UiSelectContactData> list;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getList.
     */
    public  AddContactToGroupEvent(ArrayList<UiSelectContactData>list) {
        this.list=list;
    }

    public ArrayList<UiSelectContactData> getList() {
        return list;
    }

    public void setList(ArrayList<UiSelectContactData> list) {
        this.list = list;
    }
}
