/*
 * Column names for the group member table, its two logical status values and its content URI under
 * the app authority.
 */
package com.garnonia.mo.client.module.mochat.db;

import android.net.Uri;

public interface IGroupMemberColumn extends MoImContent {
	/**群成员表名**/
	String TABLE_NAME="imcloud_group_members";
	String GROUP_CHAT_ID="_group_chat_id";
	String MEMBER_VERSION="_member_version";//群版本号
	String ACCOUNT_ID="_account_id";
	String UM_NAME="_UM_NAME";
	String UM_ID="_um_id";//成员UM
	String ICONURL="_iconUrl";
	String ACTION="_action";
	String LOGICAL_STATUS="_logical_status";
	/**record status enum**/
	String GROUP_MEMBER_LOGICAL_STATUS_NORMAL="1";
	String GROUP_MEMBER_LOGICAL_STATUS_DELETE="0";
	/**content uri**/
	Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIE + "/imcloud_group_member");
	/**
	 * The department, set, status and jid columns below belong to the same member table even
	 * though they follow the URI.
	 */
	String DEPT_NAME_SHORT ="_dept_name_short";
	String DEPT_NAME="_dept_name";
	String DEPT_ID ="_dept_id";
	String SET_ID ="_set_id";
	String STATUS ="_status";
	String JID ="_jid";
	String SETID_DESCR ="_setid_descr";
}
