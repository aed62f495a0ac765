/*
 * Declares Jid handling: pulling the bare Jid, username, device, server name or resource out of a
 * full Jid, building a Jid or full Jid from a name with an optional UserType, and classifying
 * strings; Factory.create returns a new JidManipulatorImpl on each call.
 */
package com.pingan.core.im.parser;

/**
 * Jid 的拆分与拼接: 用户名, 服务器名, 资源, 以及按用户类型拼出完整 Jid.
 */
public interface JidManipulator {

	/**
	 * Jid 所属的用户类型, 决定拼接时使用的域
	 */
	enum UserType {
		Friend, Group, PublicAccount, Meeting
	}

	String getJid(String fullJid);

	String getUsername(String fullJid);

	String getFromdevice(String fullJid);

	String getServerName(String fullJid);

	String getResource(String resource);

	String splitJointJid(String notFullJid, UserType uType);

	String splitJointFullJid(String notFullJid, UserType uType);

	String splitJointFullJid(String notFullJid);

	boolean isJid(String jid);

	boolean isFullJid(String jid);

	boolean isUsername(String jid);

	class Factory {
		public static JidManipulator create() {
			return new JidManipulatorImpl();
		}
	}
}
