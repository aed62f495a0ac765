/*
 * Gathers the inputs for creating a group chat: an organize id, a name, an icon file, a time-limit
 * flag, a save location, a password, members and an expire time. It is Serializable, with only
 * getters and setters and no checks between fields.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.io.File;
import java.io.Serializable;

public class CreateGroupChatBean implements Serializable{

	private String organizeId;
	private String groupChatName;
	/**
	 * java.io.File is Serializable, so the icon path travels with the bean, but the file's
	 * contents do not.
	 */
	private File groupIcon;
	/**
	 * Held as a String rather than a boolean, so whatever text the caller sets is passed on as is.
	 */
	private String isLimittime;
	private String saveToAddr;
	private String groupPwd;
	/**
	 * A single String, so the caller decides how several members are joined into it.
	 */
	private String members;
	/**
	 * Primitive long, so it reads 0 until setExpireTime is called.
	 */
	private long expireTime;
	public String getOrganizeId() {
		return organizeId;
	}
	public void setOrganizeId(String organizeId) {
		this.organizeId = organizeId;
	}
	public String getGroupChatName() {
		return groupChatName;
	}
	public void setGroupChatName(String groupChatName) {
		this.groupChatName = groupChatName;
	}
	public File getGroupIcon() {
		return groupIcon;
	}
	public void setGroupIcon(File groupIcon) {
		this.groupIcon = groupIcon;
	}
	public String getIsLimittime() {
		return isLimittime;
	}
	public void setIsLimittime(String isLimittime) {
		this.isLimittime = isLimittime;
	}
	public String getSaveToAddr() {
		return saveToAddr;
	}
	public void setSaveToAddr(String saveToAddr) {
		this.saveToAddr = saveToAddr;
	}
	public String getGroupPwd() {
		return groupPwd;
	}
	public void setGroupPwd(String groupPwd) {
		this.groupPwd = groupPwd;
	}
	public String getMembers() {
		return members;
	}
	public void setMembers(String members) {
		this.members = members;
	}

	public long getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}
}
