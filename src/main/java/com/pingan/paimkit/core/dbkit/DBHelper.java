/*
 * Wraps an Android SQLiteOpenHelper so that several callers can share one connection and run table
 * operations through a common set of guarded helpers. getWritableDatabase and getReadableDatabase
 * each add one to a shared open counter, and close removes one, so the underlying database closes
 * only when the last holder lets go. Each helper first rejects a null database with
 * IllegalStateException, and write helpers also reject a read-only one. With a non-null database,
 * every helper routes its call through SQLiteInstrumentation. Subclasses supply the
 * DatabaseColumns classes, which drive table creation in onCreate and batch statements in
 * operateTable.
 */
package com.pingan.paimkit.core.dbkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.text.TextUtils;
import android.util.Log;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.pingan.core.im.log.PALog;

import java.util.concurrent.atomic.AtomicInteger;

@Instrumented
public abstract class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = DBHelper.class.getSimpleName();
	/**
	 * mOpenCounter用来保存打开的数据库连接的计数器
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * 当多线程读写时，保证只有一个线程能够打开连接
	 */
	private Object mOpenCounterLock = new Object();
	
	protected DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	protected DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建所有表
		operateTable(db,"");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Counting under the same lock as close stops a close that is running at the same time
		// from shutting the connection between the increment and the open.
		synchronized (mOpenCounterLock) {
			mOpenCounter.incrementAndGet();// 计数器加1
			return super.getWritableDatabase();
		}
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (mOpenCounterLock) {
			mOpenCounter.incrementAndGet();// 计数器加1
			return super.getReadableDatabase();
		}
	}
	
	@Override
	public void close() {
		synchronized (mOpenCounterLock) {
			// Example: two getters then two closes take the count 1, 2, 1, 0, and only the second
			// close reaches super.close.
			if (mOpenCounter.decrementAndGet() == 0) {// 如果计数器为0， 则关闭数据库
				super.close();
			}
		}
	}
	/**
	 * Same as close, so it must be paired with one earlier get*Database call.
	 */
	public void closeDataBase(){
		close();
	}
	/**
	 * 批量处理表：method为空时创建表，否则对每个表执行 method + 表名
	 */
	public void operateTable(SQLiteDatabase db,String method) {
		Class<DatabaseColumns>[] databasecolumlist = getDatabaseColumnSubClasses();
		for (int i = 0; i < databasecolumlist.length; i++) {
			try {
				// 获取某类的实例
				DatabaseColumns databasecolum = databasecolumlist[i]
						.newInstance();
				if(!"".equals(method)&&method!=null){
					String sql = method+databasecolum.getTableName();
					if(!(db instanceof SQLiteDatabase)){
						db.execSQL(sql);
					}else{
						SQLiteInstrumentation.execSQL(db,sql);
					}
				}else{
				
					String sql = databasecolum.getTableCreateor();
					if(!(db instanceof SQLiteDatabase)){
						db.execSQL(sql);
					}else{
						SQLiteInstrumentation.execSQL(db,sql);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * 开启事物
	 */
	public void beginTransaction(SQLiteDatabase db){
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		// A successful transaction needs setTransactionSuccessful and then endTransaction on the
		// same db, usually in a finally block. Without setTransactionSuccessful, endTransaction
		// rolls the work back.
		db.beginTransaction();	
	}
	
	/**
	 * 设置事物成功
	 */
	public void setTransactionSuccessful(SQLiteDatabase db){
		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		db.setTransactionSuccessful();		
	}
	
	/**
	 * 结束事物
	 */
	public void endTransaction(SQLiteDatabase db){
		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		db.endTransaction();		
	}
	public boolean inTransaction(SQLiteDatabase db){
		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		return db.inTransaction();		
	}
	
	public void beginTransactionWithListenerNonExclusive(SQLiteDatabase db,SQLiteTransactionListener listener){
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		// Unlike beginTransaction, this opens a non-exclusive transaction, and the listener is
		// told about begin, commit and rollback.
		db.beginTransactionWithListenerNonExclusive(listener);
	}
	
	/**
	 * 通过TableName查看table是否存在
	 * 
	 * @return
	 */
	public boolean isTableExists(SQLiteDatabase db,String tableName) {
		if (null == db) {
			throw new IllegalStateException("not db object: "+this);
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			cursor = (!(db instanceof SQLiteDatabase))?db.rawQuery(
					"select count(*) as 'count' from sqlite_master "
							+ "where type ='table' and name = ?",
					new String[] { tableName }):SQLiteInstrumentation.rawQuery(db,"select count(*) as 'count' from sqlite_master "
					+ "where type ='table' and name = ?",
					new String[] { tableName });
			if (null == cursor) {
				return false;
			}
			if (cursor.moveToNext()
					&& cursor.getInt(cursor.getColumnIndexOrThrow("count")) > 0) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, Log.getStackTraceString(e));
		} finally {
			if (null != cursor)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * 插入数据
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long insert(SQLiteDatabase db,String table, String nullColumnHack, ContentValues values) {
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		// The nullColumnHack argument is passed on to the insert.
		return (!(db instanceof SQLiteDatabase))?db.insert(table, nullColumnHack, values):SQLiteInstrumentation.insert(db,table, nullColumnHack, values);
	}

	/**
	 * 插入或替换数据
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long replace(SQLiteDatabase db,String table, String nullColumnHack, ContentValues values) {
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		return (!(db instanceof SQLiteDatabase))?db.replace(table, nullColumnHack,values):SQLiteInstrumentation.replace(db,table, nullColumnHack, values);
	}

	/**
	 * 通过ID删除数据
	 * 
	 * @param table
	 * @param id
	 * @return
	 */

	public int delete(SQLiteDatabase db,String table, int id) {
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		// Matches rows by the _id column only. Example: id 7 binds "7" to "_id=?".
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(id) };
		int ret = (!(db instanceof SQLiteDatabase))?db.delete(table, whereClause, whereArgs):SQLiteInstrumentation.delete(db,table, whereClause, whereArgs);
		return ret;
	}

	/**
	 * 根据条件删除数据
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int delete(SQLiteDatabase db,String table, String whereClause, String[] whereArgs) {
		if (db == null) 
			throw new IllegalStateException("not db object: "+this);
		if (db.isReadOnly()) 
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		return (!(db instanceof SQLiteDatabase))?db.delete(table, whereClause, whereArgs):SQLiteInstrumentation.delete(db,table, whereClause, whereArgs);
	}
	/**
	 * 清空数据表
	 * 
	 * @param table
	 * @return
	 */
	public int clearTable(SQLiteDatabase db, String table) {
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		// A null where clause deletes every row in the table while keeping the table itself.
		return (!(db instanceof SQLiteDatabase))?db.delete(table, null, null):SQLiteInstrumentation.delete(db,
				table, null, null);
	}	

	/**
	 * 更新数据
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int update(SQLiteDatabase db,String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		if (db == null) {
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		return (!(db instanceof SQLiteDatabase))?db.update(table, values, whereClause, whereArgs):SQLiteInstrumentation.update(db,table, values, whereClause, whereArgs);
	}

	/**
	 * 更新数据
	 * 
	 * @param table
	 * @param values
	 * @param primaryKey
	 * @return
	 */
	public int update(SQLiteDatabase db,String table, ContentValues values, String... primaryKey) {

		int ret = 0;

		if (primaryKey != null && primaryKey.length > 0) {
			if (db == null) {
				throw new IllegalStateException("not db object: "+this);
			}
			if (db.isReadOnly()) {
				// 因为是只读数据库，所以抛出异常
				throw new IllegalStateException(" db object is  read only");
			}

			String whereClause;
			String[] whereArgs = new String[primaryKey.length];

			StringBuffer sb = new StringBuffer();
			sb.append(primaryKey[0] + "=?");

			whereArgs[0] = values.getAsString(primaryKey[0]);

			for (int i = 1; i < primaryKey.length; i++) {
				sb.append(" and " + primaryKey[i] + "=?");
				whereArgs[i] = values.getAsString(primaryKey[i]);
			}

			whereClause = sb.toString();

			ret = (!(db instanceof SQLiteDatabase))?db.update(table, values, whereClause, whereArgs):SQLiteInstrumentation.update(db,table, values, whereClause, whereArgs);
		}

		return ret;
	}

	/**
	 * 通过表名，查询表中对应的所有字段
	 * 
	 * @param table
	 * @param whereClause
	 * @param includeColii
	 * @return
	 */
	public Cursor queryToHashMap(SQLiteDatabase db,String table, String whereClause,
			String[] includeColii) {
		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		String sqll = "select * from " + table;
		if (!TextUtils.isEmpty(whereClause))
			sqll = sqll + " where " + whereClause;
		Cursor cursor = null;
		try {
			cursor = (!(db instanceof SQLiteDatabase))?db.rawQuery(sqll,includeColii):SQLiteInstrumentation.rawQuery(db, sqll, includeColii);
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, Log.getStackTraceString(e));
		}
		return cursor;
	}
	
	/**
	 * 查询并返回Cursor对象
	 * 
	 * @param db
	 * @param tableName
	 * @param queryColumns
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Cursor query(SQLiteDatabase db,String tableName,String[] queryColumns,String selection,String[] selectionArgs){
		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		// Group by, having and order by are always null, so row order is whatever SQLite returns.
		return (!(db instanceof SQLiteDatabase))?db.query(tableName,queryColumns,selection,selectionArgs,null,null,null):SQLiteInstrumentation.query(db,tableName,queryColumns,selection,selectionArgs,null,null,null);
	}
	
	/**
	 * rawQuery查询并返回Cursor对象
	 * 
	 * @param db
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor rawQuery(SQLiteDatabase db,String sql, String[] selectionArgs) {
		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		return (!(db instanceof SQLiteDatabase))?db.rawQuery(sql,selectionArgs):SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
	}
	
	/**
	 * 执行ExecSQL语句
	 * 
	 * @param db
	 * @param sql
	 */
	public void ExecSQL(SQLiteDatabase db,String sql) {

		if(db==null){
			throw new IllegalStateException("not db object: "+this);
		}
		if (db.isReadOnly()) {
			// 因为是只读数据库，所以抛出异常
			throw new IllegalStateException(" db object is  read only");
		}
		if(!(db instanceof SQLiteDatabase)){
			db.execSQL(sql);
		}else{
			SQLiteInstrumentation.execSQL(db, sql);
		}

	}

	/**
	 * 创建唯一索引
	 * 
	 * @param db
	 * @param tableName
	 * @param unique
	 *            唯一索引依据的字段
	 */
	public void createUnique(SQLiteDatabase db,String tableName, String... unique) {

		StringBuilder column = new StringBuilder();
		StringBuilder idxName = new StringBuilder(tableName);
		int j = 0;
		for (String col : unique) {
			if (j != 0) {
				column.append(",");
			}
			j++;
			column.append(col);
			idxName.append("_").append(col);
		}
		String sql = "CREATE UNIQUE INDEX " + idxName.toString() + " ON "
				+ tableName + "( " + column.toString() + ");";
		if(!(db instanceof SQLiteDatabase)){
			db.execSQL(sql);
		}else{
			SQLiteInstrumentation.execSQL(db, sql);
		}
	}
	
	/**
	 * 重置所有msg_开头的表中的上传状态和发送状态
	 */
	public void updateAllMessageState() {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			// 查询数据库中所有以msg_开头的表
			cursor = (!(db instanceof SQLiteDatabase))?db.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?",
					new String[] { "msg_%" }):SQLiteInstrumentation.rawQuery(db,"SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?",
					new String[] { "msg_%" });
			// 将数据库事务开启
			db.beginTransaction();
			while (cursor.moveToNext()) {
				String tabname = cursor.getString(0);
				// 1.将isUpLoad为2的数据置为-1
				ContentValues values = new ContentValues();
				values.put("isUpLoad", -1);
				if(!(db instanceof SQLiteDatabase)){
					// Rows with isUpLoad 2 become -1. Rows with other isUpLoad values are left
					// alone.
					db.update(tabname, values,"isUpLoad = ?", new String[] {String.valueOf(2) });
				}else{
					SQLiteInstrumentation.update(db,tabname, values,"isUpLoad = ?", new String[] {String.valueOf(2) });
				}
				// 2.将msgState为0或5的数据置为-1
				ContentValues msgState = new ContentValues();
				msgState.put("msgState", -1);
				if(!(db instanceof SQLiteDatabase)){
					// Rows with msgState 0 or 5 become -1.
					db.update(tabname, msgState,"msgState in (0,5)", null);
				}else{
					SQLiteInstrumentation.update(db,tabname, msgState,
							"msgState in (0,5)", null);
				}
			}
			// 声明数据库事务处理没有问题
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
				close();
			}
		}
	}

	/**
	 * 分页查询
	 */
	public Cursor getCursorByPage(SQLiteDatabase db,
			String table,String[] queryColumns,String selection,String[] selectionArgs, long start, int count) {
		// Becomes SQLite "LIMIT start,count". Example: start 20 and count 10 skip 20 rows and
		// return at most 10. Unlike query, this method does not check db for null first.
		String limitString = start + "," + count;
		return (!(db instanceof SQLiteDatabase))?db.query(table, queryColumns, selection, selectionArgs,
				null, null, null, limitString):SQLiteInstrumentation.query(db,table, queryColumns, selection, selectionArgs,
						null, null, null, limitString);
	}
	
	/**
	 * Each returned class must be a concrete DatabaseColumns subclass; operateTable creates and
	 * uses one instance per class.
	 */
	protected abstract Class<DatabaseColumns>[] getDatabaseColumnSubClasses();
}
