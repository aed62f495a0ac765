package com.garnonia.mo.client.module.webview.listener;

import android.content.Intent;
import android.os.Message;

/**
 * @className:
 * @description: 定义插件中用到的一些生命周期相关监听
 */
public interface PluginCommonListener {
    /**
     * 插件回调是否处理消息
     *
     * @param msg
     * @return true--继续传播消息，false--不传播消息
     */
    public boolean handleMessage(Message msg);

    /**
     * 处理回退方法是否拦截事件
     *
     * @return
     */
    public boolean onBackPressed();

    /**
     * 插件退出的回调
     */
    public void onPluginDestory();

    /**
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
