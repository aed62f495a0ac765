/*
 * Work list payload: an int result code and message, the grouped workList and the flat selfList.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

import java.util.List;

public class WorkItemDataBean {
    /** 出错的结果code */
    public int resultCode;
    public String resultMessage;
    public List<WorkItemListResult> workList;
    public List<WorkItem> selfList;

}
