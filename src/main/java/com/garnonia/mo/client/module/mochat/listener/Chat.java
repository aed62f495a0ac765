/*
 * Constants shared by implementers: int type codes 0 to 5, and string keys prefixed "arg_" for
 * passing account, group, user and message values.
 */
package com.garnonia.mo.client.module.mochat.listener;

/**
 * 	Title:MoChatChat。  
 *	Description:MoChat程序Chat。 
 */  
public interface Chat {  
	/**
	 * Interface fields are implicitly public static final, so these int codes are constants even
	 * without those modifiers.
	 */
	public int TYPE_NONE = 0;
	/**
	 * 通讯录顶部栏目
	 */
	public int TYPE_CONTACT = 1;
    /**
     * 公众账号
     */
    public int TYPE_PUBLIC_ACCOUNT = 2;
    /**
     * 聊天群
     */
    public int TYPE_GROUP = 3;
    /**
     * 个人联系人
     */
    public int TYPE_VCARD = 4;
    /**
     * 通讯录
     */
    public int TYPE_CATALOG = 5;
    /**
     * 账户ID
     */
    public final static String ARG_ACCOUNT_ID = "arg_account_id";
	/**
	 * 聊天名称
	 */
	public final static String ARG_GROUP_NAME = "arg_group_name";
    /**
     * 聊天类型
     */
    public final static String ARG_USER_TYPE = "arg_user_type";
	/**
	 * 用户jid
	 */
	public final static String ARG_USER_JID = "arg_user_jid";
	/**
	 * 我的jid
	 */
	public final static String ARG_MY_JID = "arg_my_jid";

	/**
	 * 推送服务消息
	 */
	public final static String ARG_MESSAGE = "arg_message";
    public final static String ARG_GOTO_SESSION = "arg_goto_session";
}
