/*
 * Stores custom hidden chat messages in one SQLite table keyed by msgPacketId, with upsert,
 * delete, state update, paged query, count and existence checks built on BaseDao. Each write
 * builds its ContentValues through mColumns, which also supplies the table name, field names and
 * content Uri, and turns cursor rows back into message beans. Filters on user name, content type,
 * sub type and state are optional: only non-empty ones become "= ?" clauses, and user names are
 * first cut to their username part by JidManipulator. Methods that catch an exception print it and
 * return their default: false, null, zero or an empty list.
 */
package com.pingan.paimkit.module.custom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustomHide;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class ChatMessageCustomDao extends BaseDao {

	/**
	 * Column helper assigned only in initColumn; every read, write and the table-name overrides go
	 * through it, so initColumn must have run before any other method.
	 */
	private ChatMessageCustomColumns mColumns;
	
	ChatMessageCustomDao(DBHelper dbHelper) {
		super(dbHelper);
	}
	
	ChatMessageCustomDao(DBHelper dbHelper, SQLiteDatabase db) {
		super(dbHelper, db);
	}
	
	/**
	 * 插入一行消息 如果已经存在就修改这条消息
	 * @param message 不为空 如果为空 会报错
	 */
	boolean insertMessage(BaseChatMessage message) {
		// Upsert: an update matched by packet id runs first, and an insert follows only when no
		// row changed, so an existing id is overwritten rather than duplicated; true needs a
		// positive result from whichever call ran last.
		ContentValues values = mColumns.contentValues(message);
		long erc = update(values, "msgPacketId = ?", new String[] { message.getMsgPacketId() });
		if (erc == 0) {
			erc = insert(values);
		}
		return erc > 0;
	}

	/**
	 * 插入多条消息 当作一个事务 返回的是已存在并被更新的消息
	 * @param messageList 为空时返回空列表
	 */
	List<BaseChatMessage> insertMessageList(List<ChatMessageCustomHide> messageList) {
        // Holds the messages whose packet id already existed and were overwritten; newly inserted
        // ones are not returned. Null or empty input returns this empty list without opening a
        // transaction.
        List<BaseChatMessage> eList = new ArrayList<>();
		if (messageList != null && messageList.size() > 0) {
            try {
                // All upserts share one transaction; if a step throws, the exception is printed,
                // setTransactionSuccessful is skipped, endTransaction still runs in finally, and
                // eList keeps whatever was added before the failure.
                beginTransaction();
                for (ChatMessageCustomHide message : messageList) {
                    ContentValues values = mColumns.contentValues(message);
                    long erc = update(values, "msgPacketId = ?", new String[]{message.getMsgPacketId()});
                    if (erc == 0) {
                        insert(values);
                    } else {
                        eList.add(message);
                    }
                }
                setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransaction();
            }
		}
		return eList;
	}

	/**
	 * 根据消息Id删除消息，该消息Id为自定义ID
	 */
	boolean deleteChatMessage(String packetId) {
		return delete("msgPacketId = ?", new String[] { packetId }) > 0;
	}

	/**
	 * 根据消息类型删除消息
	 */
	boolean deleteChatMessageByType(String msgContentType, String msgSubType) {
		boolean ret = false;
		StringBuilder whereBuilder = new StringBuilder("");
		List<String> whereArgs = new ArrayList<>();
		// Only the content type clause carries a trailing " and ", so it is trimmed when the sub
		// type is empty: ("24", "") gives "msgContentType = ?" with args ["24"], while ("24", "x")
		// gives "msgContentType = ? and msgSubType = ?".
		if (!TextUtils.isEmpty(msgContentType)) {
			whereBuilder.append("msgContentType").append(" = ? and ");
			whereArgs.add(msgContentType);
		}
		if (!TextUtils.isEmpty(msgSubType)) {
			whereBuilder.append("msgSubType").append(" = ?");
			whereArgs.add(msgSubType);
		}
		if (whereBuilder.toString().endsWith(" and ")) {
			// The five characters removed are exactly the " and " suffix.
			whereBuilder.setLength(whereBuilder.length() - 5);
		}
		long erc = delete(whereBuilder.toString(), whereArgs.toArray(new String[0]));
		if (erc > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 清除自定义消息所有数据
	 */
	boolean deleteAllChatMessage() {
		// True only when clearTable reports more than zero rows, so clearing an already empty
		// table returns false.
		return clearTable() > 0;
	}

	/**
	 * 根据用户名删除消息数据
	 */
	boolean deleteAllChatMessageByUserName(String msgUserName) {
		return delete("msgUserName", getUserName(msgUserName)) > 0;
	}

	/**
	 * 根据消息id更新消息内容
	 */
	boolean updateMessageAll(BaseChatMessage message) {
		return update(mColumns.contentValues(message), "msgPacketId = ?", new String[] { message.getMsgPacketId() }) > 0;
	}

	/**
	 * 根据消息类型更新该类消息状态
	 * @param msgUserName 用户名，可以不传
	 * @param msgContentType 消息类型
	 * @param msgSubType 消息二级子类型
	 * @param msgState 当前消息状态
	 * @return 更新消息是否成功
	 */
	boolean updateMessageStateByType(String msgUserName, String msgContentType, String msgSubType, String msgState) {
		boolean ret = false;
		// An empty msgState skips the database entirely and returns false.
		if (!TextUtils.isEmpty(msgState)) {
			ContentValues values = new ContentValues();
			values.put("msgState", msgState);
			StringBuilder whereBuilder = new StringBuilder();
			List<String> whereArgs = new ArrayList<>();
			// The JID is reduced to its username before binding; with user and sub type set the
			// clause becomes "msgUserName = ? and msgSubType = ?".
			if (!TextUtils.isEmpty(msgUserName)) {
				whereBuilder.append("msgUserName").append(" = ? and ");
				whereArgs.add(getUserName(msgUserName));
			}
			if (!TextUtils.isEmpty(msgContentType)) {
				whereBuilder.append("msgContentType").append(" = ? and ");
				whereArgs.add(msgContentType);
			}
			if (!TextUtils.isEmpty(msgSubType)) {
				whereBuilder.append("msgSubType").append(" = ?");
				whereArgs.add(msgSubType);
			}
			if (whereBuilder.toString().endsWith(" and ")) {
				whereBuilder.setLength(whereBuilder.length() - 5);
			}
			try {
				// True only when at least one row changed; an exception from update is printed and
				// leaves false.
				ret = update(values, whereBuilder.toString(), whereArgs.toArray(new String[0])) > 0 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 更新消息状态已被阅读，packetId为自定义ID
	 */
	boolean updateMessageStateRead(List<String> packetIds) {
		ContentValues values = new ContentValues();
		for (String packetId : packetIds) {
			// One ContentValues is reused and cleared each pass; each id is updated on its own,
			// outside any transaction, and its result is ignored, so true is returned even when
			// the list is empty or no id matched.
			values.clear();
			// 2: 已读
			values.put("msgState", BaseChatMessage.MsgState.MSG_STATE_READ);
			update(values, "msgPacketId = ?", new String[] { packetId });
		}
		return true;
	}

	/**
	 * 更新消息读取状态信息
	 */
	boolean updateMessageReadState(String packetId, int state) {
		ContentValues values = new ContentValues();
		values.put("msgState", state);
		// Only the state column changes; false when no row has this packet id.
		return update(values, "msgPacketId =? ", new String[] { packetId }) > 0;
	}

	/**
	 * 更新消息读取状态信息
	 */
	boolean updateMessageReadState(String packetId, int state, long createCST) {
		ContentValues values = new ContentValues();
		values.put("msgState", state);
		// Also overwrites the creation time, which getChatMessageByType orders and pages by.
		values.put("msgCreateCST", createCST);
		return update(values, "msgPacketId =? ", new String[] { packetId }) > 0;
	}

	/**
	 * 根据消息id获取消息详情，packetId为自定义消息id
	 */
	BaseChatMessage getChatMessageById(String packetId) {
		BaseChatMessage message = null;
		// A null or empty id returns null without querying; otherwise only the first matching row
		// is converted.
		if (!TextUtils.isEmpty(packetId)) {
			Cursor cursor = null;
			try {
				cursor = queryWhere("msgPacketId = ?", new String[] { packetId });
				if (cursor != null && cursor.moveToNext()) {
					message = mColumns.getBeanFromCursor(cursor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return message;
	}
	
	private String getUserName(String userJid) {
		JidManipulator manipulator = JidManipulator.Factory.create();
		return manipulator.getUsername(userJid);
	}

	/**
	 * 根据消息类型获取消息数据
	 * @param msgUserName 可空 用户名
	 * @param msgContentType 可空 一级子类型
	 * @param msgSubType 可空 二级子类型
	 * @param msgState 可空 消息状态
	 * @param postion 必须有值 位置
	 * @param pageSize 必须有值 每页多少条
	 * @param asc postion不为0时 是否按创建时间升序获取之后的消息
	 * @return 消息数据
	 */
	List<BaseChatMessage> getChatMessageByType(String msgUserName, String msgContentType, String msgSubType, String msgState, long postion, int pageSize, boolean asc) {
		LinkedList<BaseChatMessage> messages = new LinkedList<>();
		// 查询结果为倒序时逐条插到表头，使返回列表按时间升序
		boolean reverse = true;
		StringBuilder sql = new StringBuilder();
		List<String> args = new ArrayList<>();
		// WHERE is always followed by the msgCreateCST clause, so each optional filter can end
		// with " AND " without any trimming.
		sql.append("SELECT * FROM ").append(getTableName()).append(" WHERE ");
		if (!TextUtils.isEmpty(msgUserName)) {
			sql.append("msgUserName").append(" = ? AND ");
			args.add(getUserName(msgUserName));
		}
		if (!TextUtils.isEmpty(msgContentType)) {
			sql.append("msgContentType").append(" = ? AND ");
			args.add(msgContentType);
		}
		if (!TextUtils.isEmpty(msgSubType)) {
			sql.append("msgSubType").append(" = ? AND ");
			args.add(msgSubType);
		}
		if (!TextUtils.isEmpty(msgState)) {
			sql.append("msgState").append(" = ? AND ");
			args.add(msgState);
		}
		// postion 0 takes the newest pageSize rows; asc takes the rows after postion, oldest
		// first; otherwise the rows before postion, newest first. With times 10, 20, 30, 40 and
		// pageSize 2: postion 0 yields 40, 30, reversed to [30, 40]; postion 25 asc yields [30,
		// 40]; postion 25 descending yields 20, 10, reversed to [10, 20].
		if (postion == 0) {
			sql.append("msgCreateCST > ? ORDER BY msgCreateCST DESC LIMIT 0,?");
		} else {
			if (asc) {
				sql.append("msgCreateCST > ? ORDER BY msgCreateCST LIMIT 0,?");
				// The only case already ascending, so rows are kept in cursor order.
				reverse = false;
			} else {
				sql.append("msgCreateCST < ? ORDER BY msgCreateCST DESC LIMIT 0,?");
			}
		}
		// These two values fill the last two placeholders, after the filter arguments, in that
		// order.
		args.add(String.valueOf(postion));
		args.add(String.valueOf(pageSize));
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql.toString(), args.toArray(new String[0]));
			if (cursor != null) {
				if (reverse) {
					while (cursor.moveToNext()) {
						messages.addFirst(mColumns.getBeanFromCursor(cursor));
					}
				} else {
					while (cursor.moveToNext()) {
						messages.add(mColumns.getBeanFromCursor(cursor));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return messages;
	}

	/**
	 * 获取消息篇数
	 * @param msgUserName 用户名
	 * @param msgContentType 一级类型
	 * @param msgSubType 二级类型
	 * @param msgState 消息状态
	 * @return 消息数
	 */
	int getMessageCnt(String msgUserName, String msgContentType, String msgSubType, String msgState) {
		int msgCnt = 0;
		Cursor cursor = null;
		StringBuilder sql = new StringBuilder();
		List<String> args = new ArrayList<>();
		// Counts by selecting only the id column and reading the cursor's row count; the table
		// name is written literally here rather than taken from getTableName.
		sql.append("select ").append("msgPacketId").append(" from ").append("msg_custom").append(" where ");
		if (!TextUtils.isEmpty(msgUserName)) {
			sql.append("msgUserName").append(" = ? and ");
			args.add(getUserName(msgUserName));
		}
		if (!TextUtils.isEmpty(msgContentType)) {
			sql.append("msgContentType").append(" = ? and ");
			args.add(msgContentType);
		}
		if (!TextUtils.isEmpty(msgSubType)) {
			sql.append("msgSubType").append(" = ? and ");
			args.add(msgSubType);
		}
		if (!TextUtils.isEmpty(msgState)) {
			sql.append("msgState").append(" = ? and ");
			args.add(msgState);
		}
		// 去掉末尾多余的 and
		int index = sql.lastIndexOf("and");
		// Only the last "and" is cut; the spaces around it remain, which SQL ignores.
		sql.replace(index, index + 3, "");
		try {
			cursor = rawQuery(sql.toString(), args.toArray(new String[0]));
			if (cursor != null) {
				msgCnt = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				close(cursor);
			}
		}
		return msgCnt;
	}

	/**
	 * 是否已经存在该消息，packetId为自定义消息id
	 */
	public boolean isExistMsg(String packetId) {
		Cursor cursor = null;
		boolean isExist = false;
		try {
			// Fetches only the id column; true as soon as a first matching row exists.
			cursor = query(new String[] { "msgPacketId" }, "msgPacketId = ?", new String[] { packetId });
			if (cursor != null && cursor.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return isExist;
	}

	@Override
	protected void initColumn() {
		super.initColumn();
		// getTableName, getFieldNames and getTableContent all read this helper, so they depend on
		// this assignment.
		mColumns = new ChatMessageCustomColumns();
	}
	
	@Override
	protected String getTableName() {
		return mColumns.getTableName();
	}

	@Override
	protected String[] getFieldNames() {
		return mColumns.getFiedName();
	}

	@Override
	public Uri getTableContent() {
		return mColumns.getTableContent();
	}

}
