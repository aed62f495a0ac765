/*
 * Request data built on the networking library's BaseData, holding three strings: the friend's id,
 * a surname and a contact group id.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.pingan.mo.volley.volley.base.BaseData;

public class AddImcloudFriendRequest extends BaseData {
	
	private String friendUm;
	
	private String surName;
	
	/**
	 * Kept as a plain string id, and no code here checks it against existing groups.
	 */
	private String contactsGroupId;

	public String getFriendUm() {
		return friendUm;
	}

	public void setFriendUm(String friendUm) {
		this.friendUm = friendUm;
	}

	public String getSurName() {
		return surName;
	}

	public void setSurName(String surName) {
		this.surName = surName;
	}

	public String getContactsGroupId() {
		return contactsGroupId;
	}

	public void setContactsGroupId(String contactsGroupId) {
		this.contactsGroupId = contactsGroupId;
	}

}
