package com.garnonia.mo.client.module.webview.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * 
* @Title: PluginWebClientListener.java 
* @Package com.garnonia.mo.client.module.webview.listener 
* @description 原来webView的回调方法，与系统或者第三方回调的地方  
 */
public interface PluginWebClientListener {
	/**
	 * 页面加载开始
	 * @param view
	 * @param url
	 * @param favicon
	 */
	void onPageStarted(WebView view, String url, Bitmap favicon);
	
	/**
	 * 返回true,该网页则会停止加载，消息都被拦截，反正返回false
	 * @param view
	 * @param url
	 * @return
	 */
	int shouldOverrideUrlLoading(final WebView view, String url);

	/**
	 * 过滤Url返回对应的资源
	 * @param view
	 * @param url
	 * @return
	 */
	WebResourceResponse shouldInterceptRequest(WebView view, String url);

	/**
	 * 过滤request返回对应的资源
	 * @param view
	 * @param request
	 * @return
	 */
	WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

	/**
	 * 进度回调（根据进度隐藏当前进度条）
	 * @param i
	 */
	void onProgressChanged(int i);
	
	/**
	 * 页面加载结束
	 * @param view
	 * @param url
	 */
	void onPageFinished(WebView view, String url);

}
