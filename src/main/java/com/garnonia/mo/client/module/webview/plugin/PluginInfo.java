package com.garnonia.mo.client.module.webview.plugin;

import java.io.Serializable;

/**
 * 插件信息：pluginName is the class name of a BasePlugin that X5WebViewFragment loads by
 * reflection. A plugin of type TYPE_FRAGMENT is not loaded; the fragment's own MainPlugin serves.
 */
public class PluginInfo implements Serializable {
	public static final int TYPE_FRAGMENT = 0;

	private final String pluginName;
	private final int pluginType;

	public PluginInfo(String pluginName, int pluginType) {
		this.pluginName = pluginName;
		this.pluginType = pluginType;
	}

	public String getPluginName() {
		return pluginName;
	}

	public int getPluginType() {
		return pluginType;
	}
}
