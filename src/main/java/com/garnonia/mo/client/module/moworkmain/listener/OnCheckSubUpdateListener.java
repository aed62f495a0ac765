/*
 * Callback that receives the navigation proxies produced by a sub-unit update check.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

import java.util.List;

public interface OnCheckSubUpdateListener {
    /**
     * 检查子单位更新数据
     */
    public void checkSubUpdateSuccess(List<NavigationProxy> navigationProxies);
}
