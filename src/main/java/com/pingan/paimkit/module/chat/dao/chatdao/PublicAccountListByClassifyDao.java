/*
 * Stores, per public account username, a ';'-joined string of category ids in one column, so that
 * one account can sit in several categories. A lookup by category first narrows rows with a LIKE
 * match and then confirms each with hasClassify's exact split, before loading each account through
 * a fresh PublicAccountDao. Adding a category appends it to an account's existing row or inserts a
 * new row. Removing a category strips it from the string, or deletes the row when it was the
 * account's only category. All three paths share hasClassify, so the exact-match rule for ids is
 * defined in one place.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.PublicAccount2ClassifyBean;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 新的数据库设计 适应用户可自定义新分类，一个分类同时包含多个公众号 实现一个公共号能存放在多个分类之下，即公众号有可能存在多个分类
 * 公众号一 属于1,2,3分类 公众号二 属于1,3分类
 */
public class PublicAccountListByClassifyDao extends BaseDao {

	private static final String TAG = PublicAccountListByClassifyDao.class.getSimpleName();

	/**
	 * Kept for two uses: checking whether the database is inside a transaction, and building the
	 * PublicAccountDao that resolves each matched username.
	 */
	private DBHelper mDbHelper;
	private PublicAccountListByClassifyColumns publicAccountListByClassifyColumns;

	public PublicAccountListByClassifyDao(DBHelper dbHelper) {
		super(dbHelper);
		mDbHelper = dbHelper;
	}

	public PublicAccountListByClassifyDao(DBHelper dbHelper, Context context, Handler handler) {
		super(dbHelper, context, handler);
		mDbHelper = dbHelper;
	}

	@Override
	protected void initColumn() {
		super.initColumn();
		// getTableName, getFieldNames and getTableContent all dereference this object, so they
		// depend on initColumn having run first.
		publicAccountListByClassifyColumns = new PublicAccountListByClassifyColumns();
	}

	@Override
	protected String getTableName() {
		return publicAccountListByClassifyColumns.getTableName();
	}

	@Override
	protected String[] getFieldNames() {
		return publicAccountListByClassifyColumns.getFiedName();
	}

	@Override
	public Uri getTableContent() {
		return publicAccountListByClassifyColumns.getTableContent();
	}

	/**
	 * 获取公共号列表(按分类)
	 * 
	 * @param classify
	 */
	public List<PublicAccountContact> getPublicAccountListByClassify(int classify) {
		List<PublicAccountContact> publicAccountList = new ArrayList<>();
		// While the helper reports an open transaction on a non-null db, an empty list is returned
		// without querying.
		if (db != null && mDbHelper.inTransaction(db)) {
			return publicAccountList;
		}
		Cursor cursor = null;
		try {
			// Categories sit in one ';'-joined column, so rows are matched by substring, e.g.
			// "%2%" matches a stored "1;2;3", and each row's ids are then compared exactly.
			cursor = queryWhere("classify LIKE ?", new String[] { "%" + classify + "%" });
			if (cursor == null) {
				// A null cursor yields null rather than an empty list, so callers have to handle
				// both results.
				return null;
			}

			while (cursor.moveToNext()) {
				PublicAccount2ClassifyBean publicAccount2ClassifyBean = publicAccountListByClassifyColumns.getBeanFromCursor(cursor);
				if (publicAccount2ClassifyBean != null && hasClassify(publicAccount2ClassifyBean.getClassify(), String.valueOf(classify))) {
					String publicAccountId = publicAccount2ClassifyBean.getUsername();
					// A new PublicAccountDao is built for each matching row, and usernames that it
					// cannot resolve are silently left out.
					PublicAccountContact publicAccount = new PublicAccountDao(mDbHelper).getPublicAccount(publicAccountId);
					if (publicAccount != null) {
						publicAccountList.add(publicAccount);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, Log.getStackTraceString(e));
		} finally {
			close(cursor);
		}
		return publicAccountList;
	}

	/**
	 * 新公共号分类添加 用于默认公共号分类、获取公共号列表接口
	 * 
	 * @param classify
	 * @param publicAccountListData
	 */
	public void updatePublicAccountClassify(String classify, List<PublicAccountContact> publicAccountListData) {
		// 本地已有的公共号追加该分类，本地没有的则新增
		Cursor cursor = null;
		try {
			// Null entries are skipped; a null list throws inside the try, and that exception is
			// only printed.
			for (PublicAccountContact light : publicAccountListData) {
				if (light != null) {
					String publicAccountId = light.getUsername();
					// One cursor variable is reused across iterations, so the previous cursor is
					// closed before the next query and the last one is closed in finally.
					if (cursor != null) {
						cursor.close();
					}
					cursor = queryWhere("user_name = ?", new String[] { publicAccountId });
					// Only the first row for the username is read.
					if (cursor.moveToNext()) {
						PublicAccount2ClassifyBean publicAccount2ClassifyBean = publicAccountListByClassifyColumns.getBeanFromCursor(cursor);
						// Appends the category only if the stored string does not already list
						// it, e.g. "1" plus "3" becomes "1;3".
						if (publicAccount2ClassifyBean != null && !hasClassify(publicAccount2ClassifyBean.getClassify(), classify)) {
							String value = publicAccount2ClassifyBean.getClassify() + ";" + classify;
							publicAccount2ClassifyBean.setClassify(value);
							int updated = update(publicAccountListByClassifyColumns.getContentValues(publicAccount2ClassifyBean),
									"user_name");
							PALog.d(TAG, "是否已更新：" + updated);
						} else if (publicAccount2ClassifyBean == null) {
							insertPublicAccountClassify(classify, publicAccountId);
						}
					} else {// 本地没有
						insertPublicAccountClassify(classify, publicAccountId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Splits on ';' and compares each id exactly, so "1;12" does not contain "2"; a null string
	 * contains nothing.
	 */
	private static boolean hasClassify(String rawClassify, String classify) {
		if (rawClassify == null) {
			return false;
		}
		for (String item : rawClassify.split(";")) {
			if (item.equals(classify)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从新分类里添加一个公共号
	 * 
	 * @param classify
	 * @param publicAccountId
	 */
	private void insertPublicAccountClassify(String classify, String publicAccountId) {
		// The new row holds only this one category, which later calls can extend with ';'.
		PublicAccount2ClassifyBean publicAccount2ClassifyBean = new PublicAccount2ClassifyBean();
		publicAccount2ClassifyBean.setClassify(classify);
		publicAccount2ClassifyBean.setUsername(publicAccountId);
		insert(publicAccountListByClassifyColumns.getContentValues(publicAccount2ClassifyBean));
	}

	/**
	 * 从指定分类中删除本公共号
	 * 
	 * @param classify
	 * @param name
	 */
	public void removePublicAccount(String classify, String name) {
		Cursor cursor = null;
		try {
			cursor = queryWhere("user_name = ?", new String[] { name });
			// An account with no stored row is left as it is.
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}
			
			PublicAccount2ClassifyBean publicAccount2ClassifyBean = publicAccountListByClassifyColumns.getBeanFromCursor(cursor);
			// A row with a null or empty category string is not changed.
			if (publicAccount2ClassifyBean != null && !TextUtils.isEmpty(publicAccount2ClassifyBean.getClassify())) {
				String rawClassify = publicAccount2ClassifyBean.getClassify();
				// 本地保存的分类信息不一定就包含有要删除的分类
				boolean isContent = hasClassify(rawClassify, classify);
				// The split-and-rejoin path only runs when there are several ids; a single id that
				// equals classify falls through to deleting the row, and a category the row lacks
				// changes nothing.
				if (rawClassify.contains(";") && isContent) {
					// Example: removing "1" from "1;3" leaves "3", and removing "3" leaves "1".
					List<String> kept = new ArrayList<>();
					for (String item : rawClassify.split(";")) {
						if (!item.equals(classify)) {
							kept.add(item);
						}
					}
					String newClassify = TextUtils.join(";", kept);
					publicAccount2ClassifyBean.setClassify(newClassify);
					update(publicAccountListByClassifyColumns.getContentValues(publicAccount2ClassifyBean),
							"user_name");
				} else if (isContent) {
					delete("user_name = ?", new String[] { name });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, Log.getStackTraceString(e));
		} finally {
			close(cursor);
		}
	}
}
