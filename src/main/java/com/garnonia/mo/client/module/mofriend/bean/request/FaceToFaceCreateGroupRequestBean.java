/*
 * Carries the parameters of a face-to-face group creation request on top of BaseRequest: the
 * group's latitude and longitude, the entry number members type to join, the group info version
 * and the group type. Every value is a String, so coordinates that LocationGetUtil reports as
 * doubles have to be converted before they are set.
 */
package com.garnonia.mo.client.module.mofriend.bean.request;

import com.pingan.mo.volley.volley.base.BaseRequest;

/**
 * 面对面建群网络请求bean: the place and the entry number that members share.
 */
public class FaceToFaceCreateGroupRequestBean extends BaseRequest {
	private String latitude; //	群的纬度
	private String longitude; //	群的经度
	private String entryNum; //	入群口令
	private String updatetime; //	群信息版本号
	private String grouptype; //	群类型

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
}
