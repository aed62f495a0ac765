/*
 * Creates an SQLite database from a set of table classes, then runs raw queries and row inserts,
 * updates, replaces and deletes on the table named by an IMClientDaoInterface. onCreate reads each
 * table's layout by reflection from the class's public TABLE_NAME, FIELD_NAMES and FIELD_TYPES
 * fields, and onUpgrade drops those tables and calls onCreate again. Each write method takes its
 * table name and column list from the DAO and sends its SQL through SQLiteInstrumentation. It
 * turns exceptions into a sentinel return value and reaches notifyDBChange only when no exception
 * was thrown. Query methods keep the database they used in mDb so close can release it.
 */
package com.pingan.core.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.pingan.core.im.client.db.IMClientDaoInterface;
import com.pingan.core.im.log.PALog;

import java.util.List;
import java.util.Set;

@Instrumented
public class BaseDbHelper extends SQLiteOpenHelper {

	/**
	 *
	 * ContentValues生成帮助类
	 *
	 */
	protected class ContentValuesBuilder {

		private ContentValues contentValues = new ContentValues();

		public ContentValuesBuilder() {
		}

		/**
		 * 加入key value
		 *
		 * @param key
		 * @param value
		 * @return
		 */
		public ContentValuesBuilder put(String key, Object value) {
			// A null value or an empty key is left out of the ContentValues rather than stored, so
			// an update leaves that column unchanged.
			if (!TextUtils.isEmpty(key) && value != null) {
				// Every value is stored as its string form, so an Integer 5 becomes "5" and
				// SQLite's column affinity from FIELD_TYPES decides how it is kept.
				contentValues.put(key, value + "");
			}

			// Returns itself so calls can be chained.
			return this;
		}

		public ContentValues getContentValues() {
			return contentValues;
		}
	}

	private static final String TAG = BaseDbHelper.class.getSimpleName();



	/**
	 * 数据表定义类
	 */
	private Set<Class<?>> childrenClasses = null;

	/**
	 * Holds the database used by the last successful query so close() can close it; each query
	 * overwrites it and write methods never set it.
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * A null cursor factory is passed, so default cursors are used; the class set is kept by
	 * reference and read whenever onCreate or onUpgrade runs, so it must not be null by then.
	 */
	public BaseDbHelper(Context context, String name, int version,
			Set<Class<?>> mChildrenClasses) {
		super(context, name, null, version);
		this.childrenClasses = mChildrenClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each class must expose public static TABLE_NAME, FIELD_NAMES and FIELD_TYPES fields,
		// with the two arrays the same length; a class whose reflection or SQL fails is printed
		// and skipped, and the remaining tables are still created.
		Object[] mChildrenClasses = childrenClasses.toArray();
		for (int index = 0; index < mChildrenClasses.length; index++) {
			Class<?> mClass = (Class<?>) mChildrenClasses[index];
			try {
				String tableName = (String) mClass.getField("TABLE_NAME").get(
						mClass);
				// Every table gets an auto-increment _id primary key before its declared columns;
				// for table T with FIELD_NAMES {"a","b"} and FIELD_TYPES {"TEXT","INTEGER"} the
				// statement is create table if not exists T( _id INTEGER primary key
				// autoincrement,a TEXT,b INTEGER);.
				String createSql = "create table if not exists " + tableName
						+ "( _id INTEGER primary key autoincrement,";

				String[] fieldName = (String[]) mClass.getField("FIELD_NAMES")
						.get(mClass);
				String[] fieldType = (String[]) mClass.getField("FIELD_TYPES")
						.get(mClass);
				for (int index0 = 0; index0 < fieldName.length; index0++) {
					createSql += fieldName[index0];
					createSql += " ";
					createSql += fieldType[index0];
					if (fieldName.length - 1 != index0) {
						createSql += ",";
					}
				}

				createSql += ");";
				// The statement goes through SQLiteInstrumentation whenever db is an
				// SQLiteDatabase, the same pattern every database call in this class uses.
				if(!(db instanceof SQLiteDatabase)) {
					db.execSQL(createSql);
				} else {
					SQLiteInstrumentation.execSQL(db,createSql);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop failures are ignored, and onCreate then rebuilds every table empty, so an upgrade
		// discards all stored rows whatever oldVersion and newVersion are.
		Object[] mChildrenClasses = childrenClasses.toArray();
		for (int index = 0; index < mChildrenClasses.length; index++) {
			Class<?> mClass = (Class<?>) mChildrenClasses[index];
			try {
				String tableName = (String) mClass.getField("TABLE_NAME").get(
						mClass);
				String dropSql = "drop table if exists " + tableName;
				if(!(db instanceof SQLiteDatabase)) {
					db.execSQL(dropSql);
				} else {
					SQLiteInstrumentation.execSQL(db,dropSql);
				}
			} catch (Exception e) {
			}
		}

		onCreate(db);
	}

	@Override
	public void close() {
		// The database saved by a query is closed here, then the helper's own database. Clearing
		// mDb makes a second close do nothing.
		if (null != mDb) {
			mDb.close();
		}
		mDb = null;
		super.close();

	}

	/**
	 * 执行查询
	 *
	 * @param sql
	 * @return
	 */
	public Cursor query(String sql ,String[] selectionArgs) {
		// Returns null if opening the database or running the query throws; otherwise the caller
		// owns the cursor, and the database is kept in mDb for close().
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			if(!(db instanceof SQLiteDatabase)) {
				cursor = db.rawQuery(sql, selectionArgs);
			} else {
				cursor = SQLiteInstrumentation.rawQuery(db,sql,selectionArgs);
			}
		} catch (Exception e) {
			return cursor;
		}
		// 保存数据库引用,以便close时关闭
		mDb = db;

		return cursor;
	}

	/**
	 * 执行查询
	 *
	 * @param daoInterface
	 * @return
	 */
	public Cursor query(IMClientDaoInterface daoInterface) {
			// Selects every row of the DAO's table; a failure is logged and gives null, and on
			// success the database is kept for close() as in the other query.
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = getReadableDatabase();
				String sql = "select * from " + daoInterface.getTableName();
				if(!(db instanceof SQLiteDatabase)) {
					cursor = db.rawQuery(sql, null);
				} else {
					cursor = SQLiteInstrumentation.rawQuery(db,sql,null);
				}
			} catch (Exception e) {
				PALog.e(TAG, Log.getStackTraceString(e));
				return null;
			}
			// 保存数据库引用,以便close时关闭
			mDb = db;

			return cursor;
	}



	/**
	 * 清空表
	 *
	 * @param daoInterface
	 * @return
	 */
	public boolean clear(IMClientDaoInterface daoInterface) {

			try {
				// Deletes every row, then runs onCreate, whose create-if-not-exists statements
				// leave existing tables alone and add any missing ones; if the delete throws,
				// false is returned without notifying.
				SQLiteDatabase db = getWritableDatabase();

				String sql = "delete from " + daoInterface.getTableName() + ";";

				if(!(db instanceof SQLiteDatabase)) {
					db.execSQL(sql);
				} else {
					SQLiteInstrumentation.execSQL(db,sql);
				}
				onCreate(db);
			} catch (Exception e) {
				return false;
			}
			daoInterface.notifyDBChange();
		return true;
	}

	/**
	 * 更新表记录
	 *
	 * @param daoInterface
	 * @return
	 */
	public int update(long id, String[] args, IMClientDaoInterface daoInterface) {
		// Values are matched to columns by position, args[i] going to getFieldName()[i], so args
		// needs at least as many entries as there are fields; a shorter array throws, which is
		// caught and returns 0 without notifying.
		int count = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The row is picked by its _id, passed as a bound argument.
			String[] whereArgs = { "" + id };
			ContentValues contentvalues = new ContentValues();
			String[] fieldNames = daoInterface.getFieldName();
			for (int index = 0; index < fieldNames.length; index++) {
				contentvalues.put(fieldNames[index], args[index]);
			}

			if(!(db instanceof SQLiteDatabase)) {
				count = db.update(daoInterface.getTableName(), contentvalues,"_id=?", whereArgs);
			}  else {
				count = SQLiteInstrumentation.update(db, daoInterface.getTableName(), contentvalues,"_id=?", whereArgs);
			}

		} catch (Exception e) {
			return count;
		}
		daoInterface.notifyDBChange();
		return count;
	}

	/**
	 * 插入表记录
	 *
	 * @param daoInterface
	 * @return
	 */
	public long insert(String[] args, IMClientDaoInterface daoInterface) {
		// Uses the same positional mapping as the update above; returns the new row id, or -1 when
		// anything throws, including a constraint error raised by insertOrThrow.
		long id = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues contentvalues = new ContentValues();
			String[] fieldNames = daoInterface.getFieldName();
			for (int index = 0; index < fieldNames.length; index++) {
				contentvalues.put(fieldNames[index], args[index]);
			}
			if(!(db instanceof SQLiteDatabase)) {
				id = db.insertOrThrow(daoInterface.getTableName(),null,contentvalues);
			} else {
				id = SQLiteInstrumentation.insertOrThrow(db,daoInterface.getTableName(),null,contentvalues);
			}

		} catch (Exception e) {
			return id;
		}
		daoInterface.notifyDBChange();

		return id;
	}

	/**
	 * 生成 ContentValues
	 *
	 * @param args
	 *            map格式的数据
	 * @param fieldNames
	 *            数据库字段&Map字段定义
	 * @return
	 */
	private ContentValues genContentValues(ArrayMap<String, Object> args, String[] fieldNames) {
		// Only the table's declared fields are read from the map, so keys that are not columns are
		// ignored, and a null map gives an empty ContentValues.
		ContentValuesBuilder cvb = new ContentValuesBuilder();

		// 直接使用数据库的字段定义
		for (String fieldName : fieldNames) {
			if (args != null) {
				cvb.put(fieldName, args.get(fieldName));
			}
		}

		return cvb.getContentValues();
	}

	/**
	 * 插入表记录
	 *
	 * @param daoInterface
	 *            daoInterface
	 * @param args
	 *            map格式的数据
	 *
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(ArrayMap<String, Object> args, IMClientDaoInterface daoInterface) {
		// Delegates with notify set to true.
		return insert(args, true, daoInterface);
	}


	/**
	 * 插入表记录
	 *
	 * @param daoInterface
	 *            daoInterface
	 * @param args
	 *            map格式的数据
	 * @param notify
	 *            是否通知数据库变化
	 *
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(ArrayMap<String, Object> args, boolean notify, IMClientDaoInterface daoInterface) {

		// Returns -1 and prints the trace when anything throws; with notify false, notifyDBChange
		// is not called for this insert.
		long rowId = -1;
		try {
			SQLiteDatabase db = getWritableDatabase();

			String tableName = daoInterface.getTableName();
			ContentValues cv = genContentValues(args, daoInterface.getFieldName());

			if(!(db instanceof SQLiteDatabase)) {
				rowId = db.insertOrThrow(tableName, null, cv);
			}  else {
				rowId = SQLiteInstrumentation.insertOrThrow(db,tableName,null,cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		if (notify) {
			daoInterface.notifyDBChange();
		}

		return rowId;
	}

	/**
	 * 插入表记录
	 *
	 * @param daoInterface
	 * @param args
	 *            map格式的数据
	 * @return 返回成功插入记录数
	 */
	public  long insert(List<ArrayMap<String, Object>> args, IMClientDaoInterface daoInterface) {
		// Rows are inserted one at a time with no transaction, so when a later row throws, earlier
		// rows stay stored, yet -1 is returned and nothing is notified; for three maps where the
		// third fails, two rows are written and -1 is returned.
		long count = 0;
		// 表示没有数据要插入
		if (args == null) {
			return count;
		}

		try {
			SQLiteDatabase db = getWritableDatabase();

			for (ArrayMap<String, Object> arg : args) {
				String tableName = daoInterface.getTableName();
				ContentValues cv = genContentValues(arg, daoInterface.getFieldName());

				long lTmp = 0;
				if(!(db instanceof SQLiteDatabase)) {
					lTmp = db.insertOrThrow(tableName, null, cv);
				}  else {
					lTmp = SQLiteInstrumentation.insertOrThrow(db,tableName,null,cv);
				}

				// Only positive row ids are counted, so count is the number of rows written; a
				// null list returns 0 without opening the database.
				if (lTmp > 0) {
					count++;
				}
			}

		} catch (Exception e) {
			return -1;
		}
		daoInterface.notifyDBChange();

		// 返回成功插入的条数
		return count;
	}

	/**
	 * 替换操作
	 *
	 * @param daoInterface
	 *            daoInterface
	 * @param args
	 *            args
	 * @param fieldTag
	 *            fieldTag
	 *
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long replace(ArrayMap<String, Object> args, String fieldTag, IMClientDaoInterface daoInterface) {

		// Deletes the rows whose fieldTag column equals the map's value for fieldTag, then inserts
		// the map as a new row, both in one transaction so the delete is undone if the insert
		// fails.
		long rowId = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {

			String delsql = "delete from " + daoInterface.getTableName() + " where " + fieldTag + " = ?";
			// String.valueOf turns a missing key into the text "null", so the delete then matches
			// only rows holding that string.
			String[] delArgs = { String.valueOf(args.get(fieldTag)) };
			if(!(db instanceof SQLiteDatabase)) {
				db.execSQL(delsql, delArgs);
			} else {
				SQLiteInstrumentation.execSQL(db,delsql,delArgs);
			}

			String tableName = daoInterface.getTableName();
			ContentValues cv = genContentValues(args, daoInterface.getFieldName());

			if(!(db instanceof SQLiteDatabase)) {
				rowId = db.insertOrThrow(tableName, null, cv);
			} else {
				rowId = SQLiteInstrumentation.insertOrThrow(db,tableName,null,cv);
			}
			// Without this call endTransaction rolls back both statements; when the delete or
			// insert throws, rowId is still 0, which is returned without notifying.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

		} catch (Exception e) {
			return rowId;
		}
		daoInterface.notifyDBChange();

		return rowId;
	}

	/**
	 * 更新表记录
	 *
	 * @param daoInterface
	 *            daoInterface
	 * @param args
	 *            map格式的数据
	 *
	 * @return the number of rows affected
	 */
	public int update(ArrayMap<String, Object> args, IMClientDaoInterface daoInterface, String ...whereFields) {
		// Delegates with notify set to true.
		return update(args, true, daoInterface, whereFields);
	}

	/**
	 * 更新表记录
	 *
	 * @param daoInterface
	 *            daoInterface
	 * @param args
	 *            map格式的数据
	 * @param notify
	 *            notify
	 *
	 * @return the number of rows affected
	 */
	public int update(ArrayMap<String, Object> args, boolean notify, IMClientDaoInterface daoInterface, String ...whereFields) {
		int count = 0;
		// With no where fields, 0 is returned before any database work, since an empty condition
		// would match every row.
		if (whereFields == null || whereFields.length <= 0) {
			return count;
		} else {
			try {
				String[] whereArgs = new String[whereFields.length];
				SQLiteDatabase db = getWritableDatabase();

				ContentValues cv = genContentValues(args, daoInterface.getFieldName());

				StringBuffer sb = new StringBuffer();
				// The condition ANDs an equality test per where field with values from the same
				// map, so whereFields {"a","b"} gives a=? and b=?; each value is cast to String,
				// so a Long value throws ClassCastException, which is caught and returns 0.
				sb.append(whereFields[0] + "=?");
				whereArgs[0] = (String) args.get(whereFields[0]);
				for (int i = 1; i < whereFields.length; i++) {
					sb.append(" and " + whereFields[i] + "=?");
					whereArgs[i] = (String) args.get(whereFields[i]);
				}

				String tableName = daoInterface.getTableName();
				String whereCondition = sb.toString();

				if(!(db instanceof SQLiteDatabase)) {
					count = db.update(tableName, cv, whereCondition, whereArgs);
				}  else {
					count = SQLiteInstrumentation.update(db,tableName,cv,whereCondition,whereArgs);
				}

			} catch (Exception e) {
				return count;
			}
			if (notify) {
				daoInterface.notifyDBChange();
			}
		}

		return count;
	}

	/**
	 * 更新表记录 <br />
	 * 使用场景：传入多条需要更新（同条件）的记录，update一次并通知<br />
	 *
	 * @param daoInterface daoInterface
	 * @param args         map格式的数据
	 * @param whereField   <p>where field</p>
	 * @return 返回成功更新的记录数量
	 */
	public long update(List<ArrayMap<String, Object>> args,
					   String whereField, IMClientDaoInterface daoInterface) {
		// Each map updates the rows whose whereField equals its own value for that field, one
		// statement per map and no transaction; count is the number of maps that matched at least
		// one row, not the number of rows changed.
		long count = 0;
		if (args != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				for (ArrayMap<String, Object> arg : args) {
					String[] whereArgs = new String[]{String.valueOf(arg
							.get(whereField))};

					ContentValues cv = genContentValues(arg,
							daoInterface.getFieldName());

					String tableName = daoInterface.getTableName();
					String whereCondition = whereField + "=?";

					long lTmp = 0;
					if(!(db instanceof SQLiteDatabase)){
						lTmp = db.update(tableName, cv, whereCondition,whereArgs);
					}  else {
						lTmp = SQLiteInstrumentation.update(db,tableName,cv,whereCondition,whereArgs);
					}

					if (lTmp > 0) {
						count++;
					}
				}
			} catch (Exception e) {
				// Updates already run stay applied when a later one throws, yet -1 is returned and
				// nothing is notified; a null list returns 0 without notifying.
				return -1;
			}
			daoInterface.notifyDBChange();
		}

		return count;
	}

	/**
	 * 删除表记录
	 *
	 * @param key 字段名
	 * @param wh 字段值
	 * @param isnotify 是否通知数据库变化
	 * @param daoInterface
	 * @return
	 */
	public boolean delete(String key, String wh, boolean isnotify, IMClientDaoInterface daoInterface) {

		// Removes every row whose key column equals wh, bound as an argument; returns true even
		// when nothing matched, and false only when opening the database or running the statement
		// throws.
		try {
			SQLiteDatabase db = getWritableDatabase();
			String delsql = "delete from " + daoInterface.getTableName() + " where "
					+ key + " = ?";
			String[] args = { wh };
			if(!(db instanceof SQLiteDatabase)) {
				db.execSQL(delsql, args);
			} else {
				SQLiteInstrumentation.execSQL(db,delsql,args);
			}
		} catch (Exception e ) {
			return false;
		}
		if (isnotify) {
			daoInterface.notifyDBChange();
		}

		return true;
	}


}
