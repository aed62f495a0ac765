/*
 * Hosts MessageSearchFragment full screen. onCreate reads the chat type, the "more" flag and the
 * query from the intent and hands them to the fragment, which is placed in android.R.id.content.
 * Touches that reach the activity hide the soft keyboard, and finish closes with a fade.
 */
package com.garnonia.mo.client.module.mochatsession.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochat.fragment.MessageSearchFragment;

@Instrumented
public class MessSearchActivity extends BaseActivity {

	private static final String EXTRA_QUERY_MORE = "query_more";
	private static final String EXTRA_CHAT_TYPE = "chat_type";
	private static final String EXTRA_QUERY = "query";

	/**
	 * Sends no extras, so onCreate falls back to chat type -1, more set to false and an empty
	 * query.
	 */
	public static void actionStartForResult(Fragment fragment, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), MessSearchActivity.class);
		fragment.startActivityForResult(intent, requestCode);
	}

	public static void actionStart(Fragment fragment, int chat_type, Boolean is_more, String queryFiter) {
		Intent intent = new Intent(fragment.getActivity(), MessSearchActivity.class);
		intent.putExtra(EXTRA_QUERY_MORE, is_more);
		intent.putExtra(EXTRA_CHAT_TYPE, chat_type);
		intent.putExtra(EXTRA_QUERY, queryFiter);
		fragment.startActivity(intent);
	}

	private Boolean is_more = false;
	private int chat_type = -1;
	private String queryFiter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		is_more = getIntent().getBooleanExtra(EXTRA_QUERY_MORE, false);
		chat_type = getIntent().getIntExtra(EXTRA_CHAT_TYPE, -1);
		queryFiter = getIntent().getStringExtra(EXTRA_QUERY);
		// A null or empty query becomes "", so the fragment never receives null.
		if (TextUtils.isEmpty(queryFiter)) {
			queryFiter = "";
		}
		MessageSearchFragment fragment = MessageSearchFragment.newInstance(chat_type, is_more, queryFiter);
		showFragment(android.R.id.content, fragment);
		ActivityInfo.endTraceActivity(getClass().getName());

	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only for touches that no child view consumed, and then the default handling
		// continues.
		UiUtilities.hideInputMethod(this);
		return super.onTouchEvent(event);
	}

	@Override
	public void finish() {
		ActivityInfo.finishActivity(getClass().getName());
		super.finish();
		// Called after super.finish so the fade replaces the default exit animation.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
