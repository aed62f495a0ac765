/*
 * Shows the stored login user's phone number, split into 3-4-4 groups when it has at least 11
 * characters, and opens the old-phone verification screen from onClickChangePhone.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.VerifyOldPhoneActivity;
import com.pingan.core.im.utils.SharedPreferencesUtil;

@Instrumented
public class ReplacePhone extends BackActivity {
	private TextView oldPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repalce_phone);
		initView();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	private void initView() {
		oldPhone = (TextView) findViewById(R.id.tv_old_phone);
	}
	
	private void initData() {
		// Empty when no user is stored, and the view then keeps its layout text.
		String customId = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user", "");
		if (!TextUtils.isEmpty(customId)) {
			// 不足11位的号码不分段显示
			if (customId.length() >= 11) {
				String phone1 = customId.substring(0, 3);
				String phone2 = customId.substring(3, 7);
				String phone3 = customId.substring(7, 11);
				customId = phone1+" "+phone2+" "+phone3;
			}
			oldPhone.setText(customId);
		}
	}
	
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ReplacePhone.class));
	}
	
	public void onClickChangePhone(View v) {
		VerifyOldPhoneActivity.start(this);
	}
}
