/*
 * Shows an invite QR code and the app's version. onCreate picks the page address for the current
 * environment, and initView encodes it into a square QR bitmap. A background task reads the
 * package version and writes it into the version label on success. The top-right image opens the
 * recommend-friend share window.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.QrUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.share.ShareUtil;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;

/**
 * 推薦好友
 */
@Instrumented
public class InviteActivity extends BackActivity {

	private TextView currentVersionView;
	private MoAsyncTask.Tracker tracker;
	private ImageView qrcode;
	private String HOST = "";
	/**
	 * Overwritten in onCreate by every environment branch before initView uses it.
	 */
	private String URL = "/happy/mo.html";
	private Bitmap logo;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, InviteActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// Production, UAT and every other environment each get their own address. The choice must
		// be made before initView, because the QR code is built from URL there.
		if (MoEnvironment.getInstance().isProduce()) {
			URL = "https://ssl.example/app/pamo/prd/pamo.html";
		} else if (MoEnvironment.getInstance().isUat()) {
			URL = "https://ssl.example/app/pamo/test-prd/pamo.html";
		} else {
			URL = "http://cdn.example/app_series/pamo/stg/pamo_stg.html";
		}
		
		initView();
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	/**
	 * 界面初始化方法
	 */
	private void initView() {
		setContentView(R.layout.me_invite_mo);
		setTitle(getResources().getString(R.string.recommend_hiteam));
		qrcode = (ImageView) findViewById(R.id.qrcode);
		// Width and height both come from the same dimension, so the code is square.
		Bitmap bitmap = QrUtils.createQrCode(this, URL ,(int)this.getResources().getDimension(R.dimen.dimensional_code_width),(int)this.getResources().getDimension(R.dimen.dimensional_code_width));
		qrcode.setImageBitmap(bitmap);
		setHeadRightView();
		// Started with executeParallel; onSuccess writes its result into currentVersionView.
		LoadVersionTask task = new LoadVersionTask(tracker);
		task.executeParallel();
		currentVersionView = (TextView) findViewById(R.id.current_version);
	}

	/**
	 * 头布局右侧更多
	 */
	private void setHeadRightView() {
		setRightImageVisibility(View.VISIBLE);
		setRightImage(R.drawable.more_dot_right);
	}

	@Override
	public void onClickRightImage(View v) {
		ShareUtil.showRecommendFriendShareWindow(InviteActivity.this);
	}

	private class LoadVersionTask extends MoAsyncTask<Void, Void, String> {

		public LoadVersionTask(MoAsyncTask.Tracker tracker) {
			super(tracker);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Builds versionName, then the environment's append string, then the versionCode in
			// brackets on stg only. For versionName 2.1.0 and code 35 on stg, the text is 2.1.0,
			// the appended text, then "(35)".
			StringBuilder sb = new StringBuilder(50);
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				sb.append(info.versionName);
				sb.append(MoEnvironment.getInstance().getAppendString());
				if (MoEnvironment.getInstance().isStg()) {
					sb.append("(").append(info.versionCode).append(")");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			return sb.toString();
		}

		@Override
		protected void onSuccess(String versionName) {
			// The version text fills the placeholder of the about-version string resource.
			currentVersionView.setText(getString(R.string.setting_about_versioninfo, versionName));
		}

	}

}
