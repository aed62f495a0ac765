/*
 * Builds the two upgrade-check POST requests against the host read from MoEnvironment and sends
 * each one through the inherited mVolleyMethodImpl. Each method returns the resulting HttpResponse
 * to its caller without looking at it. fetchNewVersion sends only the device type, and
 * fetchUpgradeInfo also sends the installed version name. releaseRequest cancels pending requests
 * by the same URL strings the requests are built with.
 */
package com.garnonia.mo.client.module.momycenter.httpmanger;

import android.support.v4.util.ArrayMap;

import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.Map;

public class SettingHttpManager extends BaseHttpManager {

	/**
	 * Read once when the class loads, so both URLs below keep this host even if MoEnvironment
	 * reports a different one later.
	 */
	private static final String HOST = MoEnvironment.getInstance().getMoHost();
	// 请求新版信息的服务器地址
	private static final String URL_FETCH_NEW_VERSION_FOR_UAT = HOST + "/mo/beta/clientUpgrade/getNewClient.do";
	private static final String URL_FETCH_UPGRADE_INFO_FOR_UAT = HOST + "/mo/beta/clientUpgrade/getUpgradeInfo.do";

	/**
	 * 获取新版信息
	 */
	public HttpResponse fetchNewVersion() {
		HttpActionRequestEx httpRequest = new HttpActionRequestEx("POST",
				URL_FETCH_NEW_VERSION_FOR_UAT);
		httpRequest.setDataTransfersType(100);
		Map<String, Object> paramMap = new ArrayMap<String, Object>();
		paramMap.put("deviceType", "android");
		httpRequest.setParamData(paramMap);
		return mVolleyMethodImpl.sendSyncHttpRequest(httpRequest);
	}

	/**
	 * Same POST as fetchNewVersion, plus the installed app version as deviceVersion; the raw
	 * response is returned unchecked.
	 */
	public HttpResponse fetchUpgradeInfo() {
		HttpActionRequestEx httpRequest = new HttpActionRequestEx("POST",
				URL_FETCH_UPGRADE_INFO_FOR_UAT);
		httpRequest.setDataTransfersType(100);
		Map<String, Object> paramMap = new ArrayMap<String, Object>();
		paramMap.put("deviceType", "android");
		paramMap.put("deviceVersion", UpgradeAppUtil.getAppVersionName());
		httpRequest.setParamData(paramMap);
		return mVolleyMethodImpl.sendSyncHttpRequest(httpRequest);
	}

	@Override
	protected void releaseRequest() {
		// Removal is keyed by URL, so these must stay the exact strings passed to
		// HttpActionRequestEx in the two fetch methods.
		VolleyMethod.getInstance().removeRequest(URL_FETCH_NEW_VERSION_FOR_UAT);
		VolleyMethod.getInstance().removeRequest(URL_FETCH_UPGRADE_INFO_FOR_UAT);
	}

}
