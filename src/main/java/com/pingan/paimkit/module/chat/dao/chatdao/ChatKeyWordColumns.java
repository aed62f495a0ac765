/*
 * Describes the chat_keyword table to the DatabaseColumns base: its name, its content URI and an
 * ordered map of column properties. getFiedName turns that map into the column name array.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.net.Uri;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat_keyword table: the key words (with effects) synced from the server.
 */
public class ChatKeyWordColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "chat_keyword";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String ID = "_id";
    public static final String KEYWORD = "keyword";

    /**
     * A LinkedHashMap keeps insertion order, so column arrays list _id before keyword.
     */
    private static final Map<String, DBProperty> mColumnMap = new LinkedHashMap<String, DBProperty>();

    static {
        mColumnMap.put(ID, new DBProperty(ID, DBProperty.PROPERTY_TYPE_INTEGER, true, true));
        mColumnMap.put(KEYWORD, new DBProperty(KEYWORD, DBProperty.PRPERTY_TYPE_STRING));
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
        // A new array is built from the key set on each call, in the map's insertion order.
        return mColumnMap.keySet().toArray(new String[mColumnMap.size()]);
    }
}
