/*
 * Holds the locally stored profile of the logged-in user that is sent to H5: nickname, phone,
 * email, department and job. Each is a plain String property without validation, so the page gets
 * exactly what was set, and null for anything not filled in.
 */
package com.garnonia.mo.client.module.webview.bean;

import java.io.Serializable;

/**
 * 本地个人信息推送给H5需要格式的bean对象
 */
public class LoginUserInfo2H5Bean implements Serializable {
	private String nickname;
	private String phone;
	private String email;
	private String department;
	private String job;

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
}
