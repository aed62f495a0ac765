/*
 * Contract each client table fulfils: its schema as name and type arrays and a content Uri.
 * Changes travel two ways, notifyDBChange for ContentResolver observers and dispatchDbListener for
 * in-process OnDbEventListener callbacks.
 */
package com.pingan.core.im.client.db;

import android.net.Uri;

import com.pingan.core.im.db.BaseDbHelper;

/**
 * IM 客户端数据表访问接口: 表定义, 内容 Uri, 以及数据变化的监听.
 */
public interface IMClientDaoInterface {

	String getTableName();

	String[] getFieldName();

	String[] getFieldType();

	/**
	 * 通知 ContentResolver 该表已改变
	 */
	void notifyDBChange();

	Uri getContentUri();

	void addDbEventListener(OnDbEventListener listener);

	void removeDbEventListener(OnDbEventListener listener);

	/**
	 * 回调所有 OnDbEventListener
	 */
	void dispatchDbListener();

	/**
	 * 数据表变化监听
	 */
	interface OnDbEventListener {
		/**
		 * The table name lets a listener registered on several DAOs tell which one changed.
		 */
		void onDatabaseChange(BaseDbHelper dbHelper, String tableName);
	}
}
