/*
 * Serves seven SQLite tables (search history, components, a temporary component table, IM groups,
 * group members, pinned messages and a to-do list) as an Android content provider addressed by
 * URI. onCreate must run first: it fills the static UriMatcher with a code for each table path and
 * for each "/#" row path, and gets the shared database helper. Every query, insert, update and
 * delete maps the matched code to a table name, narrows row URIs to one _id with builderWhere, and
 * runs the SQLiteDatabase call. Writes notify the ContentResolver, and query cursors are
 * registered against the request URI so observers reload. applyBatch and bulkInsert wrap the
 * single-row methods in one transaction.
 */
package com.garnonia.mo.client.commons.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.db.IGroupColumn;
import com.garnonia.mo.client.module.mochat.db.IGroupMemberColumn;
import com.garnonia.mo.client.module.mochat.db.MoImContent;
import com.garnonia.mo.client.module.mochat.db.MoMessStick;
import com.garnonia.mo.client.module.mochat.db.TodoListColumn;
import com.garnonia.mo.client.module.mofriend.db.SearchHistoryColumn;
import com.garnonia.mo.client.module.moworkmain.db.MoComponet;

import java.util.ArrayList;

/**
 * Provider for search history, components, IM groups and members, pinned messages and the to-do list.
 */
@Instrumented
public class ImProvider extends ContentProvider {
    /**
     * Log tag built from the simple class name, so it reads "ImProvider".
     */
    public static final String TAG = ImProvider.class.getSimpleName();

    /**
     * Empty until init copies MoImContent.AUTHORITIE into it; every pattern in URI_MATCHER is
     * registered under this authority.
     */
    public String AUTHORITIE = "";
    /**
     * Null until init copies MoImContent.IM_CONTENT_URI into it; no provider method reads it.
     */
    public Uri CONTENT_URI = null;

    /**
     * Match codes come in pairs: the first marks a whole-table path and the second, one higher,
     * the same path with a numeric row id appended.
     */
    private static final int SEARCH_HISTORY = 202;
    private static final int SEARCH_HISTORY_ID = 203;

    private static final int COMPONET = 1101;
    private static final int COMPONET_ID = 1102;
    private static final int COMPONETTMP = 1103;
    private static final int COMPONETTMP_ID = 1104;
    private static final int IMCLOUD_GROUP = 1109;
    private static final int IMCLOUD_GROUP_ID = 1110;
    private static final int IMCLOUD_GROUP_MEMBER = 1111;
    private static final int IMCLOUD_GROUP_MEMBER_ID = 1112;
    private static final int IM_MESSAGE_ZHIDING = 1113;
    private static final int IM_MESSAGE_ZHIDING_ID = 1114;
    private static final int TODO_LIST = 1124;

    /**
     * Starts with no patterns, so any URI matched before init runs returns NO_MATCH and reaches
     * the default branch of each switch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Set in onCreate; every operation opens its database through it, so calls made before
     * onCreate would fail on the null field.
     */
    private DatabaseHelper openHelper;

    @Override
    public boolean onCreate() {
        // init runs before the helper is taken because it loads MoEnvironment with the context and
        // registers the URI patterns that every later call depends on.
        init();
        openHelper = DatabaseHelper.getDefaultHelper();
        return true;
    }

    /**
     * Copies the authority and base URI from MoImContent, then registers each table path and its
     * "/#" row path with the matcher; "#" only matches a path segment made of digits.
     */
    private void init() {
        MoEnvironment.getInstance().load(getContext());
        AUTHORITIE = MoImContent.AUTHORITIE;
        CONTENT_URI = MoImContent.IM_CONTENT_URI;

        // The literals 202 and 203 equal SEARCH_HISTORY and SEARCH_HISTORY_ID, so the switch cases
        // find these paths only while those values stay the same.
        URI_MATCHER.addURI(AUTHORITIE, "search_historys", 202);
        URI_MATCHER.addURI(AUTHORITIE, "search_historys/#", 203);

        URI_MATCHER.addURI(AUTHORITIE, "component", COMPONET);
        URI_MATCHER.addURI(AUTHORITIE, "component/#", COMPONET_ID);
        URI_MATCHER.addURI(AUTHORITIE, "componenttmp", COMPONETTMP);
        URI_MATCHER.addURI(AUTHORITIE, "componenttmp/#", COMPONETTMP_ID);
        URI_MATCHER.addURI(AUTHORITIE, "imcloud_group", IMCLOUD_GROUP);
        URI_MATCHER.addURI(AUTHORITIE, "imcloud_group/#", IMCLOUD_GROUP_ID);
        URI_MATCHER.addURI(AUTHORITIE, "imcloud_group_member", IMCLOUD_GROUP_MEMBER);
        URI_MATCHER.addURI(AUTHORITIE, "imcloud_group_member/#", IMCLOUD_GROUP_MEMBER_ID);
        URI_MATCHER.addURI(AUTHORITIE, "message_stick", IM_MESSAGE_ZHIDING);
        URI_MATCHER.addURI(AUTHORITIE, "message_stick/#", IM_MESSAGE_ZHIDING_ID);
        URI_MATCHER.addURI(AUTHORITIE, "todo_list", TODO_LIST);

    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so callers get no MIME type from this provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        long id = 0;
        Uri result = null;

        switch (URI_MATCHER.match(uri)) {
            case SEARCH_HISTORY:
                id = db.replace("search_historys", null, values);
                // SQLiteDatabase reports a failed insert or replace as id -1, and that id is
                // appended to the result URI and still notified like any other.
                result = ContentUris.withAppendedId(SearchHistoryColumn.CONTENT_URI, id);
                break;

            case COMPONET:
                id = db.insert("component", null, values);
                result = ContentUris.withAppendedId(MoComponet.CONTENT_URI, id);
                break;
            case COMPONETTMP:
                id = db.insert("componenttmp", null, values);
                result = ContentUris.withAppendedId(uri, id);
                break;

            case IMCLOUD_GROUP:
                id = db.replace("imcloud_groups", null, values);
                result = ContentUris.withAppendedId(IGroupColumn.CONTENT_URI, id);
                break;

            case IMCLOUD_GROUP_MEMBER:
                id = db.replace("imcloud_group_members", null, values);
                result = ContentUris.withAppendedId(IGroupMemberColumn.CONTENT_URI, id);
                break;

            case IM_MESSAGE_ZHIDING:
                id = db.insert("message_stick", null, values);
                result = ContentUris.withAppendedId(MoMessStick.CONTENT_URI, id);
                break;
            case TODO_LIST:
                id = db.insert("todo_list", null, values);
                result = ContentUris.withAppendedId(TodoListColumn.CONTENT_URI, id);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers receive the new row's URI, not the table URI; ContentResolver also delivers it
        // to observers of a parent URI that asked for descendant changes.
        notifyChange(result);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        int delete = 0;
        String tableName;
        tableName = "";
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_HISTORY:
                tableName = "search_historys";
                break;

            case SEARCH_HISTORY_ID:
                tableName = "search_historys";
                StringBuilder where_SEARCH_HISTORY = new StringBuilder();
                builderWhere(uri, selection, where_SEARCH_HISTORY);
                selection = where_SEARCH_HISTORY.toString();
                break;

            case COMPONET:
                tableName = "component";
                break;

            case COMPONET_ID:
                tableName = "component";
                StringBuilder where_component = new StringBuilder();
                builderWhere(uri, selection, where_component);
                selection = where_component.toString();
                break;

            case COMPONETTMP:
                tableName = "componenttmp";
                break;

            case COMPONETTMP_ID:
                tableName = "componenttmp";
                StringBuilder where_componentTmp = new StringBuilder();
                builderWhere(uri, selection, where_componentTmp);
                selection = where_componentTmp.toString();
                break;

            case IMCLOUD_GROUP:
                tableName = "imcloud_groups";
                break;

            case IMCLOUD_GROUP_ID:
                tableName = "imcloud_groups";
                StringBuilder where_group = new StringBuilder();
                builderWhere(uri, selection, where_group);
                selection = where_group.toString();
                break;

            case IMCLOUD_GROUP_MEMBER:
                tableName = "imcloud_group_members";
                break;

            case IMCLOUD_GROUP_MEMBER_ID:
                tableName = "imcloud_group_members";
                StringBuilder where_group_member = new StringBuilder();
                builderWhere(uri, selection, where_group_member);
                selection = where_group_member.toString();
                break;
            case IM_MESSAGE_ZHIDING:
                tableName = "message_stick";
                break;
            case IM_MESSAGE_ZHIDING_ID:
                tableName = "message_stick";
                StringBuilder where_stick_member = new StringBuilder();
                builderWhere(uri, selection, where_stick_member);
                selection = where_stick_member.toString();
                break;
            case TODO_LIST:
                tableName = "todo_list";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // tableName is always set at this point, because the only path that leaves it empty throws
        // first.
        delete = db.delete(tableName, selection, selectionArgs);

        // Observers are notified with the request URI only when at least one row was removed, so a
        // delete that matches nothing stays silent.
        if (delete > 0) {
            notifyChange(uri);
        }
        return delete;

    }

    /**
     * Appends "_id=<last path segment>" and then the caller's selection in parentheses, so both
     * conditions must hold. Example: .../component/42 with selection "type=?" gives "_id=42 AND
     * (type=?)". selectionArgs stay unchanged, so "?" placeholders can only come from the caller's
     * selection. The parentheses keep an OR inside the selection from escaping the _id condition.
     */
    private void builderWhere(Uri uri, String selection, StringBuilder where) {
        where.append("_id").append("=")
                .append(uri.getLastPathSegment());
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openHelper.getReadableDatabase();

        String tableName = "";
        Cursor query = null;
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_HISTORY:
                tableName = "search_historys";
                // search history is limited to the latest 15 rows
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, "15");
                break;

            case SEARCH_HISTORY_ID:
                tableName = "search_historys";
                StringBuilder where_SH = new StringBuilder();
                builderWhere(uri, selection, where_SH);
                selection = where_SH.toString();
                // A row URI already limits the result to the single row with that _id, so no row
                // cap is needed.
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case COMPONET:
                tableName = "component";
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case COMPONET_ID:
                tableName = "component";
                StringBuilder where_component = new StringBuilder();
                builderWhere(uri, selection, where_component);
                selection = where_component.toString();
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case COMPONETTMP:
                tableName = "componenttmp";
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case COMPONETTMP_ID:
                tableName = "componenttmp";
                StringBuilder where_componentTmp = new StringBuilder();
                builderWhere(uri, selection, where_componentTmp);
                selection = where_componentTmp.toString();
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case IMCLOUD_GROUP:
                tableName = "imcloud_groups";
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case IMCLOUD_GROUP_ID:
                tableName = "imcloud_groups";
                StringBuilder where_group = new StringBuilder();
                builderWhere(uri, selection, where_group);
                selection = where_group.toString();
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case IMCLOUD_GROUP_MEMBER:
                tableName = "imcloud_group_members";
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case IMCLOUD_GROUP_MEMBER_ID:
                tableName = "imcloud_group_members";
                StringBuilder where_group_member = new StringBuilder();
                builderWhere(uri, selection, where_group_member);
                selection = where_group_member.toString();
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IM_MESSAGE_ZHIDING:
                tableName = "message_stick";
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IM_MESSAGE_ZHIDING_ID:
                tableName = "message_stick";
                StringBuilder where_stick_member = new StringBuilder();
                builderWhere(uri, selection, where_stick_member);
                selection = where_stick_member.toString();
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case TODO_LIST:
                tableName = "todo_list";
                query = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (query != null) {
            // With the request URI as its notification URI, the cursor is told to reload when
            // notifyChange fires for that URI or for a URI beneath it.
            query.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return query;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int update = 0;
        String tableName = "";
        switch (URI_MATCHER.match(uri)) {
            case SEARCH_HISTORY:
                tableName = "search_historys";
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case SEARCH_HISTORY_ID:
                tableName = "search_historys";
                StringBuilder where_SEARCH_HISTORY = new StringBuilder();
                builderWhere(uri, selection, where_SEARCH_HISTORY);
                selection = where_SEARCH_HISTORY.toString();
                update = db.update(tableName, values, selection, selectionArgs);
                break;
            case COMPONET:
                tableName = "component";
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case COMPONET_ID:
                tableName = "component";
                StringBuilder where_component = new StringBuilder();
                builderWhere(uri, selection, where_component);
                selection = where_component.toString();
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case COMPONETTMP:
                tableName = "componenttmp";
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case COMPONETTMP_ID:
                tableName = "componenttmp";
                StringBuilder where_componentTmp = new StringBuilder();
                builderWhere(uri, selection, where_componentTmp);
                selection = where_componentTmp.toString();
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case IMCLOUD_GROUP:
                tableName = "imcloud_groups";
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case IMCLOUD_GROUP_ID:
                tableName = "imcloud_groups";
                StringBuilder where_group = new StringBuilder();
                builderWhere(uri, selection, where_group);
                selection = where_group.toString();
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case IMCLOUD_GROUP_MEMBER:
                tableName = "imcloud_group_members";
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case IMCLOUD_GROUP_MEMBER_ID:
                tableName = "imcloud_group_members";
                StringBuilder where_group_member = new StringBuilder();
                builderWhere(uri, selection, where_group_member);
                selection = where_group_member.toString();
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case IM_MESSAGE_ZHIDING:
                tableName = "message_stick";
                update = db.update(tableName, values, selection, selectionArgs);
                break;

            case IM_MESSAGE_ZHIDING_ID:
                tableName = "message_stick";
                StringBuilder where_stick_member = new StringBuilder();
                builderWhere(uri, selection, where_stick_member);
                selection = where_stick_member.toString();
                update = db.update(tableName, values, selection, selectionArgs);
                break;
            case TODO_LIST:
                tableName = "todo_list";
                builderWhere(uri, selection, new StringBuilder());
                update = db.update(tableName, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Unlike delete, observers are notified even when update returns 0 rows changed.
        notifyChange(uri);

        return update;
    }

    /**
     * getContext can return null when the provider is not attached yet, so the notification is
     * skipped then instead of throwing. A null observer means no observer is left out of the
     * notification.
     */
    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(uri, null);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ContentProviderResult[] results;
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        int length = 0;
        db.beginTransaction();
        try {
            length = valuesArray.length;
            for (int i = 0; i < length; i++) {
                insert(uri, valuesArray[i]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            length = 0;
        } finally {
            db.endTransaction();
        }
        return length;
    }


}
