/*
 * Callback that receives the integer state of an upgrade check request.
 */
package com.garnonia.mo.client.plugin.upgrade.listener;

public interface OnCheckRequestListener {
    /**
     * 检查升级请求的状态
     */
    public void onCheckReqeust(int state);
}
