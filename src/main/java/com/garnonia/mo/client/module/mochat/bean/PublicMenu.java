/*
 * Bottom menu of a public account, built by parser from a JSON array of button objects.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众帐号底部菜单bean
 */
public class PublicMenu {

    private List<PublicButton> button;

    public List<PublicButton> getButton() {
        return button;
    }

    public void setButton(List<PublicButton> button) {
        this.button = button;
    }

    @Override
    public String toString() {
        return "PublicMenu [button=" + button + "]";
    }

    /**
     * Replaces any earlier list with a fresh one, then adds a button for each array entry that is
     * a JSON object, in array order, skipping the other entries. jsonArray must not be null,
     * because length() is called on it.
     */
    public void parser(JSONArray jsonArray){
        this.button = new ArrayList<PublicButton>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if(jsonObject != null){
                PublicButton publicButton = PublicButton.parser(jsonObject);
                button.add(publicButton);
            }
        }
    }
}
