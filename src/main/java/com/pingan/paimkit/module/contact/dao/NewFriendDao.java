/*
 * Reads and writes received friend requests through the BaseDao helpers, with rows built by
 * NewFriendColumns. The mColumns field is created in initColumn and is used by insertRequestInfo,
 * getTableName, getFieldNames and getTableContent, so it must exist before those run. Unread state
 * is the read_status column: 0 counts as unread and clearUnread turns it into 1.
 */
package com.pingan.paimkit.module.contact.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;

/**
 * The friend requests received (newfriend_table), one per user name.
 */
public class NewFriendDao extends BaseDao {

    private NewFriendColumns mColumns;

    public NewFriendDao(DBHelper dbHelper) {
        super(dbHelper);
    }

    public NewFriendDao(DBHelper dbHelper, Context context, Handler handler) {
        super(dbHelper, context, handler);
    }

    public boolean isExist(String username) {
        Cursor cursor = null;
        try {
            cursor = query(new String[]{NewFriendColumns.USER_NAME}, NewFriendColumns.USER_NAME + " = ?", new String[]{username});
            // True when at least one row matches. The cursor is closed in finally, including when
            // query throws.
            return cursor != null && cursor.moveToFirst();
        } finally {
            close(cursor);
        }
    }

    public boolean insertRequestInfo(NewFriendRequestInfo info) {
        // A null bean or user name returns false without touching the database.
        if (info == null || info.getUsername() == null) {
            return false;
        }
        // Written with replace, and success is a result greater than 0.
        return replace(mColumns.getContentValues(info)) > 0;
    }

    /**
     * Replaces the message of a stored request.
     */
    public boolean updateMessage(String username, String message) {
        ContentValues values = new ContentValues();
        values.put(NewFriendColumns.MESSAGE, message);
        // Also moves update_time to now. When no row matches, nothing is inserted and the result
        // is false.
        values.put(NewFriendColumns.UPDATE_TIME, System.currentTimeMillis());
        return update(values, NewFriendColumns.USER_NAME + " = ?", new String[]{username}) > 0;
    }

    /**
     * @return the number of requests not read yet (read status 0)
     */
    public int getUnreadCount() {
        Cursor cursor = null;
        try {
            // Counts rows whose read status is 0, with the "0" passed as a bound argument.
            cursor = rawQuery("SELECT COUNT(*) FROM " + getTableName() + " WHERE " + NewFriendColumns.READ_STATUS + " = ?",
                    new String[]{"0"});
            // Gives 0 when the cursor is null or empty.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            close(cursor);
        }
    }

    public void clearUnread() {
        ContentValues values = new ContentValues();
        values.put(NewFriendColumns.READ_STATUS, 1);
        // Flips every unread row to read at once. The number of rows changed is not returned.
        update(values, NewFriendColumns.READ_STATUS + " = ?", new String[]{"0"});
    }

    @Override
    protected void initColumn() {
        // The only place mColumns is assigned, which the table-name and field-name overrides
        // depend on.
        mColumns = new NewFriendColumns();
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
