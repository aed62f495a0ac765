package com.garnonia.mo.client.module.moworkmain.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.business.preference.Preferences;

/**
 * 应用中心编辑指南页
 * 
 */
@Instrumented
public class WorkMainEditGuideActivity extends Activity implements  View.OnClickListener  {
	
	//根布局
	private View rootView ;
	//我知道了
	private View ikonw;
	
	/**
	 * The container whose top margin is changed when there is no advertisement.
	 */
	private LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_workmain_editguide);
		//系统通知栏染色
		CommStatusBarUtil.setColor(WorkMainEditGuideActivity.this, getResources().getColor(R.color.color_353535));
		// Runs after setContentView, because initView looks up views from that layout.
		initView();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	@Override
	public void finish() {
		super.finish();
		// Finishing is reported after super.finish, so the trace records it only once the finish
		// request has been made.
		ActivityInfo.finishActivity(getClass().getName());
	}
	
	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(getClass().getName());
		super.onPause();
	}

	
	@Override
	public void onResume() {
		// 定义当前activity到页面信息
		String activityName = getClass().getName();
		// The class name is passed both as the activity and as the page name.
		ActivityInfo.resumeActivity(activityName,
				activityName);
		super.onResume();
		ActivityInfo.endResumeTrace(getClass().getName());
	}

	@Override
	public void onStart() {
		// The start trace uses the simple class name, while the other callbacks use the full name.
		ActivityInfo.onStartTrace(getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(getClass().getSimpleName());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ActivityInfo.stopActivity();
	}

	
	private void initView(){	
		rootView = findViewById(R.id.work_main_mask_root);
		ikonw = findViewById(R.id.i_know);
		ll = (LinearLayout)findViewById(R.id.tu3);
		ikonw.setOnClickListener(this);
		// The root also closes the page, so a tap anywhere on the overlay dismisses it.
		rootView.setOnClickListener(this);
		if (TextUtil.isEmpty(Preferences.Factory.getInstance(this).getAdvertisement())){
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)ll.getLayoutParams();
			// topMargin is in pixels, so 300 is applied as raw pixels and is not scaled by screen
			// density.
			params.topMargin = 300;
			ll.setLayoutParams(params);
		}
		
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.i_know:
		// Both ids share one branch; either tap ends the page through finish.
		case R.id.work_main_mask_root:
			finish();
			break;

		default:
			break;
		}
	}
}
