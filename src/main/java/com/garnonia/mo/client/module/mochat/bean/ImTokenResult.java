/*
 * A token reply holding a token string and an ImTokenValue alongside the BaseResult fields.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class ImTokenResult extends BaseResult {
	private String token;
	private ImTokenValue value;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ImTokenValue getValue() {
		return value;
	}

	public void setValue(ImTokenValue value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// 50 is only the starting capacity, and the builder grows as needed. value prints through
		// its own toString, or as null.
		StringBuilder sb = new StringBuilder(50);
		sb.append("ImTokenResult [token=").append(token).append(", value=")
				.append(value).append("]");
		return sb.toString();
	}
}
