/*
 * Hosts a contact search screen. The static starters pack an optional chat type, a more flag and a
 * query into the Intent, and onCreate reads them back with defaults. It then places a
 * ContactSearchFragment built from those values in the window's content area. Touches that no view
 * handles close the soft keyboard, and finish adds a fade transition.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mofriend.fragment.ContactSearchFragment;

@Instrumented
public class ContactsSearchActivity extends BaseActivity {

    private static final String EXTRA_QUERY_MORE = "query_more";
    private static final String EXTRA_CHAT_TYPE = "chat_type";
    private static final String EXTRA_QUERY = "query";

    private Boolean is_more = false;
    private String queryFiter;
    /**
     * 搜索返回结果类型
     */
    private int chat_type = -1;

    /**
     * Passes no extras, so onCreate falls back to is_more false, chat_type -1 and an empty query.
     */
    public static void actionStartForResult(Fragment fragment, int requestCode) {
        Intent i = new Intent(fragment.getActivity(), ContactsSearchActivity.class);
        fragment.startActivityForResult(i, requestCode);
    }

    public static void actionStart(Fragment fragment, int chat_type, Boolean is_more, String queryText) {
        Intent i = new Intent(fragment.getActivity(), ContactsSearchActivity.class);
        i.putExtra(EXTRA_QUERY_MORE, is_more);
        i.putExtra(EXTRA_CHAT_TYPE, chat_type);
        i.putExtra(EXTRA_QUERY, queryText);
        fragment.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        is_more = getIntent().getBooleanExtra(EXTRA_QUERY_MORE, false);
        chat_type = getIntent().getIntExtra(EXTRA_CHAT_TYPE, -1);
        queryFiter = getIntent().getStringExtra(EXTRA_QUERY);
        // A missing extra gives null from getStringExtra; turning null and empty strings into ""
        // means the fragment never receives null.
        if (TextUtils.isEmpty(queryFiter)) {
            queryFiter = "";
        }
        // Fills android.R.id.content directly, so this activity needs no layout of its own.
        showFragment(android.R.id.content, ContactSearchFragment.newInstance(chat_type, is_more, queryFiter));
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed, such as taps on empty
        // space, so those dismiss the keyboard.
        UiUtilities.hideInputMethod(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        ActivityInfo.finishActivity(getClass().getName());
        super.finish();
        // Called after super.finish so that the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
