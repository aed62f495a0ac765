/*
 * A search bar widget that inflates a layout holding a text field and a delete icon. It shows the
 * icon only while the field has text, and forwards each text change to a SearchStateCallback
 * through onSearch. Both constructors run initView and then setListener, so the child views exist
 * before listeners are attached. A separate state value is kept in currentState: changeSearchState
 * records it and reports it through onChange, while setCurrentSearchState overwrites it without
 * any notification.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

@Instrumented
public class PAWhiteSearchView extends LinearLayout implements TextWatcher, View.OnClickListener {
	private ImageView mRemoveView;
	private EditText mSearchEditText;

	private SearchStateCallback mCallback;
	private Context mContext;
	/**
	 * Read back by getCurrentSearchState. changeSearchState sets it only for the two known values,
	 * while setCurrentSearchState accepts any value.
	 */
	private int currentState = SearchStateCallback.SEARCH_STATE_NO;

	public PAWhiteSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		setListener();
	}

	public PAWhiteSearchView(Context context) {
		super(context);
		mContext = context;
		initView();
		setListener();
	}

	public void setmSearchEditText(String str) {
		mSearchEditText.setText(str);
	}

	private void initView() {
		// The layout is inflated without a parent and then added with this view's default params.
		// An overriding getLayoutResource must still provide icon_delete and search_et; otherwise
		// the fields are null and setListener throws.
		addView(LayoutInflater.from(mContext).inflate(getLayoutResource(), null));
		mRemoveView = (ImageView) findViewById(R.id.icon_delete);
		mSearchEditText = (EditText) findViewById(R.id.search_et);
		// This runs inside the constructor, before setSearchStateCallback can be called, so no
		// onChange is delivered for this first state.
		changeSearchState(SearchStateCallback.SEARCH_STATE_NO);
	}

	protected int getLayoutResource() {
		return R.layout.chat_white_search_layout;
	}

	private void setListener() {
		mSearchEditText.addTextChangedListener(this);
		mRemoveView.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: changeSearchState
	 * @Description: 设置搜索界面相关状态
	 * @param state
	 * @return void 返回类型
	 */
	public void changeSearchState(int state) {
		switch (state) {
		case SearchStateCallback.SEARCH_STATE_NO:
			currentState = state;
			if (mSearchEditText != null) {
				// Focus is requested through a runnable posted with a 200 ms delay on the field,
				// not synchronously.
				mSearchEditText.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSearchEditText.requestFocus();
					}
				}, 200);
			}
			break;
		case SearchStateCallback.SEARCH_STATE_YES:
			currentState = state;
			break;
		// An unknown value leaves currentState unchanged but is still passed to onChange below.
		default:
			break;
		}

		if (mCallback != null) {
			mCallback.onChange(state);
		}

	}

	public void setSearchStateCallback(SearchStateCallback callback) {
		mCallback = callback;
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, PAWhiteSearchView.class);
		switch (v.getId()) {
		case R.id.icon_delete:
			// Clearing the text fires afterTextChanged, which hides the delete icon and sends an
			// empty string to onSearch.
			mSearchEditText.setText("");
			break;
		case R.id.cancel_btn:
			changeSearchState(SearchStateCallback.SEARCH_STATE_NO);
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

	@Override
	public void afterTextChanged(Editable str) {
		if (str == null || TextUtils.isEmpty(str.toString())) {
			UiUtilities.setVisibilitySafe(mRemoveView, View.GONE);
		} else {
			UiUtilities.setVisibilitySafe(mRemoveView, View.VISIBLE);
		}
		if (mCallback != null) {
			// Null text is reported as an empty string, so onSearch never receives null.
			String content = (str == null ? "" : str.toString());
			mCallback.onSearch(content);
		}
	}

	/**
	 * 
	 * @ClassName: SearchStateCallback
	 * @Description: 设置搜索状态的回调接口
	 */
	public static interface SearchStateCallback {
		public static final int SEARCH_STATE_NO = 0;
		public static final int SEARCH_STATE_YES = 1;

		/**
		 * 
		 * @param state
		 *            状态值为SEARCH_STATE_YES 和 SEARCH_STATE_NO
		 */
		void onChange(int state);

		void onSearch(String content);
	}

	public int getCurrentSearchState() {
		return currentState;
	}

	/**
	 * Unlike changeSearchState, this neither calls the callback nor schedules the focus request.
	 */
	public void setCurrentSearchState(int currentSearchState) {
		currentState = currentSearchState;
	}

	/**
	 * @方法说明：
	 * @方法名： getSearchEditText
	 *
	 * @return EditText
	 */
	public EditText getSearchEditText() {
		return mSearchEditText;
	}

	/**   
	* @方法说明：重置context
	* @方法名： onCreateView   
	* @param context 
	* @return void  
	*/
	public void onCreateView(Context context) {
		// Only replaces the stored context. The views were inflated in the constructor and are not
		// rebuilt.
		mContext = context;

	}
}
