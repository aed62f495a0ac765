/*
 * Edits the current user's nickname and hands it back to the caller. actionStart launches the
 * screen for a result with a username extra, which initData stores; the edit box is instead
 * prefilled with the nickname held by PMDataManager. The clear icon empties the box. The right
 * title button validates the text: if it is empty, contains a space or is recognised as emoji, a
 * toast is shown and the screen stays open. Otherwise the nickname is saved to shared preferences,
 * returned under NAME with RESULT_OK, and the activity finishes.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.plugins.emoji.EmojiParser;

@Instrumented
public class UpdateUserNicknameActivity extends BackActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key for the username passed in by actionStart.
	 */
	public static final String USER_NAME = "user_name";
	/**
	 * Result extra key under which the accepted nickname is returned.
	 */
	public static final String NAME = "name";
	/**
	 * Preference file that, with CURRENT_USERNAME as key, receives the accepted nickname.
	 */
	public static final String CURRENT_LOGIN_USER ="current_login_user";
	public static final String CURRENT_USERNAME = "current_username";
	private EditText personalNameUpdate;

	private String username;
	private ImageView cleanName;

	public static void actionStart(Activity activity, int requestCode,
			String userName) {
		Intent intent = new Intent(activity, UpdateUserNicknameActivity.class);
		intent.putExtra(USER_NAME, userName);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		initTitleView();
		initView();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initData() {
		username = getIntent().getStringExtra(USER_NAME);
	}

	private void initView() {
		personalNameUpdate = (EditText) findViewById(R.id.set_nickname_update);
		personalNameUpdate.setText(PMDataManager.getInstance()
				.getUserInformation().getNickname());
		cleanName = (ImageView) findViewById(R.id.set_clean_update_name);

		cleanName.setOnClickListener(this);

		// Puts the cursor after the prefilled nickname so typing appends to it.
		personalNameUpdate.setSelection(personalNameUpdate.getText().length());

	}

	private void initTitleView() {
		// The layout is set here, so initTitleView must run before initView looks up its views.
		setContentView(R.layout.set_update_usernickname);
		setTitle(getResources().getString(R.string.title_set_name));
		setRightText(R.string.complete);
		setRightTextVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.set_clean_update_name:
			personalNameUpdate.setText("");
			// This class never makes the clear icon visible again after hiding it.
			cleanName.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onClickRight(View v) {
		updateNickName(personalNameUpdate.getText().toString());
	}

	private void updateNickName(String nickName) {
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(this,
					getResources().getString(R.string.real_name_can_not_be_null),
					Toast.LENGTH_SHORT).show();
		} else if (nickName.contains(" ")) {
			Toast.makeText(this, getResources().getString(R.string.name_can_not_contain_space),
					Toast.LENGTH_SHORT).show();
		} else {
			if (EmojiParser.isEmojiFace(this, nickName)) {
				Toast.makeText(this, getResources().getString(R.string.nick_name_is_not_support_emoji),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The nickname is written to preferences before the result is set, so it is stored
			// even if the caller ignores the result.
			SharedPreferencesUtil.setValue(this, CURRENT_LOGIN_USER,
					CURRENT_USERNAME, nickName);
			Intent intent = new Intent();
			intent.putExtra(NAME, nickName);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
