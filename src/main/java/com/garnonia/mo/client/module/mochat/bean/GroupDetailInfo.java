/*
 * Pairs one group's ImGroup record with its member list. It is Serializable, so ImGroup and
 * ImGroupMember must also be serializable for the object to be written.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群聊基本详情信息
 */

public class GroupDetailInfo implements Serializable {

	private ImGroup groupInfo;
	private ArrayList<ImGroupMember> members;

	public ImGroup getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(ImGroup groupInfo) {
		this.groupInfo = groupInfo;
	}

	public ArrayList<ImGroupMember> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<ImGroupMember> members) {
		this.members = members;
	}
}
