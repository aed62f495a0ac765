/*
 * A search bar inflated from chat_session_search_layout that reports the typed text and a search
 * state to a SearchStateCallback. Each text change shows the delete icon when the box holds text,
 * hides it when the box is empty, and passes the full text to onSearch. Tapping the icon clears
 * the box, which runs the same path with an empty string. changeSearchState stores a known state,
 * requests focus for the not-searching state, and reports the state to onChange.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

/**
 * 描述：搜索栏
 */
@Instrumented
public class PASearchView extends LinearLayout implements View.OnClickListener, TextWatcher {

    /**
     * Holds SEARCH_STATE_NO or SEARCH_STATE_YES when set through changeSearchState;
     * setCurrentSearchState stores any int and notifies no callback.
     */
    private int currentState;
    private EditText mSearchEditText;
    private ImageView mRemoveView;
    private Button mCancelBtn;
    private SearchStateCallback mCallback;
    private Context mContext;
    private String mUserName;
    private String mType;
    private LinearLayout mSearchLayout;

    public PASearchView(Context context) {
        super(context);
        currentState = 0;
        mContext = context;
        // initView must run before setListener, which attaches listeners to the views that
        // initView finds.
        initView();
        setListener();
    }

    public PASearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentState = 0;
        mContext = context;
        initView();
        setListener();
    }

    public void setmSearchEditText(String str){
        mSearchEditText.setText(str);
    }
    /**
     * 查找View
     */
    private void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        mLayoutInflater.inflate(R.layout.chat_session_search_layout,this);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mRemoveView = (ImageView) findViewById(R.id.icon_delete);
        mSearchEditText = (EditText) findViewById(R.id.search_et);
        // No callback can be set yet at this point, so the initial state only requests focus and
        // reaches no onChange.
        changeSearchState(SearchStateCallback.SEARCH_STATE_NO);
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        //监听输入框中内容
        mSearchEditText.addTextChangedListener(this);
        //删除搜索内容
        mRemoveView.setOnClickListener(this);
    }

    /**
     * 改变搜索状态
     *
     * @param state 搜索状态
     */
    public void changeSearchState(int state) {
        // Unknown values leave currentState unchanged, yet the callback below still receives them.
        switch (state) {
            case SearchStateCallback.SEARCH_STATE_NO:
                currentState = state;
                if (mSearchEditText != null) {
                    mSearchEditText.requestFocus();
                }
                break;
            case SearchStateCallback.SEARCH_STATE_YES:
                currentState = state;
                break;
            default:
                break;
        }

        if (null != mCallback) {
            mCallback.onChange(state);
        }
    }

    /**
     * 设置搜索状态的回调
     *
     * @param callback 搜索状态变化后的回调
     */
    public void setSearchStateCallback(SearchStateCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, PASearchView.class);
        switch (v.getId()) {
            case R.id.icon_delete:
                // Clearing the text triggers afterTextChanged, which hides this icon and calls
                // onSearch with an empty string.
                mSearchEditText.setText("");
                break;
            case R.id.cancel_btn:
                // The state change runs before the text is cleared, so the callback sees
                // onChange(SEARCH_STATE_NO) before onSearch with an empty string.
                changeSearchState(SearchStateCallback.SEARCH_STATE_NO);
                // 清空搜索内容
                mSearchEditText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires on every edit with the full text: typing a, then b, then deleting both gives onSearch
     * calls with a, ab, a and an empty string.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // 输入框为空时隐藏删除按钮
        if (s == null || TextUtils.isEmpty(s.toString())) {
            UiUtilities.setVisibilitySafe(mRemoveView, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(mRemoveView, View.VISIBLE);
        }
        if (null != mCallback) {
            mCallback.onSearch(s == null ? "" : s.toString());
        }
    }

    /**
     * Gets current search state.
     *
     * @return the current search state
     */
    public int getCurrentSearchState() {
        return currentState;
    }

    /**
     * Sets current search state.
     *
     * @param currentSearchState the current search state
     */
    public void setCurrentSearchState(int currentSearchState) {
        this.currentState = currentSearchState;
    }

    /**
     * Gets search edit text.
     *
     * @return the search edit text
     */
    public EditText getSearchEditText() {
        return mSearchEditText;
    }

    public void onCreateView(Context context, String userName, String type) {
        // Replaces the context kept by the constructor; views already inflated keep the one they
        // were created with.
        mContext = context;
        mUserName = userName;
        mType = type;
    }

    /**
     * Sets hint text.
     *
     * @param text the content
     */
    public void setHintText(String text) {
        mSearchEditText.setHint(text);
    }

    /**
     * Gets cancel btn.
     *
     * @return the cancel btn
     */
    public Button getCancelBtn() {
        return mCancelBtn;
    }

    /**
     * 用于搜索状态变化回调
     */
    public interface SearchStateCallback {
        // 未搜索
        int SEARCH_STATE_NO = 0;
        // 正在搜索
        int SEARCH_STATE_YES = 1;

        /**
         * 搜索状态变化
         *
         * @param state 搜索状态
         */
        void onChange(int state);

        /**
         * 搜索关键字变化
         *
         * @param search 搜索关键字
         */
        void onSearch(String search);
    }
}
