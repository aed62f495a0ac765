/*
 * Parameters for fetching one page of a group's members: the group id, the page number and size,
 * and two version numbers. All numbers are primitives with plain accessors, so unset ones stay 0
 * and nothing checks page ranges.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * 
 * 
 * 群成员分页查询所用的请求参数
 * 
 */
public class ImGroupMemberRequest {
	private String groupChatId;
	private int curPageNum;
	private int pageSize;
	/**
	 * Both versions are long values that stay 0 until set.
	 */
	private long memberVersion;
	private long groupVersion;

	public int getCurPageNum() {
		return curPageNum;
	}

	public void setCurPageNum(int curPageNum) {
		this.curPageNum = curPageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getMemberVersion() {
		return memberVersion;
	}

	public void setMemberVersion(long memberVersion) {
		this.memberVersion = memberVersion;
	}

	public long getGroupVersion() {
		return groupVersion;
	}

	public void setGroupVersion(long groupVersion) {
		this.groupVersion = groupVersion;
	}

	public String getGroupChatId() {
		return groupChatId;
	}

	public void setGroupChatId(String groupChatId) {
		this.groupChatId = groupChatId;
	}
}
