/*
 * Runs a request through a shared GroupSettingHttpManager inside a Runnable handed to
 * BackgroundHandler.execute, and reports the outcome to a MyHttpSimpleListener. The two getServer
 * overloads first point that shared manager at a host: the Mo host, or the meeting host when a
 * type argument is given. They then pass the raw response string to onHttpFinish, which parses it
 * into the listener's type. getServerForPublicAccount skips the host step and uses the
 * public-account fetch and parse path, and any failure becomes a HttpError passed to onError.
 */
package com.garnonia.mo.client.commons.https.imhttp.base;

import android.content.Context;

import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mochat.httpmanger.GroupSettingHttpManager;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.volley.base.BaseRequest;
import com.pingan.mo.volley.volley.base.HttpError;

public class DimissionHttpManager {
	private static final String TAG = DimissionHttpManager.class.getSimpleName();
	/**
	 * Read once when the class is initialised, so a later change of the environment's meeting host
	 * is not seen through this constant.
	 */
	public static final String MEETING_HOST = MoEnvironment.getInstance().getMeetingHost();
	GroupSettingHttpManager groupSettingHttpManager;
	/**
	 * Creates one shared instance on the first call and returns it afterwards; the context only
	 * matters on that first call, and the constructor does not use it.
	 */
	public static DimissionHttpManager getInstance(Context context){
		if (DimissionHttpManagerInstance.INSTANCE== null){
			DimissionHttpManagerInstance.INSTANCE = new DimissionHttpManager(context);
		}
		return DimissionHttpManagerInstance.INSTANCE;
	}
	private static class DimissionHttpManagerInstance{
		private static DimissionHttpManager INSTANCE;
	}
	public DimissionHttpManager(Context context){
		groupSettingHttpManager = new GroupSettingHttpManager();
	}


	
	public void getServer(final MyHttpSimpleListener myHttpSimpleListener,final BaseRequest baseRequest,final String url){
		PALog.d(TAG, "baseRequest"+baseRequest.toString()+" url"+url);
		// The host lives on the shared manager and is set on the caller's thread before the task
		// is queued. Every later request on this instance, including getServerForPublicAccount,
		// sees that host until the next setHost.
		groupSettingHttpManager.setHost(MoEnvironment.getInstance().getMoHost());
		BackgroundHandler.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception thrown from onHttpFinish, including one from the subclass's own
					// result handler, also lands in the catch below, so a listener can receive a
					// result and then onError.
					String http = groupSettingHttpManager.getHttp(url, baseRequest);
					myHttpSimpleListener.onHttpFinish(http);
				} catch (Exception e) {
					// A MessagingException reaches the listener with its own code; any other exception
					// reaches it as HTTP_FAILED.
					if(e instanceof MessagingException){
						myHttpSimpleListener.onError(getFailedError((MessagingException) e), e.getMessage());
						PALog.d(TAG, "error"+((MessagingException) e).getErrorCode());
					}else{
						myHttpSimpleListener.onError(HttpError.getHttpError(HttpError.CodeType.HTTP_FAILED), e.getMessage());
					}
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Does not call setHost, so the request goes to whatever host the shared manager last held.
	 * The response is routed through onHttpFinishForPublicAccount, whose status-code rules differ
	 * from onHttpFinish.
	 */
	public void getServerForPublicAccount(final MyHttpSimpleListener myHttpSimpleListener,final BaseRequest baseRequest,final String url){
		PALog.d(TAG, "baseRequest"+baseRequest.toString()+" url"+url);
		BackgroundHandler.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String http = groupSettingHttpManager.getHttpForPublicAccount(url, baseRequest);
					myHttpSimpleListener.onHttpFinishForPublicAccount(http);
				} catch (Exception e) {
					if(e instanceof MessagingException){
						myHttpSimpleListener.onError(getFailedError((MessagingException) e), e.getMessage());
					}else{
						myHttpSimpleListener.onError(HttpError.getHttpError(HttpError.CodeType.HTTP_FAILED), e.getMessage());
					}
					e.printStackTrace();
					if(e instanceof MessagingException){
						PALog.d(TAG, "error"+((MessagingException) e).getErrorCode());
					}
				}
			}
		});
	}
	/**
	 * The type argument is never read; passing any value selects MEETING_HOST instead of the Mo
	 * host.
	 */
	public void getServer(final MyHttpSimpleListener myHttpSimpleListener,final BaseRequest baseRequest,final String url, int type){
		PALog.d(TAG, "baseRequest"+baseRequest.toString()+" url"+url);
		groupSettingHttpManager.setHost(MEETING_HOST);
		BackgroundHandler.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String http = groupSettingHttpManager.getHttp(url, baseRequest);
					myHttpSimpleListener.onHttpFinish(http);
				} catch (Exception e) {
					if(e instanceof MessagingException){
						myHttpSimpleListener.onError(getFailedError((MessagingException) e), e.getMessage());
						PALog.d(TAG, "error"+((MessagingException) e).getErrorCode());
					}else{
						myHttpSimpleListener.onError(HttpError.getHttpError(HttpError.CodeType.HTTP_FAILED), e.getMessage());
					}
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Keeps the server's own error code and message rather than mapping them to a generic
	 * CodeType.
	 */
	private HttpError getFailedError(MessagingException e) {
		return	new HttpError(e.getErrorCode(), e.getMessage());
	}

}
