/*
 * Stores and reads chat messages for one conversation table in SQLite, built on BaseDao's query,
 * update, insert and delete helpers. initColumn builds the chatMessageColumns mapper from the
 * table name. getTableName, getFieldNames and every cursor-to-message conversion go through that
 * mapper, so initColumn must run before any other call. Single-message writes upsert by
 * msgPacketId, most reads skip rows hidden through the display column, and the expiry, search and
 * counting methods filter by creation or read time. The batch methods work through many
 * conversations' msg_ tables on the shared db field inside one transaction, and they reassign
 * chatMessageColumns as they go.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.DelOutOfMsgResult;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatMessgeDao extends BaseDao {

    /**
     * Log tag for PALog error output; a few methods log under their own literal tags instead.
     */
    private static final String TAG = ChatMessgeDao.class.getSimpleName();
    /**
     * Column mapper for this table, created in initColumn. It turns a bean into ContentValues and
     * a cursor row back into a bean, and it supplies the table name. The batch query methods
     * replace it with one bound to each conversation they visit, so afterwards getTableName
     * reports the last conversation visited.
     */
    private ChatMessageColumns chatMessageColumns;

    /**
     * Passes an already opened database to BaseDao together with the table name; the two null
     * arguments are BaseDao parameters that this DAO does not use.
     */
    public ChatMessgeDao(DBHelper dbHelper, SQLiteDatabase db, String tableName) {
        super(dbHelper, db, null, null, tableName);
    }

    /**
     * Same as the constructor above, but with no database handle, so the db field stays null until
     * a method opens one.
     */
    public ChatMessgeDao(DBHelper dbHelper, String tableName) {
        super(dbHelper, null, null, null, tableName);
    }

    /**
     * Passes neither a database nor a table name to BaseDao.
     */
    public ChatMessgeDao(DBHelper dbHelper) {
        super(dbHelper, null, null, null, null);
    }

    /**
     * 插入一条聊天消息
     *
     * @param bean
     * @return
     */
    public boolean insertMessage(BaseChatMessage bean, String jid) {
        // The whole bean is flattened by the column mapper, so the update below overwrites every
        // mapped column of an existing row with the same packet id.
        ContentValues values = chatMessageColumns.contentValues(bean);
        long updateRow = 0;
        // Tries to update first so that a message received twice replaces its row instead of
        // adding a second one. Only when no row matched does it insert.
        updateRow = update(values, "msgPacketId = ?", new String[]{bean.getMsgPacketId()});
        if (updateRow == 0) {
            updateRow = insert(values);
        }
        // The conversation's last-message time is refreshed with the bean's creation time. This
        // runs even when both the update and the insert wrote nothing, because the result is not
        // checked first.
        ChatSettingDao chatInfoDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
        // The chat setting row is keyed by the bare username taken from the JID, not by the full
        // JID.
        String userName = JidManipulator.Factory.create().getUsername(jid);
        chatInfoDao.updateChatLastMessage(userName, bean.getMsgCreateCST(), "");
        // A positive update count or a positive insert result both count as success.
        return updateRow > 0;
    }

    /**
     * 直接插入一条聊天消息，不先尝试更新
     *
     * @param bean
     * @return
     */
    public boolean insertMessageOnly(BaseChatMessage bean, String jid) {
        // Unlike insertMessage, this goes straight to insert without first probing for an existing
        // row with the same packet id.
        ContentValues values = chatMessageColumns.contentValues(bean);
        long updateRow = 0;
        updateRow = insert(values);
        // The chat setting update follows the same rule as insertMessage: it uses the username
        // from the JID and the bean's creation time.
        ChatSettingDao chatInfoDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
        String userName = JidManipulator.Factory.create().getUsername(jid);
        chatInfoDao.updateChatLastMessage(userName, bean.getMsgCreateCST(), "");
        return updateRow > 0;
    }

    /**
     * 更新未知消息
     *
     * @param bean
     * @return
     */
    public boolean updateUnknowMessage(BaseChatMessage bean, String jid) {
        // The values carry the complete bean, so a matching row is fully replaced.
        ContentValues values = chatMessageColumns.contentValues(bean);
        long updateRow = 0;
        // Only a row with the same packet id that is still stored with the unknown content type
        // and is not hidden is overwritten. A row that has already been parsed into a known type,
        // or has been hidden, stays unchanged and the method returns false.
        updateRow = update(values, "msgPacketId = ? and msgContentType =? and display != ?", new String[]{bean.getMsgPacketId(), String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_UNKNOW), String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO)});
        return updateRow > 0;
    }

    /**
     * Same update-then-insert upsert as the two-argument insertMessage, but the chat setting's
     * last-message time is left alone.
     */
    public boolean insertMessage(BaseChatMessage bean) {
        ContentValues values = chatMessageColumns.contentValues(bean);
        long updateRow = 0;
        updateRow = update(values, "msgPacketId = ?", new String[]{bean.getMsgPacketId()});
        if (updateRow == 0) {
            updateRow = insert(values);
        }
        return updateRow > 0;
    }

    /**
     * Reports whether any row with this packet id exists. Hidden rows count too, because display
     * is not filtered.
     */
    public boolean isExistMsg(String msgPacketId) {
        Cursor cursor = null;
        try {
            cursor = query(new String[]{"msgPacketId"},
                    "msgPacketId = ?", new String[]{msgPacketId});
            // moveToFirst is true only when at least one row came back. On an exception the catch
            // falls through to return false.
            return (cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return false;
    }

    /**
     * 更新所有引用此msgId的消息，更新source并且返回
     *
     * @param sourceMsgId
     * @param type        0 recall type 1 delete type
     * @return
     */
    public List<BaseChatMessage> updateReplySourceMsg(String sourceMsgId, int type) {
        // Collects every message whose quoted source was changed, so the caller can refresh those
        // rows in the UI.
        List<BaseChatMessage> chatMessages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIKE on the serialized reply body only narrows the scan. A substring match can also
            // hit other ids that contain this one, so the exact check below decides which rows are
            // changed.
            cursor = queryWhere("replyMsgBody LIKE ? ", new String[]{"%" + sourceMsgId + "%"});
            if (cursor != null) {
                // One ContentValues object is reused for every row and cleared before each update,
                // so no column from an earlier row carries over.
                ContentValues values = new ContentValues();
                while (cursor.moveToNext()) {
                    BaseChatMessage chatMessage = chatMessageColumns.getBeanFromCusor(cursor);
                    // Replies whose parsed source message or source id is missing are skipped, as
                    // are rows whose source id only matched as a substring.
                    if ((chatMessage.getSourceMessage() != null) && (chatMessage.getSourceMessage().getSourceMsgId() != null)
                            && (chatMessage.getSourceMessage().getSourceMsgId()).equals(sourceMsgId)) {
                        SourceMessage sourceMessage = chatMessage.getSourceMessage();
                        // Type 0 marks the quoted source as recalled and switches its content type
                        // to text. Type 1 marks it as deleted. Any other type writes the source
                        // back unchanged.
                        if (type == 0) {
                            sourceMessage.setRecallState(1); //撤回
                            sourceMessage.setSourceMsgContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT);
                        } else if (type == 1) {
                            sourceMessage.setDeleteState(1); //删除
                        }

                        chatMessage.setSourceMessage(sourceMessage);
                        values.clear();
                        // Only the replyMsgBody column is rewritten, using the mapper's string
                        // form of the changed source; the rest of the reply row stays as it was.
                        values.put("replyMsgBody", chatMessageColumns.getSourceMessageString(chatMessage.getSourceMessage()));
                        // The update runs while the cursor is still being read. It is keyed by the
                        // reply's own packet id, not by the source id.
                        update(values, "msgPacketId = ?", new String[]{chatMessage.getMsgPacketId()});
                        chatMessages.add((chatMessage));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return chatMessages;
    }

    /**
     * 获取limit条消息</br> cst为0时查询最新的limit条数据
     *
     * @param limit
     * @param cst
     * @param refresh true获取msgCreateCST>cst的数据（升序），false查询比cst小的limit条聊天数据
     * @return
     */
    public List<BaseChatMessage> getMessageList(int limit, Long cst, boolean refresh) {
        // A LinkedList is used so that rows read newest first can be pushed to the front, which
        // leaves the result in ascending time order.
        LinkedList<BaseChatMessage> list = new LinkedList<BaseChatMessage>();
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Set for the two queries that sort descending. When set, each row is prepended so that
        // the list ends up oldest to newest.
        boolean addFirst = false;

        stringBuilder.append("SELECT * FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE  ");
        stringBuilder.append("display").append(" <> ? and ");
        // With cst 0, the bound value makes the condition msgCreateCST >= 0, so the newest limit
        // visible rows are selected. For example, with limit 20 the 20 newest rows are read newest
        // first and each is added to the front, so the list runs from the 20th newest to the
        // newest.
        if (cst == 0) {
            stringBuilder.append("msgCreateCST");
            stringBuilder.append(" >= ? ORDER BY ");
            stringBuilder.append("msgCreateCST");
            stringBuilder.append(" DESC LIMIT 0,?");
            addFirst = true;
        } else {
            // Refresh loads rows newer than cst in ascending order and appends them. The other
            // branch loads the limit rows just older than cst, newest first, and prepends them, so
            // both branches return ascending lists.
            if (refresh) {
                stringBuilder.append("msgCreateCST");
                stringBuilder.append(" > ? ORDER BY ");
                stringBuilder.append("msgCreateCST");
                stringBuilder.append("  LIMIT 0,?");
            } else {
                stringBuilder.append("msgCreateCST");
                stringBuilder.append(" < ? ORDER BY ");
                stringBuilder.append("msgCreateCST");
                stringBuilder.append(" DESC LIMIT 0,?");
                addFirst = true;
            }
        }

        try {
            // The three bound values fill, in order, the display filter, the cst comparison and
            // the LIMIT count.
            cursor = rawQuery(stringBuilder.toString(), new String[]{String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO), String.valueOf(cst), String.valueOf(limit)});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                    if (addFirst) {
                        list.addFirst(bean);
                    } else {
                        list.add(bean);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * 获取被隐藏的消息
     *
     * @return
     */
    public List<BaseChatMessage> getHiddenMessageList() {
        // Returns only rows whose display equals DISPLAY_NO, in cursor order. On failure it
        // returns an empty or partial list.
        List<BaseChatMessage> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = queryWhere("display =?", new String[]{String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO)});
            if (null == cursor) {
                return list;
            }
            while (cursor.moveToNext()) {
                BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                list.add(bean);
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
     * 获取最小未读消息时间，即第一条为未读消息时间
     *
     * @return
     */
    public long getLastUnReadMsgByCst() {
        Cursor cursor = null;
        long lastUnReadMsgCst = 0;
        try {
            // The unread state constant is concatenated into the SQL text rather than bound. MIN
            // gives the creation time of the oldest unread message.
            String sql = "SELECT MIN(msgCreateCST) FROM " + getTableName() + " WHERE msgState = " + String.valueOf(BaseChatMessage.MsgState.MSG_STATE_UNREAD);

            cursor = rawQuery(sql, null);
            if (null != cursor) {
                // The aggregate yields a single row, so the loop runs at most once.
                // lastUnReadMsgCst stays 0 when there is no cursor or the query fails.
                while (cursor.moveToNext()) {
                    lastUnReadMsgCst = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return lastUnReadMsgCst;
    }

    /**
     * 获取id(含)≥id(删除后的id，即删除后会话内数据库第一条数据id)的ChatMessageBean链
     *
     * @param id
     * @return
     */
    public List<BaseChatMessage> getMessageListById(int id, boolean addFirst) {
        // Returns null when the query yields no cursor, but an empty or partial list when an
        // exception is caught.
        LinkedList<BaseChatMessage> list = null;
        list = new LinkedList<BaseChatMessage>();
        Cursor cursor = null;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE ");
        stringBuilder.append("display").append(" <> ? AND ");
        // Selects visible rows whose primary key is at least id, ordered by _id descending. With
        // addFirst true they come out ascending by _id.
        stringBuilder.append("_id").append(" >= ? ");
        stringBuilder.append("ORDER BY ");
        stringBuilder.append("_id");
        stringBuilder.append(" DESC ");
        try {
            cursor = rawQuery(stringBuilder.toString(), new String[]{String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO), String.valueOf(id)});
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                if (addFirst) {
                    list.addFirst(bean);
                } else {
                    list.add(bean);
                }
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
     * 获取cst(含)≥cst(删除后的cst，即删除后会话内数据库第一条数据cst)的ChatMessageBean链
     *
     * @param cst
     * @param addFirst 是否升序存储
     * @return
     */
    public List<BaseChatMessage> getMessageListByCST(long cst, boolean addFirst) {
        // Works like getMessageListById but compares and orders by msgCreateCST. For example, cst
        // 5000 with addFirst true gives every visible row created at or after 5000, oldest first.
        LinkedList<BaseChatMessage> list = null;
        list = new LinkedList<BaseChatMessage>();
        Cursor cursor = null;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE ");
        stringBuilder.append("display").append(" <> ? AND ");
        stringBuilder.append("msgCreateCST").append(" >= ? ");
        stringBuilder.append("ORDER BY ");
        stringBuilder.append("msgCreateCST");
        stringBuilder.append(" DESC ");
        try {
            cursor = rawQuery(stringBuilder.toString(), new String[]{String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO), String.valueOf(cst)});
            // A missing cursor gives null, while a caught exception gives the empty or partial
            // list.
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                if (addFirst) {
                    list.addFirst(bean);
                } else {
                    list.add(bean);
                }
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
     * 更新消息阅读状态(已读)
     *
     * @param idList
     */
    public boolean updateMessageStateRead(List<String> idList) {
        // The values object is reused for each id. msgState is set to read and effectsHasPlay to
        // "0" on every matching row.
        ContentValues values = new ContentValues();
        // Each id gets its own update with no transaction around the loop. An id that matches
        // nothing is skipped silently.
        for (String id : idList) {
            values.clear();
            values.put("msgState", BaseChatMessage.MsgState.MSG_STATE_READ);
            values.put("effectsHasPlay", "0");
            update(values, "msgPacketId = ?", new String[]{id});
        }
        // The result is true whatever the individual updates wrote.
        return true;
    }

    /**
     * 更新消息阅读状态
     *
     * @param id
     * @param msgState
     * @param readCst
     * @return
     */
    public boolean updateMessageReadState(String id, int msgState, long readCst) {
        ContentValues values = new ContentValues();
        values.put("msgState", msgState);
        // The readCst argument is written into the msgCreateCST column, so this call also moves
        // the message's position in every query that sorts or filters by creation time.
        values.put("msgCreateCST", readCst);
        long result = update(values, "msgPacketId =? ", new String[]{id});
        return result > 0;
    }

    /**
     * 更新消息阅读状态
     *
     * @param id       消息包ID
     * @param msgState
     * @return
     */
    public boolean updateMessageReadState(String id, int msgState) {
        ContentValues values = new ContentValues();
        values.put("msgState", msgState);
        // Changes only msgState and leaves the creation time alone.
        long result = update(values, "msgPacketId =? ", new String[]{id});
        return result > 0;
    }

    /**
     * 设置消息是否被上传
     *
     * @param id        消息包ID
     * @param isUpLoad  消息上传成功失败
     * @return
     */
    public boolean updateMessageUpload(String id, int isUpLoad) {
        ContentValues values = new ContentValues();
        // Writes the upload flag into the isUpLoad column. getLastAudioisRead reads the same
        // column back for voice messages.
        values.put("isUpLoad", isUpLoad);
        long result = update(values, "msgPacketId =? ", new String[]{id});
        return result > 0;
    }

    /**
     * 更新消息数据库中的所有字段
     *
     * @param bean
     * @return
     */
    public boolean updateMessageAll(BaseChatMessage bean) {
        // Every mapped column is rewritten from the bean. Unlike insertMessage, nothing is
        // inserted when no row has this packet id, and the method returns false.
        ContentValues values = chatMessageColumns.contentValues(bean);
        long result = update(values, "msgPacketId = ?", new String[]{bean.getMsgPacketId()});
        return result > 0;
    }

    /**
     * 更新消息数据的语音消息(根据packetId，contentType更新)
     *
     * @param bean
     * @return
     */
    public boolean updateMessageForVoice(BaseChatMessage bean) {
        ContentValues values = chatMessageColumns.contentValues(bean);
        // Matching on the content type as well as the packet id means only the row of that type is
        // replaced, even if another row shares the packet id.
        long result = update(values, "msgPacketId = ? AND msgContentType =?", new String[]{bean.getMsgPacketId(), bean.getMsgContentType() + ""});
        return result > 0;
    }

    /**
     * 更新登录时未读的消息为已读
     *
     * @return
     */
    public int updateUnReadMessage() {
        ContentValues values = new ContentValues();
        values.put("msgState", BaseChatMessage.MsgState.MSG_STATE_READ);
        // Returns the number of rows switched from unread to read; 0 means there were no unread
        // rows.
        int result = update(values, "msgState =? ", new String[]{String.valueOf(BaseChatMessage.MsgState.MSG_STATE_UNREAD)});
        return result;
    }

    /**
     * 查询最后一条的PacketId
     *
     * @return
     */
    public String getLastPacketId() {
        // Picks the most recently inserted visible row by primary key, which can differ from the
        // newest by creation time that getLatestMsgId returns.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ");
        stringBuilder.append("msgPacketId");
        stringBuilder.append(" FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE ");
        stringBuilder.append("display");
        // 必须为DISPLAY=-1时才为要隐藏的消息，否则一律显示
        stringBuilder.append(" <> -1");
        stringBuilder.append(" ORDER BY ");
        stringBuilder.append("_id");// 根据主键ID排序
        stringBuilder.append(" DESC LIMIT 0,1");
        Cursor cursor = null;
        // The empty string is returned when there is no cursor, no visible row, or an exception.
        String packetId = "";
        try {
            cursor = rawQuery(stringBuilder.toString(), null);
            if (cursor == null) {
                return packetId;
            }
            if (!cursor.moveToFirst()) {
                return packetId;
            }
            int index = cursor.getColumnIndex("msgPacketId");
            packetId = cursor.getString(index);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return packetId;
    }

    /**
     * Returns the visible message with the greatest msgCreateCST, or null when there is none. Ties
     * are broken however SQLite orders them.
     */
    public BaseChatMessage getLastMsgSortByCST() {
        Cursor cursor = null;
        BaseChatMessage chatMessageBean = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT *");
        stringBuilder.append(" FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE ");
        stringBuilder.append("display");
        // 必须为DISPLAY=-1时才为要隐藏的消息，否则一律显示
        stringBuilder.append(" <> -1");
        stringBuilder.append(" ORDER BY ");
        stringBuilder.append("msgCreateCST");// 根据时间排序
        stringBuilder.append(" DESC LIMIT 0,1");
        try {
            cursor = rawQuery(stringBuilder.toString(), null);
            if (cursor == null) {
                return chatMessageBean;
            }
            if (!cursor.moveToFirst()) {
                return chatMessageBean;
            }
            chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);
        } catch (Exception e) {
            PALog.e("getLastMsgSortByCST", Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return chatMessageBean;
    }

    /**
     * 搜索消息
     *
     * @param keyword
     * @return
     */
    public List<BaseChatMessage> searchMsg(final String keyword) {
        // Only visible text messages are searched. Hidden rows and other content types never
        // match.
        List<BaseChatMessage> searchList = new ArrayList<BaseChatMessage>();
        Cursor cursor = null;
        try {
            // SQLite's LIKE ignores case for ASCII letters, so this query is only a first pass.
            // The contains check below then keeps only case-exact matches.
            cursor = queryWhere("display != ? AND msgContentType = ? AND msgContent LIKE ? ",
                    new String[] { String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO), String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT), "%" + keyword + "%" });
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // The cast assumes the mapper returns a ChatMessageText for rows stored with
                    // the text content type.
                    ChatMessageText bean = (ChatMessageText) chatMessageColumns.getBeanFromCusor(cursor);
                    // The content is matched as a string with case kept. For example, the keyword
                    // "Hi" finds rows holding "hi" in SQL, but only rows that contain "Hi" are
                    // kept.
                    if (bean.getMsgContent().toString().contains(keyword)) {
                        searchList.add(bean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return searchList;
    }

    /**
     * 搜索消息 忽略大小写
     *
     * @param keyword
     * @return
     */
    public List<BaseChatMessage> searchMsgIgnoreCase(String keyword) {
        List<BaseChatMessage> searchList = new ArrayList<BaseChatMessage>();
        Cursor cursor = null;
        try {
            // Both the column and the keyword are lowercased, so case never matters. Text and vote
            // messages are both searched, and hidden rows are excluded.
            cursor = queryWhere("( msgContentType = ? OR msgContentType = ? )  AND LOWER(msgContent) LIKE ?  AND display <> ? "
                    , new String[] { String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT), String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_VOTE),"%" + keyword.toLowerCase() + "%", String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO) });
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                    searchList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return searchList;
    }

    /**
     * 删除消息
     *
     * @param id 消息Id
     * @return
     */
    public boolean deleteChatMessage(String id) {
        // Physically removes every row with this packet id, whatever its type or display state.
        long result = delete("msgPacketId = ?", new String[]{id});
        return result > 0;
    }

    /**
     * 删除语音消息，根据packetid和contenttype 字段
     *
     * @param id 消息Id
     * @return
     */
    public boolean deleteChatMessage(String id, int contentType) {
        // Removes only the row with this packet id and content type, so other rows that share the
        // packet id are kept.
        long result = delete("msgPacketId = ? AND msgContentType =?", new String[]{id, contentType + ""});
        return result > 0;
    }

    public boolean deleteChatMsgByDBId(int id) {
        // The numeric primary key is handed to BaseDao's delete(int).
        long result = delete(id);
        return result > 0;
    }

    /**
     * 删除会话内全部消息
     *
     * @return
     */
    public boolean deleteAllChatMessage() {
        // Removes every row of this conversation's table through BaseDao.clearTable. A result of
        // zero also counts as success.
        long result = clearTable();
        return result >= 0;
    }

    /*
     根据packetId获取消息
	 */
    public BaseChatMessage getChatMessageById(String packetId) {
        BaseChatMessage chatMesBean = null;
        Cursor cursor = null;
        // A null or empty packet id returns null without touching the database.
        if (!TextUtils.isEmpty(packetId)) {
            try {
                // Hidden rows, those with display -1, are excluded, and only the first match is
                // read.
                cursor = queryWhere("msgPacketId = ? AND display <> ?",
                        new String[]{packetId, "-1"});
                if (cursor == null) {
                    return chatMesBean;
                }
                if (cursor.moveToNext()) {
                    chatMesBean = chatMessageColumns.getBeanFromCusor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PALog.e(TAG, Log.getStackTraceString(e));
            } finally {
                close(cursor);
            }
        }
        return chatMesBean;
    }

    /**
     * 获取消息 根据packetId、type字段值
     *
     * @param packetId
     * @param type
     * @return
     */
    public BaseChatMessage getChatMessageByIdAndType(String packetId, int type) {
        BaseChatMessage chatMesBean = null;
        Cursor cursor = null;
        // The content type narrows the match. Hidden rows are not excluded here, unlike
        // getChatMessageById.
        if (!TextUtils.isEmpty(packetId)) {
            try {
                cursor = queryWhere("msgPacketId = ? AND msgContentType =?",
                        new String[]{packetId, type + ""});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        chatMesBean = chatMessageColumns.getBeanFromCusor(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PALog.e(TAG, Log.getStackTraceString(e));
            } finally {
                close(cursor);
            }
        }
        return chatMesBean;
    }

    /*
     根据packetId获取消息（包括已隐藏的消息）
	 */
    public BaseChatMessage getChatMessageByPacketId(String packetId) {
        BaseChatMessage chatMesBean = null;
        Cursor cursor = null;

        // Only null is rejected here, so an empty packet id is still queried. Hidden rows are
        // returned as well.
        if (null != packetId) {
            try {
                cursor = queryWhere("msgPacketId = ?", new String[]{String.valueOf(packetId)});
                if (cursor == null) {
                    return chatMesBean;
                }
                if (cursor.moveToNext()) {
                    chatMesBean = chatMessageColumns.getBeanFromCusor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PALog.e(TAG, Log.getStackTraceString(e));
            } finally {
                close(cursor);
            }
        }
        return chatMesBean;
    }

    /**
     * 查询最后音频是否已读（isUpload是否已读）
     *
     * @return
     */
    public int getLastAudioisRead() {
        Cursor cursor = null;
        // 3 is returned when there is no cursor, no visible voice row, or an exception. Otherwise
        // the isUpLoad value of the newest such row is returned.
        int audioIsReader = 3;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ");
        stringBuilder.append("isUpLoad");
        stringBuilder.append(" FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE ");
        stringBuilder.append("display");
        // 必须为DISPLAY=-1时才为要隐藏的消息，否则一律显示
        stringBuilder.append(" <> -1 AND ");
        // Only rows whose msgContentType is 2 are considered, and the newest by primary key wins.
        stringBuilder.append("msgContentType");
        stringBuilder.append("  = 2");
        stringBuilder.append(" ORDER BY ");
        stringBuilder.append("_id");// 根据主键ID排序
        stringBuilder.append(" DESC LIMIT 0,1");

        try {
            cursor = rawQuery(stringBuilder.toString(), null);
            if (cursor == null) {
                return audioIsReader;
            }
            if (!cursor.moveToFirst()) {
                return audioIsReader;
            }
            int index = cursor.getColumnIndex("isUpLoad");
            audioIsReader = cursor.getInt(index);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return audioIsReader;
    }

    /**
     * 获取本地数据库最后一条消息_id
     *
     * @return
     */
    public int getLastMesssageId() {
        Cursor cursor = null;
        // -1 means the query failed or gave no cursor. 0 means the table is empty.
        int lastMsgId = -1;
        String sql = "SELECT MAX(_id) FROM " + getTableName();
        try {
            cursor = rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // MAX over an empty table yields NULL, which arrives here as null and is
                    // turned into "0" before parsing.
                    String id = cursor.getString(0);
                    if (TextUtils.isEmpty(id)) {
                        id = "0";
                    }
                    lastMsgId = Integer.parseInt(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return lastMsgId;
    }

    /**
     * 获取本地数据库第一条未读消息_id
     */
    public int getFirstUnreadMsgId() {
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT MIN(");
        stringBuilder.append("_id");
        stringBuilder.append(") FROM ");
        stringBuilder.append(getTableName());
        stringBuilder.append(" WHERE ");
        stringBuilder.append("msgState");
        stringBuilder.append(" = ");
        stringBuilder.append(String.valueOf(BaseChatMessage.MsgState.MSG_STATE_UNREAD));
        try {
            cursor = rawQuery(stringBuilder.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // MIN over no unread rows yields NULL, which becomes 0. So 0 means nothing is
                    // unread, and -1 means the query failed.
                    String id = cursor.getString(0);
                    if (TextUtils.isEmpty(id)) {
                        id = "0";
                    }
                    return Integer.parseInt(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return -1;
    }

    /**
     * 删除已过期的阅后即焚消息
     * 判断条件current time >= msgReadCST + bf， current time == now
     *
     * @param now
     * @param msgReadCST
     * @return
     */
    public int deleteMessageOutTime(long now, long msgReadCST) {
        // The second argument is a duration, despite its name: a row is deleted once now minus
        // that duration is at or past its read time. For example, with now 10000 and duration
        // 3000, rows read at or before 7000 go. Rows with PROTO_VALIDNOTICE or a read time of -1
        // are kept.
        int delecount = delete("? - ? >= msgReadCST AND msgProto != ? AND msgReadCST != ?", new String[]{String.valueOf(now), String.valueOf(msgReadCST), String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE), String.valueOf(-1)});
        // A negative result from BaseDao.delete is reported as 0 deleted rows.
        if (delecount <= 0) {
            delecount = 0;
        }
        return delecount;
    }

    /**
     * 删除创建时间已过期的消息
     *
     * @return
     */
    public int deleteAllMessageOutTime(long now, long msgReadCST) {
        // The cut-off is computed in Java. For example, now 10000 and duration 3000 delete every
        // row created at or before 7000, except rows with PROTO_VALIDNOTICE.
        int delecount = delete(" ? >= msgCreateCST AND msgProto != ?", new String[]{String.valueOf(now - msgReadCST), String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE)});
        if (delecount <= 0) {
            delecount = 0;
        }
        return delecount;
    }

    /**
     * 删除含有指定内容的提示消息。
     *
     * @param content
     * @return
     */
    public int deleteNoticeMessageByContent(String content) {
        // The content is wrapped in % signs, so any notice message whose stored content contains
        // it is deleted. Non-notice messages are never touched.
        int delecount = delete("msgContent LIKE ? AND msgContentType = ? ", new String[]{"%" + content + "%", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE)});
        if (delecount <= 0) {
            delecount = 0;
        }
        return delecount;
    }

    /**
     * 插入或更新一条消息
     *
     * @param bean
     * @return
     */
    public boolean insertNoticeSecretMessage(BaseChatMessage bean, String jid) {
        // Same upsert as insertMessage(bean), kept for notice messages. The chat setting row is
        // not updated.
        ContentValues values = chatMessageColumns.contentValues(bean);
        long updateRow = 0;
        updateRow = update(values, "msgPacketId = ?", new String[]{bean.getMsgPacketId()});
        if (updateRow == 0) {
            updateRow = insert(values);
        }
        return updateRow > 0;
    }

    /**
     * 获取会话中的最后一条消息（按主键ID）
     *
     * @return
     */
    public BaseChatMessage getLastMessage() {
        // Picks the newest visible row by primary key, or null when there is none.
        BaseChatMessage chatMessageBean = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(getTableName());
        sql.append(" WHERE ");
        sql.append("display");
        // 必须为DISPLAY=-1时才为要隐藏的消息，否则一律显示
        sql.append(" <> -1");
        sql.append(" ORDER BY ");
        sql.append("_id");// 根据主键ID排序
        sql.append(" DESC LIMIT 0,1");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return chatMessageBean;
    }

    /**
     * 获取会话的最后一条消息
     *
     * @return
     */
    public BaseChatMessage getLatestMsg() {
        BaseChatMessage chatMessageBean = null;
        // The rows are ordered by creation time, newest first, with no LIMIT. Only the first row
        // is read, so this returns the newest visible message or null.
        StringBuilder sql = new StringBuilder()
                .append("SELECT * FROM ")
                .append(getTableName())
                .append(" WHERE ")
                .append("display").append(" <> ").append(-1)
                .append(" ORDER BY ").append("msgCreateCST").append(" DESC");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return chatMessageBean;
    }

    /**
     * 获取创建时间最新的消息packetId
     *
     * @return
     */
    public String getLatestMsgId() {
        String packetId = "";
        // Ordered like getLatestMsg, so this returns the packet id of the newest visible message
        // by creation time.
        StringBuilder sql = new StringBuilder()
                .append("SELECT ")
                .append("msgPacketId")
                .append(" FROM ")
                .append(getTableName())
                .append(" WHERE ")
                .append("display")
                .append(" <> ").append(-1)
                .append(" ORDER BY ").append("msgCreateCST").append(" DESC");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(), null);
            if (cursor != null) {
                // When there is no visible row, reading the column throws. The catch then leaves
                // packetId as the empty string.
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("msgPacketId");
                packetId = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return packetId;
    }

    /**
     * 更新消息通知单个消息记录
     *
     * @return
     */
    public void updateNotifyMsgByMsgId(BaseChatMessage bean) {
        // Delegates to the one-argument insertMessage, so a message that is not yet stored is
        // inserted rather than skipped.
        insertMessage(bean);
    }

    /**
     * 获取单个会话内第1条数据.
     *
     * @return
     */
    public BaseChatMessage getFirstMessage() {
        // Orders visible rows by creation time ascending and returns the oldest. A missing cursor
        // gives null straight away.
        BaseChatMessage chatMessageBean = null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(getTableName());
        sql.append(" WHERE ");
        sql.append("display");
        // 必须为DISPLAY=-1时才为要隐藏的消息，否则一律显示
        sql.append(" <> -1");
        sql.append(" ORDER BY ");
        sql.append("msgCreateCST");
        sql.append(" ASC LIMIT 0,1");
        Cursor cursor = null;

        try {
            cursor = rawQuery(sql.toString(), null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return chatMessageBean;
    }

    /**
     * 更新播放的特效信息
     *
     * @param list
     * @return
     */
    public boolean updateMessageEffectState(List<String> list) {
        try {
            // Opens the writable database on first use and keeps it in the shared db field for
            // later calls.
            if (db == null) {
                db = mDbHelper.getWritableDatabase();
            }
            // All updates share one transaction. An exception returns false before
            // setTransactionSuccessful, so endTransaction rolls the batch back.
            db.beginTransaction();
            for (String id : list) {
                ContentValues values = new ContentValues();
                // A new ContentValues object is created per id, and only effectsHasPlay is set to
                // "0".
                values.put("effectsHasPlay", "0");
                update(values, "msgPacketId =? ", new String[]{id});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return true;
    }

    /**
     * 批量更新消息的阅读时间
     *
     * @param list
     * @return
     */
    public boolean updateMessageReadCst(List<BaseChatMessage> list) {
        try {
            if (db == null) {
                // Same lazy opening of the shared db field as updateMessageEffectState; the log
                // lines only record which path was taken.
                db = mDbHelper.getWritableDatabase();
                PALog.i("readdebug", "db初始化" + db);
            } else {
                PALog.i("readdebug", "db已存在" + db);
            }
            // The read times of all beans are written in one transaction. Any exception returns
            // false, and the transaction ends without being marked successful.
            db.beginTransaction();
            for (BaseChatMessage bean : list) {
                PALog.i("readdebug", "更新DB messageid:" + bean.getMsgPacketId());
                ContentValues values = new ContentValues();
                // Only msgReadCST is written; the other columns of each row are left as they are.
                values.put("msgReadCST", bean.getMsgReadCST());
                update(values, "msgPacketId =? ", new String[]{bean.getMsgPacketId()});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * 更新消息的阅读时间
     *
     * @param bean
     * @return
     */
    public boolean updateMessageReadCst(BaseChatMessage bean) {
        ContentValues values = new ContentValues();
        // Single-row form of the batch update above; it returns false when no row has the bean's
        // packet id.
        values.put("msgReadCST", bean.getMsgReadCST());
        long result = update(values, "msgPacketId =? ", new String[]{bean.getMsgPacketId()});
        return result > 0;
    }

    @Override
    protected void initColumn(Object arg) {
        // The base class runs first, then the argument is cast to String and used as the table
        // name for the column mapper.
        super.initColumn(arg);
        chatMessageColumns = new ChatMessageColumns((String) arg);
        // The unique constraint on msgPacketId is requested only when createTable reports true.
        if (createTable(chatMessageColumns)) {
            mDbHelper.createUnique(db, chatMessageColumns.getTableName(), "msgPacketId");
        }
    }

    @Override
    protected String getTableName() {
        // Throws if called before initColumn has set the mapper.
        return chatMessageColumns.getTableName();
    }

    @Override
    protected String[] getFieldNames() {
        return chatMessageColumns.getFiedName();
    }

    @Override
    public Uri getTableContent() {
        return chatMessageColumns.getTableContent();
    }

    /**
     * 按字段条件获取limit条消息，按创建时间降序
     *
     * @param columnNames
     * @param columnValues
     * @param maxCreateTime
     * @param limit
     * @return
     */
    public List<BaseChatMessage> getMessageListLimit(String[] columnNames, String[] columnValues, Long maxCreateTime, int limit) {
        // Builds an equality filter from pairs of column names and values, then adds the
        // visible-row filter and a newest-first order.
        List<BaseChatMessage> list = new ArrayList<>();
        Cursor cursor = null;
        StringBuffer where = new StringBuffer();
        int length = columnNames.length;
        for (int i = 0; i < length; i++) {
            // A name with no matching value is left out of the filter.
            if (columnValues.length > i) {
                // A msgContent value is wrapped as {"msgContent":"value"} so that it can equal the
                // encoded content column. The caller's array is changed in place.
                if ("msgContent".equals(columnNames[i])) {
                    columnValues[i] = "{\"msgContent\":\"" + columnValues[i] + "\"}";
                }
                if (i > 0) {
                    where.append(" AND ");
                }
                where.append(columnNames[i] + " = ? ");
            }
        }
        where.append(" AND display <> ? ");
        where.append(" ORDER BY msgCreateCST DESC ");
        // The bound values are all of columnValues followed by DISPLAY_NO, matching the
        // placeholders in the order they were appended.
        List<String> selectionArgs = Arrays.asList(columnValues);
        List<String> argList = new ArrayList<>();
        argList.addAll(selectionArgs);
        argList.add(String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO));
        String[] selectionArgs2 = new String[argList.size()];
        argList.toArray(selectionArgs2);
        try {
            // maxCreateTime and limit are passed on to BaseDao's five-argument query.
            cursor = query(null, where.toString(), selectionArgs2, maxCreateTime, limit);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                    list.add(bean);
                }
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
     * 通用方法，统计未删除消息中单个字段各值出现的次数，按次数降序排列
     *
     * @param columnName
     * @return
     */
    public LinkedHashMap<String, Integer> getMessageJidCount(String columnName, String existColumnName, String existColumnValue) {
        // Counts how often each value of columnName occurs among non-hidden rows, optionally only
        // where existColumnName equals existColumnValue. The map comes back ordered by count,
        // highest first.
        LinkedHashMap<String, Integer> jids = new LinkedHashMap<>();
        Cursor cursor = null;
        String where = null;
        // If either the column name or the value is null or empty, the extra filter is dropped and
        // every non-hidden row is counted.
        if (TextUtils.isEmpty(existColumnName) || TextUtils.isEmpty(existColumnValue)) {
            where = "display <> ? ";
            cursor = query(new String[]{columnName}, where,
                    new String[]{String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO)});
        } else {
            where = existColumnName + " = ? AND display <> ? ";
            cursor = query(new String[]{columnName}, where,
                    new String[]{existColumnValue, String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO)});
        }
        if (null == cursor) {
            close(cursor);
            return jids;
        }
        while (cursor.moveToNext()) {
            String jid = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            int value = getCount(jids, jid);
            // For example, the values a, b, a give {a=2, b=1}.
            jids.put(jid, value + 1);
        }
        close(cursor);
        List<Map.Entry<String, Integer>> list = new ArrayList<>(jids.entrySet());
        // Collections.sort is stable, so values with equal counts keep the order in which they
        // were first seen.
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {

            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        // The LinkedHashMap is cleared and refilled from the sorted list, because its iteration
        // order follows insertion order.
        jids.clear();
        for (Map.Entry<String, Integer> entry : list) {
            jids.put(entry.getKey(), entry.getValue());
        }
        return jids;
    }

    private int getCount(HashMap<String, Integer> jids, String jid) {
        Integer count = jids.get(jid);
        // A value not seen before starts at 0.
        return count == null ? 0 : count;
    }

    /**
     *
     * Description 根据消息包ID逻辑删除单条数据
     *
     * @param id
     * @return boolean
     */
    public boolean logicallyDelete(String id) {
        ContentValues values = new ContentValues();
        // Marks the row as hidden with display -1, which the read queries that filter on display
        // <> -1 then skip. The row itself stays in the table.
        values.put("display", -1);
        long result = update(values, "msgPacketId =? ", new String[]{id});
        return result > 0;
    }

    /**
     * 删除会话内所有的消息（逻辑删除）
     *
     * @return
     */
    public boolean logicallyDeleteAll() {
        try {
            // Uses the shared db field directly and hides every row with one UPDATE inside a
            // transaction. It returns false when that throws.
            db.beginTransaction();
            String sql = "UPDATE " + getTableName() + " SET display = -1";
            db.execSQL(sql);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 清理消息数据
     * 当最大与最小_id之差大于1000时，删除_id小于最小_id加该差值一半的消息
     *
     * @return
     */
    public boolean cleanMessage() {

        Cursor cursor = null;
        int lastMsgId = 0;
        int firstMsgid = 0;
        int deleteResult = -1;
        try {
            // On an empty table both MAX and MIN yield NULL, which becomes 0, so the span is 0 and
            // nothing is deleted.
            String sql = "SELECT MAX(_id) FROM " + getTableName();
            cursor = rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                // Each cursor is closed as soon as its single value is read, because the variable
                // is reused for the next query.
                close(cursor);
                if (TextUtils.isEmpty(id)) {
                    id = "0";
                }
                lastMsgId = Integer.parseInt(id);
            }
            sql = "SELECT MIN(_id) FROM " + getTableName();
            cursor = rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                close(cursor);
                if (TextUtils.isEmpty(id)) {
                    id = "0";
                }
                firstMsgid = Integer.parseInt(id);
            }
            close(cursor);
            PALog.i("cleanMessage", "maxID:" + lastMsgId + " minID:" + firstMsgid);
            // Pruning happens only when the _id span exceeds 1000, and the cut-off is the smallest
            // _id plus half the span. With max 1500 and min 200 the span is 1300, so rows with _id
            // below 850 are deleted.
            if (lastMsgId - firstMsgid > 1000) {
                int halfID = (lastMsgId - firstMsgid);
                deleteResult = delete("_id < ?", new String[]{String.valueOf(firstMsgid + halfID / 2)});
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e("ChatMessageDao", Log.getStackTraceString(e));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        PALog.i("cleanMessage", "deleteResult:" + deleteResult);
        // True only when the prune step ran and removed at least one row.
        return deleteResult > 0 ? true : false;
    }

    /**
     * 批量插入聊天数据
     *
     * @param list
     * @return
     */
    public boolean bulkInsert(List<BaseChatMessage> list) {
        // A null or empty list returns false without opening the database.
        if (list == null || list.size() <= 0) {
            return false;
        }
        // The column order here must match the bind indexes 1 to 13 below.
        StringBuilder columns = new StringBuilder();
        columns.append("msgPacketId");
        columns.append(",msgProto");
        columns.append(",msgFrom");
        columns.append(",msgTo");
        columns.append(",msgMemberId");
        columns.append(",msgContent");
        columns.append(",msgContentType");
        columns.append(",msgCreateCST");
        columns.append(",msgState");
        columns.append(",isUpLoad");
        columns.append(",display");
        columns.append(",fromDevice");
        columns.append(",replyMsgBody");

        SQLiteDatabase db = null;
        SQLiteStatement sqLiteStatement = null;
        try {
            db = mDbHelper.getWritableDatabase();
            // A single compiled INSERT OR IGNORE statement is reused for every message, so a row
            // that violates a table constraint is skipped instead of raising an error.
            sqLiteStatement = db.compileStatement("insert or ignore into "
                    + getTableName() + "(" + columns.toString() + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            for (BaseChatMessage chatMessageBean : list) {
                sqLiteStatement.bindString(1, chatMessageBean.getMsgPacketId());
                sqLiteStatement.bindLong(2, chatMessageBean.getMsgProto());
                sqLiteStatement.bindString(3, chatMessageBean.getMsgFrom());
                sqLiteStatement.bindString(4, chatMessageBean.getMsgTo());
                // bindString throws on null on Android, so nullable fields go through
                // getNoNullString and are stored as "".
                sqLiteStatement.bindString(5, getNoNullString(chatMessageBean.getMsgMemberId()));
                // Column 6 stores the bean's own encoded form, not a value taken from the mapper.
                sqLiteStatement.bindString(6, chatMessageBean.encode());
                sqLiteStatement.bindLong(7, chatMessageBean.getMsgContentType());
                sqLiteStatement.bindLong(8, chatMessageBean.getMsgCreateCST());
                sqLiteStatement.bindLong(9, chatMessageBean.getMsgState());
                sqLiteStatement.bindLong(10, chatMessageBean.getIsUpload());
                sqLiteStatement.bindLong(11, chatMessageBean.getIsDisplay());
                sqLiteStatement.bindString(12, getNoNullString(chatMessageBean.getFromDevice()));
                sqLiteStatement.bindString(13, getNoNullString(chatMessageColumns.getSourceMessageString(chatMessageBean.getSourceMessage())));
                long result = sqLiteStatement.executeInsert();
                // A negative result returns false before setTransactionSuccessful, so
                // endTransaction in the finally block rolls back every row bound so far.
                if (result < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            // Pruning runs after the batch is marked successful but before endTransaction.
            cleanMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The statement is closed, the transaction ended and the locally opened database
            // closed. Errors here are only printed.
            if (db != null) {
                try {
                    if (sqLiteStatement != null) {
                        sqLiteStatement.close();
                    }
                    db.endTransaction();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private String getNoNullString(String orig) {
        // Both null and empty map to "", so the caller never passes null to bindString.
        if (TextUtils.isEmpty(orig))
            orig = "";
        return orig;
    }

    /**
     * 根据红包订单号删除红包消息数据
     *
     * @param redPacketOrderId
     * @return
     */
    public boolean deleteMsgOfSameOrderId(String redPacketOrderId) {
        // Deletes every row carrying this red-packet order id, whatever its display state.
        long result = delete("redPacketOrderId = ?", new String[]{redPacketOrderId});
        return result > 0;
    }

    /**
     * 根据红包订单号获取红包消息
     *
     * @param orderId
     * @return
     */
    public BaseChatMessage getMsgByOrderId(String orderId) {
        BaseChatMessage chatMessageBean = null;
        Cursor cursor = null;
        if (null != orderId) {
            try {
                // Returns the first row with this order id, hidden rows included; a null order id
                // skips the query.
                cursor = queryWhere("redPacketOrderId = ?", new String[]{String.valueOf(orderId)});
                if (cursor == null) {
                    return chatMessageBean;
                }
                if (cursor.moveToNext()) {
                    chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(cursor);
            }
        }
        return chatMessageBean;
    }

    /**
     * 整理聊天消息
     * select * from msg_12341341341413 where display <> -1 order by msgCreateCST desc limit 10;
     *
     * @param list
     * @return
     */
    public List<BaseChatMessage> batchQueryChatInfo(List<ChatConversation> list) {
        Cursor cursor = null;
        List<BaseChatMessage> messages = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return messages;
        }
        // Reuses the shared db field, opening a readable database if it is unset, and closes it
        // through closeDb at the end.
        if (db == null) {
            db = getReadableDatabase();
        }
        try {
            db.beginTransaction();
            for (ChatConversation chatInfoBean : list) {
                // Each conversation's table name is "msg_" plus CommonUtils.getChatTableName for
                // its type and username.
                String username = CommonUtils.getChatTableName(chatInfoBean.getmConversationType(), chatInfoBean.getmUsername());
                // Up to 10 rows are fetched, but only the first, the newest visible message, is
                // mapped.
                String sql = "select * from msg_" + username + " where display <> -1 order by msgCreateCST desc limit 10";
                cursor = db.rawQuery(sql, null);
                if (null != cursor && cursor.moveToFirst()) {
                    // The mapper is rebuilt for the current conversation so the cursor is read
                    // with that table's columns. This also changes the table this DAO reports
                    // afterwards.
                    chatMessageColumns = new ChatMessageColumns(username);
                    BaseChatMessage chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);
                    messages.add(chatMessageBean);
                    // The conversation passed in is updated with its newest packet id.
                    // Conversations with no visible rows add nothing, so the result can be shorter
                    // than the input and is not aligned with it by index.
                    chatInfoBean.setmLastPacketId(chatMessageBean.getMsgPacketId());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            closeDb();
        }
        return messages;
    }

    /**
     * 批量过期消息数据
     *
     * @param list               - 会话列表
     * @param now                - 当前时间
     * @param bf                 - 过期时长
     * @param noticeUserNameList - 消息已全部删除的会话表名
     * @param updateUnreadList   - 需要更新未读计数的会话
     */
    public DelOutOfMsgResult batchDeleteOutOfTimeMsg(List<ChatConversation> list, long now, long bf,
                                                     List<String> noticeUserNameList, List<ChatConversation> updateUnreadList) {
        Cursor cursor = null;
        DelOutOfMsgResult delOutOfMsgResult = null;
        // An empty or null list returns null rather than a result object.
        if (list == null || list.size() == 0) {
            return delOutOfMsgResult;
        }
        if (db == null) {
            db = getWritableDatabase();
        }

        int totalDeleteCount = 0;// 总共删除的消息条数
        int updateUnreadCount = 0;// 更新未读计数
        try {
            // The result object exists before the loop. If an exception occurs, it is returned
            // with its default values and the transaction is rolled back.
            delOutOfMsgResult = new DelOutOfMsgResult();
            db.beginTransaction();
            for (ChatConversation chatInfoBean : list) {
                String username = CommonUtils.getChatTableName(chatInfoBean.getmConversationType(),
                        chatInfoBean.getmUsername());

                // The threshold is computed in SQL as now minus bf. For example, now 100000 and bf
                // 86400 delete visible rows created at or before 13600, except rows with
                // PROTO_VALIDNOTICE.
                int deleteCount = db.delete("msg_" + username,
                        "display <> ? and msgCreateCST <= ? - ? and msgProto != ?",
                        new String[]{String.valueOf(BaseChatMessage.MsgDisplay.DISPLAY_NO), String.valueOf(now), String.valueOf(bf),
                                String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE)});
                PALog.i("DeleteExpiredMsg", "userName:" + username + ",delete Count:" + deleteCount);
                totalDeleteCount += deleteCount;
                if (deleteCount > 0) {
                    // Counts the remaining visible messages that are neither notice-protocol nor
                    // notice content, and only when this pass deleted something.
                    cursor = db.rawQuery("SELECT COUNT(*) FROM msg_" + username + " WHERE display <> -1 AND msgProto != ? AND msgContentType != ?", new String[]{String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE), String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE)});
                    if (null != cursor && cursor.moveToFirst()) {
                        int chatInfoCount = cursor.getInt(0);
                        if (chatInfoCount == 0) {// 如果消息表仅剩删除后生成的提示消息，则此种情况需要清除聊天缓存
                            PALog.i("DeleteExpiredMsg", "no message left");
                            // The table name is recorded for the caller, and a notice message is
                            // written so that the conversation still shows that older content was
                            // removed.
                            noticeUserNameList.add(username);
                            ChatMessageNotice noticeSecretMsg = BaseProcessing.getNoticeSecretMsg(username, ChatUtil.getChatLimitNotify("%1$s前的聊天内容已销毁"));
                            ContentValues values = new ContentValues();
                            values.put("msgPacketId", noticeSecretMsg.getMsgPacketId());
                            values.put("msgProto", noticeSecretMsg.getMsgProto());
                            values.put("msgTo", noticeSecretMsg.getMsgTo());
                            values.put("msgContent", noticeSecretMsg.encode());
                            values.put("msgContentType", noticeSecretMsg.getMsgContentType());
                            values.put("msgCreateCST", noticeSecretMsg.getMsgCreateCST());
                            values.put("msgState", noticeSecretMsg.getMsgState());
                            values.put("display", noticeSecretMsg.getIsDisplay());
                            // Upsert by the notice's packet id, so a repeated run replaces the
                            // earlier notice instead of adding another.
                            long result = db.update("msg_" + username, values, "msgPacketId = ?", new String[]{noticeSecretMsg.getMsgPacketId()});
                            if (result == 0) {
                                db.insert("msg_" + username, null, values);
                                PALog.i("DeleteExpiredMsg", "insert an delete notice message");
                            }
                        }
                        // The unread count cannot exceed the messages left. For example, unread 8
                        // with 5 remaining adds 3 to updateUnreadCount and queues a copy with
                        // unread 5.
                        if (chatInfoCount < chatInfoBean.getmUnreadCount()) {// 需要将会话的未读计数更新
                            PALog.i("DeleteExpiredMsg", "current unreadCount:" + chatInfoBean.getmUnreadCount() + ", msg count:" + chatInfoCount);
                            updateUnreadCount += chatInfoBean.getmUnreadCount() - chatInfoCount;

                            // A fresh conversation object carries only username, type and the
                            // corrected count, so the caller's list entry is not changed.
                            ChatConversation updateChatInfoBean = new ChatConversation();
                            updateChatInfoBean.setmUsername(chatInfoBean.getmUsername());
                            updateChatInfoBean.setmConversationType(chatInfoBean.getmConversationType());
                            updateChatInfoBean.setmUnreadCount(chatInfoCount);
                            updateUnreadList.add(updateChatInfoBean);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            // needRefresh is true when any row was deleted across all conversations.
            delOutOfMsgResult.setNeedRefresh(totalDeleteCount > 0);
            delOutOfMsgResult.setUpdateUnreadCount(updateUnreadCount);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            closeDb();
            PALog.i("DeleteExpiredMsg", "totalDeleteCount:" + totalDeleteCount);
            PALog.i("DeleteExpiredMsg", "updateUnreadCount:" + updateUnreadCount);
        }
        return delOutOfMsgResult;
    }

    /**
     * 整理聊天消息，取每个会话的最新一条消息
     *
     * @param list          会话列表
     * @param isIncludeHide true时过滤已隐藏的消息
     * @return
     */
    public List<BaseChatMessage> batchQueryChatInfoForSubscribePublicAccount(List<ChatConversation> list, boolean isIncludeHide) {

        Cursor cursor = null;
        List<BaseChatMessage> messages = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return messages;
        }
        if (db == null) {
            db = getReadableDatabase();
        }

        try {
            db.beginTransaction();
            for (ChatConversation chatInfoBean : list) {
                String username = CommonUtils.getChatTableName(chatInfoBean.getmConversationType(),
                        chatInfoBean.getmUsername());
                // Without the flag, hidden rows are also considered when choosing the newest
                // message.
                String sql = "select * from msg_" + username + " order by msgCreateCST desc limit 10";

                if (isIncludeHide) {
                    sql = "select * from msg_" + username + " where display <> -1 order by msgCreateCST desc limit 10";
                }

                cursor = db.rawQuery(sql, null);
                // As in batchQueryChatInfo, only the newest row is mapped, the mapper is rebound
                // to this table, and the conversation's last packet id is set.
                if (null != cursor && cursor.moveToFirst()) {
                    chatMessageColumns = new ChatMessageColumns(username);
                    BaseChatMessage chatMessageBean = chatMessageColumns.getBeanFromCusor(cursor);

                    messages.add(chatMessageBean);

                    chatInfoBean.setmLastPacketId(chatMessageBean.getMsgPacketId());

                }
                if (cursor != null) {
                    cursor.close();
                }

            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            closeDb();
        }

        return messages;
    }

    /*
    * 查询msgProto为-1的提示消息。
    * */
    public BaseChatMessage getNoticeSecretMessage() {
        BaseChatMessage chatMesBean = null;
        Cursor cursor = null;

        try {
            // Returns the first row whose msgProto is PROTO_VALIDNOTICE, the kind that the expiry
            // deletes keep, or null when there is none.
            cursor = queryWhere("msgProto = ?", new String[]{String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE)});
            if (cursor == null) {
                return chatMesBean;
            }
            if (cursor.moveToNext()) {
                chatMesBean = chatMessageColumns.getBeanFromCusor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }

        return chatMesBean;
    }

    /**
     * 获取阅读时间已超过最大阅读时长的消息，即当前时间减去最大阅读时长后仍不小于阅读时间的消息
     *
     * @param now
     * @return
     */
    public List<BaseChatMessage> getOutTimeMessageList(long now, long maxReadTime) {
        List<BaseChatMessage> list = new LinkedList<BaseChatMessage>();
        // The same cut-off as deleteMessageOutTime, so this lists the rows that call would remove.
        // For example, now 10000 and maxReadTime 3000 give a cut-off of 7000.
        long on = now - maxReadTime;
        Cursor cursor = null;

        try {
            // Rows with a read time of -1 and notice-protocol rows are excluded.
            cursor = queryWhere(" ? >= msgReadCST AND msgProto != ? AND msgReadCST != ?", new String[]{String.valueOf(on), String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE), String.valueOf(-1)});
            if (null == cursor) {
                return list;
            }
            while (cursor.moveToNext()) {
                BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                list.add(bean);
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
     * 查询创建时间已过期的消息
     *
     * @param now
     * @return
     */
    public List<BaseChatMessage> getAllOutTimeMessageList(long now, long maxReadTime) {
        List<BaseChatMessage> list = new LinkedList<>();

        // Mirrors deleteAllMessageOutTime: rows created at or before now minus maxReadTime, except
        // rows with PROTO_VALIDNOTICE.
        long on = now - maxReadTime;
        Cursor cursor = null;
        try {
            cursor = queryWhere(" ? >= msgCreateCST AND msgProto != ?", new String[]{String.valueOf(on), String.valueOf(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE)});
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    BaseChatMessage bean = chatMessageColumns.getBeanFromCusor(cursor);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
