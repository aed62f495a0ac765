/*
 * Describes the groups_table schema and converts between its rows and GroupContact beans. A static
 * map ties each column name to a DBProperty, and getTableMap and getFiedName expose it to the
 * DatabaseColumns base. getBeanFromCursor reads a row into a bean, and getContentValues builds the
 * values for writing one. Several booleans use stored encodings: local is 1 or -1, name_status and
 * msg_switch are "1" or "0", and address_book is inverted, with "0" meaning true.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.GroupContact;

import java.util.Map;

public class GroupColumns extends DatabaseColumns {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "groups_table";
    /**
     * CONTENT_URI
     */
    public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public final static String ADDRESSBOOK = "address_book";

    public static final String GROUP_ID = "user_name";
    public static final String NICK_NAME = "nick_name";
    public static final String PASSWORD = "password";
    public static final String IMAGE_PATH = "image_path";
    public static final String GROUP_TYPE = "group_type";
    public static final String LOCAL = "local";
    public static final String MAX_NUMBER = "max_number";
    public static final String CURRENT_NUMBER = "current_number";
    public static final String NAMESTATUS = "name_status";
    public static final String MSGSWITCH = "msg_switch";
    public static final String VERSION = "version";
    public static final String GVERSION = "gversion";

    /**
     * The initial capacity of 13 matches the thirteen columns put in the static block below.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>(
            13);

    static {
        mColumnMap.put(GROUP_ID, new DBProperty(GROUP_ID, DBProperty.PRPERTY_TYPE_STRING, true, false,
                true));
        mColumnMap.put(NICK_NAME, new DBProperty(NICK_NAME, DBProperty.PRPERTY_TYPE_STRING,
                false, false, false, true, null));
        mColumnMap.put(PASSWORD, new DBProperty(PASSWORD, DBProperty.PRPERTY_TYPE_STRING, false, false, false, false,
                null));
        mColumnMap.put(IMAGE_PATH, new DBProperty(IMAGE_PATH, DBProperty.PRPERTY_TYPE_STRING, null));
        mColumnMap.put(GROUP_TYPE, new DBProperty(GROUP_TYPE, DBProperty.PRPERTY_TYPE_STRING, false, false,
                false, true, "0"));
        mColumnMap.put(LOCAL, new DBProperty(LOCAL, DBProperty.PROPERTY_TYPE_INTEGER, "1"));
        mColumnMap.put(MAX_NUMBER, new DBProperty(MAX_NUMBER, DBProperty.PROPERTY_TYPE_INTEGER,
                false, false, false, true, null));
        mColumnMap.put(CURRENT_NUMBER, new DBProperty(CURRENT_NUMBER, DBProperty.PROPERTY_TYPE_INTEGER, null));
        mColumnMap.put(NAMESTATUS, new DBProperty(NAMESTATUS, DBProperty.PRPERTY_TYPE_STRING, "0"));
        mColumnMap.put(MSGSWITCH, new DBProperty(MSGSWITCH, DBProperty.PRPERTY_TYPE_STRING, "1"));
        mColumnMap.put(ADDRESSBOOK, new DBProperty(ADDRESSBOOK, DBProperty.PRPERTY_TYPE_STRING, "1"));
        mColumnMap.put(VERSION, new DBProperty(VERSION, DBProperty.PRPERTY_TYPE_STRING, "0"));
        mColumnMap.put(GVERSION, new DBProperty(GVERSION, DBProperty.PRPERTY_TYPE_STRING, "0"));

    }

    /**
     * 通过游标获取group实体
     * 
     * @param cursor 游标对象
     * @return 实体
     */
    public GroupContact getBeanFromCursor(Cursor cursor) {

        GroupContact groupContact = new GroupContact();
        groupContact.setGroupId(getString(cursor, GROUP_ID));
        groupContact.setNickname(getString(cursor, NICK_NAME));
        groupContact.setImagePath(getString(cursor, IMAGE_PATH));
        groupContact.setPassword(getString(cursor, PASSWORD));
        // The stored string is converted to the bean's group type by CommonUtils.getGroupType;
        // getContentValues converts back with getGroupServerType.
        groupContact.setGroupType(CommonUtils.getGroupType(getString(cursor, GROUP_TYPE)));
        // Only -1 reads as false, so 0 or any other value reads as local.
        groupContact.setLocal(getInt(cursor, LOCAL) == -1 ? false : true);
        groupContact.setMaxNumber(getInt(cursor, MAX_NUMBER));
        groupContact.setCurrentNumber(getInt(cursor, CURRENT_NUMBER));
        // Only "0" reads as false; NULL or any other value gives true.
        groupContact.setNamestatus("0".equals(getString(cursor, NAMESTATUS)) ? false : true);
        // Only "1" reads as true; NULL or other values give false.
        groupContact.setMsgswitch("1".equals(getString(cursor, MSGSWITCH)) ? true : false);
        // Inverted encoding: "0" means the flag is set, matching the "0" that getContentValues
        // writes for true.
        groupContact.setAddressBook("0".equals(getString(cursor, ADDRESSBOOK)) ? true : false);
        groupContact.setVersion(getString(cursor, VERSION));
        return groupContact;
    }

    /**
     * 获取群组的ContentValues
     * 
     * @return 关于群组的ContentValues
     */
    public ContentValues getContentValues(GroupContact groupContact) {

        ContentValues value = new ContentValues();
        // The group id is always put, even when null.
        value.put(GROUP_ID, groupContact.getGroupId());
        // Empty or null strings are left out rather than written as empty. An update with these
        // values therefore keeps the existing nick name, password, image path, group type and
        // version.
        if (!TextUtils.isEmpty(groupContact.getNickname())) {
            value.put(NICK_NAME, groupContact.getNickname());
        }
        if (!TextUtils.isEmpty(groupContact.getPassword())) {
            value.put(PASSWORD, groupContact.getPassword());
        }
        if (!TextUtils.isEmpty(groupContact.getImagePath())) {
            value.put(IMAGE_PATH, groupContact.getImagePath());
        }
        if (!TextUtils.isEmpty(groupContact.getGroupType())) {
            value.put(GROUP_TYPE, CommonUtils.getGroupServerType(groupContact.getGroupType()));
        }
        // These columns are always written, so a bean with default values overwrites them. For
        // example, local false is stored as -1.
        value.put(LOCAL, groupContact.getLocal() ? 1 : -1);
        value.put(MAX_NUMBER, groupContact.getMaxNumber());
        value.put(CURRENT_NUMBER, groupContact.getCurrentNumber());
        value.put(NAMESTATUS, groupContact.getNamestatus() ? "1" : "0");
        value.put(MSGSWITCH, groupContact.getMsgswitch() ? "1" : "0");
        // Written inverted: true becomes "0" and false becomes "1", which getBeanFromCursor reads
        // back the same way.
        value.put(ADDRESSBOOK, groupContact.getAddressBook() ? "0" : "1");
        if (!TextUtils.isEmpty(groupContact.getVersion())) {
            value.put(VERSION, groupContact.getVersion());
        }
        return value;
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
        // Builds a new array on each call. Its order follows the ArrayMap's internal key order,
        // not the order of the puts in the static block.
        return mColumnMap.keySet().toArray(new String[0]);
    }
}
