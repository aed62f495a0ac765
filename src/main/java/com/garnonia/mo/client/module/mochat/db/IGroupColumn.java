/*
 * Column names for the group chat table, the two logical status values, and the content and notify
 * URIs, built under the app authority inherited from MoImContent.
 */
package com.garnonia.mo.client.module.mochat.db;

import android.net.Uri;

public interface IGroupColumn extends MoImContent {
	/** 群聊表名 **/
	String TABLE_NAME = "imcloud_groups";
	String GROUP_CHAT_ID = "_group_chat_id";
	String GROUP_CHAT_NAME = "_group_chat_name";
	String OWNER_ID = "_owner_id";
	String OWNER_NAME = "_owner_name";
	String IS_HEAD_UPDATE = "_is_head_update";
	String IS_NAME_UPDATE = "_is_name_update";
	String IS_LIMIT_TIME = "_is_limit_time";
	String ACCOUNT_ID = "_account_id";
	String GROUP_N_DISTURB = "_group_n_disturb";
	String GROUP_TIPS = "_group_tips";
	String GROUP_PWD = "_group_pwd";
	String GROUP_ICON = "_group_icon";
	String SAVE_TO_ADDR = "_save_to_addr";
	String ORGANIZE_ID = "_organize_id";
	/**
	 * SQLite matches column names case-insensitively, so the capital V still refers to the same
	 * column as any lowercase spelling.
	 */
	String GROUP_VERSION = "_group_Version";
	String SQUARE_AVATAR_URL = "_square_avatar_url";
	String MEMBER_VERSION = "_member_version";
	String ACTION = "_action";
	/**
	 * Holds one of the two status strings below, so a row can be marked as deleted while staying
	 * in the table.
	 */
	String LOGICAL_STATUS = "_logical_status";
	/** record status enum **/
	String GROUP_LOGICAL_STATUS_NORMAL = "1";
	/**
	 * Status values are strings, so queries must compare against "1" or "0" as text.
	 */
	String GROUP_LOGICAL_STATUS_DELETE = "0";
	/** content uri **/
	Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIE + "/imcloud_group");
	/** content uri notify **/
	Uri NOTIFY_URI = Uri
			.parse("content://" + AUTHORITIE + "/imcloud_group_nofity");

}
