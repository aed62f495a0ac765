/*
 * Download response that carries the saved file path with the status code; createSameResponse
 * copies both onto another request, and toString reports success only for code 200.
 */
package com.pingan.core.im.http.download;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

/**
 * http下载响应，增加了文件地址
 */
public class HttpDownloadResponse extends HttpResponse{
	private String mFilePath;

	protected HttpDownloadResponse(int code, HttpRequest request) {
		super(code, request);
	}
	protected HttpDownloadResponse(int code, HttpRequest request, String filePath) {
		super(code, request);
		mFilePath = filePath;
	}

	public String getFilePath(){
		return mFilePath;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest request) {
		return new HttpDownloadResponse(getStateCode(), request, mFilePath);
	}	
	
	public String toString(){
		return getStateCode() == 200 
				? "文件下载成功     保存到地址:" + mFilePath
				: "文件下载失败";
	}

}
