/*
 * Turns the XML payload of an offline or online sync response into a MessageReult using a pull
 * parser. The root element supplies the end flag and the next-sync token. Each top-level element
 * below the root becomes a PAPacket, filed under the list wrapper it sits in, or as a contact
 * message when it has no wrapper. Deeper elements become XmlItem children of that packet, tracked
 * on a stack so text and closing tags reach the right node. The two test methods build sample
 * payloads with XmlItem and feed their string form through the same parser.
 */
package com.pingan.core.im.syncdata.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.syncdata.message.MessageReult.MessageType;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserXmlToMessage {
	/** 同步消息随机key */
	private static final String MSG_RECEIPT_RANDOM = "offmsgrandom";
	/** 解析完成 */
	private static final String IS_END = "isend";

	private static final String OFFINE_MESSAGE = "offlinemessage";
	private static final String ONLINE_MESSAGE = "onlinemessage";
	/** 消息列表 */
	private static final String MSGLIST = "msglist";// 消息列表
	/** 公共号列表 */
	private static final String PUBLIST = "publist";
	/** 用户信息列表 */
	private static final String USERLIST = "userlist";
	/** 群组列表 */
	private static final String GROUPLIST = "grplist";
	/** 默认消息列表 */
	private static final String MSG_DEFAULT = "Default";

	/**
	 * Attribute whose value, matched ignoring case, also becomes the packet ID.
	 */
	private static final String P_ID = "id";

	private static final String TAG = ParserXmlToMessage.class.getSimpleName();

	/**
	 * Builds an offline payload with a message list, a user list and a public list, logs its text
	 * and parses it, so the parse can be checked in the log.
	 */
	public void xmlTest() {
		XmlItem node = new XmlItem(OFFINE_MESSAGE);
		node.addAttribute(MSG_RECEIPT_RANDOM, "14042045899");
		node.addAttribute("isEnd", "false");

		XmlItem msglisst = new XmlItem(MSGLIST);
		XmlItem msg = new XmlItem("message");
		msg.addAttribute("id", "999238");
		msg.addAttribute("to", "12334@im.example");
		msg.addAttribute("from", "2324@im.example");

		XmlItem body = new XmlItem("body");
		body.setValue("<![CDATA[哈哈大笑<U+E108> &#0;]]>");

		msg.addChild(body);

		msglisst.addChild(msg);

		XmlItem msg1 = new XmlItem(MSGLIST);
		msg1.addAttribute("id", "999238");
		msg1.addAttribute("to", "12334@im.example");
		msg1.addAttribute("from", "2324@im.example");

		msglisst.addChild(msg1);

		node.addChild(msglisst);

		XmlItem nodeUser = new XmlItem(USERLIST);
		XmlItem userInfo = new XmlItem("userinfo");
		userInfo.addAttribute("name", "测试用户");
		nodeUser.addChild(userInfo);

		node.addChild(nodeUser);

		XmlItem msgPublisc = new XmlItem(PUBLIST);
		XmlItem publicinfo = new XmlItem("publicinfo");
		publicinfo.addAttribute("id", "100@public.im.example");

		XmlItem name = new XmlItem("name");
		name.setValue("测试公众号");

		publicinfo.addChild(name);
		msgPublisc.addChild(publicinfo);

		XmlItem publicinfo1 = new XmlItem("publicinfo");
		publicinfo1.addAttribute("id", "100@public.im.example");

		XmlItem name2 = new XmlItem("name");
		name2.setValue("测试公众号1");

		publicinfo1.addChild(name2);
		msgPublisc.addChild(publicinfo1);

		node.addChild(msgPublisc);

		String str = node.toString();
		PALog.e("test", str);
		parserXmlToMessagePacket(str);
	}

	/**
	 * Builds an online payload whose message elements sit directly under the root, exercising the
	 * unwrapped path that files them as contact messages.
	 */
	public void xmlTest2() {
		XmlItem node = new XmlItem(ONLINE_MESSAGE);
		node.addAttribute(MSG_RECEIPT_RANDOM, "14042045899");
		node.addAttribute("isEnd", "false");

		XmlItem msglisst = new XmlItem("message");
		msglisst.addAttribute("id", "999238");
		msglisst.addAttribute("to", "12334@im.example");
		msglisst.addAttribute("from", "2324@im.example");

		XmlItem grplist = new XmlItem("name");
		grplist.setValue("测试号");
		msglisst.addChild(grplist);

		XmlItem grplist1 = new XmlItem("name");
		grplist1.setValue("测试号1");
		msglisst.addChild(grplist1);

		XmlItem nodeUser = new XmlItem("userinfo");
		nodeUser.addAttribute("name", "测试用户");
		msglisst.addChild(nodeUser);

		node.addChild(msglisst);

		XmlItem msg = new XmlItem("messge");
		msg.addAttribute("id", "999238");
		msg.addAttribute("to", "12334@im.example");
		msg.addAttribute("from", "2324@im.example");

		XmlItem publist = new XmlItem("name");
		publist.setValue("测试公众号");
		msg.addChild(publist);

		XmlItem publist1 = new XmlItem("name");
		publist1.setValue("测试公众号1");
		msg.addChild(publist1);

		XmlItem nodeMsg = new XmlItem("userinfo");
		nodeMsg.addAttribute("name", "测试用户");
		nodeMsg.setValue("测试公众号1");
		msg.addChild(nodeMsg);

		node.addChild(msg);

		parserXmlToMessagePacket(node.toString());
	}

	/**
	 * A child may hang off a packet or an item; for any other object the error is only logged and
	 * the child is lost.
	 */
	private void addChild(Object node, XmlItem item) {
		if (node instanceof XmlItem) {
			((XmlItem) node).addChild(item);
		} else if (node instanceof PAPacket) {
			((PAPacket) node).addChild(item);
		} else {
			PALog.e(TAG, "error objct" + node);
		}
	}

	public MessageReult parserXmlToMessagePacket(String str) {
		MessageType type = MessageType.NONE_TYPE;

		// Stack of open elements inside the current packet, with the packet at the bottom. An
		// empty stack means no packet is open.
		LinkedList<Object> items = new LinkedList<Object>();
		MessageReult result = null;

		try {
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			XmlPullParser parser = fac.newPullParser();
			parser.setInput(new StringReader(str));
			// Holds the open list wrapper's name, "Default" while an unwrapped packet is open, or
			// null when the next top-level tag must be classified.
			String endElement = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String qName = parser.getName();
				switch (eventType) {
				// Pull parsers report this event first, so result exists before any tag handler
				// uses it.
				case XmlPullParser.START_DOCUMENT:
					result = new MessageReult();
					break;
				case XmlPullParser.START_TAG:
					// Only these root attributes are read. The root itself is never pushed, so its
					// closing tag has no effect.
					if (OFFINE_MESSAGE.equalsIgnoreCase(qName)
							|| ONLINE_MESSAGE.equalsIgnoreCase(qName)) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (IS_END.equalsIgnoreCase(name)) {
								result.setISEnd(value);
							} else if (MSG_RECEIPT_RANDOM
									.equalsIgnoreCase(name)) {
								result.setReceiptMsgRandom(value);
							}
						}
					} else {
						if (items.isEmpty()) {
							if (endElement == null) {
								// Example: for <offlinemessage><msglist><message
								// id="1"><body>hi</body></message></msglist></offlinemessage>,
								// msglist sets MSG_TYPE and endElement and breaks without making a
								// packet. The message element then becomes a packet in
								// messageItemList with ID 1, and body becomes an XmlItem child
								// holding hi.
								type = nodeToMessageType(qName);
								if (type != MessageType.NONE_TYPE) {
									items.clear();
									endElement = qName;
									break;
								} else {
									// A bare tag is taken as a contact message and becomes a
									// packet right away in the code below.
									type = MessageType.MSG_TYPE;
									endElement = MSG_DEFAULT;
								}
							}

							// Reached when a wrapper is open or the tag was just defaulted. Every
							// attribute is copied, and id also sets the packet ID.
							PAPacket packet = new PAPacket(qName);
							String namespace = parser.getNamespace();
							if (namespace != null
									&& !"".equals(namespace.trim())) {
								packet.setNamespace(namespace);
							}
							int count = parser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String name = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);

								if (P_ID.equalsIgnoreCase(name)) {
									packet.setPacketID(value);
								}
								packet.addAttribute(name, value);
							}
							result.addPaPacket(type, packet);
							items.push(packet);

						} else {
							// Nested element: it is attached to the element on top of the stack,
							// then pushed so its own text and children go to it.
							XmlItem item = new XmlItem(qName);
							String namespace = parser.getNamespace();
							if (namespace != null
									&& !"".equals(namespace.trim())) {
								item.setNamespace(namespace);
							}
							int count = parser.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String name = parser.getAttributeName(i);
								String value = parser.getAttributeValue(i);
								item.addAttribute(name, value);
							}
							addChild(items.peek(), item);
							items.push(item);
						}

					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					// Text outside any packet, such as whitespace between wrappers, is dropped.
					if (!items.isEmpty()) {
						addXmlItemText(value, items.peek());
					}
					break;
				case XmlPullParser.END_TAG:
					if (!items.isEmpty()) {
						// Pops only when the names match ignoring case; a mismatch leaves the
						// stack as it is.
						if (compareElementName(qName, items.peek())) {
							items.pop();
							// A default packet that has closed lets the next top-level tag be
							// classified again.
							if (items.isEmpty() && MSG_DEFAULT.equals(endElement)) {
								endElement = null;
							}
						}
					} else if (endElement != null
							&& endElement.equals(qName)) {
						// With no packet open, the matching wrapper close clears endElement so the
						// next top-level tag is classified anew.
						PALog.d(TAG, "end ----- " + endElement);
						endElement = null;
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any failure, including malformed XML, discards the partial result, and the caller
			// gets null.
			result = null;
			e.printStackTrace();
		}
		printMessageReult(result);
		return result;
	}

	

	/**
	 * Maps a wrapper name, ignoring case, to its list. Any other name gives NONE_TYPE, which the
	 * caller treats as an unwrapped message.
	 */
	private MessageType nodeToMessageType(String str) {
		MessageType type = MessageType.NONE_TYPE;

		if (MSGLIST.equalsIgnoreCase(str)) {
			type = MessageType.MSG_TYPE;
		} else if (USERLIST.equalsIgnoreCase(str)) {
			type = MessageType.USER_TYPE;
		} else if (PUBLIST.equalsIgnoreCase(str)) {
			type = MessageType.PUB_TYPE;
		} else if (GROUPLIST.equalsIgnoreCase(str)) {
			type = MessageType.GOUP_TYPE;
		}
		return type;
	}

	private boolean compareElementName(String string, Object node) {
		if (node instanceof XmlItem) {
			if (((XmlItem) node).getElementName().equalsIgnoreCase(string)) {
				return true;
			}
		} else if (node instanceof PAPacket) {
			if (((PAPacket) node).getElementName().equalsIgnoreCase(string)) {
				return true;
			}
		} else {
			PALog.e(TAG, "error objct" + node);
		}

		return false;
	}

	/**
	 * Logs the summary and each non-null list; a null result logs nothing.
	 */
	private void printMessageReult(MessageReult result) {
		if (result != null) {
			PALog.v(TAG, result.toString());
			ArrayList<PAPacket> items = result.messageItemList;
			if (items != null) {
				PALog.i(TAG, items.toString());
			}
			items = result.publidItemList;
			if (items != null) {
				PALog.i(TAG, items.toString());
			}

			items = result.userItemList;
			if (items != null) {
				PALog.i(TAG, items.toString());
			}

			items = result.groupItemList;
			if (items != null) {
				PALog.i(TAG, items.toString());
			}
		}
	}

	/**
	 * Encodes with the platform default charset and decodes as UTF-8, so the text comes back
	 * unchanged where the default is UTF-8, as on Android. A null text leaves the value alone.
	 */
	private void addXmlItemText(String text, Object node) throws UnsupportedEncodingException {

		if (node instanceof XmlItem) {
			XmlItem item = ((XmlItem) node);
			if (text != null)
				item.setValue(new String(text.getBytes(), "utf-8"));
		} else if (node instanceof PAPacket) {
			PAPacket item = ((PAPacket) node);
			if (text != null)
				item.setValue(new String(text.getBytes(), "utf-8"));
		} else {
			PALog.e(TAG, "error objct" + node);
		}
	}
}
