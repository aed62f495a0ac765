package com.garnonia.mo.client.module.momycenter.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.commons.modialog.VerifyDialog;
import com.garnonia.mo.client.module.enterprise.listener.UserInfoResponseListener;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.bean.UserInfoBean;
import com.garnonia.mo.client.module.mologin.presenter.UserInfoPresenter;
import com.garnonia.mo.client.module.momycenter.activity.AccountAndSafetyActivity;
import com.garnonia.mo.client.module.momycenter.activity.NewsNotificationActivity;
import com.garnonia.mo.client.module.momycenter.activity.SettingAboutActivity;
import com.garnonia.mo.client.module.momycenter.activity.UserInfoSetActivity;
import com.garnonia.mo.client.module.momycenter.util.CleanCacheUtil;
import com.garnonia.mo.client.module.momycenter.util.LogSendEmail;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.plugin.upgrade.utils.UpgradeAppUtil;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

@Instrumented
public class MineFragment extends BaseFragment implements View.OnClickListener, UserInfoResponseListener {
    private static String TAG = MineFragment.class.getSimpleName();

    //人员信息
    private RoundImageView ivHeadIcon;
    private TextView tvName;
    private TextView tvCompany;
    private TextView tvJob;
    private RelativeLayout rlInvite;
    private View root;
    private View upgradeFlagIcon;//升级提醒标志

    public static final String USER_INFO_HEAD = "user_info_head";
    private VerifyDialog verifyDialog;
    private LinearLayout departmentGroupContainer;
    //防止重复请求数据
    private boolean isLoadingPersonData;
    //用户信息更改后，需更新数据
    public static boolean UPDATE_STATE = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself; initView reads child views from root, so it must run after this
        // inflate.
        root = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();
        return root;
    }


    /**
     * Caches the views that later callbacks write to, and routes taps on six rows to onClick in
     * this class. It needs root to be inflated first.
     */
    private void initView() {
        ivHeadIcon = (RoundImageView) root.findViewById(R.id.iv_head);
        ivHeadIcon.setType(RoundImageView.TYPE_CIRCLE);
        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvCompany = (TextView) root.findViewById(R.id.tv_company);
        tvJob = (TextView) root.findViewById(R.id.tv_job);
        rlInvite = (RelativeLayout) root.findViewById(R.id.rl_invite);
        upgradeFlagIcon = root.findViewById(R.id.iv_upgrade_flag_icon);
        departmentGroupContainer = (LinearLayout) root.findViewById(R.id.ll_person_department_container);

        root.findViewById(R.id.rl_head_container).setOnClickListener(this);
        root.findViewById(R.id.rl_account_and_secure_container).setOnClickListener(this);
        root.findViewById(R.id.rl_new_message_notify_container).setOnClickListener(this);

        root.findViewById(R.id.rl_clean_memory_container).setOnClickListener(this);
        root.findViewById(R.id.rl_about_we_container).setOnClickListener(this);
        root.findViewById(R.id.rl_new_message_help_container).setOnClickListener(this);

        // 长按"关于我们"发送日志
        root.findViewById(R.id.rl_about_we_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // A long press on the about row starts a LogSendEmail log send. Returning true
                // consumes the long press, so the same gesture does not also deliver the short
                // click that would open the about page.
                LogSendEmail logSendEmail = new LogSendEmail(getActivity());
                logSendEmail.startLogSend();
                return true;
            }
        });


    }

    /**
     * 截取部分名字
     *
     * @param name
     * @return
     */
    private String show3Latter(String name) {
        // Null and empty names both give "". A name longer than three characters keeps its first
        // three plus an ellipsis, so "Alexander" becomes "Ale…". A name of exactly three
        // characters is returned unchanged.
        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 3) {
                return name.substring(0, 3) + "…";
            }
            return name;
        } else {
            return "";
        }
    }

    /**
     * Only null maps to ""; an empty string is returned as-is. A 31-character string becomes its
     * first 30 characters plus "…", 31 characters in all, while a 30-character string passes
     * through untouched.
     */
    private String show30Latter(String info) {
        if (info != null) {
            if (info.length() > 30) {
                return info.substring(0, 30) + "…";
            }
            return info;
        } else {
            return "";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so every view field is already set when listeners are
        // attached and the user-info request is sent.
        super.onActivityCreated(savedInstanceState);
        initListener();
        initData();
    }

    /**
     * The head icon is a separate view from its container row, so it needs its own listener to
     * reach the iv_head case in onClick.
     */
    private void initListener() {
        ivHeadIcon.setOnClickListener(this);
        rlInvite.setOnClickListener(this);
    }

    /**
     * The flag blocks a second request while one is still pending, since onResume and
     * onTabSelected can both call this. onGetUserInfoFinish clears it on success and on failure.
     * The request uses the currently configured username and passes this fragment as the listener.
     */
    private void initData() {
        if (!isLoadingPersonData) {
            isLoadingPersonData = true;
            UserInfoPresenter.getInstance().getUserInfo(IMClientConfig.getInstance().getUsername(), this);
        }
    }

    /**
     * 设置人员和部门信息
     *
     * @param bean
     */
    private void setData(UserInfoBean bean) {

        // Company is capped at 30 characters, while job and name are shown in full. The avatar URL
        // is stored under USER_INFO_HEAD in the "userInfo" preferences only when it is non-empty.
        // The image load always runs, with the default contact head passed as its placeholder.
        String companyName = bean.companyName;
        String job = bean.job;
        String headUrl = bean.albumUrl;

        tvCompany.setText(show30Latter(companyName));
        tvJob.setText(job);
        tvName.setText(bean.name);
        createDepartmentView(bean);
        if (!TextUtils.isEmpty(headUrl)) {
            SharedPreferencesUtil.setValue(getActivity(), "userInfo", USER_INFO_HEAD, headUrl);
        }
        PAImage.getInstance().loadImageUrl(headUrl, ivHeadIcon, R.drawable.ic_contact_head_default);
    }

    /**
     * 创建部门列表内容
     *
     * @param bean
     */
    private void createDepartmentView(UserInfoBean bean) {
        // The list is cleared first, so each reload from resume or tab selection rebuilds the rows
        // instead of adding duplicates.
        departmentGroupContainer.removeAllViews();
        List<String> orgNameList = bean.orgNameList;
        if (orgNameList == null || orgNameList.size() == 0) {
            return;
        }
        int length = orgNameList.size();
        for (int i = 0; i < length; i++) {
            // Rendering stops at the first empty entry, so ["A", "", "B"] shows only "A";
            // everything after the gap is dropped.
            if (TextUtils.isEmpty(orgNameList.get(i))) {
                return;
            }
            // The container is passed as the parent so the row gets proper layout params;
            // attaching stays false because addView below does the attaching.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.person_department_item, departmentGroupContainer, false);
            TextView tvDepartment = (TextView) linearLayout.findViewById(R.id.tv_person_department);
            tvDepartment.setText(orgNameList.get(i));
            departmentGroupContainer.addView(linearLayout);
        }

    }

    /**
     * 刷新最新数据至数据库
     *
     * @param bean
     */
    private void refreshDB(UserInfoBean bean) {
        // Copies the bean into a FriendsContact, mapping seniorManager so that only the value 1
        // becomes true. It then writes the contact to the contact store and to the stored
        // current-user record, which the failure path of onGetUserInfoFinish reads back.
        FriendsContact friendsContact = new FriendsContact();
        friendsContact.setNickname(bean.name);
        friendsContact.setImagePath(bean.albumUrl);
        friendsContact.setUsername(bean.username);
        friendsContact.setCompanyName(bean.companyName);
        friendsContact.setMobilePhone(bean.mobilePhone);
        friendsContact.setSex(bean.sex);
        friendsContact.setDeptName(bean.orgName);
        friendsContact.setOrgNameList(bean.orgNameList);
        friendsContact.setSeniorManager(1 == bean.seniorManager);
        PMContactManager.getInstance().insertOrUpdateFriendContact(friendsContact);
        PMDataManager.getInstance().updateUserInformation(friendsContact);
    }

    @Override
    public void onClick(View v) {
        // The click is recorded with the crash-trail agent before the view id is dispatched.
        CrashTrail.getInstance().onClickEventEnter(v, MineFragment.class);
        switch (v.getId()) {
            case R.id.rl_head_container:// 个人信息
                // This resets the shared flag before the profile editor opens. onResume reloads
                // user info only if the flag is true by the time this fragment resumes, so edits
                // made elsewhere can trigger a refresh. Tapping the head icon opens the same
                // screen without touching the flag.
                UPDATE_STATE = false;
                UserInfoSetActivity.start(getActivity());
                break;
            case R.id.iv_head://点击头像跳转页面
                UserInfoSetActivity.start(getActivity());
                break;
            case R.id.rl_account_and_secure_container://账户安全
                AccountAndSafetyActivity.actionStart(getActivity());
                break;
            case R.id.rl_new_message_notify_container:
                NewsNotificationActivity.actionStart(getActivity(), 1L);
                break;

            case R.id.rl_clean_memory_container://清理缓存
                cleanMemory();
                break;
            case R.id.rl_new_message_help_container://帮助与反馈
                // The help page title comes from resources. The URL can be "" when getHelpUrl
                // cannot parse the host.
                WebViewActivity.actionStart(getActivity(), getHelpUrl(), getString (R.string.help_and_feedback));
                break;
            case R.id.rl_about_we_container://关于我们
                SettingAboutActivity.actionStart(getActivity());
                break;
        }
    }

    private String getHelpUrl() {
        String host = IMHostManager.getInstance().getUserHost();
        String result = "";
        try {
            URL url = new URL(host);
            result = url.getProtocol() + "://" + url.getAuthority() + "/paecstatic/paec-h5/index.html";
            PALog.e(TAG, "help url = " + result);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 确认后清理缓存
     */
    private void cleanMemory() {
        // A new dialog is built on each tap and kept in the field so the listener can dismiss it.
        // It shows a cancel button and hides the verify input and verify view. Only the positive
        // button is handled here, by clearing the cache and then dismissing; other buttons fall
        // through the switch with no action in this listener.
        verifyDialog = new VerifyDialog(getActivity());
        verifyDialog.showCancelButton(true);
        verifyDialog.showVerifyEdit(false);
        verifyDialog.showVerifyView(false);
        verifyDialog.setCustomerTile(getString(R.string.group_setting_mark));
        verifyDialog.setMessage(getString(R.string.setting_is_real_clear_cache));
        verifyDialog.setPositiveText(getString(R.string.setting_sure_clear));
        verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case DialogInterface.BUTTON_POSITIVE:
                        CleanCacheUtil.cleanCache(getActivity());
                        verifyDialog.dismiss();
                        break;
                }
            }
        });
        verifyDialog.show();
    }


    private void errorMessageShow(int errorCode) {
        // When the fragment is detached, getActivity and getResources cannot be relied on, so no
        // message is shown at all.
        if (isAdded()) {
            switch (errorCode) {
                // Codes 605 and 689 both open the register alert dialog. 1111 picks its text by
                // network state. Any code without its own case shows the unknown-error text with
                // the code appended, so 700 shows that text followed by "700".
                case 605:
                    LoginActivity.showRegisterAlertDialog(getActivity());
                    break;
                case 617:
                    Toast.makeText(getActivity(), getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                    break;
                case 623:
                    Toast.makeText(getActivity(), getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                    break;
                case 622:
                    Toast.makeText(getActivity(), getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                    break;
                case 601:
                    Toast.makeText(getActivity(), getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                    break;
                case 689:
                    LoginActivity.showRegisterAlertDialog(getActivity());
                    break;
                case 608:
                    Toast.makeText(getActivity(), getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                    break;
                case 1111:// 服务器数据异常
                    boolean isNetworkAvailable = CommNetworkUtil.isNetworkAvailable(getActivity());
                    if (isNetworkAvailable) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknown_error) + errorCode, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onGetUserInfoFinish(boolean isSuccess, UserInfoBean bean, int errorCode) {
        // The in-flight flag is cleared before branching, so a later initData can send a new
        // request whether this one succeeded or failed.
        isLoadingPersonData = false;
        if (isSuccess) {
            // Success data is applied only while the fragment is attached; otherwise the result is
            // dropped.
            if (isAdded()) {
                setData(bean);
            }
        } else {
            // After the error message, the stored user record fills in the header. The name is cut
            // to three characters by show3Latter and is set only when non-empty. The image path is
            // loaded even if empty, with the default head as placeholder.
            errorMessageShow(errorCode);
            //请求失败时，个人头像、姓名从数据库拿取再显示
            FriendsContact friendsContact = PMDataManager.getInstance().getUserInformation();
            if (friendsContact != null) {
                String name = friendsContact.getNickname();
                String url = friendsContact.getImagePath();
                if (!TextUtil.isEmpty(name)) {
                    tvName.setText(show3Latter(name));
                }
                PAImage.getInstance().loadImageUrl(url, ivHeadIcon, R.drawable.ic_contact_head_default);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when UPDATE_STATE is true; this method never resets the flag.
        if (UPDATE_STATE) {
            initData();
        }
        //版本更新
        if (UpgradeAppUtil.hasNewVersion()) {
            // Visibility is recomputed on every resume, so the upgrade badge appears or disappears
            // as UpgradeAppUtil's state changes.
            UiUtilities.setVisibilitySafe(upgradeFlagIcon, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(upgradeFlagIcon, View.GONE);
        }
    }
    @Override
    public void onTabSelected(BottomPaneView.Tab<?> tab, FragmentTransaction ft) {
        // A null head icon means onCreateView has not run yet. Skipping the load then keeps
        // onGetUserInfoFinish from writing to views that do not exist. Later selections still go
        // through the in-flight guard in initData.
        if(ivHeadIcon!=null){
            initData();
        }
    }
}
