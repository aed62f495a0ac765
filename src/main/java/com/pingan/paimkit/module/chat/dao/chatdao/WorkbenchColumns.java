/*
 * Describes the work_bench table: its column names, the CREATE_SQL that builds it, a static
 * registry of DBProperty entries, and conversion of WorkbenchBean to ContentValues and back. Both
 * converters and the registry cover the same twelve columns. Adding a column therefore means
 * updating the constant, CREATE_SQL, the property, the map entry and both converters together.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;

import java.util.Map;

/**
 *工作台（新版）
 */
public class WorkbenchColumns extends DatabaseColumns {

    /**
     * 工作ID
     */
    public static final String WORKID = "workbench_id";
    /**
     * 工作图标路径
     */
    public static final String IMAGEPATH = "image_path";
    /**
     * 工作名
     */
    public static final String WORKNAME = "work_name";
    /**
     * 工作链接
     */
    public static final String WORKURL = "work_url";
    /**
     * 工作类型 0 为工作组
     */
    public static final String TYPE = "type";
    /**
     * 所属工作组
     */
    public static final String WORKGROUP = "work_group";

    /**
     * 所属工作组名字
     */
    public static final String WORKGROUPNAME = "work_group_name";

    /**
     * 用户最多可添加的个数
     */
    public static final String MAXNUMBER = "maxnumber";
    /**
     * 用户已经选择的个数
     */
    public static final String PRDERNUMBER = "prdernumber";

    /**
     * 该工作下用户是否选择
     */
    public static final String WORKSTATE = "workstate";

    /**
     * 该工作默认操作状态
     */
    public static final String SELFWORK = "self_work";

    /**
     * 该工作 排序属性，决定该工作的显示顺序先后
     */
    public static final String SELFORDERNUM = "self_ordernum";

    /**
     * Used to build CREATE_SQL and CONTENT_URI, and returned by getTableName.
     */
    public static final String TABLE_NAME = "work_bench";

    /**
     * AUTHORITY is inherited from DatabaseColumns; WorkbenchDao notifies observers on this URI
     * after a bulk insert.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Because of "if not exists", running this again against an existing table changes nothing.
     * type and work_group are text, so queries compare them with strings such as "0". workbench_id
     * is the primary key, which is why WorkbenchDao.updateWork tries an update before inserting.
     */
    public static final String CREATE_SQL = "create table if not exists " +
            TABLE_NAME +
            "(" +
            WORKID + " text primary key," +
            IMAGEPATH + " text," +
            WORKNAME + " text," +
            WORKURL + " text," +
            TYPE + " text," +
            WORKGROUP + " text," +
            WORKGROUPNAME + " text," +
            MAXNUMBER + " integer," +
            PRDERNUMBER + " integer," +
            WORKSTATE + " integer," +
            SELFWORK + " integer," +
            SELFORDERNUM + " integer)";

    /**
     * Static, so every instance shares one registry, filled once by the static block below.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap;

    /**
     * define register field
     **/
    private static final DBProperty WORKID_PRO = new DBProperty(WORKID, DBProperty.PRPERTY_TYPE_STRING, true, false, true);
    private static final DBProperty IMAGEPATH_PRO = new DBProperty(IMAGEPATH, DBProperty.PRPERTY_TYPE_STRING);
    private static final DBProperty WORKNAME_PRO = new DBProperty(WORKNAME, DBProperty.PRPERTY_TYPE_STRING);
    private static final DBProperty WORKURL_PRO = new DBProperty(WORKURL, DBProperty.PRPERTY_TYPE_STRING);
    private static final DBProperty TYPE_PRO = new DBProperty(TYPE, DBProperty.PRPERTY_TYPE_STRING);
    private static final DBProperty WORKGROUP_PRO = new DBProperty(WORKGROUP, DBProperty.PRPERTY_TYPE_STRING);
    private static final DBProperty WORKGROUPNAME_PRO = new DBProperty(WORKGROUPNAME, DBProperty.PRPERTY_TYPE_STRING);
    /**
     * The five counter and state columns are registered as integers, matching their integer type
     * in CREATE_SQL.
     */
    private static final DBProperty MAXNUMBER_PTO = new DBProperty(MAXNUMBER, DBProperty.PROPERTY_TYPE_INTEGER);
    private static final DBProperty PRDERNUMBER_PTO = new DBProperty(PRDERNUMBER, DBProperty.PROPERTY_TYPE_INTEGER);
    private static final DBProperty WORKSTATE_PRO = new DBProperty(WORKSTATE, DBProperty.PROPERTY_TYPE_INTEGER);
    private static final DBProperty SELFWORK_PRO = new DBProperty(SELFWORK, DBProperty.PROPERTY_TYPE_INTEGER);
    private static final DBProperty SAELFORDERNUM_PRO = new DBProperty(SELFORDERNUM, DBProperty.PROPERTY_TYPE_INTEGER);

    static {
        // The initial capacity of 12 equals the number of entries put below, so the map does not
        // have to grow.
        mColumnMap = new ArrayMap<>(12);

        // Each key is the column name itself, which lets getFiedName derive the field list
        // straight from the key set.
        mColumnMap.put(WORKID, WORKID_PRO);
        mColumnMap.put(IMAGEPATH, IMAGEPATH_PRO);
        mColumnMap.put(WORKNAME, WORKNAME_PRO);
        mColumnMap.put(WORKURL, WORKURL_PRO);
        mColumnMap.put(TYPE, TYPE_PRO);
        mColumnMap.put(WORKGROUP, WORKGROUP_PRO);
        mColumnMap.put(WORKGROUPNAME, WORKGROUPNAME_PRO);
        mColumnMap.put(MAXNUMBER, MAXNUMBER_PTO);
        mColumnMap.put(PRDERNUMBER, PRDERNUMBER_PTO);
        mColumnMap.put(WORKSTATE, WORKSTATE_PRO);
        mColumnMap.put(SELFWORK, SELFWORK_PRO);
        mColumnMap.put(SELFORDERNUM, SAELFORDERNUM_PRO);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Uri getTableContent() {
        return CONTENT_URI;
    }

    @Override
    protected Map<String, DBProperty> getTableMap() {
        return mColumnMap;
    }

    @Override
    public String[] getFiedName() {
        // The names come from the map's key set, so their order follows ArrayMap's internal
        // hash-ordered storage, not the order of the put calls.
        return mColumnMap.keySet().toArray(new String[0]);
    }

    /**
     * Reads by column name through the inherited getString/getInt, so the cursor must already sit
     * on a row. Some bean names differ from the columns: image_path maps to iconUrl, work_url to
     * accessUrl and self_work to selfState. A new bean is always returned, never null.
     */
    public WorkbenchBean getBeanFromCursor(Cursor cursor) {
        WorkbenchBean bean = new WorkbenchBean();
        bean.setWorkid(getString(cursor, WORKID));
        bean.setIconUrl(getString(cursor, IMAGEPATH));
        bean.setWorkName(getString(cursor, WORKNAME));
        bean.setAccessUrl(getString(cursor, WORKURL));
        bean.setType(getString(cursor, TYPE));
        bean.setWorkGroup(getString(cursor, WORKGROUP));
        bean.setWorkGroupName(getString(cursor, WORKGROUPNAME));
        bean.setMaxNumber(getInt(cursor, MAXNUMBER));
        bean.setPrderNumber(getInt(cursor, PRDERNUMBER));
        bean.setWorkState(getInt(cursor, WORKSTATE));
        bean.setSelfState(getInt(cursor, SELFWORK));
        bean.setSelfOrderNum(getInt(cursor, SELFORDERNUM));
        return bean;
    }

    /**
     * Writes all twelve columns, including workbench_id, and WorkbenchDao uses the same values for
     * both its update and its insert.
     */
    public ContentValues getContentValues(WorkbenchBean bean) {
        ContentValues values = new ContentValues();
        values.put(WORKID, bean.getWorkid());
        values.put(IMAGEPATH, bean.getIconUrl());
        values.put(WORKNAME, bean.getWorkName());
        values.put(WORKURL, bean.getAccessUrl());
        values.put(TYPE, bean.getType());
        values.put(WORKGROUP, bean.getWorkGroup());
        values.put(WORKGROUPNAME, bean.getWorkGroupName());
        values.put(MAXNUMBER, bean.getMaxNumber());
        values.put(PRDERNUMBER, bean.getPrderNumber());
        values.put(WORKSTATE, bean.getWorkState());
        values.put(SELFWORK, bean.getSelfState());
        values.put(SELFORDERNUM, bean.getSelfOrderNum());
        return values;
    }
}
