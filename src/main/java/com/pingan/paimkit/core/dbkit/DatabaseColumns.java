package com.pingan.paimkit.core.dbkit;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pingan.core.im.client.db.IMClientDBHelper;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for table definitions.
 * Each table should extend this class and implement its abstract methods.
 */
public abstract class DatabaseColumns implements BaseColumns {
    public static final String TAG = DatabaseColumns.class.getSimpleName();

    /**
     * Represents a unique string value that qualifies the content with some
     * authority.
     */
    public static final String AUTHORITY = IMClientDBHelper.getHelper(PMDataManager.getInstance().getContext()).getAuthority();

    /**
     * Gets a content name that identifies the table.
     *
     * @return The table name with this name as a defined, non-null String
     * value.
     */
    public abstract String getTableName();

    protected abstract Map<String, DBProperty> getTableMap();

    /**
     * Gets a content uniform resource identifier (URI) that identifies the
     * content.
     *
     * @return The content name as a defined, non-null Uri value.
     */
    public abstract Uri getTableContent();

    /**
     * Gets a array of strings that identifies the columns of content.
     *
     * @return String field name as a defined, non-null String [] value.
     */
    public abstract String[] getFiedName();

    /**
     * Gets a sql string that identify create table SQL.
     *
     * @return The CREATE TABLE statement for this table.
     */
    public String getTableCreateor() {
        String sql = getTableCreator(getTableName(), getTableMap());
        DBLog.d(TAG, sql);
        return sql;
    }

    /**
     * Builds "CREATE TABLE name( col def,col def)" in the map's iteration order. A single primary
     * key stays inside its column text. Two or more become one table-level clause, e.g. pk a, pk
     * b, c gives "CREATE TABLE t( a ..,b ..,c ..,PRIMARY KEY(a,b))".
     */
    public static String getTableCreator(String tableName, Map<String, DBProperty> fields) {
        StringBuilder creator = new StringBuilder();

        creator.append("CREATE TABLE ").append(tableName).append("( ");

        List<DBProperty> primaryKeys = new ArrayList<>();

        Set<Map.Entry<String, DBProperty>> entries = fields.entrySet();

        for (Map.Entry<String, DBProperty> entry : entries) {
            if (entry.getValue().isPrimaryKey()) {
                primaryKeys.add(entry.getValue());
            }
        }

        for (Map.Entry<String, DBProperty> entry : entries) {
            DBProperty property = entry.getValue();
            // This clears the flags on the caller's DBProperty objects before their column text is
            // read, and they stay cleared. A second call with the same map therefore finds no
            // primary keys.
            if (primaryKeys.size() > 1 && property.isPrimaryKey()) {
                property.setmPrimaryKey(false);
                property.setmUnique(false);
            }
            creator.append(entry.getKey()).append(" ");
            creator.append(property.getValue());
            creator.append(",");
        }

        if (primaryKeys.size() > 1) { // 多主键
            creator.append("PRIMARY KEY(");
            for (int i = 0; i < primaryKeys.size(); i++) {
                // The clause uses each property's own getKey(), not the map key.
                creator.append(primaryKeys.get(i).getKey());
                if (i < primaryKeys.size() - 1) {
                    creator.append(",");
                }
            }
            creator.append(")");
        } else {
            // With zero or one key, this drops the loop's trailing comma. An empty map loses the
            // space instead, giving "CREATE TABLE t()".
            creator = new StringBuilder(creator.substring(0, creator.length() - 1));
        }

        creator.append(")");

        return creator.toString();
    }

    /**
     * Each helper looks up the index by name. getColumnIndexOrThrow throws
     * IllegalArgumentException when the column is not in the cursor's projection.
     */
    public byte[] getBlob(Cursor cursor, String colmnName) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(colmnName));
    }

    public String getString(Cursor cursor, String colmnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(colmnName));
    }

    public short getShort(Cursor cursor, String colmnName) {
        return cursor.getShort(cursor.getColumnIndexOrThrow(colmnName));
    }

    public int getInt(Cursor cursor, String colmnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(colmnName));
    }

    public long getLong(Cursor cursor, String colmnName) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(colmnName));
    }

    public float getFloat(Cursor cursor, String colmnName) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(colmnName));
    }

    public double getDouble(Cursor cursor, String colmnName) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(colmnName));
    }

    public boolean isNull(Cursor cursor, String colmnName) {
        return cursor.isNull(cursor.getColumnIndexOrThrow(colmnName));
    }
}
