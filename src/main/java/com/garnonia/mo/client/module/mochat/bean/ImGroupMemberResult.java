/*
 * A BaseResult reply whose value is an ImGroupMemberInfo holding the group record and its members.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

/**
 * 
 * 
 * 分页查询群成员详细列表
 * 
 */
public class ImGroupMemberResult extends BaseResult {
	private ImGroupMemberInfo value;

	public ImGroupMemberInfo getValue() {
		return value;
	}

	public void setValue(ImGroupMemberInfo value) {
		this.value = value;
	}

}
