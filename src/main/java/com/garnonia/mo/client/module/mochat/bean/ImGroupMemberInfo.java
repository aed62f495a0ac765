/*
 * Pairs a group's ImGroup record with a List of its members. Unlike GroupDetailInfo, it accepts
 * any List and is not Serializable.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.util.List;

/**
 * 
 * 
 * 群成员信息
 * 
 */
public class ImGroupMemberInfo {
	private ImGroup groupInfo;
	private List<ImGroupMember> members;

	public ImGroup getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(ImGroup groupInfo) {
		this.groupInfo = groupInfo;
	}

	public List<ImGroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<ImGroupMember> members) {
		this.members = members;
	}

	/**
	 * The output depends on ImGroup's and each member's own toString, and a null field prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "ImGroupMemberResult{" + "groupInfo=" + groupInfo + ", members="
				+ members + '}';
	}
}
