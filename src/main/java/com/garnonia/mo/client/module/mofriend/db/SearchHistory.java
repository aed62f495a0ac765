/*
 * Keeps per-user contact search history as rows behind a ContentProvider. Each instance maps one
 * row: restore fills it from a cursor, and toValues produces the columns to write. save updates
 * the row at its id URI, or inserts a new row and adopts the returned id. The static queries
 * return one user's entries newest first, either all of them or those whose content starts with a
 * prefix. deleteAll clears all of one user's rows.
 */
package com.garnonia.mo.client.module.mofriend.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索历史。
 */
public class SearchHistory implements SearchHistoryColumn {
    /**
     * -1 marks a record that is not yet stored; while it holds, save inserts and delete does
     * nothing.
     */
    private long id = -1; // 序号id
    private String content;
    private String userName;
    /**
     * Sort key for both queries, in descending order. save writes whatever the caller set and does
     * not stamp a time itself.
     */
    private long lastModification;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getLastModification() {
        return lastModification;
    }

    public void setLastModification(long lastModification) {
        this.lastModification = lastModification;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // String conversion of an entry yields just the search text, or null when content is
        // unset.
        return content;
    }

    @Override
    public Uri getUri() {
        // Row URI of the form CONTENT_URI/id; for example, id 12 gives .../search_historys/12.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        ContentValues values = toValues();
        if (id != -1) {
            ContentResolver resolver = context.getContentResolver();
            resolver.update(getUri(), values, null, null);
        } else {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(CONTENT_URI, values);
            // The insert URI ends with the new row id. Adopting it makes later saves update this
            // row instead of inserting another.
            setId(Long.parseLong(uri.getLastPathSegment()));
        }
    }

    @Override
    public void delete(Context context) {
        // Records that were never saved are ignored.
        if (id != -1) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(getUri(), null, null);
        }
    }

    @Override
    public void restore(Cursor cursor) {
        // Reads _id by its literal name; the cursor must contain all four columns.
        setId(cursor.getLong(cursor.getColumnIndex("_id")));
        setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
        setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
        setLastModification(cursor.getLong(cursor.getColumnIndex(LAST_MODIFICATION)));
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        // _id is left out, so the same values serve both insert and update.
        values.put(USER_NAME, getUserName());
        values.put(CONTENT, getContent());
        values.put(LAST_MODIFICATION, getLastModification());
        return values;
    }

    public static List<SearchHistory> queryAll(Context context, String userName) {
        List<SearchHistory> histories = new ArrayList<SearchHistory>();
        Cursor cursor = null;
        try {
            String selections = USER_NAME + "=?";
            // String.valueOf turns a null user name into the text "null" rather than SQL NULL, so
            // it matches rows whose user name is that string.
            String[] selectionArgs = {String.valueOf(userName)};
            String sortOrder = LAST_MODIFICATION + " desc";
            cursor = context.getContentResolver().query(CONTENT_URI, null, selections, selectionArgs,
                    sortOrder);
            // A null cursor gives an empty list. Any exception is printed, and the rows read up to
            // that point are returned.
            while (cursor != null && cursor.moveToNext()) {
                SearchHistory history = new SearchHistory();
                history.restore(cursor);
                histories.add(history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    public static List<SearchHistory> like(Context context, String userName, CharSequence like) {
        List<SearchHistory> histories = new ArrayList<SearchHistory>();
        Cursor cursor = null;
        try {
            String selections = USER_NAME + "=? AND " + CONTENT + " like ?";
            // Prefix match, because % is appended to the input: ab matches ab and abc. A % or _
            // typed by the user also acts as a wildcard.
            String[] selectionArgs = {String.valueOf(userName), like + "%"};
            String sortOrder = LAST_MODIFICATION + " desc";
            cursor = context.getContentResolver().query(CONTENT_URI, null, selections, selectionArgs,
                    sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                SearchHistory history = new SearchHistory();
                history.restore(cursor);
                histories.add(history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return histories;
    }

    public static void deleteAll(Context context, String userName) {
        // Removes every row for this user; unlike the queries, it does not catch exceptions from
        // the resolver.
        String selections = USER_NAME + "=?";
        String[] selectionArgs = {String.valueOf(userName)};
        context.getContentResolver().delete(CONTENT_URI, selections, selectionArgs);
    }
}
