/*
 * Shows whether the "app_notice" conversation is stuck and lists the locally stored workbench
 * apps, letting the user toggle the stuck state or open an app's page. onCreate builds the views,
 * then loadData reads the stick time and app list once. setAppList inflates one row per bean and
 * tags each row's title with the bean's index, so onClick can map a click back to its bean.
 * Toggling calls setStick, which shows a loading dialog and reports the result through mHandler;
 * handleMessage then refreshes the button or shows a failure toast, and closes that dialog.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.List;

/**
 * 应用通知设置
 */
@Instrumented
public class AppNoticeSetActivity extends BackActivity implements View.OnClickListener {
    /**
     * Message codes posted by the setStick callback and consumed in handleMessage.
     */
    private static final int HANDLER_STICK_SUCCESS = 2001;
    private static final int HANDLER_STICK_FAIL = 2002;

    private TextView tvStick;
    private LinearLayout listContainer;
    private List<WorkbenchBean> workbenchBeanList;
    private TextView tvAppListTips;
    /**
     * Stick timestamp for "app_notice"; any value above zero counts as stuck, and unsticking sets
     * it to -1.
     */
    private long stickTime;
    /**
     * Kept so handleMessage can dismiss the dialog created by the latest setStick call.
     */
    private Dialog mSetTopDialog;

    /**
     * Reassigned for every row in createAppItem, so after loading these refer only to the last
     * row.
     */
    private RoundImageView mImageView;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_notice_set);
        setTitle("");
        initView();
        loadData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private void initView() {
        tvStick = (TextView) findViewById(R.id.stick_btn);
        tvStick.setOnClickListener(this);

        tvAppListTips = (TextView) findViewById(R.id.app_enter_title);
        listContainer = (LinearLayout) findViewById(R.id.app_list_container);
    }

    private void loadData() {
        // Read before setStickBtn so the button reflects the stored state; for example, 0 renders
        // the unstuck style.
        stickTime = PMConversationManager.getInstance().getStickTime("app_notice");
        workbenchBeanList = PMWorkbenchManager.getInstance().getWorkbenchLocalListNoGroup();
        setStickBtn(stickTime > 0);
        setAppListTips();
        // Rows are appended to the container, so a second call would duplicate them.
        setAppList();
    }

    private void setAppList() {
        for (int i = 0; i < workbenchBeanList.size(); i++) {
            LinearLayout appItem = createAppItem(this, listContainer, i);
            listContainer.addView(appItem);
        }
    }

    /**
     * viewId is the bean's index in workbenchBeanList and becomes the tag on the row's title, so
     * clicking the third row (index 2) calls onClickApp(2).
     */
    private LinearLayout createAppItem(Context context, ViewGroup parent, int viewId) {
        WorkbenchBean bean = workbenchBeanList.get(viewId);
        LayoutInflater factory = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the row proper layout params without
        // adding it; setAppList adds it afterwards.
        LinearLayout appItem = (LinearLayout) factory.inflate(R.layout.app_list_item, parent, false);
        mImageView = (RoundImageView) appItem.findViewById(R.id.app_icon);
        mImageView.setType(0);
        mTextView = (TextView) appItem.findViewById(R.id.app_title);
        mTextView.setText(bean.getWorkName());
        // app_default is the placeholder and fallback image for the icon.
        PAImage.getInstance().loadImageUrl(bean.getIconUrl(), mImageView, R.drawable.app_default);
        appItem.findViewById(R.id.notice_title).setTag(viewId);
        appItem.findViewById(R.id.notice_title).setOnClickListener(this);
        return appItem;
    }

    private void setAppListTips() {
        // A null list shows the count as "0"; a list of 5 beans gives "5".
        if (workbenchBeanList != null) {
            tvAppListTips.setText(getString(R.string.jump_to_app, "" + workbenchBeanList.size()));
        } else {
            tvAppListTips.setText(getString(R.string.jump_to_app, "0"));
        }
    }

    private void setStickBtn(boolean isTopTime) {
        if (isTopTime) {
            tvStick.setText("通知已置顶");
            tvStick.setTextColor(getResources().getColor(R.color.color_949BB7));
            tvStick.setBackgroundResource(R.color.color_ECF3FF);
        } else {
            tvStick.setText("置顶通知");
            tvStick.setTextColor(getResources().getColor(R.color.color_015FFF));
            tvStick.setBackgroundResource(R.drawable.blue_outline_bg);
        }
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.stick_btn:
                // Requests the opposite of the current state: a stickTime of 0 or -1 asks to
                // stick, and a positive time asks to unstick.
                setStick(!(stickTime > 0));
                break;
            case R.id.notice_title:
                // The tag was set to an Integer index in createAppItem, so this cast and lookup
                // match the clicked row.
                onClickApp((Integer) view.getTag());
                break;
        }
    }

    private void onClickApp(int appPosition) {
        WorkbenchBean workbenchBean = workbenchBeanList.get(appPosition);
        // A click on an app with an empty access URL does nothing.
        if (!TextUtils.isEmpty(workbenchBean.getAccessUrl())) {
            WebViewActivity.actionStart(this, CommonUtils.processURL(workbenchBean.getAccessUrl()),
                    workbenchBean.getWorkName(), false, false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLER_STICK_SUCCESS:
                // The success callback updates stickTime before posting this message, so the
                // button redraws from the new value.
                setStickBtn(stickTime > 0);
                mSetTopDialog.dismiss();
                break;
            case HANDLER_STICK_FAIL:
                mSetTopDialog.dismiss();
                Toast.makeText(AppNoticeSetActivity.this, "置顶失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    //true:置顶 false:取消置顶
    private void setStick(final boolean isStick) {
        // Each call creates a new dialog and replaces the previous reference.
        mSetTopDialog = DialogFactory.getLoadingDialog(AppNoticeSetActivity.this, "正在设置");
        DialogFactory.showDialog(mSetTopDialog);
        PMChatBaseManager.getInstace().setStick("app_notice", isStick, new GroupListener() {
            @Override
            public void onExecuteSuccess(int flag) {
                // The stored time only matters as positive versus non-positive, so the local clock
                // value is enough.
                stickTime = isStick ? System.currentTimeMillis() : -1;
                // Results go through mHandler so that view changes happen in handleMessage; if
                // mHandler is null, no message is sent.
                if (null != mHandler)
                    mHandler.sendEmptyMessage(HANDLER_STICK_SUCCESS);
            }

            @Override
            public void onExecuteError(int flag, ChatProcessResult errorResult) {
                if (null != mHandler)
                    mHandler.sendEmptyMessage(HANDLER_STICK_FAIL);
            }
        });
    }
}
