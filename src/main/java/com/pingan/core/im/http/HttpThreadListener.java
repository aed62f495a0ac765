/*
 * Lets an HttpThread pull the next request, report a finished one, and signal that it is waiting.
 */
package com.pingan.core.im.http;

/**
 * HttpThread 取请求, 完成请求与等待的回调
 */
public interface HttpThreadListener {

	HttpRequest getHttpRequest();

	void finishHttpRequest(HttpRequest request);

	void requestWait(HttpThread thread);
}
