package com.garnonia.mo.client.module.webview.business.webinterface;

/**
 * @className:    BaseInterface
 * @description:  用于共用
 */
public interface BaseInterface {

    /**
     * 关闭视图加载视图
     */
    void hideLoading();
    /**
     * web加载视图
     */
    void showLoading();
    /**
     * 发送统计事件
     *
     * @param eventId
     * @param label
     */
    void sendTalkingData(String eventId, String label);


    /**
     * @param javascriptCallback 回调的javascript
     * @Description: 获取对应的session
     */
    void getPasession(String javascriptCallback);




}
