/*
 * Represents a forwarded link card with a title, icon, URL and description. encode places the
 * message-type header and the card fields in an inner content object under the outer one. decode
 * runs decodeChatMsgType on the outer object and then reads the card fields from content. getTitle
 * and setDesc normalise their values, while more is kept only in memory.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageForwardSlink extends BaseChatMessage {

	private static final long serialVersionUID = 1L;
	/**
	 * The keys differ from the field names: the title goes under name and the album under icon,
	 * and encode and decode share them.
	 */
	private final static String JSON_TITLE = "name";
	private final static String JSON_ALBUM = "icon";
	private final static String JSON_URL = "url";
	private final static String JSON_DESC = "desc";
	private final static String JSON_CONTENT = "content";
	private final static String JSON_ISTXT = "istxt";
	private String title, album, url, desc, more;

	private boolean isUrlText = false;

	public ChatMessageForwardSlink() {
		super(MsgContentType.CONTENT_TYPE_FORWARDSLINK);
	}

	public String getTitle() {
		// A null or empty title comes back as empty text, so encode and getShowContent never get
		// null from here.
		if (TextUtils.isEmpty(title)) {
			return "";
		}
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the album
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * @param album
	 *            the album to set
	 */
	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		// Null or empty input becomes empty text first, so replace never runs on null; for example
		// "a\nb" is stored as "ab", while carriage returns are kept.
		if (TextUtils.isEmpty(desc)) {
			desc = "";
		}
		desc = desc.replace("\n", "");
		this.desc = desc;
	}

	/**
	 * @return the more
	 */
	public String getMore() {
		return more;
	}

	/**
	 * @param more
	 *            the more to set
	 */
	public void setMore(String more) {
		this.more = more;
	}

	public boolean isUrlText() {
		return isUrlText;
	}

	public void setUrlText(boolean isUrlText) {
		this.isUrlText = isUrlText;
	}

	@Override
	public String encode() {
		JSONObject content = new JSONObject();
		JSONObject jObject = new JSONObject();
		try {

			// 添加头部基本必要数据
			encodeChatMsgType(content);
			content.put(JSON_TITLE, getTitle());
			content.put(JSON_ALBUM, getAlbum());
			content.put(JSON_URL, getUrl());
			content.put(JSON_DESC, getDesc());
			content.put(JSON_ISTXT, isUrlText());
			// The header and every card field sit in the inner object, and the outer object holds
			// only the content key.
			jObject.put(JSON_CONTENT, content);

		} catch (Exception e) {
			// Any exception is only logged, so encode still returns the outer object as built so
			// far, possibly without the content key.
			e.printStackTrace();
		}
		return JSONObjectInstrumentation.toString(jObject);
	}

	@Override
	public void decode(String body) {
		JSONObject jObject;
		try {
			// 解析基本数据
			jObject = new JSONObject(body);
			decodeChatMsgType(jObject);

			// getJSONObject throws when content is absent, which ends decode after the header step
			// and leaves the card fields unchanged.
			JSONObject content = jObject.getJSONObject(JSON_CONTENT);
			setUrlText(content.optBoolean(JSON_ISTXT));
			setTitle(content.optString(JSON_TITLE));
			setAlbum(content.optString(JSON_ALBUM));
			setUrl(content.optString(JSON_URL));
			// Goes through setDesc, so a decoded description is also stripped of newlines.
			setDesc(content.optString(JSON_DESC));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		// getTitle never returns null. An empty title therefore yields "[链接] [链接]", and a title
		// Foo yields "[链接] Foo".
		String content = getTitle();
		if (TextUtils.isEmpty(content)) {
			content = "[链接]";
		}
		return "[链接] " + content;
	}

}
