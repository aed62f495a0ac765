/*
 * Reads and writes the conversation list keyed by peer user name, and every jid passes through
 * toUsername before it reaches SQL. Reads go through queryNew, which runs the SELECT_NEW join with
 * an optional WHERE clause and newest-first ordering, and maps each row with
 * ConversationColumns.getBeanFromCursorNew. Writes are single-column updates matched on user_name,
 * an update-then-insert upsert, and a batch of unread counts inside one transaction. mColumns is
 * created in initColumn and used by the mapping, the upsert, the last-message write and the
 * table-name overrides, so it must exist before those run.
 */
package com.pingan.paimkit.module.conversation.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list (table conversations), one row per peer user name, read together with
 * its chat setting (pin, draft, last message time) and the peer's name and picture.
 */
public class ConversationDao extends BaseDao {

    private static final String TAG = ConversationDao.class.getSimpleName();

    /**
     * Every column ConversationColumns.getBeanFromCursorNew reads.
     */
    private static final String SELECT_NEW = "SELECT c.user_name AS username, c.last_msgid AS last_msgid,"
            + " c.private_letterjid AS private_letterjid, c.conversation_type AS conversation_type,"
            + " c.unread_count AS unread_count, c.last_msg AS last_msg, cs.lastMessage AS lastMessage,"
            + " max(ifnull(cs.lastMsgTime, 0), ifnull(c.last_msgcst, 0)) AS lastMsgTime, cs.toptime AS toptime, cs.draft AS draft,"
            + " ifnull(g.msg_switch, f.message_disturb) AS msg_switch, g.group_type AS group_type,"
            + " g.nick_name AS group_name, g.image_path AS group_image, f.nick_name AS friend_name,"
            + " f.image_path AS friend_image, f.remark_name AS friend_remark, p.nick_name AS public_name,"
            + " p.image_path AS public_image"
            + " FROM conversations c LEFT JOIN chat_setting cs ON cs.user_name = c.user_name"
            + " LEFT JOIN groups_table g ON g.user_name = c.user_name"
            + " LEFT JOIN friends_contact f ON c.user_name IN (f.user_name, 'private_' || f.user_name)" // a private chat's is its friend's
            + " LEFT JOIN publicaccount_contact p ON p.user_name = c.user_name";

    private ConversationColumns mColumns;

    public ConversationDao(DBHelper dbHelper) {
        super(dbHelper);
    }

    public ConversationDao(DBHelper dbHelper, SQLiteDatabase db) {
        super(dbHelper, db);
    }

    public ConversationDao(DBHelper dbHelper, Context context, Handler handler) {
        super(dbHelper, context, handler);
    }

    /**
     * The stored key: the user name part of a jid.
     */
    static String toUsername(String jid) {
        // Only a value containing "@" is parsed. A plain user name, or null, is returned
        // unchanged.
        if (jid != null && jid.contains("@")) {
            return JidManipulator.Factory.create().getUsername(jid);
        }
        return jid;
    }

    /**
     * All conversations, newest first.
     */
    public List<ChatConversation> getNewAllConversation() {
        // Passes no WHERE clause and no arguments, so every row is returned, ordered by
        // lastMsgTime.
        return queryNew(null, null);
    }

    public List<ChatConversation> getPublicAccountConversations() {
        // Matches the literal conversation type "public".
        return queryNew("c.conversation_type = ?", new String[]{"public"});
    }

    /**
     * @return null when there is no conversation with the user
     */
    public ChatConversation getConversationByUsername(String jid) {
        List<ChatConversation> list = queryNew("c.user_name = ?", new String[]{toUsername(jid)});
        // When rows repeat, the first row of the newest-first result is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    private List<ChatConversation> queryNew(String where, String[] args) {
        List<ChatConversation> list = new ArrayList<ChatConversation>();
        Cursor cursor = null;
        try {
            // The WHERE clause is appended only when given. ORDER BY uses the lastMsgTime alias
            // from SELECT_NEW, so ties keep whatever order SQLite returns.
            String sql = SELECT_NEW + (where == null ? "" : " WHERE " + where) + " ORDER BY lastMsgTime DESC";
            cursor = rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                list.add(mColumns.getBeanFromCursorNew(cursor));
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read so far are returned. Callers therefore
            // cannot tell an error from an empty result.
            PALog.e(TAG, "queryNew " + e.getMessage());
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Updates the user's row, or inserts it when there is none.
     */
    public boolean insertOrUpdateConversation(ChatConversation conversation, boolean isPrivate) {
        ContentValues values = mColumns.getContentValues(conversation, isPrivate);
        // The update is matched on the user name already placed in the values by getContentValues,
        // so the key comes from the same source as the row.
        int count = update(values, ConversationColumns.USER_NAME + " = ?",
                new String[]{values.getAsString(ConversationColumns.USER_NAME)});
        if (count > 0) {
            return true;
        }
        // Inserts only when the update changed no row. The result is true when the insert returns
        // a value greater than 0.
        return insert(values) > 0;
    }

    /**
     * Sets the conversation's last message (id, time and the message itself).
     */
    public boolean updateLastMessage(String jid, String packetId, BaseChatMessage message) {
        ContentValues values = new ContentValues();
        values.put(ConversationColumns.LAST_MSGID, packetId);
        // With a null message only the id changes, and the previous last message and time stay.
        if (message != null) {
            values.put(ConversationColumns.LAST_MSG, mColumns.getByteFromMsg(message));
            values.put(ConversationColumns.LAST_MSGCST, message.getMsgCreateCST());
        }
        return update(values, ConversationColumns.USER_NAME + " = ?", new String[]{toUsername(jid)}) > 0;
    }

    public int getUnreadCountByUsername(String jid) {
        Cursor cursor = null;
        try {
            cursor = query(new String[]{ConversationColumns.UNREAD_COUNT}, ConversationColumns.USER_NAME + " = ?",
                    new String[]{toUsername(jid)});
            // A missing row reads as 0 unread.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            close(cursor);
        }
    }

    public boolean updateUnreadCountByUsername(String jid, int count) {
        ContentValues values = new ContentValues();
        values.put(ConversationColumns.UNREAD_COUNT, count);
        return update(values, ConversationColumns.USER_NAME + " = ?", new String[]{toUsername(jid)}) > 0;
    }

    /**
     * Writes each conversation's unread count, in one transaction.
     */
    public void batchUpdateUnreadCount(List<ChatConversation> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        // Every update inside the batch shares one transaction.
        beginTransaction();
        try {
            for (ChatConversation conversation : conversations) {
                updateUnreadCountByUsername(conversation.getmUsername(), conversation.getmUnreadCount());
            }
            // Reached only when no update threw. Otherwise endTransaction rolls back every count
            // in the batch.
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public boolean setClearTime(String jid, long clearTime) {
        ContentValues values = new ContentValues();
        values.put(ConversationColumns.CLEAR_TIME, clearTime);
        return update(values, ConversationColumns.USER_NAME + " = ?", new String[]{toUsername(jid)}) > 0;
    }

    /**
     * Drops the @-mention marker of the conversation.
     */
    public boolean deletePrivateLetterJidByUsername(String jid) {
        ContentValues values = new ContentValues();
        // Cleared to an empty string rather than NULL.
        values.put(ConversationColumns.PRIVATE_LETTERJID, "");
        return update(values, ConversationColumns.USER_NAME + " = ?", new String[]{toUsername(jid)}) > 0;
    }

    public boolean deleteConversationByUsername(String jid) {
        return delete(ConversationColumns.USER_NAME + " = ?", new String[]{toUsername(jid)}) > 0;
    }

    public void batchDeleteConversationByUsername(List<ChatConversation> conversations) {
        // A null list does nothing. Null entries and empty user names are skipped.
        if (conversations == null) {
            return;
        }
        // Each delete runs on its own, with no shared transaction, so a failure part way leaves
        // the earlier rows deleted.
        for (ChatConversation conversation : conversations) {
            if (conversation != null && !TextUtils.isEmpty(conversation.getmUsername())) {
                deleteConversationByUsername(conversation.getmUsername());
            }
        }
    }

    public boolean deleteAllConversation() {
        // True whenever clearTable returns zero or more, so clearing an already empty table counts
        // as success.
        return clearTable() >= 0;
    }

    @Override
    protected void initColumn() {
        // The only place mColumns is assigned, which the other overrides depend on.
        mColumns = new ConversationColumns();
    }

    @Override
    protected String getTableName() {
        return mColumns.getTableName();
    }

    @Override
    protected String[] getFieldNames() {
        return mColumns.getFiedName();
    }

    @Override
    public Uri getTableContent() {
        return mColumns.getTableContent();
    }
}
