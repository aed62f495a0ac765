/*
 * Callback reporting whether saving the user's own work items succeeded or failed, with a message
 * either way.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

public interface OnSaveMyWorkListener {
    /**
     * 保存成功
     */
    public void onSaveMyWorkSucess(String msg);

    /**
     * 保存失败
     */
    public void onSaveMyWorkFail(String msg);
}
