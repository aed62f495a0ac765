/*
 * Carries the parameters for opening a chat with one person or one group: the peer's jid and umId,
 * a title and icon address, the chat type and a do-not-disturb flag. It is Serializable and has
 * only plain getters and setters.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.io.Serializable;

public class ChatPara implements Serializable{

	private String jid;
	/**
	 * A Boolean object, so it can be null as well as true or false. Unboxing a null value into a
	 * boolean throws NullPointerException.
	 */
	private Boolean isDisturb;
	private String umId;
	/**
	 * Kept as a String, so comparisons must use "1" or "2", not the numbers.
	 */
	private String type;//type=2,代表群，type=1代表个人
	private String title;//单聊：对方名字   群聊：群名称
	private String iconUlr;//单聊：对方Url  群聊：群headUrl
	public ChatPara() {
		super();
	}
	public String getJid() {
		return jid;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public Boolean getIsDisturb() {
		return isDisturb;
	}
	public void setIsDisturb(Boolean isDisturb) {
		this.isDisturb = isDisturb;
	}
	public String getUmId() {
		return umId;
	}
	public void setUmId(String umId) {
		this.umId = umId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIconUlr() {
		return iconUlr;
	}
	public void setIconUlr(String iconUlr) {
		this.iconUlr = iconUlr;
	}

}
