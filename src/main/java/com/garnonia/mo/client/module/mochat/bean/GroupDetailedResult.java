/*
 * A group detail reply that adds a GroupDetailInfo value and a MessagingException slot to the
 * BaseResult fields. Both are null until set.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.httpvolley.BaseResult;

/**
 * 群组详情用
 */
public class GroupDetailedResult extends BaseResult implements java.io.Serializable {
	/**
	 * Lets a failed request be reported through the same result object as a successful one.
	 */
	private MessagingException e;

	public MessagingException getE() {
		return e;
	}

	public void setE(MessagingException e) {
		this.e = e;
	}

	private GroupDetailInfo value;

	public GroupDetailInfo getValue() {
		return value;
	}

	public void setValue(GroupDetailInfo value) {
		this.value = value;
	}

}
