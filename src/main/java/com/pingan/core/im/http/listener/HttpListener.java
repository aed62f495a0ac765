/*
 * Adds a start callback to the finish-only listener, so an implementer hears about both ends of a
 * request.
 */
package com.pingan.core.im.http.listener;

import com.pingan.core.im.http.HttpRequest;

/**
 * Http 请求开始与结束回调
 */
public interface HttpListener extends HttpSimpleListener {

	void onHttpBegin(HttpRequest request);
}
