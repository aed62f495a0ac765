/*
 * Describes the app_notice table and converts between its rows and ChatAppNotice objects. Static
 * constants hold the table name, content URI, column names and create statement. A static map
 * pairs each column name with a DBProperty, and getTableMap and getFiedName expose it to the
 * DatabaseColumns base. getBeanFromCursor reads the current cursor row into a new bean.
 * getBeanWithWorkbench does the same but lets a joined work_name value replace the app name.
 * toValues turns a bean into ContentValues for inserts and updates.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;

import java.util.Map;

public class AppNoticeMessageColumns extends DatabaseColumns {
    public static final String TABLE_NAME = "app_notice";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String _ID = "_id";
    public static final String NOTICE_PACKETID = "msgPacketId";
    public static final String NOTICE_FROM = "msgFrom";
    public static final String NOTICE_TO = "msgTo";
    public static final String NOTICE_CST = "msgCreateCST";
    public static final String APP_ID = "appId";
    public static final String APP_NAME = "appName";
    public static final String NOTICE_TIME = "noticeTime";
    public static final String NOTICE_CONTENT = "noticeContent";
    public static final String NOTICE_TITLE = "noticeTitle";
    public static final String NOTICE_TYPE = "noticeType";
    public static final String NOTICE_ID = "noticeId";
    public static final String NOTICE_STATUS = "noticeStatus";
    public static final String NOTICE_URL = "noticeUrl";
    public static final String NOTICE_READ_STATUS = "noticeReadStatus";

    /**
     * Static and filled once by the static block, so every instance shares the same map; its key
     * set is the field-name array returned by getFiedName.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>();

    static {
        // Only the _ID and NOTICE_PACKETID entries pass extra boolean flags to DBProperty; every
        // other column uses the two-argument form.
        mColumnMap.put(_ID, new DBProperty(_ID, DBProperty.PROPERTY_TYPE_INTEGER, false, true));
        mColumnMap.put(NOTICE_PACKETID, new DBProperty(NOTICE_PACKETID, DBProperty.PRPERTY_TYPE_STRING, true));
        mColumnMap.put(NOTICE_FROM, new DBProperty(NOTICE_FROM, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_TO, new DBProperty(NOTICE_TO, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_CST, new DBProperty(NOTICE_CST, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(NOTICE_TIME, new DBProperty(NOTICE_TIME, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(APP_ID, new DBProperty(NOTICE_URL, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(APP_NAME, new DBProperty(NOTICE_URL, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_CONTENT, new DBProperty(NOTICE_CONTENT, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_TITLE, new DBProperty(NOTICE_TITLE, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_TYPE, new DBProperty(NOTICE_TYPE, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_ID, new DBProperty(NOTICE_ID, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_STATUS, new DBProperty(NOTICE_STATUS, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_URL, new DBProperty(NOTICE_URL, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(NOTICE_READ_STATUS, new DBProperty(NOTICE_READ_STATUS, DBProperty.PROPERTY_TYPE_INTEGER));
    }

    /**
     * Because of "if not exists", the statement can run again without failing once the table
     * exists. The unique constraint on the packet id column means SQLite will not store a second
     * row with a packet id that is already present.
     */
    public static final String CREATE_SQL = "" +
            "create table if not exists " + TABLE_NAME +
            "(" + _ID + " integer primary key autoincrement," +

            NOTICE_PACKETID + " text unique," + //ID
            NOTICE_FROM + " text," +
            NOTICE_TO + " text," +
            NOTICE_CST + " text," +

            NOTICE_TIME + " text," +
            APP_ID + " text," +
            APP_NAME + " text," +
            NOTICE_CONTENT + " text," +

            NOTICE_TITLE + " text," +
            NOTICE_TYPE + " text," +
            NOTICE_ID + " text," +
            NOTICE_STATUS + " text," +
            NOTICE_URL + " text," +
            NOTICE_READ_STATUS + " integer" +
            ")";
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

    /**
     * Reads each column by name through the inherited getInt, getString and getLong helpers. The
     * cursor must already sit on a row and contain these columns. A fresh bean is built and
     * returned on every call, never null.
     */
    public ChatAppNotice getBeanFromCursor(Cursor cursor) {
        ChatAppNotice notice = new ChatAppNotice();
        notice.set_Id(getInt(cursor, _ID));
        notice.setMsgPacketId(getString(cursor, NOTICE_PACKETID));
        notice.setMsgFrom(getString(cursor, NOTICE_FROM));
        notice.setMsgTo(getString(cursor, NOTICE_TO));

        notice.setContent(getString(cursor, NOTICE_CONTENT));
        notice.setTitle(getString(cursor, NOTICE_TITLE));
        notice.setType(getString(cursor, NOTICE_TYPE));

        notice.setMsgCreateCST(getLong(cursor, NOTICE_CST));
        notice.setNoticeID(getString(cursor, NOTICE_ID));
        notice.setNoticeStatus(getString(cursor, NOTICE_STATUS));
        notice.setUrl(getString(cursor, NOTICE_URL));
        notice.setNoticeID(getString(cursor, NOTICE_ID));

        notice.setAppId(getString(cursor, APP_ID));
        notice.setNoticeTime(getLong(cursor, NOTICE_TIME));
        notice.setAppName(getString(cursor, APP_NAME));
        notice.setReadStatus(getInt(cursor, NOTICE_READ_STATUS));

        return notice;
    }

    /**
     * Expects a cursor from a query that also selects work_name, as the DAO's work_bench join
     * does. A non-empty work_name overrides the stored app name: a stored name "Mail" with
     * work_name "Inbox" yields "Inbox". A null or empty work_name, as produced when the left join
     * finds no workbench, keeps "Mail".
     */
    public ChatAppNotice getBeanWithWorkbench(Cursor cursor) {
        ChatAppNotice appNotice = getBeanFromCursor(cursor);
        if (appNotice != null) {
            String appName = getString(cursor, "work_name");
            if (!TextUtils.isEmpty(appName)) {
                appNotice.setAppName(appName);
            }
        }
        return appNotice;
    }

    /**
     * Never puts _id, so the database assigns it on insert and updates leave it alone. Every other
     * column is written from the bean, nulls included, so an update using these values overwrites
     * all stored fields of the matched rows. The bean must not be null.
     */
    public ContentValues toValues(ChatAppNotice bean) {
        ContentValues values = new ContentValues();
        values.put(NOTICE_PACKETID, bean.getMsgPacketId());
        values.put(NOTICE_FROM, bean.getMsgFrom());
        values.put(NOTICE_TO, bean.getMsgTo());
        values.put(NOTICE_CONTENT, bean.getContent());
        values.put(NOTICE_TITLE, bean.getTitle());
        values.put(NOTICE_TYPE, bean.getType());
        values.put(NOTICE_CST, bean.getMsgCreateCST());
        values.put(NOTICE_ID, bean.getNoticeID());
        values.put(NOTICE_STATUS, bean.getNoticeStatus());
        values.put(NOTICE_URL, bean.getUrl());
        values.put(NOTICE_ID, bean.getNoticeID());
        values.put(APP_ID, bean.getAppId());
        values.put(NOTICE_TIME, bean.getNoticeTime());
        values.put(APP_NAME, bean.getAppName());
        values.put(NOTICE_READ_STATUS, bean.getReadStatus());
        return values;
    }

    @Override
    public String[] getFiedName() {
        // Copies the column map's keys into a new array on each call, in the map's iteration
        // order.
        return mColumnMap.keySet().toArray(new String[]{});
    }
}
