/*
 * Shows the enterprise address book and collects chosen contacts. onCreate marks the window secure
 * and calls loadData, which queries EnterprisePresenter. On success, or from the presenter's
 * cached root data on failure, it shows a ContactTotalFragment for the first enterprise returned.
 * That fragment drives department navigation: the back key, the left button and onNewIntent defer
 * to it, and ContactFragment cards get it as their callback through onInstallFragment. Chosen
 * PersonInfo objects gather in datas through addPersion and removePersion, onClickRight writes
 * them as JSON into the result, and onDestroy clears the lists, the dialog and the presenter.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mofriend.bean.PersonInfo;
import com.garnonia.mo.client.module.mofriend.fragment.ContactFragment;
import com.garnonia.mo.client.module.mofriend.fragment.ContactTotalFragment;
import com.garnonia.mo.client.module.momycenter.activity.EnterpriseInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 
 * 企业联系人主Activity.<br>
 * Functions:<br>
 * 1、获取企业列表.<br>
 * 2、点击部门进入下一级.<br>
 * 3、部门点击功能、选择人员功能. 
 */
@Instrumented
public class EnterpriseContactActivity extends BackActivity implements UiUtilities.FragmentInstallable {

    /** 选择的联系人. */
    private List<PersonInfo> datas = new ArrayList<PersonInfo>();
    /** 去重及缓存. */
    private ArrayMap<String, PersonInfo> persionMap = new ArrayMap<String, PersonInfo>();
    /** 选择传递回来的json串. */
    private String jsonDatas;
    /** 多选、单选监听的容器. */
    private ContactTotalFragment totalFragment;
    /** 判断是否带入参数进来. */
    private String enterId;
    /** 判断是否带入参数进来. */
    private String enterName;

    /**
     * 描述:用于由部门点击事件进入部门通讯录.
     */
    public static void actionStart(Context context) {
        // REORDER_TO_FRONT brings an existing instance in the task to the front instead of
        // creating another, and in that case the Intent arrives through onNewIntent.
        Intent start = new Intent(context, EnterpriseContactActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(start);
    }

    /**
     * 描述:用于由点击事件进入部门通讯录.传递参数
     */
    public static void actionStart(Context context, String enterId, String enterName, boolean fallBack) {
        Intent start = new Intent(context, EnterpriseContactActivity.class);
        start.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        start.putExtra("arg_dept_id", enterId);
        start.putExtra("arg_dept_name", enterName);
        // arg_fallback is read in loadData's callback and passed to
        // ContactTotalFragment.newInstance as its third argument.
        start.putExtra("arg_fallback", fallBack);
        context.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the contact list out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        enterId = getIntent().getStringExtra("arg_dept_id");
        enterName = getIntent().getStringExtra("arg_dept_name");
        loadData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as the arg_fallback read in loadData's
        // callback, see this Intent's extras rather than the first one's.
        setIntent(intent);
        String id = intent.getStringExtra("arg_dept_id");
        String name = intent.getStringExtra("arg_dept_name");
        // Acts only when loadData has already created the fragment and both extras are present; an
        // Intent from the no-argument actionStart carries neither, so it changes nothing.
        if (totalFragment != null && null != id && null != name) {
            totalFragment.clear2top();
            totalFragment.addFragment2(id, name);
        }
    }

    /** Description: 获取人员数据. */
    public ArrayMap<String, PersonInfo> getPersions() {
        // Rebuilds the map from datas on every call, keyed by UID, so duplicates collapse: two
        // entries with UID u1 leave one, the later of the two.
        persionMap.clear();
        for (PersonInfo info : datas) {
            persionMap.put(info.getUID(), info);
        }
        return persionMap;
    }

    /**
     * Description: 获得选中的联系人列表
     *
     */
    public String getSelectedJsonDatas() {
        // Serializes the current datas with Gson; an empty selection gives [].
        Gson gson = new Gson();
        return gson.toJson(datas);
    }
    /**
     * Description: 添加PersonInfo
     * @param info
     */
    public void addPersion(PersonInfo info) {
        datas.add(info);
    }
    /**
     * Description: 移除PersonInfo
     * @param info
     */
    public void removePersion(PersonInfo info) {
        // List.remove drops the first element equal to info, as decided by PersonInfo's equals.
        datas.remove(info);
    }
    @Override
    public void onClickRightImage(View v) {
        EnterpriseInfoActivity.action(this);
    }

    @Override
    public void onClickRight(View v) {
        // 如果界面上有选择的数据，则以下面数据为准。否则以点击前传递发值为准
        if (datas.size() > 0) {
            Gson gson = new Gson();
            String json = gson.toJson(datas);
            Intent in = new Intent();
            in.putExtra("persion_json", json);
            setResult(RESULT_OK, in);

        } else {
            // With nothing selected, the result carries jsonDatas instead of the list.
            Intent in = new Intent();
            in.putExtra("persion_json", jsonDatas);
            setResult(RESULT_OK, in);
        }
        // Both branches set RESULT_OK before finishing, so callers see success even when nothing
        // was chosen.
        finish();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClickLeft(View v) {
        // A null totalFragment means loadData has not shown it yet or found no enterprise, so the
        // button just closes the screen.
        if (totalFragment != null) {
            if (totalFragment.getLevelIsRoot()) {
                // 当前级别为根级别时关闭当前界面
                finish();
            } else {
                boolean removed = totalFragment.removeContactCard();
                // 当前级别没有碎片的时候直接关闭当前Activity
                if (removed == false) {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back key first; the activity handles it only when the fragment is
        // absent or returns false.
        if (totalFragment == null || !totalFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are cleared after super.onDestroy. The dialog is dismissed here too because
        // dismissProgress returns early once the activity is finishing.
        if (datas != null) {
            datas.clear();
        }
        if (persionMap != null) {
            persionMap.clear();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Paired with the getInstance calls in loadData.
        EnterprisePresenter.release();
    }

    @Override
    public void onInstallFragment(Fragment fragment) {
        // Sets totalFragment as the callback of each ContactFragment. If a card is installed
        // before loadData has set totalFragment, its callback is null.
        if (fragment instanceof ContactFragment) {
            ContactFragment card = (ContactFragment) fragment;
            card.setCallback(totalFragment);
        }
    }

    @Override
    public void onUninstallFragment(Fragment fragment) {
        if (fragment instanceof ContactFragment) {
            ContactFragment card = (ContactFragment) fragment;
            // Clearing the callback on uninstall stops a removed card from calling into
            // totalFragment.
            card.setCallback(null);
        }
    }

    @Override
    public void onClickClose(View v) {
        finish();
    }

    /**
     * 联系人加载数据.
     * 
     */
    private void loadData() {
        // The dialog stays up until the callback runs dismissProgress, whatever the outcome.
        showProgress();
        EnterprisePresenter.getInstance().queryEnterpriseAddressList(true, "", new QueryEnterpriseAddressListener() {

            @Override
            public void onQueryEnterpriseAddressFinish(boolean isSuccess, int erroCode, EnterpriseResultBean beans) {
                dismissProgress();
                if (isSuccess) {
                    List<EnterpriseInfo> data = beans.body;
                    // A null or empty body shows nothing and leaves totalFragment null.
                    if (null != data && data.size() > 0) {
                        EnterpriseInfo enterpriseInfo = data.get(0);
                        // The fallback flag is read from the current Intent, which onNewIntent may
                        // have replaced before this callback runs.
                        boolean isSelectdView = getIntent().getBooleanExtra("arg_fallback", false);
                        setRightImage(R.drawable.contacts_enterprise_details_select);
                        setRightImageVisibility(View.VISIBLE);
                        setFavoriteUnReadSignVisibility(View.GONE);
                        // Reuses a ContactTotalFragment already in the content container, as after
                        // the activity is recreated. A new one is built from the first
                        // enterprise's orgId and orgName only when none exists.
                        totalFragment = (ContactTotalFragment) getSupportFragmentManager().findFragmentById(getContentId());
                        if (totalFragment == null) {
                            totalFragment = ContactTotalFragment.newInstance(enterpriseInfo.orgId, enterpriseInfo.orgName, isSelectdView);
                        }
                        showFragment(getContentId(), totalFragment);
                    }
                } else {
                    // 请求失败时使用已缓存的根数据
                    List<EnterpriseInfo> data;
                    // On failure, the presenter's cached root data is used only if it exists and
                    // its body is non-empty; otherwise no fragment is shown.
                    if (null != EnterprisePresenter.getInstance().getEnterpriseAddressRootData() && EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.size() > 0) {
                        data = EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body;
                        EnterpriseInfo enterpriseInfo = data.get(0);
                        boolean isSelectdView = getIntent().getBooleanExtra("arg_fallback", false);
                        setRightImage(R.drawable.contacts_enterprise_details_select);
                        setRightImageVisibility(View.VISIBLE);
                        setFavoriteUnReadSignVisibility(View.GONE);
                        totalFragment = (ContactTotalFragment) getSupportFragmentManager().findFragmentById(getContentId());
                        if (totalFragment == null) {
                            totalFragment = ContactTotalFragment.newInstance(enterpriseInfo.orgId, enterpriseInfo.orgName, isSelectdView);
                        }
                        showFragment(getContentId(), totalFragment);
                    }
                }
            }
        });
    }
    private ProgressDialog loadingDialog;

    /** Description: 显示进度Dialog */
    public void showProgress() {

        // No dialog is shown once the activity is finishing, since its window is going away.
        if (this.isFinishing()) {
            return;
        }
        // A new dialog is made only when none is showing, so repeated calls do not stack dialogs.
        // It is not cancelable, so the back key cannot dismiss it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
        }
    }

    /** Description: 隐藏Dialog */
    public void dismissProgress() {
        // Once the activity is finishing, dismissal is left to onDestroy.
        if (this.isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
