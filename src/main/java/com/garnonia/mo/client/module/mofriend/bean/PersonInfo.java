/*
 * Serializable profile of one person that is also a BaseResult of the app, so it carries that
 * class's result fields besides its own. PersonInfoResult holds one of these as its value. The
 * fields fall into the groups marked by the comments: ids and presence, call numbers, organisation
 * details and home contact, plus the friend relation, the authorisation state and a list of
 * RoomCornet entries. String constants give subscription codes and an int pair codes the IM state,
 * but the setters store whatever they are given without checking against those codes. toString
 * prints every field except friendStatus and isDisturb.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.io.Serializable;
import java.util.List;

public class PersonInfo extends BaseResult implements Serializable {
	/**
	 * The subscription codes are the strings "0" to "7", not ints, so they can only be matched as
	 * text. Nothing in this class reads them.
	 */
	public static final String SUB_NONE="0"; //none 
	public static final String SUB_TO="1";  //"to"   ];  
	public static final String SUB_FROM="2"; // "from" ];  
	public static final String SUB_BOTH="3"; //"both" ];  
	public static final String SUB_DENY="4"; //"deny" ];  request处理失败
	
	public static final String SUB_IS_DENY="5"; // deny 当前状态为拒绝
	public static final String SUB_ONLY="6"; // only 类似于domino中的3  表示单向的好友关系，
	public static final String SUB_REMOVE="7";//  remove  请求处理正在处理
	
	/**
	 * Numbered 8, after the subscription codes, so its value differs from every SUB_ constant,
	 * including SUB_REMOVE, even though both carry the same remark.
	 */
	public static final String VIP_REMOVE="8";//  remove  请求处理正在处理
	
    /**
     * These are the values for imFlag. Because imFlag is a primitive int, an instance whose flag
     * was never set reads as IM_DISABLED.
     */
    public static final int IM_DISABLED = 0;
    public static final int IM_ENABLED = 1;
	
	/**快呼友*/
    private String UID;
    private String signature;
    private String iconUrl;
    private String jid;
    private String status;
    
    /**快呼联系人*/
    private String userSIP;
	private String videoLevel;
    private String userSPIP;
    
    /**智能保*/
    private String BORROW_ORG;
    private String EMAIL;
    private String IP_NO_OFFICE;
    private String IP_TEL;
    private String MOBILE_NO;
    private String ORG_NAME;
    private String SURNAME;
    private String TEL_NO;
    private String TITLE;
    private String SEC;
    private String ORG_ID;
    private String SEX;
    private int imFlag;
    
    /** 自己家里电话 mo联系人*/
    private String hmJid;
    private String hmMobeilPhone;
    
    private String friendStatus;//0 非好友/待验证   1  好友   2  待对方验证
    
    private String isDisturb;//'allow'  ：小信已授权   'dentied'   ：小信未授权
    
    /**
     * Serializing a PersonInfo serializes this list too, which needs a serializable List
     * implementation. RoomCornet itself implements Serializable.
     */
    private List<RoomCornet> roomCornet;

	public String getUserSPIP() {
		return userSPIP;
	}

	public void setUserSPIP(String userSPIP) {
		this.userSPIP = userSPIP;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getHmJid() {
		return hmJid;
	}

	public void setHmJid(String hmJid) {
		this.hmJid = hmJid;
	}

	public String getHmMobeilPhone() {
		return hmMobeilPhone;
	}

	public void setHmMobeilPhone(String hmMobeilPhone) {
		this.hmMobeilPhone = hmMobeilPhone;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSEX() {
		return SEX;
	}

	public void setSEX(String sEX) {
		SEX = sEX;
	}

	public String getBORROW_ORG() {
		return BORROW_ORG;
	}

	public void setBORROW_ORG(String bORROW_ORG) {
		BORROW_ORG = bORROW_ORG;
	}

	public String getEMAIL() {
		return EMAIL;
	}

	public void setEMAIL(String eMAIL) {
		EMAIL = eMAIL;
	}

	public String getIP_NO_OFFICE() {
		return IP_NO_OFFICE;
	}

	public void setIP_NO_OFFICE(String iP_NO_OFFICE) {
		IP_NO_OFFICE = iP_NO_OFFICE;
	}

	public String getIP_TEL() {
		return IP_TEL;
	}

	public void setIP_TEL(String iP_TEL) {
		IP_TEL = iP_TEL;
	}

	public String getMOBILE_NO() {
		return MOBILE_NO;
	}

	public void setMOBILE_NO(String mOBILE_NO) {
		MOBILE_NO = mOBILE_NO;
	}

	public String getORG_NAME() {
		return ORG_NAME;
	}

	public void setORG_NAME(String oRG_NAME) {
		ORG_NAME = oRG_NAME;
	}

	public String getSURNAME() {
		return SURNAME;
	}

	public void setSURNAME(String sURNAME) {
		SURNAME = sURNAME;
	}

	public String getTEL_NO() {
		return TEL_NO;
	}

	public void setTEL_NO(String tEL_NO) {
		TEL_NO = tEL_NO;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public int getImFlag() {
		return imFlag;
	}

	/**
	 * 记录用户IM开通情况。
	 * @param imFlag IM_ENABLED 或 IM_DISABLED
	 */
	public void setImFlag(int imFlag) {
		// Stores the value unchecked, so any int other than the two constants is kept as is.
		this.imFlag = imFlag;
	}

	public String getUserSIP() {
		return userSIP;
	}

	public void setUserSIP(String userSIP) {
		this.userSIP = userSIP;
	}

	public String getVideoLevel() {
		return videoLevel;
	}

	public void setVideoLevel(String videoLevel) {
		this.videoLevel = videoLevel;
	}

	public List<RoomCornet> getRoomCornet() {
		return roomCornet;
	}

	public void setRoomCornet(List<RoomCornet> roomCornet) {
		this.roomCornet = roomCornet;
	}

	public String getSEC() {
		return SEC;
	}

	public void setSEC(String sEC) {
		SEC = sEC;
	}

	public String getORG_ID() {
		return ORG_ID;
	}

	public void setORG_ID(String oRG_ID) {
		ORG_ID = oRG_ID;
	}

	public String getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(String friendStatus) {
		this.friendStatus = friendStatus;
	}

	public String getIsDisturb() {
		return isDisturb;
	}

	public void setIsDisturb(String isDisturb) {
		this.isDisturb = isDisturb;
	}

	/**
	 * Writes the fields in a fixed order that differs from declaration order. String fields appear
	 * in single quotes, while imFlag and roomCornet appear unquoted, roomCornet through the list's
	 * own toString. With only UID "u1" set, the output begins PersonInfo{BORROW_ORG='null',
	 * EMAIL='null' and contains UID='u1' and imFlag=0. The builder starts at 50 characters and
	 * grows as needed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(50);
		builder.append("PersonInfo{");
		builder.append("BORROW_ORG='");
		builder.append(BORROW_ORG);
		builder.append('\'');
		builder.append(", EMAIL='");
		builder.append(EMAIL);
		builder.append('\'');
		builder.append(", IP_NO_OFFICE='");
		builder.append(IP_NO_OFFICE);
		builder.append('\'');
		builder.append(", IP_TEL='");
		builder.append(IP_TEL);
		builder.append('\'');
		builder.append(", MOBILE_NO='");
		builder.append(MOBILE_NO);
		builder.append('\'');
		builder.append(", ORG_NAME='");
		builder.append(ORG_NAME);
		builder.append('\'');
		builder.append(", SURNAME='");
		builder.append(SURNAME);
		builder.append('\'');
		builder.append(", TEL_NO='");
		builder.append(TEL_NO);
		builder.append('\'');
		builder.append(", TITLE='");
		builder.append(TITLE);
		builder.append('\'');
		builder.append(", UID='");
		builder.append(UID);
		builder.append('\'');
		builder.append(", SEC='");
		builder.append(SEC);
		builder.append('\'');
		builder.append(", ORG_ID='");
		builder.append(ORG_ID);
		builder.append('\'');
		builder.append(", SEX='");
		builder.append(SEX);
		builder.append('\'');
		builder.append(", imFlag=");
		builder.append(imFlag);
		builder.append(", userSIP='");
		builder.append(userSIP);
		builder.append('\'');
		builder.append(", videoLevel='");
		builder.append(videoLevel);
		builder.append('\'');
		builder.append(", roomCornet=");
		builder.append(roomCornet);
		builder.append(", userSPIP='");
		builder.append(userSPIP);
		builder.append('\'');
		builder.append(", iconUrl='");
		builder.append(iconUrl);
		builder.append('\'');
		builder.append(", signature='");
		builder.append(signature);
		builder.append('\'');
		builder.append(", jid='");
		builder.append(jid);
		builder.append('\'');
		builder.append(", hmJid='");
		builder.append(hmJid);
		builder.append('\'');
		builder.append(", hmMobeilPhone='");
		builder.append(hmMobeilPhone);
		builder.append('\'');
		builder.append(", status='");
		builder.append(status);
		builder.append('\'');
		builder.append('}');
		return builder.toString();
	}
	
}
