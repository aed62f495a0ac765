/*
 * Shows the confirmation dialogs around downloading a navigation component: a mobile-data notice,
 * forced and suggested update prompts, and three failure prompts. Each show method first hands all
 * four held dialogs to DialogFactory for dismissal, then builds a two-button dialog, makes it
 * non-cancelable so a button must be chosen, and shows it. Confirm buttons call the
 * ComponentController singleton to start or retry the download for proxy.subUnit. Decline buttons
 * drop that download or open the installed component. Two public flags record the user's choices
 * for callers to read.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.MessageDialog;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.module.moworkmain.listener.onComponentDownLoadListener;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public class ComPonetDialogManager {
    private MessageDialog noticeDialog;
    private MessageDialog mustUpdateDialog;
    private MessageDialog adviceUpdateDialog;
    /**
     * The three failure dialogs all share this field, so showing one overwrites the reference to
     * whichever was shown before.
     */
    private MessageDialog failUpdateDialog;
    /**
     * Set to !proxy.isInstall when the suggested update is refused, so it turns false only if the
     * component is already installed.
     */
    public boolean isShowUpdateDialog = true;
    /**
     * Cleared only when the user gives up on a mobile-data download and the installed component is
     * opened instead.
     */
    public boolean isShow4GDialog = true;
    /**
     * Passed to every startDownLoad call; the reDownLoad retries do not receive it.
     */
    public onComponentDownLoadListener loadListener;


    public ComPonetDialogManager(onComponentDownLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Called at the start of every show method, so the dialog a field already holds is passed for
     * dismissal before the field is overwritten.
     */
    public void releaseDialog() {
        DialogFactory.dismissLoadingDialog(noticeDialog);
        DialogFactory.dismissLoadingDialog(mustUpdateDialog);
        DialogFactory.dismissLoadingDialog(adviceUpdateDialog);
        DialogFactory.dismissLoadingDialog(failUpdateDialog);
    }

    public void show4GNoticeDialog(final Activity context, String size, final boolean isMustUpdate, final NavigationProxy proxy) {
        releaseDialog();
        // The size is shown in megabytes, e.g. "12" becomes "(12M)"; null or empty adds nothing.
        String sizeStr = !TextUtils.isEmpty(size) ? "(" + size + "M)" : "";
        noticeDialog = DialogFactory.chooseDialog(context, context.getString(R.string.zhi_mobile_connection_msg, sizeStr),
                context.getString(R.string.goon_update), context.getString(R.string.giveup_update), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ComPonetDialogManager.class);
                        // Continuing starts the download for proxy.subUnit over the mobile
                        // connection.
                        ComponentController.getInstance().startDownLoad(proxy.subUnit, loadListener);
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                        // Giving up opens the existing version only when the update is optional,
                        // the new web view is on and the component is installed; otherwise this
                        // button runs no further code here.
                        if (!isMustUpdate && WebViewTools.isNewWebView && proxy.isInstall) {
                            WebViewActivity.actionStart(context, proxy, null);
                            isShow4GDialog = false;
                        }
                    }
                });
        // The title names the component through its navigationName.
        noticeDialog.setTitle(context.getString(R.string.zhi_mobile_connection_title, proxy.navigationName));
        noticeDialog.setTitleEnable(true);
        noticeDialog.setCancelable(false);
        DialogFactory.showDialog(noticeDialog);
    }

    /**
     * Forced update: only the confirm button gets a listener, and the second button is given null.
     */
    public void showMustUpdateDialog(final Activity context, final NavigationProxy proxy) {
        releaseDialog();
        mustUpdateDialog = DialogFactory.chooseDialog(context, context.getString(R.string.zhi_must_update_message, proxy.navigationName), context.getString(R.string.now_update), context.getString(R.string.zanbu_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ComPonetDialogManager.class);
                ComponentController.getInstance().startDownLoad(proxy.subUnit, loadListener);
            }
        }, null);
        mustUpdateDialog.setCancelable(false);
        DialogFactory.showDialog(mustUpdateDialog);

    }

    public void showAdviceUpdateDialog(final Activity context, final NavigationProxy proxy) {
        releaseDialog();
        adviceUpdateDialog = DialogFactory.chooseDialog(context, context.getString(R.string.zhi_advice_update_message, proxy.navigationName), context.getString(R.string.now_update), context.getString(R.string.refuse_update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ComPonetDialogManager.class);
                ComponentController.getInstance().startDownLoad(proxy.subUnit, loadListener);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ComPonetDialogManager.class);
                isShowUpdateDialog = !proxy.isInstall;
            }
        });
        adviceUpdateDialog.setCancelable(false);
        DialogFactory.showDialog(adviceUpdateDialog);
    }

    /**
     * Retry goes through reDownLoad without a listener, and declining removes the download manager
     * for proxy.subUnit.
     */
    public void showUpdateFialDialog(Activity context, final NavigationProxy proxy) {
        releaseDialog();
        failUpdateDialog = DialogFactory.chooseDialog(context, context.getString(R.string.zhi_update_fail_message, proxy.navigationName), context.getString(R.string.yes_update), context.getString(R.string.no_update), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                ComponentController.getInstance().reDownLoad(proxy.subUnit);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                ComponentController.getInstance().removeDownloadManager(proxy.subUnit);
            }
        });
        failUpdateDialog.setCancelable(false);
        DialogFactory.showDialog(failUpdateDialog);
    }

    /**
     * Works like showUpdateFialDialog, but the decline button, labelled by no_pass, also calls
     * onDownLoadNext after removing this component's download manager.
     */
    public void showUpdateFialNextDialog(Activity context, final NavigationProxy proxy) {
        releaseDialog();
        failUpdateDialog = DialogFactory.chooseDialog(context, context.getString(R.string.zhi_update_fail_message, proxy.navigationName), context.getString(R.string.yes_update), context.getString(R.string.no_pass), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                ComponentController.getInstance().reDownLoad(proxy.subUnit);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                ComponentController.getInstance().removeDownloadManager(proxy.subUnit);
                ComponentController.getInstance().onDownLoadNext();
            }
        });
        failUpdateDialog.setCancelable(false);
        DialogFactory.showDialog(failUpdateDialog);
    }


    /**
     * The message carries no component name. Retry restarts through startDownLoad with
     * loadListener rather than reDownLoad, and declining removes the download manager, then opens
     * the component when the new web view is on.
     */
    public void showUpdateFialDialog2(final Activity context, final NavigationProxy proxy) {
        releaseDialog();
        failUpdateDialog = DialogFactory.chooseDialog(context, context.getString(R.string.zhi_advice_update_msg), context.getString(R.string.zhi_advice_reupdate), context.getString(R.string.zhi_advice_no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                ComponentController.getInstance().startDownLoad(proxy.subUnit, loadListener);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashTrail.getInstance().onClickEventEnter(view, ComPonetDialogManager.class);
                ComponentController.getInstance().removeDownloadManager(proxy.subUnit);
                if (WebViewTools.isNewWebView) {
                    WebViewActivity.actionStart(context, proxy, null);
                }
            }
        });
        failUpdateDialog.setCancelable(false);
        DialogFactory.showDialog(failUpdateDialog);
    }
}
