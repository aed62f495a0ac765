/*
 * Opens a chat's history screen: actionStart packs user name, type and title into intent extras,
 * and onCreate reads them back and hosts a ChatHistoryFragment in the content area under a title
 * built from the chat title. Back presses, the left header button and the back key follow one
 * rule. While the fragment is a NewAbstractChatFragment whose bottom tools panel is showing, a
 * press only collapses that panel, its radio buttons and its bottom bar. Otherwise the activity
 * leaves as usual.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatHistoryFragment;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.pingan.core.im.utils.DeviceUtil;

@Instrumented
public class ChatHistoryActivity extends ImBaseActivity {
	public static final String EXTRA_USERNAME = "extra_username";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_TITLE = "extra_title";
	public String mUserName,mType,mTitle;

	private Fragment fragment;

	public static void actionStart(Context context, String userName, String type, String title) {
		Intent intent = new Intent(context, ChatHistoryActivity.class);
		intent.putExtra(EXTRA_USERNAME, userName);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_TITLE, title);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The trace calls bracket the whole creation, so the timing covers reading the extras and
		// setting up the fragment.
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		// Extras are read on every creation, a restore included, since the intent is kept with it.
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		mUserName = getIntent().getStringExtra(EXTRA_USERNAME);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		initFragment();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	private void initFragment() {
		setLeftBtnText("");
        // With a title such as "Team", the header reads "Team", then the R.string.de text, then
        // the history label; an empty or null title leaves just the history label.
        if (!TextUtil.isEmpty(mTitle)) {
            setTitle(mTitle + getString(R.string.de) + getString(R.string.chat_setting_history));
        } else {
            setTitle(getResources().getString(R.string.chat_setting_history));
        }
		setRightBtnVisibility(View.GONE);
		// The field is only assigned here, so the fragment is built once per activity instance and
		// reused if this method runs again.
		if (fragment == null) {
			fragment = ChatHistoryFragment.newInstance(mUserName, mType, mTitle);
		}
		showFragment(getContendId(), fragment);
	}

    @Override
    protected void onLeftButtonClick() {
		// Only device models whose name contains "ONE E" hide the soft keyboard before the rest of
		// the handling.
		if(DeviceUtil.getModel().contains("ONE E")){
	    	CommonUtils.hideSoftKeyboard(ChatHistoryActivity.this);
		}
        if((fragment instanceof NewAbstractChatFragment) && ((NewAbstractChatFragment) fragment).mChatBottomMoreToolsView.getVisibility() == View.VISIBLE) {
            ((NewAbstractChatFragment) fragment).hideBottomTools();
            ((NewAbstractChatFragment) fragment).mChatMsgAdapter.hideRaidoButton();
            ((NewAbstractChatFragment) fragment).mChatBottomView.setVisibility(View.GONE);
        }else{
            super.onLeftButtonClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through the header button handler so both paths collapse the tools panel before
        // leaving.
        onLeftButtonClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
        if((fragment instanceof NewAbstractChatFragment) && ((NewAbstractChatFragment) fragment).mChatBottomMoreToolsView.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            ((NewAbstractChatFragment) fragment).hideBottomTools();
            ((NewAbstractChatFragment) fragment).mChatMsgAdapter.hideRaidoButton();
            ((NewAbstractChatFragment) fragment).mChatBottomView.setVisibility(View.GONE);
			// Super is skipped on this path, so the default handling for this key press does not
			// run.
			ret = false;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
		return ret;
    }
}
