/*
 * Reads and writes one settings row per conversation, keyed by the user_name column. The settings
 * are the nickname display flag, background path, draft, input style, top time and last message.
 * Each getter runs a one-column query on user_name and falls back to a default when there is no
 * cursor, no row, or an exception. Each setter first updates the matching row; if no row changed,
 * it adds user_name to the values and inserts a new row. Column metadata comes from a
 * ChatSettingColumns created in initColumn, and the table-name, field-name and URI overrides
 * delegate to it.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.ChatSetting;

import java.util.List;

/**
 * Conversation settings table operation
 */
public class ChatSettingDao extends BaseDao {

    /**
     * Assigned only in initColumn; queryChatSetting, updateChatSettingByColumnName and the
     * metadata overrides all dereference it, so they need initColumn to have run first.
     */
    private ChatSettingColumns chatSettingColumns;


    /**
     * 构造函数
     */
    public ChatSettingDao(DBHelper dbHelper, SQLiteDatabase db) {
        super(dbHelper, db);
    }

    /**
     * 构造函数
     */
    public ChatSettingDao(DBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * 构造函数
     */
    public ChatSettingDao(DBHelper dbHelper, Context context, Handler handler) {
        super(dbHelper, null, context, handler, null);
    }

    /**
     * Returns the first row whose user_name matches, mapped to a bean by chatSettingColumns, or
     * null when nothing matches or the query throws. Errors are printed and logged, not rethrown,
     * and the cursor is closed on every path.
     */
    public ChatSetting queryChatSetting(String chatRoomName) {
        ChatSetting chatSetting = null;
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name = ? ",
                    new String[]{chatRoomName});
            // Only the first match is read; any later rows with the same user_name are ignored.
            if (cursor.moveToNext()) {
                chatSetting = chatSettingColumns.getBeanFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e("ChatSettingDao", Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return chatSetting;
    }


    /**
     * 获取会话成员是否别名显示
     * 
     * @return boolean true 别名/具体等级显示;false,真实姓名/原始等级显示
     */
    public boolean isShowMemberNickName(String userId) {
        Cursor cursor = null;
        boolean isShow = true;
        try {
            cursor = query(new String[]{"showNickname"},
                    "user_name = ?",
                    new String[]{userId});

            // A null cursor leaves isShow at its default true.
            if (cursor != null) {
                // A missing row leaves this at "1", so the result is true. Only a stored "0"
                // yields false; a NULL column also yields true, because "0".equals(null) is false.
                String isShowStr = "1";
                if (cursor.moveToNext()) {
                    isShowStr = cursor.getString(cursor
                            .getColumnIndex("showNickname"));
                }
                isShow = !"0".equals(isShowStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            close(cursor);
        }
        return isShow;
    }

    /**
     * 修改会话成员是否别名显示
     * 
     * @param isShow boolean true 别名/具体等级显示;false,真实姓名/原始等级显示
     * @return 更新是否成功
     */
    public boolean updateShowMemberNickName(String userId, boolean isShow) {
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        // Stored as "1" or "0" through getLeap, the encoding that isShowMemberNickName reads back.
        values.put("showNickname", getLeap(isShow));
        int updateCount = update(values, "user_name = ?",
                new String[]{userId});
        // Zero updated rows means no settings row exists yet. user_name is added so the inserted
        // row can be found by later lookups, and an insert id of 0 or less counts as failure.
        if (updateCount == 0) {
            values.put("user_name", userId);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            // Any nonzero count reaches this branch, so only a negative count is reported as
            // failure.
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 获取会话背景设置
     * 
     * @return 会话背景
     */
    public String getChatBackground(String userId) {
        // Stays null when there is no cursor, no row, or an exception, so callers cannot tell "no
        // row" from "no background set".
        String chatBackground = null;
        Cursor cursor = null;
        try {
            cursor = query(new String[]{"backgroundPath"},
                    "user_name = ?",
                    new String[]{userId});

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    chatBackground = cursor.getString(cursor
                            .getColumnIndex("backgroundPath"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            close(cursor);
        }
        return chatBackground;
    }

    /**
     * 修改会话背景设置
     */
    public boolean updateChatBackround(String userId, String backgroundPath) {
        // Same update-then-insert as the nickname flag. A null backgroundPath is written as a NULL
        // column value.
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("backgroundPath", backgroundPath);
        int updateCount = update(values, "user_name = ?",
                new String[]{userId});
        if (updateCount == 0) {
            values.put("user_name", userId);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 获取会话草稿
     * 
     * @return 会话草稿
     */
    public String getChatDraft(String userId) {
        // Null means no row, a NULL draft, or a failed query.
        String draft = null;
        Cursor cursor = null;
        try {
            cursor = query(new String[]{"draft"},
                    "user_name = ?", new String[]{userId});

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    draft = cursor.getString(cursor.getColumnIndex("draft"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            close(cursor);
        }

        return draft;
    }

    /**
     * 更新草稿
     * 
     * @param draft 草稿信息
     * @return 是否更新成功
     */
    public boolean updateChatDraft(String userId, String draft) {
        // Follows the update-then-insert pattern. Passing null clears the stored draft to NULL.
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("draft", draft);
        int updateCount = update(values, "user_name = ?",
                new String[]{userId});
        if (updateCount == 0) {
            values.put("user_name", userId);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 获取默认输入方式
     */
    public int getChatInputStyle(String userId) {

        // 0 is returned when the cursor is null, no row exists, or the read throws. The early
        // returns still pass through finally, so the cursor is closed.
        int inputStyle = 0;
        Cursor cursor = null;
        try {
            cursor = query(new String[]{"inputStyle"},
                    "user_name = ?",
                    new String[]{userId});

            if (cursor == null) {
                return inputStyle;
            }

            if (!cursor.moveToNext()) {
                return inputStyle;
            }
            inputStyle = cursor.getInt(cursor.getColumnIndex("inputStyle"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 回收资源
            close(cursor);
        }

        return inputStyle;
    }

    /**
     * Upserts the input style integer for the conversation with the same update-then-insert steps.
     */
    public boolean updateChatInputStyle(String userId, int style) {
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("inputStyle", style);
        int updateCount = update(values, "user_name = ?",
                new String[]{userId});
        if (updateCount == 0) {
            values.put("user_name", userId);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    public long getChatPriorityTime(String userId) {
        // Defaults to 0 when no row or cursor exists or the read throws. The early returns still
        // close the cursor through finally.
        long priorityTime = 0;
        Cursor cursor = null;
        try {
            cursor = query(new String[]{"toptime"},
                    "user_name = ?",
                    new String[]{userId});

            if (cursor == null) {
                return priorityTime;
            }

            if (!cursor.moveToNext()) {
                return priorityTime;
            }
            priorityTime = cursor.getLong(cursor.getColumnIndex("toptime"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 回收资源
            close(cursor);
        }

        return priorityTime;
    }

    /**
     * Upserts the toptime value for the conversation in the same way as the other setters.
     */
    public boolean updateChatPriorityTime(String userId, long updateTime) {
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("toptime", updateTime);
        int updateCount = update(values, "user_name = ?",
                new String[]{userId});
        if (updateCount == 0) {
            values.put("user_name", userId);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;

    }

    /**
     * 删除聊天配置
     * 
     * @param userId 会话的userName
     * @return 是否删除成功
     */
    public boolean deleteChatSettingByUsername(String userId) {
        // True only if at least one row was removed; deleting a conversation with no settings row
        // returns false.
        int deleteRow = delete("user_name=?", new String[]{userId});
        return deleteRow > 0 ? true : false;
    }

    public boolean updateChatSettingByColumnName(String userId, ChatSetting chat) {
        boolean isSuccess = true;
        // Every column produced from the bean is written. The row is matched by the userId
        // argument, and on insert user_name is overwritten with userId, so the key is always the
        // argument.
        ContentValues values = chatSettingColumns.getContentValues(chat);
        int updateCount = update(values, "user_name= ?",
                new String[]{userId});
        if (updateCount == 0) {
            values.put("user_name", userId);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 根据会话userName更新该会话的最后一条消息
     */
    public boolean updateChatLastMessage(String userName, long lastMsgTime, String lastMsg) {
        // lastMsgTime and lastMessage are written together in one update, or together in one new
        // row.
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("lastMsgTime", lastMsgTime);
        values.put("lastMessage", lastMsg);
        int updateCount = update(values, "user_name = ?",
                new String[]{userName});
        if (updateCount == 0) {
            values.put("user_name", userName);
            if (insert(values) <= 0) {
                isSuccess = false;
            }
        } else {
            if (updateCount <= 0) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 批量修改联系人最后一条消息.
     */
    public void batchUpdateChatLastMessage(List<String> userNameList, String lastMsg) {
        // 如果数据为null,或者size为0,则return
        if (userNameList == null || userNameList.size() == 0) {
            return;
        }
        // 获取数据库对象
        if (db == null) {
            // Reuses an already held database object; otherwise opens a writable one.
            db = getWritableDatabase();
        }
        try {
            // All updates and inserts run in one transaction. If any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row; the
            // exception is only printed.
            db.beginTransaction();
            for(String userName : userNameList) {
                PALog.i("DeleteExpiredMsg","batchUpdateChatLastMessage userName:"+userName);
                ContentValues values = new ContentValues();
                values.put("lastMessage", lastMsg);
                // Writes to the chat_setting table directly through db and changes only
                // lastMessage, leaving lastMsgTime as it was.
                int updateRow = db.update("chat_setting", values,
                        "user_name = ?",
                        new String[]{userName});
                // A name with no existing row gets a new row holding just user_name and
                // lastMessage.
                if (updateRow == 0) {
                    values.put("user_name", userName);
                    db.insert("chat_setting", null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs before closeDb, so the transaction is committed or rolled back
            // before the database is released.
            db.endTransaction();
            closeDb();
        }

    }

    private String getLeap(boolean isTrue) {
        // Maps true to "1" and false to "0".
        return isTrue ? "1" : "0";
    }

    @Override
    protected void initColumn() {
        // Creates the column helper that all metadata lookups and bean conversions go through.
        chatSettingColumns = new ChatSettingColumns();
    }

    @Override
    protected String getTableName() {
        return chatSettingColumns.getTableName();
    }


    @Override
    protected String[] getFieldNames() {
        return chatSettingColumns.getFiedName();
    }

    @Override
    public Uri getTableContent() {
        return chatSettingColumns.getTableContent();
    }

}
