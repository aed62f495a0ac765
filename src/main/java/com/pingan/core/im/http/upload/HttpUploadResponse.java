/*
 * Holds the outcome of an upload: the server's file key and hash, a download URL built from them,
 * and for images the local path and pixel size. The key, hash and URL default to empty strings, so
 * a response built from a state code alone returns "" for them rather than null.
 */
package com.pingan.core.im.http.upload;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

import org.json.JSONObject;

/**
 * 上传结果: 服务器返回的文件名 (key) 与 hash, 下载地址, 图片上传时还有本地路径与宽高.
 */
public class HttpUploadResponse extends HttpResponse {

	private String mFileName = "";
	private String mHash = "";
	private String mDownloadUrl = "";
	private String mImagePath;
	private int mWidth;
	private int mHeight;

	public HttpUploadResponse(int state, HttpRequest request) {
		super(state, request);
	}

	/**
	 * 下载地址为 hostUrl/key, hostUrl 为空时就是 key
	 */
	public HttpUploadResponse(int state, HttpRequest request, JSONObject json, String hostUrl) {
		super(state, request);
		// optString gives "" for a missing key, so a reply without a file name still builds a
		// response, with an empty file name.
		mFileName = json.optString(HttpUploadContinueResponse.KEY_FILE_NAME);
		mHash = json.optString(HttpUploadContinueResponse.KEY_HASH);
		// With host "host" and key "abc" the URL is "host/abc". A null host leaves just "abc",
		// while an empty host gives "/abc".
		mDownloadUrl = hostUrl != null ? hostUrl + "/" + mFileName : mFileName;
	}

	public HttpUploadResponse(int state, HttpRequest request, String imagePath, JSONObject json, String hostUrl,
			int width, int height) {
		// The image constructor runs the JSON constructor first and then adds the path and size.
		this(state, request, json, hostUrl);
		mImagePath = imagePath;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest request) {
		// Copies every field onto a new response tied to the other request; the strings are shared
		// references.
		HttpUploadResponse response = new HttpUploadResponse(getStateCode(), request);
		response.mFileName = mFileName;
		response.mHash = mHash;
		response.mDownloadUrl = mDownloadUrl;
		response.mImagePath = mImagePath;
		response.mWidth = mWidth;
		response.mHeight = mHeight;
		return response;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setmFileName(String fileName) {
		mFileName = fileName;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public String getHash() {
		return mHash;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
