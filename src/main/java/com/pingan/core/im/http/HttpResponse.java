/*
 * Base result of an HTTP request, carrying a state code, the request it answers and an optional
 * continuation request. Subclasses implement createSameResponse so that one result can be
 * re-issued for another request attached to the same work.
 */
package com.pingan.core.im.http;

import com.pingan.core.im.http.action.HttpResponseBean;

/**
 * Http 返回数据的描述类；
 */

public abstract class HttpResponse extends HttpResponseBean{

    // 表示正常的一个状态
    public static final int STATE_NETWORK_ENABLE = 101;

	// 表示处理成功，数据将被返回
	public static final int STATE_SUCCESS = 200;

	// 表示处理不成功，数据不会被返回
	public static final int STATE_FAILED = -1;

	public static final int STATE_HTTP_FALSE = 2;

	public static final int STATE_READ_FALSE = 3;

	public static final int STATE_MEMORY_NOT_ENOUGH = 4;

	public static final int STATE_CREATE_REQUEST_ERROR = 5;

	public static final int STATE_DOWNLOAD_TIME_OUT = 6;

	
	private int mStateCode;

	public HttpRequest mHttpTask;
	
	/**
	 * Set only by the three-argument constructor; otherwise it stays null.
	 */
	private HttpRequest mHttpContinueTask;
	/**
	 * Starts as true; this class has no setter, so only subclasses can change it.
	 */
	protected boolean isShortlink =true;

	public HttpResponse(int stateCode, HttpRequest httpTask) {
		super();
		this.mStateCode = stateCode;
		this.mHttpTask = httpTask;
	}
	
	public HttpResponse(int stateCode, HttpRequest httpTask,HttpRequest httpContinueTask) {
		super();
		this.mStateCode = stateCode;
		this.mHttpTask = httpTask;
		this.mHttpContinueTask = httpContinueTask;
	}
	
	public HttpRequest getHttpContinueRequest() {
		return mHttpContinueTask;
	}

	public abstract HttpResponse createSameResponse(HttpRequest httpTask);

	@Override
	public String toString() {
		// mHttpTask must be non-null here; a response built with a null request throws when
		// logged.
		return "mStateCode:"+mStateCode+"  url:"+mHttpTask.getUrl();
	}

	public int getStateCode() {
		return mStateCode;
	}
	
	public HttpRequest getHttpRequest() {
		return mHttpTask;
	}

	public boolean isShortlink() {
		return isShortlink;
	}




}
