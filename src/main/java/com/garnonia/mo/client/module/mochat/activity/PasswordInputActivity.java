/*
 * Asks for a numeric group password on a custom digit keyboard. When the entered digits equal the
 * expected password, it runs a prepared group-join task with the given JSON. The join task is
 * handed over through a static field set by actionStart just before the activity starts. That
 * field is shared by every instance and holds whatever task the last actionStart call supplied. A
 * wrong entry switches the input and tip into an error state, which the next key press reverts.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.httpmanger.JoinInImGroupTask;
import com.garnonia.mo.client.widgets.views.DigitsKeyboardTextView;
import com.garnonia.mo.client.widgets.views.DigitsKeyboardView;

@Instrumented
public class PasswordInputActivity extends BackActivity implements DigitsKeyboardTextView.Callback, DigitsKeyboardView.Callback {

	protected DigitsKeyboardTextView digitsKeyboardTextView;
	private DigitsKeyboardView digitsKeyboardView;
	private int groupType;

	private boolean noAddChar;
	private TextView tipView;
	private String pwd;
	private static JoinInImGroupTask mJoinInImGroupTask;
	private String json;
	private static final String JOININIMGROUPTASK = "JoinInImGroupTask";
	private static final String PWD = "password";
	private static final String JSON = "jsonDate";
	protected String groupJid;
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	public static void actionStart(Context cxt,String pwd,String json, JoinInImGroupTask joinInImGroupTask) {
		final Intent intent = new Intent(cxt, PasswordInputActivity.class);
		Bundle bundle = new Bundle();
		mJoinInImGroupTask = joinInImGroupTask;
		bundle.putString(PWD, pwd);
		bundle.putString(JSON, json);
		intent.putExtras(bundle);
		cxt.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_input);
		setTitle(R.string.im_group_password);
		pwd = getIntent().getStringExtra(PWD);
		json = getIntent().getStringExtra(JSON);
		digitsKeyboardView = (DigitsKeyboardView) findViewById(R.id.keyboard_container);
		digitsKeyboardTextView = (DigitsKeyboardTextView) findViewById(R.id.keyboard_inputed_text_container);
		digitsKeyboardView.setCallback(this);
		digitsKeyboardTextView.setCallback(this);
		tipView = (TextView)findViewById(R.id.tip);
		tipView.setText(getNormalResId());
		tipView.setTextSize(17);
		
		ActivityInfo.endTraceActivity(getClass().getName());

	}

	@Override
	public void onAddChar(String c) {
		// Key presses are ignored while onFinish is checking the entered code.
		if(noAddChar){
			return;
		}else{
			// Any key press after a wrong entry restores the normal tip before the character is
			// applied.
			change2Normal();
			digitsKeyboardTextView.onAddChar(c);
		}
	}

	@Override
	public void onDeleteChar() {
		if(noAddChar){
			return ;
		}else{
			change2Normal();
			digitsKeyboardTextView.onDeleteChar();
		}
	}

	@Override
	public void onFinish(String inputedText) {
		noAddChar = true ;
		// An empty or missing expected password never matches, so the join task cannot start
		// without one.
		if(!TextUtils.isEmpty(pwd)&&pwd.equals(inputedText)){
			//密码正确，加入群聊
			try {
				// If starting the task throws, an error toast is shown; either way the activity
				// closes.
				mJoinInImGroupTask.executeParallel(json);
				PasswordInputActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.group_detail_joining_error, Toast.LENGTH_LONG).show();
				PasswordInputActivity.this.finish();
			}
		}else{
			digitsKeyboardTextView.setModeError();
			tipView.setText(R.string.password_input_error);
			tipView.setTextColor(Color.RED);
		}
		// Input is enabled again after a mismatch so the user can retry.
		noAddChar = false ;
	}
	
	/**
	 * Supplies the tip text used at start and when leaving error mode; it is public and non-final,
	 * so a subclass can override it.
	 */
	public int getNormalResId(){
		return R.string.password_input_tip;
	}

	private void change2Normal() {
		// Resets only when the input view is in error mode, so normal typing leaves the tip
		// untouched.
		if(digitsKeyboardTextView.isModeError()){
			tipView.setText(getNormalResId());
			tipView.setTextColor(getResources().getColor(R.color.text_thin2));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
			// Cancels any tasks registered with this activity's tracker.
			tracker.cancellAllInterrupt();
	}
}
