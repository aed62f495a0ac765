/*
 * Shows the about screen: the app label plus version name, and an update row whose text, color,
 * arrow and badge follow the upgrade data held by UpgradeAppManager. onCreate finds the views,
 * starts LoadVersionTask in parallel, then fills the update row from the manager's current data
 * through initVersionLayout. Tapping the update row asks the manager for a check with
 * onCheckRequestListener. The listener turns each status into a MSG_STATUS_CHANGE message, and
 * handleMessage redraws the row from it and may open UpgradeActivity. The info field is written by
 * the background task and read when that task succeeds.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;
import com.garnonia.mo.client.plugin.upgrade.listener.OnCheckRequestListener;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.garnonia.mo.client.plugin.upgrade.view.UpgradeActivity;

@Instrumented
public class SettingAboutActivity extends BackActivity implements View.OnClickListener{
    //检查更新状态消息
    protected static final int MSG_STATUS_CHANGE = 0;

    /**
     * Package info of this app, set in LoadVersionTask.doInBackground; it stays null if the lookup
     * throws, and then onSuccess leaves the title alone.
     */
    private PackageInfo info;
    /**
     * Tracker handed to LoadVersionTask; onDestroy calls its cancel method so the task is tied to
     * this screen's life.
     */
    private MoAsyncTask.Tracker tracker;

    private TextView mQrcodeView;
    private TextView currentVersionView;
    private TextView updateVersionView;
    private View updateContainer;
    private View updateIconView;


    long[] mHints = new long[5];

    /**
     * Posts each status as the object of a MSG_STATUS_CHANGE message on mHandler, so the views are
     * changed only inside handleMessage.
     */
    private OnCheckRequestListener onCheckRequestListener = new OnCheckRequestListener() {

        @Override
        public void onCheckReqeust(int status) {
            mHandler.obtainMessage(MSG_STATUS_CHANGE, status).sendToTarget();
        }
    };

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STATUS_CHANGE:
                // The row is made unclickable first and re-enabled only for the failed-check,
                // new-version and missing-data outcomes, so while the fetching text or the
                // up-to-date text is shown a tap cannot start another check.
                updateContainer.setClickable(false);
                // obtainMessage stored the status boxed, so it is parsed back through its string
                // form; an object whose text is not a number would throw NumberFormatException.
                int status = Integer.parseInt(msg.obj.toString());
                Drawable drawable = null;
                int visibility = View.GONE;
                int textColor = R.color.text_thin;
                // An unmatched status keeps the current text but still reaches the reset below:
                // badge hidden, thin text color, no arrow, row unclickable.
                switch (status) {
                    case 10:
                        updateVersionView.setText(R.string.setting_about_version_fetching);
                        break;
                    case 11:
                        updateVersionView.setText(R.string.setting_about_version_check_failed);
                        updateContainer.setClickable(true);
                        drawable = getResources().getDrawable(R.drawable.ic_more);
                        break;
                    case 12:
                        // Reads the data the finished check left in the manager singleton; same
                        // decision as initVersionLayout, except that a new version here also opens
                        // UpgradeActivity at once.
                        UpgradeData upgradeData = UpgradeAppManager.getInstance().upgradeData;
                        String currentVersion = UpgradeAppUtil.getAppVersionName();
                        if (upgradeData != null) {
                            // Example: installed 2.0 and data version 2.1 with complete data give
                            // the orange new-version text naming 2.1, a visible badge and an
                            // arrow; data version 2.0 gives the up-to-date text.
                            if (!currentVersion.equals(upgradeData.version) && UpgradeAppUtil.isCompleteData(upgradeData)) { //只有在新版本不同于当前版本，且显示升级指示条，才需要显示右箭头
                                updateVersionView.setText(getString(R.string.setting_about_has_new_version, upgradeData.version));
                                visibility = View.VISIBLE;
                                UpgradeActivity.actionStart(this, false, "from_user");
                                textColor = R.color.text_orange;
                                updateContainer.setClickable(true);
                                drawable = getResources().getDrawable(R.drawable.ic_more);
                            } else {
                                updateVersionView.setText(R.string.setting_about_version_new);
                            }
                        } else {
                            updateVersionView.setText(R.string.setting_about_version_check_failed);
                            updateContainer.setClickable(true);
                            drawable = getResources().getDrawable(R.drawable.ic_more);
                        }
                        break;
                    default:
                        break;
                }
                // These three calls run for every status, so each message redraws badge, color and
                // arrow from the defaults set at the top of the case.
                UiUtilities.setVisibilitySafe(updateIconView, visibility);
                updateVersionView.setTextColor(getResources().getColor(textColor));
                updateVersionView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
        }
    }

    private class LoadVersionTask extends MoAsyncTask<Void, Void, String> {

        public LoadVersionTask(Tracker tracker) {
            super(tracker);
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder about = new StringBuilder(50);
            try {
                // Writes the outer info field from the worker thread; onSuccess reads it later on
                // the UI side.
                info = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Label and version name are joined with no separator, e.g. label Mo and version
                // 3.1.0 give Mo3.1.0; if getPackageInfo throws, nothing is appended and the result
                // is the empty string.
                about.append(getResources().getString(info.applicationInfo.labelRes));
                about.append(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return about.toString();
        }

        @Override
        protected void onSuccess(String result) {

            currentVersionView.setText(result);

            // The title is the about string followed by the app label; it falls back to the about
            // string alone only when that whole concatenation is empty.
            if (info != null) {
                StringBuilder title = new StringBuilder(50);
                title.append(getString(R.string.setting_about));
                title.append(getResources().getString(info.applicationInfo.labelRes));
                if (TextUtils.isEmpty(title.toString())) {
                    setTitle(getString(R.string.setting_about));
                } else {
                    setTitle(title.toString());
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace start and end calls bracket all of onCreate, so the end call must stay last.
        ActivityInfo.startTraceActivity(SettingAboutActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, and the views must be found before
        // initVersionLayout writes into them.
        setContentView(R.layout.activity_setting_about);

        updateContainer = findViewById(R.id.update_container);

        currentVersionView = (TextView) findViewById(R.id.current_version);
        updateVersionView = (TextView) findViewById(R.id.update_version);
        mQrcodeView = (TextView) findViewById(R.id.gotoqrcode);
        updateIconView = findViewById(R.id.update_icon);

        // The about layout sends its clicks to onClick, which acts only on the QR entry id.
        findViewById(R.id.about_layout).setOnClickListener(this);
        tracker = new MoAsyncTask.Tracker();
        //隐藏二维码入口
        UiUtilities.setVisibilitySafe(mQrcodeView, View.GONE);

        // Runs alongside the rest of onCreate; the version text appears when the task finishes.
        new LoadVersionTask(tracker)
                .executeParallel();

        initListener();
        // 初始化版本情况
        initVersionLayout();
        ActivityInfo.endTraceActivity(SettingAboutActivity.this.getClass().getName());
    }

    /**
     * Fills the update row from whatever upgrade data the manager already holds, with no new
     * request. Unlike handleMessage, it leaves the row clickable in every case and never opens
     * UpgradeActivity.
     */
    public void initVersionLayout() {
        UpgradeData upgradeData = UpgradeAppManager.getInstance().upgradeData;
        String currentVersion = UpgradeAppUtil.getAppVersionName();
        int visibility = View.GONE;
        int textColor = R.color.text_thin;
        Drawable drawable = null;
        updateContainer.setClickable(true);
        if (upgradeData != null) {
            if (!currentVersion.equals(upgradeData.version) && UpgradeAppUtil.isCompleteData(upgradeData)) { //只有在新版本不同于当前版本，且显示升级指示条，才需要显示右箭头
                updateVersionView.setText(getString(R.string.setting_about_has_new_version, upgradeData.version));
                visibility = View.VISIBLE;
                textColor = R.color.text_orange;
                drawable = getResources().getDrawable(R.drawable.ic_more);
            } else {
                updateVersionView.setText(R.string.setting_about_version_new);
            }
        } else {
            updateVersionView.setText(R.string.setting_about_version_check_failed);
            drawable = getResources().getDrawable(R.drawable.ic_more);
        }
        UiUtilities.setVisibilitySafe(updateIconView, visibility);
        updateVersionView.setTextColor(getResources().getColor(textColor));
        updateVersionView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Only the QR entry gets a listener here, and onCreate has already hidden that entry.
     */
    private void initListener() {
        mQrcodeView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Records the click in the crash trail before dispatching by view id.
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.gotoqrcode:
                SettingQRCodeActivity.actionStart(this);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's listener reference, then cancels the work registered on the tracker.
        onCheckRequestListener = null;
        tracker.cancellAllInterrupt();
    }

    /**
     * 检查版本更新
     *
     * @param v updateContainer Container
     */
    public void onClickUpdate(View v) {
        MoTCAgent.onEvent(this,getString(R.string.event_user_center_detail),getString(R.string.label_user_setting_about_updateversion));
        // Starts a check requested by the user; each status comes back through
        // onCheckRequestListener as a MSG_STATUS_CHANGE message.
        UpgradeAppManager.getInstance().sendNewVersionRequestByUser(onCheckRequestListener);
    }

    /**
     * 版本点击
     *
     * @param v version container
     */
    public void onClickVersion(View v) {
        MoTCAgent.onEvent(this,getString(R.string.event_user_center_detail),getString(R.string.label_user_setting_about_versiontips));
        // Logs the event first, then opens the version tips screen.
        VersionTipActivity.actionStart(this);
    }
}
