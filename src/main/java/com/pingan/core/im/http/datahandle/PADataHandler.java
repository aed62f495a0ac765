/*
 * Builds nested PAHashMap trees from SAX events for an XML document. startElement pushes the
 * element's attributes; when an element opens inside one that is still open, it also pushes the
 * current map and starts a child map. endElement pops the matching tag. A childless element is
 * stored as a leaf map with "attributesPA" and "textPA", and a finished child map is stored under
 * its tag name in the parent. The tag, map and attribute stacks stay in step only if start and end
 * events arrive in matched order.
 */
package com.pingan.core.im.http.datahandle;

import com.pingan.core.im.http.util.PAHashMap;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public final class PADataHandler extends DataHandler {
	private static final String TAG = PADataHandler.class.getSimpleName();
	private Stack<String> mTagStack = new Stack<String>();
	private Stack<PAHashMap> mMapStack = new Stack<PAHashMap>();
	private Stack<PAHashMap> mAttributesStack = new Stack<PAHashMap>();

	private PAHashMap<String, Object> mCurrentMaps;
	private PAHashMap<String, Object> mMaps;
	private String mStartTagName = "";
	private String mEndTagName = "";
	private String mTagValue = "";
	private int mTagDepth = 0;
	
	public PAHashMap<String, Object> getObjectMap(){
		return mCurrentMaps;
	}
	

	/**
	 * Collects character data for the element being read; each startElement clears it, so a leaf's
	 * text is whatever arrived after its own start tag.
	 */
	StringBuffer buffer = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		mMaps = new PAHashMap<String, Object>();
		mCurrentMaps = mMaps;
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		mEndTagName = (!"".equals(localName)) ? localName : qName;
		mTagValue = buffer.toString().trim();

		try {
			String lastStartTagName = (!mTagStack.empty()) ? mTagStack.peek().toString() : "";
			// An end tag that does not match the top open tag (compared case-insensitively) is
			// ignored and changes no state.
			if (lastStartTagName.equalsIgnoreCase(mEndTagName)) {
				mTagStack.pop();
				// If the stack size equals the depth after the pop, no child map was opened for
				// this element, so it is stored as a leaf in the current map.
				if (mTagDepth == mTagStack.size()) {
					if (mCurrentMaps.containsKey(mEndTagName)) {
						// Repeated sibling names get a numeric suffix: a second "item" is stored
						// as "item1" and a third as "item2".
						int mElementNum = getElementNum(mCurrentMaps, mEndTagName);
						mCurrentMaps.put(mEndTagName + mElementNum, initElement(mTagValue, mAttributesStack.pop()));
					} else {
						mCurrentMaps.put(mEndTagName, initElement(mTagValue, mAttributesStack.pop()));
					}
				} else if (mTagDepth - 1 == mTagStack.size()) {
					mMaps = mCurrentMaps;
					mMaps.put("attributesPA", mAttributesStack.pop());
					mCurrentMaps = mMapStack.pop();
					addElementToMap();
					mTagDepth--;
				}
			}
		} catch (EmptyStackException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PAHashMap<String, Object> initElement(String mTagValue2, PAHashMap pop) {
		PAHashMap<String, Object> mElementMap = new PAHashMap<String, Object>();
		mElementMap.put("attributesPA", pop);
		mElementMap.put("textPA", mTagValue2);
		return mElementMap;
	}

	private void addElementToMap() {
		if (mCurrentMaps.containsKey(mEndTagName)) {
			int mElementNum = getElementNum(mCurrentMaps, mEndTagName);
			mCurrentMaps.put(mEndTagName + mElementNum, mMaps);
		} else {
			mCurrentMaps.put(mEndTagName, mMaps);
		}

	}
	/**
	 * 获得以该名称开头的子元素的个数
	 */
	private int getElementNum(PAHashMap<String, Object> mNodes,String mName){
		int i = 0;
		// Counts every key that starts with the name, so keys such as "items" also raise the count
		// for "item".
		HashMap<String, Object> clone = (HashMap<String, Object>) mNodes.clone();
		Set<Map.Entry<String, Object>> entrySet = clone.entrySet();
		for(Map.Entry<String, Object> entry:entrySet){
			if(entry.getKey().startsWith(mName))i++;
		}
		return i;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String mName = (!"".equals(localName)) ? localName : qName;
		buffer.delete(0, buffer.length());
		mStartTagName = mName;
		PAHashMap tempMap = new PAHashMap<String, Object>();
		for (int i = 0; i < attributes.getLength(); i++) {
			String attrName = attributes.getLocalName(i);
			tempMap.put(!"".equals(attrName) ? attrName : attributes.getQName(i), attributes.getValue(i));
		}
		mAttributesStack.push(tempMap);

		// When the stack already holds one more tag than the depth, the open parent has no map
		// yet, so the current map is saved and a fresh one collects the parent's children.
		if ((mTagDepth + 1) == mTagStack.size()) {
			mMapStack.push(mCurrentMaps);
			mCurrentMaps = new PAHashMap<String, Object>();
			mTagDepth++;
		}

		mTagStack.push(mStartTagName);
	}

	@Override
	public void endDocument() {
		mCurrentMaps.toString();
	}



}
