/*
 * Registers the WeChat app ID on every broadcast it receives. The IWXAPI is created with a null
 * ID, and the ID is supplied at registration.
 */
package com.garnonia.mo.client.wxopenapi.wxshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister  extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 IWXAPI api = WXAPIFactory.createWXAPI(context, null);

	     // 将该app注册到微信
	     api.registerApp(Constants.APP_ID);
	}
}
