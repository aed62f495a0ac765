/*
 * Routes web view host callbacks to a set of plugins. Lifecycle, page-load, progress,
 * request-interception and close callbacks go only to one FragmentPlugin, which is chosen in a
 * constructor; when there is none, these callbacks fall back to a fixed default. Back-press,
 * handler messages and activity results instead walk the whole plugin list in order. That walk
 * stops at the first PluginCommonListener plugin that reports the event handled. The chosen plugin
 * and the list are set once at construction and never reassigned.
 */
package com.garnonia.mo.client.module.webview.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.module.webview.listener.PluginCommonListener;
import com.garnonia.mo.client.module.webview.listener.PluginFragmentListener;
import com.garnonia.mo.client.module.webview.listener.PluginWebClientListener;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * 为FragmentPlugin分发时调用的回调
 */
public class PluginCallbackManager implements
		PluginCommonListener, PluginFragmentListener, PluginWebClientListener {
	private static final String TAG = "PluginCallbackManager";
	/**
	 * Holds the caller's list itself, not a copy, so later changes to that list are seen by the
	 * list-walking methods.
	 */
	private final List<BasePlugin> mPluginList;
	/**
	 * The only target of the single-plugin callbacks; when it is null those callbacks do nothing
	 * or return their default.
	 */
	private FragmentPlugin fragmentPlugin = null;

	/**
	 * 针对全部的plugin
	 * 
	 * @param plugins
	 * @param permissionPluginStr
	 *            能够调用页面的权限插件
	 */
	public PluginCallbackManager(List<BasePlugin> plugins,
			String permissionPluginStr) {
		mPluginList = plugins;
		fragmentPlugin = getPermissionPlugin(plugins, permissionPluginStr);
	}

	/**
	 * 只包含一个plugin的处理
	 * 
	 * @param plugin
	 */
	public PluginCallbackManager(BasePlugin plugin) {
		mPluginList = new ArrayList<BasePlugin>();
		mPluginList.add(plugin);
		// A plugin that is not a FragmentPlugin still takes part in back-press, message and
		// activity-result dispatch, but gets no lifecycle or page callbacks.
		if (plugin instanceof FragmentPlugin) {
			fragmentPlugin = (FragmentPlugin) plugin;
		}
	}

	@Override
	public void onPluginCreate() {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPluginCreate();
		}
	}

	@Override
	public void onPluginResume() {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPluginResume();
		}
	}

	@Override
	public void onPluginStop() {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPluginStop();
		}
	}

	@Override
	public void onPluginPause() {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPluginPause();
		}
	}

	private FragmentPlugin getPermissionPlugin(List<BasePlugin> plugins,
			String permissionPluginStr) {
		// Matches on the fully qualified name from getClass().getName(), so a plugin of class
		// a.b.MyPlugin matches only "a.b.MyPlugin"; an empty name returns null without scanning.
		if (!TextUtil.isEmpty(permissionPluginStr)) {
			for (int i = 0; i < plugins.size(); i++) {
				BasePlugin plugin = plugins.get(i);
				if (plugin.getClass().getName().equals(permissionPluginStr)) {
					// A name match that is not a FragmentPlugin is skipped and the scan goes on,
					// so the first matching FragmentPlugin in list order wins.
					if (plugin instanceof FragmentPlugin) {
						return (FragmentPlugin) plugin;
					}
				}

			}
		}
		return null;
	}

	@Override
	public boolean isNeedShowLoading() {
		if (fragmentPlugin != null) {
			// 如果有一个返回不显示的就是不显示
			if (!fragmentPlugin.isNeedShowLoading()) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (fragmentPlugin != null) {
			WebResourceResponse response = fragmentPlugin
					.shouldInterceptRequest(view, url);
			if (response != null) {
				return response;
			}
		}
		return null;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view,
			WebResourceRequest request) {
		if (fragmentPlugin != null) {
			WebResourceResponse response = fragmentPlugin
					.shouldInterceptRequest(view, request);
			if (response != null) {
				return response;
			}
		}
		return null;
	}

	@Override
	public void onProgressChanged(int newProgress) {
		if (fragmentPlugin != null) {
			fragmentPlugin.onProgressChanged(newProgress);
		}
	}

	@Override
	public int shouldOverrideUrlLoading(WebView view, String url) {

		if (fragmentPlugin != null) {
			int result = fragmentPlugin.shouldOverrideUrlLoading(view, url);
			// 0 means no decision; any other value from the plugin is passed through unchanged.
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	@Override
	public boolean onBackPressed() {
		boolean needChange = false;

		// Plugins are asked in list order and the loop ends at the first true, so later plugins
		// never see a back press already consumed.
		for (int i = 0; i < mPluginList.size(); i++) {
			BasePlugin plugin = mPluginList.get(i);
			if (plugin instanceof PluginCommonListener) {
				PluginCommonListener commonListener = (PluginCommonListener) plugin;
				if (commonListener.onBackPressed()) {
					needChange = true;
					break;
				}
			}
		}
		return needChange;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPageFinished(view, url);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		boolean needChange = false;
		// Same first-true-wins order as onBackPressed.
		for (int i = 0; i < mPluginList.size(); i++) {
			BasePlugin plugin = mPluginList.get(i);
			if (plugin instanceof PluginCommonListener) {
				PluginCommonListener commonListener = (PluginCommonListener) plugin;
				if (commonListener.handleMessage(message)) {
					needChange = true;
					break;
				}
			}
		}
		return needChange;
	}

	@Override
	public void onPluginDestory() {
		if (fragmentPlugin != null) {
			fragmentPlugin.onPluginDestory();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean needChange = false;
		// The first plugin to return true ends the loop, so if two plugins accept the same request
		// code, only the earlier one in the list gets the result.
		for (int i = 0; i < mPluginList.size(); i++) {
			BasePlugin plugin = mPluginList.get(i);
			if (plugin instanceof PluginCommonListener) {
				PluginCommonListener commonListener = (PluginCommonListener) plugin;
				if (commonListener.onActivityResult(requestCode, resultCode,
						data)) {
					needChange = true;
					break;
				}
			}
		}
		return needChange;
	}

	@Override
	public boolean onCloseActivity() {
		if (fragmentPlugin != null) {
			return fragmentPlugin.onCloseActivity();
		}
		return false;
	}

	@Override
	public void onActivityCreated() {
		if (fragmentPlugin != null) {
			fragmentPlugin.onActivityCreated();
		}
	}
}
