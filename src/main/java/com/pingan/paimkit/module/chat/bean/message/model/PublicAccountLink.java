/*
 * Models one article link of a public account and builds such links from XML. fromXml walks a pull
 * parser over the whole string, opening a new link at each link tag and filling title, desc,
 * album, url and more on the latest one. fromSingleXml fills a single object the same way and
 * ignores link tags. Both read element text through parserContent and return null, after a warning
 * log, when anything throws. Every String getter except getPublicAccountId turns null or empty
 * into "".
 */
package com.pingan.paimkit.module.chat.bean.message.model;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PublicAccountLink implements Serializable {
	private static final long serialVersionUID = -7948170753603464592L;
	private static final String TAG = PublicAccountLink.class.getSimpleName();
	private String title;
	private String album;
	private String url;
	private String albumPath;
	private long createTime;
	/**
	 * -1 means no position yet; fromXml replaces it with the link's 1-based place in the document.
	 */
	private int order = -1;
	/**
	 * New links start as UNREAD (1); READED is 2.
	 */
	private int isRead = UNREAD;
	private String desc;
	private String more;
	private String publicAccountId;
	
	public static final int UNREAD = 1;
	public static final int READED = 2;

	public String getTitle() {
		return TextUtils.isEmpty(title)?"":title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return TextUtils.isEmpty(album)?"":album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getUrl() {
		return TextUtils.isEmpty(url)?"":url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAlbumPath() {
		return TextUtils.isEmpty(albumPath)?"":albumPath;
	}

	public void setAlbumPath(String albumPath) {
		this.albumPath = albumPath;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	public String getDesc() {
		return TextUtils.isEmpty(desc)?"":desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getMore() {
		return TextUtils.isEmpty(more)?"":more;
	}

	public void setMore(String more) {
		this.more = more;
	}
	
	public String getPublicAccountId() {
		return publicAccountId;
	}

	public void setPublicAccountId(String publicAccountId) {
		this.publicAccountId = publicAccountId;
	}

	@Override
	public String toString() {
		// publicAccountId is left out of this text.
		return "PublicAccountLink [title=" + title + ", album=" + album + ", url=" + url + ", albumPath=" + albumPath
				+ ", createTime=" + createTime + ", order=" + order + ", isRead=" + isRead + ", desc=" + desc +", more=" + more + "]";
	}

	/**
	 * 解析XML字符串，返回PublicAccountLink集合
	 * @param xml
	 * @param createTime
	 * @return
	 */
	public static List<PublicAccountLink> fromXml(String xml, long createTime) {
		try {
			List<PublicAccountLink> links = new ArrayList<PublicAccountLink>();
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new StringReader(xml));
			PublicAccountLink link = null;
			// Order counter: the first link tag gets 1, the second 2, and so on.
			int i = 1;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					String nodeName = parser.getName();
					if ("link".equals(nodeName)) {
						// The object joins the list at once, so later child tags change the object
						// already in the list.
						link = new PublicAccountLink();
						link.setCreateTime(createTime);
						link.setOrder(i);
						links.add(link);
						i++;
					} else if ("title".equals(nodeName)) {
						// Child tags apply to the most recent link; a child met before any link
						// tag leaves link null, the call throws NullPointerException and the catch
						// returns null for the whole document.
						String titleStr = parserContent(parser);
						// An empty element yields null and leaves the field unset, so the getter
						// still gives "".
						if (!TextUtils.isEmpty(titleStr)) {
							link.setTitle(titleStr);
						}
					} else if ("desc".equals(nodeName)) {
						String descStr = parserContent(parser);
						if (!TextUtils.isEmpty(descStr)) {
							link.setDesc(descStr);
						}
					} else if ("album".equals(nodeName)) {
						String albumStr = parserContent(parser);
						if (!TextUtils.isEmpty(albumStr)) {
							link.setAlbum(albumStr);
						}
					} else if ("url".equals(nodeName)) {
						String urlStr = parserContent(parser);
						if (!TextUtils.isEmpty(urlStr)) {
							link.setUrl(urlStr);
						}
					} else if ("more".equals(nodeName)) {
						String more = parserContent(parser);
						if (!TextUtils.isEmpty(more)) {
							link.setMore(more);
						}
					}
				}
			}

			return links;
		} catch (Exception e) {
			PALog.w(TAG, e.toString());
			// Failure gives null, while a document with no link tags gives an empty list.
			return null;
		}
	}
	
	private static String parserContent(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Moves the parser one event forward and returns text only if that event is TEXT; for
		// <title></title> the next event is END_TAG, so the result is null. The consumed event is
		// not seen again by the caller's loop.
		if (parser.next() == XmlPullParser.TEXT) {
			return parser.getText();
		}
		return null;
	}
	
	/**
	 * 解析XML字符串，返回单个PublicAccountLink
	 * @param xml
	 * @return
	 */
	public static PublicAccountLink fromSingleXml(String xml) {
		try {
			// One object takes every recognised child tag; a repeated tag overwrites the earlier
			// value, so two title elements leave the second. createTime and order keep their
			// defaults.
			PublicAccountLink link = new PublicAccountLink();
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					String nodeName = parser.getName();
					if ("title".equals(nodeName)) {
						String titleStr = parserContent(parser);
						if (!TextUtils.isEmpty(titleStr)) {
							link.setTitle(titleStr);
						}
					} else if ("desc".equals(nodeName)) {
						String descStr = parserContent(parser);
						if (!TextUtils.isEmpty(descStr)) {
							link.setDesc(descStr);
						}
					} else if ("album".equals(nodeName)) {
						String albumStr = parserContent(parser);
						if (!TextUtils.isEmpty(albumStr)) {
							link.setAlbum(albumStr);
						}
					} else if ("url".equals(nodeName)) {
						String urlStr = parserContent(parser);
						if (!TextUtils.isEmpty(urlStr)) {
							link.setUrl(urlStr);
						}
					} else if ("more".equals(nodeName)) {
						String more = parserContent(parser);
						if (!TextUtils.isEmpty(more)) {
							link.setMore(more);
						}
					}
				}
			}

			return link;
		} catch (Exception e) {
			// Logs only the message, where fromXml logs the whole exception text.
			PALog.w(TAG, e.getMessage());
			return null;
		}

	}
}
