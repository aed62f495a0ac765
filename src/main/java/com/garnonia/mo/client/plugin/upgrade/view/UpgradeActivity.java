/*
 * Shows the app-upgrade prompt for the upgrade data held by UpgradeAppManager and drives the APK
 * download from it. actionStart opens the screen only when it is not already showing, guarded by
 * the static isShow flag that onDestroy clears. onCreate must bind views, then click listeners,
 * then data, because later steps use fields set by earlier ones. Download events arrive through
 * apkDownLoadListener, become messages on mHandler and are handled in handleMessage. For
 * upgradeState 1 (forced) the screen stays open with a progress bar; for any other state the
 * download starts and the screen closes, leaving the download running.
 */
package com.garnonia.mo.client.plugin.upgrade.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.modialog.CommonDialog;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;
import com.garnonia.mo.client.plugin.upgrade.listener.OnApkDownLoadListener;
import com.garnonia.mo.client.plugin.upgrade.service.UpgradeService;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;

@Instrumented
public class UpgradeActivity extends BaseActivity implements UHandlerUtils.MessageListener {

    private static final String IS_FROMUSER = "is_fromUser";
    public static final String FROM_USER = "from_user";
    /**
     * Set when a launch is accepted and cleared only in onDestroy, so a second actionStart while
     * this screen exists is ignored.
     */
    public static boolean isShow = false;

    /**
     * 更新提示信息容器
     */
    private LinearLayout llMessageContainer;

    /**
     * app版本名
     */
    private TextView tvVersion;

    /**
     * 强制更新提示
     */
    private TextView tvAppForceUpgradeTip;

    /**
     * 选择更新提示
     */
    private TextView tvAppUpgradeTip;

    /**
     * 更新信息
     */
    private TextView tvUpgradeShowMessage;

    /**
     * 稍后更新的按钮
     */
    private ImageView leftCancelView;

    /**
     * 下载/安装 apk
     */
    private Button upgradeTipView;

    /**
     * 下载进度
     */
    private ProgressBar downProgressView;

    /**
     * 更新数据
     */
    private UpgradeData mUpgradeData;
    /**
     * Message codes that apkDownLoadListener posts and handleMessage switches on.
     */
    protected static final int MSG_DOWN_PROGRESS = 1;
    protected static final int MSG_DOWN_FAILD = 2;
    protected static final int MSG_DOWN_SUCCESS = 3;

    /**
     * Set only when an optional upgrade starts its download and closes the screen; onDestroy then
     * leaves the download running instead of stopping it.
     */
    public boolean isDownloadByAdv = false;

    /**
     * Does nothing if the screen is already showing or the manager's upgrade data fails
     * UpgradeAppUtil.isCompleteData; in both cases isShow is left unchanged.
     */
    public static void actionStart(Context context, boolean isFromUser, String fromUser) {
        if (isShow) {
            return;
        }

        if(!UpgradeAppUtil.isCompleteData(UpgradeAppManager.getInstance().upgradeData)){
            return;
        }

        // isShow is raised before startActivity, so a call arriving before the activity is created
        // is also rejected.
        isShow = true;
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra(IS_FROMUSER, isFromUser);
        intent.putExtra(FROM_USER, fromUser);
        context.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_DOWN_PROGRESS:// 刷新进度

                // obj carries the boxed int from onApkProgress, converted through String.valueOf
                // rather than cast. A negative value such as -1 switches the bar to indeterminate
                // mode; 42 shows a determinate bar at 42.
                int progress = Integer.parseInt(String.valueOf(msg.obj));
                if (progress < 0) {
                    downProgressView.setIndeterminate(true);
                } else {
                    downProgressView.setIndeterminate(false);
                    downProgressView.setProgress(progress);
                }

                break;
            case MSG_DOWN_FAILD:// 下载失败

                // The button that startDownLoad disabled is re-enabled with a redownload label, so
                // the user can run actionUpgrade again.
                UiUtilities.setVisibilitySafe(downProgressView, View.GONE);
                Toast.makeText(this, R.string.upgrade_down_fail, Toast.LENGTH_SHORT).show();
                upgradeTipView.setEnabled(true);
                upgradeTipView.setText(R.string.upgrade_action_redown);
                break;
            case MSG_DOWN_SUCCESS:// 下载成功
                PALog.i("UpgradeActivity", "app升级下载成功,弹出系统安装界面,显示安装按钮");
                // Forces a determinate full bar at 100 even if the last progress message was
                // negative, then hides the action button.
                downProgressView.setIndeterminate(false);
                downProgressView.setProgress(100);
                Toast.makeText(this, R.string.upgrade_down_successful, Toast.LENGTH_SHORT).show();
                UiUtilities.setVisibilitySafe(upgradeTipView, View.GONE);
                break;
        }
    }

    /**
     * Each callback only posts a message, so all view changes happen in handleMessage. It is
     * registered in startDownLoad and unregistered in onDestroy.
     */
    private OnApkDownLoadListener apkDownLoadListener = new OnApkDownLoadListener() {

        @Override
        public void onApkDownLoadSuccess() {
            mHandler.sendEmptyMessage(MSG_DOWN_SUCCESS);
        }

        @Override
        public void onApkProgress(int progress) {
            mHandler.obtainMessage(MSG_DOWN_PROGRESS, progress).sendToTarget();
        }

        @Override
        public void onApkDownLoadFaild() {
            mHandler.sendEmptyMessage(MSG_DOWN_FAILD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // Read once here; initData finishes the activity if it is null, and the click handlers and
        // onBackPressed read it later.
        mUpgradeData = UpgradeAppManager.getInstance().upgradeData;
        // 设置点击区域不可取消popwindow
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_upgrade);
        // Order matters: initListener uses leftCancelView found by initView and binds
        // upgradeTipView, which startDownLoad and handleMessage use; initData only toggles views
        // already found.
        initView();
        initListener();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {

        llMessageContainer = (LinearLayout) findViewById(R.id.ll_app_upgrade_message);
        tvVersion = (TextView) findViewById(R.id.tv_app_new_version);
        tvAppForceUpgradeTip = (TextView) findViewById(R.id.tv_app_force_upgrade);
        tvAppUpgradeTip = (TextView) findViewById(R.id.tv_app_upgrade_tip);
        tvUpgradeShowMessage = (TextView) findViewById(R.id.message);
        leftCancelView = (ImageView) findViewById(R.id.upgradeDelay);
        downProgressView = (ProgressBar) findViewById(R.id.down_progress);
    }

    private void initData() {
        if (mUpgradeData == null) {
            finish();
            return;
        }

        tvVersion.setText(getString(R.string.setting_about_version2, mUpgradeData.version));

        // 强制更新不显示稍后更新按钮
        if (1 == mUpgradeData.upgradeState) {
            // Looks up the same id as leftCancelView, so in forced mode the postpone button is
            // hidden and the user can only upgrade or send the task to the background.
            UiUtilities.setVisibilitySafe(findViewById(R.id.upgradeDelay), View.GONE);
        }

        // 低版本更新
        if (mUpgradeData.isMinVersionUpgrade) {
            // The low-version case overrides any prompt text: a fixed tip replaces the message
            // container whatever upgradeState is.
            UiUtilities.setVisibilitySafe(tvAppUpgradeTip, View.VISIBLE);
            tvAppUpgradeTip.setText(R.string.app_upgrade_for_low_version);
            UiUtilities.setVisibilitySafe(llMessageContainer, View.GONE);
        } else {

            // 非低版本更新
            String prompt = mUpgradeData.prompt;

            // 如果更新信息为空并且是强制更新，那么隐藏更新信息容器并显示默认提示
            if (TextUtils.isEmpty(prompt) && 1 == mUpgradeData.upgradeState) {
                // Example: a forced upgrade (state 1) with an empty prompt hides the container and
                // shows the default tip instead of a blank message.
                UiUtilities.setVisibilitySafe(llMessageContainer, View.GONE);
                UiUtilities.setVisibilitySafe(tvAppUpgradeTip, View.VISIBLE);
                tvAppUpgradeTip.setText(R.string.app_upgrade_tip);
            } else {

                // 显示更新信息容器
                UiUtilities.setVisibilitySafe(llMessageContainer, View.VISIBLE);
                tvUpgradeShowMessage.setText(prompt);

                // Reached when the prompt is non-empty or the upgrade is optional; forced mode
                // adds the force tip beside the message.
                if (1 == mUpgradeData.upgradeState) {
                    UiUtilities.setVisibilitySafe(tvAppForceUpgradeTip, View.VISIBLE);
                } else {
                    UiUtilities.setVisibilitySafe(tvAppForceUpgradeTip, View.GONE);
                    // 选择更新下拉提示将显示或者隐藏
                    if (TextUtils.isEmpty(prompt)) {
                        // An optional upgrade with an empty prompt first shows the container
                        // above, then hides it here, so no message area appears.
                        UiUtilities.setVisibilitySafe(llMessageContainer, View.GONE);
                    }
                }
            }
        }

    }

    private void initListener() {
        upgradeTipView = (Button)findViewById(R.id.upgradeAction);
        upgradeTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, UpgradeActivity.class);
                actionUpgrade();
            }
        });

        // 稍后更新点击事件
        leftCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, UpgradeActivity.class);
                // Stores when the user postponed under the key version plus current username, e.g.
                // version 3.2 and user u1 give key 3.2u1. finish then runs onDestroy, which calls
                // stopDownLoadAPK because isDownloadByAdv is still false.
                String version = mUpgradeData.version;
                Preferences.Factory.getInstance(UpgradeActivity.this).setCurrentTime(version + PMDataManager.getInstance().getUsername(), System.currentTimeMillis());
                finish();
            }
        });
    }

    /**
     * Chooses by connectivity: with no network a single-button notice is shown and nothing
     * downloads; on Wi-Fi the download starts at once; on any other network it starts only after
     * the user presses the positive button.
     */
    private void actionUpgrade() {
        // 如果检测到无网络状态弹出提示
        if (!CommNetworkUtil.isNetworkAvailable(this)) {
            // 无网络提示
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setTitle(getString(R.string.upgrade_dialog_title_tips));
            dialog.setMessage(R.string.upgrade_no_network);
            dialog.setCanceledOnTouchOutside(false);
            dialog.showNegativeButton(false);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            DialogFactory.dismissLoadingDialog(dialog);
                            break;
                    }

                }
            });

            DialogFactory.showDialog(dialog);
        } else {
            // 如果无线连接，下载
            if (CommonUtilities.getNetworkType(this).equals(CommonUtilities.NetworkType.WIFI)) {
                startDownLoad();
            } else {
                // 非无线网络下载提示
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setTitle(getString(R.string.upgrade_dialog_title_tips));
                dialog.setMessage(R.string.upgrade_network_tips);
                dialog.setCanceledOnTouchOutside(false);
                dialog.showNegativeButton(true);
                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:// 确定
                                startDownLoad();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                DialogFactory.dismissLoadingDialog(dialog);
                                break;
                        }

                    }
                });

                DialogFactory.showDialog(dialog);
            }
        }

    }

    private void startDownLoad() {
        Toast.makeText(this, R.string.upgrade_downing, Toast.LENGTH_SHORT).show();
        // Disabling the button stops repeated taps from starting another download until
        // handleMessage re-enables it on failure.
        upgradeTipView.setEnabled(false);
        // 如果是强制更新，显示进度条
        if (1 == mUpgradeData.upgradeState) {
            UiUtilities.setVisibilitySafe(downProgressView, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(downProgressView, View.GONE);
        }
        // The listener is set before the service is asked to download, so progress callbacks reach
        // this screen.
        UpgradeAppManager.getInstance().setDownloadListener(apkDownLoadListener);
        UpgradeService.actionDownload(getApplicationContext());

        // 选择更新，下载后直接退出更新Acticity
        if (1 != mUpgradeData.upgradeState) {
            // isDownloadByAdv must be set before finish so that onDestroy does not stop the
            // download this optional upgrade hands off.
            isDownloadByAdv = true;
            finish();
        }
    }

    private void onInstall() {
        UpgradeAppUtil.installAPK(getApplicationContext(), mUpgradeData, mUpgradeData.downFilePath);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen; for a forced upgrade the whole
        // task goes to the background, and otherwise the press has no effect.
        if(mUpgradeData!=null&&mUpgradeData.upgradeState==1){
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first so later callbacks do not post to this destroyed screen, stops the
        // download unless it was handed off, drops pending handler messages, and clears isShow so
        // actionStart works again.
        UpgradeAppManager.getInstance().setDownloadListener(null);
        if(!isDownloadByAdv){
            UpgradeAppManager.getInstance().stopDownLoadAPK();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        isShow = false;
    }
}
