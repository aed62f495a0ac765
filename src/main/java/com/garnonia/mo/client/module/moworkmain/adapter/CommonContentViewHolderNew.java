/*
 * Binds one navigation entry to a grid cell showing its icon and title. For entries of subtype
 * ComponetConstans.SUB_TYPE_SDK that need an update, it also shows the download state as a waiting
 * spinner, a circular progress bar or an update badge. ComponentController calls the four download
 * callbacks, which only post message codes to mHandler; handleMessage then switches the views, so
 * every view change runs on that handler's thread. mItemBean and mHandler are the state that
 * binding and the callbacks share. A holder that is rebound gets its indicator restored from the
 * stored download proxy by reViewDownLoadStatus.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommHandlerUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentDownloadProxy;
import com.garnonia.mo.client.module.moworkmain.listener.onComponentDownLoadListener;
import com.garnonia.mo.client.module.moworkmain.view.ComPonetDialogManager;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public class CommonContentViewHolderNew extends RecyclerView.ViewHolder implements CommHandlerUtil.MessageListener, onComponentDownLoadListener {

    /**
     * Set to a new handler on every SDK-type bind, and set to null with its pending messages
     * removed when the holder is rebound to a different entry; while it is null, each download
     * callback drops its event.
     */
    private Handler mHandler;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Success hides all three indicators and removes the controller's download proxy for
            // this subUnit, so the controller no longer holds a finished download for it.
            case MSG_DOWN_SUCCESS:
                hiddenWaitingView();
                hiddenDownLoadView();
                hiddenUpdateText();
                if (mItemBean != null) {
                    ComponentController.getInstance().removeDownloadManager(mItemBean.subUnit);
                }
                break;
            case MSG_DOWN_PROGRESS:
                if (msg.obj != null) {
                    hiddenWaitingView();
                    showDownLoadView();
                    hiddenUpdateText();
                    // obj is the Integer boxed in onDownLoadProgress, and the bar is set to the
                    // remainder, so a reported 30 shows as 70; showDownLoadView just above has
                    // already inflated the layout and set progressBar.
                    int progrsee = (Integer) msg.obj;
                    if (progressBar != null) {
                        progressBar.setProgress(100 - progrsee);
                    }
                }
                break;
            case MSG_DOWN_ERROR:
                hiddenWaitingView();
                hiddenDownLoadView();
                showUpdateText();
                if (mItemBean != null) {
                    //给出一个通知进行更新
                    ComPonetDialogManager diaLogMaager = new ComPonetDialogManager(this);
                    if (ComponentController.getInstance().isOneDownLoad()) {
                        //第一个下载，弹下载失败的框
                        if (mItemBean.isInstall) {
                            //替换下载，强制更新
                            diaLogMaager.showUpdateFialDialog2(workMainFragment.activity, mItemBean);
                        } else {
                            //第一次下载，可重新下载，可选择取消
                            diaLogMaager.showUpdateFialDialog(workMainFragment.activity, mItemBean);
                        }
                    } else {
                        //下载等待的时候出现了异常,不弹大窗口
                        diaLogMaager.showUpdateFialNextDialog(workMainFragment.activity, mItemBean);
                    }
                }
                break;
            // Waiting shows only the spinner; the progress layout and the badge stay hidden until
            // a progress or error message arrives.
            case MSG_DOWN_WAIT:
                showWaitingView();
                hiddenDownLoadView();
                hiddenUpdateText();
                break;
        }
    }

    /**
     * Message codes shared by the callbacks that post them and handleMessage that reads them; they
     * only need to differ from each other.
     */
    public static final int MSG_DOWN_SUCCESS = 100;
    public static final int MSG_DOWN_PROGRESS = 101;
    public static final int MSG_DOWN_ERROR = 102;
    public static final int MSG_DOWN_WAIT = 103;
    /**
     * Entry currently bound; setData compares it by reference to decide whether the previous
     * handler and listener registration must be dropped.
     */
    private NavigationProxy mItemBean;

    private HeadRoundAngleImageView iconView;
    private TextView titleView;

    private ImageView updateTextView;
    private ProgressBar waitLoading;
    /**
     * Root of the inflated ViewStub; it is null until the first showDownLoadView call, which also
     * finds progressBar inside it.
     */
    private View downloadLayout;
    private View mRootView;
    private ProgressBar progressBar;

    private ImageView ivDelete;

    private WorkMainFragmentNew workMainFragment;

    /**
     * Looks up the views that are always present once; the download layout and its progress bar
     * are left unresolved because they sit in a ViewStub that is inflated on demand.
     */
    public CommonContentViewHolderNew(View itemView, WorkMainFragmentNew workMainFragment) {
        super(itemView);
        this.workMainFragment = workMainFragment;
        mRootView = itemView.findViewById(R.id.navigation_view);
        iconView = (HeadRoundAngleImageView) itemView.findViewById(R.id.main_item_back_1);
        titleView = (TextView) itemView.findViewById(R.id.main_item_title_1);
        updateTextView = (ImageView) itemView.findViewById(R.id.iv_main_item_update1);
        waitLoading = (ProgressBar) itemView.findViewById(R.id.main_item_wait);
        ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
    }

    /**
     * Releases the old entry's handler and listener, then loads the icon and title. For SDK
     * entries that need an update, it restores the download indicator and registers this holder
     * for progress; every other entry has all indicators hidden. A null itemBean leaves the holder
     * unchanged.
     */
    public void setData(NavigationProxy itemBean) {

        if (itemBean != null) {
            // Rebound to another entry: the old entry's download keeps running, but its events
            // no longer reach this holder.
            if (null != mHandler && mItemBean != itemBean) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
                ComponentController.getInstance().removeDownloadProgressListener(mItemBean, this);
            }
            mItemBean = itemBean;
            // subUnit must be non-null here; the entry "9999" differs from the others only in the
            // resId handed to ImageData.
            if (itemBean.subUnit.equals("9999")) {
                ImageData imageData = new ImageData();
                imageData.url = itemBean.iconUrl;
                imageData.downloadUrl = imageData.url;
                imageData.resId = R.drawable.workshop_icon_daiban;
                imageData.needCookie = true;
                iconView.loadImage(imageData);
            } else {
                ImageData imageData = new ImageData();
                imageData.url = itemBean.iconUrl;
                imageData.downloadUrl = imageData.url;
                imageData.resId = R.drawable.app_default;
                imageData.needCookie = true;
                iconView.loadImage(imageData);
            }
            titleView.setText(itemBean.navigationName);
            if (ComponetConstans.SUB_TYPE_SDK.equals(itemBean.subType)) {
                // mHandler is created only for SUB_TYPE_SDK items, and a new one is made on every
                // such bind; until one exists, the download callbacks post nothing.
                mHandler = new CommHandlerUtil.StaticHandler(this);
                //三方组件才需要去更新检测
                if (ComponentController.getInstance().isAdviceUpdate(itemBean.subUnit) || ComponentController.getInstance().isMustUpdate(itemBean.subUnit)) {
                    // Restores the indicator from any existing download proxy before the listener
                    // is set, so a rebound holder shows the state of a download already under way.
                    reViewDownLoadStatus(itemBean);
                    // The dialog manager is stored on the entry and outlives rebinding; pointing
                    // its loadListener at this holder sends its events to the holder now showing
                    // the entry.
                    if (itemBean.dialogManager == null) {
                        itemBean.dialogManager = new ComPonetDialogManager(this);
                    } else {
                        itemBean.dialogManager.loadListener = this;
                    }
                    //置listener保证下载的准时更新
                    ComponentController.getInstance().setDownloadProgressListener(itemBean.subUnit, this);
                } else {
                    hiddenUpdateText();
                    hiddenWaitingView();
                    hiddenDownLoadView();
                    //不显示就清除downloadManager
                    ComponentController.getInstance().removeDownloadManager(itemBean.subUnit);
                }
            } else {
                hiddenUpdateText();
                hiddenWaitingView();
                hiddenDownLoadView();
            }
        }
    }

    /**
     * 刷新之前的下载状态显示
     */
    private void reViewDownLoadStatus(NavigationProxy itemBean) {
        // Flags are checked in the order waiting, downloading, error, success, and the first one
        // set wins. With no proxy, or none set, the update badge is shown. The downloading case
        // leaves the progress layout as it was until the next progress message.
        ComponentDownloadProxy downLoadProxy = ComponentController.getInstance().getDownloadManager(itemBean.subUnit);
        if (downLoadProxy != null) {
            if (downLoadProxy.isDownLoadWaiting) {
                showWaitingView();
                hiddenUpdateText();
                return;
            } else if (downLoadProxy.isDownLoading) {
                hiddenWaitingView();
                hiddenUpdateText();
                return;
            } else if (downLoadProxy.isDownLoadError) {
                showUpdateText();
                return;
            } else if (downLoadProxy.isDownLoadSuccess) {
                hiddenWaitingView();
                hiddenDownLoadView();
                hiddenUpdateText();
                //一定要把downLoadProxy remove
                if (mItemBean != null) {
                    ComponentController.getInstance().removeDownloadManager(mItemBean.subUnit);
                }
                return;
            }
        }
        //显示下载图标
        showUpdateText();
    }


    /**
     * viewstub 是显示的圆形进度条
     */
    public void showDownLoadView() {

        // The first call inflates the stub, which replaces itself in the view hierarchy, so the
        // inflated layout is kept in downloadLayout and later calls only make it visible.
        if (downloadLayout == null) {
            downloadLayout = ((ViewStub) itemView.findViewById(R.id.download_layout_viewstub)).inflate();
        } else {
            UiUtilities.setVisibilitySafe(downloadLayout, View.VISIBLE);
        }
        if (progressBar == null) {
            progressBar = (ProgressBar) downloadLayout.findViewById(R.id.navigation_progress);
        }
    }

    public void hiddenDownLoadView() {
        UiUtilities.setVisibilitySafe(downloadLayout, View.GONE);
    }

    public void showWaitingView() {
        // Drawables are swapped only when the visibility actually changes, so repeated wait
        // messages do not reload them.
        if (waitLoading.getVisibility() != View.VISIBLE) {
            waitLoading.setIndeterminateDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.workitem_wait_loading));
            waitLoading.setProgressDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.workitem_wait_loading));
            waitLoading.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 隐藏Wait view
     */
    public void hiddenWaitingView() {
        // Puts back the work_item_waiting drawable before hiding, reversing what showWaitingView
        // set.
        if (View.GONE != waitLoading.getVisibility()) {
            waitLoading.setIndeterminateDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.work_item_waiting));
            waitLoading.setProgressDrawable(mRootView.getContext().getResources().getDrawable(R.drawable.work_item_waiting));
            waitLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 展示更新的文本，及右下角图标
     */
    public void showUpdateText() {
        UiUtilities.setVisibilitySafe(updateTextView, View.VISIBLE);
    }

    /**
     * 隐藏更新文本及右下角图标
     */
    public void hiddenUpdateText() {
        UiUtilities.setVisibilitySafe(updateTextView, View.GONE);
    }


    @Override
    public void onDownLoadWaiting() {
        // Each callback only posts a message code, so the views change in handleMessage; with no
        // handler, as for non-SDK entries, the event is dropped.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DOWN_WAIT);
        }
    }

    /**
     * 下载成功进行展示
     */
    @Override
    public void onDownLoadSuccess() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DOWN_SUCCESS);
        }
    }

    /**
     * 进度刷新
     */
    @Override
    public void onDownLoadProgress(int progress) {
        if (mHandler != null) {
            // The progress value is boxed into obj; handleMessage unboxes it and ignores a
            // progress message whose obj is null.
            Message message = mHandler.obtainMessage(MSG_DOWN_PROGRESS, progress);
            message.sendToTarget();
        }
    }

    @Override
    public void onDownLoadError() {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(MSG_DOWN_ERROR);
            message.sendToTarget();
        }
    }


    /**
     * These helpers look the view up by id on each call and do nothing when the id is not inside
     * this item.
     */
    public void setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setImageResource(int viewId, int resId) {
        View view = itemView.findViewById(viewId);
        // Only ImageView targets are changed; a view of another type is left alone.
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    public void setVisible(int viewId, boolean visible) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the root view's Y position in pixels, which Android computes as its top relative to
     * the parent plus its translationY.
     */
    public float geYHeigth() {
        return mRootView.getY();
    }
}
