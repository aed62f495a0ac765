/*
 * Boots the IM kit in a fixed order. initPAIMKit stores the application context and loads
 * configuration for the given ConfigEnum. It then sets up the user data manager, API, logging and
 * HTTP layers. Inside the app's own process it also starts the connection and token managers and
 * creates the module singletons. initLogConfig copies string settings from PAConfig into PALog's
 * static fields and ends with clearLogFile. clearLogFile wipes old logs when a three-day window
 * has passed, tracked by a timestamp in shared preferences.
 */
package com.pingan.paimkit;

import android.content.Context;
import android.util.Log;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.ConfigEnum;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.util.ApplicationUtil;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.module.chat.manager.PMChatAppNoticeMessageManager;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;
import com.pingan.paimkit.module.datasysnc.manager.DataSyncManager;

import java.io.File;

public class PAIMKitInfo {
	/** DEBUG日志开关 */
	public static final boolean IS_DEBUG = false;
	public static final String PAIMKIT_NAME = "PAIMKIT";
	public static final String TAG = PAIMKitInfo.class.getSimpleName();

	/**
	 * Three days in milliseconds: 1000*60*60*24*3 = 259,200,000, computed in int arithmetic, which
	 * stays below Integer.MAX_VALUE before the cast to long.
	 */
	public static final Long LOG_FILE_SAVE_TIME = (long) (1000 * 60 * 60 * 24 * 3);

	public static boolean isDebug() {
		return IS_DEBUG;
	}

	/**
	 * 初始化 PAIMKit
	 * 
	 * @param context
	 * @param configEnum
	 */
	public static void initPAIMKit(Context context, ConfigEnum configEnum) {
		Log.i("initPAIMKit", "initPAIMKit 开始初始化:" + context);
		// The context is stored globally first, so the later steps that read AppGlobal find it
		// already set.
		AppGlobal.getInstance().setApplicationContext(context);
		IMClientDBController.getInstance();
		// Configuration must be loaded before initLogConfig below, which reads every log setting
		// through PAConfig.getConfig.
		PAConfig.init(context, configEnum);

		PMDataManager.getInstance().init(context);

		PAIMApi.getInstance().init(context);
		PALog.initLog(context); // 初始化日志
		initLogConfig(context); // log本地配置修改
		HttpConnector.init(context); // 初始化网络框架配置

		String versionName = PAIMKIT_NAME + "_" + getVersion(context);
		PALog.d(TAG, "initSdk versionName:" + versionName);
		ApplicationUtil.init(context, versionName);

		// Other processes of the app get the shared setup above but no connection, token manager
		// or module managers; the getInstance calls here only create those singletons now.
		if (Tools.isCurrentAppProcess(context)) {
			//只有在主进程会初始化
			PAConnectManager.getInstace().init(context);
			PATokenManager.init(context);
			PMChatBaseManager.getInstace();
			PMContactManager.getInstance();
			PMConversationManager.getInstance();
			PMChatAppNoticeMessageManager.getInstance();
			PMWorkbenchManager.getInstance();
			DataSyncManager.getInstace();
		}
	}

	/**
	 * 获取version名
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		return DeviceUtil.getVersionName(context);
	}

	/**
	 * log本地配置修改
	 * 
	 * @param context
	 */
	private static void initLogConfig(Context context) {
		// Every comparison below calls equalsIgnoreCase on the literal, so a missing (null) value
		// simply falls through to the default branch.
		String isDebug = PAConfig.getConfig("LOG_DEBUG");
		String debugLevel = PAConfig.getConfig("LOG_LEVEL"); // 不配置,默认值V(verbose)
		String logTag = PAConfig.getConfig("LOG_TAG");
		String isSecurityLog = PAConfig.getConfig("IS_SECURITY_LOG");
		String logSaveLevel = PAConfig.getConfig("LOG_SAVE_LEVEL");
		String logDir = PAConfig.getConfig("LOG_DIR"); // 不配置默认为:<应用包名>_log
		String logSaveMode = PAConfig.getConfig("LOG_SAVE_MODE");
		String isLogPosition = PAConfig.getConfig("IS_LOG_POSITION"); // 默认为false,输出LOG的方法位置

		PALog.IS_DEBUG = "true".equalsIgnoreCase(isDebug);
		// The letters v, d, i, w and e, in any case, map to levels 1 to 5; an unknown or missing
		// value gives 1, the same as "v".
		if ("v".equalsIgnoreCase(debugLevel)) {
			PALog.DEBUG_LEVEL = 1;
		} else if ("d".equalsIgnoreCase(debugLevel)) {
			PALog.DEBUG_LEVEL = 2;
		} else if ("i".equalsIgnoreCase(debugLevel)) {
			PALog.DEBUG_LEVEL = 3;
		} else if ("w".equalsIgnoreCase(debugLevel)) {
			PALog.DEBUG_LEVEL = 4;
		} else if ("e".equalsIgnoreCase(debugLevel)) {
			PALog.DEBUG_LEVEL = 5;
		} else {
			PALog.DEBUG_LEVEL = 1; // default
		}

		if (logTag == null || "".equalsIgnoreCase(logTag.trim())) {
			PALog.LOG_TAG = null; // default
		} else {
			PALog.LOG_TAG = logTag;
		}

		// One setting drives both PALog.IS_SECURITY_LOG and PAIMApi's
		// IS_CATCH_PROCESS_PACKET_EXCEPTION flag.
		if ("true".equalsIgnoreCase(isSecurityLog)) {
			PALog.IS_SECURITY_LOG = true;
			PAIMApi.setIS_CATCH_PROCESS_PACKET_EXCEPTION(true);
		} else {
			PALog.IS_SECURITY_LOG = false;
			PAIMApi.setIS_CATCH_PROCESS_PACKET_EXCEPTION(false);
		}

		// Uses the same letter mapping as the display level, but an unknown or missing value gives
		// save level 0 rather than 1.
		if ("v".equalsIgnoreCase(logSaveLevel)) {
			PALog.setLogSaveLevel(1);
		} else if ("d".equalsIgnoreCase(logSaveLevel)) {
			PALog.setLogSaveLevel(2);
		} else if ("i".equalsIgnoreCase(logSaveLevel)) {
			PALog.setLogSaveLevel(3);
		} else if ("w".equalsIgnoreCase(logSaveLevel)) {
			PALog.setLogSaveLevel(4);
		} else if ("e".equalsIgnoreCase(logSaveLevel)) {
			PALog.setLogSaveLevel(5);
		} else {
			PALog.setLogSaveLevel(0);
		}

		if (logDir == null || "".equalsIgnoreCase(logDir.trim())) {
			PALog.LOG_DIR = context.getPackageName() + "_log";
		} else {
			PALog.LOG_DIR = logDir;
		}

		// Only "day", trimmed and in any case, selects SAVE_MODE_2; anything else, including null,
		// selects SAVE_MODE_1.
		if (logSaveMode != null && "day".equalsIgnoreCase(logSaveMode.trim())) {
			PALog.SAVE_MODE = PALog.SAVE_MODE_2;
		} else {
			PALog.SAVE_MODE = PALog.SAVE_MODE_1; // default
		}

		PALog.IS_LOG_POSITION = "true".equalsIgnoreCase(isLogPosition);

		clearLogFile(context);
	}

	/**
	 * 每3天清除一次日志模块产生的log文件
	 * 
	 * @param context
	 */
	public synchronized static void clearLogFile(Context context) {
		try {
			// The default of 0 makes the first call on a fresh install always clear, since now
			// minus 0 exceeds three days.
			Long timeFlag = (Long) SharedPreferencesUtil.getValue(
					context, "set_sp", "log_file_time_flag", (long) 0);
			Long nowTime = System.currentTimeMillis();
			// Example: a flag of 1,000,000 and a current time of 260,200,000 differ by exactly
			// 259,200,000, so the logs are cleared; one millisecond less and they are kept.
			if (nowTime - timeFlag >= LOG_FILE_SAVE_TIME) { // 大于3天, 就删除所有日志模块的log文件夹
				PALog.i(TAG, "clear log File");
				FileUtil.deleteDirectory(PALog.getLogPath());
				// The new timestamp is saved only after the directory deletion returns, so if that
				// deletion throws, the flag keeps its old value and the next call tries again.
				SharedPreferencesUtil.setValue(context, "set_sp", "log_file_time_flag", nowTime);
				File file = new File(PALog.LOG_ABS_PATH_PRE + java.io.File.separator + "mo_log.zip");
				if (file.exists()) {
					FileUtil.delete(file.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
