/*
 * Hosts GeneralDefaultBgSettingFragment in the content container and hands back presses to it.
 * onCreate reuses a fragment already in the container, as after recreation, and builds a new one
 * only when none is found.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.os.Message;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;

@Instrumented
public class GeneralDefaultBgSettingActivity extends BackActivity {

    /**
     * EXTRA_USERNAME is both the intent extra and the fragment argument key; EXTRA_BACKGROUND_ID
     * names the extra of the result the fragment returns.
     */
    public static final String EXTRA_USERNAME = "extra_username";
    public static final String EXTRA_BACKGROUND_ID = "extra_background_id";

    private GeneralDefaultBgSettingFragment fragment;

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.general_set_chatbg);
        
        fragment = (GeneralDefaultBgSettingFragment) getSupportFragmentManager().findFragmentById(getContentId());

        if (null == fragment) {
            fragment = new GeneralDefaultBgSettingFragment();
            // The username argument is set only when the intent carries one; otherwise the
            // fragment has no arguments.
            String username = getIntent().getStringExtra(EXTRA_USERNAME);
            if (username != null) {
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_USERNAME, username);
                fragment.setArguments(bundle);
            }
            showFragment(getContentId(), fragment);
        }

        ActivityInfo.endTraceActivity(getClass().getName());
    }

    protected void onLeftButtonClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides first; the default back handling runs only when it returns false.
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
