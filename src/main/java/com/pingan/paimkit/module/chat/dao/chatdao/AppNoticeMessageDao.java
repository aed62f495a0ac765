/*
 * Provides access to app notices in the app_notice table, built on BaseDao's insert, update,
 * delete, queryWhere and rawQuery helpers. Every method goes through the AppNoticeMessageColumns
 * instance created in initColumn, which supplies column names and maps beans to ContentValues and
 * cursor rows back to beans. Notices are addressed by the pair of app id and notice id, and
 * updates, insert-or-update, single lookups and read-state changes all match on both. The list
 * queries sort by creation time, newest first, close their cursor in finally, and on an exception
 * return whatever they had collected.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * AppNoticeMessageDao 应用通知DAO.
 *
 */
public class AppNoticeMessageDao extends BaseDao {
    /**
     * Assigned only in initColumn; until that runs it is null, and every method below dereferences
     * it.
     */
    private AppNoticeMessageColumns mNoticeMessageColumns;
    final  String TAG = AppNoticeMessageDao.class.getSimpleName();

    public AppNoticeMessageDao(DBHelper helper) {
        super(helper);
    }

    public AppNoticeMessageDao(DBHelper helper, Context context, Handler mHandler) {
        super(helper, null, context, mHandler, null);
    }

    public AppNoticeMessageDao(DBHelper helper, SQLiteDatabase db) {
        super(helper, db);
    }

    /**
     * 保存应用通知
     *
     * @param bean 保存对象
     * @return 是否成功
     */
    public boolean insertAppNoticeMessage(ChatAppNotice bean) {
        // The packet id column is unique, so a bean whose packet id is already stored does not add
        // a new row.
        ContentValues values = mNoticeMessageColumns.toValues(bean);
        return insert(values) > 0;
    }

    /**
     * 根据appID和NoticeID更新通知内容
     */
    public boolean updateNotice(ChatAppNotice bean) {
        // The values come from toValues and hold every column, so a field left null in the bean
        // becomes null in each row matching the app id and notice id.
        ContentValues values = mNoticeMessageColumns.toValues(bean);
        long res = update(values, mNoticeMessageColumns.APP_ID + " = ? AND " +
                        mNoticeMessageColumns.NOTICE_ID + " = ?",
                new String[]{bean.getAppId(), bean.getNoticeID()});
        return res > 0;
    }

    /**
     * 根据appID和NoticeID插入或更新通知内容
     */
    public boolean insertOrUpdate(ChatAppNotice bean) {
        ContentValues values = mNoticeMessageColumns.toValues(bean);

        // The update runs first, and the insert happens only when no row matched. Example: the
        // first call for app "A" and notice "7" updates 0 rows and then inserts; a second call for
        // the same pair updates that row instead of adding another.
        long updated = update(values, mNoticeMessageColumns.APP_ID + " = ? AND " +
                        mNoticeMessageColumns.NOTICE_ID + " = ?",
                new String[]{bean.getAppId(), bean.getNoticeID()});

        if (updated == 0) {
            updated = insert(values);
        }
        return updated > 0;
    }

    /**
     * 查询所有历史通知
     *
     * @return 保存通知列表
     */
    public List<ChatAppNotice> getAllAppNoticeMessage() {
        List<ChatAppNotice> list = new ArrayList<ChatAppNotice>();
        // The LEFT JOIN keeps notices that have no matching workbench; their work_name is null, so
        // getBeanWithWorkbench keeps the stored app name.
        String sql = "SELECT a.*, w." + "work_name" + " FROM " + getTableName() + " a "
                + "LEFT JOIN work_bench w " + "ON a." + AppNoticeMessageColumns.APP_ID + " = w." + "workbench_id" + "  "
                + "ORDER BY a." + mNoticeMessageColumns.NOTICE_CST +" DESC";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(mNoticeMessageColumns.getBeanWithWorkbench(cursor));
                }
            }
        } catch (Exception e) {
            PALog.e("AppNoticeTrace", "查询应用通知出错:" + Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return list;
    }


    /**
     * 查询待办列表
     */
    public List<ChatAppNotice> getPendingAppNoticeWithWorkben() {

        // "Pending" means the status column holds 0, which is passed as the bound string "0".
        return getAppNoticeWithWorkben(AppNoticeMessageColumns.NOTICE_STATUS, String.valueOf(0));
    }


    /**
     * 查询应用通知
     */
    public List<ChatAppNotice> getAppNoticeWithWorkben(String where, String value) {
        List<ChatAppNotice> list = new ArrayList<ChatAppNotice>();

        // The where argument is placed into the SQL text as a column name, and only value is bound
        // as a parameter. Callers therefore pass a column constant such as APP_ID or
        // NOTICE_STATUS.
        String sql = "SELECT a.*, w." + "work_name" + " FROM " + getTableName() + " a "
                + "LEFT JOIN work_bench w " + "ON a." + AppNoticeMessageColumns.APP_ID + " = w." + "workbench_id" + " "
                + "WHERE " + where + " =? ORDER BY " + mNoticeMessageColumns.NOTICE_CST +" DESC";
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, new String[]{value});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(mNoticeMessageColumns.getBeanWithWorkbench(cursor));
                }
            }
        } catch (Exception e) {
            PALog.e("AppNoticeTrace", "查询应用通知出错:" + Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 根据appID和NoticeID查询
     *
     * @param appID    appID
     * @param noticeID NoticeID
     * @return 查询到的AppNotice
     */
    public ChatAppNotice getNoticeByAppIDAndNotice(String appID, String noticeID) {
        Cursor cursor = null;
        ChatAppNotice chatAppNotice = null;
        // An empty app id or notice id returns null at once, without querying.
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(noticeID)) {
            PALog.e(TAG, "parm error");
            return chatAppNotice;
        }
        try {
            cursor = queryWhere(mNoticeMessageColumns.APP_ID + " = ? AND " +
                    mNoticeMessageColumns.NOTICE_ID + " = ?", new String[]{appID, noticeID});
            // Only the first matching row is read; any further matches are ignored.
            if (cursor != null && cursor.moveToNext()) {
                chatAppNotice = mNoticeMessageColumns.getBeanFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return chatAppNotice;
    }

    /**
     * 根据appID获取应用通知
     *
     * @return 保存通知列表
     */
    public List<ChatAppNotice> getAppNoticeMessageByAppID(String appID) {

        return getAppNoticeWithWorkben(AppNoticeMessageColumns.APP_ID, appID);
    }

    /**
     * 根据应用名称获取应用通知
     *
     * @return 保存通知列表
     */
    public List<ChatAppNotice> getAppNoticeMessageByAppName(String appName) {
        // An empty name returns null, while a name with no matches returns an empty list, so
        // callers must handle both. There is no work_bench join here, so the match is against the
        // stored app name only.
        List<ChatAppNotice> list = null;
        if (TextUtils.isEmpty(appName)) {
            return list;
        }
        list = new LinkedList<ChatAppNotice>();
        Cursor cursor = null;
        try {
            // The ORDER BY clause is carried inside the selection text passed to queryWhere, after
            // the bound name condition.
            cursor = queryWhere(mNoticeMessageColumns.APP_NAME + " =? ORDER BY "
                    +mNoticeMessageColumns.NOTICE_CST + " DESC", new String[]{String.valueOf(appName)});
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(mNoticeMessageColumns.getBeanFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return list;
    }


    /**
     * 获取所有的应用名称
     */
    public List<String> getNoticeTypes() {
        List<String> nameList = new ArrayList<String>();
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        // DISTINCT collapses repeated names into one entry, and rows whose app name is null form a
        // single group of their own.
        builder.append("select distinct (").append(AppNoticeMessageColumns.APP_NAME)
                .append(") from ").append(getTableName());
        try {
            cursor = rawQuery(builder.toString(), null);
            while (cursor != null && cursor.moveToNext()) {
                nameList.add(cursor.getString(cursor.getColumnIndex(AppNoticeMessageColumns.APP_NAME)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return nameList;
    }

    /**
     * 获取未处理的应用通知
     *
     * @return 保存通知列表
     */
    public List<ChatAppNotice> getPendingAppNoticeMessage() {
        // Uses the same status-equals-"0" filter as getPendingAppNoticeWithWorkben but without the
        // work_bench join, so beans keep their stored app names.
        LinkedList<ChatAppNotice> list = new LinkedList<ChatAppNotice>();
        Cursor cursor = null;
        try {
            cursor = queryWhere(mNoticeMessageColumns.NOTICE_STATUS + " =? ORDER BY "
                    + mNoticeMessageColumns.NOTICE_CST +" DESC", new String[]{String.valueOf(0)});
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(mNoticeMessageColumns.getBeanFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 获取最近的一条应用通知
     *
     * @return 保存通知
     */
    public ChatAppNotice getLastNoticeByCST() {
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            // Sorts the whole table by creation time descending and reads only the first row. An
            // empty table, or an exception, falls through to return null.
            builder.append("SELECT ").append("*").append(" FROM ")
                    .append(getTableName()).append(" ORDER BY ").append(AppNoticeMessageColumns.NOTICE_CST).append(" DESC");

            cursor = rawQuery(builder.toString(),null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return mNoticeMessageColumns.getBeanFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            PALog.e("getLastNoticeByCST",Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return null;
    }

    /**
     * 根据应用id删除该应用所有通知
     *
     * @param appID 应用id
     * @return 是否删除成功
     */
    public boolean deleteNoticeByAppID(String appID) {
        // Removes every row with this app id and returns false when no row matched.
        return delete(mNoticeMessageColumns.APP_ID + " = ?", new String[]{appID}) > 0;
    }

    /**
     * 更新应用通知已读未读状态
     *
     * @param appID        应用id
     * @param noticeID     通知id
     * @param readStatus   已读状态
     * @return 是否更新成功
     */
    public boolean updateNoticeReadState(String appID, String noticeID, int readStatus) {
        // Rejects empty ids and negative statuses before touching the database.
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(noticeID) ||
                readStatus < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Only the read-status column is put into the values, so the update leaves all other
        // fields of the matched row unchanged.
        values.put(mNoticeMessageColumns.NOTICE_READ_STATUS, readStatus);
        long res = update(values, mNoticeMessageColumns.APP_ID + " = ? AND " +
                        mNoticeMessageColumns.NOTICE_ID + " = ?",
                new String[]{appID, noticeID});
        return res > 0;
    }

    @Override
    protected void initColumn() {
        mNoticeMessageColumns=new AppNoticeMessageColumns();
    }

    @Override
    protected String getTableName() {
        return mNoticeMessageColumns.getTableName();
    }

    @Override
    protected String[] getFieldNames() {
        // Returns the keys of the columns helper's static map, so it reflects exactly the columns
        // registered there.
        return mNoticeMessageColumns.getFiedName();
    }

    @Override
    public Uri getTableContent() {
        return mNoticeMessageColumns.getTableContent();
    }
}
