/*
 * Response wrapper that adds one value payload, a SubUnitInfoValue, to what BaseResult holds.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

/**
 * 获取服务器端子组件信息的json格式实体
 */

public class SubUnitInfoResult extends BaseResult {
    
    /** 返回的结果信息 */
    private SubUnitInfoValue value;

    public SubUnitInfoValue getValue() {
        return value;
    }

    public void setValue(SubUnitInfoValue value) {
        this.value = value;
    }
    
}
