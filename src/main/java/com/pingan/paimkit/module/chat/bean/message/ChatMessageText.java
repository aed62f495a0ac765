/*
 * Single-chat text message that adds its content and a private JID to whatever JSON the base class
 * encodes. encode parses super.encode() and appends "msgContent" and "privateJid". decode passes
 * the same string to super.decode and then reads these two keys, so both layers share one JSON
 * object. toString also prints the base-class fields for logging.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊消息体
 * 
 */
@Instrumented
public class ChatMessageText extends BaseChatMessage {
	private static final long serialVersionUID = 1L;
	private static final String JSON_MSGCONTENT = "msgContent";
	private static final String JSON_PRIVATEJID = "privateJid";

	/**
	 * Any CharSequence can be set, but decode stores a String.
	 */
	private CharSequence msgContent;
	private String privateJid;

	public ChatMessageText() {
		super(MsgContentType.CONTENT_TYPE_TEXT);
		setmContentType(MsgContentType.CONTENT_TYPE_TEXT);
	}

	public ChatMessageText(CharSequence content) {
		super(MsgContentType.CONTENT_TYPE_TEXT);
		setmContentType(MsgContentType.CONTENT_TYPE_TEXT);
		msgContent = content;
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

	public String getPrivateJid() {
		return privateJid;
	}

	public void setPrivateJid(String privateJid) {
		this.privateJid = privateJid;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ChatMessageText{");
		sb.append("msgContent=").append(msgContent);
		sb.append(", privateJid='").append(privateJid).append('\'');
		sb.append(", _id=").append(_id);
		sb.append(", msgPacketId='").append(msgPacketId).append('\'');
		sb.append(", msgProto=").append(msgProto);
		sb.append(", msgFrom='").append(msgFrom).append('\'');
		sb.append(", msgTo='").append(msgTo).append('\'');
		sb.append(", msgMemberId='").append(msgMemberId).append('\'');
		sb.append(", mContentType=").append(mContentType);
		sb.append(", msgCreateCST=").append(msgCreateCST);
		sb.append(", msgState=").append(msgState);
		sb.append(", isCompressed=").append(isCompressed);
		sb.append(", umId='").append(umId).append('\'');
		sb.append(", mRetransmit='").append(mRetransmit).append('\'');
		sb.append(", mOriginName='").append(mOriginName).append('\'');
		sb.append(", mOriginJid='").append(mOriginJid).append('\'');
		sb.append(", isH5Message=").append(isH5Message);
		sb.append(", isLogUploadMessage=").append(isLogUploadMessage);
		sb.append(", schemeJump='").append(schemeJump).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public String encode() {
		JSONObject json;
		try {
			// Building on the base output keeps its keys in the same object; if that output cannot
			// be parsed, encode returns null.
			json = new JSONObject(super.encode());
			json.put(JSON_MSGCONTENT, getMsgContent());
			json.put(JSON_PRIVATEJID, getPrivateJid());
		} catch (JSONException e) {
			json = null;
		}
		return json == null ? null : (json instanceof JSONObject ? JSONObjectInstrumentation.toString(json) : json.toString());
	}

	@Override
	public void decode(String data) {
		// Base fields are restored first, so a parse failure below leaves them decoded while
		// content and JID stay unchanged.
		super.decode(data);
		try {
			JSONObject json = new JSONObject(data);
			setMsgContent(json.optString(JSON_MSGCONTENT));
			setPrivateJid(json.optString(JSON_PRIVATEJID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		// Null content shows as an empty string rather than "null".
		return getMsgContent() == null ? "" : getMsgContent().toString();
	}
}
