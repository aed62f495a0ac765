/*
 * Holds free-form extension text under a single JSON key. encode writes only that key into a new
 * object, decode reads it back as a String, and getShowContent turns the stored sequence into
 * plain display text.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展消息
 * 
 * 
 */
@Instrumented
public class ChatMessageExtend extends BaseChatMessage {

	private static final long serialVersionUID = 1L;
	private static final String JSON_MSGCONTENT = "msgContent";

	private CharSequence msgContent;

	public ChatMessageExtend() {
		super(MsgContentType.CONTENT_TYPE_EXTEND);
		// The superclass already received CONTENT_TYPE_EXTEND; this call writes the same value
		// again.
		setmContentType(MsgContentType.CONTENT_TYPE_EXTEND);
	}

	public ChatMessageExtend(CharSequence text) {
		super(MsgContentType.CONTENT_TYPE_EXTEND);
		setmContentType(MsgContentType.CONTENT_TYPE_EXTEND);
		this.msgContent = text;
	}

	/**
	 * @return the msgContent
	 */
	public CharSequence getMsgContent() {
		return msgContent;
	}

	/**
	 * @param msgContent
	 *            the msgContent to set
	 */
	public void setMsgContent(CharSequence msgContent) {
		this.msgContent = msgContent;
	}

	@Override
	public String toString() {
		return "ChatMessageExtend [msgContent=" + msgContent + "]";
	}

	@Override
	public String encode() {
		JSONObject jObject = new JSONObject();
		try {
			// A JSONException here makes encode return null rather than a partial object.
			jObject.put(JSON_MSGCONTENT, getMsgContent());
		} catch (JSONException e) {
			return null;
		}
		return JSONObjectInstrumentation.toString(jObject);
	}

	@Override
	public void decode(String body) {
		try {
			JSONObject jo = new JSONObject(body);
			// A missing key decodes as empty text through optString; on a parse error the content
			// keeps its earlier value, because the setter is never reached.
			setMsgContent(jo.optString(JSON_MSGCONTENT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null content shows as empty. A Spanned value is shown as its plain text.
	 */
	@Override
	public String getShowContent() {
		return getMsgContent() == null ? "" : getMsgContent().toString();
	}

}
