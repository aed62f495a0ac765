/*
 * Searches public accounts by keyword and shows the matches. The embedded PASearchView reports
 * state changes through onChange and submitted keys through onSearch. A non-empty key goes to the
 * PublicAccountPresenter singleton, and its callbacks fill mResultMessageList and post one of
 * three message codes to mHandler. handleMessage then switches between the result list and the
 * empty panel. afterTextChanged keeps mSearchKeyIsEmpty in step with the field, and leaving the
 * screen returns the search view to state 0.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.adapter.PublicAccountSearchAdapter;
import com.garnonia.mo.client.module.mochat.bean.SearchPublicAccountBean;
import com.garnonia.mo.client.module.mochat.listener.SearchPublicAccountListener;
import com.garnonia.mo.client.module.mochat.presenter.PublicAccountPresenter;
import com.garnonia.mo.client.module.mochat.view.PASearchView;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共帐号搜索界面
 */

@Instrumented
public class PublicAccountSearchActivity extends BackActivity implements TextWatcher, View.OnTouchListener,
    AdapterView.OnItemClickListener, SearchPublicAccountListener, PASearchView.SearchStateCallback {
    /**
     * The three codes are the only message kinds handleMessage acts on: DATA shows the list, INIT
     * hides both the list and the empty panel, and EMPTY shows the empty panel or a network toast.
     */
    private static final int MSG_SEARCH_SUCCESS_DATA = 10000; //有数据
    private static final int MSG_SEARCH_INIT = 10001;//初始界面
    private static final int MSG_SEARCH_SUCCESS_EMPTY = 10002;//请求成功无数据
    private PublicAccountSearchAdapter searchAdapter;
    private PASearchView paSearchView;  //自定义searchView
    private EditText mEtKey; //搜索关键字
    private ImageView mIvDelete; //删除输入框图标
    private ListView lvSearchList; //公共号搜索列表
    /**
     * This same list instance is given to the adapter's constructor in initListener and again to
     * setData. The success callback clears and refills it before posting DATA.
     */
    private List<SearchPublicAccountBean.ResultMessage> mResultMessageList = new ArrayList<>(); //Adapter数据源
    private TextView mTvEmpty; //错误信息提示框
    private View emptyViewContainer;//错误提示界面
    /**
     * Set only in onSearch, and only when a non-empty key is sent. It is handed to the adapter
     * together with each result set.
     */
    private String mSearchKey; //保存搜索关键字，缓存搜索无结果history
    /**
     * True while the field is empty or holds only whitespace, as set by afterTextChanged. While it
     * is true, handleMessage ignores DATA and EMPTY, so a response that arrives after the user
     * cleared the field is not shown.
     */
    private boolean mSearchKeyIsEmpty = false; //判断顶部搜索栏是否为空

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_for_public_account_search);
        // initView must run first, because initListener uses paSearchView and lvSearchList, which
        // initView looks up.
        initView();
        initListener();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initListener() {
        lvSearchList.setOnItemClickListener(this);
        searchAdapter = new PublicAccountSearchAdapter(this, mResultMessageList);
        lvSearchList.setAdapter(searchAdapter);
        paSearchView.setSearchStateCallback(this);
        mEtKey = (EditText) paSearchView.findViewById(R.id.search_et);
        //设置搜索框输入文字长度限制
        InputFilter[] filters = {new InputFilter.LengthFilter(200)};
        mEtKey.setFilters(filters);
        mEtKey.addTextChangedListener(this);
        mEtKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // The search key on the soft keyboard only hides the keyboard and returns true
                    // to consume the action. No request is started here; requests start from
                    // onSearch.
                    case EditorInfo.IME_ACTION_SEARCH:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(paSearchView.getSearchEditText().getWindowToken(), 0);

                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        mIvDelete = (ImageView) paSearchView.findViewById(R.id.icon_delete);
        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PublicAccountSearchActivity.class);
                // 0: 普通状态
                paSearchView.changeSearchState(0);
                mEtKey.setText("");
                mHandler.sendEmptyMessage(MSG_SEARCH_INIT);
            }
        });
        paSearchView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, PublicAccountSearchActivity.class);
                // Before finishing, the view is put back to state 0 and the keyboard is hidden.
                queryStatus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(paSearchView.getSearchEditText().getWindowToken(), 0);
                finish();
            }
        });
    }

    private void initView() {

        paSearchView = (PASearchView) findViewById(R.id.sv_public_account_search_container);
        paSearchView.setHintText(getString(R.string.public_account_search));
        paSearchView.getCancelBtn().setTextColor(getResources().getColor(R.color.color_2D81FF));
        lvSearchList = (ListView) findViewById(R.id.lv_public_account_search_list);
        lvSearchList.setOnTouchListener(this);
        emptyViewContainer = findViewById(R.id.error_panel);
        mTvEmpty = (TextView) findViewById(R.id.no_search_text);
    }

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PublicAccountSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, position, this);
        SearchPublicAccountBean.ResultMessage item = (SearchPublicAccountBean.ResultMessage) parent.getAdapter().getItem(position);
        // A DAO is built on each click from the default db helper and mHandler.
        PublicAccountDao dao = new PublicAccountDao(PMDataManager.defaultDbHelper(), this, mHandler);
        // The username part of the result's jid is used as the key for the local lookup.
        String account = JidManipulator.Factory.create().getUsername(item.getJid());
        PublicAccountContact publicAccount = dao.getPublicAccount(account);
        // There are three outcomes. If the account is not stored locally, the whole item is passed
        // to the detail screen. If it is stored with enable equal to 1, the detail screen gets
        // account, name and 1. Any other enable value gets 0.
        if (publicAccount == null) {
            PublicAccountDetailActivity.actionStart(this, item);
        } else {
            if (publicAccount.getEnable() == 1) {
                PublicAccountDetailActivity.actionStart(this, account, item.getName(), 1);
            } else {
                PublicAccountDetailActivity.actionStart(this, account, item.getName(), 0);
            }
        }
    }

    @Override
    public void onChange(int state) {
        // State 0 hides the keyboard and re-enables taps on the list. State 1 focuses the field,
        // disables the list and shows the keyboard. Other values do nothing.
        switch (state) {
            case 0: // 普通状态
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(paSearchView.getSearchEditText().getWindowToken(), 0);
                lvSearchList.setEnabled(true);
                break;
            case 1: // 搜索状态
                paSearchView.getSearchEditText().requestFocus();
                lvSearchList.setEnabled(false);
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.showSoftInput(paSearchView.getSearchEditText(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearch(String searchKey) {
        // An empty key sends no request and hides both the list and the empty panel.
        if (!TextUtils.isEmpty(searchKey)) {
            mSearchKey = searchKey;
            PublicAccountPresenter.getInstance().searchPublicAccountByKey(this, searchKey, this);
        } else {
            UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
            UiUtilities.setVisibilitySafe(emptyViewContainer, View.GONE);
        }
    }

    @Override
    public void searchPublicAccountSuccess(SearchPublicAccountBean searchPublicAccountBean) {
        // DATA is posted only when resultCode is "0" and at least one entry has hideable "0". For
        // example, three entries with hideable "0", "1", "0" keep two and post DATA, while all "1"
        // clears the list and posts EMPTY. A null bean, any other code, or a null or empty array
        // also posts EMPTY.
        if (null != searchPublicAccountBean) {
            if ("0".equals(searchPublicAccountBean.getResultCode())) {
                List<SearchPublicAccountBean.ResultMessage> resultMessageArray = searchPublicAccountBean.getResultMessage();
                if (null != resultMessageArray && resultMessageArray.size() > 0) {
                    // The list is cleared before filtering, so earlier results are dropped.
                    mResultMessageList.clear();
                    List<SearchPublicAccountBean.ResultMessage> boolMsg = new ArrayList<SearchPublicAccountBean.ResultMessage>();
                    for (SearchPublicAccountBean.ResultMessage resultMessage : resultMessageArray) {
                        if ("0".equals(resultMessage.getHideable())) {
                            boolMsg.add(resultMessage);
                        }
                    }
                    if (boolMsg.size() > 0) {
                        mResultMessageList.addAll(boolMsg);
                        Message.obtain(mHandler, MSG_SEARCH_SUCCESS_DATA).sendToTarget();
                    } else {
                        mResultMessageList.clear();
                        Message.obtain(mHandler, MSG_SEARCH_SUCCESS_EMPTY).sendToTarget();
                    }

                } else {
                    mResultMessageList.clear();
                    Message.obtain(mHandler, MSG_SEARCH_SUCCESS_EMPTY).sendToTarget();
                }

            } else {
                Message.obtain(mHandler, MSG_SEARCH_SUCCESS_EMPTY).sendToTarget();
            }
        } else {
            Message.obtain(mHandler, MSG_SEARCH_SUCCESS_EMPTY).sendToTarget();
        }

    }

    @Override
    public void searchPublicAccountError() {
        // A failure is posted the same way as an empty result. handleMessage then chooses between
        // the network toast and the empty panel.
        Message.obtain(mHandler, MSG_SEARCH_SUCCESS_EMPTY).sendToTarget();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The state reset still runs after the default back handling.
        queryStatus();
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // The search view is returned to state 0 on every resume.
        queryStatus();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queryStatus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(paSearchView.getSearchEditText().getWindowToken(), 0);
        // The presenter singleton was handed this activity as its listener in onSearch.
        // removeResearchListener is called here as the last step of teardown.
        PublicAccountPresenter.getInstance().removeResearchListener();
    }

    /**
     * Only reads the state and changes 1 to 0. Any other state is left unchanged.
     */
    private void queryStatus() {
        // 搜索状态(1)时恢复为普通状态(0)
        if (paSearchView.getCurrentSearchState() == 1) {
            paSearchView.changeSearchState(0);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Makes the list visible, hides the empty panel, and passes the filtered list and the
            // last key to the adapter.
            case MSG_SEARCH_SUCCESS_DATA:
                if (!mSearchKeyIsEmpty) {//如果删除了关键字,不在显示历史输入的关键字匹配内容)
                    UiUtilities.setVisibilitySafe(lvSearchList, View.VISIBLE);
                    UiUtilities.setVisibilitySafe(emptyViewContainer, View.GONE);
                    searchAdapter.setData(mResultMessageList, mSearchKey);
                }
                break;
            case MSG_SEARCH_INIT:
                UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
                UiUtilities.setVisibilitySafe(emptyViewContainer, View.GONE);
                break;
            case MSG_SEARCH_SUCCESS_EMPTY:
                if (!mSearchKeyIsEmpty) {//如果删除了关键字,不在显示历史输入的关键字匹配内容)
                    // With no network, only a toast is shown and the views stay as they were.
                    // Otherwise the list is hidden and the empty panel shows the empty text, and
                    // the adapter gets the current list and key.
                    if (!CommNetworkUtil.isNetworkAvailable(MoEnvironment.getInstance().getContext())) {
                        Toast toast = Toast.makeText(MoEnvironment.getInstance().getContext(), getString(R.string.network_error_notice), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        UiUtilities.setVisibilitySafe(lvSearchList, View.GONE);
                        UiUtilities.setVisibilitySafe(emptyViewContainer, View.VISIBLE);
                        mTvEmpty.setText(R.string.contact_error_empty);
                        searchAdapter.setData(mResultMessageList, mSearchKey);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // A finger-down on the list hides the keyboard. Returning false leaves scrolling and
            // item clicks to the list.
            case MotionEvent.ACTION_DOWN:
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(paSearchView.getSearchEditText().getWindowToken(), 0);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of trim, whitespace-only text counts as empty. For example, "  " sets
        // mSearchKeyIsEmpty to true, hides the delete icon and posts INIT.
        if (s != null && !TextUtils.isEmpty(s.toString().trim())) {
            mSearchKeyIsEmpty = false;
            UiUtilities.setVisibilitySafe(mIvDelete, View.VISIBLE);
        } else {
            mSearchKeyIsEmpty = true;
            UiUtilities.setVisibilitySafe(mIvDelete, View.GONE);
            mHandler.sendEmptyMessage(MSG_SEARCH_INIT);

        }
    }


}
