/*
 * Keeps the host strings read from PAConfig. getInstance creates the single instance on first use
 * and re-reads the user and user-login hosts. A new value replaces the current one only if it is
 * non-empty, and each re-read also resets the app's HTTP cookie. The public host is returned as
 * loaded. The multi-device host is picked per call from a VIP flag stored in shared preferences.
 */
package com.pingan.core.im.http;

import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.utils.SharedPreferencesUtil;

/**
 * IM Host管理器
 * 
 */
public class IMHostManager {

	private static IMHostManager imHostManager;

	/**
	 * Read once when the class loads; initHostList and initUserLoginHost may later replace the
	 * user and login values.
	 */
	private static String userHost = PAConfig.getConfig("UserHost");
	private static String mUserLoginHost = PAConfig.getConfig("UserLoginHost");
	private static String pubHost = PAConfig.getConfig("PublicHost");
	private static String multiDeviceHost = PAConfig.getConfig("MultiDeviceHost");
	private static String multiDeviceHostVip = PAConfig.getConfig("MultiDeviceHost_VIP");

	public static final String USER_HOST_KEY = "UserHost";//普通用户
	public static final String PUB_HOST_KEY = "PublicHost";//公众号
	public static final String MULTI_DEVICE_HOST_KEY = "MultiDeviceHost";//多设备同步
	public static final String MULTI_DEVICE_VIP_HOST_KEY = "MultiDeviceHost_VIP";//多设备同步 VIP

	private IMHostManager() {
	}

	/**
	 * Only the first call runs the two init methods; later calls return the stored instance
	 * without re-reading config.
	 */
	public static IMHostManager getInstance() {
		if (null == imHostManager) {
			imHostManager = new IMHostManager();
			initHostList();
			initUserLoginHost();
		}
		return imHostManager;
	}


	public static void initHostList() {
		String userHostCfg = PAConfig.getConfig(USER_HOST_KEY);
		// An empty or null config value keeps the host already held.
		if (!TextUtils.isEmpty(userHostCfg))
			userHost = userHostCfg;

		// 重置Http cookie
		AppGlobal.getInstance().resetHttpCookie();
	}

	/**
	 * 获取普通用户HOST
	 * 
	 * @return 普通用户HOST
	 */
	public String getUserHost() {
		return userHost;
	}

	public static void initUserLoginHost() {
		String hostCfg = PAConfig.getConfig("UserLoginHost");
		if (!TextUtils.isEmpty(hostCfg)) {
			mUserLoginHost = hostCfg;
		}
		AppGlobal.getInstance().resetHttpCookie();
	}

	public String getUserLoginHost() {
		return mUserLoginHost;
	}

	/**
	 * 获取公众号HOST
	 * 
	 * @return 公众号HOST
	 */
	public String getPubHost() {
		return pubHost;
	}

	/**
	 * 获取多设备同步的HOST
	 *
	 * 首先判断vip标志，如果为VIP，则返回VIP域名，否则，返回普通域名
	 * @return 多设备同步的HOST
	 */
	public String getMultiDeviceHost() {
		// The flag is read from shared preferences on every call, defaulting to false, so a change
		// to it affects the next call.
		Boolean isvip = (Boolean) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", "key_isvip", Boolean.valueOf(false));
		return isvip.booleanValue() ? multiDeviceHostVip:multiDeviceHost;
	}

}
