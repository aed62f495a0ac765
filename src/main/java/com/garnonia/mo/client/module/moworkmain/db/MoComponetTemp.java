/*
 * Maps one row of a content-provider table to a plain Java record and back, keyed by the row's
 * _id. A new instance has id -1, meaning it has no row yet. save() inserts such a record and takes
 * the new id from the returned URI; otherwise it updates the row at getUri(). restore() fills the
 * fields from a Cursor row, and toValues() builds the ContentValues written on save, so both must
 * use the same column names. The static helpers act on the whole table, or on rows matching a
 * sub_unit value, without loading them.
 */
package com.garnonia.mo.client.module.moworkmain.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MoComponetTemp implements ComponetTmpColumn {

	/**
	 * -1 marks an instance with no database row yet; save() and delete() branch on this value.
	 */
	private long id = -1;
	private String subunit;
	private String subunitvesion;
	private String subUnitDesc;
	private String subunitName;
	private String jarsize;
	private String pkgUri;
	private String unitUrl;
	private String unitPageIobsKey;
	private String subUnitStatus;
	private String subTotalVersion;
	/**
	 * Read from the subUpdate_ing column; it is only written through updateSubUpdating, never by
	 * save().
	 */
	private int subUpdateing;
	private String updateContent;
	private String unitPageUri;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSubunit() {
		return subunit;
	}

	public void setSubunit(String subunit) {
		this.subunit = subunit;
	}

	public String getSubunitvesion() {
		return subunitvesion;
	}

	public void setSubunitvesion(String subunitvesion) {
		this.subunitvesion = subunitvesion;
	}

	public String getSubUnitDesc() {
		return subUnitDesc;
	}

	public void setSubUnitDesc(String subUnitDesc) {
		this.subUnitDesc = subUnitDesc;
	}

	public String getSubunitName() {
		return subunitName;
	}

	public void setSubunitName(String subunitName) {
		this.subunitName = subunitName;
	}

	public int getSubUpdateing() {
		return subUpdateing;
	}

	public void setSubUpdateing(int subUpdateing) {
		this.subUpdateing = subUpdateing;
	}

	public String getSubTotalVersion() {
		return subTotalVersion;
	}

	public void setSubTotalVersion(String subTotalVersion) {
		this.subTotalVersion = subTotalVersion;
	}

	public String getJarsize() {
		return jarsize;
	}

	public void setJarsize(String jarsize) {
		this.jarsize = jarsize;
	}

	public String getUnitUrl() {
		return unitUrl;
	}

	public void setUnitUrl(String unitUrl) {
		this.unitUrl = unitUrl;
	}

	public String getUnitPageIobsKey() {
		return unitPageIobsKey;
	}

	public void setUnitPageIobsKey(String unitPageIobsKey) {
		this.unitPageIobsKey = unitPageIobsKey;
	}

	public String getUnitPageUri() {
		return unitPageUri;
	}

	public void setUnitPageUri(String unitPageUri) {
		this.unitPageUri = unitPageUri;
	}

	public String getPkgUri() {
		return pkgUri;
	}

	public void setPkgUri(String pkgUri) {
		this.pkgUri = pkgUri;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public String getSubUnitStatus() {
		return subUnitStatus;
	}

	public void setSubUnitStatus(String subUnitStatus) {
		this.subUnitStatus = subUnitStatus;
	}

	@Override
	public Uri getUri() {
		// Appends the id to CONTENT_URI, so id 7 gives CONTENT_URI/7. With id -1 the URI ends in
		// -1, which is why save() and delete() check the id before using it.
		return ContentUris.withAppendedId(CONTENT_URI, id);

	}

	@Override
	public void save(Context context) {
		// Any id other than -1 means the row exists, so it is overwritten in place through its own
		// URI.
		if (id != -1l) {
			context.getContentResolver().update(getUri(), toValues(), null, null);
		} else {
			// The returned URI must end in the new row id. If insert returns null or the last
			// segment is not a number, the exception is swallowed and id stays -1, so a later
			// save() inserts again.
			try {
				Uri uri = context.getContentResolver().insert(CONTENT_URI, toValues());
				setId(Long.parseLong(uri.getLastPathSegment()));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads every row of CONTENT_URI into new instances, in the order the provider returns them.
	 * If the query or a restore fails, the exception is printed and the rows read so far are
	 * returned; the result is never null.
	 */
	public static List<MoComponetTemp> restoreAll(Context context) {
		List<MoComponetTemp> list = new ArrayList<MoComponetTemp>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				MoComponetTemp card = new MoComponetTemp();
				card.restore(cursor);
				list.add(card);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when restore() throws partway
			// through the loop.
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public static void deleteAll(Context context) {
		context.getContentResolver().delete(CONTENT_URI, null, null);
	}

	/**
	 * Deletes every row whose sub_unit equals the given value, passed as a bound selection
	 * argument.
	 */
	public static void deleteWithSubUnit(Context context, String subunit) {
		String[] args = new String[] { subunit };
		context.getContentResolver().delete(CONTENT_URI, "sub_unit=?", args);
	}
	
	/**
	 * Marks all rows for the given sub_unit as updating without loading them. Returns the number
	 * of rows changed, which is 0 when none match.
	 */
	public static int updateSubUpdating(Context context, String subunit){
		ContentValues values = new ContentValues();
		values.put("subUpdate_ing", "1");
		String[] args = new String[] { subunit };
		return context.getContentResolver().update(CONTENT_URI, values, "sub_unit=?", args);
	}

	@Override
	public void delete(Context context) {
		// A record never saved (id -1) has no row, so nothing is deleted.
		if (id != -1l) {
			context.getContentResolver().delete(getUri(), null, null);
		}
	}

	@Override
	public void restore(Cursor cursor) {
		// getColumnIndex returns -1 for a column the cursor lacks, and the getter then fails, so
		// the query must return every column read here.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setSubunit(cursor.getString(cursor.getColumnIndex("sub_unit")));
		setSubunitvesion(cursor.getString(cursor.getColumnIndex("sub_unitvesion")));
		setSubunitName(cursor.getString(cursor.getColumnIndex("subunit_name")));
		setJarsize(cursor.getString(cursor.getColumnIndex("jar_size")));
		setPkgUri(cursor.getString(cursor.getColumnIndex("pkg_Uri")));
		setUnitPageIobsKey(cursor.getString(cursor.getColumnIndex("unit_PageIobsKey")));
		setSubUnitStatus(cursor.getString(cursor.getColumnIndex("subUnit_Status")));
		setUnitUrl(cursor.getString(cursor.getColumnIndex("unit_Url")));
		setSubTotalVersion(cursor.getString(cursor.getColumnIndex("subTotal_Version")));
		setUpdateContent(cursor.getString(cursor.getColumnIndex("update_Content")));
		setUnitPageUri(cursor.getString(cursor.getColumnIndex("unit_PageUri")));
		setSubUpdateing(cursor.getInt(cursor.getColumnIndex("subUpdate_ing")));
		setSubUnitDesc(cursor.getString(cursor.getColumnIndex("subUnit_Desc")));
	}

	@Override
	public ContentValues toValues() {
		// Leaves out _id and subUpdate_ing, so save() never rewrites the row id or the updating
		// flag.
		ContentValues values = new ContentValues();
		values.put("sub_unit", getSubunit());
		values.put("sub_unitvesion", getSubunitvesion());
		values.put("subunit_name", getSubunitName());
		values.put("jar_size", getJarsize());
		values.put("pkg_Uri", getPkgUri());
		values.put("unit_PageIobsKey", getUnitPageIobsKey());
		values.put("subUnit_Status", getSubUnitStatus());
		values.put("unit_Url", getUnitUrl());
		values.put("subTotal_Version", getSubTotalVersion());
		values.put("update_Content", getUpdateContent());
		values.put("unit_PageUri", getUnitPageUri());
		values.put("subUnit_Desc", getSubUnitDesc());
		return values;
	}

}
