/*
 * Maps a Volley error into an HttpResponseBean carrying a numeric code and a message. Connectivity
 * and timeout errors get fixed negative codes, and other errors with an HTTP response carry its
 * status code. Everything else, including null, gets -10001.
 */
package com.pingan.mo.volley.volley.toolbox;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.pingan.core.im.http.action.HttpResponseBean;

/***
 * Volley 网络请求hepler
 */
public class VolleyErrorHelper {

	private static final String TAG = VolleyErrorHelper.class.getSimpleName();

	public static HttpResponseBean buildErrorResponse(Object errorObj) {
		// The cast happens before the null check. Null casts without error, but an object that is
		// not a VolleyError throws ClassCastException here.
		VolleyError error = (VolleyError) errorObj;
		HttpResponseBean mResponseBean = new HttpResponseBean();
		// Branch order matters: Volley's NoConnectionError and TimeoutError are tested before
		// NetworkError. Since NoConnectionError extends NetworkError, reversing the order would
		// report it as -10004.
		if (errorObj == null) {
			mResponseBean.setErrorCode(FailedOtherError.CODE);
			mResponseBean.setErrorMessage(FailedOtherError.MESSAGE);
		} else if (errorObj instanceof NoConnectionError) {// 找不到服务器请检查网络连接!
			mResponseBean.setErrorCode(FailedNoConnectError.CODE);
			mResponseBean.setErrorMessage(FailedNoConnectError.MESSAGE);
		} else if (errorObj instanceof TimeoutError) { // 请求超时!
			mResponseBean.setErrorCode(FailedTimeoutError.CODE);
			mResponseBean.setErrorMessage(FailedTimeoutError.MESSAGE);
		} else if (errorObj instanceof NetworkError) {
			mResponseBean.setErrorCode(FailedNetWorkError.CODE);
			mResponseBean.setErrorMessage(FailedNetWorkError.MESSAGE);
		} else if (error.networkResponse != null) {
			// Example: a ServerError for a 500 reply gets code 500, with the error's toString() as
			// its message.
			mResponseBean.setErrorCode(error.networkResponse.statusCode);
			mResponseBean.setErrorMessage(error.toString());
			error.printStackTrace();
		} else {
			mResponseBean.setErrorCode(FailedOtherError.CODE);
			mResponseBean.setErrorMessage(FailedOtherError.MESSAGE);
		}

		return mResponseBean;
	}


	/*****************************
	 ** >>>>>>>>>>常量定义 >>>>>>>>>>>>>>>>>
	 **
	 *****************************/
	public static class FailedOtherError {
		/**
		 * 其他错误
		 */
		public final static int CODE = -10001;
		public final static String MESSAGE = "FailedOtherError";
	}

	/**
	 * These codes are negative, so they cannot be confused with the HTTP status codes that
	 * buildErrorResponse copies.
	 */
	public static class FailedNoConnectError {
		/**
		 * 当前网络异常设置!
		 */
		public final static int CODE = -10002;
		public final static String MESSAGE = "FailedNoConnectError";
	}

	public static class FailedTimeoutError {
		/**
		 * 请求超时
		 */
		public final static int CODE = -10003;
		public final static String MESSAGE = "FailedTimeoutError";
	}

	public static class FailedNetWorkError {
		/**
		 * 网路连接错误
		 */
		public final static int CODE = -10004;
		public final static String MESSAGE = "FailedNetWorkError";
	}
}
