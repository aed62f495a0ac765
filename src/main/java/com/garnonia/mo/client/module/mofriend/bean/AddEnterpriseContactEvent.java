/*
 * Wraps a list of selected enterprise entries in one object that can be handed on as a unit.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;

import java.util.List;

public class AddEnterpriseContactEvent {
    private List<EnterpriseInfo> selectList;

    /**
     * The list is kept by reference, and a null list is accepted and returned as is by
     * getSelectList.
     */
    public  AddEnterpriseContactEvent(List<EnterpriseInfo> list){
        selectList=list;
    }

    public List<EnterpriseInfo> getSelectList() {
        return selectList;
    }

    public void setSelectList(List<EnterpriseInfo> selectList) {
        this.selectList = selectList;
    }
}
