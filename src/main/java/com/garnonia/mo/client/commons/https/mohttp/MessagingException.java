/*
 * Unchecked exception that carries an integer error code alongside the usual message or cause.
 * Codes are grouped by thousands: 1xxx IO, 2xxx server, 3xxx server data, 4xxx system and 5xxx IM,
 * plus six-digit query codes and 4403 for meetings. MessagingExceptionParser switches on
 * getErrorCode() to pick a user-facing string, so a new code needs a matching case there or it
 * falls back to the message.
 */
package com.garnonia.mo.client.commons.https.mohttp;

import java.io.Serializable;

/**
 * 自定义异常
 */
public class MessagingException extends RuntimeException implements Serializable {

    private static final long serialVersionUID = -2414664781731711776L;

	/**
	 * Stays 0 when the no-argument constructor is used, and the parser treats 0 as a server-data
	 * error.
	 */
	private int errorCode;

	// 以下为IO异常（1xxx）
	public static final int ERROR_IO = 1000;
	public static final int ERROR_IO_LOGIN = 1001;

	// 以下为服务器异常（2xxx）
	public static final int ERROR_SERVER = 2000;

	// 以下为服务器数据异常（3xxx）
	public static final int ERROR_SERVER_DATA = 3000;
	public static final int ERROR_SERVER_DATA_EMPTY = 3001;

	// 以下为系统异常（4xxx）
	public static final int ERROR_SYSTEM = 4000;
	public static final int ERROR_SYSTEM_NO_BIND = 4001;
	public static final int ERROR_CREATE_DEVICE_ID = 4003;
	/**
	 * 系统版本异常
	 */
	public static final int ERROR_SYSTEM_GET_VERSION_CODE = 4002;

	// 以下为IM异常（5xxx）
	/**
	 * IM未连接
	 */
	public static final int ERROR_IM_NOT_CONNECTED = 5000;
	/**
	 * 专群密码错误
	 */
	public static final int ERROR_IM_MUC_PASSWORD_NOT_CORRECT = 5001;
	/**
	 * 群加入失败
	 */
	public static final int ERROR_IM_MUC_JOIN_FAILED = 5002;
	/**
	 * 加入讨论群失败
	 */
	public static final int ERROR_IM_MUC_JOIN_TALK_FAILED = 5003;
	
	public static final int ERROR_QUERY_NO_DATA               = 400601;//查询结果为空
	public static final int ERROR_ORG_NO_DATA                 = 400604;//组织结构为空

	//以下为视频会议异常(44xx)
	public static final int ERROR_MEETING_END = 4403;


	public MessagingException() {
	}

	// 默认为系统异常（4xxx）
	public MessagingException(String message) {
		// Without an explicit code the message is tagged ERROR_SYSTEM, so the parser shows its
		// generic system string instead of this text.
		this(ERROR_SYSTEM, message);
	}

	public MessagingException(int errorCode) {
		this.errorCode = errorCode;
	}

	public MessagingException(int errorCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errorCode;
	}

	public MessagingException(Exception e) {
		this(ERROR_SYSTEM, e); // 默认为系统异常
	}

	public MessagingException(int errorCode, Exception e) {
		super(e);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
