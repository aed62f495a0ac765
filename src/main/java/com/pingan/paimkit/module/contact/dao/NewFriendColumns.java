/*
 * Maps the newfriend_table table to and from NewFriendRequestInfo. getBeanFromCursor reads a row
 * by column name through the base class helpers. getContentValues builds the values that
 * NewFriendDao writes, filling in the id and, when the bean has none, the time.
 */
package com.pingan.paimkit.module.contact.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The newfriend_table table: one friend request per user name.
 */
public class NewFriendColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "newfriend_table";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String ID = "_id";
    public static final String USER_NAME = "user_name";
    public static final String ROSTER_STATUS = "roster_status";
    public static final String READ_STATUS = "read_status";
    public static final String UPDATE_TIME = "update_time";
    public static final String MESSAGE = "message";

    /**
     * A LinkedHashMap keeps the registration order for getFiedName.
     */
    private static final Map<String, DBProperty> mColumnMap = new LinkedHashMap<String, DBProperty>();

    static {
        mColumnMap.put(ID, new DBProperty(ID, DBProperty.PRPERTY_TYPE_STRING, true));
        // user_name is registered with its own set of flags, separate from _id's.
        mColumnMap.put(USER_NAME, new DBProperty(USER_NAME, DBProperty.PRPERTY_TYPE_STRING, false, false, true));
        mColumnMap.put(ROSTER_STATUS, new DBProperty(ROSTER_STATUS, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(READ_STATUS, new DBProperty(READ_STATUS, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(UPDATE_TIME, new DBProperty(UPDATE_TIME, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MESSAGE, new DBProperty(MESSAGE, DBProperty.PRPERTY_TYPE_STRING));
    }

    public NewFriendRequestInfo getBeanFromCursor(Cursor cursor) {
        NewFriendRequestInfo info = new NewFriendRequestInfo();
        info.setUsername(getString(cursor, USER_NAME));
        info.setMessage(getString(cursor, MESSAGE));
        info.setReadStatus(getInt(cursor, READ_STATUS));
        // The stored int is boxed into the bean's Integer roster status.
        info.setRosterStatus(getInt(cursor, ROSTER_STATUS));
        // Read as a long to match the millisecond value getContentValues writes.
        info.setTime(getLong(cursor, UPDATE_TIME));
        return info;
    }

    /**
     * The user name is also the row id.
     */
    public ContentValues getContentValues(NewFriendRequestInfo info) {
        ContentValues values = new ContentValues();
        // _id is given the user name, so a row's id and user name always match.
        values.put(ID, info.getUsername());
        values.put(USER_NAME, info.getUsername());
        values.put(MESSAGE, info.getMessage());
        values.put(READ_STATUS, info.getReadStatus());
        // A null roster status is written as SQL NULL.
        values.put(ROSTER_STATUS, info.getRosterStatus());
        // The bean's time is kept when positive, for example 5000 stays 5000. A time of 0 or less
        // becomes System.currentTimeMillis().
        values.put(UPDATE_TIME, info.getTime() > 0 ? info.getTime() : System.currentTimeMillis());
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Map<String, DBProperty> getTableMap() {
        return mColumnMap;
    }

    @Override
    public Uri getTableContent() {
        return CONTENT_URI;
    }

    @Override
    public String[] getFiedName() {
        // A new array is built from the key set on each call, in registration order.
        return mColumnMap.keySet().toArray(new String[mColumnMap.size()]);
    }
}
