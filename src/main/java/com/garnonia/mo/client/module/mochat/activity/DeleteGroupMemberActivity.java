/*
 * Lets the user pick members to remove from a group chat, then either kicks them through
 * PMGroupManager or returns the picks to the caller as JSON. With a GroupContact extra, the member
 * count is fetched and pages of 300 are loaded on a thread pool and handed to handleMessage, which
 * appends them to the full list the adapter shows; with only a JSON extra, that list is parsed
 * from the JSON and no paging runs. Tapping a row toggles its selection, which is kept both in
 * mDeleteMember and in selectContacts keyed by user name and mirrored as removable avatar chips in
 * a horizontal strip. The strip and the search box share the screen width and are resized after
 * every change. The right title button shows the selection count and confirms the deletion.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garverix.task.RxAsyncTask;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleFourtyImageView;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.view.custom.MoCheckBox;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Instrumented
public class DeleteGroupMemberActivity extends BackActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Full member list: parsed from the JSON extra or grown page by page; the adapter is handed
	 * this same list object when no search text is entered.
	 */
	private List<GroupMemberContact> mDeleteContactDataList;
	private CommonProgressDialog mCommonProgressDialog;
	private static final String JSON = "json";
	private static final String GROUPINFO = "groupInfo";
	public static final String DELETE_MEMBERS="delete_members";
	private DeleteGroupMemberAdapter mDeleteGroupMemberAdapter;
	private static final String ACCOUND = "accound";
	/**
	 * Selected members in the order they were picked; this is what gets kicked or serialized on
	 * confirm.
	 */
	private List<GroupMemberContact> mDeleteMember;
	/**
	 * Set from the intent extra, with 0 replaced by 1; it is not read elsewhere in this class.
	 */
	private long mAccound;
	private GroupContact groupInfo;
	private EditText mEditText;
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	public static final int REQUEST_CODE_DELETE_MEMBER = 0x10;
	/**
	 * The same selection keyed by user name, so getView can mark rows checked even when a search
	 * returns fresh contact objects.
	 */
	protected ArrayMap<String, GroupMemberContact> selectContacts = new ArrayMap<String, GroupMemberContact>();
	
	private LinearLayout mTopLinearLayout;
	private HorizontalScrollView hScrollView;
	private int margin;
	private ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();
	private int mFriendsCount = 0 ;
	/**
	 * Page size for member loading, so a group of 650 needs pages at offsets 0, 300 and 600.
	 */
	private int mFriendsMaxNum = 300 ;
	private int mFriendsPageNum = 0 ;
	private static final int HANDLER_MSG_LIST = 1000;
	private static final int HANDLER_KICK_SUCESS = 1001;
	private static final int HANDLER_KICK_FAIL = 1002;
	/**
	 * Handles the codes posted through mHandler by the page loaders and the kick listener, and
	 * drops them once the activity is finishing.
	 */
	@Override
	public void handleMessage(Message msg) {
		if(!DeleteGroupMemberActivity.this.isFinishing()){
			switch (msg.what) {
			case HANDLER_MSG_LIST:
				if(msg.obj != null){
					// Pages are appended in the order they arrive, and because each page is
					// fetched on its own pool thread, that order need not follow the page index.
					GroupMember groupMember = (GroupMember) msg.obj;
					List<GroupMemberContact> list = groupMember.list;
					if(mDeleteContactDataList == null){
						mDeleteContactDataList = new ArrayList<GroupMemberContact>();
					}
					mDeleteContactDataList.addAll(list);
					// While a search is shown, the new page is only stored, so the filtered
					// results stay on screen.
					if(mEditText.getText().length() == 0){
						mDeleteGroupMemberAdapter.setData(mDeleteContactDataList, false);
					}
				}
				break;
			case HANDLER_KICK_SUCESS:
				onSucceed();
				break;
			case HANDLER_KICK_FAIL:
				OnError();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Carries one loaded page, with its page number, from a pool thread to handleMessage.
	 */
	private static class GroupMember{
		int index;
		List<GroupMemberContact> list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_group_member);
		setLeftVisibility(View.GONE);
		
		initView();
		
		initData();
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}
	
	/**
	 * Reads the extras, wires the list, search box and chip strip, and shows the right-hand count
	 * as zero with the button disabled.
	 */
	private void initView() {
		String json = getIntent().getStringExtra(JSON);
		groupInfo = (GroupContact) getIntent().getSerializableExtra(GROUPINFO);
		Long accound = getIntent().getLongExtra(ACCOUND, 0);
		// A missing account extra reads as 0 and is stored as 1.
		if(accound == 0){
			mAccound = 1;
		}else{
			mAccound = accound;
		}
		ListView mListView = (ListView) findViewById(R.id.delete_group_member_listview);
		if(mDeleteMember != null){
			mDeleteMember.clear();
		} else {
			mDeleteMember = new ArrayList<GroupMemberContact>();
		}
		mDeleteGroupMemberAdapter = new DeleteGroupMemberAdapter();
		mListView.setAdapter(mDeleteGroupMemberAdapter);
		Gson gson = new Gson();
		// Only the JSON launch mode supplies a ready member list; in group mode the list starts
		// empty and is filled by initData.
		if (json != null) {
			Type listType = new TypeToken<ArrayList<GroupMemberContact>>() {
			}.getType();
			mDeleteContactDataList = gson.fromJson(json, listType);
			mDeleteGroupMemberAdapter.setData(mDeleteContactDataList,false);
		}
		mListView.setOnItemClickListener(this);
		mEditText = (EditText) findViewById(R.id.person_search_delete_et);
		setRightTextVisibility(View.VISIBLE);
		setRightText(String.format(getString(R.string.lotter_delete_title), mDeleteMember.size()));
		setTitle(getString(R.string.group_deleted));
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Without a group, filtering is a substring match on the member nick, falling back
				// to the nickname, against the trimmed input; with a group, the search runs as a
				// key query in the background.
				if (s.length() > 0) {
					if (groupInfo == null) {
						List<GroupMemberContact> groupMemberContacts = new ArrayList<GroupMemberContact>();
						for (GroupMemberContact contact : mDeleteContactDataList) {
							String name = "";
							if (TextUtil.isEmpty(contact.getMemberNick())) {
								name = contact.getNickname();
							} else {
								name = contact.getMemberNick();
							}
							if (!TextUtil.isEmpty(name) && name.contains(s.toString().trim())) {
								groupMemberContacts.add(contact);
							}
						}
						mDeleteGroupMemberAdapter.setData(groupMemberContacts,false);
					} else {
						new QueryMenberInfoAsyncTask(tracker).executeParallel(s.toString().trim());
					}
				} else {
					// An empty box restores the full list, including any pages that arrived during
					// the search.
					mDeleteGroupMemberAdapter.setData(mDeleteContactDataList,false);
				}
			}
		});
		// Shown whenever the adapter has no rows, which covers both a search with no matches and a
		// group list that has not loaded yet.
		TextView textView = new TextView(this);
		textView.setText(R.string.no_search_results);
		mListView.setEmptyView(textView);

		setCancleVisibility(View.VISIBLE);
		mTopLinearLayout = (LinearLayout)findViewById(R.id.ll_selected_contacts);
		margin = DensityUtil.dip2px(this, 9f);
		hScrollView = (HorizontalScrollView) findViewById(R.id.hs_contact_scrollView);
		// The confirm button stays disabled until at least one member is selected.
		setRightTextEnabled(mDeleteMember.size() > 0);
	}

	private void initData() {
		// Members passed in as json have no group to page through
		if (groupInfo == null) {
			return;
		}
		// Fetches the member count off the main thread, then works out the number of pages and
		// starts the page loaders.
		new RxAsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return PMGroupManager.getInstance().queryGroupMemberCount(groupInfo.getUserName());
			}

			@Override
			protected void onPostExecute(Integer integer) {
				mFriendsCount = integer;
				// Rounds the page count up: 600 members gives 600 / 300 = 2 pages, while 650
				// leaves a remainder of 50 and gives 650 / 300 + 1 = 3 pages.
				if(mFriendsCount%mFriendsMaxNum == 0){
					mFriendsPageNum = mFriendsCount/mFriendsMaxNum;
				}else{
					mFriendsPageNum = mFriendsCount/mFriendsMaxNum + 1;
				}
				mCachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
				try {
					for (int i = 0; i < mFriendsPageNum; i++) {
						// Runs on the pool, so each page request starts 200 ms after the
						// previous one without holding up the main thread.
						Thread.sleep(200);
						final int index = i;
						mCachedThreadPool.execute(new Runnable() {
							@Override
							public void run() {
								// Page index times page size gives the offset, so index 2 asks for
								// 300 members starting at 600.
								List<GroupMemberContact> list = PMGroupManager.getInstance().getGroupMemberListByPage(groupInfo.getUserName(), mFriendsMaxNum,  mFriendsMaxNum*index, false);
								// the group owner cannot be removed, so leave them out of the page
								for(GroupMemberContact member:list){
									if(member == null){
										break;
									}
									if (groupInfo != null) {
										if ("owner".equalsIgnoreCase(member.getMemberRole())) {
											list.remove(member);
											break;
										}
									}
								}
								GroupMember groupMember = new GroupMember();
								groupMember.list = list;
								groupMember.index = index;
								// The page is handed to the handler instead of touching the list
								// here, because this runs on a pool thread.
								mHandler.obtainMessage(HANDLER_MSG_LIST, groupMember).sendToTarget();
							}
						});
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
				});
			}
		}.execute();
	}
	
	/**
	 * Group mode without a result callback: the account and group extras are passed, and on
	 * success the activity just finishes.
	 */
	public static void actionStart(final Activity mContext,long userID, GroupContact groupInfo){
		Intent intent = new Intent(mContext, DeleteGroupMemberActivity.class);
		intent.putExtra(ACCOUND, userID);
		intent.putExtra(GROUPINFO, groupInfo);
		mContext.startActivity(intent);
	}

	/**
	 * Group mode that reports back with the caller's request code; RESULT_OK is set only after a
	 * successful kick.
	 */
	public static void actionStartForResult(final Activity mContext, GroupContact groupInfo,int requestCode){
		Intent intent = new Intent(mContext, DeleteGroupMemberActivity.class);
		intent.putExtra(GROUPINFO, groupInfo);
		mContext.startActivityForResult(intent,requestCode);
	}

	/**
	 * JSON mode: the caller supplies the member list, nothing is kicked, and the chosen members
	 * come back under DELETE_MEMBERS with REQUEST_CODE_DELETE_MEMBER.
	 */
	public static void actionForResultStart(final Activity mContext,long userID,String json){
		Intent intent = new Intent(mContext, DeleteGroupMemberActivity.class);
		intent.putExtra(JSON, json);
		intent.putExtra(ACCOUND, userID);
		mContext.startActivityForResult(intent,REQUEST_CODE_DELETE_MEMBER);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, this);
		GroupMemberContact contact = (GroupMemberContact) parent.getAdapter().getItem(position);
		Holder holder = (Holder) view.getTag();
		// The row's checkbox holds the new state, and the selection collections, the chip strip
		// and the counter follow it.
		holder.selectBtn.toggle();
		if (holder.selectBtn.isChecked()) {
			mDeleteMember.add(contact);
			selectContacts.put(contact.getUserName(), contact);
			addToTopLinearLayout(contact);
		} else {
			mDeleteMember.remove(contact);
			removeTopLinearLayout(contact);
			selectContacts.remove(contact.getUserName());
		}
		// When the box held text, clearing it makes the watcher switch back to the full list, so
		// after each pick the user sees every member again.
		mEditText.getText().clear();
		refeashSearchView();
		mDeleteGroupMemberAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Closes the progress dialog, reports success and returns RESULT_OK to the caller.
	 */
	public void onSucceed() {
		if (mCommonProgressDialog != null && mCommonProgressDialog.isShowing()) {
			mCommonProgressDialog.dismiss();
		}
		Toast.makeText(DeleteGroupMemberActivity.this, R.string.group_vote_delete_successful, Toast.LENGTH_LONG).show();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Closes the dialog and finishes without setting a result, so a caller waiting for a result
	 * sees the Android default of RESULT_CANCELED.
	 */
	public void OnError() {
		if (mCommonProgressDialog != null && mCommonProgressDialog.isShowing()) {
			mCommonProgressDialog.dismiss();
		}
		Toast.makeText(DeleteGroupMemberActivity.this, R.string.meeting_delete_failure, Toast.LENGTH_LONG).show();
		finish();
	}

	public void onPreStart() {
		mCommonProgressDialog = new CommonProgressDialog(this);
		mCommonProgressDialog.setMessage(R.string.group_vote_deletting);
		mCommonProgressDialog.show();
	}

	/**
	 * Shows whichever list it was last given, either the full member list or a search result, and
	 * takes each row's checked state from selectContacts.
	 */
	private class DeleteGroupMemberAdapter extends BaseAdapter{
		
		private List<GroupMemberContact> mUiData;
		@Override
		public int getCount() {
			return mUiData != null ? mUiData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mUiData != null ? mUiData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if(convertView == null){
				convertView = LayoutInflater.from(DeleteGroupMemberActivity.this.getApplicationContext()).inflate(R.layout.activity_delete_group_member_item, parent,false);
				mHolder = new Holder(convertView);
				convertView.setTag(mHolder);
			}else {
				mHolder = (Holder) convertView.getTag();
			}
			
			final GroupMemberContact contact = mUiData.get(position);
			// Checked state is reset on every bind because rows are recycled; otherwise a reused
			// row would keep the previous member's checkmark.
			if (selectContacts.containsKey(contact.getUserName())) {
				mHolder.selectBtn.setImageResource(R.drawable.checkbox_select);
				mHolder.selectBtn.setChecked(true);
			} else {
				mHolder.selectBtn.setImageResource(R.drawable.checkbox_no_select);
				mHolder.selectBtn.setChecked(false);
			}
			mHolder.nickName.setText(TextUtils.isEmpty(contact.getMemberNick()) ? contact.getNickname() : contact.getMemberNick());
			// Members without an image path get the default head, and stopLoadImage is called
			// first so a recycled row does not later show an older member's picture.
			if(TextUtils.isEmpty(contact.getImagePath())){
				mHolder.circleImageView.stopLoadImage();
				mHolder.circleImageView.loadImageView(R.drawable.ic_contact_head_default);
			}else{
				ImageData mData = new ImageData();
				mData.url = contact.getImagePath();
				mData.downloadUrl = mData.url;
				mData.resId = R.drawable.ic_contact_head_search;
				mData.needCookie = true;
				mHolder.circleImageView.loadImage(mData);
			}
			setRightText(String.format(getString(R.string.lotter_delete_title), mDeleteMember.size()));
			return convertView;
		}
		
		/**
		 * With loadmore false the list reference is taken over rather than copied, so adding to
		 * the caller's list later also changes what the adapter holds.
		 */
		public void setData(List<GroupMemberContact> data,boolean loadmore){
			if(loadmore){
				if(mUiData == null){
					mUiData = data;
				}else{
					mUiData.addAll(data);
				}
			}else{
				mUiData = data;
			}
			mDeleteGroupMemberAdapter.notifyDataSetChanged();
		}
		
	    public List<GroupMemberContact>	getData(){
			return mUiData;
	    }

	}
	
	/**
	 * Caches the row's views in the row's tag; onItemClick also reads this tag to reach the
	 * checkbox.
	 */
	static class Holder {

		TextView nickName;

		MoCheckBox selectBtn;

		HeadRoundAngleFourtyImageView circleImageView;

		public Holder(View view) {
			this.nickName = (TextView) view.findViewById(R.id.contact_nick);
			this.selectBtn = (MoCheckBox) view.findViewById(R.id.contact_selected_id);
			this.circleImageView = (HeadRoundAngleFourtyImageView) view.findViewById(R.id.head_view);
		}
	}

	/**
	 * In JSON mode the selection goes back to the caller as a JSON array; in group mode it is
	 * kicked on the server and the handler finishes the activity.
	 */
	@Override
	public void onClickRight(View v) {
		onRightTextClick(false);
		Gson gson = new Gson();
		final String json = gson.toJson(mDeleteMember);
		if(groupInfo == null){
			Intent intent = new Intent();
			intent.putExtra(DELETE_MEMBERS,json);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			kickMemberList();
		}
	}

	private void kickMemberList() {
		// Nothing is sent and no dialog is shown when the selection is empty.
		if (mDeleteMember == null || mDeleteMember.size() == 0) {
			return;
		}
		onPreStart();
		List<String> list = new ArrayList<String>();
		for (GroupMemberContact contact : mDeleteMember) {
			list.add(contact.getUserName());
		}
		// The kick uses user names only, and the listener just posts the outcome so that the
		// dialog and finish run in handleMessage.
		PMGroupManager.getInstance().kickMemberList(groupInfo.getUserName(), list, new GroupListener() {
			@Override
			public void onExecuteSuccess(int eventId) {
				mHandler.obtainMessage(HANDLER_KICK_SUCESS).sendToTarget();
			}

			@Override
			public void onExecuteError(int eventId, ChatProcessResult response) {
				mHandler.obtainMessage(HANDLER_KICK_FAIL).sendToTarget();
			}
		});
	}

	@Override
	public void onClickClose(View v) {
		finish();
	}

	/**
	 * Searches group members by key in the background and keeps the key, so a result that no
	 * longer matches the box can be discarded.
	 */
	private class QueryMenberInfoAsyncTask extends MoAsyncTask<String,Void,List<GroupMemberContact>>{

		private String mKey;

		public QueryMenberInfoAsyncTask(MoAsyncTask.Tracker tracker) {
			super(tracker);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<GroupMemberContact> doInBackground(String... params) {
			mKey = params[0];
			return  PMGroupManager.getInstance().getGroupMemberListByKey(DeleteGroupMemberActivity.this.groupInfo.getUserName(),params[0],true);
		}

		@Override
		protected void onSuccess(List<GroupMemberContact> groupMemberContacts) {
			// Results are shown only if the box still holds this task's trimmed key, so a slow
			// query cannot overwrite a newer search.
			if(!DeleteGroupMemberActivity.this.isFinishing() && mKey != null
					&& mKey.equals(mEditText.getText().toString().trim())){
				List<GroupMemberContact> contacts = new ArrayList<GroupMemberContact>();
				if (groupMemberContacts != null) {
					for (GroupMemberContact contact : groupMemberContacts) {
						// The owner is filtered out here as well, matching the paged list, so the
						// owner can never be selected.
						if (!"owner".equalsIgnoreCase(contact.getMemberRole())) {
							contacts.add(contact);
						}
					}
					mDeleteGroupMemberAdapter.setData(contacts, false);
				}
			}
		}
	}

	/**
	 * Adds a chip for the member to the top strip and scrolls to the end so the newest chip is
	 * visible.
	 */
	private void addToTopLinearLayout(GroupMemberContact contact) {
		View cv = getSelectItemView(contact);

		int childCount = mTopLinearLayout.getChildCount();
		LinearLayout.LayoutParams lvp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The first chip gets a margin on both sides and later chips only on the right, giving one
		// margin before the first chip and one after each chip, which is what getScrollViewWidth
		// assumes.
		if (childCount == 0) {
			lvp.leftMargin = margin;
			lvp.rightMargin = margin;
		} else {
			lvp.rightMargin = margin;
		}
		mTopLinearLayout.addView(cv, lvp);
		// Posted so that scrolling happens after the new chip has been laid out; scrolling right
		// away would stop short of it.
		hScrollView.post(new Runnable() {
			@Override
			public void run() {
				hScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Finds the chip by the user name stored as its tag and removes only the first match.
	 */
	private void removeTopLinearLayout(GroupMemberContact contact ) {
		int childCount = mTopLinearLayout.getChildCount();
		for (int i=0;i<childCount;i++) {
			View view = mTopLinearLayout.getChildAt(i);
			String tag = (String) view.getTag();
			if (contact.getUserName().equals(tag)) {
				mTopLinearLayout.removeView(view);
				break;
			}
		}
	}

	/**
	 * Builds a chip tagged with the member's user name; tapping the chip deselects that member the
	 * same way unchecking the row does.
	 */
	private View getSelectItemView(final GroupMemberContact contact) {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.contact_bottom_add_groupchat_item, null);
		HeadRoundAngleImageView ivContactBottomSelected = (HeadRoundAngleImageView) view.findViewById(R.id.iv_contact_bottom_selected);
		view.setTag(contact.getUserName());
		ImageData mData = new ImageData();
		mData.url = contact.getImagePath();
		mData.downloadUrl = mData.url;
		mData.resId = R.drawable.ic_contact_head_default;
		mData.needCookie = true;
		ivContactBottomSelected.loadImage(mData);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, DeleteGroupMemberActivity.class);
				mDeleteMember.remove(contact);
				selectContacts.remove(contact.getUserName());
				mTopLinearLayout.removeView(v);
				refeashSearchView();
				mDeleteGroupMemberAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Refreshes the counter and the button state, then gives the chip strip its computed width and
	 * the search box the rest of the screen.
	 */
	private void refeashSearchView() {
		setRightText(String.format(getString(R.string.lotter_delete_title), mDeleteMember.size()));
		setRightTextVisibility(View.VISIBLE);
		setRightTextEnabled(mDeleteMember.size() > 0);
		int hScrollWidth = getScrollViewWidth(mTopLinearLayout, margin);
		int editWidth = Tools.getScreenWidth(this) - hScrollWidth;
		setViewWidth(hScrollView, hScrollWidth);
		setViewWidth(mEditText, editWidth);
		setViewWidth(mEditText, editWidth);

	}

	/**
	 * Width needed for the chips, measured from the last chip and assuming every chip is that
	 * wide; it is capped at the screen width minus 90dp and trimmed to whole chips.
	 */
	private int getScrollViewWidth(LinearLayout topLinearLayout, int margin) {
		int selectedChildWidth = 0;
		int contactLayoutWidth = 0;
		int childCount = topLinearLayout.getChildCount();
		int totalWidth = Tools.getScreenWidth(this);
		if (childCount > 0) {
			View view = topLinearLayout.getChildAt(childCount -1);
			view.measure(0,0);
			selectedChildWidth = view.getMeasuredWidth();
		}
		// With a 27px margin, 120px chips and 3 chips: (27 + 120) * 3 + 27 = 468px.
		contactLayoutWidth = margin + selectedChildWidth;
		contactLayoutWidth = contactLayoutWidth * childCount + margin;
		int maxWidth = totalWidth - DensityUtil.dip2px(this, 90f);
		if (contactLayoutWidth > maxWidth) {
			// With a cap of 810px and 6 such chips needing 909px: 810 - (783 % 147) = 810 - 48 =
			// 762, which equals 5 chips plus the leading margin.
			return maxWidth - (maxWidth - margin) % (margin + selectedChildWidth);
		}
		return contactLayoutWidth;
	}

	/**
	 * Expects the view to already have layout params, as views inflated from the layout do.
	 */
	private void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
	    // Cancels the tracked search tasks before teardown so their results are not applied
	    // afterwards, then empties the shared collections.
	    tracker.cancellAllInterrupt();
		super.onDestroy();
		if(mDeleteContactDataList != null){
			mDeleteContactDataList.clear();
		}
		
		if(mDeleteMember != null){
			mDeleteMember.clear();
		}

		if(selectContacts != null){
			selectContacts.clear();
		}
	}
}
