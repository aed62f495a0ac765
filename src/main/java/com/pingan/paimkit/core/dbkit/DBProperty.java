/*
 * Holds one table column's name, storage type and constraint flags, and turns them into an SQL
 * fragment of type and constraint keywords. Every constructor sends its arguments to initValue, so
 * any flag it does not take is false and the default value is null. The setters can change any
 * field later, and getValue rebuilds its text from the current fields on each call.
 */
package com.pingan.paimkit.core.dbkit;

import android.text.TextUtils;

public class DBProperty {

	/**
	 * NULL类型
	 */
	public static final int PROPERTY_TYPE_NULL = 0;
	
	/**
	 * INTEGER(整形)类型
	 */
	public static final int PROPERTY_TYPE_INTEGER = 1;
	
	/**
	 * REAL(浮点)类型
	 */
	public static final int PROPERTY_TYPE_FLOAT = 2;
	
	/**
	 * TEXT(字符串)类型
	 */
	public static final int PRPERTY_TYPE_STRING = 3;
	
	/**
	 * BLOB类型
	 */
	public static final int PRPERTY_TYPE_BLOB = 4;
	
	/**
	 * Column name, returned as-is by getKey and never added to getValue's text.
	 */
	private String  mKey;
	/**
	 * Added to the end of getValue's text exactly as stored, without quotes. A text default must
	 * therefore carry its own quotes.
	 */
	private String  mDefaultValue;
	/**
	 * One of the PROPERTY_TYPE or PRPERTY_TYPE constants. Any other value, including 0, gives no
	 * type keyword.
	 */
	private int     mType;
	private boolean mPrimaryKey;
	private boolean mAutoinc;
	private boolean mUnique;
	private boolean mAllowNull;
	
	/**
	 * 定义一个字段属性
	 * @param key            属性名称
	 * @param type           属性类型
	 * */
	public DBProperty(String key, int type) {
		initValue(key, type, false, false, false, false, null);
	}

	
	/**
	 * 定义一个字段属性
	 * @param key            属性名称
	 * @param type           属性类型
	 * @param defaultValue   属性默认值
	 * */
	public DBProperty(String key, int type, String defaultValue) {
		initValue(key, type, false, false, false, false, defaultValue);
	}
	
	/**
	 * 定义一个字段属性
	 * @param key            属性名称
	 * @param type           属性类型
	 * @param primaryKey     是否是主键
	 * */
	public DBProperty(String key, int type, boolean primaryKey) {
		initValue(key, type, primaryKey, false, false, false, null);
	}
	
	
	/**
	 * 定义一个字段属性
	 * @param key            属性名称
	 * @param type           属性类型
	 * @param primaryKey     是否是主键
	 * */
	public DBProperty(String key, int type, boolean primaryKey , boolean autoinc) {
		initValue(key, type, primaryKey, autoinc, false, false, null);
	}
	
	/**
	 * 定义一个字段属性
	 * @param key            属性名称
	 * @param type           属性类型
	 * @param primaryKey     是否是主键
	 * */
	public DBProperty(String key, int type, boolean primaryKey , boolean autoinc ,boolean unique) {
		initValue(key, type, primaryKey, autoinc, unique, false, null);
	}
	
	/**
	 * 定义一个字段属性
	 * @param key            属性名称
	 * @param type           属性类型
	 * @param primaryKey     是否是主键
	 * */
	public DBProperty(String key, int type, boolean primaryKey , boolean autoinc ,boolean unique, boolean allowNull, String defaultValue) {
		initValue(key, type, primaryKey, autoinc, unique, allowNull, defaultValue);
	}

	/**
	 * The one place the fields are set at construction. Later setters can still change them after
	 * that.
	 */
	private void initValue(String key, int type, boolean primaryKey , boolean autoinc,
			boolean unique,boolean allowNull,String defaultValue){
		mKey = key;
		mType=type;
		mPrimaryKey = primaryKey;
		mAutoinc=autoinc;
		mUnique      = unique;
		mAllowNull   = allowNull;
		mDefaultValue=defaultValue;
	}
	
	public String getKey() {
		return mKey ;
	}
	
	/**
	 * Example: INTEGER with primary key and autoinc, allowNull false and no default gives "INTEGER
	 * PRIMARY KEY  AUTOINCREMENT NOT NULL ". The fragment always ends with or holds spaces, and it
	 * is logged on each call.
	 */
	public String getValue() {
		StringBuffer sb=new StringBuffer();
		
		switch (mType) {
		case PRPERTY_TYPE_BLOB:
			sb.append("BLOB");
			break;
		case PROPERTY_TYPE_FLOAT:
			sb.append("REAL");
			break;
		case PROPERTY_TYPE_INTEGER:
			sb.append("INTEGER");
			break;
		case PRPERTY_TYPE_STRING:
			sb.append("TEXT");
			break;
		default:
			break;
		}
		sb.append(" ");
		if (mPrimaryKey) {
			sb.append("PRIMARY KEY ");
			sb.append(" ");
		}
		// AUTOINCREMENT is added only for an INTEGER primary key. For other types, or without a
		// primary key, mAutoinc is ignored.
		if(PROPERTY_TYPE_INTEGER==mType && mPrimaryKey && mAutoinc){
			sb.append("AUTOINCREMENT");
			sb.append(" ");
		}
		
		if (mUnique) {
			sb.append("UNIQUE");
			sb.append(" ");
		}

		if(!mAllowNull&&mPrimaryKey){
			sb.append("NOT NULL");
			sb.append(" ");
		}else if(mAllowNull){
			sb.append("NOT NULL");
			sb.append(" ");
		}
		
		// Both null and empty defaults skip the DEFAULT clause entirely.
		if(!TextUtils.isEmpty(mDefaultValue)){
			sb.append("DEFAULT");
			sb.append(" ");
			sb.append(mDefaultValue);
		}
		
		DBLog.v(null, sb.toString());
		
		return sb.toString();
	}
	
	public int getType(){
		return mType;
	}
	public String getDefaultValue() {
		return mDefaultValue;
	}
	
	public boolean isPrimaryKey() {
		return mPrimaryKey;
	}
	
	/**
	 * Changing the key or flags after construction changes the text that the next getValue call
	 * produces.
	 */
	public void setmKey(String mKey) {
		this.mKey = mKey;
	}
	
	public void setmDefaultValue(String mDefaultValue) {
		this.mDefaultValue = mDefaultValue;
	}


	public void setmType(int mType) {
		this.mType = mType;
	}

	public void setmPrimaryKey(boolean mPrimaryKey) {
		this.mPrimaryKey = mPrimaryKey;
	}


	public void setmAutoinc(boolean mAutoinc) {
		this.mAutoinc = mAutoinc;
	}

	public void setmUnique(boolean mUnique) {
		this.mUnique = mUnique;
	}

	public void setmAllowNull(boolean mAllowNull) {
		this.mAllowNull = mAllowNull;
	}
	public boolean isAutoinc() {
		return mAutoinc;
	}


	public boolean isUnique() {
		return mUnique;
	}


	public boolean isAllowNull() {
		return mAllowNull;
	}

	
	
}
