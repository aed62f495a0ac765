/*
 * Decides whether the time falls between 00:00 and 00:05 inclusive in the device time zone. The
 * static isCelebrateTime reads the device clock; the listener overload runs a GetTimeAyncTask that
 * takes the time from an HTTPS response's Date header, falls back to the device clock after a
 * failed request, and passes the boolean to the listener on success. A lazily created singleton
 * keeps the latest task and a shared Tracker, and releaseTask detaches the listener and cancels
 * that task.
 */
package com.garnonia.mo.client.commons.utils;

import com.bonree.agent.android.instrumentation.HttpInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.module.mofriend.listener.HappyBirthdayTimeListener;
import com.pingan.core.im.client.app.PAIMApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class ComTimeUtils {
	
	
	private GetTimeAyncTask timeAyncTask;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile ComTimeUtils comTimeUtils;
	
	public static ComTimeUtils getInstance(){
		if(comTimeUtils == null){
			synchronized (ComTimeUtils.class) {
				if(comTimeUtils == null){
					comTimeUtils = new ComTimeUtils();
				}
			}
		}
		return comTimeUtils;
	}
	
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	
	private ComTimeUtils() {
	}

	public static boolean isCelebrateTime() {
		Calendar calendar = Calendar.getInstance();
		int mon = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Only hour 0 with minute 0 to 5 passes: 00:05:59 gives true, 00:06:00 gives false.
		if (hour != 0 || minute < 0 || minute > 5) {
			return false;
		}
		return true;
	}

	public void isCelebrateTime(HappyBirthdayTimeListener listener) {
		// Each call overwrites the stored task, so releaseTask only reaches the most recently
		// started one.
		timeAyncTask = new GetTimeAyncTask(tracker,listener);
		timeAyncTask.executeParallel();
	}
	
	public void releaseTask(){
		if(timeAyncTask != null){
			// Clearing the listener first means onSuccess finds it null and calls nothing if the
			// task completes anyway.
			timeAyncTask.setTimeListener(null);
			timeAyncTask.cancel(true);
		}
	}
	
	@Instrumented
	private static class GetTimeAyncTask extends MoAsyncTask<Void, Void, Boolean>{

		private HappyBirthdayTimeListener timeListener;
		
		public GetTimeAyncTask(Tracker tracker,HappyBirthdayTimeListener timeListener) {
			super(tracker);
			this.timeListener = timeListener;
		}
		
		public void setTimeListener(HappyBirthdayTimeListener timeListener) {
			this.timeListener = timeListener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			URLConnection uc = null;
			try {
				URL url = new URL("https://www.baidu.com");
				uc = HttpInstrumentation.openConnection(url.openConnection());
				uc.connect();
				// getDate returns the Date header in milliseconds, or 0 when there is none; a 0
				// returns false at once without the device-clock fallback.
				long iWantedTimeZone = uc.getDate();
				if (iWantedTimeZone > 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(iWantedTimeZone);
					int mon = calendar.get(Calendar.MONTH) + 1;
					int date = calendar.get(Calendar.DATE);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					int sec = calendar.get(Calendar.SECOND);
					if (hour != 0 || minute < 0 || minute > 5) {
						return false;
					}
					return true;
				}else{
					return false;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (uc instanceof HttpURLConnection) {
					((HttpURLConnection) uc).disconnect();
				}
			}

			// Reached only after an exception; the device clock is trusted only if a network is
			// reported available, otherwise the answer is false.
			boolean netWorkAvailable = CommNetworkUtil.isNetworkAvailable(PAIMApi.getInstance()
					.getApplicationContext());
			if (netWorkAvailable) {
				return isCelebrateTime();
			}
			return false;
		}
	
		@Override
		protected void onSuccess(Boolean result) {
			super.onSuccess(result);
			if(timeListener != null){
				timeListener.onFinish(result);
			}
		}
		
	}
}
