/*
 * Maps ChatSetting beans to and from rows of the chat_setting table, one row per user name. The
 * static column map declares each column's name and storage type for the shared DatabaseColumns
 * base, which reads it through getTableMap. getContentValues and getBeanFromCursor are inverse
 * conversions, but some fields change form on the way: the pinned flag is stored as a timestamp
 * and the show-nickname flag as the string "1" or "0".
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.ChatSetting;

import java.util.Map;

public class ChatSettingColumns extends DatabaseColumns {
    
    public static final String TABLE_NAME = "chat_setting";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    
    public static final String USERNAME = "user_name";
    // 当toptime>0 置顶
    public static final String TOPTIME = "toptime";
    // 背景路径
    public static final String BACKGROUNDPATH = "backgroundPath";
    // 是否显示昵称
    public static final String SHOWNICKNAME = "showNickname";
    // 草稿
    public static final String DRAFT = "draft";
    // 输入方式
    public static final String INPUTSTYLE = "inputStyle";
    // 最后一条消息时间
    public static final String LASTMSGTIME = "lastMsgTime";
    // 最后一条消息内容
    public static final String LASTMSGCONTENT = "lastMessage";
    
    /**
     * Its capacity of 8 matches the eight columns put in the static block. USERNAME alone is
     * registered with the extra true flag.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>(8);
    
    static {
        mColumnMap.put(USERNAME, new DBProperty(USERNAME, DBProperty.PRPERTY_TYPE_STRING, true));
        mColumnMap.put(TOPTIME, new DBProperty(TOPTIME, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(BACKGROUNDPATH, new DBProperty(BACKGROUNDPATH, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(SHOWNICKNAME, new DBProperty(SHOWNICKNAME, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(DRAFT, new DBProperty(DRAFT, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(INPUTSTYLE, new DBProperty(INPUTSTYLE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(LASTMSGTIME, new DBProperty(LASTMSGTIME, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(LASTMSGCONTENT, new DBProperty(LASTMSGCONTENT, DBProperty.PRPERTY_TYPE_STRING));
    }
    
    public String getTableName() {
        return TABLE_NAME;
    }
    
    public Uri getTableContent() {
        return CONTENT_URI;
    }
    
    @Override
    protected Map<String, DBProperty> getTableMap() {
        return mColumnMap;
    }
    
    /**
     * The names come from the ArrayMap's key set, whose order follows ArrayMap's internal ordering
     * rather than the order of the put calls.
     */
    public String[] getFiedName() {
        return mColumnMap.keySet().toArray(new String[] {});
    }
    
    public ChatSetting getBeanFromCursor(Cursor cursor) {
        ChatSetting chatSetting = new ChatSetting();
        chatSetting.setUsername(getString(cursor, USERNAME));
        // Any TOPTIME above 0 means the chat is pinned. Zero or a negative value means it is not,
        // which is how the 0 written by getContentValues for an unpinned chat reads back.
        if (getLong(cursor, TOPTIME) > 0) {
            chatSetting.setStick(true);
        } else {
            chatSetting.setStick(false);
        }
        
        // 背景路径
        chatSetting.setBackgroundPath(getString(cursor, BACKGROUNDPATH));
        // 是否显示昵称
        chatSetting.setShowNickname("0".equals(getString(cursor, SHOWNICKNAME)) ? false : true);
        // 草稿
        chatSetting.setDraft(getString(cursor, DRAFT));
        // The show-nickname test above treats only the exact string "0" as false, so a null or
        // unexpected value shows the nickname.
        chatSetting.setInputStyle(getInt(cursor, INPUTSTYLE));
        chatSetting.setmLastMessage(getString(cursor, LASTMSGCONTENT));
        chatSetting.setmLastMsgTime(getLong(cursor, LASTMSGTIME));
        return chatSetting;
    }
    
    public ContentValues getContentValues(ChatSetting chatSetting) {
        ContentValues values = new ContentValues();
        values.put(USERNAME, chatSetting.getUsername());
        // A pinned chat stores the current time plus the long kept under getSyncServerTKey() in
        // the "user_info_" preferences, defaulting to 0. A chat pinned later therefore gets a
        // larger value. The exact time is lost when read back, because getBeanFromCursor keeps
        // only whether it is above 0.
        if (chatSetting.isStick())
           values.put(TOPTIME, System.currentTimeMillis() + (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0l));
        else
           values.put(TOPTIME, 0);
        values.put(BACKGROUNDPATH, chatSetting.getBackgroundPath());
        // Written as the strings "1" or "0" to match the "0" comparison in getBeanFromCursor.
        values.put(SHOWNICKNAME, chatSetting.getShowNickname() ? "1" : "0");
        values.put(DRAFT, chatSetting.getDraft());
        values.put(INPUTSTYLE, chatSetting.getInputStyle());
        values.put(LASTMSGTIME, chatSetting.getmLastMsgTime());
        values.put(LASTMSGCONTENT, chatSetting.getmLastMessage());
        return values;
    }
}
