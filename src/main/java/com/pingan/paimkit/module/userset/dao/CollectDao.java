/*
 * Saves, lists, searches and removes collected chat messages in a local SQLite table through the
 * inherited BaseDao helpers. CollectMessageColumns supplies the table name, the column list and
 * the conversion between rows and CollectMessage beans. Every method reads the columns field,
 * which stays null until initColumn runs. Read methods build SQL, turn each cursor row into a bean
 * and print any exception, returning the rows read so far. List writes wrap the single-item
 * methods in one transaction.
 */
package com.pingan.paimkit.module.userset.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.userset.bean.CollectMessage;

import java.util.ArrayList;
import java.util.List;

public class CollectDao extends BaseDao {

	/**
	 * Created in initColumn rather than the constructor, so it is null until that override has
	 * been called.
	 */
	private CollectMessageColumns columns;

	public CollectDao(DBHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	protected String getTableName() {
		return columns.getTableName();
	}

	@Override
	protected String[] getFieldNames() {
		return columns.getFiedName();
	}

	@Override
	public Uri getTableContent() {
		return columns.getTableContent();
	}

	@Override
	protected void initColumn() {
		this.columns = new CollectMessageColumns();
	}

	/**
	 * Returns all rows newest first by msgTime; an empty list can mean either no rows or a failed
	 * query, since errors are only printed.
	 */
	public List<CollectMessage> getCollectList() {
		List<CollectMessage> collectList = new ArrayList<CollectMessage>();
		Cursor cursor = null;
		try {
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select * from ").append(columns.getTableName()).append(" order by ").append(CollectMessageColumns.MSG_TIME).append(" desc");
			cursor = rawQuery(sbSql.toString(), null);
			while (cursor.moveToNext()) {
				CollectMessage four = columns.getBeanFromCursor(cursor);
				collectList.add(four);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}

		return collectList;
	}

	/**
	 * Pages backwards in time, with sysTime as an exclusive upper bound on msgTime. Example:
	 * sysTime "1500" and num 0 become "where msgTime < ? order by msgTime desc limit 0,20" with
	 * args {"1500"}.
	 */
	public List<CollectMessage> getCollectListByTime(String sysTime, int num) {
		List<CollectMessage> collectList = new ArrayList<CollectMessage>();
		Cursor cursor = null;
		try {
			if (num == 0) {
				num = 20;
			}
			StringBuilder sbSql = new StringBuilder();
			sbSql.append("select * from ").append(columns.getTableName());
			String[] args = null;
			// A null or empty sysTime drops the where clause, so the first page starts at the
			// newest row.
			if (!TextUtils.isEmpty(sysTime)) {
				sbSql.append(" where ").append(CollectMessageColumns.MSG_TIME).append(" < ?");
				args = new String[] { sysTime };
			}
			// num is appended as a literal int; only sysTime goes through a bound argument.
			sbSql.append(" order by ").append(CollectMessageColumns.MSG_TIME).append(" desc limit 0,").append(num);
			cursor = rawQuery(sbSql.toString(), args);
			while (cursor.moveToNext()) {
				CollectMessage four = columns.getBeanFromCursor(cursor);
				collectList.add(four);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return collectList;
	}

	/**
	 * 根据用户名或消息内容查询收藏
	 */
	public List<CollectMessage> searchCollectMsgList(String userName) {
		List<CollectMessage> messageList = new ArrayList<CollectMessage>();
		Cursor cursor = null;
		try {
			StringBuilder sbSql = new StringBuilder();
			// The keyword is bound once for each placeholder and wrapped in % on both sides, so it
			// matches anywhere in the nickname or in the stored content text. Any % or _ inside
			// the keyword also acts as a wildcard. Results are oldest first, unlike the other
			// queries.
			sbSql.append("select * from ").append(columns.getTableName()).append(" where ").append(CollectMessageColumns.MSG_SOURCE_DESC).append(" like '%' || ? || '%'")
			.append(" or ").append(CollectMessageColumns.MSG_CONTENT).append(" like '%' || ? || '%'")
			.append(" order by ").append(CollectMessageColumns.MSG_TIME);
			// String.valueOf turns a null userName into the text "null", which is then searched
			// for.
			String keyword = String.valueOf(userName);
			cursor = rawQuery(sbSql.toString(), new String[] { keyword, keyword });
			while (cursor.moveToNext()) {
				CollectMessage four = columns.getBeanFromCursor(cursor);
				messageList.add(four);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}

		return messageList;
	}

	/**
	 * Passes the message's local id to the inherited delete; true only when at least one row was
	 * removed.
	 */
	public boolean deleteCollectMsg(CollectMessage message) {
		if (null == message) {
			return false;
		}
		int row = delete(message.getId());
		return row > 0;
	}

	/**
	 * Per-item results are ignored, so true means the loop finished without an exception, not that
	 * each message was found. An empty list returns true.
	 */
	public boolean deleteCollectMsgList(List<CollectMessage> messageList) {
		if (null == messageList) {
			return false;
		}

		try {
			beginTransaction();
			for (CollectMessage message : messageList) {
				deleteCollectMsg(message);
			}
			// Skipped when an exception leaves the loop, so endTransaction closes a transaction
			// that was never marked successful.
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	public boolean deleteCollectMsgById(String id) {
		// Matches the server id column, not the local _id, so every row sharing that server id is
		// removed.
		int number = delete(CollectMessageColumns.MSG_SERVER_ID + " = ?", new String[] { id });
		return number > 0;
	}

	public boolean deleteAllCollectMsg() {
		// Returns false whenever nothing was deleted, including when the table was already empty.
		int row = delete(columns.getTableName());
		return row > 0;
	}

	/**
	 * Upsert keyed on msgServerId: update first and insert only when no row changed. Example: an
	 * unseen server id gives update count 0, so the insert result decides; a stored one gives 1
	 * and returns true.
	 */
	public boolean updateOrInsertCollectMsg(CollectMessage message) {
		boolean isSucc = false;
		if (null != message) {
			ContentValues values = columns.contentValues(message);
			int c = update(values, CollectMessageColumns.MSG_SERVER_ID);
			if (0 == c) {
				long row = insert(values);
				isSucc = row > 0;
			} else {
				isSucc = true;
			}
		}
		return isSucc;
	}

	/**
	 * As with the list delete, true only means no exception escaped the loop.
	 */
	public boolean updateOrInsertCollectMsgList(List<CollectMessage> messageList) {
		if (null == messageList) {
			return false;
		}

		try {
			beginTransaction();
			for (CollectMessage message : messageList) {
				updateOrInsertCollectMsg(message);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

	/**
	 * Always adds a row without checking the server id, so repeat calls store duplicates.
	 */
	public boolean insertCollectMsg(CollectMessage message) {
		if (null == message) {
			return false;
		}
		ContentValues values = columns.contentValues(message);
		long row = insert(values);
		// A failed insert returns -1, which this comparison reports as false.
		return row > 0l;
	}

	/**
	 * Commits all inserts together; true only means no exception escaped the loop.
	 */
	public boolean insertCollectMsgList(List<CollectMessage> messageList) {
		if (null == messageList) {
			return false;
		}

		try {
			beginTransaction();
			for (CollectMessage message : messageList) {
				insertCollectMsg(message);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			endTransaction();
		}
		return true;
	}

}
