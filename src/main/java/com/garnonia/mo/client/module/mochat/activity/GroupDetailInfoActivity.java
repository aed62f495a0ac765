/*
 * Shows one chat group's details from a GroupContact passed in the launch intent, and lets the
 * user join the group or open its chat. onCreate parses the extra and calls searchEnd. searchEnd
 * loads the member list on a background MoAsyncTask, then fills the header, the member grid and
 * the buttons through showGroupDetailInfoView. The join button runs JoinInImGroupTask, whose
 * onPreLoad, onSucceed and OnError callbacks switch between the join and chat buttons; on success
 * the members are reloaded from the stored mMData. A missing group icon is regenerated by
 * CreateSquareAvatarTask, whose result reaches handleMessage through mHandler, and onDestroy
 * cancels every task on the shared groupTracker.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.AddGroupBean;
import com.garnonia.mo.client.module.mochat.bean.AddGroupPeopleResult;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.httpmanger.JoinInImGroupTask;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class GroupDetailInfoActivity extends BackActivity implements JoinInImGroupTask.CallBackListen {

	private static final String TAG = GroupDetailInfoActivity.class
			.getSimpleName();
	public static final String GROUP_DETAIL = "group_detail";
	/**
	 * Message code sent by onFinishListener and matched in handleMessage to swap in the
	 * regenerated group icon.
	 */
	private static final int HANDLE_ON_GROUP_ICON_REFRESH = 1101;
	private TextView errorView;
	/**
	 * Member list shown by the grid; the adapter reads and replaces this activity field, and it is
	 * the same list object that showGroupDetailInfoView reordered.
	 */
	private List<GroupMemberContact> datas;
	private long maccountId;
	private GroupDetailInfoAdapter mGroupDetailInfoAdapter;
	private GridView mGroupItemInfGridview;
	private TextView mGroupItemNameTv, mGroupItemNumTv;
	private String groupIconUrl;
	private LinearLayout mGroupDetailLinearLayout;
	private RoundImageView mCircleImageView;
	private CommonProgressDialog mPd;
	private Button joinGroupContainer;
	private Button chatContainer;
	private GroupContact mMData;
	private LinearLayout progressContainer;
	private MoAsyncTask.Tracker groupTracker = new MoAsyncTask.Tracker();
	/**
	 * Receives the generated group icon and only forwards its URL through mHandler, so the image
	 * view is updated in handleMessage.
	 */
	private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {
		
		@Override
		public void onFinished(String path, String imageUrl, View view) {
			mHandler.obtainMessage(HANDLE_ON_GROUP_ICON_REFRESH, imageUrl)
					.sendToTarget();
		}
	};
	

	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail_info);
		setTitle(R.string.search_content_group_info_titile);
		errorView = (TextView) findViewById(R.id.error_panel);
		mGroupDetailLinearLayout = (LinearLayout) findViewById(R.id.group_detail_info_ll);
		mCircleImageView = (RoundImageView) findViewById(R.id.add_group_item_image);
		mGroupItemNameTv = (TextView) findViewById(R.id.add_group_item_name);
		mGroupItemNumTv = (TextView) findViewById(R.id.add_group_item_num);
		mGroupItemInfGridview = (GridView) findViewById(R.id.group_detail_menber_info_gridview);
		mGroupItemInfGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CrashTrail.getInstance().onItemClickEnter(view, position, GroupDetailInfoActivity.class);
				GroupMemberContact member = (GroupMemberContact) mGroupDetailInfoAdapter
						.getItem(position);
				if (member != null) {
					PersonInfoActivity.actionStart(GroupDetailInfoActivity.this,
							member.getUserName(), true);
				}
			}
		});

		progressContainer = (LinearLayout) findViewById(R.id.base_progress_container);
		joinGroupContainer = (Button) findViewById(R.id.join_group_container);
		chatContainer = (Button) findViewById(R.id.chat_container);

		Bundle mBundle = getIntent().getExtras();
		
		maccountId = getIntent().getExtras().getLong("_account_id", 0);
		if(maccountId != 0){
			maccountId        = getIntent().getExtras().getLong("_account_id", 0);
		}else {
			maccountId	= 1;
		}
		
		

		mBundle = getIntent().getExtras();
		// The GROUP_DETAIL extra is a GroupContact or its JSON text; when it is absent or of another
		// type nothing is loaded and the views keep their layout defaults.
		Serializable serializable = mBundle.getSerializable(GROUP_DETAIL);
		// A JSON string, as sent by the actionStart overload taking groupDetail, is parsed into a
		// GroupContact here so that both forms follow the same path below.
		if (serializable instanceof String) {
			serializable = new Gson().fromJson((String) serializable, GroupContact.class);
		}
		if (serializable instanceof GroupContact) {
			// Kept in a field because the chat button and the reload after joining read it
			// later.
			mMData = (GroupContact) serializable;
			searchEnd((GroupContact) serializable);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	/**
	 * start activity
	 * 
	 * @param strGroupId
	 * @param accountId
	 */
	public static void actionStart(Context context, long accountId,
			String strGroupId) {
		// Puts no GROUP_DETAIL extra, so onCreate finds nothing to load and the group views keep
		// their layout defaults; FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
		// instance of this screen.
		Intent intent = new Intent(context, GroupDetailInfoActivity.class);
		intent.putExtra("groupChatId", strGroupId);
		intent.putExtra("_account_id", accountId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * start activity
	 * 
	 * @param strGroupId
	 * @param accountId
	 */
	public static void actionStart(Context context, long accountId,
			String strGroupId, String groupDetail) {
		// Sends the group as JSON text, which onCreate decodes with Gson into a GroupContact.
		Intent intent = new Intent(context, GroupDetailInfoActivity.class);
		intent.putExtra("groupChatId", strGroupId);
		intent.putExtra("_account_id", accountId);
		intent.putExtra(GROUP_DETAIL, groupDetail);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void actionStart(Context context, long accountId,
			String strGroupId, GroupDetailedResult groupDetailedResult) {
		Intent intent = new Intent(context, GroupDetailInfoActivity.class);
		intent.putExtra("groupChatId", strGroupId);
		intent.putExtra("_account_id", accountId);
		// Puts a GroupDetailedResult as a Serializable; onCreate loads it only if that object is a
		// GroupContact, otherwise nothing is shown.
		intent.putExtra(GROUP_DETAIL, groupDetailedResult);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Join succeeded: closes the dialog from onPreLoad, swaps the join button for the chat button
	 * and reloads members from mMData so the grid is rebuilt with the current members.
	 */
	@Override
	public void onSucceed(AddGroupPeopleResult result) {
		if (null != mPd && mPd.isShowing()) {
			mPd.dismiss();
		}
		UiUtilities.setVisibilitySafe(mGroupDetailLinearLayout, View.VISIBLE);
		chatContainer.setVisibility(View.VISIBLE);
		joinGroupContainer.setVisibility(View.GONE);
		searchEnd(mMData);
		Toast.makeText(this, R.string.group_detail_joining_success,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Join failed: the dialog is closed and the join button stays visible so the user can try
	 * again.
	 */
	@Override
	public void OnError(AddGroupPeopleResult result) {
		if (null != mPd && mPd.isShowing()) {
			mPd.dismiss();
		}
		UiUtilities.setVisibilitySafe(mGroupDetailLinearLayout, View.VISIBLE);
		chatContainer.setVisibility(View.GONE);
		joinGroupContainer.setVisibility(View.VISIBLE);
		// A result code of 500 gets the group-full message; every other code gets the generic join
		// error.
		if (500 == result.getResultCode()) {
			Toast.makeText(this, R.string.group_detail_group_full,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.group_detail_joining_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs before the join request. A new progress dialog is created each time, which onSucceed
	 * and OnError dismiss, and the chat button stays hidden until the join is confirmed.
	 */
	@Override
	public void onPreLoad() {
		mPd = new CommonProgressDialog(this);
		mPd.setMessage(getString(R.string.loading_group_tip));
		mPd.show();
		UiUtilities.setVisibilitySafe(mGroupDetailLinearLayout, View.VISIBLE);
		chatContainer.setVisibility(View.GONE);
		joinGroupContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the progress and error panels, then fetches all members for groupContact's group id in
	 * the background; onSuccess decides which button to show and hands the list to
	 * showGroupDetailInfoView.
	 */
	private void searchEnd(final GroupContact groupContact) {
		UiUtilities.setVisibilitySafe(progressContainer, View.GONE);
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		UiUtilities.setVisibilitySafe(mGroupDetailLinearLayout, View.VISIBLE);
		MoAsyncTask<Void, Void, List<GroupMemberContact>> moAsyncTask = new MoAsyncTask<Void, Void, List<GroupMemberContact>>(
				groupTracker) {
			@Override
			protected List<GroupMemberContact> doInBackground(Void... params) {
				return PMGroupManager.getInstance().getAllMembers(
						groupContact.getGroupId());
			}

			@Override
			protected void onSuccess(List<GroupMemberContact> result) {
				super.onSuccess(result);
				String userName = PMDataManager.getInstance().getUsername();
				// If the logged-in user's name matches any member, the user already belongs to the
				// group, so the chat button replaces the join button; with no match the buttons
				// are left as they were.
				for (GroupMemberContact groupMemberContact : result) {
					if (groupMemberContact != null) {
						if (groupMemberContact.getUserName().equals(userName)) {
							joinGroupContainer.setVisibility(View.GONE);
							chatContainer.setVisibility(View.VISIBLE);
						}
					}
				}
				showGroupDetailInfoView(groupContact, result);
				// The error panel was hidden at the start of searchEnd, so this only sets the text
				// it would show.
				errorView.setText(R.string.im_add_friend_empty_tip);
			}
		};
		moAsyncTask.executeParallel();
	}

	/**
	 * 显示群详情基本信息
	 */
	private void showGroupDetailInfoView(
			final GroupContact groupContact,
			List<GroupMemberContact> mDs) {
		// Fills the name and member-count header, moves the owner to the front of the list, binds
		// the grid, wires both buttons and loads or regenerates the group icon. mDs is changed in
		// place, so the adapter and datas hold the reordered list.
		mGroupItemNameTv.setText(groupContact.getNickname());
		mGroupItemNumTv.setText(String.format(
				getString(R.string.group_set_members_count),
				groupContact.getCurrentNumber()));
		if (mGroupDetailInfoAdapter == null) {
			mGroupDetailInfoAdapter = new GroupDetailInfoAdapter();
		}

		// Only the first member whose user name equals the owner id is moved; for members [a,
		// owner, b] the list becomes [owner, a, b].
		for (GroupMemberContact groupMember : mDs) {
			if (groupMember != null && groupContact.getOwnerId().equals(groupMember.getUserName())) {
				mDs.remove(groupMember);
				mDs.add(0, groupMember);
				// Leaving the loop right after the remove and add is required, because continuing
				// a for-each over a standard Java list that was structurally changed throws
				// ConcurrentModificationException.
				break;
			}
		}

		mGroupDetailInfoAdapter.setDate(mDs);
		mGroupItemInfGridview.setAdapter(mGroupDetailInfoAdapter);
		// Each call replaces the listener, so after the reload that follows a join the button
		// still targets the same groupContact's groupChatId.
		joinGroupContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, GroupDetailInfoActivity.class);
				FriendsContact userInformation = PMDataManager.getInstance()
						.getUserInformation();
				AddGroupBean mAddGroupBean = new AddGroupBean();
				mAddGroupBean.setUmId(userInformation
						.getUserName());
				mAddGroupBean.setUmName(userInformation
						.getNickname());
				mAddGroupBean.setGroupChatId(groupContact.getGroupChatId());
				mAddGroupBean.setSaveToAddr("0");

				Gson gson = new Gson();
				List<AddGroupBean> list = new ArrayList<AddGroupBean>();
				list.add(mAddGroupBean);
				// The request body is a JSON array holding the single AddGroupBean for the current
				// user, built from the profile that PMDataManager stores.
				String result = gson.toJson(list);

				// The task runs on groupTracker, so onDestroy cancels a pending join; its
				// callbacks come back to this activity's onPreLoad, onSucceed and OnError.
				JoinInImGroupTask mt = new JoinInImGroupTask(groupTracker,
						getApplicationContext(), groupContact.getGroupChatId());
				mt.setCallBackListen(GroupDetailInfoActivity.this);
				mt.executeParallel(result);
			}
		});

		// The button is looked up again and bound to mMData rather than groupContact; both hold
		// the same group, since searchEnd is only ever called with mMData.
		chatContainer = (Button) findViewById(R.id.chat_container);
		chatContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, GroupDetailInfoActivity.class);
				// An isLimittime of "limit" opens the chat as type "secret"; any other value,
				// including null or empty, opens it as "room".
				String limitChat = mMData.getIsLimittime();
				if(!TextUtils.isEmpty(limitChat) && "limit".equals(limitChat)){
					ChatActivity.actionStart(GroupDetailInfoActivity.this,
							mMData.getGroupId(),
							"secret",
							mMData.getNickname(),
							mMData.getImagePath(),
							"");
				}else{
					ChatActivity.actionStart(GroupDetailInfoActivity.this,
							mMData.getGroupId(),
							"room",
							mMData.getNickname(),
							mMData.getImagePath(),
							"");
				}
			}
		});

		// Member image paths, skipping null members, are collected for CreateSquareAvatarTask in
		// case the group has no usable icon.
		List<String> lists = new ArrayList<String>();
		for (GroupMemberContact groupMemberContact : mDs) {
			if (groupMemberContact != null) {
				lists.add(groupMemberContact.getImagePath());
			}
		}
		groupIconUrl = groupContact.getImagePath();
		// The stored path is shown first, with the default group head as the fallback.
		mCircleImageView.setImageBitmap(groupIconUrl,
				R.drawable.ic_group_head_default);
		// Regeneration runs when the icon path is empty or FileUtil reports no file at that path;
		// the resulting URL comes back through onFinishListener.
		if (TextUtils.isEmpty(groupIconUrl)
				|| !FileUtil.isExists(groupIconUrl)) {
			CreateSquareAvatarTask mt = new CreateSquareAvatarTask(
					GroupDetailInfoActivity.this,
					groupContact.getGroupChatId(), lists,
					onFinishListener);
			mt.executeOneGroup();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only non-empty URLs replace groupIconUrl, so a regeneration that returns no URL leaves
		// the current image.
		if (msg.what == HANDLE_ON_GROUP_ICON_REFRESH) {
			String url = (String) msg.obj;
			if (!TextUtils.isEmpty(url)) {
				groupIconUrl = url;
				mCircleImageView.setImageBitmap(groupIconUrl,
						R.drawable.ic_group_head_default);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels join requests and member loads still running on groupTracker.
		groupTracker.cancellAllInterrupt();
	}

	/**
	 * Grid adapter over the outer datas field; positions map directly to list indexes, so
	 * getItemId returns the position itself.
	 */
	private class GroupDetailInfoAdapter extends BaseAdapter {

		public void setDate(List<GroupMemberContact> lists) {
			datas = lists;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Until setDate is first called, datas is null and the grid shows zero cells.
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(GroupDetailInfoActivity.this,
						R.layout.activity_group_detail_info_item, null);
				convertView.setTag(holder);
			}
			// Views are looked up on every bind, for new and recycled rows alike, so the holder
			// always points at this row's views.
			holder.getHolder(convertView);
			// The image path is encoded after "?imageUrl=", for example the image action
			// followed by "?imageUrl=" and the member's encoded path.
			String imageUrl = MoEnvironment.getInstance().getImageAction()
					+ "?imageUrl=" + Uri.encode(datas.get(position).getImagePath());
			PAImage.getInstance(
					GroupDetailInfoActivity.this).loadImageUrl(imageUrl,
					holder.imageView, R.drawable.ic_contact_head_default);
			holder.nameView.setText(datas.get(position).getNickname());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView nameView;
		RoundImageView imageView;

		public void getHolder(View convertView) {
			nameView = (TextView) convertView
					.findViewById(R.id.add_group_detail_item_name);
			imageView = (RoundImageView) convertView
					.findViewById(R.id.add_group_detail_item_image);
		}

	}

	@Override
	public void finish() {
		
		ActivityInfo.finishActivity(getClass().getName());
		
		super.finish();
		// Called after super.finish so that the closing screen leaves with no transition
		// animation.
		overridePendingTransition(0, 0);
	}

}
