/*
 * Builds and sends the chat HTTP calls: history paging, chat-limit config, message recall, the
 * per-peer notification switch and clearing a conversation's unread count. Most methods append a
 * PAConfig path to the IMHostManager user host, fill a JSON body and post it through
 * HttpBasicMethod. Results reach an HttpSimpleListener, except for two methods: the switch call
 * returns its HttpResponse, and the unread call goes through Volley and reports nothing back. The
 * class holds no state besides its config keys, so the calls need no particular order.
 */
package com.pingan.paimkit.module.chat.http;

import android.text.TextUtils;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.HttpCookie;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天历史消息记录http请求管理类
 */
public class ChatHttpManager {
	/**
	 * These are config keys, not URLs; each is resolved through PAConfig.getConfig and appended to
	 * the user host at call time.
	 */
	public final String KEY_MESSAGE_ARCHIVE = "message_archive";       //获取IM聊天历史消息接口
	public final String KEY_MESSAGE_LIIMIT_CONFIG = "message_limit_config";
	public final String KEY_MSG_NOTIFY_SWITCH = "single_chat_msg_notify";  // 单聊免打扰http

	public ChatHttpManager() {
	}

	/**
	 * 获取消息历史
	 *
	 * @param httpSimpleListener
	 * @param startTime          备注：startTime和targetID字段一定要有
	 * @param endTime
	 * @param pageSize
	 * @param targetID
	 */
	public void getChatHistoryFromServer(HttpSimpleListener httpSimpleListener, long startTime, long endTime, int pageSize, String targetID) {
		String HOST = IMHostManager.getInstance().getUserHost();
		String reqURL = HOST + PAConfig.getConfig(KEY_MESSAGE_ARCHIVE);
		//有startTime和targetID字段一定要有
		if (startTime < 0 || pageSize <= 0 || TextUtils.isEmpty(targetID)) {
			if (httpSimpleListener != null) {
				httpSimpleListener.onHttpFinish(null);
			}
			return;
		}

		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("stimestamp", startTime);//起始时间
		reqParam.put("etimestamp", endTime);//终止时间
		reqParam.put("pagesize", pageSize);//一页返回记录数
		reqParam.put("target", targetID);//会话对端
		// The login session here comes from IMClientConfig, whereas messageRecall reads it from
		// HttpCookie.
		reqParam.put("loginsession", IMClientConfig.getInstance().getLoginSession());
		PALog.i("ChatHistoryPresenter", "reqURL:" + reqURL);
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100, 300, reqParam, null);
	}

	/**
	 * 获取聊天限制相关的Config
	 */
	public void getChatConfig(HttpSimpleListener httpSimpleListener) {
		String host = IMHostManager.getInstance().getUserHost();
		String reqURL = host + PAConfig.getConfig(KEY_MESSAGE_LIIMIT_CONFIG);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("chatLimTimeKey", "chat.limit.time");
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");

		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers,
				httpSimpleListener
				, 100,
				300, reqParam, null
		);
	}

	/**
	 * 消息撤回
	 *
	 * @param msgId              被撤回消息id
	 * @param httpSimpleListener
	 */
	public void messageRecall(String tagetId, String msgId, HttpSimpleListener httpSimpleListener) {
		// org.json putOpt drops a key whose value is null, so a null msgId or tagetId yields a
		// body without that field. A JSONException is only printed, and the request is still sent
		// with whatever was added.
		JSONObject jsonObject = new JSONObject();
		try {
			String loginSession = HttpCookie.getLoginSession();
			jsonObject.putOpt("username", tagetId);
			jsonObject.putOpt("loginsession", loginSession);
			jsonObject.putOpt("msgid", msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		String host = IMHostManager.getInstance().getUserHost() + PAConfig.getConfig("msg_recall_url");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", host, headers, httpSimpleListener,
				100, 300, jsonObject, null);
	}

	/**
	 * 设置消息免打扰开关 同步请求
	 *
	 * @param fromUsername 免打扰设置对方用户名
	 * @param SWITCH       0--关闭；1--开启
	 */
	public HttpResponse setMsgDisturbSwitch(String fromUsername, String SWITCH) {
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername());
		reqParam.put("resource", PAConfig.getConfig("RESOURCE"));
		reqParam.put("fromUsername", fromUsername);
		reqParam.put("msgRendSwitch", SWITCH);
		String HOST = IMHostManager.getInstance().getUserHost();
		String reqURL = HOST + PAConfig.getConfig(KEY_MSG_NOTIFY_SWITCH);
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// Synchronous variant: the caller receives the HttpResponse as the return value instead of
		// through a listener. SWITCH goes out unchanged as msgRendSwitch.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", reqURL, headers, 100, 300, reqParam);
	}

	/**
	 * 清空会话消息数
	 */
	public void clearConUnread(String conId, String type, String enterTime) {
		// This call uses the multi-device host with "0" appended, sets no Content-Type header and
		// takes no listener. Success or failure is never reported to the caller.
		String url = IMHostManager.getInstance().getMultiDeviceHost() + "0";
		HttpActionRequestEx mapHttpActionRequest = new HttpActionRequestEx("POST", url);
		HttpJSONObject jsonObject = new HttpJSONObject();
		jsonObject.put("cid", conId);
		jsonObject.put("msgType", type);
		jsonObject.put("enterTime", enterTime);
		mapHttpActionRequest.setParamData(jsonObject);
		mapHttpActionRequest.setDataTransfersType(300);
		VolleyMethod.getInstance().attachHttpVolleyMethod().sendAsyncHttpRequest(mapHttpActionRequest);
	}
}
