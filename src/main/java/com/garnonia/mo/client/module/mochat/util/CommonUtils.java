/*
 * Static helpers for the chat module of an Android client: network and Wi-Fi checks, a static list
 * of open activities, toasts, app version lookup, string null checks, switches and volume levels
 * read from the version-check response data, soft keyboard and speakerphone control, chat message
 * JSON parsing, JID classification, and date, money and text formatting. The only mutable state is
 * activityList, which callers fill through add and remove and which finishProgram walks. Each
 * config getter falls back to a fixed default when the response map is absent or its value fails
 * to parse. For audio, setSpeakerphone checks its own effect through isSpeakerPhoneMode, and
 * hasAudioPermission drives both.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MainApplication;
import com.pingan.core.im.http.util.PAHashMap;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class CommonUtils {

	public static final String IP_FLAG_PAY = "1";
	public static final String IP_FLAG_REC = "0";

	public static final int MSG_SHOW_ALERTDIALOG = 1;

	public static final String SHARED_CONFIG_FILE_NAME = "shared_config";

	/**
	 * Log tag, used when logging the device brand fields.
	 */
	private static final String TAG = CommonUtils.class.getSimpleName();
	
	/**
	 * Shared by every caller for the life of the process; an activity stays referenced here until
	 * someone calls remove for it.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();
	
	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true if any network known to ConnectivityManager is in the CONNECTED state, not
		// only the active one; with no manager or no networks the result is false.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {

			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the currently active network is checked, so a connected Wi-Fi that is not the
		// default route gives false; no active network also gives false.
		NetworkInfo networkMgr = manager.getActiveNetworkInfo();
		if (null != networkMgr) {
			return ConnectivityManager.TYPE_WIFI == networkMgr.getType();
		} else {
			return false;
		}
	}

	// 把Activity加入到list里
	public static void add(Activity activity) {
		activityList.add(activity);
	}

	// 将Activity移除list
	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	// 获取所有Activity
	public static List<Activity> getActivityList() {
		return activityList;
	}

	/**
	 * 程序关闭时要调用finishProgram(),循环关闭所有的Activity
	 */
	public static void finishProgram() {
		// Calls finish on each registered activity but does not clear the list; entries leave it
		// only through remove.
		for (Activity activity : activityList) {
			activity.finish();
		}
	}

	public static void ShowToastMsg(Context context, String message, int time) {
		// Whitespace-only or null messages are dropped, so no empty toast is shown.
		if (!StringIsNull(message)) {
			Toast.makeText(context, message, time).show();
		}
	}

	public static void ShowToastMsg(Context context, int message, int time) {
		// Resolves the string resource first, then goes through the String overload and its empty
		// check.
		ShowToastMsg(context, context.getString(message), time);
	}

	/**
	 * 
	 * 功能描述：消息固定为“”，因此不显示任何提示
	 * @param context
	 */
	public static void ShowToastMsg(Context context) {
		String message = "";
		if (!StringIsNull(message)) {
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
	}

	public static void ShowToastMsg(final Context ctx, final String msg, final int time, Handler handler) {
		// Posts to the handler's thread so a caller on a background thread can still raise a toast
		// on the thread that owns the handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				ShowToastMsg(ctx, msg, time);
			}
		});
	}

	/**
	 * 获取版本号
	 * 
	 * @return int 当前应用的版本号
	 */
	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup throws, so 0 means the version could not be read.
		int verison = 0;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			verison = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verison;
	}

	/**
	 * 获取版本名称
	 * 
	 * @return String 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		// Stays null when the package lookup throws.
		String verison = null;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			verison = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return verison;
	}

	/** 判断String引用是否为null或为空 */
	public static boolean StringIsNull(String str) {
		// Trims before comparing, so "   " counts as empty as well as null and "".
		return null == str || "".equals(str.trim());
	}

	/** 判断String引用是否为null、为空或为"null" */
	public static boolean StringReplaceNull(String str) {
		// The "null" check is exact and case-sensitive: "NULL" or " null " with spaces are not
		// treated as null here.
		return (StringIsNull(str) || "null".equals(str));
	}

	/** 判断String引用是否为null或为空,如果为空，则返回替换内容 */
	public static String getStringFilteNull(String str, String replace) {
		// Example: ("null", "-") gives "-", and ("abc", "-") gives "abc".
		return StringReplaceNull(str) ? replace : str;
	}


	public static int getMicrophoneVolume() {
		int micVolume = -1;
		// All config getters read the same response map, keyed by Tools.getKey("Application",
		// name); -1 is returned when the map is missing, the key is absent or the value is not an
		// integer.
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {

				String temp = item_map.getStringBykey(Tools.getKey("Application", "MicrophoneVolume"));
				// A null or non-numeric value throws here and is caught, leaving the -1 default.
				micVolume = Integer.parseInt(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return micVolume;
	}

	public static int getLoudspeakerVolume() {
		// Same lookup pattern as the microphone level; -1 means no usable value.
		int loudspeakerVolume = -1;
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {
				String temp = item_map.getStringBykey(Tools.getKey("Application", "LoudspeakerVolume"));
				loudspeakerVolume = Integer.parseInt(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loudspeakerVolume;
	}

	public static int getHeadphonesVolume() {
		// Same lookup pattern; -1 means no usable value.
		int headphonesVolume = -1;
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {
				String temp = item_map.getStringBykey(Tools.getKey("Application", "HeadphonesVolume"));
				headphonesVolume = Integer.parseInt(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return headphonesVolume;
	}

	public static int getEnrollSwitch() {
		// Defaults to 0 rather than -1 when the map is missing or the value does not parse.
		int enrollSwitch = 0;
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {
				String temp = item_map.getStringBykey(Tools.getKey("Application", "EnrollSwitch"));
				enrollSwitch = Integer.parseInt(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return enrollSwitch;
	}

	/**
	 * 视频电话开关
	 * 
	 * @return
	 */
	public static boolean getVideoCallControlEnable() {
		// Defaults to enabled: a missing map, missing key or blank value keeps true.
		boolean videoCallEnable = true;
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {
				String temp = item_map.getStringBykey(Tools.getKey("Application", "VideoCallEnable"));
				// Only a non-blank value is parsed; Boolean.parseBoolean treats any text other
				// than "true" in any case as false, so "yes" turns the feature off.
				if (temp != null && !"".equals(temp.trim()))
					videoCallEnable = Boolean.parseBoolean(item_map.getStringBykey(Tools.getKey("Application", "VideoCallEnable")));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return videoCallEnable;
	}
	
	/**
	 * 语音电话开关
	 * 
	 * @return
	 */
	public static boolean getSoundCallControlEnable() {
		// Same rules as the video switch: enabled unless a non-blank value other than "true" is
		// present.
		boolean soundCallEnable = true;
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {
				String temp = item_map.getStringBykey(Tools.getKey("Application", "SoundCallEnable"));
				if (temp != null && !"".equals(temp.trim()))
					soundCallEnable = Boolean.parseBoolean(item_map.getStringBykey(Tools.getKey("Application", "SoundCallEnable")));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return soundCallEnable;
	}

	// 隐藏键盘
	public static void hideSoftKeyboard(Activity activity) {
		// Uses the focused view's window token; when nothing has focus the call does nothing.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 判断手机是否是魅族品牌手机
	 * 
	 * @return
	 */
	public static boolean checkMobilePhoneBrand() {
		PALog.i(TAG, "品牌=" + android.os.Build.BRAND+"   "+android.os.Build.DEVICE + "    "+android.os.Build.BOARD);
			// Compares Build.BRAND with a fixed string ignoring case; the log line above only
			// records brand, device and board for diagnosis.
			if ("meizu".equalsIgnoreCase(Build.BRAND)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前系统版本号
	 * 
	 * @return
	 */
	public static int getSDKVersionValue() {
		return android.os.Build.VERSION.SDK_INT;
	}

	// 全角转换为半角
	public static String ToDBC(String input) {
		// Works on a char array and changes characters in place; a null input throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Character 12288 becomes 32, a plain space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Characters strictly between 65280 and 65375 are shifted down by 65248, so 65281
			// becomes 33; everything else is left as is.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 判断app是否在前台
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isAppOnForeground(Context ctx) {
		// Foreground means the application's counter from getAppCount is above zero; any context
		// that is not an Activity, Application or Service returns false.
		int activityCounter = 0;
		boolean isApponForeground =  false;
		if(ctx instanceof Activity){
			// Each branch casts the application to MainApplication, so this only works when that
			// is the app's Application class.
			activityCounter =  ((MainApplication)((Activity)ctx).getApplication()).getAppCount();
			isApponForeground= activityCounter > 0;
		} else if(ctx instanceof Application){
			activityCounter =  ((MainApplication)ctx).getAppCount();
			isApponForeground= activityCounter > 0;
		} else if(ctx instanceof Service){
			activityCounter =  ((MainApplication)((Service)ctx).getApplication()).getAppCount();
			isApponForeground= activityCounter > 0;
		}
		return isApponForeground;
	}

	public static String getStyleNameByWidth(int widthScreen) {
		String styleName = "";
		// Thresholds are checked from largest down; note 600 itself is excluded by ">", so width
		// 600 gives "small480" while 810 gives "small810".
		if (widthScreen >= 810) {
			styleName = "small810";
		} else if (widthScreen > 600) {
			styleName = "small600";
		} else if (widthScreen >= 480) {
			styleName = "small480";
		} else if (widthScreen >= 360) {
			styleName = "small360";
		} else if (widthScreen >= 160) {
			styleName = "small160";
		} else if (widthScreen >= 100) {
			// Widths below 160 all give "small", whether or not they reach 100.
			styleName = "small";
		} else {
			styleName = "small";
		}
		return styleName;
	}

	/**
	 * 获取当前日期
	 * 
	 * @return String 年月日 eg.20131212
	 * 
	 */
	public static String getTime() {
		// A new formatter per call avoids sharing a SimpleDateFormat across threads; the date uses
		// the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// 获取当前的系统时间
		Date curDate = new Date(System.currentTimeMillis());
		// 格式化当前系统日期
		String str = formatter.format(curDate);
		return str;
	}

	/*
	 * 由key与其倒序串拼接后隔位取字符，生成24位会话密钥
	 */
	public static String buildSessionKey(String key) {
		String reverseSessionKey;
		// A null or empty key gives an empty string rather than a key.
		if (key == null || key.length() == 0) {
			reverseSessionKey = "";
		} else {
			String aes = key;
			String reverse = new StringBuilder(aes).reverse().toString();
			aes = aes + reverse;
			// Doubles the string until it holds at least 48 characters; a key of 24 or more
			// already passes, so only the first 48 characters of key plus reverse are used.
			while (aes.length() < 48) {
				aes = aes + aes;
			}
			StringBuilder sb = new StringBuilder();
			// Takes the even positions 0 to 46, always 24 characters. Example: "abc" becomes
			// "abccba", doubled to 48, and the even picks repeat "acb" eight times.
			for (int i = 0; i < 48; i += 2) {
				char charAt = aes.charAt(i);
				sb.append(charAt);
			}
			reverseSessionKey = sb.toString();
		}
		return reverseSessionKey;
	}

	/**
	 * 解析生活号消息内容
	 * 
	 * @param msgBody
	 * @return
	 */
	public static String getLifeSingleContent(String msgBody) {
		// Returns "" for an empty body, invalid JSON or a missing "content" field.
		String retVal = "";
		if (!TextUtils.isEmpty(msgBody)) {
			try {
				JSONObject jsonObject = new JSONObject(msgBody);
				if (null != jsonObject) {
					retVal = jsonObject.optString("content", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	// 解析链接消息的标题
	public static String getLinkMesssageTitle(String msgBody){
		String retVal = "";
		// The "content" field is itself parsed as JSON; for {"content":"{\"name\":\"x\"}"} the
		// result is "x", and any failure gives "".
		String content = CommonUtils.getLifeSingleContent(msgBody);
		if (!TextUtils.isEmpty(content)) {
			try{
				JSONObject json = new JSONObject(content);
				if(null != json){
					retVal = json.optString("name",	"");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return retVal;
	}
	
	/**
	 * 解析生活号消息类型
	 * 
	 * @param msgBody
	 * @return
	 */
	public static String getLifeSingleType(String msgBody) {
		// A missing "type" field gives "1", but an empty body or invalid JSON gives "", so callers
		// see two different fallbacks.
		String retVal = "";
		if (!TextUtils.isEmpty(msgBody)) {
			try {
				JSONObject jsonObject = new JSONObject(msgBody);
				if (null != jsonObject) {
					retVal = jsonObject.optString("type", "1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}
	
	/**
	 * 解析生活号消息用户名(逗号间隔)
	 * 
	 * @param msgBody
	 * @return
	 */
	public static Set<String> getLifeSingleUsernames(String msgBody) {
		// Always returns a set, empty when the body, JSON or "usernames" field is missing.
		Set<String> usernames = new HashSet<String>();
		if (!TextUtils.isEmpty(msgBody)) {
			try {
				JSONObject jsonObject = new JSONObject(msgBody);
				if (null != jsonObject) {
					String usernameString = jsonObject.optString("usernames");
					if(!TextUtils.isEmpty(usernameString)){
						// Splits on commas without trimming; duplicates collapse in the set, and
						// "a,,b" keeps an empty name, giving {"a", "", "b"}.
						String[] userNames = usernameString.split(",");
						for (int i = 0; null != userNames && i < userNames.length; i++) {
							usernames.add(userNames[i]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return usernames;
	}
	
	/**
	 * 隐藏键盘
	 */
	public static void hideSoftKeyBoardView(Context context ,EditText editText) {
		if(context  ==null || editText  == null ){
			return;
		}
		// Unlike hideSoftKeyboard, this targets the given EditText's window even if it does not
		// hold focus.
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		
	}
	
	/**
	 * 显示键盘
	 */
	public static void showSoftKeyBoardView(Context context,EditText editText) {
		if (context == null || editText == null) {
			return;
		}
		// The view is made focusable and focused first, because the input method shows input for
		// the focused view.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(editText, 0);
	}

	/**
	 * 设置扬声器状态
	 * 
	 * @return 设置后的扬声器状态是否与目标状态一致
	 * 
	 */
	public static boolean setSpeakerphone(Context context, boolean on) {

		// Turning the speaker on pairs it with MODE_NORMAL; turning it off picks
		// MODE_IN_COMMUNICATION on API 20 and above, MODE_IN_CALL below.
		AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		if (on) {
			// 使用扬声器播放
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			// 使用听筒播放
			audioManager.setSpeakerphoneOn(false);
			if (isHeightVersion()) {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
		// Success is judged by re-reading the audio mode, not the speakerphone flag, so a mode
		// change the system ignores gives false.
		return on == isSpeakerPhoneMode(context);
	}

	/**
	 * 获取当前的扬声器状态
	 * 
	 * @return 扬声器状态 true开启，false关闭
	 * 
	 */
	public static boolean isSpeakerPhoneMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);

		int type = 0;
		// Only the mode is read: MODE_NORMAL counts as speaker on and every other mode, including
		// unknown ones, as off.
		type = audioManager.getMode();
		if (AudioManager.MODE_NORMAL == type) {
			return true;
		} else if (AudioManager.MODE_IN_CALL == type) {
			return false;
		} else if (AudioManager.MODE_IN_COMMUNICATION == type) {
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 切换扬声器状态后再恢复，判断能否控制音频
	 * 
	 * @return 两次切换均成功时为true
	 * 
	 */
	public static boolean hasAudioPermission(Context context) {
		// Flips the speaker state and then restores it. Example: from MODE_NORMAL it sets off,
		// reads a non-normal mode, then sets on again; both checks pass, so true.
		boolean permission = isSpeakerPhoneMode(context);
		boolean flag = setSpeakerphone(context, !permission);
		if (flag) {
			return setSpeakerphone(context, permission);
		} else {
			// When the first flip does not take effect, no restore is attempted and the result is
			// false.
			return false;
		}
	}

	/**
	 * 检查字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// The pattern allows zero digits, so "" counts as numeric; signs, decimal points and
		// non-ASCII digits make it false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断系统版本是否不高于API 10，如果是，则是标记true
	 * 
	 * @return
	 */
	public static boolean is233Version() {
		return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/**
	 * 判断系统版本是否为API 20及以上，如果是，则是标记true
	 * 
	 * @return
	 */
	public static boolean isHeightVersion() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH;
	}

	public static String getStringById(int id) {
		// Resolves the string through the context held by PMDataManager, so the caller needs no
		// Context of its own.
		String string = PMDataManager.getInstance().getContext().getResources().getString(id);
		return string;
	}

	/**
	 * 判断apk是否安装包是否可安装
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isApkCanInstall(String path, Context context) 
	{
		// A path that Tools.isEmpty rejects is not installable.
		if (Tools.isEmpty(path)) {
			return false;
		}
		try {
			// Only checks that the package manager can parse the archive; a null result or any
			// exception means false.
			PackageInfo pInfo = context.getPackageManager()
					.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (pInfo == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static int getUmVesion() {
		// Defaults to 0; blank values are skipped before parsing, and non-numeric text is caught
		// and keeps 0.
		int umversion = 0;
		
		PAHashMap<String, Object> item_map = CheckVersionUtil.getInstance().getResponseData();
		if (null != item_map) {
			try {
				String temp = item_map.getStringBykey(Tools.getKey("Application", "umversion"));
				if (temp != null && !"".equals(temp.trim()))
					umversion = Integer.parseInt(temp);

			} catch (Exception e) {
				e .printStackTrace();
			}
		}
		return umversion;
	}
	
	public static void savePhoto(final Context ctx, final String url) {
		try {
			if (TextUtils.isEmpty(url)) {
				// An empty url only shows a failure toast; nothing is copied.
				Toast.makeText(ctx, ctx.getString(R.string.image_source_load_fail), Toast.LENGTH_LONG).show();
			} else {
				// The copy helper returns either the saved path or one of three status strings, so
				// the result must be checked against those before use.
				String savePath = FileUiUtil.copyImageFile2SdCard(url, FileUiUtil.COPY_FILE_PATH);
				if (null == savePath || "".equals(savePath) || FileUiUtil.SAVE_FILE_STATUS_SYSTEM_ERROR.equals(savePath)
						|| FileUiUtil.SAVE_FILE_STATUS_SDCARD_ERROR.equals(savePath)
						|| FileUiUtil.SAVE_FILE_STATUS_MEMORY_ERROR.equals(savePath)) {
					// 保存失败，不做处理
				} else {
					// 通知媒体库扫描新保存的图片
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					try {
						String path = "file://" + savePath;
						intent.setData(Uri.parse(path));
						ctx.sendBroadcast(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /** 
     * 根据Jid获取当次会话是什么通讯录类型 
     * @param jid 
     * @return 
     */  
	public static String getContactTypeByJid(String jid) {
		// Returns null for an empty JID or a server part that matches none of the three hosts; the
		// room host is tested first, so it wins if hosts coincide.
		String contactType = null;
		if (!TextUtils.isEmpty(jid)) {
			JidManipulator mJidManager = JidManipulator.Factory.create();
			String serverName = mJidManager.getServerName(jid);
			if (PMDataManager.getInstance().getConferenceHost().equals(serverName)) {
				contactType = "room";
			} else if (PMDataManager.getInstance().getPublicSpaceName().equals(serverName)) {
				contactType = "public";
			} else if (PMDataManager.getInstance().getServerName().equals(serverName)) {
				contactType = "friends";
			}
		}
		return contactType;
	}
	/** 
     * 获取联系人的对外显示的名称包括(备注or昵称)
     * @param contact 
     * @return 
     */ 
	 public static String getContactMarkOrNickName(FriendsContact contact){
		 // Prefers the remark name and falls back to the nickname only when the remark is empty; a
		 // null contact gives "".
		 String markOrNickName = "";
		if (null == contact) {
			return markOrNickName;
		}
		markOrNickName = contact.getRemarkName();
		if (TextUtils.isEmpty(markOrNickName)) {
			markOrNickName = contact.getNickname();
		}
		return markOrNickName;
	}
	 
	 public static boolean isUmAccount(String accountName) {
	        if (TextUtil.isEmpty(accountName)) {
	            return false;
	        }

	        // Accepts one or more ASCII letters, digits or hyphens and nothing else, so "ab-12"
	        // passes and "ab_12" or "a b" fails.
	        Pattern pattern = Pattern.compile("^[a-zA-Z0-9-]+$");
	        Matcher matcher = pattern.matcher(accountName);

	        return matcher.matches();

	    }
	 
		// 计算抢红包完的时间
		public static String calculateTime(Context mContext, long time_start, long time_end) {
			String str_time_count = "0";
			// Whole seconds between the two times, truncated. Example: 90000 ms gives 90 s, which
			// falls in the minute range and formats 1.
			long thirdSecond = (time_end - time_start) / 1000;
			long second = 60;
			long hour = 60 * second;
			// A difference of zero or negative seconds, including under one second, keeps the "0"
			// string.
			if (thirdSecond > 0 && thirdSecond < second) {
				str_time_count = String.format(mContext.getString(R.string.packet_finished_second_time), (int)thirdSecond);
			} else if (thirdSecond >= second && thirdSecond < hour) {
				str_time_count = String.format(mContext.getString(R.string.packet_finished_minute_time), (int) (thirdSecond / second));
			} else if (thirdSecond >= hour) {
				// Hours also truncate: 7300 s formats as 2.
				str_time_count =String.format(mContext.getString(R.string.packet_finished_hour_time), (int) (thirdSecond / hour));
			}
			return str_time_count;
		}
		
		/**
         * 转化金额，分为单位转化为以元为单位
         * 
         * @param amountInCents
         * @return
         */
        public static String convertCentToYuan(int amountInCents) {
            // Divides by 100.0, rounds half-up to two places and always prints two decimals.
            // Examples: 1999 gives "19.99", 100 gives "1.00", -5 gives "-0.05".
            double amountInYuan = amountInCents / 100.0;
            BigDecimal mBigDecimal = new BigDecimal(amountInYuan);
            String pattern = "0.00";
            DecimalFormat df = new DecimalFormat(pattern);
            return df.format(mBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        }
       
        public static String getStringDate() {
            Date currentTime = new Date();
            // The milliseconds follow a colon, not a dot, e.g. "...12:30:45:123".
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss:SSS");
            String dateString = formatter.format(currentTime);
            return dateString;
        }

        /**
         * 深拷贝 ，用于List list = new ArrayList() , list1 = new ArrayList() , 对list1操作时不会影响list
         * @param src
         * @return
         * @throws IOException
         * @throws ClassNotFoundException
         */
        public static <T> ArrayList<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {    
            // Copies by Java serialization, so every element must be Serializable or writeObject
            // throws; each element comes back as a new object.
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();  
            ObjectOutputStream out = new ObjectOutputStream(byteOut);  
            // Wrapping the source in a new ArrayList makes the written object an ArrayList
            // whatever the source type, which is what lets the cast below hold; a null source
            // comes back as null.
            out.writeObject(src == null ? null : new ArrayList<T>(src));    
            
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());  
            ObjectInputStream in = new ObjectInputStream(byteIn);  
            @SuppressWarnings("unchecked")
            ArrayList<T> dest = (ArrayList<T>) in.readObject();  
            return dest;   
        }  
        
        /**  
    	 * 用于过滤掉html的标签元素  
    	 *   
    	 * @param htmlStr  
    	 * @return  
    	 */  
    	public static String delHtmlTag(String htmlStr) {  
    	    // 定义html标签的正则表达式  
    	    String regEx_script = "<[^>]*>";  
    	    // Removes everything from '<' to the next '>'. A '<' with no closing '>' stays, and
    	    // entities such as &amp; are not decoded.
    	    Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);  
    	    Matcher m_script = p_script.matcher(htmlStr);  
    	    // Example: "<b>hi</b> there" becomes "hi there".
    	    htmlStr = m_script.replaceAll(""); 
    	    return htmlStr; // 返回文本字符串  
  
    	}
}
