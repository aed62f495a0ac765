/*
 * One chunk of a resumed upload. It passes the chunk bytes, the chunk index, whether it is the
 * last chunk, and the server's resume key to HttpUploadRequest.
 */
package com.pingan.core.im.http.upload;

import android.content.Context;

import com.pingan.core.im.http.listener.TokenCallback;

/**
 * 分片续传请求: 文件的第 pageIndex 片, key 为服务器给出的续传标识
 */
public class HttpUploadContinueRequest extends HttpUploadRequest {

	public HttpUploadContinueRequest(Context context, String filePath, byte[] bytes, String fileType, String bizType,
			String key, int pageIndex, boolean isLastPage, TokenCallback tokenCallback) {
		super(context, filePath, bytes, fileType, bizType, key, pageIndex, isLastPage, true, tokenCallback);
	}
}
