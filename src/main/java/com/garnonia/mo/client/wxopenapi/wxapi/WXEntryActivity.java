/*
 * Shows the user the outcome of a WeChat share and then closes. onCreate builds and registers an
 * IWXAPI, then passes the launching intent to handleIntent with this activity as the handler;
 * onNewIntent does the same for later intents. The SDK reports the outcome through onResp, which
 * turns the error code into a toast and finishes. The lifecycle overrides wrap the super calls in
 * ActivityInfo trace calls.
 */
package com.garnonia.mo.client.wxopenapi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.wxopenapi.wxshare.Constants;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

@Instrumented
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);

        // The api field is set only here, and onNewIntent uses it, so onNewIntent depends on
        // onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);

		// handleIntent reads the intent and calls back onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this new intent instead of the one that
		// first launched the activity.
		setIntent(intent);
    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
    String result = "";
    // Only OK, user cancel and auth denied have their own messages; every other code falls to the
    // generic wx_share_return text.
    switch (resp.errCode) {
      case BaseResp.ErrCode.ERR_OK:
        result = getString(R.string.wx_share_success);
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        result = getString(R.string.wx_share_cancel);
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        result = getString(R.string.wx_share_refuse);
        break;
      default:
        result = getString(R.string.wx_share_return);
        break;
    }

      Toast.makeText(this, result, Toast.LENGTH_LONG)
              .show();
    // The activity does nothing but show the result, so it closes as soon as the toast is queued.
    finish();
	}
	@Override
	public void finish() {
		super.finish();
		// The finish is recorded after super.finish, so closes made by onResp are traced too.
		ActivityInfo.finishActivity(this.getClass().getName());
	}
	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		ActivityInfo.resumeActivity(this.getClass().getName(),this.getClass().getName());
		super.onResume();
		ActivityInfo.endResumeTrace(this.getClass().getName());
	}

	@Override
	public void onStart() {
		ActivityInfo.onStartTrace(this.getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(this.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityInfo.stopActivity();
	}
}
