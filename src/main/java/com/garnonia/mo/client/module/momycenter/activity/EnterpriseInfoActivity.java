/*
 * Shows the signed-in user's company. The name passed in the intent appears at once, cut to 15
 * characters, while a loading dialog blocks the screen and the enterprise presenter is queried
 * with the company id from the stored login result. The answer comes back through
 * onQueryEnterpriseDetailFinish, which fills in the creator, the full company name, the logo and
 * the administrator's username. The manager flag from the same login result decides whether the
 * top-right menu offers to disband or to quit the company. The fetched username is what the
 * administrator click opens.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseAddressInfoBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseDetailListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.DismissCompanyActivity;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.userdata.PMDataManager;

/**
 * 企业详细信息
 */
@Instrumented
public class EnterpriseInfoActivity extends BackActivity implements QueryEnterpriseDetailListener {
    /**
     * Intent extra keys read in initData; the no-argument action launcher sets neither, so the
     * company name starts as an empty string until the query answers.
     */
    public static final String COMPANY_NAME = "companyName";
    public static final String NICK_NAME = "nickName";

    private String companyName;
    private String nickName;
    /**
     * Taken from the login result; only the string "1" counts as manager, and any other value,
     * null included, gets the quit option.
     */
    private String manager;
    /**
     * Administrator's username from the enterprise query; it stays null until a successful answer
     * arrives.
     */
    private String username;
    private TextView tvCompanyName;
    private TextView tvUserName;
    private RoundImageView rivHead;

    private Dialog loadingDialog;
    private RegisterOrLoginResultBean loginResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_enterprise_info);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private void initView() {
        setTitle(getResources().getString(R.string.company_info));
        setRightImageVisibility(View.VISIBLE);
        setRightImage(R.drawable.more_dot_right);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        tvUserName = (TextView) findViewById(R.id.info_user_name);
        rivHead = (RoundImageView) findViewById(R.id.riv_head);
        rivHead.setType(RoundImageView.TYPE_CIRCLE);
    }

    private void initEvent() {

    }

    private void initData() {

        String userName = PMDataManager.getInstance().getUsername();
        loginResult = LoginPresenter.getInstance().getLoginResult(userName);
        // Stays 0 when no login result or body is stored, so the query is then sent with the id
        // "0".
        int pairId = 0;
        if (null != loginResult && null != loginResult.body) {
            pairId = loginResult.body.getCompanyId();
            manager = loginResult.body.getManager();
        }
        companyName = getIntent().getStringExtra(COMPANY_NAME);
        nickName = getIntent().getStringExtra(NICK_NAME);
        // The intent name is shown right away, truncated; a successful answer later replaces it
        // with the full server name.
        tvCompanyName.setText(show15Latter(companyName));
        loadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_getting_company_info));
        // Not cancelable, so the screen stays blocked until onQueryEnterpriseDetailFinish
        // dismisses it.
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
        // This activity is passed as the listener, and the result returns through
        // onQueryEnterpriseDetailFinish.
        EnterprisePresenter.getInstance().queryEnterpriseInfo(Integer.toString(pairId), this);
    }

    @Override
    public void onClickRightImage(View v) {
        super.onClickRightImage(v);
        showLeaveOrDismissPup(this);

    }

    /**
     * Public with a View argument, the form used by click handlers bound from a layout; username
     * is still null if the query has not succeeded.
     */
    public void onClickCompanyAdministrator(View v) {
        PersonInfoActivity.actionStart(this, username, true);
    }

    public void showLeaveOrDismissPup(Activity activity) {
        PupDialog mPupDialog = new PupDialog(activity);
        // The menu has a single item, so only position 0 is handled. A manager goes to the disband
        // screen and anyone else to the quit screen, matching the label picked in the array below.
        mPupDialog.setPup(19, new PupDialog.PupEvent() {
            @Override
            public void onEventItemClick(PupDialog dialog, View v, int position) {
                if (position == 0) {
                    if ("1".equals(manager)) {
                        DismissCompanyActivity.start(EnterpriseInfoActivity.this);
                    } else {
                        QuitCompanyActivity.start(EnterpriseInfoActivity.this);
                    }
                }
            }
        }, new String[]{"1".equals(manager) ? getResources().getString(R.string.disband_company) : getResources().getString(R.string.quit_company)}, null);

        mPupDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public static void action(Activity activity) {
        Intent intent = new Intent(activity, EnterpriseInfoActivity.class);
        activity.startActivity(intent);
    }

    public static void action(Activity activity, String companyName, String nickName) {
        Intent intent = new Intent(activity, EnterpriseInfoActivity.class);
        intent.putExtra(COMPANY_NAME, companyName);
        intent.putExtra(NICK_NAME, nickName);
        activity.startActivity(intent);
    }

    @Override
    public void onQueryEnterpriseDetailFinish(boolean isOk, int errorCode,
                                              EnterpriseAddressInfoBean result) {
        // Dismissed first so the dialog closes on both success and failure.
        DialogFactory.dismissLoadingDialog(loadingDialog);
        if (isOk) {
            username = result.body.username;
            String logourl = result.body.companyLogoUrl;
            tvUserName.setText(show15Latter(result.body.createUser));
            // Unlike the intent value, the server's company name is set without truncation.
            tvCompanyName.setText(result.body.companyName);
            PAImage.getInstance().loadImageUrl(logourl, rivHead, R.drawable.enterprise_default_icon);
        } else {
            Toast.makeText(this, getResources().getString(R.string.get_company_info_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Text longer than 15 characters becomes its first 15 characters plus an ellipsis, and null
     * becomes an empty string. A 20-character name comes back as 15 characters and "…", while a
     * 15-character name is unchanged.
     */
    private String show15Latter(String msg) {
        if (null != msg) {
            if (msg.length() > 15) {
                msg = msg.substring(0, 15) + "…";
            }
        } else {
            msg = "";
        }
        return msg;
    }

}
