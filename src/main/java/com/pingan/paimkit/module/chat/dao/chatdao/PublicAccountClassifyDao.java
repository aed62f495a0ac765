/*
 * Keeps a local table of public-account classification entries keyed by recommendid, reading and
 * writing rows as PublicAccountClassifyContentBean through the column helper made in initColumn.
 * Server lists come in through updatePublicAccountClassify. For each entry it reads the stored
 * row, carries over a stored maxVersion other than "0", and then updates the row by recommendid or
 * inserts it when no row matched. updateMaxVersion and getMaxVersion set and read that version for
 * one recommendid, and getMaxVersion answers "0" when nothing usable is stored. The list read
 * returns only rows whose statue is 0, highest orderno first.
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
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean.PublicAccountClassifyContentBean;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountClassifyDao extends BaseDao {

	private static final String TAG = PublicAccountClassifyDao.class.getSimpleName();
	/**
	 * Set only in initColumn; the table name, field names and content URI below all read through
	 * it, so they throw until initColumn has run.
	 */
	private PublicAccountClassifyColumns publicAccountClassifyColumns;
	public PublicAccountClassifyDao(DBHelper dbHelper) {
		super(dbHelper);
	}

	public PublicAccountClassifyDao(DBHelper dbHelper, Context context, Handler handler) {
		super(dbHelper, context, handler);
	}

	@Override
	protected void initColumn() {
		super.initColumn();
		publicAccountClassifyColumns = new PublicAccountClassifyColumns();
	}

	@Override
	protected String getTableName() {
		return publicAccountClassifyColumns.getTableName();
	}

	@Override
	protected String[] getFieldNames() {
		return publicAccountClassifyColumns.getFiedName();
	}

	@Override
	public Uri getTableContent() {
		return publicAccountClassifyColumns.getTableContent();
	}

	public List<PublicAccountClassifyContentBean> getPublicAccountClassifyContentBeanList() {
		List<PublicAccountClassifyContentBean> list = new ArrayList<PublicAccountClassifyContentBean>();
		Cursor cursor = null;
		try {
			// Only rows with statue 0 are returned, sorted by orderno descending and, for equal
			// orderno, by recommendid descending.
			cursor = rawQuery("SELECT * FROM " + getTableName() + " WHERE statue = 0 " +
					"ORDER BY orderno DESC, recommendid DESC", null);
			if (cursor == null) {
				return list;
			}
			while (cursor.moveToNext()) {
				PublicAccountClassifyContentBean publicAccountContact = publicAccountClassifyColumns.getBeanFromCursor(cursor);
				list.add(publicAccountContact);
			}
		} catch (Exception e) {
			// 出错时返回已读取的部分
		} finally {
			close(cursor);
		}
		return list;
	}
	
	
	
	public boolean updatePublicAccountClassify(List<PublicAccountClassifyContentBean> infos) {
		boolean isSuccess = false;
		if(infos == null || infos.size() == 0){
			return isSuccess;
		}
		
		try {
			// Each entry is merged on its own, and updatePublicAccount catches its own exceptions,
			// so one bad entry does not stop the rest.
			for (int i = 0; i < infos.size(); i++) {
				updatePublicAccount(infos.get(i));
			}
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}

	private void updatePublicAccount(PublicAccountClassifyContentBean publicAccountClassifyContentBean) {
		if (publicAccountClassifyContentBean == null) {
			return;
		}
		int recommendid = publicAccountClassifyContentBean.getRecommendid();
		Cursor cursor = null;
		PublicAccountClassifyContentBean publicAccountContact = null;
		try {
			cursor = queryAll(recommendid);
			if (cursor != null) {
				// If several rows share the recommendid, the last one read is the one compared.
				while (cursor.moveToNext()) {
					publicAccountContact = publicAccountClassifyColumns.getBeanFromCursor(cursor);
				}
				if (publicAccountContact == null) {
					insertOrUpdate(publicAccountClassifyContentBean);
				} else {
					String maxVersion = publicAccountContact.maxVersion;
					// Keeps a version already saved locally: stored "5" with incoming "0" writes
					// "5", while stored "0" lets the incoming value through; a stored null also
					// differs from "0" and so replaces the incoming value.
					if (!"0".equals(maxVersion)) {
						publicAccountClassifyContentBean.maxVersion = maxVersion;
					}
					insertOrUpdate(publicAccountClassifyContentBean);
				}
			} else {
				insertOrUpdate(publicAccountClassifyContentBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, Log.getStackTraceString(e));
		} finally {
			close(cursor);
		}
	}
	
	

	/**
	 * 按recommendid更新，没有则插入
	 */
	private boolean insertOrUpdate(PublicAccountClassifyContentBean publicAccountClassifyContentBean) {
		ContentValues values = publicAccountClassifyColumns.getContentValues(publicAccountClassifyContentBean);
		// recommendid is the match key; an update touching zero rows means no row exists yet, so
		// the same values are inserted instead.
		long update = update(values, "recommendid = ?" ,
				new String[]{String.valueOf(publicAccountClassifyContentBean.recommendid)});
		if (update == 0) {
			update = insert(values);
		}
		return update > 0;
	}
	
	public Cursor queryAll(int recommendid) {
		return queryWhere("recommendid = ?",
				new String[]{String.valueOf(recommendid)});
	}
	
	/**
	 * 更新版本号
	 */
	public void updateMaxVersion(String maxVersion, int recommendid){
		// Works from the statue-0 list, so a row with another statue is not changed by this call,
		// and nothing is written when no listed row has this recommendid.
		List<PublicAccountClassifyContentBean> publicAccountClassifyContentBeanList = 
				getPublicAccountClassifyContentBeanList();

		if(publicAccountClassifyContentBeanList!=null && publicAccountClassifyContentBeanList.size()>0) {
			for (PublicAccountClassifyContentBean bean : publicAccountClassifyContentBeanList) {
				if (bean!=null && bean.getRecommendid()==recommendid) {
					bean.maxVersion = maxVersion;
					insertOrUpdate(bean);
				}
			}
		}
	}
	
	/**
	 * 根据id查找最大版本号
	 */
	public String getMaxVersion(int recommendid) {
		PublicAccountClassifyContentBean publicAccountContact = null;
		Cursor cursor = null;
		String result = "0";
		try {
			cursor = queryAll(recommendid);
			if (cursor == null) {
				return result;
			}
			// As in updatePublicAccount, the last matching row wins.
			while (cursor.moveToNext()) {
				publicAccountContact = publicAccountClassifyColumns.getBeanFromCursor(cursor);
			}
			if (publicAccountContact != null) {
				result = publicAccountContact.maxVersion;
			}
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG, Log.getStackTraceString(e));
		} finally {
			close(cursor);
		}
		// Covers a missing row, a failed query and a stored null or empty version alike, so
		// callers always get a non-empty string.
		if (TextUtils.isEmpty(result)) {
			result = "0";
		}
		return result;
	}
}
