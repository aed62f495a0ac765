/*
 * Result on the networking library's BaseResult whose value is a list of BaseUserForInfo entries,
 * and that list is null until set.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

import java.util.List;

public class AllUserForResultBean extends BaseResult{
    private List<BaseUserForInfo> value;

    public List<BaseUserForInfo> getValue() {
        return value;
    }

    public void setValue(List<BaseUserForInfo> value) {
        this.value = value;
    }
}
