/*
 * Notice whose "to" target is read lazily from the JSON in msgContent on first request and cached
 * through setTo.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSyncNotice extends ChatMessageNotice {
	private static final String TO = "to";
	private String to;
	
	public String getTo() {
		// An absent key or unparseable content leaves the value null, and the parse is tried again
		// on the next call.
		if(TextUtils.isEmpty(to)){
			try {
				JSONObject jsonObject = new JSONObject(msgContent);
				if(jsonObject.has(TO)){
					setTo(jsonObject.getString(TO));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return to;
	}
	
	public void setTo(String to) {
		this.to = to;
	}
}
