/*
 * Sync notice that lazily reads a "status" value from the inherited JSON msgContent and caches it
 * once it is found.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageSyncDisturbSwitchNotice extends ChatMessageSyncNotice {
	private static final String STATUS = "status";
	private String status;
	
	public String getStatus() {
		// Parsing runs only while the cache is empty, so a value passed to setStatus takes
		// precedence over the content.
		if(TextUtils.isEmpty(status)){
			try {
				JSONObject jsonObject = new JSONObject(msgContent);
				if(jsonObject.has(STATUS)){
					setStatus(jsonObject.getString(STATUS));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
}
