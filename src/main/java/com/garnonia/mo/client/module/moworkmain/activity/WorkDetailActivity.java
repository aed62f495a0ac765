/*
 * Shows a detail screen with a header whose left button hides the soft keyboard and closes the
 * screen. While the views are set up, it reads the local workbench list and only logs its size.
 * The ActivityInfo calls bracket onCreate so that the trace covers view creation.
 */
package com.garnonia.mo.client.module.moworkmain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.PAHeadView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;

import java.util.List;

@Instrumented
public class WorkDetailActivity extends BaseActivity implements View.OnClickListener {

    public PAHeadView mHeadView;

    /**
     * Starts the screen with a bare intent and no extras, so nothing has to be set up beforehand.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, WorkDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_detial);

        initView();
        // The trace ends only after initView, so the time spent finding and configuring views is
        // counted.
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        mHeadView = (PAHeadView) findViewById(R.id.headview);
        mHeadView.setTitle(R.string.work_detail_title);
        mHeadView.setLeftBtnClickListener(this);
        mHeadView.setTitleColor(R.color.color_333333);
        // The list is only read for logging; a null list skips the log and nothing else depends on
        // it.
        List list = PMWorkbenchManager.getInstance().getWorkbenchLocalList();
        if (list != null) {
            PALog.e("ContactFragment", "sdfsdfd==" + list.size());
        }
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        // Only the left title button is handled; clicks on any other view id fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_left_title:
                onLeftButtonClick();
                break;
        }
    }

    /**
     * 左侧按钮点击事件
     */
    protected void onLeftButtonClick() {
        // The keyboard is hidden before finish so that it does not stay open over the previous
        // screen.
        CommonUtils.hideSoftKeyboard(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
