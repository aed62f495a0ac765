package com.garnonia.mo.client.module.mochat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes one table of the app's content provider (ImProvider) through its uri; rows are
 * kept apart per user by the category column, whose value the subclass sets in mCategory.
 */
public abstract class BaseDataHelper {

    protected Context mContext;
    protected String mCategory;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    protected abstract Uri getContentUri();

    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }

    protected int delete(String where, String[] whereArgs) {
        return mContext.getContentResolver().delete(getContentUri(), where, whereArgs);
    }

    protected int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }
}
