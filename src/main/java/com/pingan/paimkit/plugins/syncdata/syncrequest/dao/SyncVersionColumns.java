/*
 * Describes the sync_version table to the database layer. The static map lists three integer
 * columns in insertion order, and only the key column is built with the extra true flag. The
 * overrides hand out the table name, the map, the content URI and the column names.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.dao;

import android.net.Uri;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sync_version table: per sync key the version the client holds and the newest the server
 * announced.
 */
public class SyncVersionColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "sync_version";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String SYNC_KEY = "sync_key";
    public static final String SYNC_CLIENT_VERSION = "sync_client_version";
    public static final String SYNC_SERVER_VERSION = "sync_server_version";

    /**
     * A LinkedHashMap keeps insertion order, so getFiedName returns sync_key, sync_client_version
     * and sync_server_version in that order.
     */
    private static final Map<String, DBProperty> mColumnMap = new LinkedHashMap<String, DBProperty>();

    static {
        mColumnMap.put(SYNC_KEY, new DBProperty(SYNC_KEY, DBProperty.PROPERTY_TYPE_INTEGER, true));
        mColumnMap.put(SYNC_CLIENT_VERSION, new DBProperty(SYNC_CLIENT_VERSION, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(SYNC_SERVER_VERSION, new DBProperty(SYNC_SERVER_VERSION, DBProperty.PROPERTY_TYPE_INTEGER));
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
        return mColumnMap.keySet().toArray(new String[mColumnMap.size()]);
    }
}
