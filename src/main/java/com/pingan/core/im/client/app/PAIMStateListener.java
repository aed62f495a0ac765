/*
 * Defines the callback for IM service state changes and the integer codes passed as its first
 * argument, with a lookup from each code to a short Chinese description.
 */
package com.pingan.core.im.client.app;

public interface PAIMStateListener {

	/**
	 * Receives a StateCode value and a second service code; IMClientEvent passes an
	 * IMConnectState's type and code here, on its own connect-state thread.
	 */
	public void onIMServiceStateChange(int stateCode, int serviceCode);

	public class StateCode {

		/**
		 * 正常
		 */
		public static final int DEF = 0;

		/**
		 * 连接超时
		 */
		public static final int FAIL_TIMEOUT = 1;

		/**
		 * 网络不可用
		 */
		public static final int FAIL_NETWORK_UNAVAILABLE = 2;

		/**
		 * 长连接被关闭
		 */
		public static final int FAIL_CONNECTION_CLOSE = 3;

		/**
		 * 请求建立长连接
		 */
		public static final int FAIL_RECONNECTING_IN = 4;

		/**
		 * LoginSession失效
		 */
		public static final int FAIL_LOGINSESSION_UNAVAILABLE = 5;

		/**
		 * LoginSession不存在
		 */
		public static final int FAIL_LOGINSESSION_NOTEXIST = 6;

		/**
		 * token失效
		 */
		public static final int FAIL_ACCESSTOKEN_UNAVAILABLE = 7;

		/**
		 * token不存在
		 */
		public static final int FAIL_ACCESSTOKEN_NOTEXIST = 8;

		/**
		 * 请求token失败
		 */
		public static final int FAIL_ACCESSTOKEN_REQUEST = 9;

		/**
		 * Maps a StateCode value to its description; any code outside 0 to 9, for example -1 or
		 * 10, matches no case and returns the empty string rather than null.
		 */
		public static String getMessage(int code) {
			String msg = "";
			switch (code) {
			case DEF:
				msg = "正常";
				break;
			case FAIL_TIMEOUT:
				msg = "连接超时";
				break;
			case FAIL_NETWORK_UNAVAILABLE:
				msg = "网络不可用";
				break;
			case FAIL_CONNECTION_CLOSE:
				msg = "长连接被关闭";
				break;
			case FAIL_RECONNECTING_IN:
				msg = "请求建立长连接";
				break;
			case FAIL_LOGINSESSION_UNAVAILABLE:
				msg = "LoginSession失效";
				break;
			case FAIL_LOGINSESSION_NOTEXIST:
				msg = "LoginSession不存在";
				break;
			case FAIL_ACCESSTOKEN_UNAVAILABLE:
				msg = "token失效";
				break;
			case FAIL_ACCESSTOKEN_NOTEXIST:
				msg = "token不存在";
				break;
			case FAIL_ACCESSTOKEN_REQUEST:
				msg = "请求token失败";
				break;
			}
			return msg;
		}

	}

}
