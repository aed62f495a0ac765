/*
 * Holds the result of an upload: the stored key, its content hash and a download address, parsed
 * from the server's JSON reply under "key" and "hash". The JSON constructor joins hostUrl and key
 * with a slash, so hostUrl "H" and key "k" give "H/k"; a null hostUrl leaves the key alone as the
 * address. A JSONException is printed, and any field not yet read keeps its empty-string default.
 * createSameResponse copies all three values onto a new response bound to another request.
 */
package com.pingan.core.im.http.upload;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上传回复包装类
 * 
 * 
 */
public class HttpUploadContinueResponse extends HttpResponse {

	public static final String KEY_FILE_NAME = "key";
	public static final String KEY_HASH = "hash";

	private String mFileName = "";
	private String mHash = "";
	private String mDownloadUrl = "";

	protected HttpUploadContinueResponse(int state, HttpRequest request) {
		super(state, request);
	}

	public HttpUploadContinueResponse(int state, HttpRequest oldRequest,
			HttpRequest newRequest) {
		super(state, oldRequest, newRequest);
	}

    private HttpUploadContinueResponse(int state, HttpRequest request, String fileName,
									   String hash, String downloadUrl) {
        super(state, request);
        mFileName = fileName;
        mHash = hash;
        mDownloadUrl = downloadUrl;
    }
	
	protected HttpUploadContinueResponse(int state, HttpRequest request,
			JSONObject json, String hostUrl) {
		super(state, request);
		try {
			mFileName = json.getString(KEY_FILE_NAME);
			if (hostUrl != null) {
				mDownloadUrl = hostUrl + "/" + mFileName;
			} else {
				mDownloadUrl = mFileName;
			}
			mHash = json.getString(KEY_HASH);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "文件已经上传  " + "   文件名称:" + mFileName + "  mHash:" + mHash
				+ "  文件地址:" + mDownloadUrl;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getHash() {
		return mHash;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest request) {
        // Reuses the parsed values rather than reparsing, so the copy keeps the same state code,
        // key, hash and address.
        return new HttpUploadContinueResponse(getStateCode(), request, getFileName(), mHash, mDownloadUrl);
	}
}
