/*
 * Represents a chat message that carries a list of link entries, each with a title, description,
 * icon, URL and read state. encode writes the list as a bare JSON array of objects with no parent
 * header. decode appends one entry for each array element to the current list. getShowContent
 * shows the first entry's title, or a link label when the list is empty.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class ChatMessageLink extends BaseChatMessage {

	public static class Link implements Serializable {

		public interface LinkState {

			public static final int LINK_STATE_READ = 1;
			public static final int LINK_STATE_UNREAD = 2;
		}

		private static final long serialVersionUID = 1L;
		private String mTitle;
		private String mDesc;
		private String mAlbum;
		private String mUrl;
		
		/**
		 * A new entry starts as LINK_STATE_UNREAD until setmLinkState changes it.
		 */
		private int mLinkState = LinkState.LINK_STATE_UNREAD;

		
		
		
		/**
		 * @return the mLinkState
		 */
		public int getmLinkState() {
			return mLinkState;
		}

		/**
		 * @param mLinkState the mLinkState to set
		 */
		public void setmLinkState(int mLinkState) {
			this.mLinkState = mLinkState;
		}
		
		/**
		 * @return the mTitle
		 */
		public String getTitle() {
			return mTitle;
		}

		/**
		 * @return the mDesc
		 */
		public String getDesc() {
			return mDesc;
		}

		/**
		 * @return the mAlbum
		 */
		public String getAlbum() {
			return mAlbum;
		}

		/**
		 * @return the mUrl
		 */
		public String getUrl() {
			return mUrl;
		}

		/**
		 * @param mTitle
		 *            the mTitle to set
		 */
		public void setmTitle(String mTitle) {
			this.mTitle = mTitle;
		}

		/**
		 * @param mDesc
		 *            the mDesc to set
		 */
		public void setmDesc(String mDesc) {
			this.mDesc = mDesc;
		}

		/**
		 * @param mAlbum
		 *            the mAlbum to set
		 */
		public void setmAlbum(String mAlbum) {
			this.mAlbum = mAlbum;
		}

		/**
		 * @param mUrl
		 *            the mUrl to set
		 */
		public void setmUrl(String mUrl) {
			this.mUrl = mUrl;
		}
	}

	private static final long serialVersionUID = 1L;
	private final static String JSON_LINKTITLE = "linkTitle";
	private final static String JSON_LINKDESC = "linkDesc";
	private final static String JSON_LINKALBUM = "linkAlbum";
	private final static String JSON_LINKURL = "linkUrl";
	private final static String JSON_LINKSTATE = "linkState";

	/**
	 * Starts as an empty list. setmLinkList swaps in the caller's list by reference, and decode
	 * adds to whichever list is current.
	 */
	private List<Link> mLinkList = new ArrayList<Link>();
	
	
	public ChatMessageLink() {
		super(MsgContentType.CONTENT_TYPE_LINK);
	}

	/**
	 * @return the mLinkList
	 */
	public List<Link> getmLinkList() {
		return mLinkList;
	}

	/**
	 * @param mLinkList
	 *            the mLinkList to set
	 */
	public void setmLinkList(List<Link> mLinkList) {
		this.mLinkList = mLinkList;
	}

	@Override
	public String encode() {
		JSONArray array = new JSONArray();
		try {
			// Entries keep list order in the array; a failure partway is only logged, so the array
			// may hold just the entries written before it.
			for (Link link : mLinkList) {
				JSONObject jObject = new JSONObject();
				jObject.put(JSON_LINKTITLE, link.getTitle());
				jObject.put(JSON_LINKDESC, link.getDesc());
				jObject.put(JSON_LINKURL, link.getUrl());
				jObject.put(JSON_LINKALBUM, link.getAlbum());
				jObject.put(JSON_LINKSTATE, link.getmLinkState());
				array.put(jObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return JSONArrayInstrumentation.toString(array);
	}

	@Override
	public void decode(String body) {
		JSONArray array;
		JSONObject jObject;
		try {
			// Entries are appended, not replaced, so decoding twice into one message lists every
			// link twice.
			array = new JSONArray(body);
			for (int i = 0; i < array.length(); i++) {
				Link link = new Link();
				// optJSONObject gives null for a non-object element; the next call then throws and
				// the catch ends the loop, keeping the entries already added.
				jObject = array.optJSONObject(i);
				link.setmTitle(jObject.optString(JSON_LINKTITLE));
				link.setmDesc(jObject.optString(JSON_LINKDESC));
				link.setmAlbum(jObject.optString(JSON_LINKALBUM));
				link.setmUrl(jObject.optString(JSON_LINKURL));
				// A missing state decodes as 0, which matches neither LINK_STATE_READ nor
				// LINK_STATE_UNREAD.
				link.setmLinkState(jObject.optInt(JSON_LINKSTATE));
				mLinkList.add(link);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		String showContent = "[链接]";
		// Only the first entry counts; if its title is null, null is returned rather than the
		// label.
		if (mLinkList != null && mLinkList.size() > 0) {
			showContent = mLinkList.get(0).getTitle();
		}
		return showContent;
	}

}
