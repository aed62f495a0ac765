/*
 * Reads and writes public-account contacts in the table described by PublicAccountColumns,
 * matching rows by user_name. Writes go through updatePublicAccount, which rewrites the image path
 * with PublicAccountUrlAdapter and then updates the row for that username or inserts it when none
 * matched. updatePublicAccountList repeats this for a list, and updatePublicAccountTypeByUsername
 * reads, edits and rewrites one existing row. getPublicAccount reads a single row and underlies
 * the two subscription checks, which first reduce a full JID to its username. Both list queries
 * return only enabled accounts, each mapped through getBeanFromCursor.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountDao extends BaseDao {

	public PublicAccountDao(DBHelper dbHelper) {
		super(dbHelper);
	}

	public PublicAccountDao(DBHelper dbHelper, Context context, Handler handler) {
		super(dbHelper, context, handler);
	}

	
	
	public Cursor queryAll(String userName) {
		return queryWhere(PublicAccountColumns.USERNAME + " = ?", new String[]{userName});
	}

	private PublicAccountColumns publicAccountColumns;

	@Override
	protected void initColumn() {
		publicAccountColumns = new PublicAccountColumns();
	}

	@Override
	protected String getTableName() {
		return publicAccountColumns.getTableName();
	}

	@Override
	protected String[] getFieldNames() {
		return publicAccountColumns.getFiedName();
	}

	@Override
	public Uri getTableContent() {
		return publicAccountColumns.getTableContent();
	}

	/**
	 * 进行PublicAccount的更新，没有则插入
	 */
	public void updatePublicAccount(PublicAccountContact publicAccountContact) {
		// The caller's object is changed too: its image path is replaced by the converted one
		// before the values are built.
		publicAccountContact.setImagePath(PublicAccountUrlAdapter.switchFileUrl(publicAccountContact.getImagePath()));
		ContentValues values = publicAccountColumns.getContentValues(publicAccountContact);
		long update = update(values, PublicAccountColumns.USERNAME + " = ?",
				new String[]{publicAccountContact.getUsername()});
		// Zero rows updated means no row has this username yet, so the same values are inserted.
		if (update == 0) {
			insert(values);
		}
	}

	public void updatePublicAccountTypeByUsername(String username, int type) {
		// Does nothing when the account is not stored; unlike updatePublicAccount it never inserts
		// and keeps the stored image path as read.
		PublicAccountContact publicAccountContact  = getPublicAccount(username);
		if(publicAccountContact!=null){
			publicAccountContact.setPublicAccountType(type);
			ContentValues values = publicAccountColumns.getContentValues(publicAccountContact);
			update(values, PublicAccountColumns.USERNAME + " = ?",
					new String[]{publicAccountContact.getUsername()});
		}

	}


	public PublicAccountContact getPublicAccount(String publicAccountUserName) {
		PublicAccountContact publicAccountContact = null;
		if (TextUtils.isEmpty(publicAccountUserName)) {
			return publicAccountContact;
		}
		Cursor cursor = null;
		try {
			cursor = queryAll(publicAccountUserName);
			if (cursor == null) {
				return publicAccountContact;
			}
			// Only the first matching row is used; the result stays null for an empty name, a null
			// cursor, no match or a failed query.
			if (cursor.moveToNext()) {
				publicAccountContact = publicAccountColumns.getBeanFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);

		}
		return publicAccountContact;
	}


	public boolean deletePublicAccount(String pausername) {
		return delete(PublicAccountColumns.USERNAME, pausername) > 0;
	}


	public List<PublicAccountContact> getPublicAccountList() {
		Cursor cursor = null;
		List<PublicAccountContact> list = new ArrayList<PublicAccountContact>();
		try {
			// The visible list: hideable must be 0 and enable 1, so a hidden or disabled account
			// is left out.
			cursor = queryWhere(PublicAccountColumns.HIDEABLE + " = ?"
							+ " AND " + PublicAccountColumns.ENABLE + " = ?",
					new String[]{String.valueOf(0), String.valueOf(1)});
			if (cursor == null) {
				return list;
			}
			while (cursor.moveToNext()) {
				PublicAccountContact publicAccountContact = publicAccountColumns.getBeanFromCursor(cursor);
				list.add(publicAccountContact);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return list;
	}
	public boolean updatePublicAccountList(List<PublicAccountContact> list) {
		boolean isSuccess = false;

		if(list == null || list.size() == 0){
			return isSuccess;
		}

		try {
			// An exception from any entry stops the loop and returns false, and entries already
			// written stay written.
			for (int i = 0; i < list.size(); i++) {
				updatePublicAccount(list.get(i));
			}
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;

	}

	public List<PublicAccountContact> getPublicAccountListByKey(String searchkey) {
		List<PublicAccountContact> list = new ArrayList<PublicAccountContact>();
		// The key is wrapped for a substring match on nick_name; % or _ inside it act as LIKE
		// wildcards, and a null key becomes the text "null" through string concatenation.
		searchkey = "%" + searchkey + "%";
		Cursor cursor = null;
		try {
			cursor = queryWhere(PublicAccountColumns.ENABLE + " = ?" + " AND " + PublicAccountColumns.NICKNAME + " LIKE ?", new String[]{"1", searchkey});
			if (cursor == null) {
				return list;
			}
			while (cursor.moveToNext()) {
				PublicAccountContact publicAccountContact = publicAccountColumns.getBeanFromCursor(cursor);
				list.add(publicAccountContact);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e("publicdao",  Log.getStackTraceString(e));
		} finally {
			close(cursor);
		}
		return list;
	}

	/**
	 *
	 * 判断是否订阅了公共帐号，查不到该帐号时也返回true
	 */
	public boolean isSubscribePublicAccount(String username) {
		// A value containing @ is taken as a full JID and cut to its username part before the
		// lookup.
		if (!TextUtils.isEmpty(username) && username.contains("@")) {
			//转成username
			username = JidManipulator.Factory.create().getUsername(username);
		}
		PublicAccountContact publicAccountContact = getPublicAccount(username);
		// An unknown account counts as subscribed here, as does type 0; only a stored account with
		// another type returns false.
		if (publicAccountContact == null) {
			return true;
		}
		if (publicAccountContact.getPublicAccountType() == 0) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * 判断是否订阅了
	 */
	public boolean judgeUnreadCountSubscribePublicAccount(String username) {
		if (!TextUtils.isEmpty(username) && username.contains("@")) {
			//转成username
			username = JidManipulator.Factory.create().getUsername(username);
		}
		PublicAccountContact publicAccountContact = getPublicAccount(username);
		// Stricter than isSubscribePublicAccount: an unknown account gives false here. For a
		// username with no stored row, that method returns true and this one false.
		if (publicAccountContact != null && publicAccountContact.getPublicAccountType() == 0) {
			return true;
		}
		return false;
	}
}
