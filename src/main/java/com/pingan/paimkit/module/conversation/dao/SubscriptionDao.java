/*
 * Reads and writes the subscription table, where each row is keyed by user_name and holds the last
 * message id, the unread count and a remove flag. The list queries join that table with
 * chat_setting for the last message, its time, the top time and the draft, and with
 * publicaccount_contact for the account's name and image. SubscriptionColumns turns each joined
 * row into a ChatConversation. Writes go through BaseDao's update, insert and delete on the one
 * table. Every method that takes a jid first passes it through ConversationDao.toUsername before
 * matching user_name.
 */
package com.pingan.paimkit.module.conversation.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations with subscription accounts (table subscription), which the conversation list
 * shows folded into one entry.
 */
public class SubscriptionDao extends BaseDao {

    private static final String TAG = SubscriptionDao.class.getSimpleName();

    /**
     * Every column SubscriptionColumns.getBeanFromCursorNew reads.
     */
    private static final String SELECT_NEW = "SELECT s.user_name AS username, s.last_msgid AS last_msgid,"
            + " s.private_letterjid AS private_letterjid, s.unread_count AS unread_count, s.remove_flag AS remove_flag,"
            + " cs.lastMessage AS lastMessage, cs.lastMsgTime AS lastMsgTime, cs.toptime AS toptime, cs.draft AS draft,"
            + " p.nick_name AS public_name, p.image_path AS public_image"
            + " FROM subscription s LEFT JOIN chat_setting cs ON cs.user_name = s.user_name"
            + " LEFT JOIN publicaccount_contact p ON p.user_name = s.user_name";

    /**
     * Set only in initColumn. If initColumn has not run, the table overrides and
     * insertOrUpdateSubscription throw a NullPointerException, while queryNew logs the failure and
     * returns an empty list.
     */
    private SubscriptionColumns mColumns;

    public SubscriptionDao(DBHelper dbHelper) {
        super(dbHelper);
    }

    public SubscriptionDao(DBHelper dbHelper, SQLiteDatabase db) {
        super(dbHelper, db);
    }

    /**
     * @param withoutRemoved     leave out the accounts the user removed from the list
     * @param onlySubscribeType  only accounts of the subscription type (subscribeType 0)
     */
    public List<ChatConversation> getAllSubscriptions(boolean withoutRemoved, boolean onlySubscribeType) {
        // The filter text and its arguments are built side by side, so each ? lines up with the
        // string at the same position. Example: with both flags true the filter is
        // "ifnull(s.remove_flag, 0) <> CAST(? AS INTEGER) AND ifnull(p.subscribeType, 0) = CAST(?
        // AS INTEGER)" and the arguments are {"1", "0"}. With both flags false there is no WHERE
        // clause and the argument array is empty.
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        // A null remove_flag counts as 0, so rows that were never flagged stay in. The argument is
        // bound as text, and the CAST makes it the integer 1. Because ifnull() gives no column
        // affinity, an uncast "1" would never equal an integer, and the test would keep every row.
        if (withoutRemoved) {
            where.append("ifnull(s.remove_flag, 0) <> CAST(? AS INTEGER)");
            args.add("1");
        }
        // An account with no publicaccount_contact row gets a null subscribeType through the LEFT
        // JOIN. ifnull turns that into 0, so such accounts count as the subscription type and are
        // kept.
        if (onlySubscribeType) {
            where.append(where.length() > 0 ? " AND " : "").append("ifnull(p.subscribeType, 0) = CAST(? AS INTEGER)");
            args.add("0");
        }
        return queryNew(where.length() > 0 ? where.toString() : null, args.toArray(new String[0]));
    }

    /**
     * The subscriptions that hold messages, newest first.
     */
    public List<ChatConversation> getAllSubscriptionsSession() {
        // Leaves out rows whose last_msgid is null or empty; the newest-first order comes from
        // queryNew.
        return queryNew("ifnull(s.last_msgid, '') <> ?", new String[]{""});
    }

    private List<ChatConversation> queryNew(String where, String[] args) {
        List<ChatConversation> list = new ArrayList<ChatConversation>();
        Cursor cursor = null;
        try {
            // lastMsgTime comes from chat_setting, so a subscription with no settings row has a
            // null time, and SQLite sorts nulls last under DESC.
            String sql = SELECT_NEW + (where == null ? "" : " WHERE " + where) + " ORDER BY lastMsgTime DESC";
            cursor = rawQuery(sql, args);
            while (cursor != null && cursor.moveToNext()) {
                list.add(mColumns.getBeanFromCursorNew(cursor));
            }
        } catch (Exception e) {
            // Any failure, including one partway through the rows, is logged and the rows read so
            // far are returned, so a caller cannot tell an error from a short or empty table.
            PALog.e(TAG, "queryNew " + e.getMessage());
        } finally {
            // Closes the cursor on both paths; close gets null when rawQuery threw before the
            // assignment.
            close(cursor);
        }
        return list;
    }

    public boolean insertOrUpdateSubscription(ChatConversation conversation, boolean isPrivate) {
        ContentValues values = mColumns.getContentValues(conversation, isPrivate);
        // Tries the update first, matching on the user name inside the built values. A new row is
        // inserted only when no existing row changed, so a repeated call updates the row instead
        // of adding a duplicate.
        int count = update(values, SubscriptionColumns.USER_NAME + " = ?",
                new String[]{values.getAsString(SubscriptionColumns.USER_NAME)});
        if (count > 0) {
            return true;
        }
        // Any insert result above zero counts as success.
        return insert(values) > 0;
    }

    /**
     * Copies the conversations into the subscription table.
     */
    public void batchSyncSubscription(List<ChatConversation> conversations) {
        // A null list does nothing. Null entries and entries with an empty user name are skipped,
        // and every other entry is written as its own update-or-insert with isPrivate true.
        if (conversations == null) {
            return;
        }
        for (ChatConversation conversation : conversations) {
            if (conversation != null && !TextUtils.isEmpty(conversation.getmUsername())) {
                insertOrUpdateSubscription(conversation, true);
            }
        }
    }

    public void batchRemoveSubscribePublicAccount(List<String> jids) {
        // A null list does nothing and empty jids are skipped. Each remaining jid is deleted on
        // its own, and the results are not checked.
        if (jids == null) {
            return;
        }
        for (String jid : jids) {
            if (!TextUtils.isEmpty(jid)) {
                deleteSubscribePublicAccount(jid);
            }
        }
    }

    public boolean deleteSubscribePublicAccount(String jid) {
        // True when at least one row with the converted user name was deleted.
        return delete(SubscriptionColumns.USER_NAME + " = ?", new String[]{ConversationDao.toUsername(jid)}) > 0;
    }

    /**
     * @return 1 when the user removed the account from the list
     */
    public int queryPublicAccountRemoveFlag(String jid) {
        Cursor cursor = null;
        try {
            // Unlike queryNew, there is no catch here, so a query failure reaches the caller. A
            // missing row yields 0, the same as a row that was never removed.
            cursor = query(new String[]{SubscriptionColumns.REMOVE_FLAG}, SubscriptionColumns.USER_NAME + " = ?",
                    new String[]{ConversationDao.toUsername(jid)});
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            close(cursor);
        }
    }

    public boolean removePublicAccount(String jid, boolean isRemove) {
        ContentValues values = new ContentValues();
        // Changes only an existing row. When no row exists for the jid, nothing is inserted and
        // false is returned.
        values.put(SubscriptionColumns.REMOVE_FLAG, isRemove ? 1 : 0);
        return update(values, SubscriptionColumns.USER_NAME + " = ?", new String[]{ConversationDao.toUsername(jid)}) > 0;
    }

    public boolean removeUnreadNum(String jid) {
        // Resets the count to 0 through the same update, so the result is false when the jid has
        // no row.
        return updateUnreadCountByUsername(jid, 0);
    }

    public int getUnreadCountByUsername(String jid) {
        Cursor cursor = null;
        try {
            // A missing row gives 0, and failures reach the caller, as in
            // queryPublicAccountRemoveFlag.
            cursor = query(new String[]{SubscriptionColumns.UNREAD_COUNT}, SubscriptionColumns.USER_NAME + " = ?",
                    new String[]{ConversationDao.toUsername(jid)});
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            close(cursor);
        }
    }

    public boolean updateUnreadCountByUsername(String jid, int count) {
        ContentValues values = new ContentValues();
        // Stores the count as given rather than adding it to the stored value; the result is false
        // when no row matches.
        values.put(SubscriptionColumns.UNREAD_COUNT, count);
        return update(values, SubscriptionColumns.USER_NAME + " = ?", new String[]{ConversationDao.toUsername(jid)}) > 0;
    }

    @Override
    protected void initColumn() {
        mColumns = new SubscriptionColumns();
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
