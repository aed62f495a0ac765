/*
 * Second-level work entry with public string fields for zone, title, two icons, URL, combo box and
 * version. orderNum is an int that is 0 until set.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

/**
 * @fileName WorkItem.java
 * @Description 二级标题实体类
 */
public class WorkItem {
    public String zoneId;
    public String title;
    public String icon;
    public String icon2;
    public String isVisible;
    public String indexUrl;
    public String comboxId;
    public String comboxType;
    public String chVisible;
    public String chVersion;
    public int orderNum;
}
