/*
 * Describes the subscription table, one row per user name holding last message id, private-letter
 * jid, unread count, remove flag and clear time, and converts ChatConversation objects to and from
 * it. The static block fills the column map and builds CREATE_TABLE_SQL from the same name
 * constants, so the two list the same six columns. Unlike ConversationColumns, no conversation
 * type or message blob is stored. getBeanFromCursorNew reads names and pin data from aliased
 * columns of a wider query.
 */
package com.pingan.paimkit.module.conversation.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.Map;

public class SubscriptionColumns extends DatabaseColumns {
	
	
    public static final String TABLE_NAME = "subscription";

	public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public static final String USER_NAME = "user_name";
	
	public static final String PRIVATE_LETTERJID = "private_letterjid";
	
	public static final String LAST_MSGID = "last_msgid";
	
	public static final String UNREAD_COUNT = "unread_count";

	public static final String NICK_NAME = "nick_name";

	public static final String IMAGE_PATH = "image_path";
	
	public static final String CLEAR_TIME = "clear_time";

	public static final String TOPTIME = "toptime";

	public static final String DRAFT = "draft";

	public static final String MSGSWITCH = "msg_switch";

	public static final String GROUP_TYPE = "group_type";

	public static final String REMOVE_FLAG = "remove_flag";

	public static final String REMARK_NAME = "remark_name";
	
	private final static ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>();

	/**
	 * Public and non-final; it holds the empty string only until the static block below runs
	 * during class initialization, after which it holds the full CREATE TABLE statement.
	 */
	public static String CREATE_TABLE_SQL = "";
    
    static {
    	mColumnMap.put(USER_NAME, new DBProperty(USER_NAME, DBProperty.PRPERTY_TYPE_STRING, true, false, true));
    	mColumnMap.put(LAST_MSGID, new DBProperty(LAST_MSGID, DBProperty.PRPERTY_TYPE_STRING));
    	mColumnMap.put(PRIVATE_LETTERJID, new DBProperty(PRIVATE_LETTERJID, DBProperty.PRPERTY_TYPE_STRING));
    	mColumnMap.put(UNREAD_COUNT, new DBProperty(UNREAD_COUNT, DBProperty.PROPERTY_TYPE_INTEGER));
    	mColumnMap.put(CLEAR_TIME, new DBProperty(CLEAR_TIME, DBProperty.PROPERTY_TYPE_INTEGER));
    	mColumnMap.put(REMOVE_FLAG, new DBProperty(REMOVE_FLAG, DBProperty.PROPERTY_TYPE_INTEGER));
    	// user_name is the NOT NULL primary key, so each account has at most one row and a plain
    	// insert of an existing name conflicts. The other columns carry no default.
    	CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" ("+
		   USER_NAME+" TEXT PRIMARY KEY NOT NULL,"+
		   LAST_MSGID+" TEXT,"+
		   PRIVATE_LETTERJID+" TEXT,"+
		   UNREAD_COUNT+" INTEGER,"+
		   REMOVE_FLAG+" INTEGER,"+
		   CLEAR_TIME+" INTEGER);";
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
		return mColumnMap.keySet().toArray(new String[0]);
	}

    /**
     * PRIVATE_LETTERJID is added only for isPrivate, while remove_flag is always written, so a
     * bean whose flag was never set writes 0.
     */
    public ContentValues getContentValues(ChatConversation conversation, boolean isPrivate) {
        ContentValues values = new ContentValues();		
        values.put(USER_NAME,
				JidManipulator.Factory.create().getUsername(conversation.getmUsername()));
        values.put(LAST_MSGID, conversation.getmLastPacketId());
        if (isPrivate) {
            values.put(PRIVATE_LETTERJID, conversation.getmPrivateLetterJid());
        }
        values.put(UNREAD_COUNT, conversation.getmUnreadCount());
        values.put(REMOVE_FLAG, conversation.getRemoveFlag());
        
        return values;
    }

    /**
     * Works like the two-argument form, except that LAST_MSGID is written only when updateNewMsgId
     * is true.
     */
    public ContentValues getContentValues(ChatConversation conversation,  boolean isPrivate, boolean updateNewMsgId) {
        ContentValues values = new ContentValues();		
        values.put(USER_NAME,
        		JidManipulator.Factory.create().getUsername(conversation.getmUsername()));
        if (updateNewMsgId) {
            values.put(LAST_MSGID, conversation.getmLastPacketId());
        }
        if (isPrivate) {
            values.put(PRIVATE_LETTERJID, conversation.getmPrivateLetterJid());
        }
        values.put(UNREAD_COUNT, conversation.getmUnreadCount());
        values.put(REMOVE_FLAG,conversation.getRemoveFlag());
        return values;
    }

    /**
     * Reads aliased columns such as "username", "lastMessage", "public_name", "toptime" and
     * "draft" that this table does not define, so the cursor has to come from a query that joins
     * them in. isStick is again derived as toptime > 0.
     */
    public ChatConversation getBeanFromCursorNew(Cursor c) {
        ChatConversation conversation = new ChatConversation();
        conversation.setmUsername(getString(c, "username"));
        conversation.setmLastPacketId(getString(c, "last_msgid"));
        conversation.setmPrivateLetterJid(getString(c, "private_letterjid"));
        conversation.setmUnreadCount(getInt(c, "unread_count"));
        conversation.setmLastMessage(getString(c,"lastMessage"));
        conversation.setmLastMsgTime(getLong(c, "lastMsgTime"));
        long stickTime = getLong(c, "toptime");
        conversation.setStickTime(stickTime);
        if (stickTime>0) {
            conversation.setStick(true);
        } else {
            conversation.setStick(false);
        }
        conversation.setmDraftContent(getString(c, "draft"));
        conversation.setmNickname(getString(c, "public_name"));
        conversation.setmUserHeadImg(getString(c, "public_image"));
        conversation.setRemoveFlag(getInt(c, "remove_flag"));
        return conversation;
    }

    /**
     * Only four stored fields reach the bean; last_msgid and clear_time are not copied.
     */
    public ChatConversation getBeanFromCursor(Cursor c) {
        ChatConversation conversation = new ChatConversation();
        conversation.setmUsername(getString(c, USER_NAME));
        conversation.setmPrivateLetterJid(getString(c, PRIVATE_LETTERJID));
        conversation.setmUnreadCount(getInt(c, UNREAD_COUNT));
        conversation.setRemoveFlag(getInt(c, REMOVE_FLAG));
          
       return conversation;
    }
}
