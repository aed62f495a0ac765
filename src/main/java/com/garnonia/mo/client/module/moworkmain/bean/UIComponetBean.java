/*
 * Public-field source record for a UI component. uiType is an int that is 0 until set, which
 * matches none of the UI_TYPE values 1 to 7. The visibility and type fields are strings.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import com.garnonia.mo.client.plugin.navigation.Compant;

/**
 * @fileName UIComponetBean.java
 * @Description 组件源数据
 */
public class UIComponetBean {
    public String id;
    public String name;
    public String iconUrl;
    public String indexUrl;
    public String type;//子组件类型
    public String isVisible;
    /** 页面展示样式 */
    public int uiType;
    public Compant compant;
}
