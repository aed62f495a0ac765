/*
 * Lets the user pick a sex on a screen started for result and returns it under the SEX extra: "2"
 * for male, "1" for female. The earlier choice is read from preferences keyed by the phone passed
 * in. Selections toggle with at most one active, and the Done text in the title bar stays grey and
 * unclickable until one is chosen.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.pingan.core.im.utils.SharedPreferencesUtil;

@Instrumented
public class SetSexActivity extends BackActivity implements View.OnClickListener{
	
	public static final String PHONE = "phone";
	public static final String SEX = "sex";
	
	private ImageView ivMale;
	private ImageView ivFemale;
	/**
	 * At most one of the two flags is true; both false means nothing is chosen.
	 */
	private boolean isMale = false;
	private boolean isFemale = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sex);
		initView();
		initEvent();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	private void initView(){
		setTitle();
		ivMale = (ImageView) findViewById(R.id.iv_male);
		ivFemale = (ImageView) findViewById(R.id.iv_female);
	}
	
	private void setTitle(){
		setTitle(getResources().getString(R.string.set_sex));
		setRightTextVisibility(View.VISIBLE);
		setRightText(getResources().getString(R.string.done));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// Starts grey; setRightTextColor() switches it once a choice exists.
		setRightTextColor(Color.parseColor("#cccccc"));
	}
	
	private void initEvent(){
		ivMale.setOnClickListener(this);
		ivFemale.setOnClickListener(this);
		// Done cannot be tapped until a sex is selected.
		rightTextView.setClickable(false);
	}
	
	private void initData(){
		String phone = getIntent().getStringExtra(PHONE);
		// The key is "userSex" plus the phone extra. "1" preselects female, "2" preselects male,
		// and any other value leaves both unselected.
		String sex = (String) SharedPreferencesUtil.getValue(this, "userInfo", "userSex" + phone, "");
		if ("1".equals(sex)){
			// chooseFemale toggles, so this selects female only because both flags start false.
			chooseFemale();
		}else if("2".equals(sex)){
			chooseMale();
		}
	}
	
	@Override
	public void onClickRight(View v) {
		super.onClickRight(v);
		Intent intent = new Intent();
		if (isMale) {
			intent.putExtra(SEX, "2");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else if (isFemale) {
			intent.putExtra(SEX, "1");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else {
			intent.putExtra(SEX, "");
			setResult(Activity.RESULT_OK, intent);
		}
	}
	
	public static void start(Activity activity, String phone) {
		Intent intent = new Intent(activity, SetSexActivity.class);
		intent.putExtra(PHONE, phone);
		// 0x19a is 410; the caller's onActivityResult gets the SEX extra under that request code.
		activity.startActivityForResult(intent, 0x19a);
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v,this);
		switch (v.getId()) {
		case R.id.iv_male:
			chooseMale();
			break;
		case R.id.iv_female:
			chooseFemale();
			break;
		}
	}

	private void chooseMale(){
		// Tapping a selected icon deselects it, and selecting male clears female. For example,
		// with female chosen, tapping male turns male on and female off and enables Done; tapping
		// male again turns both off and greys Done.
		isMale = !isMale;
		if (isMale) {
			ivMale.setImageResource(R.drawable.sex_male_selected);
			if (isFemale) {
				isFemale = !isFemale;
				ivFemale.setImageResource(R.drawable.sex_female_unselect);
			}
		}else {
			ivMale.setImageResource(R.drawable.sex_male_unselect);
		}
		setRightTextColor();
	}
	
	private void setRightTextColor(){
		if (isMale || isFemale) {
			setRightTextColor(getResources().getColor(R.color.color_333333));
			rightTextView.setClickable(true);
		}else {
			setRightTextColor(getResources().getColor(R.color.color_cccccc));
			rightTextView.setClickable(false);
		}
	}
	
	private void chooseFemale(){
		// Same as chooseMale with the roles swapped: selecting female clears male.
		isFemale = !isFemale;
		if (isFemale) {
			ivFemale.setImageResource(R.drawable.sex_female_selected);
			if (isMale) {
				isMale = !isMale;
				ivMale.setImageResource(R.drawable.sex_male_unselect);
			}
		}else {
			ivFemale.setImageResource(R.drawable.sex_female_unselect);
		}
		setRightTextColor();
	}
}
