/*
 * A plain holder of six values passed back from the group detail page: two booleans, the member
 * list, ownId, groupTitle and avatarUr. Its boolean getters use the get prefix rather than is.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.util.List;

/**
 * 群聊详情页通知上页面的bean
 * 
 */
public class GroupCallBackBean {
	private boolean groupIsExit;
	private List<ImGroupMember> memberList;
	private String ownId;
	private boolean groupIsUpdateName;
	private String groupTitle;
	private String avatarUr;

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public boolean getGroupIsExit() {
		return groupIsExit;
	}

	public void setGroupIsExit(boolean groupIsExit) {
		this.groupIsExit = groupIsExit;
	}

	public void setGroupIsUpdateName(boolean groupIsUpdateName) {
		this.groupIsUpdateName = groupIsUpdateName;
	}

	public boolean getGroupIsUpdateName() {
		return groupIsUpdateName;
	}

	public List<ImGroupMember> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<ImGroupMember> memberList) {
		this.memberList = memberList;
	}

	public String getOwnId() {
		return ownId;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

	public String getAvatarUr() {
		return avatarUr;
	}

	/**
	 * The parameter is named avatarUrl but is stored in avatarUr, which getAvatarUr returns.
	 */
	public void setAvatarUr(String avatarUrl) {
		this.avatarUr = avatarUrl;
	}

}
