/*
 * Four string fields with accessors, where umId alone decides equality and hashing, so a set of
 * these members holds each user only once.
 */
package com.garnonia.mo.client.module.mofriend.bean.info;

import com.pingan.mo.volley.volley.base.BaseInfo;

/**
 * 当面建群时权选择成员info
 */
public class FaceToFaceCreateGroupNumberInfo extends BaseInfo{
	private String iconUrl; // 头像
	private String userName; // 昵称
	private String umId; // 用户Id
	private String jid; // 即时通讯账号

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public boolean equals(Object o) {
		// umId must be set before the object is compared or hashed: a null umId on this side
		// throws NullPointerException in both equals and hashCode. Because it uses instanceof,
		// subclasses compare equal by umId.
		return this == o ? true : !(o instanceof FaceToFaceCreateGroupNumberInfo) ? false : getUmId().equals(
				((FaceToFaceCreateGroupNumberInfo) o).getUmId());
	}

	@Override
	public int hashCode() {

		return getUmId().hashCode();
	}
}
