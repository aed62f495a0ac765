/*
 * Data-access object for the friends_contact table, using FriendsColumns as its schema and row
 * mapper. Reads open a cursor through queryWhere, map each row with getBeanFromCursor and close
 * the cursor in finally. Writes build ContentValues and go through insert, delete, or update keyed
 * on the user-name column. The query and write methods catch exceptions, print them and return an
 * empty list, null, false or FRIEND_OPERATION_FAIL instead of throwing. After a successful write,
 * only updateOrInsertFriendContact, upadteSubscriptionByUsername and updateFriendDisturbState call
 * notifyChanged.
 */
package com.pingan.paimkit.module.contact.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

public class FriendsDao extends BaseDao {
	
	private static final String TAG = FriendsDao.class.getSimpleName();
	
	/**
	 * Assigned only in initColumn. Every query, mapping and table-name override below dereferences
	 * it, so it must be set before any of them runs.
	 */
	private FriendsColumns mColumns;
	
	/**
	 * Result codes returned by updateOrInsertFriendContact.
	 */
	public static final int FRIEND_UPDATE = 1;
	public static final int FRIEND_INSERT = 2;
	public static final int FRIEND_OPERATION_FAIL = 3;
	
	/**
	 * 构造方法
	 */
	public FriendsDao(DBHelper database, Context context, Handler handler) {
		super(database, context, handler);
	}
	public FriendsDao(DBHelper database) {
		super(database);
	}

	@Override
	protected void initColumn() {
		mColumns = new FriendsColumns();
	}

	public List<FriendsContact>  getFriendsList(){
		List<FriendsContact> fcList = new ArrayList<FriendsContact>();
		Cursor cursor = null;
		try {
			// A friend is a row whose group is not "blacklist" and whose subscription is "-1", "6"
			// or "3". The ifnull turns a null group into empty text, so a row with no group still
			// passes the <> test instead of being dropped by a NULL comparison.
			cursor = this.queryWhere("ifnull(" + FriendsColumns.CONTACT_GROUP
					+ ",'') <> ? AND (" + FriendsColumns.SUBSCRIPTION
					+ "= ? OR " + FriendsColumns.SUBSCRIPTION
					+ "= ? OR " + FriendsColumns.SUBSCRIPTION
					+ " = ? )",
					new String[] { "blacklist",
							String.valueOf(-1),
							String.valueOf(6),
							String.valueOf(3)});
			if(cursor == null){
				return fcList;
			}
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the body
			// never runs and an empty list is returned.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				FriendsContact contact = mColumns.getBeanFromCursor(cursor);
				fcList.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
    	}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
		return fcList;
	}
    public List<FriendsContact>  getFriendsListByKey(String key, boolean isContainSubscribe){
    	List<FriendsContact> fcList = new ArrayList<FriendsContact>();
    	Cursor cursor = null;
    	try {
    		// Setting isContainSubscribe adds "-1" to the accepted subscriptions. Both branches
    		// also require the key to occur in the nickname or the remark name.
    		if(isContainSubscribe){
    			cursor = this.queryWhere("ifnull(" + FriendsColumns.CONTACT_GROUP
    					+ ",'') <> ? AND (" + FriendsColumns.SUBSCRIPTION
    					+ "= ? OR " + FriendsColumns.SUBSCRIPTION
    					+ "= ? OR " + FriendsColumns.SUBSCRIPTION
    					+ " = ? ) AND (" + FriendsColumns.NICK_NAME
						+ " like ? OR " + FriendsColumns.REMARK_NAME
						+ " like ?) ",
    					new String[] { "blacklist",
    							String.valueOf(6),
    							String.valueOf(3),
    							String.valueOf(-1), "%" + key + "%", "%" + key + "%"});
    		}else{
    			cursor = this.queryWhere("ifnull(" + FriendsColumns.CONTACT_GROUP
    					+ ",'') <> ? AND (" + FriendsColumns.SUBSCRIPTION
    					+ "= ? OR " + FriendsColumns.SUBSCRIPTION
    					+ " = ? ) AND (" + FriendsColumns.NICK_NAME
						+ " like ? OR " + FriendsColumns.REMARK_NAME
						+ " like ?) ",
    					new String[] { "blacklist",
    							String.valueOf(6),
    							String.valueOf(3),
    							"%" + key + "%", "%" + key + "%"});
    		}
    		
    		if(cursor == null){
    			return fcList;
    		}
    		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
    			FriendsContact contact = mColumns.getBeanFromCursor(cursor);
    			fcList.add(contact);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}finally{
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	return fcList;
    }
    
	public List<FriendsContact> getBlackList() {
		List<FriendsContact> fcList = new ArrayList<FriendsContact>();
		Cursor cursor = null;
		try {
			// Plain equality with no ifnull, so rows with a null group never appear here, though
			// they do count as friends above.
			cursor = this.queryWhere(FriendsColumns.CONTACT_GROUP
					+ " = ? ",
					new String[] { "blacklist" });
			if(cursor == null){
				return fcList;
			}
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				FriendsContact contact = mColumns.getBeanFromCursor(cursor);
				fcList.add(contact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return fcList;
	}

	public FriendsContact getUserInfoByUsername(String username) {
		FriendsContact fc = null;
		Cursor cursor = null;
		try {
			// A null or empty name skips the query, and the method returns null.
			if (!TextUtils.isEmpty(username)) {
				cursor = this.queryWhere(FriendsColumns.USER_NAME + " = ? ",
						new String[] { username });
				if(cursor == null){
					return null;
				}
				// Each matching row overwrites fc, so with several matches the last one is
				// returned, and with none fc stays null.
				while(cursor.moveToNext()){
					fc = mColumns.getBeanFromCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
		return fc;
	}
	
    /**
     * 插入好友
     */
    public boolean insertFriendContact(FriendsContact fc){
    	boolean isSuccess = false;
    	try {
    		// Contacts without a user name are refused, because lookups and updates find rows by
    		// that name.
    		if(fc!=null && !TextUtils.isEmpty(fc.getUserName())){
    			PALog.v(TAG, "insertFriendContact:"+fc.toString());
    			ContentValues values = mColumns.getContentValues(fc);
    			long id = this.insert(values);
    			// The insert result is treated as a row id, and any value of zero or more counts
    			// as success.
    			if(id >= 0){
    				isSuccess = true;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
    }
    
    /**
     * 更新好友
     */
    public boolean updateFriendContact(FriendsContact fc) {
    	boolean isSuccess = false;
    	try {
    		if(fc!=null){
    			PALog.v(TAG, "updateFriendContact:"+fc.toString());
    			ContentValues values = mColumns.getContentValues(fc);
    			// The row to change is picked by passing USER_NAME as the key column, with the
    			// name taken from the bean's values.
    			int id = this.update(values, FriendsColumns.USER_NAME);
    			// Success here is id >= 0, so an update that matched no rows still returns true.
    			// The single-field setters below require count > 0 instead.
    			if(id >= 0){
    				isSuccess = true;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
    }

	/**
	 * 更新或插入好友联系人,如果业务上用到免打扰更改接口，免打扰状态使用更改接口作为权威来源
	 * @param fc
	 * @return 
	 * 1 为更新成功,2为插入成功，3为操作失败
	 */
	public int updateOrInsertFriendContact(FriendsContact fc) {
		int result = FRIEND_OPERATION_FAIL;
		try {
			if (fc != null
					&& !TextUtils.isEmpty(fc.getUserName())) {
				PALog.v(TAG, "updateOrInsertFriendContact:" + fc.toString());
				// The stored row decides the path: update if a row with the same user name exists,
				// insert otherwise.
				FriendsContact tmpFc = getUserInfoByUsername(fc.getUserName());
				if (tmpFc != null
						&& tmpFc.getUserName().equals(fc.getUserName())) {
					// The stored mute value, read through getMsgDisturbSwitchExt, replaces the
					// incoming one, so that stored setting is what this update writes back.
					fc.setMsgDisturbSwitch(tmpFc.getMsgDisturbSwitchExt());
					// A contact without roster status (a profile query) keeps the stored roster
					// fields, so that showing a friend's profile leaves them among the friends.
					if (fc.getSubscription() == null) {
						fc.setSubscription(tmpFc.getSubscription());
						fc.setContactGroup(tmpFc.getContactGroup());
						fc.setRemarkName(tmpFc.getRemarkName());
					}
					if (updateFriendContact(fc)) {
						result = FRIEND_UPDATE;
					}
				} else {
					if (insertFriendContact(fc)) {
						result = FRIEND_INSERT;
					}
				}
			}
			// Observers are told only after an update or insert succeeded. For a null contact or a
			// failed write, result stays FRIEND_OPERATION_FAIL and nothing is sent.
			if (result != FRIEND_OPERATION_FAIL) {
				notifyChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     *若库中不存在,插入好友
     */
    public void insertIfNotExist(FriendsContact fc){
    	// Sends no change notification. An empty user name makes the lookup return null, and
    	// insertFriendContact then refuses the contact, so nothing is written.
    	if(fc!=null){
    		FriendsContact tmpFcc = getUserInfoByUsername(fc.getUserName());
    		if(tmpFcc==null){
    			insertFriendContact(fc);
    		}
    	}
    }

    public boolean removeFriendContactByUsername(String usernames) {
		boolean isSuccess = false;
		try {
			if (!TextUtils.isEmpty(usernames)) {
				// Deletes by the USER_NAME column; success needs at least one removed row.
				int count = this.delete(FriendsColumns.USER_NAME,usernames);
				if (count > 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
    
    /**
     * 添加到黑名单
     */
    public boolean addToBlackList(String username) {
    	// Moves the contact into the "blacklist" group, which getFriendsList excludes and
    	// getBlackList returns. With no stored row for the name, count is not positive and the
    	// result is false.
    	boolean isSuccess = false;
    	try {
    		if (!TextUtils.isEmpty(username)) {
    			ContentValues values = new ContentValues();
        	    values.put(FriendsColumns.USER_NAME, username);
        	    values.put(FriendsColumns.CONTACT_GROUP, "blacklist");
    			int count = this.update(values, FriendsColumns.USER_NAME);
    			if (count > 0) {
    				isSuccess = true;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
    }

	/**
	 * 更新赞订状态
	 * @param username 用户账号
	 * @param subScription 赞订状态
	 */
    public boolean upadteSubscriptionByUsername(String username, String subScription) {
    	boolean isSuccess = false;
    	try {
    		if (!TextUtils.isEmpty(username)) {
    			ContentValues values = new ContentValues();
    			values.put(FriendsColumns.USER_NAME, username);
    			values.put(FriendsColumns.SUBSCRIPTION, subScription);
    			int count = this.update(values, FriendsColumns.USER_NAME);
    			if (count > 0) {
    				isSuccess = true;
    				notifyChanged();
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
    }
	
    /**
     * 从黑名单中删除
     */
    public boolean removeToBlackList(String username) {
    	boolean isSuccess = false;
		try {
			if (!TextUtils.isEmpty(username)) {
				ContentValues values = new ContentValues();
				values.put(FriendsColumns.USER_NAME, username);
				// Any group other than "blacklist" lets getFriendsList return the row again,
				// provided its subscription is one of the accepted values.
				values.put(FriendsColumns.CONTACT_GROUP,
						"friends");
				int count = this.update(values, FriendsColumns.USER_NAME);
				if (count > 0) {
					isSuccess = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
    
    /**
     * 设置备注名
     */
    public boolean setRemarkName(String username, String remarkName) {
    	boolean isSuccess = false;
    	try {
    		if (!TextUtils.isEmpty(username)) {
    			ContentValues values = new ContentValues();
    			values.put(FriendsColumns.USER_NAME, username);
    			// A null remarkName is put into the values as null rather than skipped.
    			values.put(FriendsColumns.REMARK_NAME,
    					remarkName);
    			int count = this.update(values, FriendsColumns.USER_NAME);
    			if (count > 0) {
    				isSuccess = true;
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return isSuccess;
    }
    
    /**
     * Success and the observer notification both depend on at least one changed row.
     */
    public boolean updateFriendDisturbState(String username, String disturbState) {
    	boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			cv.put(FriendsColumns.USER_NAME, username);
			cv.put(FriendsColumns.MESSAGE_DISTURB, disturbState);
			int id = this.update(cv, FriendsColumns.USER_NAME);
			if (id > 0) {
				result = true;
			}
			if (result) {
				notifyChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// notifyChanged can throw after the update already succeeded, and the caller then gets
			// false.
			result = false;
		}
		return result;
	}

	/**
	 * Tells the observers of CONTENT_URI (the contact lists) that a row changed. Falls back to the
	 * application context when this dao holds none.
	 */
	private void notifyChanged() {
		Context context = getContext();
		if (context == null) {
			context = AppGlobal.getInstance().getApplicationContext();
		}
		// Passing a null observer excludes none, so every observer registered on this URI is
		// notified.
		context.getContentResolver().notifyChange(FriendsColumns.CONTENT_URI, null);
	}

	/**
	 * These overrides give the base class the table name, column list and URI from FriendsColumns,
	 * and each one depends on mColumns having been set by initColumn.
	 */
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
