/*
 * Sends IM traffic over HTTP to paths under the UserHost entry and builds new headers and a new
 * body on every call from the supplied HttpData. Each call gets its implementation from
 * HttpBasicMethod.Factory. Sync methods return the HttpResponse; async ones report to the given
 * listener and tag the request with the packet or a fixed string.
 */
package com.pingan.core.im.client.http;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionRequest;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.packets.model.PAPacket;

import java.util.HashMap;

/**
 * 长连接不可用时的 IM Http 通道: 发消息, 拉未读消息, 未读消息回执.
 * 地址为 UserHost + /im_send_message, /im_unread_messages, /im_receipt_msg_random; 返回为 JSON 字符串.
 */
public class IMHttpManager {

	private static final String URL_SEND_MESSAGE = "/im_send_message";
	private static final String URL_UNREAD_MESSAGES = "/im_unread_messages";
	private static final String URL_RECEIPT_MSG_RANDOM = "/im_receipt_msg_random";

	/**
	 * Its values are read on each request, so updates in the HttpData show up in the next call.
	 */
	private final HttpData mHttpData;

	public IMHttpManager(HttpData httpData) {
		mHttpData = httpData;
	}

	private String url(String path) {
		return PAConfig.getConfig("UserHost") + path;
	}

	private HashMap<String, Object> headers() {
		// Built anew per request, so each call picks up the current access token, username and
		// device id.
		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("Content-Type", "application/json");
		headers.put("accesstoken", mHttpData.getAccesstoken());
		headers.put("username", mHttpData.getUsername());
		headers.put("deviceId", mHttpData.getDeviceId());
		return headers;
	}

	private HttpJSONObject params() {
		// Base body for every call; each method adds one more field, message or random, through
		// the chaining put.
		HttpJSONObject json = new HttpJSONObject();
		json.put("username", mHttpData.getUsername());
		json.put("loginsession", mHttpData.getLoginSession());
		json.put("resource", mHttpData.getResource());
		return json;
	}

	/**
	 * 同步发送一条消息
	 */
	public HttpResponse sendMessage(PAPacket packet) {
		// The body's message is packet.toString(), so the packet must be non-null; the packet is
		// also passed as extra data.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", url(URL_SEND_MESSAGE), headers(),
				HttpActionRequest.RESULT_TYLE_STRING, HttpActionRequest.DATA_TRANSFERS_TYPE_NORMAL,
				params().put("message", packet.toString()), packet);
	}

	/**
	 * 异步发送, 请求的附加数据为该报文
	 */
	public void sendMessageExt(PAPacket packet, HttpSimpleListener listener) {
		// Passes a null Handler, so the HttpBasicMethod implementation decides which thread runs
		// the listener.
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", url(URL_SEND_MESSAGE), headers(), listener,
				HttpActionRequest.RESULT_TYLE_STRING, HttpActionRequest.DATA_TRANSFERS_TYPE_NORMAL,
				params().put("message", packet.toString()), null, packet);
	}

	/**
	 * 同步拉取未读消息
	 */
	public HttpResponse getUnreadMessagesUrl(String random) {
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", url(URL_UNREAD_MESSAGES), headers(),
				HttpActionRequest.RESULT_TYLE_STRING, HttpActionRequest.DATA_TRANSFERS_TYPE_NORMAL,
				params().put("random", random));
	}

	public void getUnreadMessagesUrl(String random, HttpSimpleListener listener) {
		// Async form of the method above, with the extra data "UnreadMessages" to tell this
		// request apart.
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", url(URL_UNREAD_MESSAGES), headers(), listener,
				HttpActionRequest.RESULT_TYLE_STRING, HttpActionRequest.DATA_TRANSFERS_TYPE_NORMAL,
				params().put("random", random), null, "UnreadMessages");
	}

	/**
	 * 回执已收到的未读消息
	 */
	public void receiptMsgRandomUrl(String random, HttpSimpleListener listener) {
		// Sends the same random field as the unread fetch, with the extra data "receiptMessage".
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", url(URL_RECEIPT_MSG_RANDOM), headers(), listener,
				HttpActionRequest.RESULT_TYLE_STRING, HttpActionRequest.DATA_TRANSFERS_TYPE_NORMAL,
				params().put("random", random), null, "receiptMessage");
	}
}
