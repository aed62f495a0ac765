/*
 * Describes the msg_custom table for the database kit: its name, its content URI and its column
 * definitions, plus the two conversions between a row and a message. contentValues turns a
 * BaseChatMessage into column values and stores the content through encode. getBeanFromCursor
 * rebuilds a ChatMessageCustomHide from a cursor row and passes that same content column to
 * decode. The column map is static, so every instance reports the same definitions in the same
 * order.
 */
package com.pingan.paimkit.module.custom;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustomHide;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The msg_custom table: the hidden custom messages (ChatMessageCustomHide) of every chat, with
 * the peer's user name and the chat type.
 */
public class ChatMessageCustomColumns extends DatabaseColumns {

    public static final String TABLE_NAME = "msg_custom";

    /**
     * Built once, from the AUTHORITY inherited from DatabaseColumns followed by the table name.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * These constants are the column names used in SQL and as ContentValues keys. Renaming one
     * changes both the schema the map describes and the keys both conversions read and write.
     */
    public static final String MSG_ID = "_id";
    public static final String MSG_PACKETID = "msgPacketId";
    public static final String MSG_PROTO = "msgProto";
    public static final String MSG_FROM = "msgFrom";
    public static final String MSG_TO = "msgTo";
    public static final String MSG_MEMBERID = "msgMemberId";
    public static final String MSG_CONTENT = "msgContent";
    public static final String MSG_CONTENTTYPE = "msgContentType";
    public static final String MSG_CREATECST = "msgCreateCST";
    public static final String MSG_STATE = "msgState";
    public static final String MSG_UPLOAD = "isUpLoad";
    public static final String MSG_DISPLAY = "display";
    public static final String MSG_SUB_TYPE = "msgSubType";
    public static final String MSG_USERNAME = "msgUserName";
    public static final String MSG_CHATTYPE = "msgChatType";

    /**
     * A LinkedHashMap keeps insertion order, so getFiedName lists the columns exactly in the order
     * the static block adds them.
     */
    private static final Map<String, DBProperty> mColumnMap = new LinkedHashMap<String, DBProperty>();

    static {
        // Only _id and msgPacketId pass extra boolean flags to DBProperty; every other column uses
        // the name-and-type form. msgChatType is a string column, while msgContentType is an
        // integer column.
        mColumnMap.put(MSG_ID, new DBProperty(MSG_ID, DBProperty.PROPERTY_TYPE_INTEGER, true, true));
        mColumnMap.put(MSG_PACKETID, new DBProperty(MSG_PACKETID, DBProperty.PRPERTY_TYPE_STRING, false, false, true));
        mColumnMap.put(MSG_PROTO, new DBProperty(MSG_PROTO, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_FROM, new DBProperty(MSG_FROM, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_TO, new DBProperty(MSG_TO, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_MEMBERID, new DBProperty(MSG_MEMBERID, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_CONTENT, new DBProperty(MSG_CONTENT, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_CONTENTTYPE, new DBProperty(MSG_CONTENTTYPE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_CREATECST, new DBProperty(MSG_CREATECST, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_STATE, new DBProperty(MSG_STATE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_UPLOAD, new DBProperty(MSG_UPLOAD, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_DISPLAY, new DBProperty(MSG_DISPLAY, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_SUB_TYPE, new DBProperty(MSG_SUB_TYPE, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_USERNAME, new DBProperty(MSG_USERNAME, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_CHATTYPE, new DBProperty(MSG_CHATTYPE, DBProperty.PRPERTY_TYPE_STRING));
    }

    /**
     * Reads each column by name, so the cursor must include every column used here. The stored
     * content string goes to decode rather than to a plain setter.
     */
    public ChatMessageCustomHide getBeanFromCursor(Cursor cs) {
        ChatMessageCustomHide message = new ChatMessageCustomHide();
        message.set_Id(getInt(cs, MSG_ID));
        message.setMsgPacketId(getString(cs, MSG_PACKETID));
        message.setMsgProto(getInt(cs, MSG_PROTO));
        message.setMsgFrom(getString(cs, MSG_FROM));
        message.setMsgTo(getString(cs, MSG_TO));
        message.setMsgMemberId(getString(cs, MSG_MEMBERID));
        // Mirrors encode in contentValues, so any change to the stored content format must be made
        // on both sides.
        message.decode(getString(cs, MSG_CONTENT));
        message.setMsgCreateCST(getLong(cs, MSG_CREATECST));
        message.setMsgState(getInt(cs, MSG_STATE));
        message.setIsUpload(getInt(cs, MSG_UPLOAD));
        message.setIsDisplay(getInt(cs, MSG_DISPLAY));
        message.setSubType(getString(cs, MSG_SUB_TYPE));
        message.setUserName(getString(cs, MSG_USERNAME));
        message.setChatType(getString(cs, MSG_CHATTYPE));
        return message;
    }

    /**
     * No _id is put, so an update built from these values leaves the row's _id as it is.
     */
    public ContentValues contentValues(BaseChatMessage message) {
        ContentValues values = new ContentValues();
        values.put(MSG_PACKETID, message.getMsgPacketId());
        values.put(MSG_PROTO, message.getMsgProto());
        values.put(MSG_FROM, message.getMsgFrom());
        values.put(MSG_TO, message.getMsgTo());
        values.put(MSG_MEMBERID, message.getMsgMemberId());
        values.put(MSG_CONTENT, message.encode());
        values.put(MSG_CONTENTTYPE, message.getMsgContentType());
        values.put(MSG_CREATECST, message.getMsgCreateCST());
        values.put(MSG_STATE, message.getMsgState());
        values.put(MSG_UPLOAD, message.getIsUpload());
        values.put(MSG_DISPLAY, message.getIsDisplay());
        values.put(MSG_SUB_TYPE, message.getSubType());
        // Only ChatMessageCustomHide has a user name and chat type. For any other message those
        // two keys are absent, so an update keeps the stored values.
        if (message instanceof ChatMessageCustomHide) {
            values.put(MSG_USERNAME, ((ChatMessageCustomHide) message).getUserName());
            values.put(MSG_CHATTYPE, ((ChatMessageCustomHide) message).getChatType());
        }
        return values;
    }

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
        // Builds a new array on each call, sized to the map so that toArray fills it instead of
        // allocating another.
        return mColumnMap.keySet().toArray(new String[mColumnMap.size()]);
    }
}
