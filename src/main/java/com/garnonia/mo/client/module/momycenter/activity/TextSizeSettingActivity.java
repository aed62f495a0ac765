/*
 * Lets the user pick a per-user chat text size from three radio buttons and saves the choice.
 * initView reads the stored value from shared preferences under a file named "text_size_" plus the
 * current username, defaulting to "textsize_mid". It marks the matching button with a check icon
 * and checks it, and only then attaches the listener. A change logs an analytics event, writes the
 * chosen button's tag back under the same file and key, returns RESULT_OK and closes the screen.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;

/**
 * 文字大小设置界面
 * 
 */
@Instrumented
public class TextSizeSettingActivity extends BackActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds the three size buttons; its listener is attached last in initView.
	 */
	private RadioGroup radioGroup;

	public static void actionStart(Activity activity) {
		Intent i = new Intent(activity, TextSizeSettingActivity.class);
		activity.startActivity(i);
	}

	/**
	 * The caller receives RESULT_OK once a size has been picked and saved.
	 */
	public static void actionStartForResult(Activity activity, int request) {
		Intent intent = new Intent(activity, TextSizeSettingActivity.class);
		activity.startActivityForResult(intent, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());		
		super.onCreate(savedInstanceState);
		initView();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		setContentView(R.layout.textsize_choice);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// The return value is discarded; the stored preference is read directly below instead.
		TextSizeUtil.getTextSize(this);
		String textSize = (String) SharedPreferencesUtil
				.getValue(
						this,
						"text_size_"
								+ PMDataManager.getInstance().getUsername(),
						"textsize",
						"textsize_mid");
		RadioButton rbutton;
		if ("textsize_mid".equals(textSize)) {
			rbutton = (RadioButton) findViewById(R.id.radio1);
		} else if ("textsize_big".equals(textSize)) {
			rbutton = (RadioButton) findViewById(R.id.radio2);
		} else if ("textsize_biger".equals(textSize)) {
			rbutton = (RadioButton) findViewById(R.id.radio3);
		} else {
			rbutton = (RadioButton) findViewById(R.id.radio1);
		}
		// Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, expects the drawable to already have bounds.
		Drawable drawable = getResources().getDrawable(R.drawable.select_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rbutton.setCompoundDrawables(null, null, drawable, null);
		// Checking before the listener is attached keeps this initial selection from saving,
		// logging and finishing the activity at once.
		rbutton.setChecked(true);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The button's tag, not its view id, carries the size key that gets logged and stored.
		RadioButton rbutton = (RadioButton) findViewById(group
				.getCheckedRadioButtonId());
		String tag = rbutton.getTag().toString();
		if ("textsize_mid".equals(tag)) {
			MoTCAgent.onEvent(this, getString(R.string.event_user_center),
					getString(R.string.label_user_setting_general_mediddle));
		} else if ("textsize_big".equals(tag)) {
			MoTCAgent.onEvent(this, getString(R.string.event_user_center),
					getString(R.string.label_user_setting_general_big));
		} else if ("textsize_biger".equals(tag)) {
			MoTCAgent.onEvent(this, getString(R.string.event_user_center),
					getString(R.string.label_user_setting_general_large));
		}
		// Stores the tag object itself; initView reads the same file and key back as a String and
		// compares it with the three size keys.
		SharedPreferencesUtil.setValue(this,
				"text_size_"
						+ PMDataManager.getInstance().getUsername(),
				"textsize", rbutton.getTag());
		PALog.i("onCheckedChanged", " onDestroy");
		setResult(Activity.RESULT_OK);
		finish();
	}

}
