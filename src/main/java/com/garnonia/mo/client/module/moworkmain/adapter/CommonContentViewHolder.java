/*
 * Row holder for one navigation entry, showing its icon and title and, for SDK-subtype entries,
 * the state of a component download. Download callbacks only post messages to mHandler, and
 * handleMessage then switches between the waiting spinner, the lazily inflated progress layout and
 * the update badge. setData creates the handler for SDK-subtype entries; when rebinding to another
 * entry it clears the handler and unhooks the old entry's listener. A download error also opens
 * one of three failure dialogs, chosen by whether this is the first download and whether the
 * component is installed.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommHandlerUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentDownloadProxy;
import com.garnonia.mo.client.module.moworkmain.listener.onComponentDownLoadListener;
import com.garnonia.mo.client.module.moworkmain.view.ComPonetDialogManager;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.garnonia.module.paimageload.PAImage;

public class CommonContentViewHolder extends CommBaseHolder implements CommHandlerUtil.MessageListener, onComponentDownLoadListener {

    private View mRootView;

    private ImageView iconView;
    private TextView titleView;
    private ImageView updateTextView;
    private ProgressBar waitLoading;

    private View downloadLayout;
    private ProgressBar progressBar;

    private NavigationProxy mItemBean;
    /**
     * While this is null, the download callbacks drop their events.
     */
    private Handler mHandler;

    /**
     * Message codes shared between the download callbacks and handleMessage.
     */
    public static final int MSG_DOWN_SUCCESS = 100;// 下载成功
    public static final int MSG_DOWN_PROGRESS = 101;// 下载进度
    public static final int MSG_DOWN_ERROR = 102;// 下载失败
    public static final int MSG_DOWN_WAIT = 103;// 等待状态

    public CommonContentViewHolder(View itemView, WorkMainFragment workMainFragment) {
        super(itemView, workMainFragment);

        mRootView = itemView.findViewById(R.id.navigation_view);

        iconView = (ImageView) itemView.findViewById(R.id.main_item_back_1);
        titleView = (TextView) itemView.findViewById(R.id.main_item_title_1);
        updateTextView = (ImageView) itemView.findViewById(R.id.main_item_update);
        waitLoading = (ProgressBar) itemView.findViewById(R.id.main_item_wait);

    }

    @Override
    public void setData(NavigationProxy data) {
        // A null entry leaves the holder and its current views unchanged.
        if (data != null) {
            // Rebound to another entry: the old entry's download keeps running, but its events
            // no longer reach this holder.
            if (null != mHandler && mItemBean != data) {
                // Pending messages are cleared first, so a queued progress or error for the old
                // entry is not drawn over the new one.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
                ComponentController.getInstance().removeDownloadProgressListener(mItemBean, this);
            }
        	this.mItemBean = data;           
            PAImage.getInstance().loadImageUrl(data.iconUrl, iconView, data.backgroundImageResId);
            titleView.setText(data.navigationName);

            // subType 为 "0" 的组件才判断下载进度和更新状态
            if (ComponetConstans.SUB_TYPE_SDK.equals(data.subType)) {
                // A new handler is made on each bind of an SDK-subtype entry, so callbacks for it
                // are delivered again.
                mHandler = new CommHandlerUtil.StaticHandler(this);
                // A download is shown as needed when an update is either advised or mandatory.
                boolean isNeedDownload = ComponentController.getInstance().isAdviceUpdate(data.subUnit) || ComponentController.getInstance().isMustUpdate(data.subUnit);
                if (isNeedDownload) {// 需要下载
                    // The status is restored from the existing download manager before listening,
                    // so a row bound mid-download shows the current state at once.
                    reViewDownLoadStatus(data);
                    // 初始化弹窗管理对象
                    if (null == data.dialogManager) {
                        // The dialog manager is kept on the entry and reused across binds; an
                        // existing one is repointed at this holder.
                        data.dialogManager = new ComPonetDialogManager(this);
                    } else {
                        data.dialogManager.loadListener = this;
                    }

                    // 绑定下载监听
                    ComponentController.getInstance().setDownloadProgressListener(data.subUnit, this);
                } else {
                    hiddenUpdateText();// 不需要更新，直接清空相应的标识
                    hiddenWaitingView();
                    hiddenDownLoadView();
                    // With no update needed, the entry's download manager is discarded.
                    ComponentController.getInstance().removeDownloadManager(data.subUnit);
                }
            } else {
                // Non-SDK entries hide all download markers, which a recycled row may still show
                // from an earlier entry.
                hiddenUpdateText();
                hiddenWaitingView();
                hiddenDownLoadView();
            }

        }

    }

    /**
     * 刷新图标的下载提示信息（比如等待、进行、失败状态）
     * 
     * @param data
     */
    private void reViewDownLoadStatus(NavigationProxy data) {
        // Flags are checked in order (waiting, downloading, error, success), so the first true one
        // decides; no manager, or no flag set, shows the update badge.
        ComponentDownloadProxy downLoadProxy = ComponentController.getInstance().getDownloadManager(data.subUnit);
        if (null != downLoadProxy) {
            if (downLoadProxy.isDownLoadWaiting) {
                showWaitingView();
                hiddenUpdateText();
            } else if (downLoadProxy.isDownLoading) {
                hiddenWaitingView();
                hiddenUpdateText();
            } else if (downLoadProxy.isDownLoadError) {
                // On error only the badge is shown; the spinner and progress views keep whatever
                // state they had.
                showUpdateText();
            } else if (downLoadProxy.isDownLoadSuccess) {
                hiddenWaitingView();
                hiddenDownLoadView();
                hiddenUpdateText();
                if (null != mItemBean) {
                    // After a successful download, its manager is removed.
                    ComponentController.getInstance().removeDownloadManager(mItemBean.subUnit);
                }
            } else {
                showUpdateText();
            }
        } else {
            showUpdateText();
        }
    }

    /**
     * 设置监听
     */
    public void setListener() {

        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, CommonContentViewHolder.class);
                if (mItemBean != null && workMainFragment != null && workMainFragment.getActivity() != null) {
                }

            }
        });

    }

    /**
     * 显示正在下载的进度布局
     */
    public void showDownLoadView() {
        // A ViewStub can be inflated only once, so the first call inflates it and later calls just
        // make the kept layout visible again.
        if (downloadLayout == null) {
            ViewStub viewStub = (ViewStub) itemView.findViewById(R.id.download_layout_viewstub);
            downloadLayout = viewStub.inflate();

        } else {
            UiUtilities.setVisibilitySafe(downloadLayout, View.VISIBLE);
        }

        if (progressBar == null) {
            // The progress bar is looked up once, after the stub has been inflated.
            progressBar = (ProgressBar) downloadLayout.findViewById(R.id.navigation_progress);
        }

    }

    /**
     * 隐藏正在下载的进度布局
     */
    public void hiddenDownLoadView() {

        // downloadLayout is still null until showDownLoadView has run for the first time.
        UiUtilities.setVisibilitySafe(downloadLayout, View.GONE);

    }

    /**
     * 显示等待状态
     */
    public void showWaitingView() {
        // The drawables are swapped only when visibility actually changes, so repeated wait
        // messages leave a visible spinner untouched.
        if (waitLoading.getVisibility() != View.VISIBLE) {
            waitLoading.setIndeterminateDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.workitem_wait_loading));
            waitLoading.setProgressDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.workitem_wait_loading));
            waitLoading.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 隐藏等待状态
     */
    public void hiddenWaitingView() {
        // The drawables are set back to the static waiting image only when the spinner is not
        // already gone.
        if (View.GONE != waitLoading.getVisibility()) {
            waitLoading.setIndeterminateDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.work_item_waiting));
            waitLoading.setProgressDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.work_item_waiting));
            waitLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 显示可以更新的状态
     */
    public void showUpdateText() {
        UiUtilities.setVisibilitySafe(updateTextView, View.VISIBLE);
    }

    /**
     * 隐藏可以更新的状态
     */
    public void hiddenUpdateText() {
        UiUtilities.setVisibilitySafe(updateTextView, View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs the UI change for each code posted by the download callbacks; unknown codes are
        // ignored.
        switch (msg.what) {
        case MSG_DOWN_ERROR:// 下载失败
            hiddenWaitingView();
            hiddenDownLoadView();
            showUpdateText();// 显示可以更新

            if (mItemBean != null) {
                // A fresh dialog manager is made for each error, separate from the one stored on
                // the entry.
                ComPonetDialogManager dialogManager = new ComPonetDialogManager(this);
                // First download: installed components get the second dialog and others get the
                // first one; any later download gets the "next" dialog.
                if (ComponentController.getInstance().isOneDownLoad()) {
                    // 第一次下载，并且已经安装过
                    if (mItemBean.isInstall) {
                        dialogManager.showUpdateFialDialog2(workMainFragment.activity, mItemBean);
                    } else {
                        dialogManager.showUpdateFialDialog(workMainFragment.activity, mItemBean);
                    }

                } else {
                    // 已经开始后面下载的话，下载失败就直接显示失败对话框
                    dialogManager.showUpdateFialNextDialog(workMainFragment.activity, mItemBean);
                }

            }

            break;
        case MSG_DOWN_SUCCESS:// 下载成功
            hiddenWaitingView();
            hiddenDownLoadView();
            hiddenUpdateText();
            if (null != mItemBean) {
                ComponentController.getInstance().removeDownloadManager(mItemBean.subUnit);
            }
            break;

        case MSG_DOWN_WAIT:// 等待状态
            showWaitingView();
            hiddenDownLoadView();
            hiddenUpdateText();
            break;
        case MSG_DOWN_PROGRESS:
            if (null != msg.obj) {// 下载进度
                hiddenWaitingView();
                showDownLoadView();
                hiddenUpdateText();

                // 展现进度，倒着展现
                int persent = (Integer) msg.obj;
                if (progressBar != null) {
                    // Progress is drawn reversed; a reported 30 sets the bar to 70, so the bar's
                    // value falls as the download advances.
                    progressBar.setProgress(100 - persent);
                }
            }
            break;
        }

    }

	@Override
	public void onDownLoadWaiting() {
        // Each callback only posts a message, and with no handler the event is lost.
        if (null != mHandler) {
            mHandler.sendEmptyMessage(MSG_DOWN_WAIT);
        }
	}

	@Override
	public void onDownLoadSuccess() {
        if (null != mHandler) {
            mHandler.sendEmptyMessage(MSG_DOWN_SUCCESS);
        }		
	}

	@Override
	public void onDownLoadProgress(int persent) {
        if (null != mHandler) {
           // The int percentage is boxed into the message's obj for handleMessage.
           mHandler.obtainMessage(MSG_DOWN_PROGRESS, persent).sendToTarget();
        }		
	}

	@Override
	public void onDownLoadError() {
        if (null != mHandler) {
            // Errors carry no payload; only the code is sent.
            mHandler.obtainMessage(MSG_DOWN_ERROR).sendToTarget();
        }		
	}

}
