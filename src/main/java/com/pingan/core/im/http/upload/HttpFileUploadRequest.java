/*
 * A whole-file upload request named by its path. Both constructors pass straight through to
 * HttpUploadRequest, and the shorter one gives it a null business type.
 */
package com.pingan.core.im.http.upload;

import android.content.Context;

import com.pingan.core.im.http.listener.TokenCallback;

/**
 * 按文件路径上传文件 (fileType: 1 图片, 2 文件, 3 视频)
 */
public class HttpFileUploadRequest extends HttpUploadRequest {

	public HttpFileUploadRequest(Context context, String filePath, String fileType, TokenCallback tokenCallback) {
		super(context, filePath, fileType, null, tokenCallback);
	}

	/**
	 * @param describe 业务类型
	 */
	public HttpFileUploadRequest(Context context, String filePath, String fileType, String describe,
			TokenCallback tokenCallback) {
		super(context, filePath, fileType, describe, tokenCallback);
	}
}
