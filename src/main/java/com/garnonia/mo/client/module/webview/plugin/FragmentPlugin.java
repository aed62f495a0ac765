/*
 * A do-nothing adapter over BasePlugin that implements the common, fragment-lifecycle and
 * web-client listener interfaces, so a plugin subclass overrides only the callbacks it needs.
 * Lifecycle and page hooks are empty. Interceptors return null or false, so this plugin supplies
 * no resources and consumes no events. isNeedShowLoading returns true, so a plain plugin still
 * asks for the loading view.
 */
package com.garnonia.mo.client.module.webview.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.garnonia.mo.client.module.webview.listener.PluginCommonListener;
import com.garnonia.mo.client.module.webview.listener.PluginFragmentListener;
import com.garnonia.mo.client.module.webview.listener.PluginWebClientListener;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * @className:
 * @description: 一些特殊的插件需要对应继承于此模块（适用于Fragment里面跳出的activity）
 */
public class FragmentPlugin extends BasePlugin implements
        PluginCommonListener, PluginFragmentListener, PluginWebClientListener {



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public int shouldOverrideUrlLoading(WebView view, String url) {
        // 0 is the default result; what each int value means is decided by the caller.
        return 0;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Null means this plugin supplies no response, leaving the request to the WebView.
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    @Override
    public void onProgressChanged(int i) {

    }

    @Override
    public void onPluginCreate() {

    }

    @Override
    public void onPluginResume() {

    }

    @Override
    public void onPluginStop() {

    }

    @Override
    public void onPluginPause() {

    }

    @Override
    public void onPluginDestory() {

    }

    @Override
    public boolean onBackPressed() {
        // False tells the host that the back press was not intercepted.
        return false;
    }

    @Override
    public boolean isNeedShowLoading() {
        // True by default, so a subclass must override this to suppress the loading view.
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onCloseActivity() {
        return false;
    }

    @Override
    public void onActivityCreated() {

    }
}
