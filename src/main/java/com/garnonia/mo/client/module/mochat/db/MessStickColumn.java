/*
 * Column names for the per-account table of pinned conversations; its content URI path is the
 * table name itself.
 */
package com.garnonia.mo.client.module.mochat.db;

import android.net.Uri;

/**
 * 统一用  MoMessStick来操作更新和查询操作
 */

public interface MessStickColumn extends MoImContent{
	public static final String TABLE_NAME = "message_stick";//置顶表名
	public static final String ACCOUNT_ID = "_account_id";//登录id
	public static final String USER_NAME = "_user_name";
	public static final String ISTOP = "_istop";//是否置顶
	public static final String LASTTOPPEDTIME= "_lasttoppedtime";//最后一次修改置顶状态的时间
	Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIE + "/"+TABLE_NAME);
}
