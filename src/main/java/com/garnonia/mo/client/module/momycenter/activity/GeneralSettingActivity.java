/*
 * Settings screen whose only handled entry opens the text-size screen for a result. An OK result
 * sets a flag, and while that flag is set the back key starts the main activity through its login
 * launcher instead of just closing this screen.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.main.MainActivity;

/** 通用设置页面 **/
@Instrumented
public class GeneralSettingActivity extends BackActivity implements View.OnClickListener {

	/** “字体大小”选项的回调requestCode **/
	public static final int REQUESTCODE_TEXTSIZE = 1;

	/**
	 * Set by any OK result and never cleared for the life of this activity.
	 */
	private boolean isReCreatMainActivity = false;

	/**
	 * 启动方法
	 * 
	 * @param context
	 *            上下文
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, GeneralSettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 界面初始化方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		initView();
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	/**
	 * 控件初始化方法
	 */
	private void initView() {
		setTitle(getString(R.string.setting_general_setting));
		setContentView(R.layout.activity_generalsetting);
		findViewById(R.id.setting_textsize_container).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.setting_textsize_container:
			TextSizeSettingActivity.actionStartForResult(this, REQUESTCODE_TEXTSIZE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so an OK result from any request sets the flag;
		// cancelled results leave it as it was.
		if (RESULT_OK == resultCode) {
			isReCreatMainActivity = true;
		}
	}

	@Override
	public void onClickLeft(View v) {
		super.onClickLeft(v);
	}

	@Override
	public void onBackPressed() {
		// With the flag set, the main activity is started and super.onBackPressed is skipped, so
		// this screen is not finished here.
		if (isReCreatMainActivity) {
			MainActivity.actionStartForLogin(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
