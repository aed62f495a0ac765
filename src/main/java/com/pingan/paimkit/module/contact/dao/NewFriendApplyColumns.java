/*
 * Describes the new_friends_contact table, which holds friend applications with the applicant's
 * profile fields and the application's state. It does so in two forms that must stay in step. The
 * first is an ordered map of column properties that the DatabaseColumns base reads through
 * getTableMap and getFiedName. The second is a CREATE_SQL statement that declares the same
 * columns. Every column, _id included, is stored as TEXT.
 */
package com.pingan.paimkit.module.contact.dao;

import android.net.Uri;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The new_friends_contact table: friend applications with the applicant's profile and the state
 * of the application.
 */
public class NewFriendApplyColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "new_friends_contact";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Here _id is a text column, not an integer one as in chat_keyword.
     */
    public static final String ID = "_id";
    public static final String USERNAME = "new_friend_username";
    public static final String NICKNAME = "new_friend_nickname";
    public static final String HEADICON = "new_friend_headicon";
    public static final String APPLY_STATE = "new_friend_apply_state";
    public static final String READ_STATE = "new_friend_read_state";
    public static final String SEX = "new_friend_sex";
    public static final String HEARTID = "new_friend_heartid";
    public static final String SIGNATURE = "new_friend_signature";
    public static final String REGION = "new_friend_region";
    public static final String SOURCE = "new_friend_source";
    public static final String GROUP = "new_friend_group";
    public static final String ROSTERSTATUS = "new_friend_rosterstatus";
    public static final String VERSION = "new_friend_version";
    public static final String USERTYPE = "new_friend_usertype";
    public static final String AUTHSTATUS = "new_friend_authstatus";
    public static final String APPLY_TIME = "new_friend_apply_time";

    /**
     * A LinkedHashMap keeps insertion order, so getFiedName lists _id first and then the sixteen
     * columns in the order of the array below.
     */
    private static final Map<String, DBProperty> mColumnMap = new LinkedHashMap<String, DBProperty>();

    static {
        // _id is registered as a string with no extra flags.
        mColumnMap.put(ID, new DBProperty(ID, DBProperty.PRPERTY_TYPE_STRING));
        // The other sixteen columns are all registered as strings in one loop. A new column needs
        // adding both here and to CREATE_SQL.
        for (String column : new String[]{USERNAME, NICKNAME, HEADICON, APPLY_STATE, READ_STATE, SEX, HEARTID,
                SIGNATURE, REGION, SOURCE, GROUP, ROSTERSTATUS, VERSION, USERTYPE, AUTHSTATUS, APPLY_TIME}) {
            mColumnMap.put(column, new DBProperty(column, DBProperty.PRPERTY_TYPE_STRING));
        }
    }

    /**
     * Declares no key or unique constraint, so nothing here stops two rows for the same applicant.
     * IF NOT EXISTS makes it harmless to run twice, but it never adds columns to a table that
     * already exists.
     */
    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " TEXT,"
            + USERNAME + " TEXT," + NICKNAME + " TEXT," + HEADICON + " TEXT," + APPLY_STATE + " TEXT,"
            + READ_STATE + " TEXT," + SEX + " TEXT," + HEARTID + " TEXT," + SIGNATURE + " TEXT,"
            + REGION + " TEXT," + SOURCE + " TEXT," + GROUP + " TEXT," + ROSTERSTATUS + " TEXT,"
            + VERSION + " TEXT," + USERTYPE + " TEXT," + AUTHSTATUS + " TEXT," + APPLY_TIME + " TEXT)";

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
        // A new array is built from the key set on each call, in insertion order.
        return mColumnMap.keySet().toArray(new String[mColumnMap.size()]);
    }
}
