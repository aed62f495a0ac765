/*
 * Defines the collect_msg table schema and converts its rows to and from CollectMessage beans for
 * CollectDao. The message body is kept as the encoded text of a BaseChatMessage together with its
 * content type. Reading a row rebuilds the message object from that type before decoding the text
 * into it. The static column map is built once when the class loads and is shared by all
 * instances.
 */
package com.pingan.paimkit.module.userset.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.ChatMessageSimpleFactory;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.userset.bean.CollectMessage;

import java.util.HashMap;
import java.util.Map;

public class CollectMessageColumns extends DatabaseColumns {

	public final static String TABLE_NAME = "collect_msg";

	/**
	 * The table name is appended directly to AUTHORITY; no separator is added here.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + TABLE_NAME);

	public static final String MSG_ID = "_id";
	 // 发送者用户名
	public static final String MSG_USERNAME = "msgUserName"; 
	// 服务端ID
	public static final String MSG_SERVER_ID = "msgServerId"; 
	// 消息内容
	public static final String MSG_CONTENT = "msgContent";
	// 消息自定义内容
	public static final String MSG_EX_CONTENT = "msgExContent";
	// 消息内容类型
	public static final String MSG_CONTENT_TYPE = "msgContentType";
	// 个人头像
	public static final String MSG_AVATAR_URL = "msgAvatarUrl"; 
	// 个人昵称
	public static final String MSG_SOURCE_DESC = "msgSourceDesc"; 
	// 消息时间
	public static final String MSG_TIME = "msgTime";

	/**
	 * msgTime and msgContentType are integer columns, so ordering by time compares numbers.
	 * msgServerId has no unique constraint, so keeping one row per server id depends on the
	 * update-then-insert in CollectDao.
	 */
	public final static String CREATE_SQL = "create table if not exists " + TABLE_NAME + "(" + MSG_ID
			+ " integer primary key autoincrement," + MSG_USERNAME + " text," + MSG_SERVER_ID + " text,"  
			+ MSG_CONTENT + " text," + MSG_EX_CONTENT + " text,"
			+ MSG_CONTENT_TYPE + " integer," + MSG_AVATAR_URL + " text,"  
			+ MSG_SOURCE_DESC + " text,"
			+ MSG_TIME + " integer)";

	/**
	 * HashMap order is unspecified, so getFiedName does not return the declaration order; callers
	 * must look columns up by name.
	 */
	private final static Map<String, DBProperty> mColumnMap = new HashMap<String, DBProperty>();

	// property type: 1 = integer, 3 = text
	static {

		mColumnMap.put(MSG_ID, new DBProperty(MSG_ID, DBProperty.PROPERTY_TYPE_INTEGER, true, true));
		mColumnMap.put(MSG_USERNAME, new DBProperty(MSG_USERNAME, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MSG_SERVER_ID, new DBProperty(MSG_SERVER_ID, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MSG_CONTENT, new DBProperty(MSG_CONTENT, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MSG_EX_CONTENT, new DBProperty(MSG_EX_CONTENT, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MSG_CONTENT_TYPE, new DBProperty(MSG_CONTENT_TYPE, DBProperty.PROPERTY_TYPE_INTEGER));
		mColumnMap.put(MSG_AVATAR_URL, new DBProperty(MSG_AVATAR_URL, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MSG_SOURCE_DESC, new DBProperty(MSG_SOURCE_DESC, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MSG_TIME, new DBProperty(MSG_TIME, DBProperty.PROPERTY_TYPE_INTEGER));
	}

	/**
	 * The type is read first because the factory chooses the concrete message class from it. If
	 * create returns null for a type, the resulting exception ends the whole read in CollectDao's
	 * catch, which then returns only the earlier rows.
	 */
	public CollectMessage getBeanFromCursor(Cursor cursor) {

		BaseChatMessage baseMessage = ChatMessageSimpleFactory.create(getInt(cursor, MSG_CONTENT_TYPE));
		baseMessage.decode(getString(cursor, MSG_CONTENT));
		// Set after decode, so the object ends up carrying the stored column value as its type.
		baseMessage.setmContentType(getInt(cursor, MSG_CONTENT_TYPE));
		
		CollectMessage ems = new CollectMessage();
		ems.setId(getInt(cursor, MSG_ID));
		ems.setServerId(getString(cursor, MSG_SERVER_ID));
		ems.setUserName(getString(cursor, MSG_USERNAME));
		ems.setAvatarUrl(getString(cursor, MSG_AVATAR_URL));
		ems.setSourceDesc(getString(cursor, MSG_SOURCE_DESC));
		ems.setTime(getLong(cursor, MSG_TIME));
		ems.setContent(baseMessage);
		ems.setExContent(getString(cursor, MSG_EX_CONTENT));
		return ems;
	}

	/**
	 * With no content, the content and type columns are left out: an update keeps the stored body
	 * and type, while an insert leaves them NULL. _id is never put, so inserts get a fresh id and
	 * updates leave it unchanged.
	 */
	public ContentValues contentValues(CollectMessage ems) {
		ContentValues values = new ContentValues();
		BaseChatMessage baseMessage = ems.getContent();
		if (null != baseMessage) {
			values.put(MSG_CONTENT, baseMessage.encode());
			values.put(MSG_CONTENT_TYPE, baseMessage.getMsgContentType());
		}
		values.put(MSG_EX_CONTENT, ems.getExContent());
		values.put(MSG_SERVER_ID, ems.getServerId());
		values.put(MSG_USERNAME, ems.getUserName());
		values.put(MSG_AVATAR_URL, ems.getAvatarUrl());
		values.put(MSG_SOURCE_DESC, ems.getSourceDesc());
		values.put(MSG_TIME, ems.getTime());
		return values;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getTableContent() {
		return CONTENT_URI;
	}

	@Override
	protected Map<String, DBProperty> getTableMap() {
		return mColumnMap;
	}

	@Override
	public String[] getFiedName() {
		// The array is sized from the key set, so it holds exactly one name per mapped column.
		return mColumnMap.keySet().toArray(new String[mColumnMap.keySet().size()]);
	}

}
