/*
 * Result on the app's BaseResult whose value is one PersonInfo, which is itself also a BaseResult.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class PersonInfoResult extends BaseResult {
	private PersonInfo value;

	public PersonInfo getValue() {
		return value;
	}

	public void setValue(PersonInfo value) {
		this.value = value;
	}

	/**
	 * Prints the value through PersonInfo.toString, or null when no value is set. It then adds the
	 * inherited result code and message, giving PersonInfoResult [value=…, getResultCode()=…,
	 * getResultMessage()=…].
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PersonInfoResult [value=").append(value)
				.append(", getResultCode()=").append(getResultCode())
				.append(", getResultMessage()=").append(getResultMessage())
				.append("]");
		return builder.toString();
	}

}
