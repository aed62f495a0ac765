/*
 * Hosts a MessSearchDetailListFragment that fills the whole content area and takes its title from
 * the Intent. actionStart writes nine values into Intent extras, and onCreate reads the same nine
 * back, sets the title and hands them to the fragment's newInstance in actionStart's parameter
 * order.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.fragment.MessSearchDetailListFragment;

@Instrumented
public class MessSearchDetailListActivity  extends BackActivity{
    /**
     * Fields hold the launch extras only long enough to build the fragment; nothing else in this
     * class reads them.
     */
    private String userName;
    private String type;
    private String title;
    private String uid;
    private String keyword;
    /**
     * Read from EXTRA_SEARCHCHAT with -1 as the default when the extra is absent; headResId also
     * defaults to -1.
     */
    private int lastMsgId;
    private String headIconUrl;
    private int headResId;
    private String listStr;

    public static final String EXTRA_UID = "extra_uid";
    public static final String EXTRA_USERNAME = "extra_username";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_MESSAGE_LIST = "extra_message_list";
    public static final String EXTRA_SEARCHCHAT = "extra_searchchat";
    public static final String EXTRA_SEARCHCHAT_MESSAGEINDEX = "extra_searchchat_messageindex";
    public static final String EXTRA_HEADICON_URL = "extra_headicon_url";
    public static final String EXTRA_HEAD_RESID = "extra_head_resid";
    public static final String EXTRA_KEYWORD = "extra_keyword";
    public static final String EXTRA_ISFIRSTTOCHAT ="isFirstToChat";
    public static final String EXTRA_ISTOMAINFRAGMENT ="isToMainFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);

        // Missing string extras come back as null and are passed to the fragment unchanged.
        userName = getIntent().getStringExtra(EXTRA_USERNAME);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // The message id travels under EXTRA_SEARCHCHAT, not a key of its own name; actionStart
        // writes it there too, so both sides must change together.
        lastMsgId = getIntent().getIntExtra(EXTRA_SEARCHCHAT, -1);
        headIconUrl= getIntent().getStringExtra(EXTRA_HEADICON_URL);
        headResId = getIntent().getIntExtra(EXTRA_HEAD_RESID, -1);
        keyword= getIntent().getStringExtra(EXTRA_KEYWORD);
        listStr = getIntent().getStringExtra(EXTRA_MESSAGE_LIST);
        uid = getIntent().getStringExtra(EXTRA_UID);
        setTitle(title);
        // Using android.R.id.content as the container makes the fragment the whole content view,
        // so this activity sets no layout of its own.
        showFragment(android.R.id.content, MessSearchDetailListFragment.newInstance(userName, type, title, lastMsgId,headIconUrl,uid, headResId,keyword,listStr));
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    /**
     * Each parameter goes into its own extra with no checks; changing a key here needs the
     * matching change in onCreate, which reads every value back with the same constants.
     */
    public static void actionStart(Context context, String userName, String type, String title,
            int lastMsgId, String headIconUrl,String uid ,int headResId,String keyword,String listStr) {
        Intent intent = new Intent(context, MessSearchDetailListActivity.class);
        intent.putExtra(EXTRA_USERNAME, userName);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SEARCHCHAT, lastMsgId);
        intent.putExtra(EXTRA_HEADICON_URL, headIconUrl);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_HEAD_RESID, headResId);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_MESSAGE_LIST, listStr);
        context.startActivity(intent);
    }
}
