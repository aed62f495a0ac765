/*
 * Sends a POST request that syncs public account type versions and relays the outcome to a
 * caller-supplied HttpResult. The host is read from configuration under "PublicHost" once, when
 * the class loads, so the URL is fixed from then on. releaseRequest removes pending requests
 * registered under that same URL.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.commons.https.imhttp.base.MyHttpSimpleListener;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountAttentionRequestBean;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountSyncTypeBean;
import com.pingan.core.im.PAConfig;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.base.HttpError;
import com.pingan.mo.volley.volley.base.HttpResult;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

public class PublicAccountVolleyHttpManager extends BaseHttpManager {


	private static final String HOST = PAConfig.getConfig("PublicHost");


	private static final String URL_SYNC_PUBLIC_ACCOUNT_TYPE = HOST + "/hmp/pubAccountTypeVersion";

	@Override
	protected void releaseRequest() {
		VolleyMethod.getInstance().removeRequest(URL_SYNC_PUBLIC_ACCOUNT_TYPE);
	}

	public <T> void syncPublicAccountType(PublicAccountAttentionRequestBean attentionRequestBean, final HttpResult<T> result){
		HttpActionRequestEx requestEx = new HttpActionRequestEx("POST", URL_SYNC_PUBLIC_ACCOUNT_TYPE);
		requestEx.setDataTransfersType(100);
		requestEx.setParamData(attentionRequestBean.getMap());
		requestEx.setHandler(new Handler(Looper.getMainLooper()));
		requestEx.setHttpListener(new MyHttpSimpleListener<PublicAccountSyncTypeBean>() {
			@Override
			public void onHttpFinish(PublicAccountSyncTypeBean syncTypeBean) {
				// The cast to T is unchecked; if the caller's T does not match
				// PublicAccountSyncTypeBean, the failure shows up where the caller uses the value,
				// not here.
				result.onSuccess((T) syncTypeBean);
			}

			@Override
			public void onError(HttpError error, String errorDesc) {
				result.onError(error, errorDesc);
			}
		});
		mVolleyMethodImpl.sendAsyncHttpRequest(requestEx);
	}

}
