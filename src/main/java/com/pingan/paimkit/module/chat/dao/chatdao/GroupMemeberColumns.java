/*
 * Describes the columns of groupmembers_table and converts between its rows and
 * GroupMemberContact. A static ArrayMap of DBProperty entries, built once when the class loads, is
 * what getTableMap and getFiedName hand to the DatabaseColumns base. Reading and writing are not
 * symmetric: getBeanFromCursor also reads remark_name and image_path, which are neither in the map
 * nor written by getContentValues, and getContentValues leaves out sex.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;

import java.util.Map;

/**
 * 类描述：成员表
 */
public class GroupMemeberColumns extends DatabaseColumns {

    public static final String ID = "_id";
    public static final String USER_NAME = "user_name";
    public static final String MEMBERNICK = "member_nick";
    public static final String SEX = "sex";
    public static final String IMAGE_PATHM = "image_pathm";
    public static final String IMAGE_PATH = "image_path";
    public static final String GROUP_ID = "group_id";
    public static final String MEMBERROLE = "member_role";
    public static final String LOCAL = "local";
    public static final String CREATE_TIME = "create_time";
    public static final String MEMBER_STATUS = "member_status";
    public static final String REMARK_NAME = "remark_name";
    public static final String BANNED = "banned";
    
    public static final String TABLE_NAME = "groupmembers_table";
    // 表示table的全球资源定位符
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    
    /**
     * Created with room for 10 but filled with 11 entries; ArrayMap keeps its keys ordered by hash
     * code, not by insertion order.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>(10);
    
    static {
        // column name , column type, primary, auto increment, version,
        // not null, default value
        mColumnMap.put(ID, new DBProperty(ID, Cursor.FIELD_TYPE_INTEGER , true, true, true));
        // Not null with no default value, per the parameter order given above.
        mColumnMap.put(USER_NAME, new DBProperty(USER_NAME, 
                Cursor.FIELD_TYPE_STRING, false, false, false, true, null));
        mColumnMap.put(MEMBERNICK, new DBProperty(MEMBERNICK, 
                Cursor.FIELD_TYPE_STRING));
        mColumnMap.put(IMAGE_PATHM, new DBProperty(IMAGE_PATHM,
                Cursor.FIELD_TYPE_STRING));
        mColumnMap.put(GROUP_ID, new DBProperty(GROUP_ID, 
                Cursor.FIELD_TYPE_STRING, false, false, false, true, null));
        // Not null with default "20".
        mColumnMap.put(MEMBERROLE, new DBProperty(MEMBERROLE, 
                Cursor.FIELD_TYPE_STRING, false, false, false, true, "20"));
        mColumnMap.put(MEMBER_STATUS, new DBProperty(MEMBER_STATUS, 
                Cursor.FIELD_TYPE_STRING));
        mColumnMap.put(CREATE_TIME, new DBProperty(CREATE_TIME, 
                Cursor.FIELD_TYPE_STRING));
        // Not null with default "1".
        mColumnMap.put(LOCAL, new DBProperty(LOCAL, 
                Cursor.FIELD_TYPE_INTEGER, false, false, false, true, "1"));
        mColumnMap.put(SEX, new DBProperty(SEX, 
                Cursor.FIELD_TYPE_STRING));
        // Integer column with default "0", read back as a flag in getBeanFromCursor.
        mColumnMap.put(BANNED, new DBProperty(BANNED,
                Cursor.FIELD_TYPE_INTEGER,"0"));
    }
    
    /**
     * 
     * 功能 : 从Cursor读取成员对象
     */
    public GroupMemberContact getBeanFromCursor(Cursor cursor,boolean needCheckMemberRemark) {
        GroupMemberContact contact = new GroupMemberContact();
        contact.setUsername(getString(cursor, USER_NAME));
        contact.setMemberNick(getString(cursor, MEMBERNICK));
        // image_pathm is set first so a non-empty image_path, read further down, can replace it.
        contact.setImagePath(getString(cursor, IMAGE_PATHM));
        contact.setGroupId(getString(cursor, GROUP_ID));
        contact.setLoacl(getInt(cursor, LOCAL));
        contact.setCreateTime(getString(cursor, CREATE_TIME));
        contact.setMemberRole(getString(cursor, MEMBERROLE));
        contact.setMemberStauts(getString(cursor, MEMBER_STATUS));
        // With true, a non-empty remark_name replaces the member nick and memberRemark stays
        // unset; with false, nick is left alone and the remark is stored separately, so remark
        // "Bob" over nick "B1" shows "Bob" only when true.
        if(needCheckMemberRemark){
        	String memberRemark = getString(cursor, REMARK_NAME);
        	if(!TextUtils.isEmpty(memberRemark)){
        		contact.setMemberNick(memberRemark);
        	}
        } else{
        	contact.setMemberRemark(getString(cursor, REMARK_NAME));
        }
        
        String path = getString(cursor, IMAGE_PATH);
		if (!TextUtils.isEmpty(path)) {
			contact.setImagePath(path);
		}
        
        contact.setSex(getString(cursor, SEX));
        // Any stored value other than 1, including 0 or NULL, gives false.
        contact.setBanned((getInt(cursor, BANNED) == 1 ? true : false));
        
        return contact;
    }
    
    /**
     * 将成员对象的信息转换成ContentValues对象
     */
    public ContentValues getContentValues(GroupMemberContact contact) {
        ContentValues values = new ContentValues();
        values.put(USER_NAME, contact.getUserName());
        values.put(MEMBERNICK, contact.getMemberNick());
        // getImagePath may hold the image_path value from a previous read, which is then written
        // into image_pathm.
        values.put(IMAGE_PATHM, contact.getImagePath());
        values.put(GROUP_ID, contact.getGroupId());
        values.put(LOCAL, contact.getLoacl());
        values.put(CREATE_TIME, contact.getCreateTime());
        values.put(MEMBERROLE, contact.getMemberRole());
        values.put(MEMBER_STATUS, contact.getMemberStauts());
        // Stored as the strings "1" or "0", which getBeanFromCursor reads back as an int and
        // compares to 1.
        values.put(BANNED, contact.isBanned() ? "1" : "0");
        return values;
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
        // The array follows the ArrayMap key order, not the order in which the columns were put.
        return mColumnMap.keySet().toArray(new String[]{});
    }
   

}
