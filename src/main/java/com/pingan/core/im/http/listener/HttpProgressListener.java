/*
 * Adds progress reports, carrying the fraction done and the byte counts, to the start and finish
 * callbacks.
 */
package com.pingan.core.im.http.listener;

import com.pingan.core.im.http.HttpRequest;

/**
 * Http 上传/下载进度回调
 */
public interface HttpProgressListener extends HttpListener {

	void onProgress(HttpRequest request, float progress, long total, long current);
}
