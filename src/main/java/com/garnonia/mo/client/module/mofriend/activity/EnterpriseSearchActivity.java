/*
 * Hosts the enterprise search screen. Its starters put a chat type and a query into the Intent,
 * and onCreate reads them back with defaults. It then shows an EnterpriseSearchFragment built from
 * those values in the content area, always passing false as the second argument. The window is
 * marked secure, touches that no view handles hide the keyboard, and finish fades out.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mofriend.fragment.EnterpriseSearchFragment;

/** 企业搜索Activity. */
@Instrumented
public class EnterpriseSearchActivity extends BaseActivity {

    private static final String EXTRA_CHAT_TYPE = "chat_type";
    private static final String EXTRA_QUERY = "query";
    /**
     * 搜索返回结果类型.
     */
    private int chat_type = -1;
    /**
     * 搜索关键字.
     */
    private String queryFiter;

    /** 通讯录搜索启动方法. */
    public static void actionStart(Fragment fragment, int chat_type, String queryText) {
        Intent i = new Intent(fragment.getActivity(), EnterpriseSearchActivity.class);
        i.putExtra(EXTRA_CHAT_TYPE, chat_type);
        i.putExtra(EXTRA_QUERY, queryText);
        fragment.startActivity(i);
    }

    /** 搜索有返回结果使用.*/
    public static void actionStartForResult(Activity activity, int chat_type, String queryText) {
        Intent i = new Intent(activity, EnterpriseSearchActivity.class);
        i.putExtra(EXTRA_CHAT_TYPE, chat_type);
        i.putExtra(EXTRA_QUERY, queryText);
        // Uses the fixed request code 7, so the caller's onActivityResult must test for 7 to
        // recognise this result.
        activity.startActivityForResult(i, 7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the search screen out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        chat_type = getIntent().getIntExtra(EXTRA_CHAT_TYPE, -1);
        queryFiter = getIntent().getStringExtra(EXTRA_QUERY);
        // Null or empty queries become "", so the fragment never receives null; without the extra,
        // chat_type stays -1.
        if (TextUtils.isEmpty(queryFiter)) {
            queryFiter = "";
        }
        showFragment(android.R.id.content, EnterpriseSearchFragment.newInstance(chat_type, false, queryFiter));
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        UiUtilities.hideInputMethod(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
    	ActivityInfo.finishActivity(getClass().getName());
        super.finish();
        // Must follow super.finish to replace the default exit animation with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
