/*
 * Font settings screen whose content is only its layout, with onCreate wrapped in trace start and
 * end calls.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;

@Instrumented
public class SettingFontActivity extends BackActivity {
    /**
     * The caller's request code is passed through unchanged, so its onActivityResult can match the
     * result to this screen.
     */
    public static void actionStartForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SettingFontActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(SettingFontActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_font);

        ActivityInfo.endTraceActivity(SettingFontActivity.this.getClass().getName());
    }

}
