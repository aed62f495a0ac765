/*
 * Gathers the preference file names and keys used across the IM code and wraps SharedPreferences
 * access so callers can store or read one value per call. Writes and reads pick the typed editor
 * method or getter from the runtime class of the value or default, so a value must be read back
 * with the same boxed type it was saved with. A separate routine returns the raw XML text of a
 * preference file, read straight from disk. A few helpers build per-user keys by prefixing the
 * configured username.
 */
package com.pingan.core.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pingan.core.im.client.IMClientConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * SharedPreferences工具类
 *
 */
public class SharedPreferencesUtil {

    /**name of sharePreford for detailed_set
     *
     */
    public static final String NAME_DETAILEDSET_SP = "detailed_set_sp";
    /**name of sharePreford for set util
     *
     */
    public static final String NAME_SET_SP = "set_sp";

    /** 字体大小**/
    public static final String KEY_TEXTSIZE = "textsize";

    public static final String KEY_LATEST_VERSION_CODE = "LocalLatestVersionCode";
    public static final String KEY_NEED_CLEAR_DATA_VERSION_CODE = "NeedClearDataVersionCode";

    public static final String KEY_LAST_UPDATE_TIME = "LastUpdateTime";

    public static final String NAME_UPDATE_APP = "update_app";


    public static final String NAME_USER_INFO = "user_info_";
    public static final String KEY_IS_PUBLIC_PUSH = "is_public_push";
    public static final String KEY_SYNC_SERVER_TIME = "key_sync_server_time";

    public static final long DEFAULT_SYNC_SERVER_TIME = 0;
    public static final String KEY_SYNC_SERVER_TIME_T = "key_sync_server_t";
    public static final long DEFAULT_SYNC_SERVER_T = 0;
    //首次使用撤回消息标记
    public static final String KEY_IS_FIRST_USE_RECALL = "key_is_first_use_recall";
    	//首次使用防打扰vip标记
	public static final String KEY_FIRSTVIPENTERAPPLYLIST = "firstVipEnterApplyList";
    public static final String KEY_IM_DOMAIN_AND_IP = "key_im_domain_and_ip_";
    public static final String NAME_IM_DOMAIN_AND_IP = "name_im_domain_and_ip";
    public static final String KEY_ENVIRONMENT = "key_environment";
    //朋友圈的名字
    public static final String NAME_FRIEND_CIRLCE = "friend_circle_";
    public static final String NAME_ENVIRONMENT = "name_environment";
    public static final String KEY_ALERT_FLAG = "AlertFlag";
    public static final String KEY_CHAT_LIMIT = "chat_limit_time";
    /**
     * 日志文件存储时间
     */
    public static final String KEY_LOG_FILE_TIME = "log_file_time_flag";
    /**
     * 公众帐号session 名字
     */
    public static final String NAME_PUBLIC_ACCOUNT_SESSION_ENTER = "name_public_account_session_enter";
    /**
     * 公众帐号红点名字
     */
    public static final String NAME_PUBLIC_ACCOUNT_SESSION_RED = "name_public_account_session_red";
    /**
     * 公众帐号同步000K6名字
     */
    public static final String NAME_PUBLIC_ACCOUNT_SYNC_K6 = "name_public_account_sync_k6";
    /**
     * 公众帐号同步000K7名字
     */
    public static final String NAME_PUBLIC_ACCOUNT_SYNC_K7 = "name_public_account_sync_k7";
    public static final String KEY_PUBLIC_ACCOUNT_SESSION_ENTER = "key_public_account_session_enter";
    public static final String KEY_PUBLIC_ACCOUNT_SESSION_RED = "key_public_account_session_red";
    public static final String KEY_PUBLIC_ACCOUNT_SYNC_K6 = "key_public_account_sync_k6";
    public static final String KEY_PUBLIC_ACCOUNT_SYNC_K7 = "key_public_account_sync_k7";
    /*第一次登录账号群的时候*/
    public static final String KEY_FIRSTLOGIN = "firstLogin";
    public static final String KEY_MI_MAIL = "param_mi_mail";
    public static final String KEY_MO_CORE_MAIL = "param_mo_core_mail_new";
    public static final String KEY_MO_CORE_CALENDAR = "param_mo_core_calendar";
    public static final String KEY_MO_SDBAMS = "param_mo_sdbasm";
    public static final String KEY_MO_CORE_VIDEO = "param_mo_core_video";
    /**
     * logo图片
     */
    public static final String NAME_LOGO_PICTURE = "logo_picture";
    /**
     * logo图片loading
     */
    public static final String KEY_LOGO_LOADING = "Logo_Loading";
    /**
     * logo图片loading控制
     */
    public static final String KEY_LOGO_LOADING_CONTROL = "Logo_loading_enroll";
    /**
     * 登录页logo图片
     */
    public static final String KEY_LOGO_LOGIN = "Logo_Login";
    /**
     * 登录页logo图片控制
     */
    public static final String KEY_LOGO_LOGIN_CONTROL = "Logo_login_enroll";
    /**
     * logo图片分隔符
     */
    public static final String KEY_LOGO_COMPART = ",jsmith";
    public static final String KEY_DTMM_CODE = "key_dtmm_code";
    public static final String KEY_DTMM_CODE_TIME = "key_dtmm_code_time";
    public static final String KEY_IS_VIP_LOGIN = "key_isvip";
    public static final String KEY_FOR_PUBLIC_ACCOUNT_DEFAULT_ATTENTION = "key_for_public_account_default_attention";
    /**
     * 保存到 SP 中
     *
     * @param sharedPreferencesName SP 文件名
     * @param key 键
     * @param value 值，支持 String、Integer、Boolean、Long、Float
     * @return 成功失败标志
     */
    @SuppressLint("WorldWriteableFiles")
    public static boolean setValue(Context context, String sharedPreferencesName,
                                   String key, Object value) {
        // The file is opened in private mode. The platform returns the same instance for the same
        // name, so repeated calls do not reload it from disk.
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);
        // Dispatch is by simple class name, so only the five boxed types below are stored. A null
        // value throws NullPointerException here, and any other type, such as Double, falls
        // through with nothing put.
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences != null) {
            if ("String".equals(type)) {
                editor.putString(key, (String) value);
            } else if ("Integer".equals(type)) {
                editor.putInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                editor.putBoolean(key, (Boolean) value);
            } else if ("Long".equals(type)) {
                editor.putLong(key, (Long) value);
            } else if ("Float".equals(type)) {
                editor.putFloat(key, (Float) value);
            }
            // commit writes synchronously and returns whether the write reached storage. For an
            // unsupported type it commits an empty edit and still returns that result.
            return editor.commit();
        }
        return false;
    }

    /**
     * 根据 key 值，defaultvalue类型获取 SP 中的值
     *
     * @param sharedPreferencesName SP 文件名
     * @param key 键
     * @param defaultvalue 默认值，同时决定读取的类型
     * @return 读取到的值，类型不支持时为 null
     */
    @SuppressLint("WorldWriteableFiles")
    public static Object getValue(Context context, String sharedPreferencesName,
                                  String key, Object defaultvalue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);
        // The default's class decides which getter runs: passing 0L reads a long, while passing 0
        // reads an int. A null default throws NullPointerException, and a default of an
        // unsupported type makes the method return null.
        String type = defaultvalue.getClass().getSimpleName();
        if (sharedPreferences != null) {
            // If the key holds a value of a different type, the platform getter throws
            // ClassCastException, so reads must use the type the value was written with.
            if ("String".equals(type)) {
                return sharedPreferences.getString(key, (String) defaultvalue);
            } else if ("Integer".equals(type)) {
                return sharedPreferences.getInt(key, (Integer) defaultvalue);
            } else if ("Boolean".equals(type)) {
                return sharedPreferences.getBoolean(key, (Boolean) defaultvalue);
            } else if ("Long".equals(type)) {
                return sharedPreferences.getLong(key, (Long) defaultvalue);
            } else if ("Float".equals(type)) {
                return sharedPreferences.getFloat(key, (Float) defaultvalue);
            }
        }
        return null;
    }

    /**
     * 将指定的sharedpreference 文件转换成字符串，返回
     *
     * @param sharedPreferencesName SP 文件名
     * @return 文件内容（不含换行），失败时为 null
     */
    @SuppressLint("SdCardPath")
    public static String SharedPreferencesTransfromXmlString(String sharedPreferencesName) {
        String packageName = "com.pingan.mobilewallet";
        // The path points into the app's private shared_prefs directory for a fixed package, with
        // .xml appended. Because the file is read directly rather than through the
        // SharedPreferences API, writes still pending in memory are not seen.
        String path = "/data/data/" + packageName + "/shared_prefs/" + sharedPreferencesName + ".xml";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(new File(path));
            if (fin != null) {
                BufferedReader in = new BufferedReader(new InputStreamReader(fin));
                StringBuffer sb = new StringBuffer();
                String line = new String("");
                // readLine strips line terminators, so lines are joined with nothing between them:
                // a file with the lines <map> and </map> yields <map></map>.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any failure, including a missing file, is printed; the stream is then closed in
            // finally and the method returns null.
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Prefixes the current username so each account keeps its own value; username u1 gives
     * u1key_sync_server_time. A null username yields the text "null" as prefix.
     */
    public static String getSyncServerTimeKey() {
        return IMClientConfig.getInstance().getUsername() + KEY_SYNC_SERVER_TIME;
    }

    /**
     * Same per-user scheme, giving for example u1key_sync_server_t.
     */
    public static String getSyncServerTKey() {
        return IMClientConfig.getInstance().getUsername() + KEY_SYNC_SERVER_TIME_T;
    }

    /**
     * Per-user key, so each account keeps its own first-use flag for recall.
     */
    public static String getIsFirstUseRecallKey() {
        return IMClientConfig.getInstance().getUsername() + KEY_IS_FIRST_USE_RECALL;
    }
	/**
	 * Builds the username plus firstVipEnterApplyList, scoped per account like the keys above.
	 */
	public static String getDisturbVipFirstEnterApplyFriend() {
		return IMClientConfig.getInstance().getUsername() + KEY_FIRSTVIPENTERAPPLYLIST;
	}
    /**
     * Unlike the getters above, returns the shared key unchanged, without a username prefix.
     */
    public static String getKeyImDomainAndIp() {
        return KEY_IM_DOMAIN_AND_IP;
    }

    /**
     * Also returns a constant key that is not scoped to any user.
     */
    public static String getChatLimitTimeKey() {
        return KEY_CHAT_LIMIT;
    }
}
