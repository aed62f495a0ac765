/*
 * Binds one home-screen navigation entry to its background image, title, optional update badge and
 * download progress. setData reads a NavigationProxy and, only for one specific sub-unit, chooses
 * between a downloading state and an idle state that asks ComponentController whether an update is
 * pending. The download area comes from a ViewStub that is inflated on first use. The child views
 * are looked up in onFinishInflate, so setData works only after inflation has finished.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.core.im.log.PALog;

/**
 * 首页组件 ，NavigationItemView
 */
public class NavigationItemView extends FrameLayout {
	private ImageView backView;
    private TextView titleView;
    /**
     * Null until showDownLoadView first inflates the stub; after that the view is only shown or
     * hidden.
     */
    private View downloadLayout;
    private ProgressBar progressBar;
    private TextView updateTextView;
	public NavigationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
    public void setData(NavigationProxy navigation) {
        backView.setImageResource(navigation.backgroundImageResId);
        if ("zztj-mobile".equals(navigation.subUnit)) {//仅该组件判断下载进度
            // Progress strictly between 0 and 100 counts as downloading, e.g. 42 shows the bar at
            // 42 with the downloading title and hides the update badge.
            if (navigation.downloadProgress > 0 && navigation.downloadProgress < 100) {
                PALog.i("ComponentController","显示下载UI:"+navigation.subUnit+",progress:"+navigation.downloadProgress);
                showDownLoadView();
                progressBar.setProgress(navigation.downloadProgress);
                titleView.setText(R.string.zhi_doloading_text);
                hiddenUpdateText();
            }
            // At 0 or below, or exactly 100, the idle view returns; a value above 100 matches
            // neither branch and leaves the views as they were.
            if (navigation.downloadProgress <= 0 || navigation.downloadProgress == 100) {
                hiddenDownLoadView();
                // A non-null entry in the update list for this sub-unit shows the update badge,
                // otherwise it is hidden.
                if(ComponentController.getInstance().getCompentByUpdateList(navigation.subUnit)!=null){
                    showUpdateText();
                }else{
                    hiddenUpdateText();
                }

                titleView.setText(navigation.navigationName);
            }
        }else {
            titleView.setText(navigation.navigationName);
        }

    }

    @SuppressLint("MissingSuperCall")
	@Override
    protected void onFinishInflate() {
        // Only these three children are cached here; the download layout and progress bar are
        // found lazily in showDownLoadView.
        backView = (ImageView) findViewById(R.id.main_item_back_1);
        titleView = (TextView) findViewById(R.id.main_item_title_1);
        updateTextView = (TextView)findViewById(R.id.main_item_update);
    }

    /**
     * 显示更新提示
     */
    public void showUpdateText(){
        UiUtilities.setVisibilitySafe(updateTextView,View.VISIBLE);
    }
    public void hiddenUpdateText(){
        UiUtilities.setVisibilitySafe(updateTextView,View.GONE);
    }


    public void showDownLoadView(){
        if(downloadLayout == null){
            // A ViewStub can be inflated only once, so the inflated view is kept in downloadLayout
            // and reused on later calls.
            ViewStub stub = (ViewStub) findViewById(R.id.download_layout_viewstub);
            downloadLayout = stub.inflate();
        }else {
            UiUtilities.setVisibilitySafe(downloadLayout,View.VISIBLE);
        }
        // The progress bar lives inside the inflated download layout, so it can only be found
        // after the stub has been inflated.
        if(progressBar == null)
        progressBar = (ProgressBar) downloadLayout.findViewById(R.id.navigation_progress);
    }

    public void hiddenDownLoadView(){
        UiUtilities.setVisibilitySafe(downloadLayout,View.GONE);
    }
}
