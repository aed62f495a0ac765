/*
 * Finds and runs plugin methods by reflection, and holds process-wide state for the web view
 * module in public static fields that have no synchronization. getPluginList builds the plugin
 * list in a fixed order. The public excuteMethod looks up the first plugin declaring a public
 * method whose name is taken from the call stack and whose parameter types match the arguments'
 * runtime classes. The call then moves to the handler thread to read the page URL, to a pool
 * thread for the access check and the setDebug switch, and back to the handler thread for the
 * reflective invocation.
 */
package com.garnonia.mo.client.module.webview.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.garnonia.mo.client.module.webview.bean.QualityPhoto;
import com.garnonia.mo.client.module.webview.business.plugin.CsmsPlugin;
import com.garnonia.mo.client.module.webview.business.plugin.IMCommonPlugin;
import com.garnonia.mo.client.module.webview.plugin.BasePlugin;
import com.garnonia.mo.client.module.webview.plugin.CommonPlugin;
import com.pingan.core.im.log.PALog;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PluginTools {

	private final static String TAG = PluginTools.class.getSimpleName();

	/**
	 * 0x0019 is 25, which differs from RequestActivityCode.REQUEST_QRCODE_SELECT_CONTACTS, which
	 * is 6.
	 */
	public static final int REQUEST_QRCODE_SELECT_CONTACTS = 0x0019;

	// 要求的条件匹配的状态值
	public static class CallbackResult {
		/**
		 * CALLBACK_RESULT_NOTHING is 0, the same value
		 * PluginCallbackManager.shouldOverrideUrlLoading returns when no plugin decides.
		 */
		public static final int CALLBACK_RESULT_NOTHING = 0;
		public static final int CALLBACK_RESULT_FALSE = 1;
		public static final int CALLBACK_RESULT_TRUE = 2;
	}

	public static class RequestActivityCode {
		public static final int REQUEST_PHOTO_PICK = 0x0000;
		public static final int REQUEST_PHOTO_CAPTURE = 0x0001;
		public static final int REQUEST_QRCODE_SCAN = 0x0002;
		public static final int REQUEST_FORWARD = 0x0003;
		public static final int PHOTOIWTHDATA = 0x0004;
		public static final int VERIFY_DIALOG_FOR_NOTIFICATION = 0x0005;
		public static final int REQUEST_QRCODE_SELECT_CONTACTS = 0x0006;
		public static final int REQUEST_FACE_DETECTED = 0X0007;
		public static final int VERIFY_DIALOG = 0X0008;

		public static final int DECODE_QRCODE_SUCCESS = 0X0009;
		public static final int DECODE_QRCODE_FAIL = 10;
		public static final int REQUEST_FACE_ATTENDANCE_DETECTED = 11;
		
		/**
		 * The values mix hex and decimal: 0X0011 is 17, not 11, so it stays distinct from
		 * REQUEST_FACE_ATTENDANCE_DETECTED.
		 */
		public static final int PHOTOHRAPH = 0X0011;

	}

	public static QualityPhoto qualityPhoto;
	public static int sourceType = 0;

	public static String backUrl;

	public static boolean isDebug = false;

	public static String localDirPath = "";

	public static String compantPath = "";

	public static String param = "";

	public static String eoaParam = "";

	public static String subUnit;

	public static String currentUrl;

	public static String javascriptCallback;

	public static String ckToken;

	/**
	 * 将要执行的方法和所属的插件
	 */
	private static class PluginMethod {
		private Method mMethod; // 要执行的方法
		private BasePlugin mPlugin; // 方法所属的插件

		private PluginMethod(Method method, BasePlugin plugin) {
			this.mMethod = method;
			this.mPlugin = plugin;
		}
	}

	/**
	 * 获取主页面里面的插件列表
	 * 
	 * @param target
	 *            主页面对象
	 * @return
	 */
	public static List<BasePlugin> getPluginList(final X5WebViewFragment target,
                                                 final Handler handler, final WebView webView) {
		// Order matters: excuteMethod runs only the first plugin declaring the method, so
		// CommonPlugin wins over CsmsPlugin, and CsmsPlugin over IMCommonPlugin.
		final List<BasePlugin> pluginList = new ArrayList<BasePlugin>();
		CommonPlugin commonPlugin = new CommonPlugin();
		commonPlugin.setHandler(handler);
		commonPlugin.setWebviewFragment(target);
		commonPlugin.setWebView(webView);
		pluginList.add(commonPlugin);
		
		CsmsPlugin csmsPlugin=new CsmsPlugin();
		csmsPlugin.setHandler(handler);
		csmsPlugin.setWebviewFragment(target);
		csmsPlugin.setWebView(webView);
		pluginList.add(csmsPlugin);
		
		IMCommonPlugin imCommonPlugin=new IMCommonPlugin();
		imCommonPlugin.setHandler(handler);
		imCommonPlugin.setWebviewFragment(target);
		imCommonPlugin.setWebView(webView);
		pluginList.add(imCommonPlugin);
		
		return pluginList;

	}

	public static void excuteMethod(final List<BasePlugin> plugins,
			final Object[] param, final String url, final X5WebViewFragment target) {
		final List<PluginMethod> methodList = findMethodAndPlugin(plugins,
				param, url, target);
		// An empty list means no plugin declared the method or an argument was null; in that case
		// nothing is posted.
		if (methodList.size() > 0) {
			final PluginMethod pluginMethod = methodList.get(0);
			target.getHandler().post(new Runnable() {
				@Override
				public void run() {
					final String url = target.getCurrentPageUrl();
					ComThreadPoolUtils.execute(new Runnable() {
						@Override
						public void run() {
							excuteMethod(url, pluginMethod, param, target);
						}
					});
				}
			});
		} else {
			PALog.d(TAG, "没有找到相应插件的方法");
		}
	}

	private static void excuteMethod(final String url,
			final PluginMethod pluginMethod, final Object[] param,
			final X5WebViewFragment target) {
		final String method = pluginMethod.mMethod.getName();
		PALog.i(TAG, "页面地址:" + url + ",调用native方法:" + method);
		// The check only needs a non-empty URL and method name; if it fails, the call is dropped
		// before any plugin is reached.
		if (!isAccessPermission(url, method)) {
			PALog.i(TAG, "调用方法失败,  您没有权限!" + method);
			return;
		}
		// setDebug is handled here and never reaches a plugin; param[0] must be a String or the
		// cast throws on this pool thread.
		if ("setDebug".equalsIgnoreCase(method)) {
			String debug = (String) param[0];
			PALog.d(TAG, "调用方法setDebug,  参数:" + debug);
			isDebug = debug != null
                    && "true".equalsIgnoreCase(debug);

			return;
		}
		target.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					 // Exceptions from the invoked method arrive wrapped in
					 // InvocationTargetException and are only logged here.
					 pluginMethod.mMethod.invoke(pluginMethod.mPlugin, param);
				} catch (Exception e) {
					PALog.d(TAG, "调用方法失败" + pluginMethod.mMethod.getName());
					e.printStackTrace();
				}
			}
		});
	}

	static boolean isAccessPermission(String url, String method) {
		if (TextUtils.isEmpty(method)) {
			PALog.e(TAG, "调用方法失败 method 不为空, 您没有权限");
			return false;
		}
		if (TextUtils.isEmpty(url)) {
			PALog.e(TAG, "调用方法失败 (url  为空) 您没有权限");
			return false;
		}

		return true;
	}

	/**
	 * 查找方法以及该方法所属的插件
	 * 
	 * @param plugins
	 *            插件列表
	 * @param param
	 *            传参
	 * @return 找到的方法及其所属插件的列表
	 */
	private static List<PluginMethod> findMethodAndPlugin(
			List<BasePlugin> plugins, Object[] param, String url,
			X5WebViewFragment target) {
		final List<PluginMethod> methodList = new ArrayList<PluginMethod>();
		// The name is read from a fixed depth of the current thread's stack, so it names the
		// caller a set number of frames above this method; adding or removing a call in between
		// changes which name is looked up.
		String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();
		Class<?>[] parameterTypes = null;
		StringBuilder paramString = new StringBuilder("(");
		// With null or empty param, parameterTypes stays null and getMethod looks for a public
		// method with no arguments.
		if (param != null && param.length > 0) {
			parameterTypes = new Class<?>[param.length];
			for (int i = 0; i < param.length; i++) {
				// A null argument has no class to match, so the search stops and returns an empty
				// list.
				if (param[i] == null) {
					PALog.d(TAG, "查找方法失败  MethodName：" + methodName
							+ "  调用时发现为空的传参 index为:" + i);
					return methodList;
				}
				// Runtime classes are used exactly, so arguments ("a", 5) give (String, Integer)
				// and will not match a method declared as (Object, int).
				parameterTypes[i] = param[i].getClass();
				if (i < param.length - 1) {
					paramString.append(param[i].toString()).append(",");
				} else {
					paramString.append(param[i].toString()).append(")");
				}
			}
		}
		PALog.d(TAG, "正在查找相关插件" + "   方法名:" + methodName + "   参数:"
				+ paramString.toString());
		for (int i = 0; i < plugins.size(); i++) {
			PALog.d(
					TAG,
					"查找方法名：" + methodName + ",所在类:"
							+ plugins.get(i).getClass());
			try {
				// A plugin without a matching public method makes getMethod throw
				// NoSuchMethodException; it is caught, and the scan moves on to the next plugin.
				Method method2 = plugins.get(i).getClass()
                        .getMethod(methodName, parameterTypes);
				if (method2 != null) {
					methodList
					.add(new PluginMethod(method2, plugins.get(i)));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 显示插件的相关名字
		for (int i = 0; i < methodList.size(); i++) {
			PluginMethod pluginMethod = methodList.get(i);
			PALog.d(TAG,
					"已经找到具体实现类:" + pluginMethod.mPlugin.getClass().getSimpleName());
		}
		return methodList;
	}

	public static void setSourceType(int type) {
		sourceType = type;

	}

	public static void setLocalDirPath(String path) {
		localDirPath = path;

	}

	public static void setSubUnit(String subUnit) {
		PluginTools.subUnit = subUnit;
	}

	public static String getJavascriptCallback() {
		return javascriptCallback;
	}

	public static void onAddText(WebView webview, String text, String callback) {
		// The text becomes the single script argument; "" + text turns a null into the string
		// "null".
		String execUrl = CommonUtilities.getFormatJscipt(callback, false, new String[]{"" + text});
		webview.loadUrl(execUrl);

	}
}
