/*
 * Carries what one chat row shows: a single message or a list of messages, the peer jid, time,
 * group flag, sender portrait and name, the text for a time block, and flags for the latest
 * sending message and the first unread one. It holds no logic; each field is a plain getter and
 * setter pair.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.io.Serializable;
import java.util.List;

/**
 * 以后只作为展示消息的载体 其他用处不要加东西
 */
public class UiMessage implements Serializable {
	/**
	 * A fixed id keeps previously serialized instances readable as long as later field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String jid;
	private long time;
	private BaseChatMessage message;

	/**
	 * Independent of message; nothing here keeps the two in step, so the caller decides which one
	 * a row uses.
	 */
	private List<BaseChatMessage> messageList;
	private boolean groupChat;

	private String portrait;
	private String nickName;
    private String toUserName;

	/** 最后一条消息是否正在发送 Sending当有消息在发送时为true */
	private boolean isLastestSendingOne;

	/** TIMESTAMP标示的时间块的文本描述 */
	private String timeText;

	/**
	 * Starts false; only a caller that has located the first unread message sets it.
	 */
	private boolean isFirstUnreadMsg = false;

	public BaseChatMessage getMessage() {
		return message;
	}

	public void setMessage(BaseChatMessage message) {
		this.message = message;
	}

	public String getTimeText() {
		return timeText;
	}

	public void setTimeText(String timeText) {
		this.timeText = timeText;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public boolean isGroupChat() {
		return groupChat;
	}

	public void setGroupChat(boolean groupChat) {
		this.groupChat = groupChat;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public boolean isLastestSendingOne() {
		return isLastestSendingOne;
	}

	public void setLastestSendingOne(boolean isLastestSendingOne) {
		this.isLastestSendingOne = isLastestSendingOne;
	}

	public boolean isFirstUnreadMsg() {
		return isFirstUnreadMsg;
	}

	public void setFirstUnreadMsg(boolean firstUnreadMsg) {
		isFirstUnreadMsg = firstUnreadMsg;
	}

	public List<BaseChatMessage> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<BaseChatMessage> messageList) {
		this.messageList = messageList;
	}
    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToUsername() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}
