/*
 * Describes one forward target and what to send to it. The target is given by head image, id, jid,
 * name, umId, title and chat type, and the content by a single message slot and a message list,
 * with forwardMessageType telling which kind applies. The constructor creates an empty list, so
 * getBaseChatMessageList is non-null until a setter replaces it. toString prints every field,
 * including the nested messages.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForwardMessageBean implements Serializable {

	private String headUrl;
	private int headResId;
	private long id;
	private String jid;
	private String name;
	private String umId;
	private String title;
	private boolean hasLeaveMessage;

	/**
	 * Single message slot, separate from mBaseChatMessageList. Neither setter clears the other.
	 */
	private BaseChatMessage uimessage;
	private String chatType;
	
	/**
	 * 0:表示单挑消息 1:表示合并消息
	 */
	private int forwardMessageType;
	
	/**
	 * Returned and stored by reference, so adding through the getter changes this bean's own list.
	 */
	private List<BaseChatMessage> mBaseChatMessageList;
	
	/**
	 * Starts the list empty so callers can add to it without a null check. Calling
	 * setBaseChatMessageList(null) undoes that.
	 */
	public ForwardMessageBean(){
		mBaseChatMessageList = new ArrayList<BaseChatMessage>();
	}
	
	

	public boolean isHasLeaveMessage() {
		return hasLeaveMessage;
	}

	public void setHasLeaveMessage(boolean hasLeaveMessage) {
		this.hasLeaveMessage = hasLeaveMessage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setForwardMessageType(int forwardMessageType) {
		this.forwardMessageType = forwardMessageType;
	}
	
	public int getForwardMessageType() {
		return forwardMessageType;
	}
	
	public List<BaseChatMessage> getBaseChatMessageList() {
		return mBaseChatMessageList;
	}

	public void setBaseChatMessageList(List<BaseChatMessage> mBaseChatMessageList) {
		this.mBaseChatMessageList = mBaseChatMessageList;
	}



	/**
	 * Calls toString on uimessage and, through the list's own toString, on each list element, so
	 * the output grows with the number of messages.
	 */
	@Override
	public String toString() {
		return "ForwardMessageBean{headUrl='" + headUrl + "', headResId="
				+ headResId + ", id=" + id + ", jid='" + jid + "', name='" + name
				+ "', umId='" + umId + "', uimessage=" + uimessage + ", chatType='"
				+ chatType + "', forwardMessageType=" + forwardMessageType
				+ ", mBaseChatMessageList=" + mBaseChatMessageList + ", title='"
				+ title + "', hasLeaveMessage=" + hasLeaveMessage
				+ "}";
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public int getHeadResId() {
		return headResId;
	}

	public void setHeadResId(int headResId) {
		this.headResId = headResId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public BaseChatMessage getUimessage() {
		return uimessage;
	}

	public void setUimessage(BaseChatMessage uimessage) {
		this.uimessage = uimessage;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
