/*
 * Hosts ChatSearchContentFragment for searching one chat's messages, given a user name, type,
 * title and whether nicknames should show. onCreate finishes at once when the user name or type is
 * missing. Back presses go through the left-button handler, which first collapses the fragment's
 * bottom tools panel.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSearchContentFragment;

@Instrumented
public class ChatSearchContentActivity extends ImBaseActivity {

	private final static String EXTRA_USERNAME = "extra_username";
	private final static String EXTRA_TYPE = "extra_type";
	private final static String EXTRA_TITLE= "extra_title";
	private final static String EXTRA_SHOWNAME = "extra_show_name";


	private String mUserName,mType,chatTitle;
	private boolean isNeedShowNickName = false;
	Fragment fragment;

	public static void actionStart(Context context, String userName, String type,String title,boolean isNeedShowNickName) {
		Intent intent = new Intent(context, ChatSearchContentActivity.class);
		intent.putExtra(EXTRA_USERNAME, userName);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_SHOWNAME,isNeedShowNickName);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		mUserName = getIntent().getStringExtra(EXTRA_USERNAME);
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		// An empty or null user name or type closes the screen; the trace is ended before
		// returning so each start keeps its end.
		if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mType)) {
			finish();
			ActivityInfo.endTraceActivity(getClass().getName());
			return;
		}
		chatTitle = getIntent().getStringExtra(EXTRA_TITLE);
		goneHeadView();
		isNeedShowNickName = getIntent().getBooleanExtra(EXTRA_SHOWNAME,false);
		setTitle(getResources().getString(R.string.group_setting_findcontent));
		// After a restore the fragment manager already holds a fragment in the content container,
		// so a new one is only created and shown when none is found.
		fragment = getSupportFragmentManager().findFragmentById(getContendId());
		if (fragment == null) {
			fragment = ChatSearchContentFragment.newInstance(mUserName, mType,chatTitle,isNeedShowNickName);
			showFragment(getContendId(), fragment);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	@Override
	public void onBackPressed() {
		onLeftButtonClick();
	}
	
	@Override
	protected void onLeftButtonClick() {
		// While the tools panel is visible, a back press hides it and the radio buttons instead of
		// leaving the screen.
		if((fragment instanceof ChatSearchContentFragment) && ((ChatSearchContentFragment) fragment).mChatBottomMoreToolsView.getVisibility() == View.VISIBLE){
			((ChatSearchContentFragment) fragment).hideBottomTools();
			((ChatSearchContentFragment) fragment).mChatMsgAdapter.hideRaidoButton();
		}else{
			super.onLeftButtonClick();
		}
	}
	
}
