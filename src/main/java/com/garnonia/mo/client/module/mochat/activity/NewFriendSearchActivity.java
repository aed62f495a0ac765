/*
 * Lets the user filter a friend-application list locally and hand that list back to the caller.
 * The caller passes a NewFriendInfo. Each typed or submitted query is stored in newText and run on
 * a background task through getSearchData. That method keeps the application entries whose surname
 * contains the text and the VIP entries whose user name contains it. The result becomes infoResult
 * and reaches the adapter only if its query still equals the latest newText, so results from older
 * keystrokes are dropped. The cancel button returns the adapter's current NewFriendInfo to the
 * caller with result code 1.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.adapter.FriendsApplyListAdapter;
import com.garnonia.mo.client.module.mofriend.bean.ApplyFriendInfo;
import com.garnonia.mo.client.module.mofriend.bean.NewFriendInfo;
import com.garnonia.mo.client.module.mofriend.bean.TXTVipInfo;
import com.garnonia.mo.client.module.mofriend.view.SearchView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class NewFriendSearchActivity extends BaseActivity implements
		SearchView.OnQueryTextListener,View.OnClickListener {
	private SearchView searchView;
	private SideslipListView listView;
	private FriendsApplyListAdapter mAdapter;
	private LinearLayout mError_panel;
	private long accountId;
	Intent intent;

	private Context context;
	/**
	 * Latest query text; each search task compares its own query against it to discard results
	 * that are out of date.
	 */
	private String newText;

	private List<ApplyFriendInfo> mApplyFriendInfos;
	private List<TXTVipInfo> mTXTVipInfos;
	private NewFriendInfo info;
	private NewFriendInfo dataReturn;
	/**
	 * Filtered result of the most recent accepted search; the item click handler maps list
	 * positions onto its application list.
	 */
	private NewFriendInfo infoResult;

	/**
	 * Tracks the search tasks so onDestroy can cancel any that are still running.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	private ArrayMap<String, Object> map = new ArrayMap<String, Object>();

	public static void actionStart(Activity activity,NewFriendInfo info,long accountId) {
		final Intent intent = new Intent(activity, NewFriendSearchActivity.class);
		intent.putExtra("_account_id", accountId);
		intent.putExtra("info", info);
		activity.startActivity(intent);
	}
	
	/**
	 * Puts the same extras as actionStart; the caller receives the result from returnForApplyList
	 * in onActivityResult under this request code.
	 */
	public static void actionStartForResult(Activity activity,NewFriendInfo info,long accountId,int requestCode) {
		final Intent intent = new Intent(activity, NewFriendSearchActivity.class);
		intent.putExtra("_account_id", accountId);
		intent.putExtra("info", info);
		activity.startActivityForResult(intent,requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		this.intent = getIntent();
		accountId = getIntent().getLongExtra("_account_id", 0);
		// The list being searched; when it is null, getSearchData returns null and every search
		// result is discarded.
		info = (NewFriendInfo) getIntent().getSerializableExtra("info");
		final ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_contact_search);
		searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.actionbar_search);
		searchView.setQueryHint(R.string.contact_search_person_hint2);
		accountId = 1;
		
		this.setContentView(R.layout.activity_group_chat_search);
		listView = (SideslipListView) findViewById(R.id.list_panel);
		mError_panel = (LinearLayout) findViewById(R.id.empty_view);
		
		findViewById(R.id.search_cancel).setOnClickListener(this);
		
		TextView empty = new TextView(this);
		empty.setText(R.string.no_search_results);
		
		searchView.setOnQueryTextListener(this);

		mAdapter = new FriendsApplyListAdapter(this, listView, this.info,accountId, null);
		mAdapter.setNewFriendInfo(this.info);
		listView.setAdapter(mAdapter);

		listView.setEmptyView(empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				CrashTrail.getInstance().onItemClickEnter(view, position, NewFriendSearchActivity.class);
				
				// 点击列表时, position 为 0 时不处理;
				// position == list.size()+1 时重新设置列表数据;
				// 其余位置跳转到详情页面.
				if(position != 0){
					if(infoResult.getmApplyFriendInfo().size() > 0){
						if (position == infoResult.getmApplyFriendInfo().size() + 1) {
							mAdapter.setData(infoResult, newText);
						}else if (position <= infoResult.getmApplyFriendInfo().size()){
							// Adapter rows sit one above their list index: with three matches,
							// positions 1 to 3 open entries 0 to 2, and position 4 refills the
							// adapter.
							ApplyFriendInfo mInfo = infoResult.getmApplyFriendInfo().get(position-1);
							PersonInfoActivity.actionStart(NewFriendSearchActivity.this, mInfo.getJid(), true);
						}
					}
				}
			}
		});
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Only a query that is non-blank after trimming starts a search, but the untrimmed text is
		// what gets stored and matched, so surrounding spaces take part in the contains test.
		if (!TextUtils.isEmpty(query.trim())) {
			mError_panel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			newText = query;
			new QueryGroupInfoAsyncTask(tracker, this)
					.executeParallel(newText);
		} else {
			// A blank submit shows the empty-state panel in place of the list.
			mError_panel.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Unlike submit, a blank change leaves the current visibility and results as they are.
		if (!TextUtils.isEmpty(newText.trim())) {
			mError_panel.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			this.newText = newText;
			new QueryGroupInfoAsyncTask(tracker, this).executeParallel(newText);
		} 
		return true;
	}

	@Override
	public void onQueryCancel() {
	}

	@Override
	public void onQueryInterrupt() {
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, this);
		switch(v.getId()){
		
		case R.id.search_cancel:
			returnForApplyList();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding search tasks so none delivers a result into a destroyed activity.
		tracker.cancellAllInterrupt();
	}

	/**
	 * Runs getSearchData for one query off the main thread and applies the result on success.
	 */
	private class QueryGroupInfoAsyncTask extends
			MoAsyncTask<String, Void, NewFriendInfo> {
		private String query;

		public QueryGroupInfoAsyncTask(Tracker tracker, Context context) {
			super(tracker);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected NewFriendInfo doInBackground(String... params) {
			String newText = params[0];
			// Remembered so onSuccess can tell whether this task's query is still the latest one.
			query = newText;
			return getSearchData(info, newText);
		}

		@Override
		protected void onSuccess(NewFriendInfo groupInfo) {
			// Drops the result when the activity is finishing, when there was no source list, or
			// when a newer query has replaced newText since this task started.
			if (!isFinishing() && groupInfo != null && TextUtils.equals(query, newText)) {
				infoResult = groupInfo;
				// With no match in either list, the empty panel is shown, but the adapter still
				// receives the empty result.
				if (groupInfo.getmApplyFriendInfo().size() == 0
						&& groupInfo.getmTXTVipInfo().size() == 0) {
					listView.setVisibility(View.GONE);
					mError_panel.setVisibility(View.VISIBLE);
				}
				mAdapter.setData(groupInfo, newText);
				
			}
		}
	}

	/**
	 * Called on the background thread, and also overwrites the mApplyFriendInfos and mTXTVipInfos
	 * fields with the source lists. Matching is a case-sensitive substring test: for the query
	 * "han", the surname "Zhang" matches but "Han" does not. Entries with a null name are skipped,
	 * and a null source yields null instead of an empty result.
	 */
	public NewFriendInfo getSearchData(NewFriendInfo info,String newText){
		NewFriendInfo infoResult = null;
				
		if(info != null){
			mApplyFriendInfos = info.getmApplyFriendInfo();
			mTXTVipInfos = info.getmTXTVipInfo();
			
			List<ApplyFriendInfo> mAFlist = new ArrayList<ApplyFriendInfo>();
			List<TXTVipInfo> mTXTlist = new ArrayList<TXTVipInfo>();
			
			infoResult = new NewFriendInfo();
			
			for(ApplyFriendInfo APinfo:mApplyFriendInfos){
				if(APinfo.getSurName() != null){
					if(APinfo.getSurName().contains(newText)){
						mAFlist.add(APinfo);
					}
				}
			}
			for(TXTVipInfo TXTinfo:mTXTVipInfos){
				if(TXTinfo.getUserName() != null){
					if(TXTinfo.getUserName().contains(newText)){
						mTXTlist.add(TXTinfo);
					}
				}
			}
			infoResult.setmApplyFriendInfo(mAFlist);
			infoResult.setmTXTVipInfo(mTXTlist);
		}
		return infoResult;
	}
	
	/*
	 * 带回当前好友申请数据并关闭页面
	 */
	public void returnForApplyList(){
		
		// Returns whatever NewFriendInfo the adapter holds now, which need not be the one from the
		// launch intent.
		dataReturn = mAdapter.getNewFriendInfo();
		// The launch intent is reused as the result, so the caller also gets back the original
		// account id and info extras alongside dataReturn.
		intent.putExtra("dataReturn", dataReturn);
		
		setResult(1, intent);
		
		// Hides the soft keyboard opened for the search field before the activity closes.
		UiUtilities.hideInputMethod(this);
		
		this.finish();
		
	}
}
