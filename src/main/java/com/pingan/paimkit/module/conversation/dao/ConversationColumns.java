/*
 * Maps rows of the conversations table to ChatConversation objects and back, and describes the
 * table to DatabaseColumns through a static column map. getBeanFromCursor and
 * getSimpleBeanFromCursor read this table's own column names, while the New variants read aliased
 * names such as "username", "lastMessage" or "friend_name" that a joined query supplies. Each
 * reader except the forward one decodes the last message with getMsg. The writers store that
 * message through getByteFromMsg as Java-serialized bytes, so both sides depend on
 * BaseChatMessage's serialized form.
 */
package com.pingan.paimkit.module.conversation.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 对应的conversation表
 *
 */
public class ConversationColumns extends DatabaseColumns {
	
	
    public static final String TABLE_NAME = "conversations";

	public static final Uri CONTENT_URI =  Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public static final String USER_NAME = "user_name";
    
	public static final String CONVERSATION_TYPE = "conversation_type";
	
	public static final String PRIVATE_LETTERJID = "private_letterjid";
	
	public static final String LAST_MSGID = "last_msgid";
	
	public static final String UNREAD_COUNT = "unread_count";

	public static final String NICK_NAME = "nick_name";

	public static final String REMARK_NAME = "remark_name";

	public static final String IMAGE_PATH = "image_path";
	
	public static final String CLEAR_TIME = "clear_time";

	public static final String TOPTIME = "toptime";

	public static final String DRAFT = "draft";

	public static final String MSGSWITCH = "msg_switch";

	public static final String GROUP_TYPE = "group_type";

	public static final String LAST_MSG = "last_msg";

	public static final String LAST_MSGCST = "last_msgcst";
	
	
	/**
	 * Filled once in the static block and shared by all instances. It registers eight of the
	 * fifteen column-name constants, and getFiedName returns its keys in ArrayMap's iteration
	 * order, which need not match the put order.
	 */
	private final static ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>();

    
    static {
    	mColumnMap.put(USER_NAME, new DBProperty(USER_NAME, DBProperty.PRPERTY_TYPE_STRING, true, false, true));
    	mColumnMap.put(LAST_MSGID, new DBProperty(LAST_MSGID, DBProperty.PRPERTY_TYPE_STRING));
    	mColumnMap.put(PRIVATE_LETTERJID, new DBProperty(PRIVATE_LETTERJID, DBProperty.PRPERTY_TYPE_STRING));
    	mColumnMap.put(CONVERSATION_TYPE, new DBProperty(CONVERSATION_TYPE, DBProperty.PRPERTY_TYPE_STRING));
    	mColumnMap.put(UNREAD_COUNT, new DBProperty(UNREAD_COUNT, DBProperty.PROPERTY_TYPE_INTEGER));
    	mColumnMap.put(CLEAR_TIME, new DBProperty(CLEAR_TIME, DBProperty.PROPERTY_TYPE_INTEGER));
    	mColumnMap.put(LAST_MSG, new DBProperty(LAST_MSG, DBProperty.PRPERTY_TYPE_STRING));
    	mColumnMap.put(LAST_MSGCST, new DBProperty(LAST_MSGCST, DBProperty.PRPERTY_TYPE_STRING));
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
     * Also reads nick_name, image_path, toptime, draft, msg_switch, group_type and remark_name,
     * none of which are in mColumnMap. Last time and text come from the deserialized message, not
     * from last_msgcst, so a missing or unreadable blob leaves the time 0 and the text null.
     */
    public ChatConversation getBeanFromCursor(Cursor c) {
        ChatConversation conversation = new ChatConversation();
        String type = getString(c, CONVERSATION_TYPE);
        conversation.setmUsername(getString(c, USER_NAME));
        conversation.setmLastPacketId(getString(c, LAST_MSGID));
        conversation.setmPrivateLetterJid(getString(c, PRIVATE_LETTERJID));
        conversation.setmConversationType(type);
        conversation.setmUnreadCount(getInt(c, UNREAD_COUNT));
        BaseChatMessage message = getMsg(c);
        conversation.setmCmessage(message);
        if (message != null) {
            conversation.setmLastMsgTime(message.getMsgCreateCST());
            conversation.setmLastMessage(message.getShowContent());
        }
        String nickName = getString(c, NICK_NAME);
        conversation.setmNickname(nickName);
        conversation.setmUserHeadImg(getString(c, IMAGE_PATH));
        long stickTime = getLong(c, TOPTIME);
        conversation.setStickTime(stickTime);
        // A toptime of 0 or below means unpinned here, while compareTo treats any nonzero
        // stickTime as pinned.
        if (stickTime>0) {
            conversation.setStick(true);
        } else {
            conversation.setStick(false);
        }
        conversation.setmDraftContent(getString(c, DRAFT));
        // For rooms only the exact string "1" turns notification on; "0", null or any other value
        // sets false. Non-room rows keep the bean's default of true.
        if ("room".equals(type)) {
            conversation.setNewMsgNotify("1".equals(getString(c, MSGSWITCH)));
            conversation.setGroupType(getString(c,GROUP_TYPE));
        } else if ("friends".equals(type)) {
            String remarkName =  getString(c, REMARK_NAME);
            // A non-empty remark name replaces the nick name set above; other non-room types keep
            // nick_name as read.
            if (!TextUtils.isEmpty(remarkName)) {
                conversation.setmNickname(remarkName);
            } else {
                conversation.setmNickname(nickName);
            }
        }
        return conversation;
    }

    /**
     * Fills only identity, unread count and the message object. Time, text, nickname, image, pin
     * and draft stay unset, so compareTo sees every such entry as unpinned with time 0.
     */
    public ChatConversation getSimpleBeanFromCursor(Cursor c) {
        ChatConversation conversation = new ChatConversation();
        String type = getString(c, CONVERSATION_TYPE);
        conversation.setmUsername(getString(c, USER_NAME));
        conversation.setmLastPacketId(getString(c, LAST_MSGID));
        conversation.setmPrivateLetterJid(getString(c, PRIVATE_LETTERJID));
        conversation.setmConversationType(type);
        conversation.setmUnreadCount(getInt(c, UNREAD_COUNT));
        BaseChatMessage message = getMsg(c);
        conversation.setmCmessage(message);
        return conversation;
    }

    /**
     * Text and time come ready-made from the lastMessage and lastMsgTime columns rather than from
     * the blob, although the blob is still decoded into mCmessage.
     */
    public ChatConversation getBeanFromCursorNew(Cursor c) {
        ChatConversation conversation = new ChatConversation();
        String type = getString(c, CONVERSATION_TYPE);
        conversation.setmUsername(getString(c, "username"));
        conversation.setmLastPacketId(getString(c, "last_msgid"));
        conversation.setmPrivateLetterJid(getString(c, "private_letterjid"));
        conversation.setmConversationType(type);
        conversation.setmUnreadCount(getInt(c, "unread_count"));
        conversation.setmLastMessage(getString(c,"lastMessage"));
        conversation.setmLastMsgTime(getLong(c,"lastMsgTime"));
        BaseChatMessage message = getMsg(c);
        conversation.setmCmessage(message);
        long stickTime = getLong(c, "toptime");
        conversation.setStickTime(stickTime);
        if (stickTime>0) {
            conversation.setStick(true);
        } else {
            conversation.setStick(false);
        }
        conversation.setmDraftContent(getString(c, "draft"));
        // Rooms and secret chats notify only on msg_switch "1", while the friend-like types below
        // notify unless it is exactly "0". A null switch therefore means on for them and off for
        // rooms. Public accounts keep the default notify, and any other type leaves name and image
        // null.
        if ("room".equals(type) || "secret".equals(type)) {
            conversation.setNewMsgNotify("1".equals(getString(c, "msg_switch")));
            conversation.setGroupType(getString(c,"group_type"));
            conversation.setmNickname(getString(c, "group_name"));
            conversation.setmUserHeadImg(getString(c,"group_image"));
        } else if ("friends".equals(type) ||"self".equals(type)||"private".equals(type)) {
            String nickName = getString(c, "friend_name");
            conversation.setmNickname(nickName);
            conversation.setmUserHeadImg(getString(c, "friend_image"));
            String remarkName =  getString(c,"friend_remark");
            if (!TextUtils.isEmpty(remarkName)) {
                conversation.setmNickname(remarkName);
            } else {
                conversation.setmNickname(nickName);
            }
            conversation.setNewMsgNotify(!"0".equals(getString(c, "msg_switch")));
        } else if ("public".equals(type)) {
            conversation.setmNickname(getString(c, "public_name"));
            conversation.setmUserHeadImg(getString(c,"public_image"));
        }
        return conversation;
    }


    public ChatConversation getForwardBeanFromCursorNew(Cursor c) {
        ChatConversation conversation = new ChatConversation();
        // The type comes from a column named "type", not conversation_type. Name and image are
        // taken from group_* columns whatever the type, and no unread count, pin, draft or message
        // is read.
        String type = getString(c, "type");
        conversation.setmUsername(getString(c, "username"));
        conversation.setmConversationType(type);
        conversation.setGroupType(getString(c,"group_type"));
        conversation.setmNickname(getString(c, "group_name"));
        conversation.setmUserHeadImg(getString(c,"group_image"));
        conversation.setmLastMsgTime(getLong(c,"lastMsgTime"));
        return conversation;
    }

    

    /**
     * The user name passes through JidManipulator's getUsername before storage. PRIVATE_LETTERJID
     * is written only when isPrivate is true, and LAST_MSG only when a message object is present,
     * so an update built without them leaves the stored values unchanged. A failed serialization
     * still puts its null result into LAST_MSG.
     */
    public ContentValues getContentValues(ChatConversation conversation,  boolean isPrivate) {
        ContentValues values = new ContentValues();		
        values.put(USER_NAME,
				JidManipulator.Factory.create().getUsername(conversation.getmUsername()));
        values.put(LAST_MSGID, conversation.getmLastPacketId());
        if (isPrivate) {
            values.put(PRIVATE_LETTERJID, conversation.getmPrivateLetterJid());
        }
        values.put(CONVERSATION_TYPE, conversation.getmConversationType());
        values.put(UNREAD_COUNT, conversation.getmUnreadCount());
        if (conversation.getmCmessage()!=null) {
            values.put(LAST_MSG, getByteFromMsg(conversation.getmCmessage()));
        }
        // getBeanFromCursor never reads last_msgcst back; it derives the time from the message
        // instead.
        values.put(LAST_MSGCST, conversation.getmLastMsgTime());
        return values;
    }

    public byte[] getByteFromMsg(BaseChatMessage message) {
        // Serializes the whole message object graph. Any non-serializable part makes writeObject
        // throw, which is caught and turns into a null return.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        byte[] bytes = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(message);
            // flush comes before toByteArray because ObjectOutputStream buffers block data, and
            // unflushed bytes would be missing from the array.
            oos.flush();
            bytes = baos.toByteArray();
            oos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }
        return bytes;
    }

    /**
     * Returns null for a null cursor, a null or zero-length blob, or any exception during reading
     * or the cast; exceptions are only logged. Otherwise the blob is expected to hold bytes
     * written by getByteFromMsg.
     */
    public BaseChatMessage getMsg(Cursor cursor) {
        BaseChatMessage msg = null;
        if (cursor!=null) {
            byte[] byteChatMsg = cursor.getBlob(cursor.getColumnIndex(LAST_MSG));
            if (byteChatMsg!=null && byteChatMsg.length>=1) {
                ByteArrayInputStream bais = new ByteArrayInputStream(byteChatMsg);
                ObjectInputStream ois;
                try {
                    ois = new ObjectInputStream(bais);
                    msg = (BaseChatMessage) ois.readObject();
                    ois.close();
                    bais.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }

    /**
     * Works like the two-argument form, except that LAST_MSGID is written only when updateNewMsgId
     * is true. A caller can then update counts or the message without replacing the stored last
     * message id.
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
        values.put(CONVERSATION_TYPE, conversation.getmConversationType());
        values.put(UNREAD_COUNT, conversation.getmUnreadCount());
        if (conversation.getmCmessage()!=null) {
            values.put(LAST_MSG, getByteFromMsg(conversation.getmCmessage()));
        }
        values.put(LAST_MSGCST, conversation.getmLastMsgTime());
        return values;
    }
}
