/*
 * Maps chat message objects to and from rows of a message table that belongs to one user, and
 * describes that table's columns to the DatabaseColumns base class. The constructor takes the
 * username from a jid, and getTableName adds it to the "msg_" prefix, so each instance serves one
 * user's table. getBeanFromCusor reads a row into a message subclass that the factory picks from
 * the stored content type, and contentValues turns a message back into a row. The quoted source
 * message of a reply is kept as JSON text in one column: getSourceMessageString writes it and
 * getSourceMessage reads it back.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.ChatMessageSimpleFactory;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the column layout and the mapping code; create one instance per jid because the table
 * name depends on it.
 */
@Instrumented
public class ChatMessageColumns extends DatabaseColumns {

    /**
     * contentValues never puts this key, so its value only reaches a message when a row is read
     * back through a cursor.
     */
    public final static String MSG_ID = "_id";
    public final static String MSG_PACKETID = "msgPacketId";
    public final static String MSG_PROTO = "msgProto";
    public static final String MSG_FROM = "msgFrom";
    public static final String MSG_TO = "msgTo";
    public static final String MSG_MEMBERID = "msgMemberId";
    public static final String MSG_CONTENT = "msgContent";
    public static final String MSG_CONTENTTYPE = "msgContentType";
    public static final String MSG_CREATECST = "msgCreateCST";
    public static final String MSG_STATE = "msgState";
    public static final String MSG_UPLOAD = "isUpLoad";
    public static final String MSG_DISPLAY = "display";
    public static final String MSG_FROMDEVICE = "fromDevice";
    /**
     * Holds the JSON text from getSourceMessageString, or null when the message quotes nothing.
     */
    public static final String MSG_REPALY = "replyMsgBody";
    public static final String MSG_EFFECTSHASPALY = "effectsHasPlay";
    public static final String MSG_COMPRESSED = "msgcompressed";//是否是压缩图片消息，1表示压缩图、0表示原图
    public static final String MSG_REDPACKET_ORDER_ID = "redPacketOrderId"; //用于红包消息
    public static final String MSG_READCST = "msgReadCST";
    public static final String MSG_SUB_TYPE = "msgSubType";

    /**
     * Only a prefix: if the jid's username part is alice, getTableName returns msg_alice.
     */
    public static final String TABLE_NAME = "msg_";
    /**
     * A single URI for every user's table; AUTHORITY comes from DatabaseColumns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message");
    /**
     * Static and shared by all instances; the static block fills it once, and getTableMap and
     * getFiedName expose it.
     */
    private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>();

    //会议组字段
    public static final String MSG_MEETING_TOPIC = "meeting_topic";
    public static final String MSG_MEETING_GROUP_TYPE = "groupType";

    /**
     * Keys inside the MSG_REPALY JSON; getSourceMessageString and getSourceMessage use the same
     * constants, so both methods stay in step when a key changes.
     */
    public final static String JSON_REPLAY_BODY = "sourceMsgBody";
    public final static String JSON_REPLAY_TYPE = "sourcrMsgType";
    public final static String JSON_REPLAY_ID = "sourceMsgId";
    public final static String JSON_REPLAY_JID = "sourceMsgJid";
    public final static String JSON_REPLAY_PATH = "sourceMsgPath";
    public final static String JSON_REPLAY_STATE = "sourceMsgState";
    public final static String JSON_REPLAY_RECALL_STATE = "recallState";
    public final static String JSON_REPLAY_DELETE_STATE = "deleteState";
    /**
     * Has the same text as MSG_FROMDEVICE, but it is only used as a key inside the reply JSON, not
     * as a table column.
     */
    public final static String JSON_REPLAY_FROM_DEVICE = "fromDevice";


    static {
        // Only the _id entry is built with the two extra boolean flags; every other column uses
        // the name-and-type constructor.
        mColumnMap.put(MSG_ID, new DBProperty(MSG_ID, DBProperty.PROPERTY_TYPE_INTEGER, true, true));
        mColumnMap.put(MSG_PACKETID, new DBProperty(MSG_PACKETID, DBProperty.PRPERTY_TYPE_STRING));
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
        mColumnMap.put(MSG_FROMDEVICE, new DBProperty(MSG_FROMDEVICE, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_REPALY, new DBProperty(MSG_REPALY, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_EFFECTSHASPALY, new DBProperty(MSG_EFFECTSHASPALY, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_COMPRESSED, new DBProperty(MSG_COMPRESSED, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_MEETING_TOPIC, new DBProperty(MSG_MEETING_TOPIC, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_MEETING_GROUP_TYPE, new DBProperty(MSG_MEETING_TOPIC, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_REDPACKET_ORDER_ID, new DBProperty(MSG_REDPACKET_ORDER_ID, DBProperty.PRPERTY_TYPE_STRING));
        mColumnMap.put(MSG_READCST, new DBProperty(MSG_READCST, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MSG_SUB_TYPE, new DBProperty(MSG_SUB_TYPE, DBProperty.PRPERTY_TYPE_STRING));
    }

    /**
     * Set once in the constructor and used only to build the table name.
     */
    String username;

    /**
     * The jid is reduced to its username part, so any jid with the same username maps to the same
     * table.
     */
    public ChatMessageColumns(String jid) {
        username = JidManipulator.Factory.create().getUsername(jid);
    }

    /**
     * Builds a message from the cursor's current row, reading each column by name through the
     * base-class getters.
     */
    public BaseChatMessage getBeanFromCusor(Cursor cs) {
        // The content type is read first because the factory uses it to choose the message
        // subclass, and that subclass's decode parses the content string below.
        BaseChatMessage message = ChatMessageSimpleFactory.create(getInt(cs, MSG_CONTENTTYPE));
        message.set_Id(getInt(cs, MSG_ID));
        message.setMsgPacketId(getString(cs, MSG_PACKETID));
        message.setMsgProto(getInt(cs, MSG_PROTO));
        message.setMsgFrom(getString(cs, MSG_FROM));
        message.setMsgTo(getString(cs, MSG_TO));
        message.setMsgMemberId(getString(cs, MSG_MEMBERID));
        message.decode(getString(cs, MSG_CONTENT));
        message.setmContentType(getInt(cs, MSG_CONTENTTYPE));
        message.setMsgCreateCST(getLong(cs, MSG_CREATECST));
        message.setMsgState(getInt(cs, MSG_STATE));
        message.setIsUpload(getInt(cs, MSG_UPLOAD));

        message.setIsDisplay(getInt(cs, MSG_DISPLAY));
        message.setFromDevice(getString(cs,MSG_FROMDEVICE));
        // A null or empty column gives a null source message, as does JSON that fails to parse.
        message.setSourceMessage(getSourceMessage(getString(cs, MSG_REPALY)));

        message.setEffectHasPlay(getString(cs, MSG_EFFECTSHASPALY));

        // Only a stored 1 means compressed; 0 or any other value reads as false.
        message.setCompressed(getInt(cs, MSG_COMPRESSED) == 1);

        message.setTopicId(getString(cs, MSG_MEETING_TOPIC));

        message.setGroupType(getString(cs, MSG_MEETING_GROUP_TYPE));
        message.setRedPacketOrderId(getString(cs, MSG_REDPACKET_ORDER_ID));

        // Both timestamp columns are read as long even though the column map declares them
        // INTEGER.
        message.setMsgReadCST(getLong(cs, MSG_READCST));
        message.setSubType(getString(cs, MSG_SUB_TYPE));
        return message;
    }

    /**
     * The reverse of getBeanFromCusor for every column except _id; encode is the counterpart of
     * the subclass decode used on read.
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
        values.put(MSG_FROMDEVICE, message.getFromDevice());
        // A message without a source message stores null in this column.
        values.put(MSG_REPALY, getSourceMessageString(message.getSourceMessage()));
        values.put(MSG_EFFECTSHASPALY, message.getEffectHasPlay());
        // Stored as 1 or 0 to match the == 1 check in getBeanFromCusor.
        values.put(MSG_COMPRESSED, message.isCompressed() ? 1 : 0);
        values.put(MSG_MEETING_TOPIC, message.getTopicId());
        values.put(MSG_MEETING_GROUP_TYPE, message.getGroupType());
        values.put(MSG_REDPACKET_ORDER_ID, message.getRedPacketOrderId());
        values.put(MSG_READCST, message.getMsgReadCST());
        values.put(MSG_SUB_TYPE, message.getSubType());
        return values;
    }

    /**
     * Returns null for a null message, and also when building the JSON throws, after printing the
     * stack trace. For example, a source with id "a" and content type 1 produces an object holding
     * "sourceMsgId":"a" and "sourcrMsgType":1 along with the other keys.
     */
    public String getSourceMessageString(SourceMessage message){
        if (message != null){
            JSONObject object = new JSONObject();
            try {
                object.put(JSON_REPLAY_BODY, message.getSourceMsgBody());
                object.put(JSON_REPLAY_TYPE, message.getSourceMsgContentType());
                object.put(JSON_REPLAY_ID, message.getSourceMsgId());
                object.put(JSON_REPLAY_JID, message.getSourceMsgFrom());
                // Logs the quoted file's local path under the replyMsg tag before storing it.
                PALog.i("replyMsg","getSourceMessageString:"+message.getSourceMsgFileLocalPath());
                object.put(JSON_REPLAY_PATH,message.getSourceMsgFileLocalPath());
                object.put(JSON_REPLAY_STATE,message.getSourceMsgFileLoadState());
                object.put(JSON_REPLAY_RECALL_STATE, message.getRecallState());
                object.put(JSON_REPLAY_DELETE_STATE, message.getDeleteState());
                object.put(JSON_REPLAY_FROM_DEVICE, message.getFromDevice());
                // Serializes the object to the text that goes into the MSG_REPALY column.
                return JSONObjectInstrumentation.toString(object);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the column text back into a SourceMessage. Missing keys fall back to the opt
     * defaults, an empty string or 0, so {"sourceMsgId":"x"} gives id "x", an empty body and
     * content type 0.
     */
    private SourceMessage getSourceMessage(String json){
        if (!TextUtils.isEmpty(json)){
            try {
                JSONObject jsonObject = new JSONObject(json);
                SourceMessage sourceMessage = new SourceMessage();
                sourceMessage.setSourceMsgBody(jsonObject.optString(JSON_REPLAY_BODY));
                sourceMessage.setSourceMsgContentType(jsonObject.optInt(JSON_REPLAY_TYPE));
                sourceMessage.setSourceMsgId(jsonObject.optString(JSON_REPLAY_ID));
                sourceMessage.setSourceMsgFrom(jsonObject.optString(JSON_REPLAY_JID));
                // The load state is always read back as a string, whatever type was written.
                sourceMessage.setSourceMsgFileLoadState(jsonObject.optString(JSON_REPLAY_STATE));
                sourceMessage.setSourceMsgFileLocalPath(jsonObject.optString(JSON_REPLAY_PATH));
                sourceMessage.setRecallState(jsonObject.optInt(JSON_REPLAY_RECALL_STATE));
                sourceMessage.setDeleteState(jsonObject.optInt(JSON_REPLAY_DELETE_STATE));
                sourceMessage.setFromDevice(jsonObject.optString(JSON_REPLAY_FROM_DEVICE));
                // The whole object is rebuilt only when the JSON parses; a JSONException prints
                // its stack trace and returns null.
                return  sourceMessage;
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return  null;
    }

    @Override
    public String getTableName() {
        // Depends on the constructor having set username, so each user gets a separate table.
        return TABLE_NAME + username;
    }

    @Override
    public Uri getTableContent() {
        // Every instance returns the same URI whatever its username.
        return CONTENT_URI;
    }

    @Override
    protected Map<String, DBProperty> getTableMap() {
        // The base class receives the static map directly, so it is shared by all instances.
        return mColumnMap;
    }

    @Override
    public String[] getFiedName() {
        // Builds a new array of the map's keys each call; the order follows the map's key set, not
        // the order of the puts in the static block.
        return mColumnMap.keySet().toArray(new String[0]);
    }
}
