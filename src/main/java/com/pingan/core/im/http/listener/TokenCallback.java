/*
 * Supplies upload or download credentials for each request as a string map, and builds a download
 * URL for a given size and quality.
 */
package com.pingan.core.im.http.listener;

import com.pingan.core.im.http.HttpRequest;

import java.util.HashMap;

/**
 * 上传下载时获取 token 与下载地址
 */
public interface TokenCallback {

	HashMap<String, String> getToken(HttpRequest request);

	String getDownloadUrl(String url, int width, int height, int quality);
}
