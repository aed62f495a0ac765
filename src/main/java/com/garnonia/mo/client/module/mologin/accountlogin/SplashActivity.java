/*
 * Routes app start: it collects any content shared in from another app, then opens the main screen
 * if an access token exists and the login screen otherwise.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.os.Bundle;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.util.OutSideShareUtil;
import com.pingan.core.im.client.app.PAIMApi;

@Instrumented
public class SplashActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		// Pictures or a video shared in from another app; MainActivity opens the share screen.
		OutSideShareUtil.getOutShareData(this);
		if (PAIMApi.getInstance().hasAccessToken()) {
			MainActivity.actionStart(this);
		} else {
			LoginActivity.start(this);
		}
		// Finished right after routing, so pressing back on the next screen does not return here.
		finish();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
}
