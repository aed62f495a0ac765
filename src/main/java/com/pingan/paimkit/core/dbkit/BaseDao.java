package com.pingan.paimkit.core.dbkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;

/**
 * Base of the kit's table DAOs: CRUD on the table that the subclass names through
 * getTableName(), on the DBHelper's database (or the one handed in, to share a transaction).
 */
public abstract class BaseDao {

    private static final String TAG = BaseDao.class.getSimpleName();

    protected DBHelper mDbHelper;

    protected SQLiteDatabase db;

    protected Context mContext;

    protected Handler mHandler;

    public BaseDao(DBHelper dbHelper) {
        this(dbHelper, null, null, null, null);
    }

    public BaseDao(DBHelper dbHelper, Context context, Handler handler) {
        this(dbHelper, null, context, handler, null);
    }

    public BaseDao(DBHelper dbHelper, SQLiteDatabase db) {
        this(dbHelper, db, null, null, null);
    }

    public BaseDao(DBHelper dbHelper, SQLiteDatabase db, Context context, Handler handler, Object arg) {
        this.mDbHelper = dbHelper;
        this.mContext = context;
        this.mHandler = handler;
        if (db == null && dbHelper != null) {
            db = dbHelper.getWritableDatabase();
        }
        this.db = db;
        initColumn(arg);
    }

    protected void initColumn() {
    }

    protected void initColumn(Object arg) {
        initColumn();
    }

    protected String getTableName() {
        return null;
    }

    protected String[] getFieldNames() {
        return null;
    }

    public Uri getTableContent() {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public SQLiteDatabase getWritableDatabase() {
        return db;
    }

    public SQLiteDatabase getReadableDatabase() {
        return db;
    }

    /**
     * Creates the table of the given columns if it is not there yet.
     *
     * @return true when the table was created now
     */
    protected boolean createTable(DatabaseColumns columns) {
        if (mDbHelper.isTableExists(db, columns.getTableName())) {
            return false;
        }
        try {
            mDbHelper.ExecSQL(db, columns.getTableCreateor());
        } catch (SQLiteException e) {
            if (!mDbHelper.isTableExists(db, columns.getTableName())) {
                throw e;
            }
            return false; // another thread opening the same new table made it in between
        }
        return true;
    }

    public long insert(ContentValues values) {
        return mDbHelper.insert(db, getTableName(), null, values);
    }

    public long replace(ContentValues values) {
        return mDbHelper.replace(db, getTableName(), null, values);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return mDbHelper.update(db, getTableName(), values, whereClause, whereArgs);
    }

    /**
     * Updates the row whose key columns hold the values given in values; without key columns the
     * table's first field is the key.
     */
    public int update(ContentValues values, String... primaryKey) {
        if ((primaryKey == null || primaryKey.length == 0) && getFieldNames() != null && getFieldNames().length > 0) {
            primaryKey = new String[]{getFieldNames()[0]};
        }
        return mDbHelper.update(db, getTableName(), values, primaryKey);
    }

    public int delete(String whereClause, String[] whereArgs) {
        return mDbHelper.delete(db, getTableName(), whereClause, whereArgs);
    }

    /**
     * Deletes the rows whose column holds the value.
     */
    public int delete(String columnName, String value) {
        return mDbHelper.delete(db, getTableName(), columnName + " = ?", new String[]{value});
    }

    public int delete(int id) {
        return mDbHelper.delete(db, getTableName(), id);
    }

    /**
     * Deletes every row of the named table.
     */
    public int delete(String tableName) {
        return mDbHelper.clearTable(db, tableName);
    }

    public int clearTable() {
        return mDbHelper.clearTable(db, getTableName());
    }

    public Cursor queryWhere(String whereClause, String[] whereArgs) {
        return mDbHelper.queryToHashMap(db, getTableName(), whereClause, whereArgs);
    }

    public Cursor query(String[] columns, String selection, String[] selectionArgs) {
        return mDbHelper.query(db, getTableName(), columns, selection, selectionArgs);
    }

    /**
     * Like query, for rows created before maxCreateTime (when given), at most limit rows. The
     * where clause may end with its own ORDER BY.
     */
    public Cursor query(String[] columns, String where, String[] selectionArgs, Long maxCreateTime, int limit) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns == null ? "*" : TextUtils.join(",", columns));
        sql.append(" FROM ").append(getTableName());
        String condition = where == null ? "" : where.trim();
        String[] args = selectionArgs;
        if (maxCreateTime != null && maxCreateTime > 0) {
            String rest = condition.toUpperCase().startsWith("AND ") || condition.toUpperCase().startsWith("ORDER ")
                    || condition.length() == 0 ? condition : "AND " + condition;
            condition = "msgCreateCST < ? " + rest;
            int count = selectionArgs == null ? 0 : selectionArgs.length;
            args = new String[count + 1];
            args[0] = String.valueOf(maxCreateTime);
            if (count > 0) {
                System.arraycopy(selectionArgs, 0, args, 1, count);
            }
        } else if (condition.toUpperCase().startsWith("AND ")) {
            condition = condition.substring(4);
        }
        if (condition.length() > 0) {
            sql.append(condition.toUpperCase().startsWith("ORDER ") ? " " : " WHERE ").append(condition);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return rawQuery(sql.toString(), args);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDbHelper.rawQuery(db, sql, selectionArgs);
    }

    public void beginTransaction() {
        mDbHelper.beginTransaction(db);
    }

    public void setTransactionSuccessful() {
        mDbHelper.setTransactionSuccessful(db);
    }

    public void endTransaction() {
        mDbHelper.endTransaction(db);
    }

    public boolean inTransaction() {
        return mDbHelper.inTransaction(db);
    }

    public void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Gives back this DAO's hold on the helper's connection (DBHelper counts its users).
     */
    public void closeDb() {
        try {
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        } catch (Exception e) {
            PALog.e(TAG, "closeDb " + e.getMessage());
        }
    }
}
