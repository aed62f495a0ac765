/*
 * Stores hyperlink markup as one string under msgContent and shows it as plain text by running it
 * through the platform's HTML parser.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超链接
 * 
 * 
 */
@Instrumented
public class ChatMessageHyperLink extends BaseChatMessage {

	private static final long serialVersionUID = 1L;
	private static final String JSON_MSGCONTENT = "msgContent";

	private String mHyperLinkText = null;

	public ChatMessageHyperLink() {
		super(MsgContentType.CONTENT_TYPE_HYPERLINK);
	}

	public String getmHyperLinkText() {
		return mHyperLinkText;
	}

	public void setmHyperLinkText(String mHyperLinkText) {
		this.mHyperLinkText = mHyperLinkText;
	}

	@Override
	public String encode() {
		JSONObject jObject = new JSONObject();
		try {
			// The object holds only this key, with no parent header; a JSONException makes encode
			// return null.
			jObject.put(JSON_MSGCONTENT, getmHyperLinkText());
		} catch (JSONException e) {
			return null;
		}
		return JSONObjectInstrumentation.toString(jObject);
	}

	@Override
	public void decode(String body) {
		// A null or empty body is ignored, so the earlier link text is kept.
		if (!TextUtils.isEmpty(body)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(body);
				setmHyperLinkText(jObject.optString(JSON_MSGCONTENT));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getShowContent() {
		// Html.fromHtml drops the tags, so <a href="x">Go</a> shows as Go; null text skips parsing
		// and the method returns null.
		Spanned mSpanned = getmHyperLinkText() != null ? Html.fromHtml(getmHyperLinkText()) : null;
		return mSpanned != null ? mSpanned.toString() : getmHyperLinkText();
	}

}
