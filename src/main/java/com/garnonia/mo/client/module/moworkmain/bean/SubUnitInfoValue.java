/*
 * Server reply for a sub-component check: a total version string plus three lists of SubUnitRes.
 * The lists are entries that must be updated, entries to install and entries with an update. The
 * fields are public and also have accessors, so both routes read and write the same fields. Any
 * list the reply leaves out stays null.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import java.util.List;

/**
 * 获取子组件信息的实体
 */

public class SubUnitInfoValue {
    
    /**
     * Kept as a string, so compare it as text or parse it before any numeric comparison.
     */
    public String totalVersion;
    
    /** 必须更新的子组件列表 */
    public List<SubUnitRes> subUnitMustToUpdate;
    
    /** 需要下载安装的子组件列表 */
    public List<SubUnitRes> subUnitToSetup;
    
    /** 需要更新包的子组件列表 */
    public List<SubUnitRes> subUnitToUpdate;

    public String getTotalVersion() {
        return totalVersion;
    }

    public void setTotalVersion(String totalVersion) {
        this.totalVersion = totalVersion;
    }

    public List<SubUnitRes> getSubUnitMustToUpdate() {
        return subUnitMustToUpdate;
    }

    public void setSubUnitMustToUpdate(List<SubUnitRes> subUnitMustToUpdate) {
        this.subUnitMustToUpdate = subUnitMustToUpdate;
    }

    public List<SubUnitRes> getSubUnitToSetup() {
        return subUnitToSetup;
    }

    public void setSubUnitToSetup(List<SubUnitRes> subUnitToSetup) {
        this.subUnitToSetup = subUnitToSetup;
    }

    public List<SubUnitRes> getSubUnitToUpdate() {
        return subUnitToUpdate;
    }

    public void setSubUnitToUpdate(List<SubUnitRes> subUnitToUpdate) {
        this.subUnitToUpdate = subUnitToUpdate;
    }
    
    
    
}
