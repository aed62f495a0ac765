package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;

import java.util.List;

/**
 * Result of fetching the workbench app list.
 */
public interface WorkbenchResponseListener {

    void onExecuteSuccess(int code, List<WorkbenchBean> workbenchList);

    void onExecuteError(int code, int errorCode);
}
