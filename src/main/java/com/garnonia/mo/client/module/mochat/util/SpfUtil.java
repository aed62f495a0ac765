/*
 * Stores and reads small typed settings in one private SharedPreferences file, and builds the key
 * strings those settings live under. setValue and getValue choose the typed editor or getter from
 * the runtime class of the value or default. A setting must therefore be read back with a default
 * of the same boxed type it was written with. Most per-user keys are built by putting a username
 * in front of a fixed suffix; depending on the method, the username comes from a parameter, from
 * PMDataManager or from IMClientConfig. Two helpers delete or read a preferences XML file directly
 * by its path.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * SharedPreferences封装
 *
 */
@SuppressLint("WorldReadableFiles")
public class SpfUtil {


	/**
	 * Name of the single preferences file that setValue and getValue open. On disk it is this name
	 * plus ".xml" in the app's shared_prefs directory.
	 */
	private static final String NAME = "hert";

	/**信用卡信息*/
	public static final String KEY_CREDITCARD_INFO="key_creditcard_info";

	/**信用卡信息更新时间*/
	public static final String KEY_CREDITCARD_UPDATETIME="key_creditcard_info_updatetime";
	public static final String KEY_CREDITCARD_FOLLOW="key_creditcard_follow";
	public static final String KEY_CREDITCARD_FUNCTIONS="key_creditcard_functions";

	/** 当前用户是否为VIP标示, true or false */
	public static final String KEY_IS_VIP_LOGIN = "key_isvip";
	public static final String KEY_CREDITCARD_MALLUPDATETIME="key_creditcard_mallupdatetime";

	/** 设置私密信息-通用界面背景的key*/
	private static final String KEY_GENERAL_SETBG = "private_set_bg";
	/** 设置私密信息-通用界面听筒模式的key*/
	private static final String KEY_GENERAL_MODE = "private_set_mode";
	/** 设置私密信息-通用界面设置 是否加我为好友的key*/
	private static final String KEY_ADD_FRIEND_VALIDATE_SETTING = "key_add_friend_validate_setting";
	/** 上次查询好友的时间 */
	private static final String KEY_LAST_QUERY_FRIENDS_TIME = "key_last_query_friends_flag";
	/** 需要上传手机联系人 */
	private static final String KEY_NEED_UPLOAD_PHONECONTACT = "key_need_Upload_phonecontact";
	public static final String KEY_UPLOAD_TOP_LIST="upload_top_list";
	/**显示详情开关的key*/
	public static final String KEY_SHOW_DETAIL="show_detail";
	public static final String KEY_ISSHOWNICK="shownickname";//是否显示昵称

	/**消息通知-消息免打扰 */
	private static final String KEY_NO_DISTURB = "no_disturb_state";
	/**消息通知-消息免打扰 时段*/
	private static final String KEY_NO_DISTURB_TIME = "no_disturb_time";
	/**好友请求和新消息通知-消息免打扰 */
	private static final String KEY_NO_DISTURB_FOR_ALL_NEWS = "no_disturb_state_for_all_news";
	/**好友请求和新消息通知-消息免打扰 时段*/
	private static final String KEY_NO_DISTURB_TIME_FOR_ALL_NEWS = "no_disturb_time_for_all_news";
	/** 消息通知-新消息通知 */
	private static final String KEY_ISNOTYFYNEWMSG = "notyfy_new_msg";
	/** 消息通知-显示详情 */
	private static final String KEY_SHOW_XIANGQING = "show_xiangqing";
	/** 消息通知-振动 */
	private static final String KEY_SET_SP_VIBRATE = "virate";
	/** 消息通知-声音 */
	private static final String KEY_SET_SP_VOICE = "voice";

	/**指定服务生活号数据key*/
	private static String KEY_SERVICE_DATA = "key_service_data";
	/**生活服务号数据上次获取时间*/
	public static String KEY_SERVICE_DATA_LAST_TIME = "key_service_data_last_time";
	/**是否已经点击生活服务号引导*/
	public static final String KEY_SERVICE_IS_CLICK_TIPS = "key_service_is_click_tips";
	/**是否已经点击签到引导*/
	public static final String KEY_SIGN_IN_IS_CLICK_TIPS = "key_sign_in_is_click_tips";
	
	/**
	 * 是否可以加我为好友
	 */
	public static final boolean DEFAULT_ADD_FRIEND_VALIDATE_SETTING = false;

	/**是否需要上传手机联系人 默认是true*/
	public static final boolean DEFAULT_NEED_UPLOAD_PHONECONTACT = true;

	/**
	 * Declared long, so passing it to getValue boxes it as Long and the read goes through getLong;
	 * an int literal default would take the Integer branch instead.
	 */
	public static final long DEFAULT_LAST_QUERY_FRIENDS_TIME = 0;
	/**上次登录方式*/
	public static final String KEY_LAST_LOGIN_TYPE = "key_last_login_type";

	/**
	 * Despite its key-like name this is a boolean default value, not a key; the matching key
	 * string is KEY_REGISTER_IS_BIND_NEXT.
	 */
	public static final boolean REGISTER_IS_BIND_NEXT = false;//注册后绑定银行卡的标志位

	/**信用卡导航的key*/
	private static final String KEY_FINDPA_CREDIT_CARD_NAV = "key_findpa_credit_card_nav";

	public static final boolean DEFAULT_FINDPA_CREDIT_CARD_NAV = true;

	/** 同步数据时间 */
	private static final String KEY_SYNC_DATA_TIME = "key_sync_data_tiem";

	/**
	 * The 0l suffix makes this a long literal, so like the other long defaults it steers getValue
	 * to getLong.
	 */
	public static final long DEFAULT_SYNC_DATA_TIME = 0l;

	/** 同步服务器时间 */
	public static final String KEY_SYNC_SERVER_TIME = "key_sync_server_time";
	public static final long DEFAULT_SYNC_SERVER_TIME = 0l;

	/**服务器的时间戳，启动时同步数据的标记位*/
	public static final String KEY_SYNC_SERVER_TIME_T = "key_sync_server_t";

	public static final long DEFAULT_SYNC_SERVER_T = 0l;

	/**KEY,用户是否点击，关闭的按钮*/
	public static final String KEY_PINGANSTAFF_TIPS="key_pinganstaff_tips";
	public static final String LAST_LOAD_NAME="loadName";
	public static final String KEY_VERSION_CHAT_ANIMATION="key_version_chat_animation";

	/** 是否加入朋友圈黑名单 */
	public static final String KEY_FRIEND_CIRCLE_BLACKLIST = "jion_f_blaklist";

	/** 默认听筒模式：用户未设置 isOpenEarphonesMode_uid 时使用此值，关闭 听筒模式*/
	public static final boolean DEFVALUE_GENERAL_MODE = false;

	/**用户如果没有设置，默认不展示图片*/
	public static final String DEFVALUE_GENERAL_SETBG = "";

	/** 消息通知默认消息免打扰-默认关闭，为-1关闭
	 */
	public static final int DEFVALUE_NO_DISTURB = -1;
	/** 消息通知默认消息免打扰时段，默认23:00-08:00
	 */
	public static final String DEFVALUE_NO_DISTURB_TIME = "23:00-08:00";
	/**好友请求默认消息免打扰，默认关闭，为-1关闭
	 */
	public static final int DEFVALUE_NO_DISTURB_FOR_ALL_NEWS = -1;
	/**好友请求默认消息免打扰时段，默认23:00-08:00
	 */
	public static final String DEFVALUE_NO_DISTURB_TIME_FOR_ALL_NEWS = "23:00-08:00";
	/** 消息通知默认声音提醒-默认打开
	 */
	public static final boolean DEFVALUE_SP_VOIVE = true;
	/** 默认新消息通知-默认打开
	 */
	public static final boolean DEFVALUE_SP_ISNOTYFYNEWMSG = true;
	/** 消息通知默认显示详情-默认打开
	 */
	public static final boolean DEFVALUE_SP_XIANGQING = true;
	/** 消息通知默认振动提醒-默认打开
	 */
	public static final boolean DEFVALUE_SP_VIBRATE = true;
	public static final boolean DEFVALUE_SP_DETAIL = true;

	/**默认群组通知 打开*/
	public static final boolean DEFVALUE_GROUP_NOTIFY_VOICE = true;

	/**默认可通过手机号搜索*/
	public static final boolean DEFVALUE_PRIVATE_SERCH_BY_PHONE = true;

	public static final String KEY_PRIVATE_SERCH_BY_PHONE = "private_serch_by_phone";
	/**默认可通过文本搜索*/
	public static final boolean DEFVALUE_PRIVATE_SERCH_BY_TXT = true;

	public static final String KEY_PRIVATE_SERCH_BY_TXT = "private_serch_by_txt";
	/**默认推荐给好友*/
	public static final boolean DEFVALUE_PRIVATE_TJPY = true;

	public static final String KEY_PRIVATE_TJPY = "private_tuijian_friend_for_me";

	
	//-----------------银行卡服务开关---------------------------//
	public static final String KEY_CREDITCARD_INTERACT_FIRSTLOGIN = "key_creditcard_interact_firstlogin";
	
	public static final String KEY_REGISTER_IS_BIND_NEXT = "key_register_is_bind_next";
	/**捆绑银行卡*/
	public static final String KEY_SERVICE_BANDCARD="key_service_bandcard";
	/**生活服务号*/
	public static final String KEY_SERVICE_CREDITSERVICE="key_service_creditservice";
	/**我的收藏*/
	public static final String KEY_SERVICE_FAVORITE="key_service_favorite";
	public static final String KEY_SERVICE_BANNER="key_service_banner";
	/**持卡人姓名*/
	public static final String KEY_SERVICE_CARDHOLDERNAME="key_service_cardholdername";
	public static final String KEY_CUR_USER_IS_BUND_UM="key_cur_user_is_bund_um";
	/**
	 * 是否需要清除版本
	 * */
	public static final String KEY_IS_NEED_CLEAR_VERSION = "isNeedClearVersion";

	public static final String KEY_PHONETYPE = "key_phonetype";
	/**是否需要添加手机好友*/
	public static final String KEY_ADD_MOBILE_FRIENDS = "need_add_mobile_friends";
	/**弹出弹框*/
	public static final String KEY_SHOWDIALOG = "showdialog";
	/**提醒手机绑定信用卡的时间**/
	public static final String KEY_RMIND_PHONE_BIND_CREDIT_TIME = "key_remind_phone_bind_credit_time";

	public static final String KEY_YZT_CLIENT_NO="key_yzt_clientNo";
	public static final String KEY_YZT_TICKET="key_yzt_ticket";
	public static final String KEY_YZT_PARTYNO="key_yzt_partyno";
	public static final String KEY_YZT_PHONE_NUMBER="key_yzt_PhoneNumber";

	public static final String KEY_MIUI_CUTNUMBER="key_miui_cutnumber";
	
	public static final String KEY_UPDATE = "key_update";
	
	
	/**附近的人 定位记录 */
	public static final String NEARBY_LOCATION_RECORD = "nearby_location_record";

	/**最后查询的用户名*/
	public static final String LASTTXT_USERNAME = "lastTxtUserName";
	/**用于记录摇一摇标签的引导页面*/
	public static  final String RYM_TIME="rym_time";
	public static  final String RYM_DEFAULT="rym_default";
	
	public static final String KEY_NO_SEE_STATA="no_see_stata";
	//截图缓存文件路径
	public static final String KEY_CAPTURE_CACHE_FILE_PATH = "key_Capture_Cache_File_Path";
	public static final String SOURCESYS = "sourcesys";

	/**
	 * @param context
	 *            上下文
	 * @param key
	 *            键
	 * @param value
	 *            值
	 * @return 设置成功则返回true，否则返回false
	 */
	@SuppressLint("WorldWriteableFiles")
	public static boolean setValue(Context context, String key, Object value) {
		// 注意SharedPreferences.Editor要调用commit方法，要不然不能提交到xml
		boolean isOK = false;
		// 非空判断
		if (context != null && key != null && value != null) {
			// Every key handled by this class lives in this one file, opened in private mode so
			// only this app can access it.
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			// Dispatch is by simple class name, so only boxed String, Integer, Boolean, Long and
			// Float values are stored. Any other type, such as Double, puts nothing but still
			// reaches commit below.
			String type = value.getClass().getSimpleName();
			SharedPreferences.Editor sharedata = sp.edit();
			if (sp != null) {
				if ("String".equals(type)) {
					sharedata.putString(key, (String) value);
				} else if ("Integer".equals(type)) {
					sharedata.putInt(key, (Integer) value);
				} else if ("Boolean".equals(type)) {
					sharedata.putBoolean(key, (Boolean) value);
				} else if ("Long".equals(type)) {
					sharedata.putLong(key, (Long) value);
				} else if ("Float".equals(type)) {
					sharedata.putFloat(key, (Float) value);
				}
				// commit writes synchronously and returns whether the write succeeded, and that
				// becomes the result. A null context, key or value skips all of this, and the
				// method returns false.
				isOK = sharedata.commit();
			}
		}
		return isOK;
	}

	/**
	 * @param context
	 *            上下文
	 * @param key
	 *            键
	 * @param defValue
	 *            默认值
	 * @return 获取到的值
	 */
	@SuppressLint("WorldWriteableFiles")
	public static Object getValue(Context context, String key, Object defValue) {
		// Stays null when the default's type is none of the five handled types, so callers that
		// cast or unbox the result must pass a supported default.
		Object result = null;
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// defValue is dereferenced here, so a null default throws NullPointerException; context
		// must also be non-null. The default alone picks the getter. Example: after setValue(ctx,
		// k, 5L), reading with default 0 (an Integer) calls getInt, which throws
		// ClassCastException for a stored long; default 0L returns 5.
		String type = defValue.getClass().getSimpleName();
		if (sp != null) {
			if ("String".equals(type)) {
				// When the key is absent, the typed getter returns the default itself.
				result = sp.getString(key, (String) defValue);
			} else if ("Integer".equals(type)) {
				result = sp.getInt(key, (Integer) defValue);
			} else if ("Boolean".equals(type)) {
				result = sp.getBoolean(key, (Boolean) defValue);
			} else if ("Long".equals(type)) {
				result = sp.getLong(key, (Long) defValue);
			} else if ("Float".equals(type)) {
				result = sp.getFloat(key, (Float) defValue);
			}
		}
		return result;
	}

	/**
	 * @param context
	 *            上下文
	 */
	public static void clearAllShare(Context context) {
	}

	/**
	 * 
	 * @功能描述：删除指定SharedPreferences
	 * @param context
	 * @param delShareName
	 *            文件名称
	 * @return true删除成功，false删除失败
	 */
	@SuppressLint("SdCardPath")
	public static boolean delShare(Context context, String delShareName) {
		boolean deleteSuccess = false;
		StringBuilder sb = new StringBuilder();
		// The shared_prefs path is assembled by hand from the package name, not obtained from a
		// Context directory method.
		sb.append("/data/data/"); // 应用程序包名
		sb.append(context.getPackageName().toString());
		sb.append("/shared_prefs"); // 下面必须是shared_prefs
		// delShareName is used as the exact file name, so it must include the ".xml" extension.
		File delFilder = new File(sb.toString(), delShareName);
		if (delFilder.exists()) {
			deleteSuccess = delFilder.delete();
		}
		// False both when the file does not exist and when the deletion fails.
		return deleteSuccess;
	}

	/**
	 * 
	 * @功能描述：把指定SharedPreferences转换成xml字符串
	 * @param transfromShareName
	 *            文件名称
	 * @return 文件转换后的字符串
	 */
	@SuppressLint("SdCardPath")
	public static String SharedPreferencesTransfromXmlString(String transfromShareName) {
		// 转换后的字符串
		String xmlValue = null;
		// 指定SharedPreferences的xml文件名
		StringBuilder sb = new StringBuilder();
		sb.append("/data/data/"); // 应用程序包名
		// Unlike delShare, the package directory is fixed here rather than taken from a Context,
		// and ".xml" is appended to the given name.
		sb.append("com.pingan.mobilewallet/shared_prefs/");
		sb.append(transfromShareName+".xml");
		File file = new File(sb.toString());
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			if (inputStream != null) {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer stringBuffer = new StringBuffer();
				String line = null;
				// readLine drops line terminators and nothing puts them back, so the result is the
				// file's lines joined with no separator.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
				xmlValue = stringBuffer.toString();
			}
		} catch (Exception e) {
			// Any failure, including a missing file, is caught here and leaves the result null.
			e.printStackTrace();
		} finally {
			// The underlying stream is closed in finally, so the file is released even when
			// reading throws.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return xmlValue;
	}

	/**
	 * 设置私密信息-通过username获取对应听筒模式key
	 * 
	 * @param username
	 *            账号
	 * @return 对应账号key
	 */
	public static String getGeneralModeKey(String username) {
		// Keys are plain concatenations with no separator: username "u1" gives
		// "u1private_set_mode". A null username produces the literal prefix "null".
		return username + KEY_GENERAL_MODE;
	}

	/**
	 * 设置私密信息-通过username获取对应背景key
	 *
	 * @param username
	 *            账号
	 * @return 对应账号key
	 */
	public static String getGeneralSetBgKey(String username) {
		return username + KEY_GENERAL_SETBG;
	}

	/**
	 * 通过username获取对应声音key
	 *
	 * @param username
	 *            账号
	 * @return 对应账号key
	 */
	public static String getGeneralVoicekey(String username) {
		// Uses the same suffix as getSetVoice, so for the username PMDataManager reports, both
		// methods return the same key.
		return username + KEY_SET_SP_VOICE;
	}

	/**
	 * 通过username获取对应振动key
	 *
	 * @param username
	 *            账号
	 * @return 对应账号key
	 */
	public static String getGeneralVibrateKey(String username) {
		// Likewise uses the same suffix as getSetVibrate, so both produce one shared key for the
		// same username.
		return username + KEY_SET_SP_VIBRATE;
	}

	/**
	 * 通过username获取对应信用卡导航key
	 *
	 * @return 对应账号key
	 */
	public static String getFindPACreditCard(String username) {
		return username + KEY_FINDPA_CREDIT_CARD_NAV;
	}

	/**
	 * 获取同步数据时间KEY
	 *
	 * @return 对应账号key
	 */
	public static String getSyncDataTime(String username) {
		return username + KEY_SYNC_DATA_TIME;
	}

	/**
	 * 获取同步服务器时间KEY
	 */
	public static String getSyncServerTimeKey() {
		// Reads the current username from PMDataManager on every call, so the key follows
		// whichever user it reports at that moment.
		return PMDataManager.getInstance().getUsername() + KEY_SYNC_SERVER_TIME;
	}

	/**
	 * 获取同步数据时间 T时间戳
	 */
	public static String getSyncServerTKey() {
		return PMDataManager.getInstance().getUsername() + KEY_SYNC_SERVER_TIME_T;
	}

	/**
	 * 获取消息通知新消息推送开关Key
	 *
	 * @return 对应账号key
	 */
	public static String getMsgNotifySwitchKey() {
		return PMDataManager.getInstance().getUsername() + KEY_ISNOTYFYNEWMSG;
	}

	/**
	 * 获取消息通知显示推送消息开关
	 *
	 * @return 对应key
	 */
	public static String getMsgNotifyContentKey() {
		return PMDataManager.getInstance().getUsername() + KEY_SHOW_XIANGQING;
	}

	/**
	 * 设置-获取震动key
	 *
	 * @return 对应key
	 */
	public static String getSetVibrate() {
		return PMDataManager.getInstance().getUsername() + KEY_SET_SP_VIBRATE;
	}

	/**
	 * 设置-获取声音key
	 *
	 * @return 对应key
	 */
	public static String getSetVoice() {
		return PMDataManager.getInstance().getUsername() + KEY_SET_SP_VOICE;
	}

	/**
	 * 消息通知-获取消息免打扰Key
	 *
	 * @return 对应消息免打扰key
	 */
	public static String getDisturbStatekey() {
		return PMDataManager.getInstance().getUsername() + KEY_NO_DISTURB;
	}

	/**
	 * 消息通知-获取消息免打扰时间段Key
	 *
	 * @return 对应账号key
	 */
	public static String getDisturbTimekey() {
		return PMDataManager.getInstance().getUsername() + KEY_NO_DISTURB_TIME;
	}

	/**
	 * 通过uid获取听筒模式，每个人的设置优先级为：
	 * a,如果已设置 isOpenEarphonesMode_uid (=true or false 的KEY) 的值，即已打开或者已关闭，则使用此值
	 * b,若没有设置过 isOpenEarphonesMode_uid 的值，则以此为默认值，关闭 听筒模式
	 *
	 * @param context
	 * @param uid
	 * @return true 是听筒模式，false否
	 */
	public static boolean isOpenEarphonesMode(Context context, String uid) {
		String key = getGeneralModeKey(uid);
		// The boolean default is boxed as Boolean, which routes getValue to getBoolean and makes
		// this cast hold. A value stored under this key with another type would make getBoolean
		// throw ClassCastException.
		return (Boolean) getValue(context, key, DEFVALUE_GENERAL_MODE);
	}

	/**
	 * 上次查询最新好友的时间
	 *
	 * @param uid
	 * @return 对应key
	 */
	public static String getLastQueryFriendsTime(String uid) {
		// Parameters named uid and username are handled the same way; each of these getters only
		// puts its argument in front of the suffix.
		String key = uid + KEY_LAST_QUERY_FRIENDS_TIME;
		return key;
	}

	/**
	 * 是否要验证
	 *
	 * @param uid
	 * @return 对应key
	 */
	public static String getAddFriendValidate(String uid) {
		String key = uid + KEY_ADD_FRIEND_VALIDATE_SETTING;
		return key;
	}

	/**
	 * 根据username拼接KEY是否上传手机联系人
	 *
	 * @param username
	 * @return 对应key
	 */
	public static String getNeedUploadPhoneContact(String username) {
		String key = username + KEY_NEED_UPLOAD_PHONECONTACT;
		return key;
	}

	public static String getServiceDataKey(String username){
		return username +KEY_SERVICE_DATA;
	}
	
	public static String getServiceDataLastTimeKey(String username){
		return username + KEY_SERVICE_DATA_LAST_TIME;
	}

	/**
	 * 消息通知-获取好友请求和新消息通知消息免打扰Key
	 *
	 * @return 对应消息免打扰key
	 */
	public static String getDisturbStateForAllNewskey(){
		String key = "";
		// These getters take the username from IMClientConfig rather than PMDataManager. Their
		// keys line up with PMDataManager-based ones only when both report the same username.
		key = IMClientConfig.getInstance().getUsername() + KEY_NO_DISTURB_FOR_ALL_NEWS;
		return key;
	}
	/**
	 * 消息通知-获取好友请求和新消息通知消息免打扰时间段Key
	 *
	 * @return 对应账号key
	 */
	public static String getDisturbTimeForAllNewskey(){
		String key = "";
		key = IMClientConfig.getInstance().getUsername() + KEY_NO_DISTURB_TIME_FOR_ALL_NEWS;
		return key;
	}
	/**
	 * 获取详细信息开关Key
	 * @return 对应key
	 */
	public static String getMessageDetailKey(){
		return IMClientConfig.getInstance().getUsername() + KEY_SHOW_DETAIL;
	}

	/**
	 * miui是否是默认短信
	 */
	public static String getKeyMiuiCutnumber(){
		return IMClientConfig.getInstance().getUsername() + KEY_MIUI_CUTNUMBER;
	}
}
