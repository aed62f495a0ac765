/*
 * Group search response holding a list of ImGroup values. Because it is Serializable, each ImGroup
 * in the list must be serializable too for the whole result to be written.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchGroupResult extends BaseResult implements Serializable {

    private ArrayList<ImGroup> value;

    public ArrayList<ImGroup> getValue() {
        return value;
    }

    public void setValue(ArrayList<ImGroup> value) {
        this.value = value;
    }

}
