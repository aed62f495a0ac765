package com.garnonia.mo.client.module.mochat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garnonia.mo.client.app.MoEnvironment;

import java.io.UnsupportedEncodingException;

public interface MoImContent {
	/**
	 * Read once from MoEnvironment when this interface first loads. The environment must be ready
	 * before any constant here is touched.
	 */
	String AUTHORITIE = MoEnvironment.getInstance().getPackageName();
	/** 表成员变量 **/
	String ID = "_id";
	/** 对象保存到数据库时使用 **/
	long NO_ID = -1;
	/** uri content only contains path segment. **/
	Uri IM_CONTENT_URI = Uri.parse("content://" + AUTHORITIE);
	/** 获取对象Uri **/
	Uri getUri();
	/** 转换为 {@link ContentValues} **/
	ContentValues toValues();
	/** 从{@link Cursor}恢复对象 **/
	public void restore(Cursor cursor) throws UnsupportedEncodingException;

	/**
	 * 保存入数据库
	 *
	 * @param context
	 */
	void save(Context context);

	/**
	 * 删除保存数据库中数据
	 *
	 * @param context
	 */
	void delete(Context context);

}
