/*
 * Represents a call-record chat entry that holds display text and a call type. encode writes only
 * these two values into a new JSON object, with no parent data, and decode reads them back from
 * the same keys. getShowContent chooses its label from the call type alone.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话消息
 * 
 * 
 */
@Instrumented
public class ChatMessageCallLog extends BaseChatMessage {

	public static final int CALL_STATE_RING = 1;// 来电
	public static final int CALL_STATE_TIME_OUT = 2;// 未接听
	public static final int CALL_STATE_CALCEL= 3;
	public static final int CALL_STATE_REJECT= 4;
	
	public static final int  CALL_TYPE_AUDIO= 1;//音频
	
	private static final long serialVersionUID = 1L;
	private static final String JSON_MSGCONTENT = "msgContent";
	private static final String JSON_CALL_TYPE = "call_type";// 通话类型
	
	/**
	 * Typed as CharSequence, but decode always restores it as a String through optString.
	 */
	private CharSequence msgContent;
	private int callType;

	public ChatMessageCallLog() {
		super(MsgContentType.CONTENT_TYPE_CALL_LOG);
		setmContentType(MsgContentType.CONTENT_TYPE_CALL_LOG);
	}

	public ChatMessageCallLog(CharSequence text, int callType) {
		super(MsgContentType.CONTENT_TYPE_CALL_LOG);
		setmContentType(MsgContentType.CONTENT_TYPE_CALL_LOG);
		this.msgContent = text;
		this.callType = callType;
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

	
	
	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	@Override
	public String toString() {
		return "ChatMessageCallLog [msgContent=" + msgContent + "]";
	}

	@Override
	public String encode() {
		// Builds a new object instead of extending super.encode, so no parent fields are written;
		// a JSONException yields null.
		JSONObject jObject = new JSONObject();
		try {
			jObject.put(JSON_MSGCONTENT, getMsgContent());
			jObject.put(JSON_CALL_TYPE, getCallType());
		} catch (JSONException e) {
			return null;
		}
		return JSONObjectInstrumentation.toString(jObject);
	}

	@Override
	public void decode(String body) {
		try {
			JSONObject jObject = new JSONObject(body);
			setMsgContent(jObject.optString(JSON_MSGCONTENT));
			// A missing call_type decodes as 0, which getShowContent then reports as a video call.
			setCallType(jObject.optInt(JSON_CALL_TYPE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		// Only callType 1, the same value as CALL_TYPE_AUDIO, gives the voice-call label; every
		// other value, including 0, gives the video-call label.
		return  1 == callType ? "[语音通话]" : "[视频通话]";
	}

}
