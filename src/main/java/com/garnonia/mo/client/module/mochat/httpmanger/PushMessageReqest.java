/*
 * Request bean carrying a sysNames string, together with the system codes that can be placed in
 * it, each a fixed string value.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import com.pingan.mo.volley.volley.base.BaseRequest;

public class PushMessageReqest extends BaseRequest{

	/**
	 * The string values are what get sent; several Java names differ from their values, for
	 * example SYS_CHAT holds "PN_IM".
	 */
	public static final String SYS_MO_CORE = "MO_CORE";//总开关
	public static final String SYS_EOA = "EOA";//EOA
	public static final String SYS_NOFITY_SHOW = "NOFITY_SHOW";
	public static final String SYS_NOFITY_SHOW_DETAILS = "PN_NOT_DISPAYL_DETAILS";
	public static final String SYS_NOT_DISTURB = "PN_NOT_DISTURB";//勿扰模式开关
	public static final String SYS_NOT_DISTURB_START_TIME = "PN_NOT_DISTURB_START_TIME";
	public static final String SYS_NOT_DISTURB_END_TIME = "PN_NOT_DISTURB_END_TIME";
	public static final String SYS_CGZ = "CGZ";
	public static final String SYS_CHAT = "PN_IM";//聊天
	public static final String SYS_ZZTJ = "ZZTJ";//组织同好
	public static final String SYS_BLESSING = "HR_BOSS";//祝福祝词
	public static final String SYS_CK = "FCS";//监控
	public static final String SYS_HR = "HR";//HR
	public static final String SYS_NOT_TODO_LIST = "PN_NOT_TODO_LIST";//待办list
	public static final String SYS_NOT_MEETING = "PN_NOT_MEETING";//电话会议
	public static final String SYS_NOT_VIDEO_MEETING = "PN_NOT_VIDEO_MEETING";//视频会议
	public static final String SYS_NOT_CALENDAR_MEETING = "PN_NOT_CALENDAR_MEETING";//日历会议
	public static final String SYS_ROOM_PW = "ROOM_PW";//远程开关测试用
	public static final String SYS_SDB_AMS = "SDB_AMS";//统一考勤打卡

	/**
	 * Starts as null and stays null until setSysNames is called; its format is not checked here.
	 */
	private String sysNames;

	public String getSysNames() {
		return sysNames;
	}

	public void setSysNames(String sysNames) {
		this.sysNames = sysNames;
	}
}
