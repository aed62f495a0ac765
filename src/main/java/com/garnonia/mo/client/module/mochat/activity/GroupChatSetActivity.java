/*
 * Shows and edits the settings of one group chat: the member grid, the group name and head image,
 * the do-not-disturb, pin, save-to-contacts and show-nickname switches, clearing the chat record,
 * and leaving the group. onCreate reads the group type and ID from the intent and builds the
 * views. initData then starts a chat-setting load and a group-info query; that query sets isOwner
 * and mGroupInfo and then starts the member query, which fills mGroupMemberInfoList and rebuilds
 * the grid. A ContentObserver on the group table reruns this chain whenever group rows change.
 * Each switch row sends a PMGroupManager request and sets its switch only in the success callback.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.tool.BitmapTool;
import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.lib.androidtools.util.ComScreenInfoUtils;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.androidtools.util.Utils;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.modialog.VerifyDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.adapter.ChatSetAdapter;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.MyGridView;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.activity.SecretContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.SelectContactActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactAddMemberNewActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupColumns;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both listener interfaces itself, so onClick and onItemClick handle every settings row
 * and grid cell that initView registers.
 */
@Instrumented
public class GroupChatSetActivity extends ImBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = GroupChatSetActivity.class.getSimpleName();
	/**
	 * Cap on member heads copied into the grid; setMemberInfo then inserts its add and delete
	 * cells at fixed positions within this cap.
	 */
	public static final int DEFAULT_DISPLAY_COUNT = 15;
	private ChatSetAdapter mAdapter;

	private Button mDelete_and_exit;
	private RoundImageView mGroupHeadImg;
	private RelativeLayout mChat_record_rl;
	private RelativeLayout mEmpty_chat_record_rl;
	private RelativeLayout mSetGroupHeadImg;
	private RelativeLayout mGroupMasterAssign;
	private RelativeLayout mUpdate_group_name;
	private Switch mMessageDisturbSwitch;
	private Switch mTopChatSwitch;
	private Switch mShowGroupNickNameSwitch;
	private Switch mSaveContactSwitch;
	private RelativeLayout mShow_chat_record_rl;
	private MyGridView mMemberGridView;//群聊成员gridview

	/**
	 * Full member list from the latest member query, with the owner moved to index 0. It stays
	 * null until that query succeeds, and setMemberInfo and setGroupName return early while it is
	 * null.
	 */
	private List<GroupMemberContact> mGroupMemberInfoList;
	/**
	 * Grid data built from mGroupMemberInfoList by setMemberInfo: at most fifteen members plus the
	 * marker cells for add and delete.
	 */
	private List<GroupMemberContact> mInfoListForDisplay;

	/**
	 * Written on a background thread by QueryChatSettingInfoAsyncTask when the current user's
	 * member role is owner. It is read on the UI thread by setMemberInfo and setGroupSettingUi.
	 */
	private boolean isOwner;

	/**
	 * Stored chat setting assigned in LoadChatSettingInfoAsyncTask.doInBackground. It can stay
	 * null, so the pin and nickname callbacks check it before writing to it.
	 */
	private ChatSetting mChatSetting;
	/**
	 * Set to true in handleMessage once a head image upload reports success.
	 */
	private boolean hasuploadicon;
	private String backgroundId;
	private String groupIcon;
	/**
	 * Set to 1 in onCreate and passed on to the name, member-search and contact-picker screens.
	 */
	private long accountId;
	private String groupType;
	/**
	 * Loading dialog for the pin request; it is dismissed in the success runnable, in
	 * handleMessage case 301, or in onDestroy.
	 */
	private Dialog mSetTopDialog;
	private TextView mGroupName;
	/**
	 * Group identifier from the launching intent; every manager call and task on this screen is
	 * keyed by it.
	 */
	private String groupID;
	/**
	 * Registered in initData on the group table URI and unregistered in onDestroy; each change
	 * reruns loadGroupInfo.
	 */
	private ContentObserver observer;
	/**
	 * Loading dialog for the head image upload; handleMessage dismisses it on both the success and
	 * the failure message.
	 */
	private Dialog mDealDialog;
	private View mLoadMoreView;
	/**
	 * Shared by both query tasks so onDestroy can hand them to cancellAllInterrupt together before
	 * dropping the reference.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	private String groupSquareAvatarUrl;
	/**
	 * Latest group info, null until the first group query succeeds, which is why the name, search
	 * and history actions check it. Successful name, reminder and address-book changes are written
	 * back into it so it matches the UI.
	 */
	private GroupContact mGroupInfo;
	private String ownerId;
    /**
     * Set in onDestroy; the compress callbacks of both setBackground variants check it before
     * touching dialogs or showing toasts.
     */
    private boolean destroyed = false;
    private Dialog commonImageDialog;
    private String capturePath;
    /**
     * Created lazily by showProgressDialog and then reused for every later progress message.
     */
    private CommonProgressDialog pd;

	/**
	 * Starts this screen for a result. The cast requires the passed list to be Serializable at
	 * runtime, such as an ArrayList, or it throws ClassCastException. onCreate reads only the type
	 * and ID extras; the members come from the database query.
	 */
	public static void actionChatsetForResult(Activity context, String groupType, String groupID,
                                              int requestCode, final List<ImGroupMember> groupMembers) {
		Intent intent = new Intent(context, GroupChatSetActivity.class);
		intent.putExtra(Param.INTENT_KEY_GROUP_TYPE, groupType);
		intent.putExtra(Param.INTENT_KEY_GROUP_ID, groupID);
		intent.putExtra(Param.INTENT_KEY_GROUP_LIST, (Serializable) groupMembers);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Type and ID must be read before initView, which hides the history row for secret groups, and
	 * before initData, whose tasks query by groupID.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		TextSizeUtil.setTextTheme(this);
		groupType = getIntent().getStringExtra(Param.INTENT_KEY_GROUP_TYPE);
		groupID = getIntent().getStringExtra(Param.INTENT_KEY_GROUP_ID);
		accountId = 1;
		initView();
		initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	/**
	 * Inflates the layout, widens the grid columns when the super text size is set, and makes this
	 * activity the click listener for every settings row and grid cell.
	 */
	private void initView() {
		setContentView(R.layout.group_chatset_content);
		setTitle(getString(R.string.singlechatset));

		mMemberGridView = (MyGridView) findViewById(R.id.gridviews);
		if (TextSizeUtil.isSuper(this)) {
			// 60dp is converted to pixels for the current density, because setColumnWidth takes
			// pixels.
			int gridWidth = DensityUtil.dip2px(this, 60);
			mMemberGridView.setColumnWidth(gridWidth);
		}
		mLoadMoreView = findViewById(R.id.load_more_container);
		mShowGroupNickNameSwitch = (Switch) findViewById(R.id.show_group_nick_name_switch);
		mGroupHeadImg = (RoundImageView) findViewById(R.id.head_img);
		mSetGroupHeadImg = (RelativeLayout) findViewById(R.id.setgroup_img);
		mGroupMasterAssign = (RelativeLayout) findViewById(R.id.group_master_assign);
		mGroupName = (TextView) findViewById(R.id.group_name_tv);
		mTopChatSwitch = (Switch) findViewById(R.id.top_chat_switch);
		mMessageDisturbSwitch = (Switch) findViewById(R.id.message_without_interruption_updatatoggle);
		mSaveContactSwitch = (Switch) findViewById(R.id.cs_savecontact_toggle);

		mChat_record_rl = (RelativeLayout) findViewById(R.id.chat_record_rl);
		mShow_chat_record_rl = (RelativeLayout) findViewById(R.id.chat_history_rl);
		mShow_chat_record_rl.setOnClickListener(this);
		mEmpty_chat_record_rl = (RelativeLayout) findViewById(R.id.empty_chat_record_rl);
		mDelete_and_exit = (Button) findViewById(R.id.delete_and_exit);
		mUpdate_group_name = (RelativeLayout) findViewById(R.id.update_group_name);

		mLoadMoreView.setOnClickListener(this);
		mMemberGridView.setOnItemClickListener(this);
		mDelete_and_exit.setOnClickListener(this);
		mUpdate_group_name.setOnClickListener(this);
		mChat_record_rl.setOnClickListener(this);
		mEmpty_chat_record_rl.setOnClickListener(this);
		mSetGroupHeadImg.setOnClickListener(this);
		mGroupMasterAssign.setOnClickListener(this);
		findViewById(R.id.top_chat_rl).setOnClickListener(this);
		findViewById(R.id.group_set_notify_rl).setOnClickListener(this);
		findViewById(R.id.group_set_save_address_rl).setOnClickListener(this);
		findViewById(R.id.group_set_show_member_nick_rl).setOnClickListener(this);

		// Secret groups hide the history row, so the chat_history_rl branch of onClick is reached
		// only by other group types.
		if("secret".equals(groupType)){
			mShow_chat_record_rl.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters here: the adapter exists before any task result arrives, and the observer is
	 * registered last so it can only rerun a chain that has already started.
	 */
	private void initData() {
		mAdapter = new ChatSetAdapter(this);
		// groupID becomes params[0] of the task; its result sets the pin and nickname switches.
		new LoadChatSettingInfoAsyncTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR, groupID);

		loadGroupInfo();
		// The first call to setMemberInfo returns at once because the member list is still null;
		// the grid fills when the member query succeeds.
		mMemberGridView.setAdapter(mAdapter);
		setMemberInfo();
		// The Handler is created on the UI thread, so onChange runs there and can start the
		// group-info query directly.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				loadGroupInfo();
			}
		};
		// Passing true also matches URIs below the group table URI, so changes to any group row
		// trigger a reload.
		getContentResolver().registerContentObserver(GroupColumns.CONTENT_URI, true, observer);
	}

	private void loadGroupInfo() {
		new QueryChatSettingInfoAsyncTask(tracker).executeParallel();
	}

	/**
	 * Dispatches on the view ID. Most branches also send an analytics event whose event ID depends
	 * on whether groupType is secret.
	 */
	@Override
	public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.load_more_container://显示成员按钮
			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_group_all_number));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_group_all_number));
		    }
			// Member search needs the loaded group info, so before the first query succeeds this
			// tap only sends the analytics event.
			if (mGroupInfo != null) {
				GroupMemberSearchActivity.actionStart(this, accountId, mGroupInfo, groupType);
			}
			break;
		case R.id.update_group_name://修改群名称
			// Opens nothing until group info has loaded.
			if (mGroupInfo != null) {
				UpdateGroupNameActivity.actionStartForResult(this, Param.UPDATE_GROUP_NAME_CODE, accountId, groupID, mGroupInfo.getNickname());
			}
			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_groupprivate_setting_setgroupname));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_groupchat_setting_setgroupname));
			}
			break;
		case R.id.setgroup_img://设置群头像
			// Both branches open the same popup; type 6 makes showPup use the change-group-icon
			// title and GroupHeadImgPupEvent handle the choice.
			if ("secret".equals(groupType)) {
				showPup("6", new GroupHeadImgPupEvent());
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_groupprivate_setting_setgroupimage));
			} else {
				showPup("6", new GroupHeadImgPupEvent());
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_groupchat_setting_setgroupimage));
		    }
			break;
		case R.id.group_master_assign://群主转让
			// The chooser returns under GROUP_SET_OWNER_CODE, and onActivityResult reloads the
			// members when the result is RESULT_OK.
			ChooseNewGroupMasterActivity.actionStartForResult(this, groupID, Param.GROUP_SET_OWNER_CODE);
			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_group_master_assign));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_group_master_assign));
			}
			break;
		case R.id.group_set_notify_rl://消息提醒按钮
			// Passing the inverse of the switch's current state asks for the flip. The switch
			// itself changes only in the request's success callback, so a failed request leaves it
			// as it was.
			updateGroupNotifyState(!mMessageDisturbSwitch.isChecked());
			break;
		case R.id.top_chat_rl://置顶聊天按钮
			updateGroupStickState(!mTopChatSwitch.isChecked());
			break;
		case R.id.group_set_save_address_rl://保存群聊到通讯录按钮
			updateSaveToAddressState(!mSaveContactSwitch.isChecked());
			break;
		case R.id.group_set_show_member_nick_rl://显示群成员昵称
			updateShowGroupMemberNickState(!mShowGroupNickNameSwitch.isChecked());
			break;
		case R.id.chat_record_rl://聊天记录搜索
			if (mGroupInfo != null) {
				ChatSearchContentActivity.actionStart(this,groupID,groupType,mGroupInfo.getNickname(), true);
			}
			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting),
						getString(R.string.labelid_groupprivate_setting_serchmsgs));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting),
						getString(R.string.labelid_groupchat_setting_serchmsgs));
			}
			break;
		case R.id.chat_history_rl://聊天记录查看
			 if (mGroupInfo != null) {
				 // History always opens with chat type room. The analytics event fires only when
				 // groupType is room, so taps from other types log nothing here.
				 ChatHistoryActivity.actionStart(this, groupID, "room",mGroupInfo.getNickname());
			 }
			 if("room".equals(groupType)){
				 MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting),
							getString(R.string.labelid_groupchat_setting_history));
			 }

			break;
		case R.id.empty_chat_record_rl://清空聊天记录按钮
			// This only shows a confirmation dialog; the analytics event below fires whether or
			// not the user then confirms.
			clearChatRecord();
			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_groupprivate_setting_cleanmsgs));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_groupchat_setting_cleanmsgs));
			}
			break;
		case R.id.delete_and_exit://删除并退出群聊按钮
			// Declared final so the anonymous listener can dismiss it. Only BUTTON_POSITIVE is
			// handled, so any other button does nothing in this listener.
			final VerifyDialog verifyDialog = new VerifyDialog(this);
			verifyDialog.showCancelButton(true);
			verifyDialog.showVerifyEdit(false);
			verifyDialog.showVerifyView(false);
			verifyDialog.setCustomerTile(getString(R.string.group_setting_mark));
			verifyDialog.setMessage(getString(R.string.group_group_exit));
			verifyDialog.setPositiveText(getString(R.string.sure));
			verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						verifyDialog.dismiss();
						showProgressDialog(getString(R.string.im_quite_group_doing));
						// Both callbacks post their dialog and toast work through mHandler instead
						// of touching views directly.
						PMGroupManager.getInstance().deleteGroup(groupID, new GroupListener() {

							@Override
							public void onExecuteSuccess(int successCode) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										Toast.makeText(GroupChatSetActivity.this, R.string.im_quite_group_success, Toast.LENGTH_LONG).show();
										// On success the user is sent to the main screen through
										// MainActivity.actionStart2 instead of this activity
										// finishing with a result.
										MainActivity.actionStart2(GroupChatSetActivity.this);
									}
								});

							}

							@Override
							public void onExecuteError(int errorCode, ChatProcessResult resp) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dismissProgressDialog();
										Toast.makeText(GroupChatSetActivity.this, R.string.im_quite_group_failed, Toast.LENGTH_LONG).show();
									}
								});

							}
						});
						break;
					}
				}
			});
			verifyDialog.show();

			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting),getString(R.string.labelid_groupprivate_setting_exit));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_groupchat_setting_exit));
			}

			break;
		}
	}

	private boolean isOwner() {
		return isOwner;
	}

	/**
	 * Rebuilds the grid data from the full list. It copies up to fifteen members and then inserts
	 * marker cells whose nick is flag_for_add_btn or flag_for_delete_btn; onItemClick tells these
	 * apart by the tag on the cell's imgdetail view. Owners get both markers, other members only
	 * the add marker.
	 */
	private void setMemberInfo() {
		// Returns before touching the adapter while the member query has not completed.
		if (mGroupMemberInfoList == null) {
			return;
		}

		// Reuses one list across rebuilds, clearing it instead of allocating a new one.
		if (mInfoListForDisplay == null) {
			mInfoListForDisplay = new ArrayList<GroupMemberContact>();
		} else {
			mInfoListForDisplay.clear();
		}

		List<GroupMemberContact> tmpMemberInfoList = new ArrayList<GroupMemberContact>(); // 显示成员头像的list，最多存储15个成员的头像
		// Copying first means the subList below is a view of this temporary copy, not of
		// mGroupMemberInfoList.
		tmpMemberInfoList.addAll(mGroupMemberInfoList);
		// For example, 20 members keeps indices 0 to 14, which is fifteen heads.
		if (mGroupMemberInfoList.size() > DEFAULT_DISPLAY_COUNT) {
			tmpMemberInfoList = tmpMemberInfoList.subList(0, DEFAULT_DISPLAY_COUNT);
		}

		mInfoListForDisplay.addAll(tmpMemberInfoList);
		PALog.i("updateHead:", "mInfoListForDisplay " + new Gson().toJson(mInfoListForDisplay));

		if (isOwner()) {//群主可以删除群成员
			// Owner with 14 or 15 heads: add goes to index 13 and delete to 14, which pushes the
			// members already there to the end. Fifteen members gives 17 entries with two members
			// after the markers, and the more row is shown.
			if (mInfoListForDisplay.size() >= 14) {
				// 添加动作按钮
                GroupMemberContact addBtnMemberContact = new GroupMemberContact();
                addBtnMemberContact.setMemberNick("flag_for_add_btn");
                mInfoListForDisplay.add(13, addBtnMemberContact);

				// 添加删除按钮
                GroupMemberContact deleteBtnMemberContact = new GroupMemberContact();
                deleteBtnMemberContact.setMemberNick("flag_for_delete_btn");
                mInfoListForDisplay.add(14, deleteBtnMemberContact);

				UiUtilities.setVisibilitySafe(mLoadMoreView, View.VISIBLE);
            } else {
				// addBtn放倒数第二位，removeBtn放倒数第一位
                GroupMemberContact addBtnMemberContact = new GroupMemberContact();
                addBtnMemberContact.setMemberNick("flag_for_add_btn");
                // Owner with fewer than 14 heads: add and delete are appended, so delete is last
                // and add comes just before it.
                mInfoListForDisplay.add(mInfoListForDisplay.size(), addBtnMemberContact);
				// 最后添加删除按钮
                GroupMemberContact deleteBtnMemberContact = new GroupMemberContact();
                deleteBtnMemberContact.setMemberNick("flag_for_delete_btn");
                mInfoListForDisplay.add(mInfoListForDisplay.size(), deleteBtnMemberContact);
                // The size now includes both markers, so 14 means 12 members and shows the more
                // row; 13 members gives 15 entries and 5 members gives 7, and both hide it.
                UiUtilities.setVisibilitySafe(mLoadMoreView, (mInfoListForDisplay.size() == 14) ? View.VISIBLE : View.GONE);
			}
			mAdapter.setData(mInfoListForDisplay);
        } else {
            // Non-owner with 15 heads: only the add marker is inserted, at index 14, which moves
            // the fifteenth member to the end and shows the more row.
            if (mInfoListForDisplay.size() >= 15) {
				// 添加动作按钮
                GroupMemberContact addBtnMemberContact = new GroupMemberContact();
                addBtnMemberContact.setMemberNick("flag_for_add_btn");
                mInfoListForDisplay.add(14, addBtnMemberContact);
				UiUtilities.setVisibilitySafe(mLoadMoreView, View.VISIBLE);
			} else {
				// addBtn放最后一位
                GroupMemberContact addBtnMemberContact = new GroupMemberContact();
                addBtnMemberContact.setMemberNick("flag_for_add_btn");
                // Fewer than 15 heads: the add marker is appended last and the more row is hidden.
                mInfoListForDisplay.add(mInfoListForDisplay.size(), addBtnMemberContact);
				UiUtilities.setVisibilitySafe(mLoadMoreView, View.GONE);
			}
            mAdapter.setData(mInfoListForDisplay);
        }
	}

	private void upDatatoggleBtBg(Switch toggle, boolean su) {
		toggle.setChecked(su);
	}


	// 显示成员按钮的点击事件
	@Override
	public void onItemClick(final AdapterView<?> adapter, View v, final int position, long id) {
        // Action cells are recognised by the String tag on their imgdetail child; any other cell
        // is treated as a member and opens that member's profile.
        CrashTrail.getInstance().onItemClickEnter(v, position, this);
		String tag = (String) v.findViewById(R.id.imgdetail).getTag();
		if (tag != null && "flag_for_add_btn".equals(tag)) { // 添加成员的点击事件
			showSelectContactActivity();
		} else if (tag != null && "flag_for_delete_btn".equals(tag)) { // 删除成员时，跳转到删除页面
			// The loaded group info goes to the delete screen; its result under
			// GROUP_DELETE_MEMBER_CODE triggers a member reload.
			DeleteGroupMemberActivity.actionStartForResult(this, mGroupInfo, Param.GROUP_DELETE_MEMBER_CODE);
		} else { // 联系人详情页面
			if ("secret".equals(groupType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_group_item));
			} else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_group_item));
			}
			// The item is fetched from the adapter at the tapped position, so it follows the order
			// of mInfoListForDisplay, including any members moved behind the markers.
			GroupMemberContact info = (GroupMemberContact) adapter.getAdapter().getItem(position);
			if (info != null) {
				PersonInfoActivity.actionStart(this, info.getUserName(), true);
			}
		}
	}

	private void showDeleteGroupMember(final GroupMemberContact groupMemberContact) {
		showProgressDialog(getString(R.string.group_vote_deletting));
		// Kicks one member by user name. On success the same object is removed from the local list
		// and the grid is rebuilt without a new query.
		PMGroupManager.getInstance().kickMember(groupID, groupMemberContact.getUserName(), new GroupListener() {

			@Override
			public void onExecuteSuccess(int successCode) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(GroupChatSetActivity.this, R.string.group_vote_delete_successful, Toast.LENGTH_LONG).show();
						mGroupMemberInfoList.remove(groupMemberContact);
						setMemberInfo();
					}
				});

			}

			@Override
			public void onExecuteError(int errorCode, ChatProcessResult resp) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(GroupChatSetActivity.this, R.string.meeting_delete_failure, Toast.LENGTH_LONG).show();
					}
				});

			}
		});
		// The analytics event is sent right after the request starts, before its outcome is known.
		if ("secret".equals(groupType)) {
			MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_groupprivate_setting_delpeople));
		} else {
			MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_groupchat_setting_delpeople));
		}
	}

	// 拍照、选图及其他页面返回结果的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled or other result codes are ignored for every
		// request.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// A cropped image path comes back from PhotoManageActivity; an empty path is skipped
			// before upload.
			case Param.REQUEST_PHOTO_RESULT:
				if (data != null) {
					String path = data.getStringExtra("path");
					if (!TextUtils.isEmpty(path)) {
						uploadPhoto(path);
					}
				}
				break;
			case Param.PHOTOTAKEN_REQUEST_SIGN:
                // The default is the fixed capture file that the camera intent was given through
                // EXTRA_OUTPUT. A data URI, when the camera returns one, replaces it.
                String path = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
                if (data != null && data.getData() != null) {
                    path = data.getData().getPath();
                }

				Intent intent = new Intent(this, PhotoManageActivity.class);
				intent.putExtra("path", path);
				// Both size extras carry the screen width, so the crop screen gets equal width and
				// height.
				intent.putExtra("extra_width", ComScreenInfoUtils.getScreenWidth(this));
				intent.putExtra("extra_height", ComScreenInfoUtils.getScreenWidth(this));
				startActivityForResult(intent, Param.REQUEST_PHOTO_RESULT);
				break;
			case Param.TAKE_PICTURE_SIGN:
				if (data != null) {
					// VideoUtil turns the picked gallery URI into a file path before it is handed
					// to the crop screen.
					String path1 = VideoUtil.getPath(this, data.getData());
					Intent i = new Intent(this, PhotoManageActivity.class);
					i.putExtra("path", path1);
					i.putExtra("extra_width", ComScreenInfoUtils.getScreenWidth(this));
					i.putExtra("extra_height", ComScreenInfoUtils.getScreenWidth(this));
					startActivityForResult(i, Param.REQUEST_PHOTO_RESULT);
				}
				break;
			case Param.CHOOSE_DEFAULT:
				backgroundId = data.getStringExtra("extra_background_id");
				PMChatManager.getInstance().setChatBackground(groupID, backgroundId);
				break;
			case Param.CHOOSE_PHOTOTAKEN:
				setBackground(capturePath);// 修改聊天背景
				break;
			case Param.CHOOSE_TAKE_PICTURE:
				if (data != null) {
					data.getData();
				}
				break;
			case Param.UPDATE_GROUP_NAME_CODE:
				// The name screen returns the new name. An empty one leaves both the title and the
				// cached group info unchanged.
				String newGroupName = data.getStringExtra("update_group_name");
				if (!TextUtil.isEmpty(newGroupName)) {
					mGroupName.setText(newGroupName);
					if (mGroupInfo != null) {
						mGroupInfo.setNickname(newGroupName);
					}
				}
				break;
			case Param.GROUP_SET_OWNER_CODE:
				// Ownership transfer and member deletion both reload only the member list, through
				// QueryChatSettingInfoMenberAsyncTask.
				loadGroupMemberList();
				break;
			case Param.GROUP_DELETE_MEMBER_CODE:
				loadGroupMemberList();
				break;
			}
			break;
		}
	}

	/**
	 * Turns every current member into picker data and a user name so the picker knows who is
	 * already in the group. Which picker opens depends on SelectContactUtils.isNewSelectContact
	 * and then on whether the group is secret.
	 */
	private void showSelectContactActivity() {
		// Both lists are presized to the member count because each member adds exactly one entry
		// to each.
		List<UiSelectContactData> selectedDataList = new ArrayList<UiSelectContactData>(mGroupMemberInfoList.size());
		ArrayList<String> userNames = new ArrayList<String>(mGroupMemberInfoList.size());
		for (GroupMemberContact memberContact : mGroupMemberInfoList) {
			UiSelectContactData data = new UiSelectContactData();
			data.headImageUrl = memberContact.getImagePath();
			data.display = memberContact.getMemberNick();
			data.headImageResId = R.drawable.ic_contact_head_default;
			FriendsContact friendsContact = new FriendsContact();
			friendsContact.setUsername(memberContact.getUserName());
			data.fc = friendsContact;
			selectedDataList.add(data);
			userNames.add(memberContact.getUserName());
		}
        Gson gson = new Gson();
        // The whole group info is passed as JSON; Gson writes the text null if mGroupInfo has not
        // loaded yet.
        String groupAllInfo = gson.toJson(mGroupInfo);
        // The new picker gets user names and a limit flag, CHAT_LIMIT for secret groups and
        // NOT_LIMIT otherwise; the old pickers get the member data as JSON.
        if(SelectContactUtils.isNewSelectContact){
            SelectContactAddMemberNewActivity.actionStart(GroupChatSetActivity.this,
                    "secret".equals(groupType)?
                            SelectContactCreateChatNewActivity.CHAT_LIMIT : SelectContactCreateChatNewActivity.NOT_LIMIT,
                    groupAllInfo,getResources().getString(R.string.chat_enterprise_select), userNames);
        }else {
            String selectedUsers = gson.toJson(selectedDataList);
            if ("secret".equals(groupType)) {
                SecretContactActivity.actionStart(GroupChatSetActivity.this, groupType, accountId,
                        selectedUsers, groupAllInfo);
                MoTCAgent.onEvent(this, getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_groupprivate_setting_addpeople));
            } else {
                SelectContactActivity.actionStart(GroupChatSetActivity.this, accountId, selectedUsers, groupAllInfo, false);
                MoTCAgent.onEvent(this, getString(R.string.eventid_groupchat_setting), getString(R.string.labelid_groupchat_setting_addpeople));
            }
        }

	}

	private void loadGroupMemberList() {
		new QueryChatSettingInfoMenberAsyncTask(tracker).executeParallel();
	}

	/**
	 * Relies on isOwner having been set, which QueryChatSettingInfoAsyncTask does in
	 * doInBackground before its onSuccess calls this method.
	 */
	private void setGroupSettingUi(GroupContact groupContact) {
	    //设置保存到通讯录按钮状态
		mSaveContactSwitch.setChecked(groupContact.getAddressBook());

		if (isOwner()) {
        	//群主转让
            mGroupMasterAssign.setVisibility(View.VISIBLE);
		} else {
        	//群主转让
            mGroupMasterAssign.setVisibility(View.GONE);
		}
		PALog.i("GroupDisturbSwitchTask", "初始化setChecked:" + (!groupContact.getMsgswitch()));
		// The switch shows do-not-disturb, the inverse of the group's message switch: msgswitch
		// true leaves it unchecked.
		mMessageDisturbSwitch.setChecked(groupContact.getMsgswitch() ? false : true);
	}

	/**
	 * Reads the stored chat setting off the UI thread and also keeps it in mChatSetting. With no
	 * stored setting, the nickname switch defaults to on and the pin switch keeps its layout
	 * state.
	 */
	private class LoadChatSettingInfoAsyncTask extends AsyncTask<String, Void, ChatSetting> {
		@Override
		protected ChatSetting doInBackground(String... params) {
			mChatSetting = PMChatManager.getInstance().getChatSetting(params[0]);
			return mChatSetting;
		}

		@Override
		protected void onPostExecute(ChatSetting chatSetting) {
			if (chatSetting != null) {
				upDatatoggleBtBg(mTopChatSwitch, chatSetting.isStick());// 设置置顶聊天

				mShowGroupNickNameSwitch.setChecked(chatSetting.getShowNickname());// 设置显示群成员昵称

                mTopChatSwitch.setChecked(mChatSetting.isStick());
			} else {
				mShowGroupNickNameSwitch.setChecked(true);
			}
		}
	}


	// 清空聊天记录
	private void clearChatRecord() {
		// Clearing starts only from the dialog's confirm button, which runs ClearRecordAsyncTask
		// with groupID.
		DialogFactory.showConfirmDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, GroupChatSetActivity.class);
				new ClearRecordAsyncTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR, groupID);
			}
		}, null, getResources().getString(R.string.dialog_clear_msg_chat), getResources().getString(R.string.sure), getResources().getString(R.string.cancel));
	}

	private class ClearRecordAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// The clear time is stamped before the messages are deleted; both calls use the
			// groupID field rather than params.
			PMConversationManager.getInstance().setClearTime(groupID, System.currentTimeMillis());
			// Messages are deleted under chat type room, whatever groupType is.
			boolean ret = PMChatBaseManager.getInstace().deleteAllChatMessage(groupID, "room");
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the launching intent is returned with CLEAR_RECORD set and result code
			// FORRESULT_CODE, and the session is marked to reload.
			if (result) {
				Intent intent = GroupChatSetActivity.this.getIntent();
				intent.putExtra(Param.CLEAR_RECORD, true);
				GroupChatSetActivity.this.setResult(Param.FORRESULT_CODE, intent);
				PMChatBaseManager.getInstace().createChatSession(groupID, groupType).setNeedReload(true);
			}
			super.onPostExecute(result);
		}
	}


	// 设置聊天背景
	private void setBackground(String path) {
        // Compresses the image at the path into the user image cache at screen size. The callback
        // posts to mHandler, which sets the chat background to a file URI of the result or shows
        // the clip error when the result is empty.
        commonImageDialog = DialogFactory.getLoadingDialog(this, R.string.common_image_compress_doing);
        commonImageDialog.show();
        BitmapUtils.compressBitmap(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH, path, Utils.getScreenWidth(this), Utils.getScreenHeight(this), new BitmapUtils.CompressBitmapCallback() {
            @Override
            public void compress(final String result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks that arrive after onDestroy do nothing, so no dialog or toast
                        // is shown for a destroyed activity.
                        if (!destroyed) {
                            if (commonImageDialog != null && commonImageDialog.isShowing()) {
                                commonImageDialog.dismiss();
                            }
                            if (TextUtils.isEmpty(result)) {
                                DialogFactory.warningDialog(GroupChatSetActivity.this, R.string.clip_error);
                            } else {
                                PMChatManager.getInstance().setChatBackground(groupID, Param.FILE_SCHEME + result);
                                CommonUtils.ShowToastMsg(getApplicationContext(), GroupChatSetActivity.this.getString(R.string.setting_set_background_success), 0);
                            }
                        }
                    }
                });
            }
        });
	}

	private void setBackground(Uri data) {
        commonImageDialog = DialogFactory.getLoadingDialog(this, R.string.common_image_compress_doing);
        commonImageDialog.show();
        try {
            // Same flow as the path version, but the URI is first decoded into a Bitmap that is
            // passed to compressBitmapMI.
            Bitmap bitmap = BitmapUtils.getBitmapFromUri(this, data);
            BitmapUtils.compressBitmapMI(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH, bitmap, Utils.getScreenWidth(this), Utils.getScreenHeight(this), new BitmapUtils.CompressBitmapCallback() {
                @Override
                public void compress(final String result) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                if (commonImageDialog != null && commonImageDialog.isShowing()) {
                                    commonImageDialog.dismiss();
                                }
                                if (TextUtils.isEmpty(result)) {
                                    DialogFactory.warningDialog(GroupChatSetActivity.this, R.string.clip_error);
                                } else {
                                    PMChatManager.getInstance().setChatBackground(groupID, Param.FILE_SCHEME + result);
                                    CommonUtils.ShowToastMsg(getApplicationContext(), GroupChatSetActivity.this.getString(R.string.setting_set_background_success), 0);
                                }
                            }
                        }
                    });
                }
            });
        } catch (IOException e) {
            // An IOException from decoding is only printed; no background is set and no message is
            // shown.
            e.printStackTrace();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Set right after super so that compress callbacks still pending see it.
        destroyed = true;
        DialogFactory.dismissLoadingDialog(mSetTopDialog);
        DialogFactory.dismissLoadingDialog(mDealDialog);
		if (mGroupMemberInfoList != null) {
			mGroupMemberInfoList.clear();
		}
		if (mInfoListForDisplay != null) {
			mInfoListForDisplay.clear();
		}
		// Both query tasks were created with this tracker; it is passed cancellAllInterrupt and
		// then dropped.
		if (tracker != null) {
			tracker.cancellAllInterrupt();
			tracker = null;
		}

		// Pairs with the registration in initData; without it the observer would keep calling
		// loadGroupInfo for this destroyed activity.
		getContentResolver().unregisterContentObserver(observer); //撤销监听
	}

	/**
	 * Shows a loading dialog and asks PMGroupManager to set the group head image. Both success
	 * overloads and the error callback send a message that handleMessage handles on mHandler, and
	 * that dismisses the dialog.
	 */
	private void uploadPhoto(final String path) {
		mDealDialog = DialogFactory.getLoadingDialog(this, R.string.uploading_image);
		mDealDialog.show();
		// With an empty path no request is made, and the dialog is dismissed right after being
		// shown.
		if (TextUtils.isEmpty(path)) {
			DialogFactory.dismissLoadingDialog(mDealDialog);
		} else {
			PMGroupManager.getInstance().setGroupHeadImage(this, groupID, path, new GroupResponseListener() {

                @Override
                public void onExecuteSuccess(int successCode, GroupContact groupContact) {
                    // The local path travels as msg.obj so handleMessage can show the same file
                    // without downloading it again.
                    mHandler.obtainMessage(Param.HANDLE_VALUE_PHOTO_SUCCESS, path)
                            .sendToTarget();
                }

                @Override
                public void onExecuteSuccess(int successCode, List<GroupContact> groupContacts) {
                    mHandler.obtainMessage(Param.HANDLE_VALUE_PHOTO_SUCCESS, path)
                            .sendToTarget();
                }

                @Override
				public void onExecuteError(int errorCode, int resp) {
					mHandler.obtainMessage(Param.HANDLE_VALUE_PHOTO_FAIL).sendToTarget();
				}
			});
		}

	}

	/**
	 * Handles the upload messages and the pin messages; case 301 is the message that
	 * updateGroupStickState's error callback sends.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Param.HANDLE_VALUE_PHOTO_SUCCESS:
			DialogFactory.dismissLoadingDialog(mDealDialog);
			// The head view is updated from the local file that was uploaded, decoded by
			// BitmapTool.
			mGroupHeadImg.setImageBitmap(BitmapTool.getBitmap((String) msg.obj));
			hasuploadicon = true;
			break;
		case Param.HANDLE_VALUE_PHOTO_FAIL:
			CommonUtils.ShowToastMsg(this, R.string.modify_fail, 3);
			DialogFactory.dismissLoadingDialog(mDealDialog);
			break;
		// Case 300 dismisses the pin dialog and flips the pin switch from its current state.
		case 300:
			DialogFactory.dismissLoadingDialog(mSetTopDialog);
			if (mTopChatSwitch != null) {
				mTopChatSwitch.toggle();
			}
			break;
		case 301:
			DialogFactory.dismissLoadingDialog(mSetTopDialog);
			Toast.makeText(this, getString(R.string.setting_switch_fail_retry), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes any open popup through dismissPup before creating the new one in the inherited
	 * menuWindow field, anchored at the bottom of baseLayout.
	 */
	@Override
	public void showPup(String type, PupDialog.PupEvent pupevent) {
		dismissPup();
		if ("6".equals(type)) {
			menuWindow = new PupDialog(this, type, pupevent, getString(R.string.change_group_icon));
		} else {
			menuWindow = new PupDialog(this, type, pupevent);
		}
		menuWindow.showAtLocation(baseLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shows the stored group nickname, or builds one when it is empty; it needs both the group
	 * info and the member list, so it runs from the member query's onSuccess.
	 */
	private void setGroupName() {
		if (mGroupInfo == null || mGroupMemberInfoList == null) {
			return;
		}

		// Builds the name from up to two member nicks joined by 、, adds ... when two were used,
		// then cuts anything over 7 characters to 7 plus .... Members red and blue give
		// red、blue..., 11 characters, shown as red、blu...; a single member sky gives sky.
		if (TextUtils.isEmpty(mGroupInfo.getNickname())) {
            StringBuilder sb = new StringBuilder();
            int length;
			if (mGroupMemberInfoList.size() > 2) {
				length = 2;
			} else {
                length = mGroupMemberInfoList.size();
            }

            for (int i = 0; i < length; i++) {
                // The owner sits at index 0 after the member query, so the owner's nick comes
                // first.
                GroupMemberContact info = mGroupMemberInfoList.get(i);
                sb.append(info.getMemberNick());
                if (i != length - 1)
                    sb.append("、");
            }
            if (length > 1)
                sb.append("...");

            String nickname = sb.toString();
            if (nickname.length() > 7) {
                nickname = nickname.substring(0, 7);
                nickname += "...";
            }

            mGroupName.setText(nickname);
        } else {
            mGroupName.setText(mGroupInfo.getNickname());
        }
	}

	private class QueryChatSettingInfoAsyncTask extends MoAsyncTask<String, Void, GroupContact> {


        public QueryChatSettingInfoAsyncTask(MoAsyncTask.Tracker tracker) {
            super(tracker);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GroupContact doInBackground(String[] params) {
            // Looks up the current user's own member row to decide ownership; a missing row counts
            // as not owner.
            GroupMemberContact gmc = PMGroupManager.getInstance().getGroupMemberContact(groupID, PMDataManager.getInstance().getUsername());
            isOwner = (gmc!=null && "owner".equalsIgnoreCase(gmc.getMemberRole()));
            return PMGroupManager.getInstance().getGroupInfo(groupID);
        }

        @Override
		protected void onSuccess(GroupContact groupContact) {
			// Skips UI work when the activity is finishing or no group row exists; in the null
			// case the member list is not loaded either.
			if (isFinishing() || groupContact == null) {
				return;
			}
			mGroupInfo = groupContact;
			groupSquareAvatarUrl = mGroupInfo.getImagePath();
			setGroupSettingUi(groupContact);
			// The member query starts only here, after isOwner has been set for this round, so
			// setMemberInfo places markers by the fresh role.
			loadGroupMemberList();
		}
	}

	/**
	 * 加载群成员列表信息任务
	 */
	private class QueryChatSettingInfoMenberAsyncTask extends MoAsyncTask<String, Void, List<GroupMemberContact>> {

        public QueryChatSettingInfoMenberAsyncTask(MoAsyncTask.Tracker tracker) {
            super(tracker);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<GroupMemberContact> doInBackground(String[] params) {
            // Loads members with the leave filter, passing false, then moves the first owner found
            // to index 0.
            List<GroupMemberContact> contacts =  PMGroupManager.getInstance().getAllMembersFilterLeave(groupID, false);
            // 找到群主，显示在最前面
            for (GroupMemberContact gmc : contacts) {
                // The loop breaks right after changing the list, since continuing a for-each after
                // remove would throw ConcurrentModificationException.
                if ("owner".equalsIgnoreCase(gmc.getMemberRole())) {
                    contacts.remove(gmc);
                    contacts.add(0, gmc);
                    break;
                }
            }
            return contacts;
        }

        @Override
		protected void onSuccess(List<GroupMemberContact> groupMemberContact) {
			// Skips when the activity is finishing or the query returned null, which leaves the
			// earlier member list in place.
			if (isFinishing() || groupMemberContact == null) {
				return;
			}
			mGroupMemberInfoList = groupMemberContact;
			// The title shows the full member count, not the capped grid count.
			setTitle(String.format(getString(R.string.chatset), groupMemberContact.size()));// 显示chatset和群组人数
			// mGroupMemberInfoList must be assigned before these two calls, because both read it.
			setMemberInfo();
			setGroupName();
		}
	}

	/**
	 * Position 0 opens the camera and position 1 the gallery; both results come back through
	 * onActivityResult.
	 */
	private class GroupHeadImgPupEvent implements PupDialog.PupEvent {
		@Override
		public void itemOnClick(PupDialog menu, View v, int pos) {
			switch (pos) {
			case 0: // 拍照
			    // When the camera is unusable a toast is shown, and break skips the intent but
			    // still reaches the popup dismiss below.
			    if (!CameraUtils.isCameraCanUse()) {
                    CommToastUtil.show(GroupChatSetActivity.this, getString(R.string.permission_check_camera));
                    break;
                }
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The cache directory is created first so the camera app can write the capture
				// file into it.
				File file = new File(FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				String tempPath = FileUiUtil.RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "captureTemp.png";
				// This is the same file name that onActivityResult falls back to for
				// PHOTOTAKEN_REQUEST_SIGN when no data URI comes back.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
                intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 1);

				startActivityForResult(intent, Param.PHOTOTAKEN_REQUEST_SIGN);
				break;
			case 1: // 手机相册
				startActivityForResult(new Intent(
						Intent.ACTION_PICK, null).setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"), Param.TAKE_PICTURE_SIGN);
				break;
			default:
				break;
			}
			// The popup is dismissed only while it is showing and the activity is not finishing.
			if (menu.isShowing()) {
                if (!isFinishing()){
                    menu.dismiss();
                }
            }
		}
	}

    /**
     * 修改消息免打扰设置
     *
     * @param bool 是否开启消息免打扰
     */
    private void updateGroupNotifyState(final boolean bool) {
        // The request sends the reminder switch as !bool, since do-not-disturb on means reminders
        // off. On success the switch and the cached msgswitch flag are updated in a UI runnable,
        // while the analytics event is sent from the callback's own thread.
        showProgressDialog(getString(R.string.group_chat_setting));
        //这里先写死了传群聊的类型，再去从组装有相关参数
        PMGroupManager.getInstance().setMsgRemindSwitch(groupID, "1", !bool,
                new GroupListener() {

                    @Override
                    public void onExecuteSuccess(int successCode) {
                        PALog.i("GroupDisturbSwitchTask", "IM SUCCESS");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                                mMessageDisturbSwitch.setChecked(bool);
                                if (mGroupInfo != null) {
                                    // The cached info stores the reminder flag, the inverse of the
                                    // switch.
                                    mGroupInfo.setMsgswitch(!bool);
                                }
                                Toast.makeText(GroupChatSetActivity.this, R.string.modify_success, Toast.LENGTH_SHORT).show();
                            }
                        });
                        if ("secret".equals(groupType)) {
                            MoTCAgent.onEvent(GroupChatSetActivity.this, getString(R.string.eventid_groupprivate_setting),
                                    getString(R.string.labelid_groupprivate_setting_disturb));
                        } else {
                            MoTCAgent.onEvent(GroupChatSetActivity.this, getString(R.string.eventid_groupchat_setting),
                                    getString(R.string.labelid_groupchat_setting_disturb));
                        }
                    }

                    @Override
                    public void onExecuteError(int errorCode, ChatProcessResult resp) {
                        PALog.i("GroupDisturbSwitchTask", "IM FAIL");
                        if (resp != null) {
                            PALog.i("GroupDisturbSwitchTask", "error code:" + resp.getmResultCode() + " error message:" + resp.getmMassage());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Toast.makeText(GroupChatSetActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


	/**
	 * 修改群聊置顶设置
	 *
	 * @param bool 是否置顶
	 */
	private void updateGroupStickState(final boolean bool) {
		// Failures are routed through mHandler as message 301, while success updates the switch
		// directly in a UI runnable.
		mSetTopDialog = DialogFactory.getLoadingDialog(GroupChatSetActivity.this, "正在设置");
		DialogFactory.showDialog(mSetTopDialog);
		PMGroupManager.getInstance().setStick(groupID, bool, new GroupListener() {
			@Override
			public void onExecuteSuccess(int successCode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogFactory.dismissLoadingDialog(mSetTopDialog);
						if (mTopChatSwitch != null) {
							// mChatSetting is updated only when LoadChatSettingInfoAsyncTask
							// found a stored setting.
							if (mChatSetting != null) {
								mChatSetting.setStick(bool);
							}
							mTopChatSwitch.setChecked(bool);
							if ("secret".equals(groupType)) {
								MoTCAgent.onEvent(GroupChatSetActivity.this, getString(R.string.eventid_groupprivate_setting),
										getString(R.string.labelid_groupprivate_setting_chattop));
							} else {
								MoTCAgent.onEvent(GroupChatSetActivity.this, getString(R.string.eventid_groupchat_setting),
										getString(R.string.labelid_groupchat_setting_chattop));
							}
						}
					}
				});

			}

			@Override
			public void onExecuteError(int errorCode, ChatProcessResult resp) {
				// handleMessage case 301 dismisses this dialog and shows the retry toast.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(301);
				}

			}
		});
	}

	/**
	 * 修改保存到通讯录设置
	 */
	private void updateSaveToAddressState( final boolean bool) {

		// On success the cached address-book flag and the switch are updated, and the toast text
		// depends on whether the group was saved or removed.
		showProgressDialog(getString(R.string.group_chat_setting));
		PMGroupManager.getInstance().saveGroupToContact(groupID, bool, new GroupListener() {
			@Override
			public void onExecuteSuccess(int successCode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (mGroupInfo != null) {
							mGroupInfo.setAddressBook(bool);
						}
						mSaveContactSwitch.setChecked(bool);
						if(bool){
							Toast.makeText(GroupChatSetActivity.this, R.string.save_address_list_success, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(GroupChatSetActivity.this, R.string.move_address_list_success, Toast.LENGTH_SHORT).show();
						}

					}
				});
			}

			@Override
			public void onExecuteError(int errorCode, ChatProcessResult resp) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(GroupChatSetActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 修改显示群成员昵称设置
	 */
	private void updateShowGroupMemberNickState(final boolean bool){
		// On success the switch is set and the stored chat setting is updated when it was loaded;
		// the analytics event is sent from the callback thread.
		showProgressDialog(getString(R.string.group_chat_setting));
		PMGroupManager.getInstance().setGroupNickNameIsShow(groupID, bool, new GroupListener() {
			@Override
			public void onExecuteSuccess(int typeCode) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						mShowGroupNickNameSwitch.setChecked(bool);
						if (mChatSetting != null) {
							mChatSetting.setShowNickname(bool);
						}
					}
				});
				if ("secret".equals(groupType)) {
					MoTCAgent.onEvent(GroupChatSetActivity.this,
							getString(R.string.eventid_groupprivate_setting), getString(R.string.labelid_group_show_item_name));
				} else {
					MoTCAgent.onEvent(GroupChatSetActivity.this, getString(R.string.eventid_groupchat_setting),
							getString(R.string.labelid_group_show_item_name));
				}
			}

			@Override
			public void onExecuteError(int errorCode, ChatProcessResult resp) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgressDialog();
						Toast.makeText(GroupChatSetActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * One CommonProgressDialog serves every progress message; each call sets its text and shows it
	 * again.
	 */
	private void showProgressDialog(String message){
        if(pd == null){
            pd = new CommonProgressDialog(this);
        }
        pd.setMessage(message);
        pd.show();
    }

    private void dismissProgressDialog(){
        // Skips dismissal once the activity is finishing, so late callbacks do not touch the
        // dialog of a closing activity.
        if (!isFinishing()) {
            UiUtilities.dismissDialog(pd);
        }
    }

	/**
	 * Request codes, handler message codes, intent keys and the result code used by this activity.
	 * Only FORRESULT_CODE and CLEAR_RECORD are public, for callers that read the result.
	 */
	public static class Param {
		// requestCode
		private static final int REQUEST_PHOTO_RESULT = 1001;
		/**
		 * Every request code here must differ from the others, because onActivityResult tells the
		 * results apart only by these values.
		 */
		private static final int PHOTOTAKEN_REQUEST_SIGN = 1002;
		private static final int CHOOSE_DEFAULT = 1007;
		private static final int CHOOSE_PHOTOTAKEN = 1008;
		private static final int TAKE_PICTURE_SIGN = 1005;
		private static final int CHOOSE_TAKE_PICTURE = 1009;
		private static final int UPDATE_GROUP_NAME_CODE = 1010;
		private static final int GROUP_SET_OWNER_CODE = 1011;
		private static final int GROUP_DELETE_MEMBER_CODE = 1012;

		// handleValue
		private static final int HANDLE_VALUE_PHOTO_SUCCESS = 1003;
		private static final int HANDLE_VALUE_PHOTO_FAIL = 1004;

		/**
		 * Prefix joined directly to the compressed file path when the chat background is set.
		 */
		private static final String FILE_SCHEME = "file:";

		// intent param key
		private static final String INTENT_KEY_GROUP_TYPE = "groupType";
		private static final String INTENT_KEY_GROUP_ID = "groupID";
		private static final String INTENT_KEY_GROUP_LIST = "groupMembers";

		/**
		 * Result code set by ClearRecordAsyncTask; the returned intent then carries CLEAR_RECORD
		 * as true.
		 */
		public static final int FORRESULT_CODE = 1006;
		public static final String CLEAR_RECORD = "clear_record";
	}
}
