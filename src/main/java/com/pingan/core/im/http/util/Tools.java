package com.pingan.core.im.http.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.server.PAIMRemoteService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 网络框架与进程相关的小工具.
 */
public class Tools {

	/**
	 * PAHashMap 中多级 key 的分隔符
	 */
	public static final String KEY_SEPARATOR = "/";

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str);
	}

	/**
	 * 两个对象是否相等; 字节数组按内容比较.
	 */
	public static boolean equals(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		return a.equals(b);
	}

	/**
	 * 把多级 key 拼接成 PAHashMap.getStringBykey 使用的路径
	 */
	public static String getKey(String... keys) {
		return TextUtils.join(KEY_SEPARATOR, keys);
	}

	/**
	 * 网络请求日志写入的文件名
	 */
	public static String getHttpFileLogName(HttpRequest request) {
		return "txt_http";
	}

	/**
	 * 当前进程是否是应用主进程 (进程名等于包名)
	 */
	public static boolean isCurrentAppProcess(Context context) {
		String processName = getProcessName(context);
		return processName == null || processName.equals(context.getPackageName());
	}

	private static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return null;
		}
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 是否有类名以 className 开头的服务正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service.getClassName().startsWith(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 已登录 (有 accesstoken) 而 IM 服务没有运行时重新启动服务
	 */
	public static void checkService(Context context) {
		if (isEmpty(IMClientConfig.getInstance().getAccesstoken())) {
			return;
		}
		if (!isServiceRunning(context, PAIMRemoteService.class.getName())) {
			PAIMApi.getInstance().startService();
		}
	}

	public static String inputStream2String(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getDateToString(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
