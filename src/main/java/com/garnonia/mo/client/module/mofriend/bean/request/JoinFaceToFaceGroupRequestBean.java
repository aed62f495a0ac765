/*
 * Request body for joining a face-to-face group: the location as latitude and longitude strings,
 * the entry passphrase and the temporary group ID, plus a group name, a portrait URL, an info
 * version and a group type. Name and portrait default to empty strings and the version to "0", so
 * these three are never null unless a setter passes null.
 */
package com.garnonia.mo.client.module.mofriend.bean.request;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class JoinFaceToFaceGroupRequestBean extends BaseRequest {
	private String latitude; //	是	String	群的纬度
	private String longitude; //	是	String	群的经度
	private String entryNum; //	是	String	入群口令
	private String tempGroupId; //	是	String	群Id
	private String groupname = ""; //		是	String	群名称空传''
	private String portraiturl = ""; //	群头像空传''	是	String
	private String updatetime = "0"; //		群信息版本号	是	String
	/**
	 * Has no default, so it stays null unless setGrouptype is called.
	 */
	private String grouptype; //		是	"0 普通群

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getEntryNum() {
		return entryNum;
	}

	public void setEntryNum(String entryNum) {
		this.entryNum = entryNum;
	}

	public String getTempGroupId() {
		return tempGroupId;
	}

	public void setTempGroupId(String tempGroupId) {
		this.tempGroupId = tempGroupId;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getPortraiturl() {
		return portraiturl;
	}

	public void setPortraiturl(String portraiturl) {
		this.portraiturl = portraiturl;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(String grouptype) {
		this.grouptype = grouptype;
	}

	/**
	 * Declared apart from the other fields, and it stays 0 when never set; no unit is applied to
	 * it in this class.
	 */
	private long expireTime;

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
