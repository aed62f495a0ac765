/*
 * Records the logged-in account in the t_conversation table, marking the current row with
 * IS_CURRENT "Y" and keeping its connection state as an integer written as text. updateCurrentUser
 * saves the name to shared preferences, calls helper.clear for this table and inserts one row.
 * getCurrentUser reads that row back. updateConnectState and getConnectState read and write the
 * state for the username that IMClientConfig holds, not the one stored here. The observer and
 * listener mechanism works as in the config DAO: any change notification on the table URI reaches
 * dispatchDbListener.
 */
package com.pingan.core.im.client.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tools for accessing the database to store and retrieve account information
 * from the database
 *
 */
public class IMClientConversationDao implements IMClientDaoInterface {
	
	private static final String TAG = IMClientConversationDao.class.getSimpleName();

	private Context context;
	private ContentObserver dbObserver;
	private final IMClientDBHelper helper;
	
	public static final String TABLE_NAME = "t_conversation";
	/**
	 * Parallel with FIELD_TYPES by index; CONNECT_STATE is declared INTEGER but written as a
	 * string and read back with getString.
	 */
	public static final String [] FIELD_NAMES = {IMClientConversationColumns.LOGIN_USER, IMClientConversationColumns.IS_CURRENT, IMClientConversationColumns.CONNECT_STATE};
	public static final String [] FIELD_TYPES = {"TEXT","TEXT","INTEGER"};
	private final ArrayList<OnDbEventListener> listenerList = new ArrayList<OnDbEventListener>(
			3);
	
	public IMClientConversationDao(Context context){
		this.context = context;
		helper = IMClientDBHelper.getHelper(context);
		dbObserver = new DBContentObserver(helper.getHandler());
		// The observer watches the table URI and its descendants, so notifyDBChange or any
		// provider notification triggers dispatchDbListener.
		context.getContentResolver().registerContentObserver(this.getContentUri(), true,
				dbObserver);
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

	/**
	 * Listeners run under the list lock during iteration, so they must not change the list from
	 * inside the callback.
	 */
	@Override
	public void dispatchDbListener() {
		synchronized (listenerList) {
			for (OnDbEventListener listener : listenerList) {
				listener.onDatabaseChange(helper, this.getTableName());
			}
		}
	}
	
	public static final class IMClientConversationColumns implements BaseColumns {
		public static final String LOGIN_USER = "login_user";
		/** 是否当前登录账号 */
		public static final String IS_CURRENT = "is_current";
		/** 当前账号连接状态 */
		public static final String CONNECT_STATE = "connect_state";
	}
	
	/**
	 * 更新
	 * @param user
	 * @return
	 */
	public synchronized boolean updateCurrentUser(String user) {
		// An empty user returns false without touching preferences or the table.
		boolean rtn = false;
		if(!TextUtils.isEmpty(user)){
			if(!TextUtils.isEmpty(user)){
				// The preference is written before the table is cleared, so it is updated even if
				// the insert then fails.
				SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(),"MI_USERNAME" ,"mi_username" ,user);
				
			}
			ContentValues returnMap = new ContentValues();
			returnMap.put(IMClientConversationColumns.LOGIN_USER, user);
			returnMap.put(IMClientConversationColumns.IS_CURRENT, "Y");
			
			//目前 的策略是一次只能登录一个
			helper.clear(this);
			// Success depends only on the insert returning a row URI.
			if(context.getContentResolver().insert(getContentUri(), returnMap)!=null){
				rtn = true;
			}
		}
		
		return rtn;
	}
	/**
	 * 查询
	 * @return
	 */
	public String getCurrentUser(){
		// Returns "" when the cursor is null, no row is marked "Y" or the query throws; otherwise
		// it returns the first marked row's login_user.
		String user = "";		
		Cursor c = null;
	
		try {
			String [] column = { IMClientConversationColumns.LOGIN_USER};
			
			String sel = IMClientConversationColumns.IS_CURRENT + " =?";
			String [] selArgs = {"Y"};
			
			c = context.getContentResolver().query(getContentUri(), column,
					sel, selArgs, null);

			if (c == null) {
				return "";
			}
			if (c.moveToFirst()) {
				user = c.getString(c
						.getColumnIndexOrThrow(IMClientConversationColumns.LOGIN_USER));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return user;
	}
	/**
	 * 更新
	 * @param state
	 * @return
	 */
	public synchronized boolean updateConnectState(int state) {
		String user = "";
		boolean rtn = false;
		ContentValues returnMap;
		// The user comes from IMClientConfig rather than getCurrentUser, so the two must refer to
		// the same account for the update to hit a row.
		user = IMClientConfig.getInstance().getUsername();
		if(TextUtils.isEmpty(user)){
			return false;
		}
		// Re-entrant call on the same monitor. Example: stored "2" and state 2 returns true with
		// no write; with no stored row, a state of -1 also returns true.
		if(getConnectState() ==  state){
			return true;
		}
		
		returnMap = new ContentValues();
		returnMap.put(IMClientConversationColumns.LOGIN_USER, user);
		returnMap.put(IMClientConversationColumns.IS_CURRENT, "Y");
		returnMap.put(IMClientConversationColumns.CONNECT_STATE, state + "");
		
		ContentResolver cr = context.getContentResolver();
		String sel = IMClientConversationColumns.LOGIN_USER + " =?";
		String[] selArgs = { user };
		 
		// Update only, with no insert fallback, so it returns false when no row exists for this
		// user; IS_CURRENT is rewritten to "Y" on the matched row.
		int effect = cr.update(getContentUri(), returnMap, sel, selArgs);
		if(effect > 0){
			rtn = true;
		}
		return rtn;
	}
	/**
	 * 查询
	 * @return
	 */
	public synchronized int getConnectState() {
		int connect_state = -1;		
		
		String str_connect_state = null;		
		Cursor c = null;
	
		try {
			ContentResolver cr = context.getContentResolver();
			String user = IMClientConfig.getInstance().getUsername();
			String [] column = { IMClientConversationColumns.CONNECT_STATE};		
			String sel = IMClientConversationColumns.LOGIN_USER + " =?";
			String[] selArgs = {user};
			
			c = cr.query(getContentUri(), column,
					sel, selArgs, null);
			
			if (c == null) {
				return -1;
			}
			if (c.moveToFirst()) {
				str_connect_state = c.getString(c.getColumnIndexOrThrow(IMClientConversationColumns.CONNECT_STATE));
			}
			
			if(!TextUtils.isEmpty(str_connect_state)){
				connect_state = Integer.parseInt(str_connect_state);
			}
			
		}catch (SQLiteDatabaseLockedException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		return connect_state;
	}
	
	/**
	 * Each column is filled with its map value plus "", so a missing entry becomes the text
	 * "null".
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
