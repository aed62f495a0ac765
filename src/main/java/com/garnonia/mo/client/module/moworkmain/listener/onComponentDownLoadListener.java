/*
 * Progress callbacks for a component download: waiting in a queue, integer progress, then success
 * or failure.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

public interface onComponentDownLoadListener {

    /**
     * 在队列中等待中
     */
    public void onDownLoadWaiting();

    /**
     * 下载进度
     *
     * @param progress 进度
     */
    public void onDownLoadProgress(int progress);

    /**
     * 下载成功
     */
    public void onDownLoadSuccess();

    /**
     * 下载失败
     */
    public void onDownLoadError();


}
