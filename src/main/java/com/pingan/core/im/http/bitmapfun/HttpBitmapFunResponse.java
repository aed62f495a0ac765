/*
 * An HTTP response for an image download that also records how many bytes arrived and the file's
 * total length. Both values are fixed at construction.
 */
package com.pingan.core.im.http.bitmapfun;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

/**
 * 图片下载结果: 已下载长度与文件总长度
 */
public class HttpBitmapFunResponse extends HttpResponse {

	private final long mDownloadLength;

	private final long mContentLength;

	public HttpBitmapFunResponse(long downloadLength, long contentLength, int stateCode, HttpRequest request) {
		super(stateCode, request);
		mDownloadLength = downloadLength;
		mContentLength = contentLength;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest request) {
		// Copies the two lengths and the state code but binds the copy to the given request, so
		// the same result can be handed to another request.
		return new HttpBitmapFunResponse(mDownloadLength, mContentLength, getStateCode(), request);
	}

	public long getDonwloadLength() {
		return mDownloadLength;
	}

	public long getContentLength() {
		return mContentLength;
	}
}
