/*
 * Shows a looping three-dot loading animation driven by a Handler. Each MSG_SHOW message reveals
 * the next dot and reposts itself after 400 ms; once all dots are visible, the next message hides
 * them and the count starts over. Changing this view's visibility starts or stops the loop, and
 * reset clears pending messages first so that only one loop runs at a time.
 */
package com.garnonia.mo.client.module.moworkmain.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommHandlerUtil;
import com.garnonia.mo.client.R;

/**
 * 工作台加载动画
 */

public class WorkLoadingView extends LinearLayout implements CommHandlerUtil.MessageListener {
    public static final int MSG_SHOW = 111;
    ImageView loadingView1, loadingView2, loadingView3;
    /**
     * Holds nulls at construction time; initView replaces the array once the dot views have been
     * found.
     */
    ImageView[] imageViews = {loadingView1, loadingView2, loadingView3};
    Handler mHandler = new CommHandlerUtil.StaticHandler(this);
    /**
     * Number of dots currently shown, from 0 up to the array length.
     */
    int count = 0;

    public WorkLoadingView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 30);
        initView(context);
    }

    public WorkLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 30);
        initView(context);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW:
                // With three dots the cycle runs show, show, show, hide-all, so a full round takes
                // four messages, or 1.6 seconds.
                if (count < imageViews.length) {
                    imageViews[count].setVisibility(VISIBLE);
                    count++;
                } else {
                    for (ImageView view : imageViews) {
                        view.setVisibility(INVISIBLE);
                    }
                    count = 0;
                }
                mHandler.sendEmptyMessageDelayed(MSG_SHOW, 400L);
                break;
        }
    }

    public void initView(Context context) {
        // The layout is inflated into this view itself, so the dots can only be looked up after
        // this call.
        LayoutInflater.from(context).inflate(R.layout.work_loading_view, this);
        setBackgroundResource(R.drawable.pc_bg);
        loadingView1 = (ImageView) findViewById(R.id.loading_view1);
        loadingView2 = (ImageView) findViewById(R.id.loading_view2);
        loadingView3 = (ImageView) findViewById(R.id.loading_view3);
        imageViews = new ImageView[]{loadingView1, loadingView2, loadingView3};
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE and INVISIBLE both stop the loop; VISIBLE restarts it from no dots shown.
        if (visibility == VISIBLE) {
            showLoading();
        } else {
            stopLoading();
        }
    }

    public void showLoading(){
        reset();
        mHandler.sendEmptyMessage(MSG_SHOW);
    }

    private void reset() {
        // Removing queued messages before posting a new one keeps a second loop from running
        // alongside the first.
        mHandler.removeMessages(MSG_SHOW);
        count = 0;
        UiUtilities.setVisibilitySafe(loadingView1, INVISIBLE);
        UiUtilities.setVisibilitySafe(loadingView2, INVISIBLE);
        UiUtilities.setVisibilitySafe(loadingView3, INVISIBLE);
    }

    public void stopLoading() {
        mHandler.removeMessages(MSG_SHOW);
    }
}
