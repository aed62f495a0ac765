/*
 * Third-party chat message carrying a text, a command and an extension string, encoded to JSON
 * under "msgContent", "command" and "ext_content". decode reads the same keys with optString, so
 * missing keys become empty strings, and invalid JSON leaves all three fields unchanged. The text
 * also serves as the preview content.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方聊天消息体
 * 
 */
@Instrumented
public class ChatMessageThirdPart extends BaseChatMessage {
	private static final long serialVersionUID = 1L;
	private static final String JSON_MSGCONTENT = "msgContent";
	private static final String JSON_COMMAND = "command";
	
	private static final String JSON_EXTCONTENT = "ext_content";

	/**
	 * Protected so that subclasses can read the raw text directly.
	 */
	protected String msgContent; // 文本内容
	private String mExtContent;
	private String mCommand;

	public ChatMessageThirdPart() {
		super(MsgContentType.CONTENT_TYPE_THIRD_PART);
	}

	public ChatMessageThirdPart(String content) {
		super(MsgContentType.CONTENT_TYPE_THIRD_PART);
		msgContent = content;
	}

	/**
	 * @return the msgContent
	 */
	public String getMsgContent() {
		return msgContent;
	}

	/**
	 * @param msgContent the msgContent to set
	 */
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	@Override
	public String toString() {
		return "ChatMessageThirdPart [msgContent=" + msgContent + ", mExtContent=" + mExtContent + ", msgPacketId=" + msgPacketId + ", msgProto=" + msgProto
				+ ", msgFrom=" + msgFrom + ", msgTo=" + msgTo + ", mContentType=" + mContentType + ", msgCreateCST=" + msgCreateCST + ", msgState=" + msgState
				+ ", mCommand=" + mCommand + "]";
	}

	@Override
	public String encode() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_MSGCONTENT, getMsgContent());
			json.put(JSON_COMMAND, getmCommand());
			json.put(JSON_EXTCONTENT, getmExtContent());
		} catch (JSONException e) {
			// Null reports failure instead of returning a partial payload.
			json = null;
		}
		return json == null ? null : (json instanceof JSONObject ? JSONObjectInstrumentation.toString(json) : json.toString());
	}

	@Override
	public void decode(String data) {
		try {
			JSONObject json = new JSONObject(data);
			setMsgContent(json.optString(JSON_MSGCONTENT));
			// The key is "command" here, whereas the notice message uses "mCommand".
			setmCommand(json.optString(JSON_COMMAND));
			setmExtContent(json.optString(JSON_EXTCONTENT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		return getMsgContent();
	}

	public String getmCommand() {
		return mCommand;
	}

	public void setmCommand(String mCommand) {
		this.mCommand = mCommand;
	}

	public String getmExtContent() {
		return mExtContent;
	}

	public void setmExtContent(String mExtContent) {
		this.mExtContent = mExtContent;
	}
}
