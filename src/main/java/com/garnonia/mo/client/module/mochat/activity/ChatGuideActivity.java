package com.garnonia.mo.client.module.mochat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochatsession.util.SessionGuideInfoSpUtils;

/**
 * 消息界面的引导页
 */
@Instrumented
public class ChatGuideActivity extends BaseActivity implements View.OnClickListener {


    // 根布局
    private View rootView;
    // 一屏操作遮罩层布局
    private LinearLayout chatGuideLayout;
    // 我知道了按钮
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_guide);
        CommStatusBarUtil.setColor(this,getResources().getColor(R.color.color_353535));
        initView();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }


    private void initView(){
        rootView = findViewById(R.id.mask_root);
        chatGuideLayout = (LinearLayout) findViewById(R.id.ll_guide);
        okButton = (TextView) findViewById(R.id.tv_bottom_btn);

        rootView.setOnClickListener(this);
        okButton.setOnClickListener(this);
        initGuide();
    }

    private void initGuide(){
    }

    /**
     * 事件点击
     * @param view
     */
    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view,this);
        switch (view.getId()){
            case R.id.mask_root:
            case R.id.tv_bottom_btn:
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     *  点击「我知道了」后，取消显示，以后不再提示
     */
    private void dismiss() {
        SessionGuideInfoSpUtils.setShowSecSessionGuide(false);
        finish();
    }

    @Override
    public void finish() {
        ActivityInfo.finishActivity(this.getClass().getName());
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        SessionGuideInfoSpUtils.setShowSecSessionGuide(false);
        super.onBackPressed();
    }
}
