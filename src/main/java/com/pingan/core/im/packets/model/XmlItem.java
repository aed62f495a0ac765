package com.pingan.core.im.packets.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.core.im.utils.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlItem implements Parcelable, Serializable {

	private static final long serialVersionUID = 6277565524054954499L;

	public static final String DEF_ELEMENT_NAME = "defElement";

	private String elementName;

	private transient ArrayMap<String, String> attr = new ArrayMap<String, String>();

	private String namespace;

	private String value = null;

	// when true, the value is written wrapped in a CDATA section instead of
	// being escaped
	private boolean isCDATAFormat = false;

	private ArrayList<XmlItem> child = new ArrayList<XmlItem>();

	/**
	 * constructor<br/>
	 */
	public XmlItem(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * constructor<br/>
	 */
	public XmlItem(String name) {
		this.elementName = name;
	}

	/**
	 * constructor<br/>
	 */
	public XmlItem(String name, String value) {
		this.elementName = name;
		this.value = value;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof XmlItem)) {
			return false;
		} else if (super.equals(other)) {
			return true;
		} else {
			XmlItem item = (XmlItem) other;
			// Each null-check pair makes two fields equal when both are null or both are equal.
			// Children are compared in order and recursively.
			return (this.elementName == null || this.elementName.equals(item.elementName))
					&& (this.elementName != null || item.elementName == null)
					&& (this.namespace == null || this.namespace.equals(item.namespace))
					&& (this.namespace != null || item.namespace == null)
					&& (this.value == null || this.value.equals(item.value)) && (this.value != null || item.value == null)
					&& this.attr.equals(item.attr) && this.isCDATAFormat == item.isCDATAFormat && this.child.equals(item.child);
		}
	}

	/**
	 * Add attribute of current node.
	 * 
	 * @param key
	 * @param value
	 * @return void
	 */
	public void addAttribute(String key, String value) {
		if (this.attr == null) {
			this.attr = new ArrayMap<String, String>();
		}
		this.attr.put(key, value);
	}

	/**
	 * Add attribute of current node or of a child node, which is created if
	 * missing.
	 * 
	 * @param keys
	 *            child element names on the path, followed by the attribute
	 *            name and value. At least two entries (key, value).
	 * @return void
	 */
	public void addAttributes(String... keys) {
		if (keys == null || keys.length < 2) {
			throw new IllegalArgumentException();
		}

		// Two entries set an attribute on this node. Longer lists walk a path, e.g. ("a", "b",
		// "id", "7") sets id="7" on child b of child a, creating a and b when missing.
		if (keys.length == 2) {// set attribute on current node if only two
			// parameters are present
			this.addAttribute(keys[0], keys[1]);
		} else {
			String parentName = keys[0];
			// An empty path name ends the call without changes. When several children share a
			// name, only the first is used.
			if (!TextUtils.isEmpty(parentName)) {
				XmlItem child = this.getChild(parentName);
				if (child == null) {
					child = new XmlItem(parentName);
					this.addChild(child);
				}

				if (keys.length == 3) {
					child.addAttribute(keys[1], keys[2]);
				} else {
					// get sub key;
					String[] subKeys = new String[keys.length - 1];
					for (int i = 0, len = subKeys.length; i < len; i++) {
						subKeys[i] = keys[i + 1];
					}
					child.addAttributes(subKeys);
				}
			}
		}
	}

	/**
	 * Get attribute value of current xml. key @see
	 * {@link #addAttributes(String...) addAttributes }
	 * 
	 * @param keys
	 * @return String
	 */
	public String getAttribute(String... keys) {
		if (this.attr != null && keys != null && !"".equals(keys)) {
			// Needs at least one key, since keys[0] is read unconditionally. A path only follows
			// the first child with a matching name, and returns null when none matches.
			String nodeName = keys[0];
			if (keys.length > 1) {
				// get sub key;
				String[] subKeys = new String[keys.length - 1];
				for (int i = 1, len = keys.length; i < len; i++) {
					subKeys[i - 1] = keys[i];
				}
				for (XmlItem n : this.child) {
					if (n != null && n.elementName != null && n.elementName.equals(nodeName)) {
						return n.getAttribute(subKeys);
					}
				}
				return null;
			}
			return this.attr.get(nodeName);
		}
		return null;
	}

	/**
	 * Add child of current node
	 * 
	 * @param child
	 * @return void
	 */
	public void addChild(XmlItem child) {
		if (this.child == null) {
			this.child = new ArrayList<XmlItem>();
		}
		this.child.add(child);
	}

	/**
	 * add child list of current node
	 * 
	 * @param childList
	 * @return void
	 */
	public void addChild(List<XmlItem> childList) {
		if (this.child == null) {
			this.child = new ArrayList<XmlItem>();
		}
		this.child.addAll(childList);
	}

	/**
	 * Get all child which match the subtree of current node. Recurses along
	 * the given path of element names.
	 * 
	 * @param keys
	 *            element names on the path
	 * @return ArrayList<XmlItem>
	 */
	public ArrayList<XmlItem> getChildList(String... keys) {
		ArrayList<XmlItem> retChild = null;
		if (this.child != null && keys != null) {
			retChild = new ArrayList<XmlItem>();
			// Every path step except the last follows only the first matching child. All direct
			// children matching the last name are returned. Returns null for null keys and an
			// empty list when nothing matches.
			String nodeName = keys[0];
			// get sub key;
			String[] subKeys = null;
			if (keys.length > 1) {
				subKeys = new String[keys.length - 1];
				for (int i = 1, len = keys.length; i < len; i++) {
					subKeys[i - 1] = keys[i];
				}
			}

			for (XmlItem n : this.child) {
				if (n != null && n.elementName != null && n.elementName.equals(nodeName)) {
					if (subKeys == null) {// return all child of current node
						retChild.add(n);
					} else {// return all child of target node in current subtree.
						return n.getChildList(subKeys);
					}
				}
			}
		}
		return retChild;
	}

	/**
	 * Get sub node of current node by path.(example: "a", "b", "c")
	 * 
	 * @param keys
	 *            element names on the path to the node
	 * @return XmlItem
	 */
	public XmlItem getChild(String... keys) {

		XmlItem retNode = null;
		if (this.child != null && keys != null) {
			// First match wins; returns null when no child on the path matches.
			String nodeName = keys[0];
			// get sub key;
			String[] subKeys = null;
			if (keys.length > 1) {
				subKeys = new String[keys.length - 1];
				for (int i = 1, len = keys.length; i < len; i++) {
					subKeys[i - 1] = keys[i];
				}
			}

			for (XmlItem n : this.child) {
				if (n != null && n.elementName != null && n.elementName.equals(nodeName)) {
					if (subKeys == null) {// return matching node
						retNode = n;
						break;
					} else {// recursion call child node;
						return n.getChild(subKeys);
					}
				}
			}

		}
		return retNode;
	}

	/**
	 * get the value of the node at the given path of element names;
	 * 
	 * @param keys
	 *            element names on the path;
	 * @return String
	 */
	public String getValue(String... keys) {
		String retValue = null;
		if (this.child != null && keys != null) {
			// Returns null when no node on the path matches; the value is read from the first
			// matching child at each step.
			String nodeName = keys[0];
			// get sub key;
			String[] subKeys = null;
			if (keys.length > 1) {
				subKeys = new String[keys.length - 1];
				for (int i = 1, len = keys.length; i < len; i++) {
					subKeys[i - 1] = keys[i];
				}
			}

			for (XmlItem n : this.child) {
				if (n != null && n.elementName != null && n.elementName.equals(nodeName)) {
					if (subKeys == null) {// return matching node's value
						return n.getValue();
					} else {// recursion call child node;
						return n.getValue(subKeys);
					}
				}
			}

		}
		return retValue;
	}

	/**
	 * Get the xml String of all child node of current node
	 * 
	 * @return String
	 */
	public String getChild() {
		if (this.child == null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			int len = this.child.size();
			for (int i = 0; i < len; i++) {
				// Children are rendered with toString, so their values and attributes are escaped.
				sb.append(this.child.get(i).toString());
			}
			return sb.toString();
		}
	}

	/**
	 * whether current has child node or not?
	 * 
	 * @return boolean
	 */
	public boolean hasChild() {
		if (this.child != null && this.child.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * get all child node of current xml node
	 */
	public ArrayList<XmlItem> getChilds() {
		return this.child;

	}

	/**
	 * Get attribute list of current xml node
	 * 
	 * @return String
	 */
	private String getAttr() {
		if (this.attr == null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			// The namespace is written first; an "xmlns" attribute, matched case-insensitively, is
			// then skipped so the element has no duplicate xmlns.
			if (this.namespace != null) {
				sb.append(" " + "xmlns=\"");
				sb.append(StringUtils.escapeForXML(this.namespace));
				sb.append("\"");
			}
			for (String key : attr.keySet()) {
				if ("xmlns".equalsIgnoreCase(key) && this.namespace != null) {
					continue;
				}
				sb.append(" " + key);
				sb.append("=\"");
				String attrValue = attr.get(key);
				if (attrValue != null) {
					sb.append(StringUtils.escapeForXML(attrValue));
				} else {
					sb.append(attrValue);
				}
				sb.append("\"");
			}

			return sb.toString();
		}
	}

	/**
	 * Get the value of current node
	 * 
	 * @return String
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Set the value of current node.<br/>
	 * With one parameter it sets the value of current node; with more, the
	 * leading parameters are element names on the path (children are created
	 * if missing) and the last one is the value of the target node. No
	 * parameter clears the value.
	 * 
	 * @param keys
	 */
	public void setValue(String... keys) {

		// No parameter clears the value. With a path, missing children are created and an empty
		// path name leaves the tree unchanged.
		if (keys == null || keys.length == 0) {
			this.value = null;
		} else if (keys.length == 1) {
			this.value = keys[0];
		} else {
			String path = keys[0];
			if (!TextUtils.isEmpty(path)) {
				XmlItem child = this.getChild(path);
				if (child == null) {
					child = new XmlItem(path);
					this.addChild(child);
				}
				if (keys.length == 2) {
					child.setValue(keys[1]);
				} else {
					// get sub key;
					String[] subKeys = new String[keys.length - 1];
					for (int i = 0, len = subKeys.length; i < len; i++) {
						subKeys[i] = keys[i + 1];
					}
					child.setValue(subKeys);
				}
			}
		}
	}

	/**
	 * Get the name of current node
	 * 
	 * @return String
	 */
	public String getElementName() {
		return this.elementName;
	}

	/**
	 * Set the name of current node
	 * 
	 * @param elementName
	 * @return void
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * convert xml to string
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + this.elementName);
		sb.append(this.getAttr());
		sb.append(">");
		if (this.value != null) {
			if (this.isCDATAFormat) {
				// Splits the value's own "]]>" across two sections so it can't end the CDATA
				// early: "a]]>b" is written as <![CDATA[a]]]]><![CDATA[>b]]>.
				sb.append("<![CDATA[" + this.value.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			} else {
				sb.append(StringUtils.escapeForXML(this.value));
			}
		}
		sb.append(this.getChild()).append("</" + this.elementName + ">");
		return sb.toString();
	}

	/**
	 * convert xml to string without escaping the value of current node
	 * 
	 * @return String
	 */
	public String toStringWithNoEncode() {
		StringBuffer sb = new StringBuffer();
		sb.append("<" + this.elementName);
		sb.append(this.getAttr());
		sb.append(">");
		if (this.value != null) {
			sb.append(this.value);
		}
		sb.append(this.getChild()).append("</" + this.elementName + ">");
		return sb.toString();
	}

	/**
	 * Get the namespace of current node
	 * 
	 * @return String
	 */
	public String getNamespace() {
		if (this.namespace == null) {
			// This call stores the xmlns attribute as the namespace, after which getAttr writes it
			// once as xmlns and skips the attribute.
			this.namespace = this.attr.get("xmlns");
		}
		return namespace;
	}

	/**
	 * Set the namespace of current node
	 * 
	 * @param namespace
	 * @return void
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Add namespace of current node or of a child node, which is created if
	 * missing.
	 * 
	 * @param keys
	 *            element names on the path, followed by the namespace.
	 * @return void
	 */
	public void addNamespace(String... keys) {
		if (keys == null || keys.length < 1) {
			throw new IllegalArgumentException();
		}

		// One entry sets this node's namespace; longer lists walk a path of element names as in
		// addAttributes.
		if (keys.length == 1) {// set namespace of current node if only one
			// parameter is present

			this.namespace = keys[0];
		} else {
			String parentName = keys[0];
			if (!TextUtils.isEmpty(parentName)) {
				XmlItem child = this.getChild(parentName);
				if (child == null) {
					child = new XmlItem(parentName);
					this.addChild(child);
				}

				if (keys.length == 2) {
					child.setNamespace(keys[1]);
				} else {
					// get sub key;
					String[] subKeys = new String[keys.length - 1];
					for (int i = 0, len = subKeys.length; i < len; i++) {
						subKeys[i] = keys[i + 1];
					}
					child.addNamespace(subKeys);
				}
			}
		}
	}

	/**
	 * The attribute map and child list are appended to, not replaced. From the Parcel constructor
	 * both are still the fresh empty instances from the field initializers.
	 */
	public void readFromParcel(Parcel in) {
		this.elementName = in.readString();
		this.namespace = in.readString();
		this.value = in.readString();
		if (in.readInt() == 1) {
			this.isCDATAFormat = true;
		} else {
			this.isCDATAFormat = false;
		}

		in.readMap(this.attr, ArrayMap.class.getClassLoader());
		Parcelable[] parList = in.readParcelableArray(XmlItem.class.getClassLoader());
		for (int i = 0; i < parList.length; i++) {
			this.child.add((XmlItem) parList[i]);
		}
	}

	/**
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order must match readFromParcel: name, namespace, value, CDATA flag as 1/0,
		// attribute map, child array.
		out.writeString(this.elementName);
		// getNamespace() copies an "xmlns" attribute into the namespace when none is set, so the
		// parcel carries that value as the namespace.
		out.writeString(this.getNamespace());
		out.writeString(this.getValue());
		if (this.isCDATAFormat) {
			out.writeInt(1);
		} else {
			out.writeInt(0);
		}
		out.writeMap(this.attr);

		int size = this.child.size();
		this.child.toArray();
		Parcelable[] tParcelArray = new Parcelable[size];
		for (int i = 0; i < size; i++) {
			tParcelArray[i] = this.child.get(i);
		}
		out.writeParcelableArray(tParcelArray, flags);
	}

	/**
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(this.attr == null ? null : new HashMap<String, String>(this.attr));
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.attr = new ArrayMap<String, String>();
		Map<String, String> saved = (Map<String, String>) in.readObject();
		if (saved != null) {
			this.attr.putAll(saved);
		}
	}

	public static List<XmlItem> parseXmlItem(String xmlStr) {
		List<XmlItem> list = null;
		// Returns null for null input; otherwise a list that may be empty.
		if (xmlStr != null) {
			list = XmlItem.parse(xmlStr);
		}
		return list;
	}

	/**
	 * parse xml string to xmlItem tree;
	 * 
	 * @param xmlStr
	 * @return the children of a default root element
	 */
	@SuppressLint("UseSparseArrays")
	private static List<XmlItem> parse(String xmlStr) {
		XmlItem rootItem = new XmlItem(DEF_ELEMENT_NAME);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlStr));

			XmlItem parentItem = null;
			ArrayMap<Integer, XmlItem> depthMap = new ArrayMap<Integer, XmlItem>();
			HashSet<String> namespaces = new HashSet<String>();
			int rootDepth = parser.getDepth();
			int depth;
			String name;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				depth = parser.getDepth();
				name = parser.getName();
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					if (rootItem == null) {
						rootItem = new XmlItem(name);
						String namespace_s = parser.getNamespace();
						if (namespace_s != null && !"".equals(namespace_s.trim())) {
							namespaces.add(namespace_s);
							rootItem.setNamespace(namespace_s);
						}
						for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
							rootItem.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						rootDepth = depth;
					} else {

						parentItem = new XmlItem(name);
						String namespace_s = parser.getNamespace();
						if (namespace_s != null && !"".equals(namespace_s.trim())) {
							// The first element carrying a given namespace URI, and any element
							// declaring that URI itself, gets it set; other elements with the
							// same URI keep a null namespace.
							boolean declared = false;
							for (int n = parser.getNamespaceCount(depth - 1), end = parser.getNamespaceCount(depth); n < end; n++) {
								declared |= namespace_s.equals(parser.getNamespaceUri(n));
							}
							if (!namespaces.contains(namespace_s) || declared) {
								namespaces.add(namespace_s);
								parentItem.setNamespace(namespace_s);
							}
						}
						for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
							parentItem.addAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
						}

						// depthMap holds the element most recently opened at each depth, so an
						// element at depth d is attached to the one at d - 1. An element whose
						// parent depth has no entry is dropped.
						if (depth == rootDepth + 1) {
							rootItem.addChild(parentItem);
							depthMap.put(depth, parentItem);
						} else {
							XmlItem tempItem = depthMap.get(depth - 1);
							if (tempItem != null) {
								tempItem.addChild(parentItem);
								depthMap.put(depth, parentItem);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					parentItem = null;
					break;
				case XmlPullParser.TEXT:
					String currentText = parser.getText();
					// Text goes to the most recently started element while it is still open;
					// text after a closing tag is dropped. Each text event replaces the value
					// set before it.
					if (rootDepth == depth) {// text directly under root
						rootItem.setValue(currentText);
					} else {
						if (parentItem != null && currentText != null) {
							parentItem.setValue(new String(currentText.getBytes(), "utf-8"));
						}
					}
					break;
				case XmlPullParser.CDSECT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				default:
					break;
				}
				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the children of the default root, i.e. the top-level element of the document;
		// the default root itself is not returned.
		return rootItem.getChilds();
	}

	/**
	 * clean the namespace of child nodes which is same with parent node
	 * 
	 * @return void
	 */
	public void cleanNamespace() {
		// Recurses first, so each child is compared with its own parent before this level is
		// compared. An "xmlns" attribute on the child counts as its namespace.
		if (this.child != null) {
			for (XmlItem item : this.child) {
				if (item != null) {
					item.cleanNamespace();
					if (!TextUtils.isEmpty(this.namespace)) {
						if (this.namespace.equals(item.getNamespace())) {
							item.setNamespace(null);
							item.attr.remove("xmlns");
						}
					}
				}
			}
		}
	}

	/**
	 * return if this item will used CDATA to encode
	 */
	public boolean isCDATAFormat() {
		return this.isCDATAFormat;
	}

	/**
	 * set to use CDATA format to encode this item
	 */
	public void setCDATAFormat(boolean isCDATAFormat) {
		this.isCDATAFormat = isCDATAFormat;
	}

	public static final Creator<XmlItem> CREATOR = new Creator<XmlItem>() {
		@Override
		public XmlItem createFromParcel(Parcel in) {
			return new XmlItem(in);
		}

		@Override
		public XmlItem[] newArray(int size) {
			return new XmlItem[size];
		}
	};
}
