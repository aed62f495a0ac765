/*
 * Builds and sends the HTTP POST calls that fetch offline and online messages and acknowledge them
 * back to the server. Each public method asks the parameter builder for a JSON body, joins the
 * current user host from IMHostManager with one of four configured paths, and hands the body and a
 * JSON content-type header to the shared HttpBasicMethod. Every operation has two forms. The
 * asynchronous form reports to the listener through the given Handler, and the blocking form
 * returns the HttpResponse. The receiptMsgRandom passed in is the token from the previous sync, so
 * the caller chains fetches and receipts with it.
 */
package com.pingan.core.im.syncdata.message;

import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpData;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息收发同步接口
 * 
 * @className: IMMessageDataSync.java
 * @classDescription: 消息收发同步接口
 */

public class IMMessageDataSync {

	// URL全局配置
	public static String URL_FETCH_OFFLINE_MESSAGE = PAConfig
			.getConfig("FetchOfflineMessage");
	/**
	 * These paths are read from PAConfig once, when the class loads. They are public and
	 * non-final, so reassigning one changes the URL for every instance. Each request appends the
	 * path to the user host it looks up at call time.
	 */
	public static String URL_FETCH_ONLINE_MESSAGE = PAConfig
			.getConfig("FetchOnlineMessage");
	public static String URL_OFFLINE_MSG_RECEIPT = PAConfig
			.getConfig("OfflineMsgReceipt");
	public static String URL_ONLINE_MSG_RECEIPT = PAConfig
			.getConfig("OnlineMsgReceipt");

	/**
	 * Transport for every request. A constructor sets it, and the sync and async paths share it.
	 */
	private HttpBasicMethod mHttpBasicMethod;
	/**
	 * Builds the JSON body for each of the four operations; by default it is an
	 * IMMessageParamImpl.
	 */
	private IMMessageParamInterface mParamMessage;

	/**
	 * 构造
	 */
	public IMMessageDataSync() {
		// The no-argument form takes both collaborators from their factories; the other
		// constructors let a caller supply its own transport or parameter builder.
		this(HttpBasicMethod.Factory.create(),
				IMMessageParamInterface.Factory.create());
	}

	/**
	 * 构造
	 * 
	 * @param httpBasicMethod
	 */
	public IMMessageDataSync(HttpBasicMethod httpBasicMethod) {
		this(httpBasicMethod, IMMessageParamInterface.Factory.create());
	}

	/**
	 * 构造
	 * 
	 * @param httpBasicMethod
	 * @param groupParamFactory
	 */
	public IMMessageDataSync(HttpBasicMethod httpBasicMethod,
			IMMessageParamInterface groupParamFactory) {
		this.mHttpBasicMethod = httpBasicMethod;
		this.mParamMessage = groupParamFactory;
	}

	/**
	 * 获取http头
	 * 
	 * @return HashMap<String, Object>
	 */
	private HashMap<String, Object> getHeadMap() {
		// HTTP Header 参数
		HashMap<String, Object> headers = new HashMap<String, Object>();

		// A new map is built for each request, so one call's headers never leak into another. Only
		// the content type is set, because the body is JSON.
		headers.put("Content-Type", "application/json");

		return headers;
	}

	/**
	 * 使用异步Http访问请求
	 * 
	 * @param url
	 * @param headers
	 * @param params
	 * @param httpSimpleListener
	 * @param deliver
	 */
	private void sendAsyncHttpRequest(String url,
			HashMap<String, Object> headers, JSONObject params,
			HttpSimpleListener httpSimpleListener, Handler deliver) {
		// Always POST. The 100 and 300 passed here are the same values the blocking variant uses,
		// so change both together to keep the two paths consistent. The listener is called back
		// through deliver.
		mHttpBasicMethod
				.sendAsyncHttpRequest("POST", url, headers,
						httpSimpleListener, 100, 300, params, deliver);
	}

	/**
	 * 发送http同步请求
	 * 
	 * @param url
	 * @param headers
	 * @param params
	 * @return HttpResponse
	 */
	private HttpResponse sendSyncHttpRequest(String url,
			HashMap<String, Object> headers, JSONObject params) {
		// Returns only after the transport produces a response, so call it off the Android main
		// thread.
		return mHttpBasicMethod.sendSyncHttpRequest("POST", url, headers, 100,
				300, params);
	}

	/**
	 * 异步获取离线消息
	 * 
	 * @param limit
	 *            条数
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @param first
	 *            是否首次发送
	 * @param httpSimpleListener
	 * @param deliver
	 */
	public void fetchOfflineMessageASync(String limit,
			String receiptMsgRandom, boolean first,
			HttpSimpleListener httpSimpleListener, Handler deliver) {
		// With the default builder, a null or empty limit or token is left out of the body rather
		// than sent blank.
		JSONObject params = mParamMessage.createFetchOfflineMessage(limit,
				receiptMsgRandom, first);

		// The host is resolved on every call, so a host change in IMHostManager applies to the
		// next request without rebuilding this object.
		sendAsyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_FETCH_OFFLINE_MESSAGE, getHeadMap(), params,
				httpSimpleListener, deliver);
	}

	/**
	 * 同步获取离线消息
	 * 
	 * @param limit
	 *            条数
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @param first
	 *            是否首次发送
	 * @return HttpResponse
	 */
	public HttpResponse fetchOfflineMessageSync(String limit,
			String receiptMsgRandom, boolean first) {
		// Same body and URL as the async fetch; only the delivery of the response differs.
		JSONObject params = mParamMessage.createFetchOfflineMessage(limit,
				receiptMsgRandom, first);

		return sendSyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_FETCH_OFFLINE_MESSAGE, getHeadMap(), params);
	}

	/**
	 * 异步获取在线消息
	 * 
	 * @param limit
	 *            条数
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @param httpSimpleListener
	 * @param deliver
	 */
	public void fetchOnlineMessageASync(String limit,
			String receiptMsgRandom, HttpSimpleListener httpSimpleListener,
			Handler deliver) {
		// Unlike the offline fetch, there is no first flag, and the default body omits the k3 to
		// k7 entries.
		JSONObject params = mParamMessage.createFetchOnlineMessage(limit,
				receiptMsgRandom);

		sendAsyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_FETCH_ONLINE_MESSAGE, getHeadMap(), params,
				httpSimpleListener, deliver);
	}

	/**
	 * 同步获取在线消息
	 * 
	 * @param limit
	 *            条数
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @return HttpResponse
	 */
	public HttpResponse fetchOnlineMessageSync(String limit,
			String receiptMsgRandom) {
		JSONObject params = mParamMessage.createFetchOnlineMessage(limit,
				receiptMsgRandom);

		return sendSyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_FETCH_ONLINE_MESSAGE, getHeadMap(), params);
	}

	/**
	 * 异步反馈离线消息
	 * 
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @param httpSimpleListener
	 * @param deliver
	 */
	public void receiptOfflineMessageASync(String receiptMsgRandom,
			HttpSimpleListener httpSimpleListener, Handler deliver) {
		// Acknowledges the batch identified by receiptMsgRandom; the body carries only the
		// username and that token.
		JSONObject params = mParamMessage
				.createOfflineMsgReceipt(receiptMsgRandom);

		sendAsyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_OFFLINE_MSG_RECEIPT, getHeadMap(), params,
				httpSimpleListener, deliver);
	}

	/**
	 * 同步反馈离线消息
	 * 
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @return HttpResponse
	 */
	public HttpResponse receiptOfflineMessageSync(String receiptMsgRandom) {
		JSONObject params = mParamMessage
				.createOfflineMsgReceipt(receiptMsgRandom);

		return sendSyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_OFFLINE_MSG_RECEIPT, getHeadMap(), params);
	}

	/**
	 * 异步反馈在线消息
	 * 
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @param httpSimpleListener
	 * @param deliver
	 */
	public void receiptOnlineMessageASync(String receiptMsgRandom,
			HttpSimpleListener httpSimpleListener, Handler deliver) {
		// Online counterpart of the offline receipt: same body, different configured path.
		JSONObject params = mParamMessage
				.createOnlineMsgReceipt(receiptMsgRandom);

		sendAsyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_ONLINE_MSG_RECEIPT, getHeadMap(), params,
				httpSimpleListener, deliver);
	}

	/**
	 * 同步反馈在线消息
	 * 
	 * @param receiptMsgRandom
	 *            前次同步标记码
	 * @return HttpResponse
	 */
	public HttpResponse receiptOnlineMessageSync(String receiptMsgRandom) {
		JSONObject params = mParamMessage
				.createOnlineMsgReceipt(receiptMsgRandom);

		return sendSyncHttpRequest(IMHostManager.getInstance().getUserHost()
				+ URL_ONLINE_MSG_RECEIPT, getHeadMap(), params);
	}

	// 创建Http访问请求参数数据
	public interface IMMessageParamInterface {
		public JSONObject createFetchOfflineMessage(String limit,
				String receiptMsgRandom, boolean first);

		public JSONObject createFetchOnlineMessage(String limit,
				String receiptMsgRandom);

		public JSONObject createOfflineMsgReceipt(String receiptMsgRandom);

		public JSONObject createOnlineMsgReceipt(String receiptMsgRandom);

		/**
		 * 工厂产生器
		 * 
		 */
		class Factory {
			/**
			 * Returns a new builder on each call. The builder holds no fields and reads login data
			 * at build time.
			 */
			public static IMMessageParamInterface create() {
				return new IMMessageParamImpl();
			}

			public static class IMMessageParamImpl implements
					IMMessageParamInterface {
				/**
				 * 获取当前登录信息
				 * 
				 * @return HttpData
				 */
				private HttpData getHttpData() {
					// Read on every build, so the username always reflects the current login in
					// IMClientConfig.
					return IMClientConfig.getInstance().getHttpData();
				}

				/**
				 * 设置session部分参数
				 * 
				 * @param params
				 * @throws JSONException
				 */
				private void setLoginSeeion(JSONObject params)
						throws JSONException {
					// Every body starts with the username; it is the only session field added.
					params.put("username", getHttpData().getUsername());
				}

				@Override
				public JSONObject createFetchOfflineMessage(String limit,
						String receiptMsgRandom, boolean first) {
					// A JSONException is printed and the partly filled object is still returned.
					// The request then goes out with whatever fields were set before the failure.
					JSONObject params = new JSONObject();

					try {
						setLoginSeeion(params);

						// Only the offline fetch sends these fixed "0" entries under k3 to k7; the
						// other builders omit them.
						params.put("k5", "0");

						params.put("k3", "0");
						params.put("k4", "0");
						params.put("k6", "0");
						params.put("k7", "0");
						
						// TextUtils.isEmpty treats null and "" alike, so either one leaves the key
						// out of the body.
						if (!TextUtils.isEmpty(limit)) {
							params.put("limit", limit);
						}

						// The token key is spelled receiptmsgRandom, with a lowercase m, in all
						// four builders.
						if (!TextUtils.isEmpty(receiptMsgRandom)) {
							params.put("receiptmsgRandom", receiptMsgRandom);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return params;
				}

				@Override
				public JSONObject createFetchOnlineMessage(String limit,
						String receiptMsgRandom) {
					JSONObject params = new JSONObject();

					try {
						setLoginSeeion(params);

						if (!TextUtils.isEmpty(limit)) {
							params.put("limit", limit);
						}

						if (!TextUtils.isEmpty(receiptMsgRandom)) {
							params.put("receiptmsgRandom", receiptMsgRandom);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return params;
				}

				@Override
				public JSONObject createOfflineMsgReceipt(
						String receiptMsgRandom) {
					JSONObject params = new JSONObject();

					try {
						// Receipts send no limit; an empty token yields a body with only the
						// username.
						setLoginSeeion(params);


						if (!TextUtils.isEmpty(receiptMsgRandom)) {
							params.put("receiptmsgRandom", receiptMsgRandom);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return params;
				}

				@Override
				public JSONObject createOnlineMsgReceipt(String receiptMsgRandom) {
					JSONObject params = new JSONObject();

					try {
						setLoginSeeion(params);


						if (!TextUtils.isEmpty(receiptMsgRandom)) {
							params.put("receiptmsgRandom", receiptMsgRandom);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return params;
				}

				
			}
		}
	}
}
