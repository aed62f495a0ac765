/*
 * Wraps one XmlItem tree as an IM packet and delegates attribute, child, value and namespace
 * access to that tree. It also keeps a packet ID that is copied into the XML "id" attribute. IDs
 * come from a synchronized static counter prefixed by an 8-character random string that is chosen
 * once when the class loads, and they are assigned lazily on the first getPacketID or
 * getPacketIDDebug call. Properties are stored as properties/property children, each holding name
 * and value elements. Packets parcel as the ID string followed by the XmlItem, and the nested
 * PAPacketError builds "error" items for numbered failures.
 */
package com.pingan.core.im.packets.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pingan.core.im.utils.StringUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class PAPacket implements Parcelable, Serializable {

	private static final long serialVersionUID = 8641033623588468116L;

	/**
	 * When packetID equals this marker, both ID getters return null and leave the XML id attribute
	 * untouched.
	 */
	public static final String ID_NOT_AVAILABLE = "ID_NOT_AVAILABLE";

	/**
	 * The pattern ends in a literal Z, so the static block below forces the UTC zone to make the
	 * suffix correct.
	 */
	public static final DateFormat XEP_0082_UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		XEP_0082_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private String packetID = null;
	/**
	 * Fixed for as long as the class stays loaded; every ID from either nextID method starts with
	 * it.
	 */
	private static String prefix = StringUtils.randomString(8) + "-";
	/**
	 * Shared counter, advanced only inside the two synchronized nextID methods, so no two calls in
	 * one load get the same number.
	 */
	private static long id = 0;
	private XmlItem mContentXmlItem = null;

	// 包ID生成规则
	public static synchronized String nextID() {
		// With prefix "ab12cd34-" and id 5, this returns "ab12cd34-5" and id becomes 6.
		return prefix + Long.toString(id++);
	}

	// 包ID生成规则
	public static synchronized String nextID(long offset) {
		// Places StringUtils.randomString(id + offset) between the prefix and the counter. For
		// example, id 3 and offset 2 give prefix + randomString(5) + "-3", and id then becomes 4.
		return prefix + StringUtils.randomString(id + offset) + "-" + Long.toString(id++);
	}

	public static class PAPacketError {

		/**
		 * @param errorID
		 * @return PAError error item
		 */
		public static XmlItem genErrorXmlItem(int errorID) {
			// Codes without a case, including 1008 and 1009, produce an item with no text value
			// but still get the code and type attributes.
			XmlItem errorItem = new XmlItem("error");
			switch (errorID) {
			case PAERROR_PAPACKET_ISNULL:
				errorItem.setValue("发送的 PAPacket==null");
				break;
			case PAERROR_NATIVE_SERVICE_NOTCONNECT:
				errorItem.setValue("本地service未起用，需要稍后再试试，或重新启应用。");
				break;
			case PAERROR_NATIVE_SERVICE_REMOTEEXCEPTION:
				errorItem.setValue("service调用异常，请稍后再试");
				break;
			case PAERROR_REMOTE_SERVICE_NOTCONNECT:
				errorItem.setValue("远程服务器service未连接，请稍后再试。");
				break;
			case PAERROR_XML_PARSER:
				errorItem.setValue("报文解析错误，请检查你的报文格式是否合法。");
				break;
			case PAERROR_REPEAT_LOGIN:
				errorItem.setValue("已经登陆，不需要重新登陆。");
				break;
			case PAERROR_SEND_TIMEOUT:
				errorItem.setValue("发送报文超时，返回null");
				break;
			case PAERROR_SEND_HTTP_PACKET:
				errorItem.setValue("HTTP 发送聊天消息失败");
				break;
			case PAERROR_SEND_EXCEPTION:
				errorItem.setValue("异常错误");
				break;
			default:
				break;
			}
			// code holds the errorID in decimal, so 1007 becomes "1007".
			errorItem.addAttribute("code", "" + errorID);
			errorItem.addAttribute("type", "PAERROR");
			return errorItem;
		}

		public static final int PAERROR_PAPACKET_ISNULL = 1001;

		public static final int PAERROR_NATIVE_SERVICE_NOTCONNECT = 1002;

		public static final int PAERROR_NATIVE_SERVICE_REMOTEEXCEPTION = 1003;

		public static final int PAERROR_REMOTE_SERVICE_NOTCONNECT = 1004;

		// 解析错误
		public static final int PAERROR_XML_PARSER = 1005;

		// repeat login
		public static final int PAERROR_REPEAT_LOGIN = 1006;

		/**
		 * send packet timeout when send sync request
		 */
		public static final int PAERROR_SEND_TIMEOUT = 1007;

		public static final int PAERROR_SEND_PACKET_QUEUE_FALSE = 1008;
		/**
		 * send the packet when network is DISCONNECTED
		 */
		public static final int PAERROR_SEND_NETWORK_UNAVAILABLE = 1009;
		/**
		 * HTTP 发送聊天消息失败
		 */
		public static final int PAERROR_SEND_HTTP_PACKET = 1010;

		/**
		 * 其他异常错误
		 */
		public static final int PAERROR_SEND_EXCEPTION = 1011;

	}

	/**
	 * Leaves packetID exactly as it was parcelled, null included, so lazy generation can still
	 * happen afterwards.
	 */
	public PAPacket(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Starts with no ID; getPacketID or getPacketIDDebug generates one on first use.
	 */
	public PAPacket(String elementName) {
		mContentXmlItem = new XmlItem(elementName);
	}

	public String getPacketID() {
		// Generates an ID on the first call and keeps it afterwards. Every call rewrites the XML
		// id attribute, so a value put into the XML directly is replaced by the stored ID.
		if (ID_NOT_AVAILABLE.equals(packetID)) {
			return null;
		} else if (packetID == null) {
			packetID = PAPacket.nextID();
		}
		// 每次获取 packetid的时候，更新 xml中的id
		mContentXmlItem.addAttribute("id", packetID);
		return packetID;
	}

	/**
	 * 获取方便debug的 packetid
	 * @return
	 */
	public String getPacketIDDebug() {
		// A freshly generated ID gets a "debug_" prefix; once any ID exists, this method and
		// getPacketID both return it unchanged.
		if (ID_NOT_AVAILABLE.equals(packetID)) {
			return null;
		} else if (packetID == null) {
			packetID = "debug_" + PAPacket.nextID();
		}
		// 每次获取 packetid的时候，更新 xml中的id
		mContentXmlItem.addAttribute("id", packetID);
		return packetID;
	}

	public void setPacketID(String packetID) {
		// Setting ID_NOT_AVAILABLE still writes it into the XML, but later getter calls return
		// null and do not rewrite it.
		this.packetID = packetID;
		mContentXmlItem.addAttribute("id", packetID);
	}


	public void addAttribute(String key, String value) {
		mContentXmlItem.addAttribute(key, value);
	}

	public void setAttributes(String... pairs) {
		mContentXmlItem.addAttributes(pairs);
	}

	/**
	 * 传入path 形式 root( key)*
	 */
	public String getAttribute(String... path) {
		return mContentXmlItem.getAttribute(path);
	}

	public void addChild(XmlItem item) {
		mContentXmlItem.addChild(item);
	}

	/**
	 * 传入path 形式 root( key)*
	 */
	public ArrayList<XmlItem> getChildList(String... path) {
		return mContentXmlItem.getChildList(path);
	}

	/**
	 * 传入path 形式 root( key)*
	 */
	public XmlItem getChild(String... path) {
		return mContentXmlItem.getChild(path);
	}

	/**
	 * 传入path 形式 root( key)*
	 */
	public String getValue(String... path) {
		return mContentXmlItem.getValue(path);
	}

	public String getChild() {
		return mContentXmlItem.getChild();
	}

	public boolean hasChild() {
		return mContentXmlItem.hasChild();
	}

	public ArrayList<XmlItem> getChilds() {
		return mContentXmlItem.getChilds();
	}

	public String getValue() {
		return mContentXmlItem.getValue();
	}

	public void setValue(String... value) {
		mContentXmlItem.setValue(value);
	}

	public String getElementName() {
		return mContentXmlItem.getElementName();
	}

	public void setElementName(String elementName) {
		mContentXmlItem.setElementName(elementName);
	}

	@Override
	public String toString() {
		return mContentXmlItem.toString();
	}

	public String getNamespace() {
		return mContentXmlItem.getNamespace();
	}

	public void setNamespace(String namespace) {
		mContentXmlItem.setNamespace(namespace);
	}

	public void addNamespace(String... namespace) {
		mContentXmlItem.addNamespace(namespace);
	}

	/***
	 * 从protocol xml : <properties>... 中获取 property 的属性. 
	 * 
	 * @param name
	 *            property 的 name
	 * @return 属性的 value
	 */
	public String getProperty(String name) {
		// Scans every property and keeps the last match, so among duplicate names the later value
		// wins. A null name or a missing properties element yields null.
		String result = null;
		if (name == null) {
			return result;
		}
		ArrayList<XmlItem> properties = mContentXmlItem.getChildList("properties", "property");
		if (properties != null) {
			for (XmlItem property : properties) {
				if (name.equals(property.getValue("name"))) {
					result = property.getValue("value");
				}
			}
		}
		return result;
	}

	/***
	 * 设置protocol xml : <properties>... 中的property 属性.
	 * 
	 * @param name
	 *            property 的 name
	 * @param value
	 */
	public void setProperty(String name, String value) {
		setProperty(name, value, null);
	}

	/***
	 * 设置protocol xml : <properties>... 中的property 属性.
	 * 
	 * @param name
	 *            property 的 name
	 * @param value
	 * @param namespace
	 *            未使用
	 */
	public void setProperty(String name, String value, String namespace) {
		if (name == null) {
			return;
		}
		// The properties container and its namespace are created on first use. Every existing
		// property whose name matches is updated, with a value child added if it has none, and a
		// new name/value pair is appended only when nothing matched.
		XmlItem properties = mContentXmlItem.getChild("properties");
		if (properties == null) {
			properties = new XmlItem("properties");
			properties.setNamespace("http://www.jivesoftware.com/xmlns/xmpp/properties");
			this.addChild(properties);
		}
		boolean found = false;
		ArrayList<XmlItem> propertyItems = properties.getChildList("property");
		if (propertyItems != null) {
			for (XmlItem it : propertyItems) {
				if (name.equals(it.getChild("name").getValue())) {
					XmlItem propertyValue = it.getChild("value");
					if (propertyValue == null) {
						it.addChild(new XmlItem("value", value));
					} else {
						propertyValue.setValue(value);
					}
					found = true;
				}
			}
		}
		if (!found) {
			XmlItem newProp = new XmlItem("property");
			properties.addChild(newProp);
			newProp.addChild(new XmlItem("name", name));
			newProp.addChild(new XmlItem("value", value));
		}
	}

	public String toXML() {
		return mContentXmlItem.toString();
	}

	@Override
	public boolean equals(Object obj) {

		// Packets are equal when the packetIDs match (two nulls count as a match) and the XML
		// trees are equal; a null ID on one side only makes them unequal.
		if (!(obj instanceof PAPacket)) {
			return false;
		}

		// Object.equals is the identity check, so the same instance returns true at once.
		if (super.equals(obj)) {
			return true;
		}

		PAPacket rhs = (PAPacket) obj;
		if (packetID == null && rhs.packetID != null) {
			return false;
		}

		if (packetID != null && !packetID.equals(rhs.packetID)) {
			return false;
		}

		return mContentXmlItem.equals(rhs.mContentXmlItem);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void readFromParcel(Parcel in) {
		// Reads in the same order writeToParcel writes: the ID string, then the XmlItem loaded
		// with XmlItem's class loader.
		this.packetID = in.readString();
		this.mContentXmlItem = in.readParcelable(XmlItem.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packetID);
		dest.writeParcelable(mContentXmlItem, 0);
	}

	public static final Parcelable.Creator<PAPacket> CREATOR = new Parcelable.Creator<PAPacket>() {
		public PAPacket createFromParcel(Parcel in) {
			return new PAPacket(in);
		}

		public PAPacket[] newArray(int size) {
			return new PAPacket[size];
		}
	};

	public void cleanNamespace() {
		// mContentXmlItem can only be null after reading from a parcel that held a null item; the
		// constructors always create one.
		if (mContentXmlItem != null) {
			mContentXmlItem.cleanNamespace();
		}
	}

}
