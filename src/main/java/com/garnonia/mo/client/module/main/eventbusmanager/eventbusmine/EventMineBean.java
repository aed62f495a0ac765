/*
 * Mutable pair of a user ID and an image URL string; both stay null until set.
 */
package com.garnonia.mo.client.module.main.eventbusmanager.eventbusmine;

public class EventMineBean {
	private String uid;
	private String imgurl;

	public String getUid() {
		return uid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
