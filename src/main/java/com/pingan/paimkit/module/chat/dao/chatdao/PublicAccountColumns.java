/*
 * Describes the publicaccount_contact table: its column-name constants, a content URI under the
 * shared AUTHORITY, a static map from column name to DBProperty type, and the two conversions
 * between a row and a PublicAccountContact. PublicAccountDao takes its field list from getFiedName
 * and calls getBeanFromCursor and getContentValues for every read and write. A column must
 * therefore appear in the map and in both conversion methods to round-trip. Text columns are read
 * with getString and flag or type columns with getInt, and the two attention flags are stored as 1
 * or 0.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;

import java.util.Map;

public class PublicAccountColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "publicaccount_contact";
    public static final String USERNAME = "user_name";
    public static final String COMPENDIUM = "compendium";
    public static final String IMAGEPATH = "image_path";
    public static final String NICKNAME = "nick_name";
    public static final String HEARTID = "heartId";
    public static final String PHONETIC = "phonetic";
    public static final String FULLJID = "fullJid";
    public static final String HIDEABLE = "hideable";// 是否可以隐藏

    public static final String ENABLE = "enable";// 是否启用
    public static final String MENUS = "menus";//菜单编号
    public static final String CANCELABLE = "cancel";// 是否可以取消关注
    public static final String DEFAULTCANCELABLE = "defaultCancel";// 是否可以取消关注（服务器端配置）
    public static final String SUBSCRIBETYPE= "subscribeType";// 公共帐号类型
    public static final String PUBLICEXT = "publicExt";//扩展字段

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Holds 14 entries, one per column constant; ArrayMap orders keys by hash, so getFiedName
     * yields them in that order rather than in the order they are put here.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<>(14);

    static {
        // user_name is the column PublicAccountDao matches on for lookups, updates and deletes; it
        // alone uses the longer DBProperty constructor.
        mColumnMap.put(USERNAME, new DBProperty(USERNAME, DBProperty.PRPERTY_TYPE_STRING, true, false, true));
        mColumnMap.put(NICKNAME, new DBProperty(NICKNAME, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(IMAGEPATH, new DBProperty(IMAGEPATH, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(COMPENDIUM, new DBProperty(COMPENDIUM, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(HEARTID, new DBProperty(HEARTID, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(PHONETIC, new DBProperty(PHONETIC, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(FULLJID, new DBProperty(FULLJID, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MENUS, new DBProperty(MENUS, DBProperty.PRPERTY_TYPE_STRING));


        // These five are stored as integers; hideable and enable are the values PublicAccountDao
        // filters on, with hideable 0 and enable 1 for the visible list.
        mColumnMap.put(HIDEABLE, new DBProperty(HIDEABLE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(ENABLE, new DBProperty(ENABLE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(CANCELABLE, new DBProperty(CANCELABLE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(DEFAULTCANCELABLE, new DBProperty(DEFAULTCANCELABLE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(SUBSCRIBETYPE, new DBProperty(SUBSCRIBETYPE, DBProperty.PROPERTY_TYPE_INTEGER));

        mColumnMap.put(PUBLICEXT, new DBProperty(PUBLICEXT, DBProperty.PRPERTY_TYPE_STRING));

    }

    public PublicAccountColumns() {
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
		return mColumnMap.keySet().toArray(new String[0]);
	}
	
	
	
	public PublicAccountContact getBeanFromCursor(Cursor cursor) {
		PublicAccountContact publicAccountContact = new PublicAccountContact();
		publicAccountContact.setUsername(getString(cursor, USERNAME));
		publicAccountContact.setNickname(getString(cursor, NICKNAME));
		publicAccountContact.setImagePath(getString(cursor, IMAGEPATH));
		publicAccountContact.setCompendium(getString(cursor, COMPENDIUM));
		publicAccountContact.setHeartID(getString(cursor, HEARTID));
		publicAccountContact.setPhonetic(getString(cursor, PHONETIC));
		publicAccountContact.setFullJid(getString(cursor,FULLJID));
		publicAccountContact.setMenus(getString(cursor, MENUS));

		publicAccountContact.setHideable(getInt(cursor, HIDEABLE));
		publicAccountContact.setEnable(getInt(cursor, ENABLE));
		// The cancel column feeds the default-attention flag and defaultCancel feeds the
		// can-cancel flag, and getContentValues pairs them the same way, so a round trip keeps
		// each value. Changing one side alone would swap them, and only a stored 1 reads as true.
		publicAccountContact.setDefaultAttention((getInt(cursor, CANCELABLE) == 1));
		publicAccountContact.setCanCancelAttention((getInt(cursor, DEFAULTCANCELABLE) == 1));
		publicAccountContact.setPublicAccountType(getInt(cursor,SUBSCRIBETYPE));
		publicAccountContact.setPublicExt(getString(cursor,PUBLICEXT));
		return publicAccountContact;
	}

	public ContentValues getContentValues(PublicAccountContact publicAccountContact) {
		ContentValues values = new ContentValues();
		values.put(USERNAME, publicAccountContact.getUsername());
		values.put(NICKNAME, publicAccountContact.getNickname());
		values.put(IMAGEPATH, publicAccountContact.getImagePath());
		values.put(COMPENDIUM, publicAccountContact.getCompendium());
		values.put(HEARTID, publicAccountContact.getHeartID());
		values.put(PHONETIC, publicAccountContact.getPhonetic());
		values.put(FULLJID, publicAccountContact.getFullJid());
		values.put(MENUS, publicAccountContact.getMenus());


		// Hideable, enable and account type are copied as ints unchanged, while the two booleans
		// become 1 or 0 to match the == 1 test on read.
		values.put(HIDEABLE, publicAccountContact.getHideable());
		values.put(ENABLE, publicAccountContact.getEnable());
		values.put(CANCELABLE, publicAccountContact.isDefaultAttention() ? 1 : 0);
		values.put(DEFAULTCANCELABLE, publicAccountContact.isCanCancelAttention() ? 1 : 0);
		values.put(SUBSCRIBETYPE, publicAccountContact.getPublicAccountType());
		values.put(PUBLICEXT, publicAccountContact.getPublicExt());
		return values;
	}
}
