/*
 * Holds the outcome of parsing one sync response: a status, the token for the next sync, and four
 * packet lists split by kind. The parser creates it and sets the status and token from the root
 * element's attributes. It then adds each packet through addPaPacket, and callers read the public
 * fields.
 */
package com.pingan.core.im.syncdata.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;

import java.util.ArrayList;

/**
 * <p>Description: 解析离线消息消息的错误的结果返回</p>  
 */
public class MessageReult {
	/** 消息解析状态 */
	public enum MessageStatus {
		/** 结束 */
		NONE_STAT,
		/** 含有消息 */
		MSG_STAT,
		/** 解析错误 */
		ERROR_STAT
	};

	/**
	 * 消息类型
	 * @className: MessageReult.java
	 * @classDescription: 消息类型
	 */
	public enum MessageType {
		/** 无 */
		NONE_TYPE,
		/** 联系人消息 */
		MSG_TYPE,
		/** 公共号消息 */
		PUB_TYPE,
		/** 用户信息 */
		USER_TYPE,
		/** 群组消息 */
		GOUP_TYPE
	};

	/** 当前消息的解析状态 */
	public MessageStatus status;
	/** 同步的key值 */
	public String receiptMsgRandom;
	/** 消息列表 */
	public ArrayList<PAPacket> messageItemList;
	/** 公共号消息列表 */
	public ArrayList<PAPacket> publidItemList;
	/** 用户信息消息 */
	public ArrayList<PAPacket> userItemList;
	/** 群消息 */
	public ArrayList<PAPacket> groupItemList;

	private static final String TAG = MessageReult.class.getSimpleName();

	/**
	 * Starts as NONE_STAT with empty lists, ready for addPaPacket.
	 */
	public MessageReult() {
		status = MessageStatus.NONE_STAT;
		receiptMsgRandom = null;
		messageItemList = new ArrayList<PAPacket>();
		publidItemList = new ArrayList<PAPacket>();
		userItemList = new ArrayList<PAPacket>();
		groupItemList = new ArrayList<PAPacket>();
	}

	/**
	 * Only the status is set. The lists are not created, so isMessage returns false and nothing
	 * may be added to this result.
	 */
	public MessageReult(MessageStatus status) {
		this.status = status;
		receiptMsgRandom = null;
		messageItemList = null;
		publidItemList = null;
		userItemList = null;
	}
	/**
	 * Anything other than a case-insensitive "true" means more data remains. "false", null or
	 * "abc" all give MSG_STAT, while "TRUE" gives NONE_STAT.
	 */
	public void setISEnd(String isend) {
		if (!Boolean.parseBoolean(isend)) {
			this.status = MessageStatus.MSG_STAT;
		} else {
			this.status = MessageStatus.NONE_STAT;
		}
	}

	public void setReceiptMsgRandom(String receiptMsgRandom) {
		this.receiptMsgRandom = receiptMsgRandom;
	}

	public boolean isMessage() {
		return messageItemList != null && messageItemList.size() > 0;
	}

	/**
	 * True only when the server marked the end and at least one contact message came in; public,
	 * user and group packets are not counted.
	 */
	public boolean handerMessageEnd() {
		return status == MessageStatus.NONE_STAT && isMessage();
	}

	/**
	 * 添加XML包
	 * @param type 消息类型
	 * @param paPacket  PAPacket
	 */
	public void addPaPacket(MessageType type, PAPacket paPacket) {
		switch (type) {
		case MSG_TYPE:
			messageItemList.add(paPacket);
			break;
		case PUB_TYPE:
			publidItemList.add(paPacket);
			break;
		case USER_TYPE:
			userItemList.add(paPacket);
			break;
		case GOUP_TYPE:
			groupItemList.add(paPacket);
			break;
		default:
			// NONE_TYPE lands here, and the packet is dropped after logging.
			PALog.e(TAG, "not message type, data " + type);
			break;
		}
	}

	@Override
	public String toString() {
		String str = "status: " + status + "  receiptMsgRandom:"
				+ receiptMsgRandom + "  messageItemlist:"
				+ (messageItemList == null ? 0 : messageItemList.size()) + "  publiditemList:"
				+ (publidItemList == null ? 0 : publidItemList.size()) + "  useritemList:"
				+ (userItemList == null ? 0 : userItemList.size()) + "  groupitemList"
				+ (groupItemList == null ? 0 : groupItemList.size());
		return super.toString() + "   ----    " + str;
	}

}
