/*
 * Maps one row of the component table to a Java object and back, and runs static queries over that
 * table through the ContentResolver. restore fills the fields from a cursor row, and toValues
 * turns them back into ContentValues. save uses id to choose between updating the existing row and
 * inserting a new one, then keeps the id the insert returns. Each static helper opens a cursor on
 * CONTENT_URI, builds objects through restore and closes the cursor in finally. When the query
 * fails or matches nothing, they return an empty list, an empty string, false or -1.
 */
package com.garnonia.mo.client.module.moworkmain.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MoComponet implements ComponentColumn {

	/**
	 * -1 marks an object not yet stored. save and delete branch on it, and an insert through save
	 * replaces it with the provider's row id.
	 */
	private long id = -1;
	private String subunit;
	private String subunitname;
	private String subunitvesion;
	private String jariobskey;
	private String jarversion;
	private String iconiobskey;
	private String unitpageiconiobskey;
	private String uniturl;
	private String backgroundimageresid;
	private String icondirpath;
	private String unitdirpath;
	/**
	 * getMaxComponetType reports the largest value of this field across stored rows.
	 */
	private int unittype;
	private int unithashupdate;
	public int getUnittype() {
		return unittype;
	}

	public void setUnittype(int unittype) {
		this.unittype = unittype;
	}


	public int getUnithashupdate() {
		return unithashupdate;
	}

	public void setUnithashupdate(int unithashupdate) {
		this.unithashupdate = unithashupdate;
	}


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

	public String getSubunitname() {
		return subunitname;
	}

	public void setSubunitname(String subunitname) {
		this.subunitname = subunitname;
	}

	public String getSubunitvesion() {
		return subunitvesion;
	}

	public void setSubunitvesion(String subunitvesion) {
		this.subunitvesion = subunitvesion;
	}

	public String getJariobskey() {
		return jariobskey;
	}

	public void setJariobskey(String jariobskey) {
		this.jariobskey = jariobskey;
	}

	public String getJarversion() {
		return jarversion;
	}
	 public void setJarversion(String jarversion) {
		this.jarversion = jarversion;
	}
	 
	public String getIconiobskey() {
		return iconiobskey;
	}
	 public void setIconiobskey(String iconiobskey) {
			this.iconiobskey = iconiobskey;
	}
	 public String getUnitpageiconiobskey() {
			return unitpageiconiobskey;
	}
    public void setUnitpageiconiobskey(String unitpageiconiobskey) {
			this.unitpageiconiobskey = unitpageiconiobskey;
		}
	 public String getUniturl() {
		return uniturl;
	}
	 public void setUniturl(String uniturl) {
		this.uniturl = uniturl;
	 }
	 public String getBackgroundimageresid() {
			return backgroundimageresid;
	}
	public void setBackgroundimageresid(String backgroundimageresid) {
		this.backgroundimageresid = backgroundimageresid;
	}
	public String getIcondirpath() {
		return icondirpath;
	}

	public void setIcondirpath(String icondirpath) {
		this.icondirpath = icondirpath;
	}
	public String getUnitdirpath() {
		return unitdirpath;
	}

	public void setUnitdirpath(String unitdirpath) {
		this.unitdirpath = unitdirpath;
	}

	@Override
	public Uri getUri() {
		// ContentUris appends the number as the last path segment. While id is still -1 this gives
		// a URI ending in /-1, so it only addresses a real row after save or restore has set the
		// id.
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public void save(Context context) {
		// An existing row is updated in place by id. toValues leaves out _id, so the id column
		// itself is never rewritten.
		if (id != -1) {
			context.getContentResolver().update(getUri(), toValues(), null,
					null);
		} else {
			Uri uri = context.getContentResolver().insert(CONTENT_URI,
					toValues());
			// The returned URI ends in the new row id. For example, a URI ending in /component/7
			// gives id 7, which later saves then use to update instead of insert.
			long accountId = Long.parseLong(uri.getLastPathSegment());
			setId(accountId);
		}
	}

	@Override
	public void delete(Context context) {
		// An object with id -1 is skipped, so delete does nothing before save. The in-memory id
		// stays unchanged after the row is deleted.
		if (id != -1) {
			context.getContentResolver().delete(getUri(), null, null);
		}

	}

	@Override
	public void restore(Cursor cursor) {
		// Columns are looked up by name, so the cursor must be positioned on a row and must
		// include all these columns. The null projections used in this class return every column.
		setId(cursor.getLong(cursor.getColumnIndex("_id")));
		setSubunit(cursor.getString(cursor.getColumnIndex(SUB_UNIT)));
		setSubunitname(cursor.getString(cursor.getColumnIndex(SUB_UNITNAME)));
		setSubunitvesion(cursor.getString(cursor
				.getColumnIndex(SUB_UNITVERSION)));
		setJariobskey(cursor.getString(cursor.getColumnIndex(JARIOBS_KEY)));
		setJarversion(cursor.getString(cursor.getColumnIndex(JARVERSION)));
		setIconiobskey(cursor.getString(cursor.getColumnIndex(ICONIOBS_KEY)));
		setUnitpageiconiobskey(cursor.getString(cursor.getColumnIndex(UNITPAGEICONIOBS_KEY)));
		setUniturl(cursor.getString(cursor.getColumnIndex(UNITURL)));
		setBackgroundimageresid(cursor.getString(cursor.getColumnIndex(BACKGROUNDIMAGERESID)));
		setIcondirpath(cursor.getString(cursor.getColumnIndex(ICON_DIRPATH)));
		setUnitdirpath(cursor.getString(cursor.getColumnIndex(UNIT_DIR_PATH)));
		setUnittype(cursor.getInt(cursor.getColumnIndex(UNIT_TYPE)));
		setUnithashupdate(cursor.getInt(cursor.getColumnIndex(UNIT_HASHUPDATE)));
	}

	@Override
	public ContentValues toValues() {
		ContentValues values = new ContentValues();

		// Every column except _id is written, including unset strings as null. An update through
		// save therefore overwrites all stored fields with this object's current values.
		values.put(SUB_UNIT, getSubunit());
		values.put(SUB_UNITNAME, getSubunitname());
		values.put(SUB_UNITVERSION, getSubunitvesion());
		values.put(JARIOBS_KEY, getJariobskey());
		values.put(JARVERSION, getJarversion());
		values.put(ICONIOBS_KEY, getIconiobskey());
		values.put(UNITPAGEICONIOBS_KEY, getUnitpageiconiobskey());
		values.put(UNITURL, getUniturl());
		values.put(BACKGROUNDIMAGERESID, getBackgroundimageresid());
		values.put(ICON_DIRPATH, getIcondirpath());
		values.put(UNIT_DIR_PATH, getUnitdirpath());
		values.put(UNIT_TYPE, getUnittype());
		values.put(UNIT_HASHUPDATE, getUnithashupdate());
	
			
		return values;
	}

	/**
	 * Reads every component row with no selection or sort order and restores each one. On an
	 * exception it logs and returns the rows gathered so far.
	 */
	public static List<MoComponet> restoreWithAccountId(Context context) {
		List<MoComponet> componets = new ArrayList<MoComponet>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, null, null,
					null, null);
			// If query returns no cursor, the loop never runs and the list stays empty.
			while (cursor != null && cursor.moveToNext()) {

				MoComponet mComponet = new MoComponet();
				mComponet.restore(cursor);
				componets.add(mComponet);

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return componets;
	}

	/**
	 * Same pattern as restoreWithAccountId, limited to rows whose sub_unit equals subunit, which
	 * is passed as a bound selection argument. An unmatched value gives an empty list.
	 */
	public static List<MoComponet> restoreWithSubunit(Context context,
													  String subunit) {
		List<MoComponet> componets = new ArrayList<MoComponet>();
		Cursor cursor = null;
		try {
			String where = SUB_UNIT + "=?";
			String[] selectionArgs = {subunit};
			cursor = context.getContentResolver().query(CONTENT_URI, null,
					where, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {

				MoComponet mComponet = new MoComponet();
				mComponet.restore(cursor);
				componets.add(mComponet);

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return componets;
	}

	/**
	 * Returns unit_dirpath from the first row matching subunit. It returns an empty string when
	 * there is no cursor, no match or an exception.
	 */
	public static String getUnitdirpath(Context context,
													String subunit) {
		Cursor cursor = null;
		try {
			String where = SUB_UNIT + "=?";
			String[] selectionArgs = {subunit};
			cursor = context.getContentResolver().query(CONTENT_URI, null,
					where, selectionArgs, null);
			if (cursor == null || !cursor.moveToNext()) {
				return "";
			} else {
				MoComponet mComponet = new MoComponet();
				mComponet.restore(cursor);
				return mComponet.getUnitdirpath();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * True only when at least one row has this sub_unit: the count check and moveToFirst must both
	 * pass. Query failures give false.
	 */
	public static boolean isIncludeSubunit(Context context,
										   String subunit) {
		Cursor cursor = null;
		try {
			String where = SUB_UNIT + "=?";
			String[] selectionArgs = {subunit};
			cursor = context.getContentResolver().query(CONTENT_URI, null,
					where, selectionArgs, null);
			if (cursor != null  && cursor.getCount() > 0 && cursor.moveToFirst()) {


				return true;
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Updates every row whose sub_unit equals the subunit argument, regardless of this object's
	 * id. It copies this object's subunitvesion into those rows and sets unit_hashupdate to 1,
	 * then returns the number of rows changed. For example, with subunitvesion 2.0 and two
	 * matching rows, both get version 2.0 and the flag, and 2 is returned.
	 */
	public int updateSubUnitVersion(Context context,String subunit) {
		ContentValues cv = new ContentValues();
		cv.put(SUB_UNITVERSION, getSubunitvesion());
		cv.put(UNIT_HASHUPDATE,"1");
		String where = SUB_UNIT + "=?";
		String[] selectionArgs = {subunit};
		return context.getContentResolver().update(CONTENT_URI, cv, where,
				selectionArgs);
	}

	/**
	 * Returns rows whose unit_hashupdate matches hashUpdate, passed as a string selection
	 * argument. An exception during the read returns the rows restored so far.
	 */
	public static List<MoComponet> restoreWithUpdate(Context context,String hashUpdate) {
		List<MoComponet> componets = new ArrayList<MoComponet>();
		Cursor cursor = null;
		try {
			String where = UNIT_HASHUPDATE + "=?";
			String[] selectionArgs = {hashUpdate};
			cursor = context.getContentResolver().query(CONTENT_URI, null, where, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				MoComponet mComponet = new MoComponet();
				mComponet.restore(cursor);
				componets.add(mComponet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return componets;
	}

	/**
	 * Sorts all rows by unit_type descending and returns the first row's value, which is the
	 * largest unit_type. For example, stored types 0, 3 and 1 give 3. An empty table, a missing
	 * cursor or an exception gives -1.
	 */
	public static int getMaxComponetType(Context context) {
		Cursor cursor = null;		
		try {
			cursor = context.getContentResolver().query(CONTENT_URI, null, null,
					null, UNIT_TYPE + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				MoComponet mComponet = new MoComponet();
				mComponet.restore(cursor);
				return mComponet.getUnittype();
			}else{
				return -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	@Override
	public String toString() {
		// Lists every field, starting with id, for logging and debugging.
		return "MoComponet{" +
				"id=" + id +
				", subunit='" + subunit + '\'' +
				", subunitname='" + subunitname + '\'' +
				", subunitvesion='" + subunitvesion + '\'' +
				", jariobskey='" + jariobskey + '\'' +
				", jarversion='" + jarversion + '\'' +
				", iconiobskey='" + iconiobskey + '\'' +
				", unitpageiconiobskey='" + unitpageiconiobskey + '\'' +
				", uniturl='" + uniturl + '\'' +
				", backgroundimageresid='" + backgroundimageresid + '\'' +
				", icondirpath='" + icondirpath + '\'' +
				", unitdirpath='" + unitdirpath + '\'' +
				", unittype=" + unittype +
				", unithashupdate=" + unithashupdate +
				'}';
	}
}
