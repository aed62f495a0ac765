/*
 * Holds the login data sent to H5 (access token, nickname and account) as three String properties
 * without checks; a field left unset stays null when the object is passed to the page.
 */
package com.garnonia.mo.client.module.webview.bean;

import java.io.Serializable;

/**
 * 登录信息推送给H5需要格式的bean对象
 */
public class LoginInfo2H5Bean implements Serializable {
	private String accessToken;
	private String nickname;
	private String account;

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
}
