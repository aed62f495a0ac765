/*
 * Request body whose single value field carries the sub-component name and version entries to
 * send.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import java.util.List;

/**
 * 获取下载子组件的请求实体
 */

public class SubUnitInfoRequest {
    
    /** 对应的key值 */
    private List<SubUnitReq> value;

    /**
     * Null until setValue is called.
     */
    public List<SubUnitReq> getValue() {
        return value;
    }

    public void setValue(List<SubUnitReq> value) {
        this.value = value;
    }
    
}
