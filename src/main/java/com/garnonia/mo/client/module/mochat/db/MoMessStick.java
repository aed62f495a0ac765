/*
 * Row model for message_stick, holding one user name per account, a pin flag and the last time
 * that flag changed. An instance starts with id NO_ID; save inserts through the content resolver
 * and records the returned row id, so later saves update that row and delete has a target.
 * restoreWithJid reads through the content provider, while batchQueryMoStickInfo runs raw SQL on
 * the default DatabaseHelper. Both catch exceptions, print them and return whatever rows were
 * read.
 */
package com.garnonia.mo.client.module.mochat.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.garnonia.mo.client.commons.db.DatabaseHelper;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class MoMessStick implements MessStickColumn {
    /**
     * NO_ID (-1) marks an object not yet stored; save and delete branch on it.
     */
    private long id = NO_ID;
    private String accountId;
    private String userName;
    private int isTop;//0否 1是置顶
    /**
     * Boxed, so toValues can write a null time when none was set.
     */
    private Long lastToppedTime;//最后一次置顶或取消置顶时间
    public MoMessStick() {
    }
    public Long getLastToppedTime() {
        return lastToppedTime;
    }
    public void setLastToppedTime(Long lastToppedTime) {
        this.lastToppedTime = lastToppedTime;
    }
    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public Uri getUri() {
        // For an unsaved object this yields an id of -1; save and delete only call it once id is
        // set.
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public void save(Context context) {
        if (id != NO_ID) {
            ContentValues values = toValues();
            context.getContentResolver().update(getUri(), values, null, null);
        } else {
            ContentValues values = toValues();
            Uri insert = context.getContentResolver().insert(CONTENT_URI, values);
            // Takes the new row id from the last segment of the returned URI; a null return or a
            // non-numeric segment throws here.
            long id2 = Long.parseLong(insert.getLastPathSegment());
            setId(id2);
        }
    }

    @Override
    public void delete(Context context) {
        if (id != NO_ID) {
            context.getContentResolver().delete(getUri(), null, null);
        }
    }

    @Override
    public void restore(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndex(ID)));
        setAccountId(cursor.getString(cursor.getColumnIndex(ACCOUNT_ID)));
        setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
        setIsTop(cursor.getInt(cursor.getColumnIndex(ISTOP)));
        setLastToppedTime(cursor.getLong(cursor.getColumnIndex(LASTTOPPEDTIME)));

    }


    /**
     * 通过jid和accountid获取自定义的该用户的置顶信息
     *
     * @param jid
     * @param accountId
     * @return 返回该用户的置顶信息
     */
    public static List<MoMessStick> restoreWithJid(Context context, String jid, String accountId) {
        List<MoMessStick> mlist = new ArrayList<MoMessStick>();
        Cursor cursor = null;
        try {
            // Builds "_account_id=?  and _user_name=?"; selectionArgs must follow the same order,
            // account id first.
            String selection = new StringBuilder(40).append(ACCOUNT_ID).append("=? ").append(" and ")
                    .append(USER_NAME).append("=?").toString();
            String[] selectionArgs = {accountId, jid
            };
            cursor = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            // A null cursor simply ends the loop, so a failed query yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                MoMessStick moMMessStick = new MoMessStick();
                moMMessStick.restore(cursor);
                mlist.add(moMMessStick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mlist;
    }

    @Override
    public ContentValues toValues() {
        // _id is left out, so the provider assigns it on insert and the URI selects the row on
        // update.
        ContentValues values = new ContentValues();
        values.put(ACCOUNT_ID, getAccountId());
        values.put(USER_NAME, getUserName());
        values.put(ISTOP, getIsTop());
        values.put(LASTTOPPEDTIME, getLastToppedTime());
        return values;
    }


    /**
     * 获取会话列表置顶信息的列表
     *
     * @param accountId 账号id
     * @param pallList  会话信息列表
     * @return
     */

    public List<MoMessStick> batchQueryMoStickInfo(long accountId, List<ChatConversation> pallList) {
        // Returning early on an empty list keeps makePlaceholders from throwing on zero.
        if (pallList == null || pallList.size() == 0) {
            return new ArrayList<MoMessStick>();
        }


        // With three conversations this reads "... _user_name in (?,?,?)", bound to {accountId,
        // name1, name2, name3}.
        String sql = "select * from message_stick where _account_id = ? and _user_name in (" + makePlaceholders(pallList.size()) + ")";
        DatabaseHelper defaultHelper = DatabaseHelper.getDefaultHelper();
        Cursor cursor = null;
        List<MoMessStick> moMMessSticks = new ArrayList<MoMessStick>();
        SQLiteDatabase db = defaultHelper.getReadableDatabase();
        try {
            String[] strings = mergeArray(String.valueOf(accountId), pallList);
            // The instanceof check passes for any non-null db, so the query goes through
            // SQLiteInstrumentation.
            cursor = db instanceof SQLiteDatabase ? SQLiteInstrumentation.rawQuery(db, sql, strings) : db.rawQuery(sql, strings);
            MoMessStick moMMessStick;
            // cursor is not null-checked here; a failure is caught below and the rows read so far
            // are returned.
            while (cursor.moveToNext()) {
                moMMessStick = new MoMessStick();
                moMMessStick.restore(cursor);
                moMMessSticks.add(moMMessStick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return moMMessSticks;
    }


    /**
     * 根据整形数字生成相应个数的?占位符
     *
     * @param len
     * @return
     */
    private static String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            // Capacity is exact: len 3 gives "?,?,?", which is 5 chars, and 3*2-1 is 5.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * 合并字符串数据
     *
     * @param jid
     * @param arrayList
     * @return
     */
    private static String[] mergeArray(String jid, List<ChatConversation> arrayList) {
        String[] mVal = null;
        if (arrayList != null) {
            // Slot 0 binds the _account_id placeholder; batchQueryMoStickInfo passes the account
            // id here, and each later slot takes one conversation user name.
            mVal = new String[arrayList.size() + 1];
            mVal[0] = jid;
            for (int i = 0; i < arrayList.size(); i++) {
                mVal[i + 1] = arrayList.get(i).getmUsername();
            }
        } else {
            // With no list, only the first argument is bound.
            mVal = new String[1];
            mVal[0] = jid;
        }
        return mVal;
    }
}
