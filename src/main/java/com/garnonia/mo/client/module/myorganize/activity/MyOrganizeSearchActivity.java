/*
 * Searches the organization's colleagues by keyword. A PASearchView supplies the edit box, delete
 * icon and cancel button; its onSearch callback sends non-empty keys to
 * MyOrganizePresenter.queryOrganizeByKey. onQueryOrganizeColleagueFinish puts results into a
 * vertical RecyclerView, or shows a shared panel whose icon and text showOtherView sets from a
 * flag. A text watcher tracks whether the box is blank in mSearchKeyIsEmpty, which stops failure
 * messages from appearing after the box has been cleared. Clicking the panel retries the last key
 * unless the last state shown was an empty result, and tapping a result opens PersonInfoActivity.
 */
package com.garnonia.mo.client.module.myorganize.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.presenter.PublicAccountPresenter;
import com.garnonia.mo.client.module.mochat.view.PASearchView;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.myorganize.adapter.QueryOrganizeColleagueAdapter;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;
import com.garnonia.mo.client.module.myorganize.bean.OrganizeBean;
import com.garnonia.mo.client.module.myorganize.listener.QueryOrganizeColleagueByKeyListener;
import com.garnonia.mo.client.module.myorganize.presenter.MyOrganizePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组织--搜索
 */
@Instrumented
public class MyOrganizeSearchActivity extends BackActivity implements TextWatcher, View.OnClickListener,
        PASearchView.SearchStateCallback, QueryOrganizeColleagueAdapter.OrganizeColleagueItemClickListener,
        QueryOrganizeColleagueByKeyListener {
    private PASearchView paSearchView;
    private View emptyViewContainer;
    private EditText mEtKey;
    private ImageView mIvSearch;
    private ImageView mIvDelete;
    private RecyclerView lvSearchList;
    private QueryOrganizeColleagueAdapter mAdapter;
    private TextView mTvEmpty;
    /**
     * Given to the result adapter at construction; results arrive later through the adapter's
     * setData.
     */
    private List<MyOrganizeInfoBean> data = new ArrayList<>();
    /**
     * Set by afterTextChanged on every edit: true when the trimmed text is empty.
     */
    private boolean mSearchKeyIsEmpty = false;
    /**
     * The last non-empty key sent to the presenter. It is passed to the adapter along with its
     * results and is reused by the panel's retry click.
     */
    private String mSearchKey;
    /**
     * Flags for showOtherView. FLAG_DATA_SUCCESS has no case there, so passing it only changes the
     * panel's visibility and leaves the previous icon and text in place.
     */
    public static final int FLAG_DATA_SUCCESS = 0;
    public static final int FLAG_DATA_EMPTY = 1;
    public static final int FLAG_NETWORK = 2;
    public static final int FLAG_SERVER_EXCEPTION = 3;
    /**
     * The flag most recently passed to showOtherView; onClick reads it to decide whether a panel
     * click retries.
     */
    private int mCurrentFlag;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MyOrganizeSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
        setContentView(R.layout.activity_for_my_organize_search);
        initView();
        // initListener must run after initView because it uses paSearchView, lvSearchList and
        // emptyViewContainer, which initView looks up.
        initListener();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initListener() {
        mAdapter = new QueryOrganizeColleagueAdapter(this, data);
        lvSearchList.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
        paSearchView.setSearchStateCallback(this);
        mEtKey = (EditText) paSearchView.findViewById(R.id.search_et);
        // Limits the key to 200 characters.
        mEtKey.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        mEtKey.addTextChangedListener(this);
        mEtKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {

                    // The keyboard's search key only hides the keyboard and consumes the action;
                    // no query is sent from here.
                    case EditorInfo.IME_ACTION_SEARCH:
                        InputMethodManager manager = (InputMethodManager) MyOrganizeSearchActivity.this
                                .getSystemService(MyOrganizeSearchActivity.this.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(paSearchView.getSearchEditText()
                                .getWindowToken(), 0);
                        return true;
                    default:
                        return false;
                }
            }
        });
        mIvDelete = (ImageView) paSearchView.findViewById(R.id.icon_delete);
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, MyOrganizeSearchActivity.class);
                // Leaves the search state, then clears the text. Clearing triggers
                // afterTextChanged, which marks the key empty and hides this delete icon.
                paSearchView.changeSearchState(0);
                mEtKey.setText("");
                UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
                showOtherView(FLAG_DATA_SUCCESS, View.GONE);
            }
        });
        View cancelBtn = paSearchView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, MyOrganizeSearchActivity.class);
                // Cancel leaves the search state, hides the keyboard and closes the screen.
                queryStatus();
                InputMethodManager manager = (InputMethodManager) MyOrganizeSearchActivity.this
                        .getSystemService(MyOrganizeSearchActivity.this.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(paSearchView.getSearchEditText()
                        .getWindowToken(), 0);
                finish();
            }
        });
        emptyViewContainer.setOnClickListener(this);
    }

    private void initView() {
        paSearchView = (PASearchView) findViewById(R.id.sv_organize_colleague_search_container);
        paSearchView.setHintText(getString(R.string.action_search));
        paSearchView.getCancelBtn().setTextColor(getResources().getColor(R.color.color_2D81FF));
        lvSearchList = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvSearchList.setLayoutManager(layoutManager);
        emptyViewContainer = findViewById(R.id.error_panel);
        mIvSearch = (ImageView) findViewById(R.id.imageView6);
        mTvEmpty = (TextView) findViewById(R.id.no_search_text);
    }

    @Override
    public void onChange(int state) {
        // State 1 focuses the box, disables the result list and shows the keyboard; state 0 hides
        // the keyboard and enables the list again.
        switch (state) {
            case 0:

                InputMethodManager manager = (InputMethodManager) this
                        .getSystemService(this.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(paSearchView.getSearchEditText()
                        .getWindowToken(), 0);
                lvSearchList.setEnabled(true);
                break;

            case 1:

                paSearchView.getSearchEditText().requestFocus();
                lvSearchList.setEnabled(false);
                InputMethodManager mInputMethodManager = (InputMethodManager) this
                        .getSystemService(this.INPUT_METHOD_SERVICE);
                mInputMethodManager.showSoftInput(paSearchView.getSearchEditText(), 0);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSearch(String key) {
        // An empty key hides both the list and the panel without sending any request.
        if (!TextUtils.isEmpty(key)) {
            mSearchKey = key;
            // The result comes back through onQueryOrganizeColleagueFinish.
            MyOrganizePresenter.getInstance().queryOrganizeByKey(key, MyOrganizeSearchActivity.this);
        } else {
            UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
            UiUtilities.setVisibilitySafe(emptyViewContainer, View.GONE);
        }
    }

    @Override
    public void onQueryOrganizeColleagueFinish(boolean isSuccess, int errorCode, OrganizeBean bean) {
        if (isSuccess) {
            List<MyOrganizeInfoBean> datas = bean.getBody();

            // A successful but empty result hides the list and shows the no-results panel, which a
            // click will not retry.
            if (datas.size() == 0) {
                UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
                showOtherView(FLAG_DATA_EMPTY, View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(lvSearchList, View.VISIBLE);
                UiUtilities.setVisibilitySafe(emptyViewContainer, View.GONE);
                mAdapter.setData(datas, mSearchKey);
            }
        } else {
            // A failure is ignored while the box is blank, so a request that fails after the user
            // cleared the text shows no error.
            if (!mSearchKeyIsEmpty) {
                UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
                // Uses the application context from MoEnvironment to choose between the
                // server-error message and the offline message.
                if (CommNetworkUtil.isNetworkAvailable(MoEnvironment.getInstance().getContext())) {
                    showOtherView(FLAG_SERVER_EXCEPTION, View.VISIBLE);
                } else {
                    showOtherView(FLAG_NETWORK, View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The active search state is closed after the default back handling.
        queryStatus();
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // Each resume returns the search view to state 0 if it was left in state 1.
        queryStatus();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queryStatus();
        InputMethodManager manager = (InputMethodManager) MyOrganizeSearchActivity.this
                .getSystemService(MyOrganizeSearchActivity.this.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(paSearchView.getSearchEditText()
                .getWindowToken(), 0);
        PublicAccountPresenter.getInstance().removeResearchListener();
    }

    private void queryStatus() {
        // Changes the state only when it is 1; any other state is left alone.
        if (paSearchView.getCurrentSearchState() == 1) {
            paSearchView.changeSearchState(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so whitespace-only input counts as empty; for example, "  " sets
        // the flag to true and hides the delete icon.
        if (null == s || TextUtils.isEmpty(s.toString().trim())) {
            mSearchKeyIsEmpty = true;
            UiUtilities.setVisibilitySafe(mIvDelete, View.GONE);
            // Flag 0 is FLAG_DATA_SUCCESS, so this only hides the panel.
            showOtherView(0, View.GONE);
        } else {
            mSearchKeyIsEmpty = false;
            UiUtilities.setVisibilitySafe(mIvDelete, View.VISIBLE);
        }
    }


    public void showOtherView(int flag, int visibility) {
        // The flag is recorded before the panel is updated, so a later click sees what is on
        // screen, even when the panel is hidden.
        mCurrentFlag = flag;
        switch (flag) {
            case FLAG_DATA_EMPTY:

                mIvSearch.setBackgroundResource(R.drawable.search_default_empty);
                String mEmptyHint = this.getString(R.string.search_result_empty);
                mTvEmpty.setText(mEmptyHint);
                break;
            case FLAG_NETWORK:

                mIvSearch.setBackgroundResource(R.drawable.network_exception);
                String mNetworkHint = this.getString(R.string.public_account_network_not_point);
                mTvEmpty.setText(mNetworkHint);
                break;
            case FLAG_SERVER_EXCEPTION:

                mIvSearch.setBackgroundResource(R.drawable.from_server_load_data_fail);
                String mExceptionHint = this.getString(R.string.public_account_load_error);
                mTvEmpty.setText(mExceptionHint);
                break;
        }
        UiUtilities.setVisibilitySafe(emptyViewContainer, visibility);
    }

    @Override
    public void onClick(View view) {
        CrashTrail.getInstance().onClickEventEnter(view, MyOrganizeSearchActivity.this);
        switch (view.getId()) {
            case R.id.error_panel:
                // Clicks on the empty-result panel do nothing. Other states retry: if mCurrentFlag
                // is FLAG_NETWORK and the device is online again, mSearchKey is queried again.
                if (FLAG_DATA_EMPTY != mCurrentFlag) {
                    if (!CommNetworkUtil.isNetworkAvailable(MyOrganizeSearchActivity.this)) {
                        // Still offline, so the network message is shown again instead of sending
                        // a request.
                        showOtherView(FLAG_NETWORK, View.VISIBLE);
                    } else {
                        MyOrganizePresenter.getInstance().queryOrganizeByKey(mSearchKey, MyOrganizeSearchActivity.this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOrganizeColleagueItemClick(int position, MyOrganizeInfoBean bean) {
        // A null item opens nothing; otherwise the person-info screen opens for that colleague's
        // user id.
        if (null != bean) {
            PersonInfoActivity.actionStart(MyOrganizeSearchActivity.this, bean.getUserInfoId());
        }
    }
}
