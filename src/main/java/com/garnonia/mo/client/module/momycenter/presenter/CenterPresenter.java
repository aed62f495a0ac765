/*
 * Turns the raw upgrade responses from SettingHttpManager into parsed result beans, through a
 * lazily created singleton. Each call builds a fresh SettingHttpManager and sends its request. The
 * body is accepted only when the status is 200, the response is an HttpActionResponse, the body
 * text is non-empty, Gson parses it and the result code is in the accepted set. Every other
 * outcome returns null, so callers need only a null check.
 */
package com.garnonia.mo.client.module.momycenter.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garnonia.mo.client.module.momycenter.httpmanger.SettingHttpManager;
import com.garnonia.mo.client.plugin.upgrade.bean.BetaUpgradeResult;
import com.garnonia.mo.client.plugin.upgrade.bean.NewVersionResult;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;

public class CenterPresenter {
	/**
	 * Declared volatile so that the double-checked creation in getInstance hands other threads a
	 * fully constructed instance.
	 */
	private static volatile CenterPresenter mCenterPresenter;

	public static CenterPresenter getInstance() {
		if (mCenterPresenter == null) {
			synchronized (CenterPresenter.class) {
				if (mCenterPresenter == null) {
					mCenterPresenter = new CenterPresenter();
				}
			}
		}
		return mCenterPresenter;
	}

	/**
	 * 获取最新版本的信息
	 */
	public NewVersionResult fetchNewVersion() {
		SettingHttpManager httpManager = new SettingHttpManager();
		HttpResponse response = httpManager.fetchNewVersion();
		if (null != response && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
			Object responseData = ((HttpActionResponse) response).getResponseData();
			// The body must be a String; any other payload type makes this cast throw.
			String resultStr = (String) responseData;
			PALog.i("CenterPresenter", "fetchNewVersion: " + resultStr);
			if (!TextUtils.isEmpty(resultStr)) {
				Gson json = new Gson();
				NewVersionResult result;
				try {
					result = json.fromJson(resultStr, NewVersionResult.class);
				} catch (JsonParseException e) {
					return null;
				}
				// Only code 401301 is accepted here; a parsed result with any other code, 401302
				// included, still returns null.
				if (null != result && 401301 == result.getResultCode()) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * 获取是否需要升级的说明信息
	 */
	public BetaUpgradeResult fetchUpgradeInfo() {
		SettingHttpManager httpManager = new SettingHttpManager();
		HttpResponse response = httpManager.fetchUpgradeInfo();
		if (null != response && 200 == response.getStateCode() && response instanceof HttpActionResponse) {
			Object responseData = ((HttpActionResponse) response).getResponseData();
			String resultStr = (String) responseData;
			PALog.i("CenterPresenter", "fetchUpgradeInfo: " + resultStr);
			if (!TextUtils.isEmpty(resultStr)) {
				Gson json = new Gson();
				BetaUpgradeResult result;
				try {
					result = json.fromJson(resultStr, BetaUpgradeResult.class);
				} catch (JsonParseException e) {
					return null;
				}
				// 只接受这两种结果码
				if (null != result
						&& (401301 == result.getResultCode() ||
								401302 == result.getResultCode())) {
					return result;
				}
			}

		}

		return null;
	}
}
