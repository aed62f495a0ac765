/*
 * Group search screen whose action bar holds a SearchView. Submitting a query runs QueryDataTask,
 * which reports its start, result or error to the GroupDetailSearchFragment in the layout. If the
 * screen is launched with a query, the text is filled in and the search is triggered automatically
 * after a delay. All search tasks run on one tracker, which is cancelled before each new search
 * and again in onDestroy.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.SearchGroupResult;
import com.garnonia.mo.client.module.mochat.fragment.GroupDetailSearchFragment;
import com.garnonia.mo.client.module.mofriend.bean.UiSearchGroup;
import com.garnonia.mo.client.module.mofriend.bean.UiSearchGroupData;
import com.garnonia.mo.client.module.mofriend.view.SearchView;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class GroupDetailSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {
	/**
	 * Intent extra holding the optional initial query passed to actionStart(Context, String).
	 */
	private static final String EXTRA_QUERY = "query";
	private String    mQuery;
	private SearchView searchView;
	private GroupDetailSearchFragment fragment;
	
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	
	
	public SearchView getSearchView() {
		return searchView;
	}

	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, GroupDetailSearchActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running instance forward instead of
		// creating a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	public static void actionStart(Context context,String query) {
		Intent intent = new Intent(context, GroupDetailSearchActivity.class);
		
		intent.putExtra(EXTRA_QUERY,query);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
		//设置搜索模式的Actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_contact_search);
		View view      = actionBar.getCustomView();

		mQuery=getIntent().getStringExtra(EXTRA_QUERY);
		
		searchView = (SearchView) view.findViewById(R.id.actionbar_search);
		searchView.setQueryHint(R.string.text_head_search_hint );
		searchView.setOnQueryTextListener(this);
		// The fragment is looked up only after setContentView, because its container exists only
		// once the layout is inflated.
		setContentView(R.layout.activity_add_contact_group_search);
		fragment=(GroupDetailSearchFragment)getSupportFragmentManager().findFragmentById(R.id.contact_search_container);
		if(!TextUtils.isEmpty(mQuery)){
			searchView.setQueryEditText(mQuery);
			// After 1000 ms, autoClick is invoked on the search view that was prefilled with the
			// launch query, posted through mHandler.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					searchView.autoClick();
				}
			}, 1000);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.cancellAllInterrupt();
	}
	




	@Override
	public boolean onQueryTextSubmit(String newText) {
		if (!TextUtils.isEmpty(newText)) {
			// Input that is only whitespace trims to empty and starts no search; "  tea " is
			// searched as "tea".
			mQuery = newText.trim();
			if (!TextUtils.isEmpty(mQuery)) {
				// Earlier tasks are cancelled first so that an older, slower search does not
				// overwrite this one's results in the fragment.
				tracker.cancellAllInterrupt();
				UiUtilities.hideInputMethod(GroupDetailSearchActivity.this);
				QueryDataTask task=new QueryDataTask(tracker, getApplicationContext());
				task.executeParallel(mQuery);
			}
		}
		return false;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}


	@Override
	public void onQueryInterrupt() {
		
	}
	
	
	@Override
	public void onQueryCancel() {
		// Cancelling the search closes the screen.
		finish();
		
	}
	
	

	/**
	 * Runs one search: onPreExecute tells the fragment a search began, doInBackground fills a
	 * UiSearchGroup, and onSuccess passes it to searchEnd or searchError.
	 */
	private class QueryDataTask extends MoAsyncTask<String, Void, UiSearchGroup> {
		private long    accountId;
		private Context context;

		public QueryDataTask(Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
			this.accountId = 1;
		}

		@Override
		protected void onPreExecute() {
			// 通知已经开始查询動作開始
			fragment.searchStart();
		}

		@Override
		protected UiSearchGroup doInBackground(String... params) {
			// The data list is created before anything else, so an empty result still carries a
			// non-null list.
			UiSearchGroup result = new UiSearchGroup();
			/* 准备返回对象的列表数据存储数据变量 */
			result.uiSearchGroupData = new ArrayList<UiSearchGroupData>();
			// params 为传递进来的查询条件条件
			String query = params[0];
			// 定义网络返回的数据对象
			SearchGroupResult searchGroupResult = null;
			try {
				if (searchGroupResult != null) {
					if (searchGroupResult.getValue() != null) {
						List<ImGroup> lists = searchGroupResult.getValue();
						for (ImGroup imGroup : lists) {
							UiSearchGroupData uiSearchGroupData = new UiSearchGroupData();
							uiSearchGroupData.setGroupChatId(imGroup
									.getGroupChatId());
							uiSearchGroupData.setGroupChatName(imGroup
									.getGroupChatName());
							uiSearchGroupData.setGroupIcon(imGroup
									.getGroupIcon());
							uiSearchGroupData.setGroupPwd(imGroup.getGroupPwd());
							uiSearchGroupData.setId(imGroup.getId());
							uiSearchGroupData
									.setOwnerId(imGroup.getOwnerId());
							uiSearchGroupData.setOwnerName(imGroup
									.getOwnerName());
							result.uiSearchGroupData.add(uiSearchGroupData);
						}
	
					}
				}
			} catch (Exception e) {
				// Any exception is stored on the result instead of being thrown, so onSuccess can
				// route it to searchError.
				result.e = new MessagingException(
						4000, e);
			}
			return result;
		}

		@Override
		protected void onSuccess(UiSearchGroup result) {
			// 当退出页面之后什么UI界面不刷新
			if (!isFinishing()) {
				if (result.e != null) {
					// 查询失败的界面处理
					fragment.searchError(result.e);
				} else {// 查询成功的界面处理
					fragment.searchEnd(mQuery, result);
				}
			}
		}
	}
	
	
	@Override
	public void finish() {
		
		ActivityInfo.finishActivity(getClass().getName());
		
		super.finish();
		// Applied after super.finish so that the screen closes without a transition animation.
		overridePendingTransition(0, 0);
	}

}
