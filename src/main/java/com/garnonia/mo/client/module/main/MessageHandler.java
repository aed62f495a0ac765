/*
 * Defines the integer message ids used across the client as constants of one interface, in
 * separate numeric bands: 0 to 6 for connection control such as heartbeat, disconnect and listener
 * changes, 1000 to 1006 for incoming events, 2000 to 2024 for client requests, and one query id of
 * 100. The nested Convert class maps any id back to the text of its constant name. Ids from
 * outside these bands come back as a generic label.
 */
package com.garnonia.mo.client.module.main;

/**
 * Fields declared in an interface are implicitly public, static and final, so implementing classes
 * and the nested Convert class can use these ids without qualifying them.
 */
public interface MessageHandler {
	/**
	 * All ids must stay distinct across every band, because Convert uses them as switch case
	 * labels and two equal values would stop the class from compiling.
	 */
	int MSG_HEART = 2;
	int MSG_STATUS_CHANGE = 0;
	
	int MSG_DISCONNECT = 1;
	int MSG_RECONNECT = 4;
	int MSG_HEART_TIMEOUT = 3;
	int MSG_ADD_COMMON_LISTENER = 5;
	int MSG_REMOVE_COMMON_LISTENER = 6;
	
	//MO CLIENT
	
	/**
	 * 发送消息
	 */
	int MSG_SEND_MESSAGE = 2000;
	
	/**
	 * 同步消息
	 */
	int MSG_SYNC_MESSAGE = 2001;
	
	/**
	 * 获取服务器端联系人
	 */
	int MSG_FETCH_FRIENDS = 2002;
	
	/**
	 * 保存服务器端联系人
	 */
	int MSG_SAVE_FRIENDS = 2003;
		
	/**
	 * 获取服务器端公众账号
	 */
	int MSG_FETCH_PUBLIC_ACCOUNT = 2004;
	
	/**
	 * 保存服务器端公众账号
	 */
	int MSG_SAVE_PUBLIC_ACCOUNT = 2005;
	
	/**
	 * 更新联系人
	 */
	int MSG_UPDATE_ROSTER = 2006;
	
	/**
	 * 添加好友
	 */
	int MSG_ADD_FRIEND = 2007;
	
	/**
	 * 删除好友
	 */
	int MSG_REMOVE_FRIEND = 2008;
	
	/**
	 * 接受订阅
	 */
	int MSG_ACCEPTE_SUBSCRIBE = 2009;
	
	/**
	 * 获取群
	 */
	int MSG_FETCH_GROUPS = 2010;
	
	/**
	 * 保存群
	 */
	int MSG_SAVE_GROUPS = 2011;
	
	/**
	 * 接受群邀请
	 */
	int MSG_ACCEPTE_GROUP_INVITE = 2012;
	
	/**
	 * 退出群
	 */
	int MSG_QUIT_GROUP = 2013;
	
	/**
	 * 获取指定联系人详情
	 */
	int MSG_FETCH_USER_DETAIL = 2014;
	
	/**
	 * 保存指定联系人详情
	 */
	int MSG_SAVE_USER_DETAIL = 2015;
	
	/**
	 * 保存群成员信息
	 */
	int MSG_SAVE_GROUP_MEMBER = 2016;
	
	/**
	 * 获取上传凭证
	 */
	int MSG_FETCH_UPLOAD_TOKEN = 2017;
	
	/**
	 * 获取我的信息
	 */
	int MSG_FETCH_MY_DETAIL = 2018;
	
	/**
	 * 保存我的信息
	 */
	int MSG_SAVE_MY_DETAIL = 2019;
	
	/**
	 * 获取指定群的群员
	 */
	int MSG_FETCH_GROUP_MEMEBERS = 2020;
	
	/**
	 * 删除联系人
	 */
	int MSG_DELETE_CONTACT = 2021;
	
	/**
	 * The request ids run without gaps from 2000 up to 2024.
	 */
	int MSG_SAVE_ADD_FROM_CONTACT = 2022;
	
	int MSG_SAVE_ADD_BOTH_CONTACT = 2023;
	
	/**
	 * 设置是否接受群消息
	 */
	int MSG_SEND_GROUP_MESSAGE_SWITCH_ON = 2024;
	
	/**
	 * 查询账号id
	 */
	int MSG_QUERY_ACOUNT_ID = 0x00000064;
	
	// 接受消息
	int MSG_ON_CHAT_MESSAGE = 1000;

	/**
	 * The incoming-event ids run without gaps from 1000 up to 1006.
	 */
	int MSG_ON_RECIPT_MESSAGE = 1001;

	int MSG_ON_SUBSCRIBE = 1002;

	int MSG_ON_SUBSCRIBED = 1003;

	int MSG_ON_GROUP_INVITE = 1004;

	int MSG_ON_CHAT_GROUP_MESSAGE = 1005;
	
	/**
	 * 接收通知消息
	 */
	int MSG_ON_NOTIFY_MESSAGE = 1006;
	/**
	 * A class nested in an interface is implicitly public and static, so callers reach it as
	 * MessageHandler.Convert. Being final, it cannot be subclassed.
	 */
	final class Convert{
		/**
		 * Looks up the id in a single switch that has one case for every constant declared above.
		 * A constant added later without its own case here falls through to the default label.
		 */
		public static String convert2String(int messageId){
			String str = null;
			switch (messageId) {
			case MSG_STATUS_CHANGE:{
				str = "MSG_STATUS_CHANGE";
			}
				break;
			case MSG_DISCONNECT:{
				str = "MSG_DISCONNECT";
			}
				break;
			case MSG_HEART:{
				str = "MSG_HEART";
			}	
				break;
			case MSG_HEART_TIMEOUT:{
				str = "MSG_HEART_TIMEOUT";
			} 
				break;
			case MSG_RECONNECT:{
				str = "MSG_RECONNECT";
			}
				break;
			case MSG_ADD_COMMON_LISTENER:{
				str = "MSG_ADD_COMMON_LISTENER";
			}
				break;
			case MSG_REMOVE_COMMON_LISTENER:{
				str = "MSG_REMOVE_COMMON_LISTENER";
			}
				break;
			// The hex literal 0x64 equals 100, which sits below both the 1000 and the 2000 bands.
			case MSG_QUERY_ACOUNT_ID:{
				str = "MSG_QUERY_ACOUNT_ID";
			}
				break;
			case MSG_ON_CHAT_MESSAGE:{
				str = "MSG_ON_CHAT_MESSAGE";
			}
				break;
			case MSG_ON_RECIPT_MESSAGE:{
				str = "MSG_ON_RECIPT_MESSAGE";
			}
				break;
			case MSG_ON_SUBSCRIBE:{
				str = "MSG_ON_SUBSCRIBE";
			}
				break;
			case MSG_ON_SUBSCRIBED:{
				str = "MSG_ON_SUBSCRIBED";
			}
				break;
			case MSG_ON_GROUP_INVITE:{
				str = "MSG_ON_GROUP_INVITE";
			}
				break;
			case MSG_ON_CHAT_GROUP_MESSAGE:{
				str = "MSG_ON_CHAT_GROUP_MESSAGE";
			}
				break;
			case MSG_ON_NOTIFY_MESSAGE:{
				str = "MSG_ON_NOTIFY_MESSAGE";
			}
				break;
			case MSG_SEND_MESSAGE:{
				str = "MSG_SEND_MESSAGE";
			}
				break;
			case MSG_SYNC_MESSAGE:{
				str = "MSG_SYNC_MESSAGE";
			}
				break;
			case MSG_FETCH_FRIENDS:{
				str = "MSG_FETCH_FRIENDS";
			}
				break;
			case MSG_SAVE_FRIENDS:{
				str = "MSG_SAVE_FRIENDS";
			}
				break;
			case MSG_FETCH_PUBLIC_ACCOUNT:{
				str = "MSG_FETCH_PUBLIC_ACCOUNT";
			}
				break;
			case MSG_SAVE_PUBLIC_ACCOUNT:{
				str = "MSG_SAVE_PUBLIC_ACCOUNT";
			}
				break;
			case MSG_UPDATE_ROSTER:{
				str = "MSG_UPDATE_ROSTER";
			}
				break;
			case MSG_ADD_FRIEND:{
				str = "MSG_ADD_FRIEND";
			}
				break;
			case MSG_REMOVE_FRIEND:{
				str = "MSG_REMOVE_FRIEND";
			}
				break;
			case MSG_ACCEPTE_SUBSCRIBE:{
				str = "MSG_ACCEPTE_SUBSCRIBE";
			}
				break;
			case MSG_FETCH_GROUPS:{
				str = "MSG_FETCH_GROUPS";
			}
				break;
			case MSG_SAVE_GROUPS:{
				str = "MSG_SAVE_GROUPS";
			}
				break;
			case MSG_ACCEPTE_GROUP_INVITE:{
				str = "MSG_ACCEPTE_GROUP_INVITE";
			}
				break;
			case MSG_QUIT_GROUP:{
				str = "MSG_QUIT_GROUP";
			}
				break;
			case MSG_FETCH_USER_DETAIL:{
				str = "MSG_FETCH_USER_DETAIL";
			}
				break;
			case MSG_SAVE_USER_DETAIL:{
				str = "MSG_SAVE_USER_DETAIL";
			}
				break;
			case MSG_SAVE_GROUP_MEMBER:{
				str = "MSG_SAVE_GROUP_MEMBER";
			}
				break;
			case MSG_FETCH_UPLOAD_TOKEN:{
				str = "MSG_FETCH_UPLOAD_TOKEN";
			}
				break;
			case MSG_FETCH_MY_DETAIL:{
				str = "MSG_FETCH_MY_DETAIL";
			}
				break;
			case MSG_SAVE_MY_DETAIL:{
				str = "MSG_SAVE_MY_DETAIL";
			}
				break;
			case MSG_FETCH_GROUP_MEMEBERS:{
				str = "MSG_FETCH_GROUP_MEMEBERS";
			}
				break;
			case MSG_DELETE_CONTACT:{
				str = "MSG_DELETE_CONTACT";
			}
				break;
			case MSG_SAVE_ADD_FROM_CONTACT:{
				str = "MSG_SAVE_ADD_FROM_CONTACT";
			}
				break;
			case MSG_SAVE_ADD_BOTH_CONTACT:{
				str = "MSG_SAVE_ADD_BOTH_CONTACT";
			}
				break;
			case MSG_SEND_GROUP_MESSAGE_SWITCH_ON:{
				str = "MSG_SEND_GROUP_MESSAGE_SWITCH_ON";
			}
				break;
			// Any unmatched id produces a generic label instead of null. For example, 42 yields
			// "NO_MESSAGE_ID_42", and a negative value such as -1 yields "NO_MESSAGE_ID_-1".
			default:
				str = "NO_MESSAGE_ID_"+messageId;
			}

			// Every path through the switch assigns str, so the returned string is never null.
			return str;
		}
	}
	
}
