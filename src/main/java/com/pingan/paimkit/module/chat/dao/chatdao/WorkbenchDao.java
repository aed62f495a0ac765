/*
 * Reads and writes the work_bench table through WorkbenchColumns. Writes are a batch upsert run
 * inside one transaction and followed by a content-change notification, plus a delete of every
 * row. Reads are lookups by id and lists filtered on the text type column, where "0" marks a work
 * group. Each read runs queryWhere, turns rows into beans with getBeanFromCursor and closes the
 * cursor in finally. On an exception it logs it and returns whatever it has built so far: null,
 * empty or partial.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台（新版）
 */
public class WorkbenchDao extends BaseDao {

    private static final String TAG = WorkbenchDao.class.getSimpleName();

    /**
     * Set only by initColumn; the three overrides above it dereference this field.
     */
    private WorkbenchColumns workbenchColumns;

    public WorkbenchDao(DBHelper dbHelper) {
        super(dbHelper);
    }

    public WorkbenchDao(DBHelper dbHelper, Context context, Handler handler) {
        super(dbHelper, context, handler);
    }

    @Override
    protected String getTableName() {
        return workbenchColumns.getTableName();
    }

    @Override
    protected String[] getFieldNames() {
        return workbenchColumns.getFiedName();
    }

    @Override
    public Uri getTableContent() {
        return workbenchColumns.getTableContent();
    }

    @Override
    protected void initColumn() {
        // Creates the schema object whose table name, field names and URI the overrides return.
        workbenchColumns = new WorkbenchColumns();
    }

    /**
     * 外部调用，添加工作列表
     *
     * @param list
     */
    public boolean insertWorkList(List<WorkbenchBean> list) {
        boolean result = false;
        // A null list returns false before any transaction is started.
        if (list == null)
            return false;
        try {
            result = false;
            // All upserts below share this one transaction, which is closed in finally whether or
            // not it was marked successful.
            beginTransaction();
            for (WorkbenchBean workBean : list) {
                if (workBean != null) {
                    // Null beans are skipped; each non-null bean is updated or, when absent,
                    // inserted.
                    updateWork(workbenchColumns.getContentValues(workBean));
                }
            }
            // Observers are notified once per batch rather than once per row.
            notifyWhenGroupChanged();
            setTransactionSuccessful();
            // Reached only when every upsert and the notification finished without an exception.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction();
        }
        return result;
    }

    public void notifyWhenGroupChanged() {
        Context context = getContext();
        // Falls back to the application context when the DAO was built without one.
        if (context == null) {
            context = AppGlobal.getInstance().getApplicationContext();
        }
        // Passing null as the observer means no registered observer is left out of the change
        // notification.
        context.getContentResolver().notifyChange(WorkbenchColumns.CONTENT_URI, null);
    }

    /**
     * 删除所有工作台数据
     */
    public boolean deleteAllWorkbench() {
        int delete = delete(WorkbenchColumns.TABLE_NAME);
        // An already empty table gives false, the same result as a delete that removed nothing.
        return delete > 0;
    }

    /**
     * 更新工作状态，不存在则插入
     *
     * @param cv
     */
    public boolean updateWork(ContentValues cv) {
        // Updates the row whose workbench_id matches the value in cv; when no row changed, for
        // example a new id, the same values are inserted instead.
        long count = update(cv, WorkbenchColumns.WORKID);
        if (count == 0) {
            count = insert(cv);
        }

        // Also true when the fallback insert returns a positive result.
        return count > 0;
    }

    /**
     * 获取指定新版工作号Bean
     * 通过workBeanId
     *
     * @param wokerId
     */
    public WorkbenchBean getWork(String wokerId) {
        WorkbenchBean bean = null;
        Cursor cursor = null;
        try {
            cursor = queryWhere(WorkbenchColumns.WORKID + "=?", new String[]{wokerId});
            if (cursor == null) {
                return bean;
            }
            // Only the first matching row is read; null is returned when there is none or the
            // query fails.
            if (cursor.moveToFirst()) {
                bean = workbenchColumns.getBeanFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 获取新版工作号列表
     */
    public List<WorkbenchBean> getWorkList() {
        List<WorkbenchBean> lists = new ArrayList<WorkbenchBean>();
        Cursor cursor = null;
        try {
            // Passes an empty selection with no arguments, and each row the cursor returns becomes
            // a bean.
            cursor = queryWhere("", new String[]{});
            if (cursor == null) {
                return lists;
            }
            while (cursor.moveToNext()) {
                lists.add(workbenchColumns.getBeanFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }

    /**
     * 获取新版工作号列表、除去工作组
     * "type <> 0 "
     */
    public List<WorkbenchBean> getWorkListNoGroup() {
        List<WorkbenchBean> lists = new ArrayList<WorkbenchBean>();
        Cursor cursor = null;
        try {
            // Under SQL comparison rules a row whose type is NULL fails "<> '0'", so such rows are
            // left out of this list as well as out of getWorkGroupList.
            cursor = queryWhere(WorkbenchColumns.TYPE + " <> ?", new String[]{"0"});
            if (cursor == null) {
                return lists;
            }
            while (cursor.moveToNext()) {
                lists.add(workbenchColumns.getBeanFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }

    /**
     * 通过ID "workbench_id"
     *
     * @param workbench_id
     */
    public WorkbenchBean searchLocalWorkbenchById(String workbench_id) {
        Cursor cursor = null;
        WorkbenchBean bean = null;
        try {
            cursor = queryWhere("workbench_id = ?", new String[]{workbench_id});
            if (cursor == null) {
                return bean;
            }
            // Every row overwrites bean, so the last one wins; since workbench_id is the primary
            // key, at most one row can match.
            while (cursor.moveToNext()) {
                bean = workbenchColumns.getBeanFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * 获取本地工作组列表
     */
    public List<WorkbenchBean> getWorkGroupList() {
        List<WorkbenchBean> lists = new ArrayList<WorkbenchBean>();
        Cursor cursor = null;
        try {
            // type is a text column, so groups are matched against the string "0".
            cursor = queryWhere(WorkbenchColumns.TYPE + " = ?", new String[]{"0"});
            if (cursor == null) {
                return lists;
            }
            while (cursor.moveToNext()) {
                lists.add(workbenchColumns.getBeanFromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }

}
