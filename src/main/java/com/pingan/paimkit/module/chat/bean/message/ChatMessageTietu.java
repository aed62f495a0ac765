/*
 * Sticker message built on the network-data base. encode lets the base class add its type fields,
 * then writes "gifName", "url" and the inherited local path as "localPath", and decode reads them
 * back in the same order. Its own url field is separate from the inherited mUrlPath, which is not
 * encoded.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageTietu extends ChatMessageNetData {

	private String gifName;
	private String url;
	public ChatMessageTietu() {
		super(MsgContentType.CONTENT_TYPE_TIETU);
	}

	public String getGifName() {
		return gifName;
	}

	public void setGifName(String gifName) {
		this.gifName = gifName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String encode() {
		JSONObject json = new JSONObject();
		try {
			encodeChatMsgType(json);
			json.put("gifName", getGifName());
			json.put("url", getUrl());
			json.put("localPath", getmLocalPath());
		} catch (JSONException e) {
			json = null;
		}
		return json == null ? null : (json instanceof JSONObject ? JSONObjectInstrumentation.toString(json) : json.toString());
	}

	@Override
	public void decode(String data) {
		try {
			JSONObject json = new JSONObject(data);
			decodeChatMsgType(json);
			setGifName(json.optString("gifName"));
			setUrl(json.optString("url"));
			setmLocalPath(json.optString("localPath"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getShowContent() {
		// Every sticker shows this fixed placeholder as its preview text.
		return "[动画表情]";
	}
}
