/*
 * Reads and writes one row per sync key holding client and server version numbers, using the table
 * and column names from SyncVersionColumns. getTableName and the other overrides read mColumns,
 * which is set only in initColumn. getSyncVersion fills an IMSyncVersion from the row for its key,
 * leaving it untouched when there is none, and updateSyncVersion writes the object's current key
 * and versions through replace.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;

public class SyncVersionDao extends BaseDao {

    private SyncVersionColumns mColumns;

    public SyncVersionDao(DBHelper helper) {
        super(helper);
    }

    /**
     * 获取本地版本
     *
     * @param version
     */
    public void getSyncVersion(IMSyncVersion version) {
        if (version == null) {
            return;
        }
        Cursor cursor = null;
        try {
            String where = "sync_key = ?";
            cursor = this.queryWhere(where, new String[]{String.valueOf(version.getKey())});
            if (cursor == null) {
                return;
            }
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                long serverVersion = mColumns.getLong(cursor, "sync_server_version");
                long learVersion = mColumns.getLong(cursor, "sync_client_version");
                version.initValue(serverVersion, learVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e("SyncDao", Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean updateSyncVersion(IMSyncVersion version) {
        if (version == null) {
            return false;
        } else {
            ContentValues values = new ContentValues();
            values.put("sync_key", version.getKey());
            values.put("sync_client_version", version.getValue());
            values.put("sync_server_version", version.getServerValue());
            long _id = this.replace(values);
            // A negative id from replace is reported as failure.
            if (_id < 0) {
                return false;
            }
            return true;
        }

    }

    // 更新会话列表的本地版本号
    public boolean updateConversationClientVersation(String clientversion) {
        ContentValues values = new ContentValues();
        values.put("sync_key", IMSyncVersion.VERSION_SYNC_CONVERSATION_LIST);
        values.put("sync_client_version", clientversion);
        long _id = this.update(values);
        if (_id < 0) {
            return false;
        }
        return true;
    }


    @Override
    protected void initColumn() {
        mColumns = new SyncVersionColumns();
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
