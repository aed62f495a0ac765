/*
 * First-level work group whose childItems list holds its WorkItem entries;
 * WorkItemDataBean.workList holds these groups.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import java.util.List;

/**
 * @fileName WorkItemListResult.java
 * @Description 一级标题实体类
 */
public class WorkItemListResult {
    public String chVersion;
    public String chVisible;
    public List<WorkItem> childItems;
    public String title;
    public String isVisible;
    public String indexUrl;
    public String zoneId;
}
