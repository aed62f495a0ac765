/*
 * Notice-type chat message whose payload is a text, an extension string and a command, encoded to
 * JSON under "msgContent", "ext_data" and "mCommand". decode reads those keys back with optString,
 * so absent keys come back as empty strings rather than null. rosterStatus and dbType are
 * in-memory fields only: encode does not write them, so they are lost in an encode/decode round
 * trip.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageNotice extends BaseChatMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Protected so that the sync-notice subclasses can parse it as JSON directly.
	 */
	protected String msgContent; // 文本内容
	private String noticeParam;
	private int rosterStatus;
	private String mCommand;
	public static int ROSTER_STATUS_ADD_SUCESS = 3;
	public static final String JSON_EXT_DATA = "ext_data";
	public static final String JSON_MSGCONTENT = "msgContent";
	public static int NOT_TO_DB = 1;
	private int dbType;

	public ChatMessageNotice() {
		super(MsgContentType.CONTENT_TYPE_NOTICE);
	}

	public ChatMessageNotice(String content) {
		super(MsgContentType.CONTENT_TYPE_NOTICE);
		msgContent = content;
	}

	/**
	 * @return the msgContent
	 */
	public String getMsgContent() {
		return msgContent;
	}

	/**
	 * @param msgContent
	 *            the msgContent to set
	 */
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getNoticeParam() {
		return noticeParam;
	}

	public void setNoticeParam(String noticeParam) {
		this.noticeParam = noticeParam;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MessageText [msgContent=");
		builder.append(msgContent);
		builder.append(", msgPacketId=");
		builder.append(msgPacketId);
		builder.append(", msgProto=");
		builder.append(msgProto);
		builder.append(", msgFrom=");
		builder.append(msgFrom);
		builder.append(", msgTo=");
		builder.append(msgTo);
		builder.append(", mContentType=");
		builder.append(mContentType);
		builder.append(", msgCreateCST=");
		builder.append(msgCreateCST);
		builder.append(", msgState=");
		builder.append(msgState);
		builder.append(", noticeParam=");
		builder.append(noticeParam);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public String encode() {
		JSONObject json = new JSONObject();
		try {
			// put with a null value removes the key, so unset fields are left out of the JSON and
			// later decode as empty strings.
			json.put(JSON_MSGCONTENT, getMsgContent());
			json.put(JSON_EXT_DATA, getNoticeParam());// 填入扩展字段数据
			// The key here is "mCommand", unlike "command" in the third-party message, so the two
			// payloads do not read each other's command.
			json.put("mCommand", getmCommand());
		} catch (JSONException e) {
			// On failure null is returned, not a partly filled object.
			json = null;
		}
		return json == null ? null : (json instanceof JSONObject ? JSONObjectInstrumentation.toString(json) : json.toString());
	}

	@Override
	public void decode(String data) {
		try {
			// Invalid JSON throws here, before any setter runs, so all three fields keep their
			// previous values.
			JSONObject json = new JSONObject(data);
			setMsgContent(json.optString(JSON_MSGCONTENT));
			setNoticeParam(json.optString(JSON_EXT_DATA));
			setmCommand(json.optString("mCommand"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		// Shows the raw text, which stays null for a message built with the no-argument
		// constructor and never decoded.
		return getMsgContent();
	}

	public String getmCommand() {
		return mCommand;
	}

	public void setmCommand(String mCommand) {
		this.mCommand = mCommand;
	}

	public int getRosterStatus() {
		return rosterStatus;
	}

	public void setRosterStatus(int rosterStatus) {
		this.rosterStatus = rosterStatus;
	}

	public int getDbType() {
		return dbType;
	}

	public void setDbType(int dbType) {
		this.dbType = dbType;
	}
}
