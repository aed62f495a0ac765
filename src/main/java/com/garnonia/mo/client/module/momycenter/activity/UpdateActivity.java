/*
 * Shows a screen titled "版本更新". onCreate sets the layout, then runs initView, initEvent and
 * initData in that order, though the last two have empty bodies. The static action method starts
 * the screen with no extras.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;

@Instrumented
public class UpdateActivity extends BackActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initView();
		initEvent();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		setTitle("版本更新");
	}

	private void initEvent() {

	}


	private void initData() {

	}
	
	public static void action(Activity activity){
		Intent intent = new Intent(activity,UpdateActivity.class);
		activity.startActivity(intent);
	}

}
