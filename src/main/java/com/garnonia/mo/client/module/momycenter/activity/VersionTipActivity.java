/*
 * Shows the app's version status text, loaded off the main thread. onCreate finds the text view
 * and starts VersionTipTask, which reuses UpgradeData cached on UpgradeAppManager or else fetches
 * and parses it over HTTP. The task fills a UiData with either a display line or an error message.
 * setUiData shows the line, or toasts the error and closes the screen. onDestroy cancels the task
 * so its result is not delivered after the screen closes.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeInfoResult;
import com.garnonia.mo.client.plugin.upgrade.http.UpgradeHttpManager;

@Instrumented
public class VersionTipActivity extends BackActivity{
	/**
	 * A non-empty error takes priority over line1 in setUiData.
	 */
	private static class UiData{
		String error;
		CharSequence line1;
	}
	
	public static void actionStart(Context context){
		Intent i = new Intent(context,VersionTipActivity.class);
		context.startActivity(i);
	}
	
	private VersionTipTask task;
	private TextView text1View;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_tip);
		setTitle(R.string.setting_about_update_version);
		
		text1View = (TextView)findViewById(R.id.text1);
		
		loadData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	private void setUiData(UiData data){
		// Ignores updates while closing, such as the second delivery after an error has already
		// finished the activity.
		if(isFinishing()){
			return;
		}
		if(!TextUtils.isEmpty(data.error)){
			Toast.makeText(this, data.error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		text1View.setText(data.line1);
	}
	
	private void loadData(){
		// The task is kept so onDestroy can cancel it; executeParallel runs it on the thread-pool
		// executor instead of the serial one.
		task = new VersionTipTask(getApplicationContext());
		AsyncTaskCompat.executeParallel(task);
	}
	
	private class VersionTipTask extends AsyncTask<String, UiData, UiData>{
		private Context context;
		
		public VersionTipTask(Context context){
			this.context = context;
		}
		
		@Override
		protected UiData doInBackground(String... params) {
			UiData data = new VersionTipActivity.UiData();
			
			UpgradeData upgradeData = UpgradeAppManager.getInstance().upgradeData;
			if(upgradeData==null) {
				UpgradeInfoResult upgradeInfoResult = new UpgradeHttpManager().getNewVersionInfo();
				upgradeData = UpgradeAppManager.getInstance().parseNewVersionResponse(upgradeInfoResult);
			}
			if(upgradeData !=null) {
				// A state of 2 shows a fixed resource line; otherwise a non-empty prompt is shown,
				// and with neither the result is an error.
				if(2 == upgradeData.upgradeState) {
					data.line1=getString(R.string.setting_version_tip_line1);
				} else if(!TextUtils.isEmpty(upgradeData.prompt)){
					data.line1 = upgradeData.prompt;
				} else{
					data.error = context.getString(R.string.setting_version_tip_error);
				}
				// The same UiData is published and also returned, so setUiData runs twice with it;
				// on error the first run finishes the activity and the second stops at the
				// isFinishing check.
				publishProgress(data);
			}else{
				// When no data comes from either the cache or the fetch, the error is reported
				// only through onPostExecute.
				data.error = context.getString(R.string.setting_version_tip_error);
			}
			return data;
		}

		@Override
		protected void onProgressUpdate(UiData... values) {
			setUiData(values[0]);
		}

		@Override
		protected void onPostExecute(UiData result) {
			setUiData(result);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(task!=null){
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so setUiData is
			// not reached from the result.
			task.cancel(true);
		}
	}
}
