/*
 * Callbacks for a component check: sub-unit update results, work item states loaded, or a failure
 * with no details.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

import java.util.List;

public interface onCheckComponetInfoListener {
    public void checkSubUpdateSuccess(List<NavigationProxy> navigationProxies);
    /**
     * 获取工作圈工作项状态
     */
    public void getComPonetSuccess(List<NavigationProxy> navigationProxies);

    /**
     * 获取工作圈工作项状态出错。
     */
    public void getComPonetError();
}
