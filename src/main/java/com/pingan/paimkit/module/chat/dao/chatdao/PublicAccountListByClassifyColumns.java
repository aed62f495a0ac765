/*
 * Describes the table that links each public-account username to one classify value: its create
 * statement, content URI, column map and conversions to and from PublicAccount2ClassifyBean. The
 * map entries and the two conversion methods must list the same two columns for a row to
 * round-trip.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.PublicAccount2ClassifyBean;

import java.util.Map;

public class PublicAccountListByClassifyColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "public_account_list_by_classify";
    public static final String USERNAME = "user_name";
    public static final String CLASSIFY = "classify";

    /**
     * user_name is the primary key, so the table holds at most one classify per username, and a
     * second insert of the same username breaks that key constraint.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            USERNAME + " TEXT PRIMARY KEY UNIQUE NOT NULL" + "," +
            CLASSIFY + " TEXT" + ")";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Capacity 2 fits the two columns; getFiedName reads its keys in ArrayMap's hash order.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<>(2);


    static {
        mColumnMap.put(USERNAME, new DBProperty(USERNAME, DBProperty.PRPERTY_TYPE_STRING, true, false, true));
        mColumnMap.put(CLASSIFY, new DBProperty(CLASSIFY, DBProperty.PRPERTY_TYPE_STRING));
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
     * Reads both columns by name from the cursor's current row, so the caller must position the
     * cursor first.
     */
    public PublicAccount2ClassifyBean getBeanFromCursor(Cursor cursor) {
        PublicAccount2ClassifyBean publicAccount2ClassifyBean = new PublicAccount2ClassifyBean();
        publicAccount2ClassifyBean.setUsername(getString(cursor, USERNAME));
        publicAccount2ClassifyBean.setClassify(getString(cursor, CLASSIFY));
        return publicAccount2ClassifyBean;
    }

    public ContentValues getContentValues(PublicAccount2ClassifyBean classifyBean) {
        ContentValues values = new ContentValues();
        values.put(USERNAME, classifyBean.getUsername());
        values.put(CLASSIFY, classifyBean.getClassify());
        return values;
    }

}
