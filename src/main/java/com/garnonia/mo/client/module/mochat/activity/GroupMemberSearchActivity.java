/*
 * Shows every member of a group in a grid and lets the user search those members in a list.
 * onCreate reads the group, account id and group type from the intent, wires the click listeners,
 * then calls initData. initData counts the members in the background and queues one paged load per
 * 200 members on a thread pool. Each page comes back through handleMessage, which appends it to
 * groupMemberInfoList and gives the grid adapter the full list once every page has arrived.
 * Tapping the search bar calls initView, which puts a search field in the action bar; each text
 * change runs a keyword query whose result replaces the grid with the list.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garverix.task.RxAsyncTask;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.adapter.ChatSetAdapter;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全部群成员界面，支持搜索群成员
 */
@Instrumented
public class GroupMemberSearchActivity extends BackActivity
{
	private static final String TAG = GroupMemberSearchActivity.class.getSimpleName();

	/**
	 * Intent extra keys: actionStart writes GROUPTYPE, GROUPINFO and PARAM_ACCOUNT_ID, and
	 * onCreate reads them back.
	 */
	protected static final String GROUPTYPE = "groupType";

	protected static final String GROUPINFO = "groupInfo";

	protected static final String PARAM_ACCOUNT_ID = "accountId";

	/**
	 * 加载群成员数据完毕
	 */
	protected static final int HANDLER_MSG_LOADMEMBERS_DATA = 1000;

	/**
	 * Both curUserName and jid are set to the same logged-in username in onCreate.
	 */
	protected String curUserName;

	protected String jid;

	protected String groupType;

	/**
	 * Taken from the intent, where a missing or zero id becomes 1, and passed to every search
	 * task.
	 */
	protected long mAccountId;

	protected SideslipListView mGroupListView;

	protected GridView mGroupGridView;

	protected ChatSetAdapter mGroupMemberAllshowAdapter;

	protected MemberSearchAdapter mAdapter;

	protected GroupContact groupInfo;

	/**
	 * Collects member pages in the order their messages arrive, not in page order, before the
	 * whole list goes to the grid adapter.
	 */
	protected List<GroupMemberContact> groupMemberInfoList = new ArrayList<GroupMemberContact>();

	/**
	 * Shared by every QueryMenberInfoAsyncTask; onDestroy cancels through it the search tasks
	 * created with it.
	 */
	protected MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	protected ContentObserver observer;

	/** search */
	protected EditText mEditText;

	protected ImageView delete;

	protected Button mCancle;

	protected RelativeLayout mSurface;

	protected RelativeLayout searchView;

	protected LinearLayout mGroupTitle;

	protected InputMethodManager mManager;

	protected TextView mTitle;

	protected ActionBar mActionbar;

	/** 群成员总数 */
	protected int mFriendsCount = 0;

	/** 每页加载的群成员数量 */
	protected int mFriendsMaxNum = 200;

	/** 群成员总数据被分为多少页 */
	protected int mFriendsPageNum = 0;

	/** 已收到的群成员页数 */
	protected int mReceivedPageNum = 0;

	/**
	 * Runs one Runnable per member page, queued by LoadGroupMembers.onPostExecute.
	 */
	protected ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();

	/**
	 * Packs the account id, group type and serializable group into the extras that onCreate
	 * unpacks.
	 */
	public static void actionStart(Context context, long id, GroupContact contact, String groupType)
	{
		Intent intent = new Intent(context, GroupMemberSearchActivity.class);
		intent.putExtra(PARAM_ACCOUNT_ID, id);
		intent.putExtra(GROUPTYPE, groupType);
		intent.putExtra(GROUPINFO, contact);
		context.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Paired with endTraceActivity at the end of onCreate so the whole setup is traced.
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_search);

		mActionbar = getActionBar();
		// The action bar stays hidden until initView installs the search field in it.
		mActionbar.hide();
		this.curUserName = PMDataManager.getInstance().getUsername();
		this.jid = PMDataManager.getInstance().getUsername();

		mGroupListView = (SideslipListView) findViewById(R.id.group_member_allshow_list);
		mGroupGridView = (GridView) findViewById(R.id.group_member_allshow_gridview);
		mSurface = (RelativeLayout) findViewById(R.id.rl_surface);
		groupType = getIntent().getStringExtra(GROUPTYPE);
		groupInfo = (GroupContact) getIntent().getSerializableExtra(GROUPINFO);
		long tmpAccountId = getIntent().getLongExtra(PARAM_ACCOUNT_ID, 0);
		// A missing extra reads as 0, so the id falls back to 1.
		if (tmpAccountId == 0)
		{
			mAccountId = 1L;
		}
		else
		{
			mAccountId = tmpAccountId;
		}
		searchView = (RelativeLayout) findViewById(R.id.rl_search);
		mGroupTitle = (LinearLayout) findViewById(R.id.group_title_container);

		// Initial state: search bar, title and member grid are visible, while the result list and
		// the search surface are hidden.
		UiUtilities.setVisibilitySafe(searchView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(mGroupTitle, View.VISIBLE);
		UiUtilities.setVisibilitySafe(mGroupGridView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(mGroupListView, View.GONE);
		UiUtilities.setVisibilitySafe(mSurface, View.GONE);

		mManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		searchView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CrashTrail.getInstance().onClickEventEnter(v, GroupMemberSearchActivity.class);
				// Swaps the search bar and title for the surface and builds the action-bar search
				// field; each click calls initView again and inflates a new custom view.
				UiUtilities.setVisibilitySafe(searchView, View.GONE);
				UiUtilities.setVisibilitySafe(mGroupTitle, View.GONE);
				UiUtilities.setVisibilitySafe(mSurface, View.VISIBLE);
				initView();
			}
		});
		mTitle = (TextView) findViewById(R.id.tv_title);
		// Shown by the result list when the search adapter has no rows.
		TextView emptyView = new TextView(this);
		emptyView.setText(R.string.no_search_results);

		mAdapter = new MemberSearchAdapter(this);

		mGroupListView.setAdapter(mAdapter);
		mGroupListView.setEmptyView(emptyView);
		

		mGroupMemberAllshowAdapter = new ChatSetAdapter(this);
		mGroupGridView.setAdapter(mGroupMemberAllshowAdapter);
		// A third of the default friction lets a fling on the grid travel farther before stopping.
		mGroupGridView.setFriction(ViewConfiguration.getScrollFriction() / 3);

		try
		{
			// The private int field is declared in AbsListView. Dividing the value caps fling speed at a third
			// of its current value. Any exception here falls back to setVelocityScale(0) instead.
			Field scrollVelocity = AbsListView.class.getDeclaredField("mMaximumVelocity");
			scrollVelocity.setAccessible(true);
			int v = scrollVelocity.getInt(mGroupGridView);
			v /= 3;
			scrollVelocity.setInt(mGroupGridView, v);
		}
		catch (Exception e)
		{
			// Reached when the field can't be found or set; it sets the grid's velocity scale to
			// 0.
			mGroupGridView.setVelocityScale(0);
		}
		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CrashTrail.getInstance().onItemClickEnter(view, position, GroupMemberSearchActivity.class);
				// A "secret" group type reports the private-group event id; any other type reports
				// the group-chat event id.
				if ("secret".equals(groupType))
				{
					MoTCAgent.onEvent(GroupMemberSearchActivity.this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_group_item));
				}
				else
				{
					MoTCAgent.onEvent(GroupMemberSearchActivity.this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_group_item));
				}
				// The grid's adapter is the ChatSetAdapter filled in handleMessage; its item is
				// cast to a member to get the username for the detail page.
				GroupMemberContact contact = (GroupMemberContact) parent.getAdapter().getItem(position);
				// 进入到详细页面
				PersonInfoActivity.actionStart(GroupMemberSearchActivity.this, contact.getUserName(), true);
			}
		});

		// The search-result list opens the same detail page as the grid, but reports no analytics
		// event.
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CrashTrail.getInstance().onItemClickEnter(view, position, GroupMemberSearchActivity.class);
				GroupMemberContact contact = (GroupMemberContact) parent.getAdapter().getItem(position);
				PersonInfoActivity.actionStart(GroupMemberSearchActivity.this, contact.getUserName(), true);
			}
		});
		ImageView goBackImage = (ImageView) findViewById(R.id.image_back);
		goBackImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CrashTrail.getInstance().onClickEventEnter(v, GroupMemberSearchActivity.class);
				finish();
			}
		});

		// Starts only after both adapters are attached, so handleMessage can hand pages to the
		// grid adapter.
		initData();

		ActivityInfo.endTraceActivity(getClass().getName());
	}


	protected void initView()
	{
		// Inflates a fresh search layout, makes it the action bar's custom view, then reads it
		// back to find the field, cancel button and delete icon.
		View customView_ = View.inflate(GroupMemberSearchActivity.this, R.layout.actionbar_search, null);
		mActionbar.setCustomView(customView_);
		View customView = mActionbar.getCustomView();
		mActionbar.show();
		mEditText = (EditText) customView.findViewById(R.id.search_et);
		mCancle = (Button) customView.findViewById(R.id.cancel_btn);
		delete = (ImageView) customView.findViewById(R.id.icon_delete);
		mEditText.setHint(R.string.text_head_search_hint);
		// Focus is taken before showSoftInput so the keyboard opens on the search field.
		mEditText.requestFocus();
		mManager.showSoftInput(mEditText, 500);

		View.OnClickListener listener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CrashTrail.getInstance().onClickEventEnter(v, GroupMemberSearchActivity.class);
				switch (v.getId())
				{
					// Clears the field only when it holds more than whitespace; the clear fires
					// afterTextChanged with empty text, which restores the grid.
					case R.id.icon_delete:
						if (!TextUtils.isEmpty(mEditText.getText().toString().trim()))
						{
							mEditText.getText().clear();
						}
						break;
					// Cancel closes the whole activity rather than just leaving search mode.
					case R.id.cancel_btn:
						finish();
						break;

					default:
						break;
				}
			}
		};
		mCancle.setOnClickListener(listener);
		delete.setOnClickListener(listener);

		mEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any untrimmed text starts a new parallel query with the trimmed text, so typing
				// "ab" launches queries for "a" and "ab"; onSuccess drops whichever no longer
				// matches the field.
				if (s.length() > 0)
				{
					delete.setVisibility(View.VISIBLE);
					QueryMenberInfoAsyncTask task = new QueryMenberInfoAsyncTask(tracker, GroupMemberSearchActivity.this.getApplicationContext(), mAccountId);
					task.executeParallel(s.toString().trim());
				}
				else
				{
					// Empty text hides the delete icon and returns from the result list to the
					// grid with the surface shown.
					delete.setVisibility(View.GONE);
					UiUtilities.setVisibilitySafe(mSurface, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mGroupGridView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mGroupListView, View.GONE);
				}
			}
		});
	}

	protected void initData()
	{
		// Member loading runs in two steps: this task counts the members, then its onPostExecute
		// queues the page loads.
		LoadGroupMembers task = new LoadGroupMembers();
		task.execute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels only tasks registered with tracker; the member-count task and the page runnables
		// are not created with it.
		tracker.cancellAllInterrupt();
	}

	@Override
	public void onBackPressed()
	{
		// Finishes explicitly before the default back handling.
		finish();
		super.onBackPressed();
	}

	/**
	 * Queries the member count off the main thread; onPostExecute then splits the count into pages
	 * and schedules their loads.
	 */
	private class LoadGroupMembers extends RxAsyncTask<Void, Void, Integer>
	{

		@Override
		protected Integer doInBackground(Void... params)
		{
			Integer count = PMGroupManager.getInstance().queryGroupMemberCount(groupInfo.getGroupId());

			return count;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			mFriendsCount = result;

			// Rounds the page count up: 450 gives 450 / 200 + 1 = 3, 400 gives exactly 2, and 0
			// gives 0, so no page is loaded and the grid stays empty.
			if (mFriendsCount % mFriendsMaxNum == 0)
			{
				mFriendsPageNum = mFriendsCount / mFriendsMaxNum;
			}
			else
			{
				mFriendsPageNum = mFriendsCount / mFriendsMaxNum + 1;
			}
			try
			{
				// 按页在线程池中加载群成员，结果通过 handler 回传
				for (int i = 0; i < mFriendsPageNum; i++)
				{
					final int index = i;
					mCachedThreadPool.execute(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Staggers the page requests by 300 ms per page index, so page 0
								// waits 300 ms and page 2 waits 900 ms; an interrupted runnable
								// returns without posting its page.
								Thread.sleep(300L * (index + 1));
							}
							catch (InterruptedException e)
							{
								return;
							}
							// Page index 2 starts at offset 400 and asks for up to 200 members.
							int offset = index * mFriendsMaxNum;
							List<GroupMemberContact> list = PMGroupManager.getInstance().getGroupMemberListByPage(groupInfo.getGroupId(), mFriendsMaxNum, offset, true);
							GroupMemberData data = new GroupMemberData();
							data.list = list;
							data.countNum = index;
							// Sends the page as msg.obj under HANDLER_MSG_LOADMEMBERS_DATA, the
							// case that handleMessage handles.
							mHandler.obtainMessage(HANDLER_MSG_LOADMEMBERS_DATA, data).sendToTarget();
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Message payload carrying one page of members and the index of that page.
	 */
	private static class GroupMemberData
	{
		List<GroupMemberContact> list;

		int countNum;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case HANDLER_MSG_LOADMEMBERS_DATA:
			// Pages that arrive while the activity is finishing are ignored.
			if (!isFinishing())
			{
				if (msg.obj == null)
					return;
				GroupMemberData data = (GroupMemberData) msg.obj;
				// The data counts as complete once a message for every page has arrived, in any
				// order. Earlier pages are only appended, and the grid adapter receives the
				// list just when the final message arrives.
				boolean isReceivedAllData = mFriendsPageNum == ++mReceivedPageNum;
				List<GroupMemberContact> result = data.list;
				if (result != null)
				{
					if (groupMemberInfoList == null)
					{
						groupMemberInfoList = new ArrayList<GroupMemberContact>();
					}

					groupMemberInfoList.addAll(result);
					if (isReceivedAllData)
					{
						mGroupMemberAllshowAdapter.setData(groupMemberInfoList, 1);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Searches group members by keyword off the main thread; onSuccess shows the matches only if
	 * the field still holds that keyword.
	 */
	private class QueryMenberInfoAsyncTask extends MoAsyncTask<String, Void, List<GroupMemberContact>>
	{

		private Context context;

		private long accountId;

		private String keyword;

		public QueryMenberInfoAsyncTask(MoAsyncTask.Tracker tracker, Context context, long accountId)
		{
			super(tracker);
			this.context = context;
			this.accountId = accountId;
		}

		@Override
		protected List<GroupMemberContact> doInBackground(String... params)
		{
			// Stored so that onSuccess can compare it with the field's current trimmed text.
			keyword = params[0];
			return PMGroupManager.getInstance().getGroupMemberListByKey(groupInfo.getGroupId(), keyword, false);
		}

		@Override
		protected void onSuccess(List<GroupMemberContact> result)
		{
			// A result is dropped when the activity is finishing, when the query returned null, or
			// when the user has since typed a different keyword.
			if (isFinishing())
			{
				return;
			}
			if (result == null)
			{
				return;
			}
			if (!keyword.equals(mEditText.getText().toString().trim()))
			{
				return;
			}

			// Hides the surface and the grid and shows the result list, whose empty view appears
			// when nothing matched.
			UiUtilities.setVisibilitySafe(mSurface, View.GONE);
			UiUtilities.setVisibilitySafe(mGroupGridView, View.GONE);
			UiUtilities.setVisibilitySafe(mGroupListView, View.VISIBLE);
			mAdapter.setData(result);
		}
	}

	/**
	 * Caches a row's avatar and nickname views in the row's tag so that recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder
	{
		HeadRoundAngleImageView headView;

		TextView nickName;
	}

	/**
	 * List adapter for search results; the list reference passed to setData is held as is.
	 */
	protected static class MemberSearchAdapter extends BaseAdapter
	{

		private List<GroupMemberContact> datas;

		private Context context;

		public MemberSearchAdapter(Context context)
		{
			this.context = context;
		}

		public void setData(List<GroupMemberContact> datas)
		{
			// Replaces the whole result set and redraws the list.
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			// A null list counts as zero rows, which lets the list show its empty view before the
			// first search.
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				// A new row is inflated only when no recycled view is offered; recycled rows reuse
				// the holder from their tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_search_groupmember_item, parent, false);
				holder.headView = (HeadRoundAngleImageView) convertView.findViewById(R.id.head_view);
				holder.nickName = (TextView) convertView.findViewById(R.id.contact_nick);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Called only for positions below getCount, so datas is non-null here.
			GroupMemberContact contact = datas.get(position);
			// The avatar's url and download url are both the member's image path; the default head
			// drawable is set as resId, and the request is marked as needing a cookie.
			ImageData imageData = new ImageData();
			imageData.url = contact.getImagePath();
			imageData.downloadUrl = imageData.url;
			imageData.resId = R.drawable.ic_contact_head_default;
			imageData.needCookie = true;

			holder.headView.loadImage(imageData);
			holder.nickName.setText(contact.getMemberNick());
			return convertView;
		}
	}
}
