package com.garnonia.mo.client.module.moworkmain.bean;

/**
 * 获取下载子组件的请求实体
 */


public class SubUnitReq {
    
    /** 子组件名 */
    public String subUnit = "";
    
    /** 子组件版本号 */
    public float  subUnitVersion;
    
}
