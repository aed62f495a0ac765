/*
 * Settings hub of the user center. onCreate sets the layout, finds the upgrade badge and wires the
 * about row: a tap logs an event and opens SettingAboutActivity, and a long press sends logs
 * through LogSendEmail. onResume shows or hides the badge from UpgradeAppUtil.hasNewVersion each
 * time the screen comes back. The onClick handlers open the account, notification and quit flows
 * and two clearing flows. Clearing chat records runs an async task after a popup choice. Clearing
 * cache asks for confirmation in a VerifyDialog, deletes four cache folders on a background thread
 * and reports back on the UI thread.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.modialog.VerifyDialog;
import com.garnonia.mo.client.commons.utils.AppBudgeNumberUtils;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.MessageDialog;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.momycenter.util.LogSendEmail;
import com.garnonia.mo.client.module.momycenter.util.ThreadUtil;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.paimkit.module.login.manager.PMLoginManager;

import java.io.File;

import mabeijianxi.camera.VCamera;

@Instrumented
public class SettingFunctionActivity extends BackActivity implements View.OnClickListener{

    private Preferences preferences;
    /**
     * Kept as a field so its own click listener can dismiss it; cleared in onDestroy.
     */
    private VerifyDialog verifyDialog;
    /**
     * Upgrade badge, shown or hidden in onResume.
     */
    private TextView tv_upgrade;
    private Toast toast;


    /**
     * 打开的入口
     * @param context
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, SettingFunctionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(SettingFunctionActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        // initView must run first: it sets the layout that the findViewById in initEvent depends
        // on.
        initView();
        initEvent();
        ActivityInfo.endTraceActivity(SettingFunctionActivity.this.getClass().getName());
    }
    private void initEvent() {
        // Returning true consumes the long press, so the ordinary click listener on the same row
        // does not also fire.
        findViewById(R.id.setting_about_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new LogSendEmail(SettingFunctionActivity.this).startLogSend();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(SettingFunctionActivity.this.getClass().getName(), SettingFunctionActivity.this.getClass().getName());
        super.onResume();
        // Checked again on every resume, so a change made while another screen was on top shows on
        // return.
        if (UpgradeAppUtil.hasNewVersion()) {
            UiUtilities.setVisibilitySafe(tv_upgrade, View.VISIBLE);

        } else {
            UiUtilities.setVisibilitySafe(tv_upgrade,View.GONE);
        }
        ActivityInfo.endResumeTrace(SettingFunctionActivity.this.getClass().getName());
    }
    private void initView(){
        setContentView(R.layout.activity_setting_function);
        tv_upgrade = (TextView) findViewById(R.id.tv_upgrade);
        findViewById(R.id.setting_about_container).setOnClickListener(this);
        preferences = Preferences.Factory.getInstance(this);
    }



    /**
     * Asks for confirmation first; only the second button of the dialog logs out.
     */
    public void onClickQuit(View view) {
        MoTCAgent.onEvent(this,getString(R.string.event_user_center_detail),getString(R.string.label_user_setting_quit));
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTwoBtnStyle();
        messageDialog.setTitleEnable(true);
        messageDialog.setTitle(getString(R.string.setting_quit));
        messageDialog.setMessage(getString(R.string.setting_quit_tips));
        messageDialog.setBtn2TextColor(getResources().getColor(R.color.dialog_btn_text_color));
        messageDialog.setBtn2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, SettingFunctionActivity.class);
                // Resets the launcher badge count to 0, then logs out and opens the login screen
                // through LoginActivity.actionLoginClean.
                AppBudgeNumberUtils.addNumShortCut(getApplicationContext(),SettingFunctionActivity.class,0);
                PMLoginManager.getInstance().loginOut();
                LoginActivity.actionLoginClean(SettingFunctionActivity.this);
            }
        });
        messageDialog.show();
    }

    public void onClickAuthoritySafe(View view) {
        AccountAndSafetyActivity.actionStart(this);
    }


    public void onClickNotifySetting(View view) {
        NewsNotificationActivity.actionStart(this, 1L);
    }

    /**
     * Shows a popup at the bottom of the window; only the choice at index 0 clears records, and
     * other choices do nothing here.
     */
    public void onClickClearImRecord(View view) {
        PupDialog pupDialog = new PupDialog(this);
        pupDialog.setPup(2, new PupDialog.PupEvent() {
            @Override
            public void onEventItemClick(PupDialog pupdialog, View view, int which) {
                if (which == 0) {
                    clearImRecord();
                }
            }
        });
        pupDialog.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void clearImRecord() {
        // The application context is captured for the toasts, so the task does not need this
        // activity when it finishes.
        final Context context = getApplicationContext();
        new MoAsyncTask<Void, Void, Boolean>(null) {

            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }

            @Override
            protected void onSuccess(Boolean result) {
                if (result) {
                    Toast.makeText(context, R.string.setting_clear_im_record_successful, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.setting_clear_im_record_failed, Toast.LENGTH_SHORT).show();
                }

            }
        }.executeParallel();
    }


    /**
     * Logs the event, then asks for confirmation in a VerifyDialog with a cancel button and with
     * the edit and verify views hidden.
     */
    public void onClickClearCache(View view) {
        MoTCAgent.onEvent(this,getString(R.string.event_user_center_detail),getString(R.string.label_user_setting_clearcache));
        verifyDialog = new VerifyDialog(this);
        verifyDialog.showCancelButton(true);
        verifyDialog.showVerifyEdit(false);
        verifyDialog.showVerifyView(false);
        verifyDialog.setCustomerTile(getString(R.string.group_setting_mark));
        verifyDialog.setMessage(getString(R.string.setting_is_real_clear_cache));
        verifyDialog.setPositiveText(getString(R.string.setting_sure_clear));
        verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the positive button is handled: it starts the cleaning and dismisses
                    // the dialog; other buttons do nothing in this listener.
                    case DialogInterface.BUTTON_POSITIVE:
                        cleanCache();
                        verifyDialog.dismiss();
                        break;
                }
            }
        });
        verifyDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference after destroy so the field no longer holds the dialog and its
        // listener.
        verifyDialog = null;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.setting_about_container:
                // Event parameters map the about label to MoTCAgent.getUmValue().
                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put(getString(R.string.label_user_about), MoTCAgent.getUmValue());
                MoTCAgent.onEvent(this,
                        getString(R.string.event_user_center),
                        getString(R.string.label_user_about),params);
                SettingAboutActivity.actionStart(this);
                break;
            default:
                break;
        }
    }

    private void cleanCache() {
        // The loading dialog cannot be cancelled, so it stays up until the background work
        // dismisses it.
        final Dialog cleanDialog = DialogFactory.getLoadingDialog(this, this.getResources().getString(R.string.is_clearing_cache));
        cleanDialog.setCancelable(false);
        DialogFactory.showDialog(cleanDialog);
        ThreadUtil.runOnBackThread(new Runnable() {
            @Override
            public void run() {
                //获取cache,并删除
                cleanlocalCache();
                // The 2000 ms sleep keeps the loading dialog up for at least two seconds after
                // deletion, even when deletion finishes at once; an interrupt just ends the wait
                // early.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Dismissing the dialog and showing the toast must run on the UI thread, hence the
                // hop back.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogFactory.dismissLoadingDialog(cleanDialog);
                        Toast.makeText(SettingFunctionActivity.this, SettingFunctionActivity.this.getResources().getString(R.string.clear_cache_cuccess), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void cleanlocalCache() {
        // All four paths are built before any delete call, e.g. the third is the external cache
        // dir followed by image_manager_disk_cache.
        String fileImagePath = FileUtil.getAppStorageDir(this);
        String fileVideoPath = VCamera.getVideoCachePath();
        String fileImageManagerPath = getExternalCacheDir() + File.separator+ "image_manager_disk_cache";
        // ROOT_PATH is a static field reset here before tempPath is built from it, so tempPath
        // becomes ROOT_PATH/username/temp; the new value stays for any other code that reads
        // ROOT_PATH.
        FileKitUtil.ROOT_PATH = FileKitUtil.getAppStorageDir(PMDataManager.getInstance().getContext());
        String tempPath = FileKitUtil.ROOT_PATH + File.separator + PMDataManager.getInstance().getUsername() + File.separator + "temp";
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(fileImagePath);
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(fileVideoPath);
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(fileImageManagerPath);
        com.garnonia.mo.client.module.mochat.util.FileUtil.deleteDirectoryInerFile(tempPath);
    }

}
