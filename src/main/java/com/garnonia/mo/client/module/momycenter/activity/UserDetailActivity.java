/*
 * Shows one of three usage-instruction pages, chosen by an int passed through the "useType" extra.
 * The activity reads the type, sets the matching title, and either reuses a fragment already in
 * the content container or creates one with newInstance, then passes it to showFragment. The
 * nested fragment keeps the type in its arguments Bundle and reads it back in onCreate, so
 * onCreateView can inflate the layout for that type. Its lifecycle overrides wrap the superclass
 * calls with ActivityInfo trace calls.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;

/**
 * 应用、视频、电话使用说明
 * 
 */
@Instrumented
public class UserDetailActivity extends BackActivity {
	/**
	 * Each value picks both a title in initView and a layout in onCreateView.
	 */
	public static final int TYPE_APP_USE = 0;
	public static final int TYPE_VIDEO_USE = 1;
	public static final int TYPE_PHONE_USE = 2;
	/**
	 * Shared key for the activity extra and for the fragment argument.
	 */
	private static final String USE_TYPE = "useType";

	public static void actionStart(Context context, int useType) {
		Intent intent = new Intent(context, UserDetailActivity.class);
		intent.putExtra(USE_TYPE, useType);
		context.startActivity(intent);
	}

	private int useType;
	private UserDetailFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which matches no case, so no title is set.
		useType = getIntent().getIntExtra(USE_TYPE, -1);
		initView();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		switch (useType) {
		case TYPE_APP_USE:
			setTitle(getString(R.string.setting_app_use_instruction));
			break;
		case TYPE_VIDEO_USE:
			setTitle(getString(R.string.setting_video_use_instruction));
			break;

		case TYPE_PHONE_USE:
			setTitle(getString(R.string.setting_phone_use_instruction));
			break;
		}

		// After a configuration change the framework may already have restored the fragment into
		// android.R.id.content; reusing it avoids creating a second copy.
		fragment = (UserDetailFragment) getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = UserDetailFragment.newInstance(useType);
		}

		showFragment(android.R.id.content, fragment);
	}

	@Instrumented
	public static class UserDetailFragment extends Fragment {
		/**
		 * Set from the arguments in onCreate, before onCreateView reads it.
		 */
		private int useType;

		public static UserDetailFragment newInstance(int useType) {
			UserDetailFragment f = new UserDetailFragment();
			Bundle args = new Bundle();
			args.putInt(USE_TYPE, useType);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			ActivityInfo.startTraceActivity(getClass().getName());
			super.onCreate(savedInstanceState);
			Bundle args = getArguments();
			// Arguments are null only when the fragment was built without newInstance; useType
			// then stays 0 and the app page is shown.
			if (args != null) {
				useType = args.getInt(USE_TYPE, -1);
			}
			ActivityInfo.endTraceActivity(getClass().getName());
		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			ActivityInfo.startTraceFragment(getClass().getName());
			// For a type outside 0 to 2, view stays null and the fragment has no UI.
			View view = null;
			if (useType == TYPE_APP_USE) {
				view = inflater.inflate(R.layout.fragment_user_detail_app,
						container, false);
			} else if (useType == TYPE_VIDEO_USE) {
				view = inflater.inflate(R.layout.fragment_user_detail_video,
						container, false);
			} else if (useType == TYPE_PHONE_USE) {
				view = inflater.inflate(R.layout.fragment_user_detail_meetting,
						container, false);
			}
			ActivityInfo.endTraceFragment(getClass().getName());
			return view;
		}
		
		@Override
		public void onPause() {
			// The pause trace is recorded before the superclass call, and the stop trace after it.
			ActivityInfo.pauseActivity(getClass().getName());
			super.onPause();
		}
		
		@Override
		public void onResume() {
			ActivityInfo.resumeActivity(getClass().getName(),getClass().getName());
			super.onResume();
			ActivityInfo.endResumeTrace(getClass().getName());
		}
		
		@Override
		public void onStart() {
			ActivityInfo.onStartTrace(getClass().getSimpleName());
			super.onStart();
			ActivityInfo.endStartTrace(getClass().getSimpleName());
		}
		
		@Override
		public void onStop() {
			super.onStop();
			ActivityInfo.stopActivity();
		}

	}
}
