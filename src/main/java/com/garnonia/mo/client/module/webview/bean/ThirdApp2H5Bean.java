/*
 * Carries a single ticket String for a third-party app to H5; it stays null until setTicket is
 * called.
 */
package com.garnonia.mo.client.module.webview.bean;

import java.io.Serializable;

/**
 * 第三方应用票据推送给H5需要格式的bean对象
 */
public class ThirdApp2H5Bean implements Serializable {
	private String ticket;

	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
