/*
 * Turns XML stanza text into PAPacket trees with an XmlPullParser, and builds a message-state
 * receipt packet from JSON. Both parsers walk the events once and take the depth of the first
 * start tag as the base level. A SparseArray maps each depth to the element most recently opened
 * there, so a new element finds its parent at depth minus one. parserXmlToPAPacket maps the
 * outermost element to the packet. parserXmlToPAPacketList maps it to an XmlItem and each of its
 * children to a separate packet.
 */
package com.pingan.core.im.parser;

import android.util.SparseArray;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PAPacketParserUtils{
	
	/**
	 * 解析标准为xml包，解析成PAPacket对象
	 * @param xml 为一个标准的xml包
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static PAPacket parserXmlToPAPacket(String xml) throws XmlPullParserException, IOException {
		PAPacket mPA = null;
		if (xml != null) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));

			SparseArray<XmlItem> elements = new SparseArray<XmlItem>();

			XmlItem addElement = null, tempElement = null;
			int eventType = parser.getEventType();
			int rootDepth = parser.getDepth(), depth;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				depth = parser.getDepth();
				String name = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					// The first start tag becomes the packet and fixes rootDepth. An "id"
					// attribute, matched case-insensitively, also sets the packet ID while still
					// being kept as an ordinary attribute.
					if (mPA == null) {// message根标签
						mPA = new PAPacket(name);
						String namespace = parser.getNamespace();
						if (namespace != null && !"".equals(namespace.trim())) {
							mPA.setNamespace(namespace);
						}
						for (int i = 0; i < parser.getAttributeCount(); i++) {// 根标签属性
							if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
								mPA.setPacketID(parser.getAttributeValue(i));
							}
							mPA.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						// 之后的层级以根标签所在深度为准
						rootDepth = depth;
					} else {// 从messgae开始，其他的所有就是xmlItem子标签对象了
						// tempElement remembers the element opened before this one, so the end-tag
						// branch can restore it as the target for following text: in <a><b/>x</a>,
						// closing b sends x to a.
						if (addElement != null) {
							tempElement = addElement;
						}
						addElement = new XmlItem(name);
						String namespace = parser.getNamespace();
						if (namespace != null && !"".equals(namespace.trim())) {
							addElement.setNamespace(namespace);
						}

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							addElement.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						if (depth == (rootDepth + 1)) {// 根标签的子标签放root
							mPA.addChild(addElement);
							elements.put(depth, addElement);
						} else {// 其余标签挂到上一层的父元素下
							// A deeper element looks up the last element recorded one level up. If
							// none is recorded there, the element is built but neither attached
							// nor recorded, so its own children are dropped as well.
							XmlItem parentElement = elements.get(depth - 1);
							if (parentElement != null) {
								parentElement.addChild(addElement);
								elements.put(depth, addElement);
							}
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text events report their enclosing element's depth, so a depth equal to
					// rootDepth means text directly inside the packet root, which becomes the
					// packet value; other text goes to the current element.
					String text = parser.getText();
					// 如果是根标签结点直接给到Content属性内容
					if (rootDepth == depth) {
						if(mPA != null){
							mPA.setValue(text);
						}
					} else if (addElement != null) {
						if (text != null) {
							// Encodes the text with the platform default charset, then decodes the
							// bytes as UTF-8.
							addElement.setValue(new String(text.getBytes(), "utf-8"));
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (rootDepth != depth) {
						addElement = tempElement;
					}
				}

				eventType = parser.next();
			}
			if (mPA != null) {
				mPA.cleanNamespace();
			}
		}
		// Null when xml is null or contains no start tag.
		return mPA;
	}
	
	/**
	 * 解析标准为xml包，解析成PAPacket对象
	 * @param xml 为一个标准的xml包包含多个packet
	 * @return 0对象为 XmlItem ； 1 对象为 ArrayList<PAPacket>；xml为null时返回null
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static Object[] parserXmlToPAPacketList(String xml) throws XmlPullParserException, IOException {
		// The result has two slots: slot 0 holds the outer element as an XmlItem with its
		// attributes, and slot 1 holds the list of packets built from its direct children. Both
		// slots stay null if the text has no start tag; the array itself is null only for null
		// xml.
		ArrayList<PAPacket> list = null;
		Object[] objs = null;
		if (xml != null) {
			objs = new Object[2];
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));

			PAPacket mPA = null;
			SparseArray<XmlItem> elements = new SparseArray<XmlItem>();
			XmlItem addElement = null;

			int eventType = parser.getEventType();
			int rootDepth = parser.getDepth(), depth;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				depth = parser.getDepth();
				String name = parser.getName();

				if (eventType == XmlPullParser.START_TAG) {
					if (list == null) {// messegaes根标签
						list = new ArrayList<PAPacket>();
						XmlItem rootElement = new XmlItem(name);
						String namespace = parser.getNamespace();
						if (namespace != null && !"".equals(namespace.trim())) {
							rootElement.setNamespace(namespace);
						}
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							rootElement.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						objs[0] = rootElement;
						objs[1] = list;
						// 之后的层级以根标签所在深度为准
						rootDepth = depth;
					} else if (depth == rootDepth + 1) {// message 标签，包含的子元素..
						// Each child of the outer element starts a new packet, which is appended
						// at once; later deeper elements and text go to this most recent packet.
						mPA = new PAPacket(name);
						String namespace = parser.getNamespace();
						if (namespace != null && !"".equals(namespace.trim())) {
							mPA.setNamespace(namespace);
						}
						for (int i = 0; i < parser.getAttributeCount(); i++) {// message标签属性
							if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
								mPA.setPacketID(parser.getAttributeValue(i));
							}
							mPA.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						list.add(mPA);
					} else {// 从messgae开始，其他的所有就是XmlItem子标签对象了
						addElement = new XmlItem(name);
						String namespace = parser.getNamespace();
						if (namespace != null && !"".equals(namespace.trim())) {
							addElement.setNamespace(namespace);
						}
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							addElement.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						// Elements two levels below the outer element become packet children.
						// Deeper ones hang under the last element recorded one level up, as in the
						// single-packet parser.
						if (depth == (rootDepth + 2)) {// message的子标签放message
							mPA.addChild(addElement);
							elements.put(depth, addElement);
						} else {// 其余标签挂到上一层的父元素下
							XmlItem parentElement = elements.get(depth - 1);
							if (parentElement != null) {
								parentElement.addChild(addElement);
								elements.put(depth, addElement);
							}
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					String text = parser.getText();
					// Text directly inside a message element sets the packet value. Text inside
					// deeper elements goes to the most recently opened element, because no end tag
					// is handled here: in <a><b>y</b>x</a>, both y and x go to b. Text directly
					// inside the outer element is ignored.
					if (depth == rootDepth + 1) {
						mPA.setValue(text);
					} else if (depth > rootDepth + 1 && addElement != null) {
						if (text != null) {
							addElement.setValue(new String(text.getBytes(), "utf-8"));
						}
					}
				}

				eventType = parser.next();
			}
			if (list != null) {
				for (PAPacket packet : list) {
					if (packet != null) {
						packet.cleanNamespace();
					}
				}
			}
		}
		return objs;
	}
	
	/**
	 * 根据JSON参数构造一个消息状态回执包
	 * @param params
	 * @return
	 */
	public static PAPacket parseMessageRecipt(String params) {
		// Stays null if params is not valid JSON. Any exception is printed, and whatever has been
		// built so far is returned.
		PAPacket message = null;
		try {
			JSONObject paramst = new JSONObject(params);
			// optString gives "" for a missing key, so a missing msgID yields an empty packet ID
			// rather than an exception.
			String msgId = paramst.optString("msgID");
			String toUser = paramst.optString("touser");

			message = new PAPacket("message");
			message.setPacketID(msgId);

			message.addAttribute("type", "chat");
			// The receipt is addressed to this client's own user name joined with the Friend
			// domain, and its sender is the connection's service name.
			message.addAttribute("to", JidManipulator.Factory.create().splitJointJid(
					IMClientConfig.getInstance().getUsername(), JidManipulator.UserType.Friend));
			message.addAttribute("from", IMClientConfig.getInstance().getConnectionConfig().getServiceName());

			XmlItem body = new XmlItem("body");
			body.setNamespace("paic:msg:state");

			// State "0" goes together with the target user and the message ID inside a body in the
			// paic:msg:state namespace.
			XmlItem state = new XmlItem("state", "0");
			body.addChild(state);

			XmlItem touser = new XmlItem("touser", toUser);
			body.addChild(touser);

			XmlItem msgID = new XmlItem("msgID", msgId);
			body.addChild(msgID);
			message.addChild(body);
			// optLong yields 0 for a missing or non-numeric st, and that case falls through to the
			// local clock.
			if (paramst.optLong("st") > 0) {
				message.setProperty("createCST", paramst.optLong("st") + "");
			} else {
				// Otherwise the long stored in the user_info_ preferences under the
				// getSyncServerTKey key (0 if absent) is added to the current time: stored 1500
				// and clock 1000000 give "1001500".
				long time = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(),
						"user_info_", SharedPreferencesUtil.getSyncServerTKey(),
						(long) 0);
				message.setProperty("createCST", time + System.currentTimeMillis() + "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
}
