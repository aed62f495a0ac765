package com.pingan.core.im.http.listener;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

/**
 * Http 请求过滤: 开始, 结束, 以及是否需要重发
 */
public interface HttpFilterListener {

	void onBeginFilter(HttpRequest request);

	/**
	 * @return true 表示请求需要重新发送
	 */
	boolean onRepeatFilter(HttpRequest request, HttpResponse response);

	void onFinishFilter(HttpRequest request);
}
