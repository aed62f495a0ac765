/*
 * Describes the friends_contact table and converts between its rows and FriendsContact beans. A
 * static map, filled once when the class loads, gives each column name a DBProperty with its type
 * and extra arguments. The superclass reaches that map through getTableMap, and getFiedName turns
 * it into the column list. getBeanFromCursor reads the cursor's current row field by field, and
 * getContentValues builds the matching values for insert or update. The two methods handle the
 * same 24 bean fields, so a row written and read back keeps each of them.
 */
package com.pingan.paimkit.module.contact.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.pingan.paimkit.core.dbkit.DBProperty;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.Map;

public class FriendsColumns extends DatabaseColumns {
	public static final String TABLE_NAME = "friends_contact";
	/**
	 * Built on the inherited AUTHORITY. FriendsDao notifies observers of this URI after some of
	 * its writes, which lets contact lists reload.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/friends_contact");
	public static final String USER_NAME = "user_name";// 用户名
	public static final String NICK_NAME = "nick_name";// 昵称
	public static final String IMAGE_PATH = "image_path";// 头像
	public static final String HEART_ID = "heart_id";// 心信号
	public static final String CONTACT_GROUP = "contact_group";// 分组
	public static final String REMARK_NAME = "remark_name"; // 备注名（昵称）
	public static final String MOBILE_PHONE = "moble_phone";// 手机号码
	public static final String SUBSCRIPTION = "subscription";// 联系人类型
	
	
	public static final String REGION = "region";// 地区
	public static final String SIGN_CONTENT = "sign_content";// 签名信息
	public static final String SEX = "sex";// 性别
	public static final String AUTH_INFO = "auth_info";// 认证信息
	public static final String AUTH_IMG_URL = "auth_img_url";// 认证图片地址
	public static final String SOURCE = "source";// 来源
	public static final String UPDATE_TIME = "update_time";// 更新时间
	public static final String PIN_YIN = "pin_yin";// 拼音
	public static final String MESSAGE_DISTURB = "message_disturb";// 消息免打扰
	public static final String USERTYPE = "usertype"; //用户类型
	public static final String AUTHSTATUS = "authstatus";//认证状态
	public static final String LOGINSTATE = "loginstate";//登录状态
	public static final String EMPLOYMENTNO = "employmentNo";//工牌号/工号
	public static final String EMAIL = "email";//邮箱
	public static final String WHITELISTFLAG = "whiteListFlag";//白名单标识
	public static final String SENIOR_MANAGER = "senior_manager";//是否高管，0不是，1是
	public static final String ORGANIZE_LIST = "organize_list";//所在机构列表
	
	

	/**
	 * ArrayMap keeps its keys in its own internal order, so getFiedName may return columns in an
	 * order other than the puts below. Putting a key that is already present replaces its property
	 * and does not add an entry.
	 */
	private static final ArrayMap<String, DBProperty> mColumnMap = new ArrayMap<String, DBProperty>();
	static {
		mColumnMap.put("_id", new DBProperty("_id", DBProperty.PROPERTY_TYPE_INTEGER, true, true));
		mColumnMap.put(USER_NAME, new DBProperty(USER_NAME, DBProperty.PRPERTY_TYPE_STRING, false, false, true));
		mColumnMap.put(NICK_NAME, new DBProperty(NICK_NAME, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(IMAGE_PATH, new DBProperty(IMAGE_PATH, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(HEART_ID, new DBProperty(HEART_ID, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(CONTACT_GROUP, new DBProperty(CONTACT_GROUP, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(REMARK_NAME, new DBProperty(REMARK_NAME, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MOBILE_PHONE, new DBProperty(MOBILE_PHONE, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(SUBSCRIPTION, new DBProperty(SUBSCRIPTION, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(REGION, new DBProperty(REGION, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(SIGN_CONTENT, new DBProperty(SIGN_CONTENT, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(SEX, new DBProperty(SEX, DBProperty.PROPERTY_TYPE_INTEGER));
		mColumnMap.put(REMARK_NAME, new DBProperty(REMARK_NAME, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(AUTH_INFO, new DBProperty(AUTH_INFO, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(AUTH_IMG_URL, new DBProperty(AUTH_IMG_URL, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(SOURCE, new DBProperty(SOURCE, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(EMAIL, new DBProperty(EMAIL, DBProperty.PROPERTY_TYPE_INTEGER));
		mColumnMap.put(UPDATE_TIME, new DBProperty(UPDATE_TIME, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(PIN_YIN, new DBProperty(PIN_YIN, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(MESSAGE_DISTURB, new DBProperty(MESSAGE_DISTURB, DBProperty.PRPERTY_TYPE_STRING, "1"));
		mColumnMap.put(USERTYPE, new DBProperty(USERTYPE, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(AUTHSTATUS, new DBProperty(AUTHSTATUS, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(LOGINSTATE, new DBProperty(LOGINSTATE, DBProperty.PRPERTY_TYPE_STRING, "-1"));
		mColumnMap.put(SENIOR_MANAGER, new DBProperty(SENIOR_MANAGER, DBProperty.PROPERTY_TYPE_INTEGER));
		mColumnMap.put(ORGANIZE_LIST, new DBProperty(ORGANIZE_LIST, DBProperty.PRPERTY_TYPE_STRING));
		mColumnMap.put(WHITELISTFLAG,new DBProperty(WHITELISTFLAG, DBProperty.PROPERTY_TYPE_INTEGER,"0"));
        mColumnMap.put(EMPLOYMENTNO,new DBProperty(EMPLOYMENTNO, DBProperty.PRPERTY_TYPE_STRING));
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public Uri getTableContent() {
		return CONTENT_URI;
	}

	@Override
	protected Map<String, DBProperty> getTableMap() {
		return mColumnMap;
	}

	@Override
	public String[] getFiedName() {
		// The empty array lets toArray allocate one of the right size, here 26 names for the 26
		// distinct keys put above.
		return mColumnMap.keySet().toArray(new String[] {});
	}

	/**
	 * Reads only the row the cursor currently points at. The caller positions the cursor and
	 * advances it, as the loops in FriendsDao do. Every value is read by column name through the
	 * inherited getString and getInt helpers.
	 */
	public FriendsContact getBeanFromCursor(Cursor cursor) {
		FriendsContact bean = new FriendsContact();
		bean.setUsername(getString(cursor, USER_NAME));
		bean.setNickname(getString(cursor, NICK_NAME));
		bean.setImagePath(getString(cursor, IMAGE_PATH));
		bean.setContactGroup(getString(cursor, CONTACT_GROUP));
		bean.setRemarkName(getString(cursor, REMARK_NAME));
		bean.setSubscription(getString(cursor, SUBSCRIPTION));
		bean.setRegion(getString(cursor, REGION));
		bean.setSignContent(getString(cursor, SIGN_CONTENT));
		bean.setSex(getString(cursor, SEX));
		bean.setHeartid(getString(cursor, HEART_ID));
		bean.setAuthInfo(getString(cursor, AUTH_INFO));
		bean.setAuthImgUrl(getString(cursor, AUTH_IMG_URL));
		bean.setSource(getString(cursor, SOURCE));
		bean.setEmail(getString(cursor, EMAIL));
		bean.setMobilePhone(getString(cursor, MOBILE_PHONE));
		bean.setPinyin(getString(cursor, PIN_YIN));
		bean.setMsgDisturbSwitch(getString(cursor, MESSAGE_DISTURB));
		bean.setUserType(getString(cursor,USERTYPE));
		bean.setAuthstatus(getString(cursor, AUTHSTATUS));
		bean.setLoginstate(getString(cursor, LOGINSTATE));
		// Stored flags become booleans by comparing with 1, so any other stored value, such as 0
		// or 2, reads as false. The whitelist flag below follows the same rule.
		bean.setSeniorManager(1 == getInt(cursor, SENIOR_MANAGER));
		bean.setOrgNameList(getString(cursor, ORGANIZE_LIST));
		bean.setWhiteListFlag(1 == getInt(cursor,WHITELISTFLAG));
        bean.setEmploymentNo(getString(cursor,EMPLOYMENTNO));
		return bean;
	}

	/**
	 * Writes the same fields getBeanFromCursor reads and leaves _id out. USER_NAME is always
	 * included, and FriendsDao's updates pass that column as the key of the row to change.
	 */
	public ContentValues getContentValues(FriendsContact bean) {
		ContentValues cv = new ContentValues();
		cv.put(USER_NAME, bean.getUserName());
		cv.put(NICK_NAME, bean.getNickname());
		cv.put(IMAGE_PATH, bean.getImagePath());
		cv.put(CONTACT_GROUP, bean.getContactGroup());
		cv.put(REMARK_NAME, bean.getRemarkName());
		cv.put(SUBSCRIPTION, bean.getSubscription());
		cv.put(REGION, bean.getRegion());
		cv.put(SIGN_CONTENT, bean.getSignContent());
		cv.put(SEX, bean.getSex());
		cv.put(HEART_ID, bean.getHeartid());
		cv.put(AUTH_INFO, bean.getAuthInfo());
		cv.put(AUTH_IMG_URL, bean.getAuthImgUrl());
		cv.put(SOURCE, bean.getSource());
		cv.put(EMAIL, bean.getEmail());
		cv.put(MOBILE_PHONE, bean.getMobilePhone());
		cv.put(PIN_YIN, bean.getPinyin());
		cv.put(MESSAGE_DISTURB, bean.getMsgDisturbSwitch());
		cv.put(LOGINSTATE, bean.getLoginstate());
		cv.put(USERTYPE, bean.getUserType());
		cv.put(AUTHSTATUS, bean.getAuthstatus());
		// Booleans are stored as 1 or 0, the form getBeanFromCursor turns back into booleans with
		// its 1 == getInt test.
		cv.put(SENIOR_MANAGER,bean.getSeniorManager() ? 1 : 0);
		cv.put(ORGANIZE_LIST,bean.getOrganizeNameList());
		int isWhiteListFlag = bean.isWhiteListFlag() ? 1 : 0;
		cv.put(WHITELISTFLAG,isWhiteListFlag);
        cv.put(EMPLOYMENTNO,bean.getEmploymentNo());
		return cv;
	}
}
