/*
 * Stores per-user configuration strings as key and value rows in the t_config table through the
 * ContentResolver. The content URI is built from the helper's authority and the table name. Rows
 * are scoped to the current user that IMClientConversationDao reports through
 * IMClientDBController: updateConfig upserts by updating first and inserting on a miss, and
 * getConcfig reads a value back. The constructor registers a content observer on the table URI.
 * Any change notification, including notifyDBChange, runs that observer on the helper's handler,
 * and the observer calls dispatchDbListener to fan out to every registered OnDbEventListener.
 */
package com.pingan.core.im.client.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.log.PALog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tools for accessing the database to store and retrieve configuration
 * information from the database
 *
 */
public class IMClientConfigDao implements IMClientDaoInterface {
	
	private static final String TAG = IMClientConfigDao.class.getSimpleName();

	private Context context;
	private ContentObserver dbObserver;
	private final IMClientDBHelper helper;
	
	public static final String TABLE_NAME = "t_config";
	/**
	 * Parallel with FIELD_TYPES: the type at index i belongs to the column at index i, and all
	 * three are TEXT.
	 */
	public static final String [] FIELD_NAMES = {
		IMClientConfigColumns.CONFIG_USER,
		IMClientConfigColumns.CONFIG_KEY,
		IMClientConfigColumns.CONFIG_VALUE};
	
	public static final String [] FIELD_TYPES = {
		"TEXT",
		"TEXT",
		"TEXT"};
	
	/**
	 * Guarded by synchronizing on the list itself; adds, removes and dispatch all take that lock.
	 */
	private final ArrayList<OnDbEventListener> listenerList = new ArrayList<OnDbEventListener>(
			3);
	
	public IMClientConfigDao(Context context){
		this.context = context;
		helper = IMClientDBHelper.getHelper(context);
		dbObserver = new DBContentObserver(helper.getHandler());
		if(context.getContentResolver() != null){
			// notifyForDescendants is true, so changes on URIs below the table path also reach the
			// observer.
			context.getContentResolver().registerContentObserver(this.getContentUri(), true, dbObserver);
		}	
	}
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getFieldName() {
		return FIELD_NAMES;
	}

	@Override
	public String[] getFieldType() {
		return FIELD_TYPES;
	}

	@Override
	public void notifyDBChange() {
		// A null observer argument means every observer on the URI is notified, including this
		// DAO's own, which then dispatches to the listeners.
		context.getContentResolver().notifyChange(this.getContentUri(), null);
	}

	@Override
	public Uri getContentUri() {
		return Uri.parse("content://" + IMClientDBHelper.getHelper(context).getAuthority()
				+ "/" + getTableName());
	}

	@Override
	public void addDbEventListener(OnDbEventListener listener) {
		synchronized (listenerList) {
			listenerList.add(listener);
		}
	}

	@Override
	public void removeDbEventListener(OnDbEventListener listener) {
		synchronized (listenerList) {
			listenerList.remove(listener);
		}
	}

	@Override
	public void dispatchDbListener() {
		// Callbacks run while the lock is held and the list is iterated, so a listener must not
		// add or remove listeners from inside onDatabaseChange.
		synchronized (listenerList) {
			for (OnDbEventListener listener : listenerList) {
				listener.onDatabaseChange(helper, this.getTableName());
			}
		}
	}
	
	public static final class IMClientConfigColumns implements BaseColumns {
		
		public static final String CONFIG_USER = "config_user";
		public static final String CONFIG_KEY = "config_key";
		public static final String CONFIG_VALUE = "config_value";
	}
	/**
	 * 更新
	 * @param key
	 * @param value
	 * @return
	 */
	public synchronized boolean updateConfig(String key, String value) {
		// An empty key is rejected without touching the database.
		if(TextUtils.isEmpty(key)){
			return false;
		}
		
		// Skips the write when the stored value already equals the new one; an empty value always
		// goes on to the write.
		if(!TextUtils.isEmpty(value) && value.equals(getConcfig(key))){
			return true;
		}
		
		String user = IMClientDBController.getInstance().getIMClientConversationDao().getCurrentUser();
		// Without a current user no row can be scoped, so nothing is written.
		if(TextUtils.isEmpty(user)){
			return false;
		}
		
		ContentValues returnMap = new ContentValues();
		returnMap.put(IMClientConfigColumns.CONFIG_USER, user);
		returnMap.put(IMClientConfigColumns.CONFIG_KEY, key);
		returnMap.put(IMClientConfigColumns.CONFIG_VALUE, value);
		
		ContentResolver cr = context.getContentResolver();
		String sel =  IMClientConfigColumns.CONFIG_KEY + " =? and "+IMClientConfigColumns.CONFIG_USER + " = ?";
		String[] selArgs = { key ,user};
		boolean flag = false;		 
		// Upsert: update the row for this key and user, and insert only if no row matched.
		// Example: the first call for key "a" updates 0 rows and inserts; a later call with
		// another value updates 1 row.
		int effect = cr.update(getContentUri(), returnMap, sel, selArgs);
		if(effect > 0){
			flag = true;
		}else if(cr.insert(getContentUri(), returnMap) != null){
			flag = true;
		}
		return flag;
	}
	/**
	 * 查询
	 * @param key
	 * @return
	 */
	public String getConcfig(String key) {
		// Returns null for an empty key, a null cursor, no matching row or an exception. It
		// returns "" only when the current user is null; an empty user still runs the query.
		if(TextUtils.isEmpty(key)){
			return null;
		}
		
		String user = IMClientDBController.getInstance().getIMClientConversationDao().getCurrentUser();
		if(user == null){
			return "";
		}
		
		String config_value = null;		
		Cursor c = null;
	
		try {
			String [] column = { IMClientConfigColumns.CONFIG_VALUE};
			
			String sel =  IMClientConfigColumns.CONFIG_KEY + " =? and "+IMClientConfigColumns.CONFIG_USER + " = ?";
			String [] selArgs = { key ,user};
			
			c = context.getContentResolver().query(getContentUri(), column,
					sel, selArgs, null);

			if (c == null) {
				return null;
			}
			// Only the first matching row is read if duplicates exist.
			if (c.moveToFirst()) {
				config_value = c.getString(c
						.getColumnIndexOrThrow(IMClientConfigColumns.CONFIG_VALUE));
			}
		} catch (Exception e) {
			PALog.e(TAG, Log.getStackTraceString(e));
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return config_value;
	}
	
	/**
	 * Each column is filled with its map value concatenated with "", so a missing entry is stored
	 * as the text "null"; a null map yields empty values.
	 */
	private ContentValues genContentValues(HashMap<String, Object> returnMap,
			String[] column_name) {
		ContentValues contentValues = new ContentValues();
		for (String column : column_name) {
			if (returnMap != null) {
				contentValues.put(column, returnMap.get(column) + "");
			}
		}
		return contentValues;
	}
	
	/**
	 * Forwards every change notification to the listeners, on the helper's handler thread.
	 */
	private class DBContentObserver extends ContentObserver {
		public DBContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			dispatchDbListener();
			super.onChange(selfChange);
		}
	}
	
}
