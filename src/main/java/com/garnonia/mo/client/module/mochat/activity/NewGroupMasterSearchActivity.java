/*
 * Lets the user search the members of one group by keyword and pick one, returning that member's
 * nickname and user name to the caller. Each text change starts a background query through the
 * group manager with the trimmed text. A result is shown only if the field still holds that same
 * text when the query finishes. The returned list goes to MemberSearchAdapter and is also kept in
 * uiContactList, so a tapped position indexes the same list the adapter draws. Picking a member
 * sets result code 0 with MASTER_NAME and MASTER_ID extras; the cancel button finishes with no
 * result set.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class NewGroupMasterSearchActivity extends BackActivity {

	public static final String PARAM_ACCOUNT_ID = "accountId";
	private static final String GROUPTYPE = "groupType";
	private static final String GROUPID = "groupId";
	public static final String MASTER_NAME = "master_name";
	public static final String MASTER_ID = "master_id";

	private long mAccountId;
	private EditText mEditText;
	private Button mCancle;
	private ImageView delete;
	private MemberSearchAdapter mAdapter;

	private SideslipListView mGroupListView;

	private String groupId;

	/**
	 * Holds the last accepted search result; item clicks read from it by raw position.
	 */
	private List<GroupMemberContact> uiContactList = new ArrayList<GroupMemberContact>();

	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	/**
	 * Starts the screen without expecting a result; the group id is stored as a string so onCreate
	 * reads it the same way as for actionStartForResult.
	 */
	public static void actionStart(Context cxt, long accountId,long groupId,
			String groupType) {
		final Intent i = new Intent(cxt ,NewGroupMasterSearchActivity.class);
		i.putExtra(GROUPTYPE, groupType);
		i.putExtra(GROUPID, String.valueOf(groupId));
		cxt.startActivity(i);
	}
	
	public static void actionStartForResult(Activity activity, String groupId){
        final Intent i = new Intent(activity ,NewGroupMasterSearchActivity.class);
        i.putExtra(GROUPID, groupId);
        // Uses request code 3; when a member is chosen, the caller gets MASTER_NAME and MASTER_ID
        // back with result code 0.
        activity.startActivityForResult(i,3);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		groupId = getIntent().getStringExtra(GROUPID);
		this.setContentView(R.layout.activity_search_group_master);
		ActionBar bar = getActionBar();
		// The layout carries its own search field and cancel button, so the action bar is hidden
		// when there is one.
		if (null != bar) {
			bar.hide();
		}
		mGroupListView = (SideslipListView) findViewById(R.id.group_member_allshow_list);
		// An absent or zero account id extra falls back to 1.
		long accountId = this.getIntent().getLongExtra(PARAM_ACCOUNT_ID, 0);
		if (accountId == 0) {
			mAccountId = 1;
		} else {
			mAccountId = accountId;
		}
		
		initView();
		
		TextView empty = new TextView(this);
		empty.setText(R.string.no_search_results);

		mAdapter = new MemberSearchAdapter(this);
		
		mGroupListView.setEmptyView(empty);
		mGroupListView.setAdapter(mAdapter);

		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.search_et);
		mCancle = (Button) findViewById(R.id.cancel_btn);
		delete = (ImageView) findViewById(R.id.icon_delete);

		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, NewGroupMasterSearchActivity.class);
				// Finishes without calling setResult, so the caller receives the default canceled
				// result.
				finish();
			}
		});

		// ////////////////////////////显示搜索
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Perform search
				if (s.length() > 0) {
					delete.setVisibility(View.VISIBLE);
					new QueryMenberInfoAsyncTask(tracker,
							getApplicationContext(), mAccountId)
							.executeParallel(s.toString().trim());
				} else {
					// Clearing the field hides the list but does not reset the adapter, so the
					// previous results stay behind it.
					delete.setVisibility(View.GONE);
					UiUtilities.setVisibilitySafe(mGroupListView, View.GONE);
				}

			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, NewGroupMasterSearchActivity.class);
				// Clearing the text fires afterTextChanged with an empty value, which hides both
				// the delete icon and the list.
				mEditText.getText().clear();
			}
		});

		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CrashTrail.getInstance().onItemClickEnter(view, position, NewGroupMasterSearchActivity.class);
				Intent intent = new Intent();
				// The position indexes uiContactList directly, which matches the adapter rows
				// because onSuccess sets both from the same list.
				intent.putExtra(NewGroupMasterSearchActivity.MASTER_NAME, uiContactList.get(position)
						.getNickname());
				intent.putExtra(NewGroupMasterSearchActivity.MASTER_ID, uiContactList.get(position)
						.getUserName());
				setResult(0, intent);
				finish();
			}
		});
	}

	/**
	 * Each instance searches one key; several may run in parallel and finish out of order.
	 */
	private class QueryMenberInfoAsyncTask extends
			MoAsyncTask<String, Void, List<GroupMemberContact>> {
		private long accountId;
		private Context context;
		/**
		 * Written in doInBackground and read in onSuccess, which run on different threads;
		 * volatile makes the write visible to the reader.
		 */
		private volatile String query;

		public QueryMenberInfoAsyncTask(Tracker tracker, Context context,
				long accountId) {
			super(tracker);
			this.context = context;
			this.accountId = accountId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<GroupMemberContact> doInBackground(String... params) {
			String newText = params[0];
			query = newText;
			// The matching is done by the group manager, for the group id taken from the launch
			// intent.
			return PMGroupManager.getInstance().getGroupMemberListByKey(
					groupId, newText, true);
		}

		@Override
		protected void onSuccess(List<GroupMemberContact> datas) {
			// Applies a result only when the activity is alive, the list is non-null and the
			// field's trimmed text still equals this task's key. For example, typing "ab" then
			// "abc" discards the "ab" result if it arrives late.
			if (!isFinishing() && datas != null
					&& mEditText.getText().toString().trim().equals(query)) {
				UiUtilities.setVisibilitySafe(mGroupListView, View.VISIBLE);

				mAdapter.setData(datas);
				// The same list reference the adapter now holds, so click positions map onto the
				// displayed rows.
				uiContactList = datas;
			}
		}
	}

	/**
	 * Cached in each row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nickName;
		HeadRoundAngleImageView headView;
	}

	private static class MemberSearchAdapter extends BaseAdapter {

		private List<GroupMemberContact> datas;
		private Context context;

		public MemberSearchAdapter(Context context) {
			this.context = context;
		}

		public void setData(List<GroupMemberContact> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before any search succeeds the list is null, which counts as empty.
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int pos) {
			return datas != null ? datas.get(pos) : null;
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are simply positions, so they change whenever the result list changes.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_search_groupmember_item, parent,
						false);
				holder.headView = (HeadRoundAngleImageView) convertView
						.findViewById(R.id.head_view);
				holder.nickName = (TextView) convertView
						.findViewById(R.id.contact_nick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			GroupMemberContact memberInfo = datas.get(pos);

			// The null checks guard against a row layout that lacks either view.
			if (null != holder.headView) {

				// The avatar uses the member's image path both to display and to download, falls
				// back to the default head drawable, and has needCookie set.
				ImageData imageData = new ImageData();
				imageData.url = memberInfo.getImagePath();
				imageData.downloadUrl = memberInfo
						.getImagePath();
				imageData.resId = R.drawable.ic_contact_head_default;
				imageData.needCookie = true;
				holder.headView.loadImage(imageData);
			}
			if (null != holder.nickName) {
				holder.nickName.setText(memberInfo.getNickname());
			}
			return convertView;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.cancellAllInterrupt();
		// After a search this is the same list object the adapter holds, so clearing it empties
		// the adapter's data too.
		if (null != uiContactList) {
			uiContactList.clear();
		}
	}

}
