/*
 * Converts chat message objects to and from the string body stored for each message, and builds
 * empty message objects from a numeric content type. getBodyContent picks a private serializer by
 * the message's runtime class, and most serializers emit a JSON object whose keys come from the
 * constants below. processBodyContent does the reverse with a matching json2… parser that fills an
 * existing message. A typical read path is createBaseChatMessage(type) followed by
 * processBodyContent(msg, storedBody), so each pair of writer and parser must use the same keys
 * and shape.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageHyperLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLocation;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMenuEvent;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTemplate;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTietu;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageWebView;
import com.pingan.paimkit.module.chat.bean.message.model.ChatTemplateMenu;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageTransform {
	
	/**
	 * Keys for the ChatMessageSLink body; msgSLink2Json writes them and json2SLink reads them
	 * back, so renaming one side alone would make stored links read back as empty strings.
	 */
	private static final String MSG_SLINK_TITLE = "msg_slink_title";
	private static final String MSG_SLINK_DESC = "msg_slink_desc";
	private static final String MSG_SLINK_ALBUM = "msg_slink_album";
	private static final String MSG_SLINK_URL = "msg_slink_url";
	private static final String MSG_SLINK_MORE = "msg_slink_more";
	
	private static final String ORG_NICK_NAME = "org_nick_name";
	private static final String ORG_JID 	  = "org_jid";
	private static final String RETRANSMIT    = "retransmit";
	private static final String PRIVATELETTER_JID    = "privateLetterJid";
	private static String TAG = ChatMessageTransform.class.getSimpleName();
	
	/**
	 * Keys shared by several body formats: MSG_CONTENT for text, and URL_PATH, LOCAL_PATH and
	 * NET_TRANS_STATE for image, audio and video, which all use the same three-field layout.
	 */
	private static final String MSG_CONTENT = "msg_content";
	private static final String URL_PATH = "url_path";
	private static final String LOCAL_PATH = "local_path";
	private static final String TOTAL_TIME = "total_time";
	private static final String NET_TRANS_STATE = "net_trans_state";
	/**
	 * Keys for the web view body, which has the form {"url": ..., "suspensionurl": [{"item": ...},
	 * ...]}.
	 */
	private static final String MSG_WEBVIEW_URL = "url";
	private static final String MSG_WEBVIEW_SUSPENSIONURL = "suspensionurl";
	private static final String MSG_WEBVIEW_ITEM = "item";
	
	public String mTableName;
	
	public ChatMessageTransform(String table){
		mTableName = table;
	}
	
	
	/**
	 * 
	 * Function: 获取消息内容
	 */
	public static String getBodyContent(BaseChatMessage message){
		// A null message yields an empty string, but a message whose class matches no branch below
		// leaves result null. The first matching instanceof test wins, so if one message class
		// extends another, the earlier branch decides the format.
		if(message == null){
			return "";
		}
		String result = null;
		if(message instanceof ChatMessageAudio){
			result = msgAudio2Json((ChatMessageAudio)message);
		}else if(message instanceof ChatMessageHyperLink){
			result = ((ChatMessageHyperLink)message).getmHyperLinkText();
		}else if(message instanceof ChatMessageImage){
			result = msgImage2Json((ChatMessageImage)message);
		}else if(message instanceof ChatMessageLink){
			result = msgLink2Json((ChatMessageLink)message);
		}else if (message instanceof ChatMessageLocation) {
			result = msgLocation2Json((ChatMessageLocation)message);
		}else if(message instanceof ChatMessageMenuEvent){
			result = ((ChatMessageMenuEvent)message).getMsgContent();
		}else if(message instanceof ChatMessageTemplate){
			result = msgTemplate2Json((ChatMessageTemplate)message);
		}else if (message instanceof ChatMessageText) {
			result = msgText2Json((ChatMessageText)message);
		}else if(message instanceof ChatMessageTietu){
			ChatMessageTietu msg = (ChatMessageTietu)message;
		}else if(message instanceof ChatMessageVcard){
			result =  msgVcard2Json((ChatMessageVcard)message);
		}else if(message instanceof ChatMessageVideo){
			result = msgVideo2Json((ChatMessageVideo)message);
		}else if(message instanceof ChatMessageWebView){
			result = msgWebView2Json((ChatMessageWebView)message);
		}else if(message instanceof ChatMessageSLink){
			result = msgSLink2Json((ChatMessageSLink)message);
		}
		return result;
	}
	
	private static String msgWebView2Json(ChatMessageWebView object){
		JSONObject body = new JSONObject();
		try {
			// A null URL is skipped rather than written, so the key is absent and json2WebView's
			// optString reads it back as an empty string.
			if(object.getUrl() != null){
				body.put(MSG_WEBVIEW_URL, object.getUrl());
			}
			if(object.getSuspensionurls()!= null){
				// Each suspension URL is wrapped in its own object under "item", not stored as a
				// bare string. With two URLs, for example, the result is
				// [{"item":"a"},{"item":"b"}], which json2WebView unwraps with getJSONObject(i).
				JSONArray objArr = new JSONArray();
				for (String obj : object.getSuspensionurls()){
					JSONObject suspension = new JSONObject();
					suspension.put(MSG_WEBVIEW_ITEM, obj);
					objArr.put(suspension);
				}
				body.put(MSG_WEBVIEW_SUSPENSIONURL, objArr);
			}
		} catch (JSONException e) {
			return null;
		}
		return body.toString();
	}
	
	private static String msgSLink2Json(ChatMessageSLink object){
		JSONObject body = new JSONObject();
		try {
			PublicAccountLink publicAccountLink = object.getPublicAccountLink();
			// Without a PublicAccountLink there is nothing to store, so the body is null rather
			// than an empty JSON object.
			if(publicAccountLink == null){
				return null;
			}
			body.put(MSG_SLINK_TITLE, publicAccountLink.getTitle());
			body.put(MSG_SLINK_DESC, publicAccountLink.getDesc());
			body.put(MSG_SLINK_ALBUM, publicAccountLink.getAlbum());
			body.put(MSG_SLINK_URL, publicAccountLink.getUrl());
			body.put(MSG_SLINK_MORE, publicAccountLink.getMore());
		} catch (JSONException e) {
			return null;
		}
		return body.toString();
	}
	
	private static String msgText2Json(ChatMessageText object){
		JSONObject body = new JSONObject();
		try {
			// On Android's org.json, putting a null value removes the key, so a null content is
			// stored as {} and read back as "".
			body.put(MSG_CONTENT, object.getMsgContent());
		} catch (JSONException e) {
			return null;
		}
		return body.toString();
	}
	
	private static String msgVideo2Json(ChatMessageVideo object){
		JSONObject body = new JSONObject();
		try {
			body.put(URL_PATH, object.getmUrlPath());
			body.put(LOCAL_PATH, object.getmLocalPath());
			body.put(NET_TRANS_STATE, object.getNetTransStatus());
		} catch (JSONException e) {
			return null;
		}
		return body.toString();
	}
	
	private static String msgVcard2Json(ChatMessageVcard object){
		JSONObject body = new JSONObject();
		try {
			// The vCard keys are literals here and in json2MsgVcard. Both must change together.
			body.put("jid", object.getmJid());
			body.put("hid", object.getmHeartId());
			body.put("nickname", object.getmNickName());
			body.put("album", object.getmAlbum());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return body.toString();
	}
	
	private static String msgTemplate2Json(ChatMessageTemplate object){
		JSONObject body = new JSONObject();
		try {
			body.put("subject", object.getSubject());
			body.put("mainpart", object.getContent());
			body.put("url", object.getUrl());
			// The read side fetches "menus" with optString and parses that text as a JSON array in
			// getArrayList. Whatever getMenus returns must therefore serialize to an array of
			// objects with linkname, urlnew and color.
			body.put("menus", object.getMenus());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return body.toString();
	}
	
	private static String msgLocation2Json(ChatMessageLocation object){
		JSONObject body = new JSONObject();
		try {
			body.put("label", object.getmAdressInfo());
			// The coordinates are stored as JSON numbers. A NaN or infinite value makes put throw
			// JSONException, so the whole body becomes null.
			body.put("latitude", object.getmLatitude());
			body.put("longitude", object.getmLongitude());
			body.put("scale", object.getmZoomSize());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return body.toString();
	}
	
	private static String msgLink2Json(ChatMessageLink object){
		// The body starts as an empty string and stays so if anything fails. Because the catch
		// takes every Exception, a null link list also ends here and yields "".
		String body = "";
		try {
			JSONArray bodyArray = new JSONArray();
			List<ChatMessageLink.Link> links = object.getmLinkList();
			// Produces a top-level JSON array rather than an object. For example, two links give
			// [{"title":..,"desc":..,"album":..,"url":..},{...}], and json2MsgLink expects exactly
			// this shape.
			for(int i=0;i<links.size();i++){
				JSONObject link = new JSONObject();
				ChatMessageLink.Link oneLink = links.get(i);
				link.put("title", oneLink.getTitle());
				link.put("desc",oneLink.getDesc());
				link.put("album", oneLink.getAlbum());
				link.put("url",oneLink.getUrl());
				bodyArray.put(link);
			}
			body = JSONArrayInstrumentation.toString(bodyArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}
	
	private static String msgImage2Json(ChatMessageImage object){
		JSONObject body = new JSONObject();
		try {
			body.put(URL_PATH, object.getmUrlPath());
			body.put(LOCAL_PATH, object.getmLocalPath());
			body.put(NET_TRANS_STATE, object.getNetTransStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
	
	private static String msgAudio2Json(ChatMessageAudio object){
		JSONObject body = new JSONObject();
		try {
			body.put(URL_PATH, object.getmUrlPath());
			body.put(LOCAL_PATH, object.getmLocalPath());
			body.put(NET_TRANS_STATE, object.getNetTransStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}
	
	public static void processBodyContent(BaseChatMessage message, String byteContent){
		// An empty or null body leaves the message untouched, so fields already set on it keep
		// their values.
		if(TextUtils.isEmpty(byteContent)){
			return;
		}
		if (message == null) {
			return;
		}
		
		if(message instanceof ChatMessageAudio){
			json2MsgAudio(byteContent, (ChatMessageAudio)message);
		}else if(message instanceof ChatMessageHyperLink){
			// Hyperlink and menu-event bodies are plain text, not JSON, matching getBodyContent,
			// which stores their text unchanged.
			ChatMessageHyperLink hyperLink = (ChatMessageHyperLink)message;
			hyperLink.setmHyperLinkText(byteContent);
		}else if(message instanceof ChatMessageImage){
			json2MsgImage(byteContent, (ChatMessageImage)message);
		}else if(message instanceof ChatMessageLink){
			json2MsgLink(byteContent, (ChatMessageLink)message);
		}else if (message instanceof ChatMessageLocation) {
			json2MsgLocation(byteContent, (ChatMessageLocation)message);
		}else if(message instanceof ChatMessageMenuEvent){
			ChatMessageMenuEvent event = (ChatMessageMenuEvent)message;
			event.setMsgContent(byteContent);
		}else if(message instanceof ChatMessageTemplate){
			json2MsgTemplate(byteContent, (ChatMessageTemplate)message);
		}else if (message instanceof ChatMessageText) {
			json2MsgText(byteContent, (ChatMessageText)message);
		}else if(message instanceof ChatMessageTietu){
			ChatMessageTietu msg = (ChatMessageTietu)message;
		}else if(message instanceof ChatMessageVcard){
			json2MsgVcard(byteContent, (ChatMessageVcard)message );
		}else if(message instanceof ChatMessageVideo){
			json2Video(byteContent, (ChatMessageVideo)message);
		}else if(message instanceof ChatMessageWebView){
			json2WebView(byteContent, (ChatMessageWebView)message);
		}else if(message instanceof ChatMessageSLink){
			json2SLink(byteContent, (ChatMessageSLink)message);
		}
	}
	
	private static void json2WebView(String body, ChatMessageWebView webView){
		JSONObject json;
		try {
			json = new JSONObject(body);
			// The URL is set before the array is read, so if a later element is not an object, the
			// URL is already updated while the suspension list keeps its old value.
			webView.setUrl(json.optString(MSG_WEBVIEW_URL));
			JSONArray objArr = json.optJSONArray(MSG_WEBVIEW_SUSPENSIONURL);
	        if(objArr!=null){
	        	List<String> obj = new ArrayList<String>();
	        	// Each element must be an object holding "item". A bare string element makes
	        	// getJSONObject throw and stops the loop.
	        	for(int i = 0; i < objArr.length(); i++){
		            JSONObject item=objArr.getJSONObject(i);
		            obj.add(item.optString(MSG_WEBVIEW_ITEM));
		        }
	        	webView.setSuspensionurls(obj);
	        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private static void json2SLink(String body, ChatMessageSLink sLink){
		JSONObject json;
		try {
			json = new JSONObject(body);
			// optString returns "" for missing keys, so a body lacking a field blanks that field
			// on the message rather than leaving it as it was.
			sLink.setTitle(json.optString(MSG_SLINK_TITLE));
			sLink.setDesc(json.optString(MSG_SLINK_DESC));
			sLink.setAlbum(json.optString(MSG_SLINK_ALBUM));
			sLink.setUrl(json.optString(MSG_SLINK_URL));
			sLink.setMore(json.optString(MSG_SLINK_MORE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private static void json2MsgText(String body, ChatMessageText object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			object.setMsgContent(json.optString(MSG_CONTENT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void json2Video(String body, ChatMessageVideo object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			object.setmUrlPath(json.optString(URL_PATH));
			object.setmLocalPath(json.optString(LOCAL_PATH));
			// optInt gives 0 when the state key is missing or not numeric, so the transfer status
			// becomes 0 in that case.
			object.setNetTransStatus(json.optInt(NET_TRANS_STATE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void json2MsgVcard(String body, ChatMessageVcard object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			object.setmJid(json.optString("jid"));
			object.setmHeartId(json.optString("hid"));
			object.setmNickName(json.optString("nickname"));
			object.setmAlbum(json.optString("album"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void json2MsgTemplate(String body, ChatMessageTemplate object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			// The fields are set in order. A failure to parse the body itself is caught before any
			// setter runs, leaving the template unchanged.
			object.setSubject(json.optString("subject"));
			object.setContent(json.optString("mainpart"));
			object.setUrl(json.optString("url"));
			// getArrayList never returns null: a missing "menus" key gives "", which fails to
			// parse and yields an empty list.
			object.setListmenus(getArrayList(json.optString("menus")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void json2MsgLocation(String body, ChatMessageLocation object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			object.setmAdressInfo(json.optString("label"));
			// optDouble returns NaN for a missing or non-numeric key, so an absent coordinate
			// becomes Float.NaN after the cast, not 0.
			object.setmLatitude((float)json.optDouble("latitude"));
			object.setmLongitude((float)json.optDouble("longitude"));
			object.setmZoomSize((float)json.optDouble("scale"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void json2MsgLink(String body, ChatMessageLink object){
		JSONArray jsonArray = null;
		try {
			// The body must be a JSON array. A non-array body throws here, before clear(), so the
			// existing link list survives intact.
			jsonArray = new JSONArray(body);
			List<ChatMessageLink.Link> list = object.getmLinkList();
			// The message's own list is cleared and refilled in place rather than replaced. If
			// element i is not an object, the list keeps only links 0 to i−1.
			list.clear();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json = jsonArray.getJSONObject(i);
				ChatMessageLink.Link linkObj = new ChatMessageLink.Link();
				linkObj.setmTitle(json.optString("title"));
				linkObj.setmDesc(json.optString("desc"));
				linkObj.setmAlbum(json.optString("album"));
				linkObj.setmUrl(json.optString("url"));
				list.add(linkObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private static void json2MsgImage(String body, ChatMessageImage object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			object.setmUrlPath(json.optString(URL_PATH));
			object.setmLocalPath(json.optString(LOCAL_PATH));
			object.setNetTransStatus(json.optInt(NET_TRANS_STATE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private static void json2MsgAudio(String body, ChatMessageAudio object){
		JSONObject json;
		try {
			json = new JSONObject(body);
			object.setmUrlPath(json.optString(URL_PATH));
			object.setmLocalPath(json.optString(LOCAL_PATH));
			object.setNetTransStatus(json.optInt(NET_TRANS_STATE));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建基本的消息类型
	 */
	public static BaseChatMessage createBaseChatMessage(int msgType) {
		BaseChatMessage msg;
		// Every content type gets an empty instance of its class. The body is filled afterwards by
		// processBodyContent.
		switch (msgType) {
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT:
			msg = new ChatMessageText();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO:
			msg = new ChatMessageAudio();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO:
			msg = new ChatMessageVideo();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE:
			msg = new ChatMessageImage();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_LOCATION:
			msg = new ChatMessageLocation();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_VCARD:
			msg = new ChatMessageVcard();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_LINK:
			msg = new ChatMessageLink();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_TIETU:
			msg = new ChatMessageTietu();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_MENU_EVENT:
			msg = new ChatMessageMenuEvent();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_HYPERLINK:
			msg = new ChatMessageHyperLink();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE:
			msg = new ChatMessageNotice();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_TEMPLATE:
			msg = new ChatMessageTemplate();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_WEBVIEW:
			msg = new ChatMessageWebView();
			break;
		case BaseChatMessage.MsgContentType.CONTENT_TYPE_SLINK:
			msg = new ChatMessageSLink();
			break;
		default:
			// An unknown content type falls back to a text message, so callers always receive a
			// non-null object.
			msg = new ChatMessageText();
			break;
		}
		return msg;
	}
	
	private static List<ChatTemplateMenu> getArrayList(String jsonStr){
		// The list is created before parsing so that a bad or empty string still returns a list,
		// holding whatever menus were parsed before the failure.
		List<ChatTemplateMenu> list = new ArrayList<ChatTemplateMenu>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonStr);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject json = jsonArray.getJSONObject(i);
				ChatTemplateMenu menu = new ChatTemplateMenu();
				menu.setLinkname(json.optString("linkname"));
				menu.setUrlnew(json.optString("urlnew"));
				menu.setColor(json.optString("color"));
				list.add(menu);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
