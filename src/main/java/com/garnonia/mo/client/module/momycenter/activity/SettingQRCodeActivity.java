/*
 * Shows the app's QR code image, chosen by MoEnvironment.getQRCodeResId, under a version line.
 * onCreate sets the layout, starts LoadVersionTask in parallel and then sets the image. The task
 * builds the version text off the UI thread and, on success, puts it into the
 * setting_about_version format string. onDestroy cancels the work through the tracker the task was
 * registered with.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;

@Instrumented
public class SettingQRCodeActivity extends BackActivity {
    /**
     * Shared with LoadVersionTask so that onDestroy can cancel it.
     */
    private MoAsyncTask.Tracker tracker;
    private TextView currentVersionView;
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingQRCodeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(SettingQRCodeActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_qrcode);

        // Must be found before the task starts, since onSuccess writes into it.
        currentVersionView = (TextView) findViewById(R.id.current_version);

        tracker = new MoAsyncTask.Tracker();
        new LoadVersionTask(tracker)
                .executeParallel();

        ImageView qrCodeView = (ImageView) findViewById(R.id.qrcode);
        int drawableResid = MoEnvironment.getInstance().getQRCodeResId(this);
        qrCodeView.setImageResource(drawableResid);
        ActivityInfo.endTraceActivity(SettingQRCodeActivity.this.getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.cancellAllInterrupt();
    }

    private class LoadVersionTask extends MoAsyncTask<Void, Void, String> {

        public LoadVersionTask(Tracker tracker) {
            super(tracker);
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder about = new StringBuilder(50);
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                // Version name followed by the MoEnvironment append string, with no separator; if
                // the package lookup throws, both are skipped and the format shows an empty
                // version.
                about.append(pi.versionName);
                about.append(MoEnvironment.getInstance().getAppendString());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return about.toString();
        }

        @Override
        protected void onSuccess(String result) {
            currentVersionView.setText(getString(R.string.setting_about_version, result));
        }

    }
}
