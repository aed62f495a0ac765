/*
 * Describes the public_account_classify table: its column names, create statement and content uri,
 * plus a column map of DBProperty entries filled in a static block. getBeanFromCursor and
 * getContentValues convert between a row and PublicAccountClassifyContentBean over the same seven
 * columns.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean;

import java.util.Map;
import java.util.Set;

public class PublicAccountClassifyColumns extends DatabaseColumns {

	public static final String TABLE_NAME = "public_account_classify";

	/**
	 * Sized for the seven columns registered in the static block.
	 */
	private static final Map<String, DBProperty> mColumnMap = new ArrayMap<>(7);
	
	//推荐号码
	public static final String RECOMMENDID ="recommendid";

	//备注
	public static final String CONTENT ="content";

	//升级至最新版本
	public static final String LVERSION ="lversion";

	//成员个数
	public static final String MEMBERSIZE ="memberSize";

	//排序号
	public static final String ORDERNO ="orderno";
	
	//状态
	public static final String STATUE ="statue";

    //最大版本
    public static final String MAXVERSION ="maxVersion";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * @return 公众号分类表的 uri
	 */
	@Override
	public Uri getTableContent() {
		return CONTENT_URI;
	}
	
	/**
	 * recommendid is declared INTEGER PRIMARY KEY, so SQLite uses it as the row's rowid.
	 */
	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
										+ RECOMMENDID + " INTEGER PRIMARY KEY UNIQUE,"
										+ CONTENT + " TEXT,"
										+ LVERSION + " TEXT,"
										+ MEMBERSIZE + " INTEGER,"
										+ ORDERNO + " INTEGER,"
										+ STATUE + " INTEGER,"
                                        + MAXVERSION + " INTEGER)";

	static {
		mColumnMap.put(RECOMMENDID, new DBProperty(RECOMMENDID, DBProperty.PROPERTY_TYPE_INTEGER,
				true, false, true));
		mColumnMap.put(CONTENT, new DBProperty(CONTENT,
				DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(LVERSION, new DBProperty(LVERSION, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MEMBERSIZE, new DBProperty(MEMBERSIZE, DBProperty.PROPERTY_TYPE_INTEGER));
		mColumnMap.put(ORDERNO, new DBProperty(ORDERNO, DBProperty.PROPERTY_TYPE_INTEGER));
		mColumnMap.put(STATUE, new DBProperty(STATUE, DBProperty.PROPERTY_TYPE_INTEGER));
        mColumnMap.put(MAXVERSION, new DBProperty(MAXVERSION, DBProperty.PROPERTY_TYPE_INTEGER));
	}
	@Override
	protected Map<String, DBProperty> getTableMap() {
		return mColumnMap;
	}
	@Override
	public String[] getFiedName() {
		Set<String> set = mColumnMap.keySet();
		// The key order follows ArrayMap's internal hash ordering, not the order of the put calls.
		return set.toArray(new String[] {});
	}

	public PublicAccountClassifyBean.PublicAccountClassifyContentBean getBeanFromCursor(Cursor cursor) {
		PublicAccountClassifyBean.PublicAccountClassifyContentBean bean = new PublicAccountClassifyBean.PublicAccountClassifyContentBean();
		bean.recommendid = getInt(cursor, RECOMMENDID);
		bean.statue = getInt(cursor, STATUE);
		bean.orderno = getInt(cursor, ORDERNO);
		bean.content = getString(cursor, CONTENT);
		bean.lversion = getString(cursor, LVERSION);
		bean.memberSize = getInt(cursor, MEMBERSIZE);
        // maxVersion is read as a string although the column is declared INTEGER; SQLite returns
        // the stored number as text.
        bean.maxVersion = getString(cursor, MAXVERSION);
		return bean;
	}

	public ContentValues getContentValues(PublicAccountClassifyBean.PublicAccountClassifyContentBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(CONTENT, bean.content);
		cv.put(LVERSION, bean.lversion);
		cv.put(MEMBERSIZE, bean.memberSize);
		cv.put(ORDERNO, bean.orderno);
		// The primary key is included, so these values insert or update a row with the bean's own
		// recommendid.
		cv.put(RECOMMENDID, bean.recommendid);
		cv.put(STATUE, bean.statue);
        cv.put(MAXVERSION,bean.maxVersion);
		return cv;
	}
}
