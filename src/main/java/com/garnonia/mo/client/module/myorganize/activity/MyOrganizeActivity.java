/*
 * Shows the user's organization as a horizontal strip of departments over a list of the colleagues
 * in the selected department. On create it asks the MyOrganizePresenter singleton for the
 * departments (first argument true, empty id). onQueryMyOrganizeListFinish then selects the first
 * department, stores its id in mCurrentOrgId and chains a second query (false plus that id), whose
 * result fills the colleague list. Tapping a department repeats the second query for that
 * department, tapping a colleague opens PersonInfoActivity, and the search box opens
 * MyOrganizeSearchActivity. Failures and empty results show a tip panel that is inflated on first
 * use; clicking it retries either the colleague query or the whole department load, depending on
 * mIsDepartmentQuerySuccess.
 */
package com.garnonia.mo.client.module.myorganize.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.myorganize.adapter.DepartmentListAdapter;
import com.garnonia.mo.client.module.myorganize.adapter.MyOrganizeListAdapter;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;
import com.garnonia.mo.client.module.myorganize.bean.OrganizeBean;
import com.garnonia.mo.client.module.myorganize.listener.QueryMyOrganizeListListener;
import com.garnonia.mo.client.module.myorganize.presenter.MyOrganizePresenter;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组织
 */
@Instrumented
public class MyOrganizeActivity extends BackActivity implements View.OnClickListener,
        DepartmentListAdapter.DepartmentItemClickListener, QueryMyOrganizeListListener {
    private SideslipListView mLvMyOrganize;
    private RecyclerView mLvDepartment;
    private MyOrganizeListAdapter organizeListAdapter;
    private DepartmentListAdapter departmentListAdapter;
    /**
     * Handed to the department adapter at construction; later results reach the adapter through
     * setData rather than through this field.
     */
    List<MyOrganizeInfoBean> departmentList = new ArrayList<>();
    /**
     * Handed to the colleague adapter at construction and cleared before each colleague result is
     * applied.
     */
    private List<MyOrganizeInfoBean> colleagueList = new ArrayList<>();
    private View mServerErrorContainer;
    private ImageView mIvTipIcon;
    private TextView mTvTipMessage;
    private ProgressDialog loadingDialog;
    /**
     * Starts true and becomes false only when a department query fails; the retry click uses it to
     * choose between a colleague-only retry and a full reload.
     */
    private boolean mIsDepartmentQuerySuccess = true;
    /**
     * Tip kinds passed to setServerErrorLayout: FLAG_SERVER_ERROR picks a network or load-failure
     * message, and FLAG_EMPTY_DATA picks the no-data message.
     */
    public static final int FLAG_SERVER_ERROR = 0;
    public static final int FLAG_EMPTY_DATA = 1;
    /**
     * 部门id
     */
    private String mCurrentOrgId;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MyOrganizeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window contents in the recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_my_organize_list);
        // The order matters: initView finds the views used by initListener and initData, and
        // initData fires the request, so both adapters exist before any callback can arrive.
        initView();
        initListener();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        View tvMyOrganizeTitle = findViewById(R.id.rl_my_organize_container);
        String userName = PMDataManager.getInstance().getNickname();
        FriendsContact friendsContact = PMDataManager.getInstance().getUserInformation();
        // The watermark text is the contact's nickname followed by the mobile number; the nickname
        // alone is used when no contact record is available.
        Bitmap waterMarkMap = BitmapUtils.drawTextToBitmap(this, null != friendsContact ? (friendsContact.getNickname() + friendsContact.getMobilePhone()) : userName, 16,
                "#0c000000", false);
        Drawable waterMarkDraw = new BitmapDrawable(getResources(), waterMarkMap);
        tvMyOrganizeTitle.setBackgroundDrawable(waterMarkDraw);
        View cvOrganizeSearch = findViewById(R.id.search_layout_inout);
        cvOrganizeSearch.setOnClickListener(this);
        mLvMyOrganize = (SideslipListView) findViewById(R.id.lv_my_organize_list);
        mLvDepartment = (RecyclerView) findViewById(R.id.lv_department_list);
    }

    private void initListener() {
        mLvMyOrganize.setOnItemClickListener(organizeColleagueItemClick);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal so the departments scroll sideways as a row of tabs.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLvDepartment.setLayoutManager(layoutManager);

    }

    private void initData() {
        departmentListAdapter = new DepartmentListAdapter(this, departmentList);
        mLvDepartment.setAdapter(departmentListAdapter);
        departmentListAdapter.setItemClickListener(this);

        organizeListAdapter = new MyOrganizeListAdapter(this, colleagueList);
        mLvMyOrganize.setAdapter(organizeListAdapter);

        // The dialog stays up across the chained colleague query and is dismissed only when that
        // second result, or a failure, arrives.
        showProgress();
        MyOrganizePresenter.getInstance().queryMyOrganizeList(true, "", MyOrganizeActivity.this);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, MyOrganizeActivity.this);
        switch (v.getId()) {
            case R.id.search_layout_inout:
                MyOrganizeSearchActivity.actionStart(MyOrganizeActivity.this);
                break;
            case R.id.rl_public_account_list_service_error_container:
                // When the device is offline the click does nothing and the panel stays as it is.
                if (CommNetworkUtil.isNetworkAvailable(MyOrganizeActivity.this)) {
                    // The colleague query is retried without a progress dialog only when
                    // departments loaded and an id was chosen; otherwise the whole sequence
                    // restarts with the dialog shown.
                    if (mIsDepartmentQuerySuccess && mCurrentOrgId != null) {
                        MyOrganizePresenter.getInstance().queryMyOrganizeList(false, mCurrentOrgId, MyOrganizeActivity.this);
                    } else {
                        showProgress();
                        MyOrganizePresenter.getInstance().queryMyOrganizeList(true, "", MyOrganizeActivity.this);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 我的组织数据返回
     *
     * @param isDepartment 查询组织结构标识
     * @param isSuccess    true为成功 false 为失败
     * @param errCode      错误码
     * @param bean         组织关系信息
     */
    @Override
    public void onQueryMyOrganizeListFinish(boolean isDepartment, boolean isSuccess, int errCode, OrganizeBean bean) {
        // Handles four cases: department or colleague query, each ending in success or failure. A
        // successful non-empty department result does not end loading here; it starts the
        // colleague query.
        if (isSuccess) {
            if (isDepartment) {
                mIsDepartmentQuerySuccess = true;
                List<MyOrganizeInfoBean> datas = bean.getBody();
                int size = datas.size();

                if (size == 0) {
                    dismissProgress();
                    UiUtilities.setVisibilitySafe(mLvMyOrganize, View.GONE);
                    UiUtilities.setVisibilitySafe(mLvDepartment, View.GONE);
                    setServerErrorLayout(View.VISIBLE, FLAG_EMPTY_DATA);
                    return;
                }

                // Index 0 is highlighted before the data is set, matching the department whose
                // colleagues are requested below.
                departmentListAdapter.setSelect(0);
                departmentListAdapter.setData(datas);
                // With one department the strip is hidden, since there is nothing to switch to.
                // For example, size 1 gives GONE and size 3 gives VISIBLE.
                UiUtilities.setVisibilitySafe(mLvDepartment, (size == 1 ? View.GONE : View.VISIBLE));
                mCurrentOrgId = datas.get(0).getOrgId();
                MyOrganizePresenter.getInstance().queryMyOrganizeList(false, mCurrentOrgId, MyOrganizeActivity.this);
            } else {
                dismissProgress();
                // The list is cleared even when the new result turns out to be empty, so the
                // previous department's colleagues are not left behind.
                colleagueList.clear();
                List<MyOrganizeInfoBean> datas = bean.getBody();
                if (datas.size() == 0) {
                    UiUtilities.setVisibilitySafe(mLvMyOrganize, View.GONE);
                    setServerErrorLayout(View.VISIBLE, FLAG_EMPTY_DATA);
                    return;
                } else {
                    // Scrolls back to the top so switching departments starts at the first
                    // colleague.
                    mLvMyOrganize.smoothScrollToPosition(0);
                    organizeListAdapter.setData(datas);
                }
            }
            // Reached after a non-empty result from either query. For departments, the colleague
            // list becomes visible before its own data arrives.
            UiUtilities.setVisibilitySafe(mLvMyOrganize, View.VISIBLE);
            setServerErrorLayout(View.GONE, FLAG_SERVER_ERROR);
        } else {
            dismissProgress();
            if (isDepartment) {
                // Recording the failure makes the next panel click reload the departments instead
                // of only the colleagues.
                mIsDepartmentQuerySuccess = false;
                UiUtilities.setVisibilitySafe(mLvMyOrganize, View.GONE);
                UiUtilities.setVisibilitySafe(mLvDepartment, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(mLvMyOrganize, View.GONE);
            }
            setServerErrorLayout(View.VISIBLE, FLAG_SERVER_ERROR);
        }
    }

    private void setServerErrorLayout(int visibility, int tipFlag) {
        // The ViewStub is inflated once; the inflated views are cached in fields, so later calls
        // skip the lookup.
        if (mServerErrorContainer == null) {
            ViewStub serviceEmptyViewStub = (ViewStub) findViewById(R.id.vs_server_error_container);
            if (serviceEmptyViewStub != null) {
                serviceEmptyViewStub.inflate();
                mServerErrorContainer = findViewById(R.id.rl_public_account_list_service_error_container);
                mIvTipIcon = (ImageView) findViewById(R.id.iv_tip_icon);
                mTvTipMessage = (TextView) findViewById(R.id.tv_tip_message);
                // Panel clicks go to onClick, which retries the failed query.
                mServerErrorContainer.setOnClickListener(this);
            }
        }

        switch (tipFlag) {
            case FLAG_SERVER_ERROR:
                // The current network state decides between the offline message and the
                // server-failure message.
                if (CommNetworkUtil.isNetworkAvailable(MyOrganizeActivity.this)) {
                    mIvTipIcon.setBackgroundResource(R.drawable.from_server_load_data_fail);
                    mTvTipMessage.setText(R.string.public_account_load_error);
                } else {
                    mIvTipIcon.setBackgroundResource(R.drawable.network_exception);
                    mTvTipMessage.setText(R.string.public_account_network_not_point);
                }
                break;
            case FLAG_EMPTY_DATA:
                mTvTipMessage.setText(R.string.chat_enterprise_no_data);
                mIvTipIcon.setBackgroundResource(R.drawable.contact_dept_noperison_icon);
                break;
        }
        ComUIUtiles.setVisibilitySafe(mServerErrorContainer, visibility);
    }

    /**
     * 获取组织内同事信息Item点击
     */
    private AdapterView.OnItemClickListener organizeColleagueItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CrashTrail.getInstance().onItemClickEnter(view, position, MyOrganizeActivity.class);
            // The item is read from the list's own adapter at the tapped position; a null item
            // opens nothing.
            MyOrganizeInfoBean bean = (MyOrganizeInfoBean) parent.getAdapter().getItem(position);
            if (bean != null) {
                PersonInfoActivity.actionStart(MyOrganizeActivity.this, bean.getUserInfoId());
            }
        }
    };

    private void showProgress() {
        // Skips showing while the activity is finishing or while a dialog is already visible, so
        // dialogs don't stack. The dialog cannot be cancelled, which blocks input until loading
        // ends.
        if (!isFinishing() && (loadingDialog == null || !loadingDialog.isShowing())) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.show();
        }
    }

    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog is not left attached to a window that is
        // going away.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onDepartmentItemClick(int position, MyOrganizeInfoBean bean) {

        // Scrolls to the tapped department, moves the highlight, redraws the strip and requests
        // its colleagues. No progress dialog is shown for this query.
        if ((null != bean)) {
            mLvDepartment.smoothScrollToPosition(position);
            departmentListAdapter.setSelect(position);
            departmentListAdapter.notifyDataSetChanged();
            mCurrentOrgId = bean.getOrgId();
            MyOrganizePresenter.getInstance().queryMyOrganizeList(false, mCurrentOrgId, MyOrganizeActivity.this);
        }
    }
}
