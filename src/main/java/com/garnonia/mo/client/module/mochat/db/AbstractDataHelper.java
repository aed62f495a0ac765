/*
 * Contract for typed table helpers built on BaseDataHelper. Each subclass supplies a lookup by id,
 * a CursorLoader, bulk insert, update, delete-all and the mapping from an entity to ContentValues.
 */
package com.garnonia.mo.client.module.mochat.db;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.CursorLoader;

import java.util.List;

public abstract class AbstractDataHelper<T> extends BaseDataHelper {
	public AbstractDataHelper(Context context) {
		super(context);
	}

	/**
	 * 查询单个数据
	 */
	public abstract T query(String id);

	public abstract CursorLoader getCursorLoader();

	public abstract void bulkInsert(List<T> groupList);

	public abstract int update(T entity);

	public abstract int deleteAll();

	public abstract ContentValues getContentValues(T entity);

}
