/*
 * Lets the user choose a group chat to forward one or more chat messages or a contact card to,
 * then returns the choice to the calling activity as a result. A background loader reads the
 * stored groups, splits them into a limited-time section and a normal section, and redraws
 * whenever the group content URI changes. The activity keeps the full loaded list in chatList and
 * shows a filtered view of it as the user types in the search box. Tapping a usable group opens
 * the forward dialog, and the sendForwardMessage variants end the activity with RESULT_OK and the
 * chosen target. Missing group avatars are built in the background, and each one is patched into
 * its row as it finishes.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.adapter.ChatGroupForwardAdapter;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.util.ForwardManager;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.WebviewForwardDialog;
import com.garnonia.mo.client.module.mochat.view.messageitems.ForwardMessage;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.chat.processing.GroupProcessing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description : 转发消息群列表活动类
 *
 */
@Instrumented
public class SelectForwardGroupActivity extends BackActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent key for the forward type: callers set it when starting, and the results for types 1
	 * and 7 (and the name/chat-type result) send it back.
	 */
	public static final String EXTRA_TYPE_KEY = "extra_type_key";

	private static final int FORWARDMESSAGETYPE = 2;

	/**
	 * Set to the fixed value 1 in initData, then passed to the group loader and to the avatar
	 * task.
	 */
	private long accountId;
	private EditText searchContent;

	/**
	 * Full unfiltered rows from the last load, section header rows included; filterData always
	 * filters from this list.
	 */
	private List<UiImcloudGroupData> chatList;
	private ChatGroupForwardAdapter cgfAdapter;
	private ListView Groupchat_list;
	private TextView listView_no;
	private View blank_result_tips;
	private ImageView delete;

	private LinearLayout loadView;

	/**
	 * Kept in a field so the send button's click handler can read the text typed into the same
	 * dialog.
	 */
	private WebviewForwardDialog dialog;

	/**
	 * Loader id for the group list; reusing the same id lets the LoaderManager keep the loader
	 * across configuration changes.
	 */
	private static final int LOADER_IMCLOUD_GROUP = 1;

	private ChatMessageVcard chatMessageVcard;
	private LinearLayout content_container_ll;
	/**
	 * The messages to forward, always stored as a list by initData even when a single message or a
	 * contact card was passed in.
	 */
	private List<BaseChatMessage> mForwardMessages;

	/**
	 * 群头像更新队列，初始化群需要检测群头像并更新
	 */
	public List<ConversationExtInfo> groupHeadUpdateList;
	/**
	 * Called once for each group whose square avatar has been built, possibly off the UI thread,
	 * so the row update is posted to the UI thread. It does nothing once the activity is
	 * finishing, sets the new url on the first row whose groupChatId matches, and redraws the
	 * list.
	 */
	private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

		@Override
		public void onFinished(final String groupJid, final String url, View view) {
			PALog.d("updateHead:", "九宫格完成,groupJid:" + groupJid);
			if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cgfAdapter != null) {
							List<UiImcloudGroupData> data = cgfAdapter.getData();
							if (data != null) {
								for (UiImcloudGroupData uiImcloudGroupData : data) {
									if (uiImcloudGroupData.groupChatId != null
											&& uiImcloudGroupData.groupChatId.equals(groupJid)) {
										uiImcloudGroupData.headImageUrl = url;
										break;
									}
								}
								cgfAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}

		}
	};

	/**
	 * Forwards a single message: it goes under Params.FORWARDMESSAGE and initData wraps it in a
	 * one-item list. All three starters use request code 8.
	 */
	@SuppressWarnings("unchecked")
	public static void actionStartForResult(Activity activity, BaseChatMessage mutliMessage, int forwardType) {
		Intent intent = new Intent(activity, SelectForwardGroupActivity.class);
		intent.putExtra(SelectForwardGroupActivity.Params.FORWARDMESSAGE, mutliMessage);
		intent.putExtra(EXTRA_TYPE_KEY, forwardType);
		activity.startActivityForResult(intent, 8);
	}

	/**
	 * Forwards a contact card under its own key; initData uses it only when no FORWARDMESSAGE
	 * extra is present.
	 */
	public static void actionStartForResult(Activity activity, ChatMessageVcard messageVcard, int forwardType) {
		Intent intent = new Intent(activity, SelectForwardGroupActivity.class);
		intent.putExtra("send_personage_vcard", messageVcard);
		intent.putExtra(EXTRA_TYPE_KEY, forwardType);
		activity.startActivityForResult(intent, 8);
	}

	/**
	 * Forwards several messages as one merged item; the list must be Serializable at runtime, and
	 * onItemClick passes extra_title on to the forward dialog.
	 */
	public static void actionStartForResult(Activity activity, List<BaseChatMessage> mForwardMessages, int forwardType,
			String mergeType, String mergeTitle) {
		Intent intent = new Intent(activity, SelectForwardGroupActivity.class);
		intent.putExtra(SelectForwardGroupActivity.Params.FORWARDMESSAGE, (Serializable) mForwardMessages);
		intent.putExtra(EXTRA_TYPE_KEY, forwardType);
		intent.putExtra("extra_type", mergeType);
		intent.putExtra("extra_title", mergeTitle);
		activity.startActivityForResult(intent, 8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass() .getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group_forwardmessage);
		setLeftVisibility(View.GONE);
		setCancleVisibility(View.VISIBLE);
		setTitle(R.string.forwarding_group_message);
		// initView must run first because initData binds the adapter and click listener to the
		// ListView it finds.
		initView();
		initData();
		ActivityInfo.endTraceActivity(getClass() .getName());
	}

	private void initView() {
		listView_no = (TextView) findViewById(R.id.blank_result_text);
		blank_result_tips = findViewById(R.id.blank_result_tips);
		searchContent = (EditText) findViewById(R.id.search_chat);
		Groupchat_list = (ListView) findViewById(R.id.Groupchat_list);
		ViewStub footerStub = new ViewStub(this);
		Groupchat_list.addFooterView(footerStub);
		delete = (ImageView) findViewById(R.id.serach_chat_delete);
		loadView = (LinearLayout) findViewById(R.id.base_progress_container);
		content_container_ll = (LinearLayout) findViewById(R.id.content_container_ll);
		listView_no.setText(R.string.group_empty);
		// Each text change toggles the clear icon and refilters. Clearing the text also hides the
		// keyboard, and filterData("") then shows the whole list again.
		searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					delete.setVisibility(View.VISIBLE);
				} else {
					hideSoftKeyboard();
					delete.setVisibility(View.GONE);
				}
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(final Editable text) {
				// The listener is set again after every change and holds the latest Editable.
				// Clearing it fires onTextChanged with empty text, which resets the filter.
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, SelectForwardGroupActivity .class);
						text.clear();
					}
				});
			}
		});
	}

	private void initData() {
		// Every lookup in this screen uses account 1.
		accountId = 1;
		cgfAdapter = new ChatGroupForwardAdapter(this);
		// The adapter is also stored as the list's tag, because onItemClick reads rows through the
		// tag and not through parent.getAdapter().
		Groupchat_list.setTag(cgfAdapter);
		Groupchat_list.setAdapter(cgfAdapter);
		Groupchat_list.setOnItemClickListener(this);
		Serializable forwardExtra = getIntent().getSerializableExtra(
				SelectForwardGroupActivity.Params.FORWARDMESSAGE);
		// A single message is wrapped in a list; otherwise the extra is cast as a list, and it
		// stays null when the extra is absent.
		if (forwardExtra instanceof BaseChatMessage) {
			mForwardMessages = new ArrayList<BaseChatMessage>();
			mForwardMessages.add((BaseChatMessage) forwardExtra);
		} else {
			mForwardMessages = (List<BaseChatMessage>) forwardExtra;
		}
		chatMessageVcard = (ChatMessageVcard) getIntent().getSerializableExtra("send_personage_vcard");
		// A contact card becomes the only forwarded message, but only if no FORWARDMESSAGE extra
		// was supplied.
		if (mForwardMessages == null && chatMessageVcard != null) {
			mForwardMessages = new ArrayList<BaseChatMessage>();
			mForwardMessages.add(chatMessageVcard);
		}
		// Starting the loader shows the progress view; the rows arrive later in onLoadFinished.
		getLoaderManager().initLoader(LOADER_IMCLOUD_GROUP, null, new ImcloudGroupsLoaderCallback());
	}

	public static class Params {
		public static final String FORWARDMESSAGE = "forwardmessage";

	}

	/**
	 * 隐藏软盘
	 */
	public void hideSoftKeyboard() {
		// Only acts when a view has focus, since the window token comes from that view.
		View vie = getCurrentFocus();
		if (vie != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(vie.getWindowToken(), 0);
		}
	}

	public long getAccountId() {
		return accountId;
	}

	/**
	 * An empty query gives back chatList itself, header rows included, even if it is null.
	 * Otherwise header rows are dropped and the match is a case-sensitive substring test, so "Pro"
	 * matches "Project A" but not "project". A non-empty query before the first load gives an
	 * empty list.
	 */
	private void filterData(String data) {
		List<UiImcloudGroupData> filtered = new ArrayList<UiImcloudGroupData>();
		if (TextUtils.isEmpty(data)) {
			filtered = chatList;
		} else if (chatList != null) {
			filtered.clear();
			for (UiImcloudGroupData item : chatList) {
				if ("flagLimitGroup".equals(item.sectionTitle)
						|| "flagGroup".equals(item.sectionTitle)) {
					continue;
				}
				if (item.display.toString().indexOf(data.toString()) != -1) {
					filtered.add(item);
				}
			}
		}
		cgfAdapter.setData(filtered);
	}

	/**
	 * Builds the session the forward dialog shows from the row's avatar url, chat type, name and
	 * jid.
	 */
	private UiSession convertConversation(UiImcloudGroupData groupData) {
		UiSession chat = new UiSession();
		chat.headUrl = groupData.headImageUrl;
		chat.chatType = groupData.mchatType;
		chat.name = groupData.display;
		chat.jid = groupData.groupChatId;
		return chat;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		CrashTrail.getInstance().onItemClickEnter(view, position, SelectForwardGroupActivity.this);
		// Rows are read through the tag adapter; taps on anything without it are ignored.
		if ((parent.getTag() != null) && (parent.getTag() instanceof ChatGroupForwardAdapter)) {
			ChatGroupForwardAdapter adapter = (ChatGroupForwardAdapter) parent.getTag();
			UiImcloudGroupData chatData = (UiImcloudGroupData) adapter.getItem(position);
			// Section header rows carry no group, so taps on them do nothing.
			if ("flagLimitGroup".equals(chatData.sectionTitle)
					|| "flagGroup".equals(chatData.sectionTitle)) {
				return;
			}
			// groupStatus is false when the current user is no longer a member, so a warning is
			// shown in place of the dialog.
			if (!chatData.groupStatus) {
				DialogFactory.warningDialog(this, getString(R.string.forward_dismiss), R.string.sure, null);
				return;
			}
			// May start a fetch of group data, but the dialog below opens at once either way.
			checkGroupExist(chatData.groupChatId);
			// The type sent by the caller defaults to 0 when absent, and the title is only set by
			// the merged-forward starter.
			int type = getIntent().getIntExtra(EXTRA_TYPE_KEY, 0);
			String title = getIntent().getStringExtra("extra_title");
			ForwardManager.getInstance().showForwardDialog(this, convertConversation(chatData), type,
					mForwardMessages, title, "");

		}
	}

	/**
	 * 判断本地群数据是否存在，若群信息不存在，通过网络重新拉取
	 *
	 * @param groupJid
	 */
	private void checkGroupExist(String groupJid) {
		// When no local record exists for the jid, a fetch of the group and its members is
		// requested and no result is waited for.
		GroupDao groupDao = new GroupDao(PMDataManager.defaultDbHelper());
		if (groupDao.getGroup(groupJid) == null) {
			GroupProcessing processing = new GroupProcessing();
			PALog.e("notify", "没有群信息,发送请求拉取...........groupId:" + groupJid);
			processing.getGroupListAndMemberList(groupJid, null);
		}
	}

	private void showSendForwardCommonDialog(final UiImcloudGroupData groupData, final ForwardMessage mMessage,
			final int reType, final String mergeTitle) {
		String txtLeft = getString(R.string.cancel);
		String txtRight = getString(R.string.forward_send);
		dialog = DialogFactory.ShowForwardWebviewMessageDialog(this, mMessage, txtLeft, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, SelectForwardGroupActivity.class);
			}
		}, txtRight, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CrashTrail.getInstance().onClickEventEnter(v, SelectForwardGroupActivity.class);
				String message = dialog.geteditText();
				boolean hasLeaveMessage = false;
				// Works on a copy so that appending the typed note never changes mForwardMessages.
				// A non-empty note is added last as a text message with content type 0, and
				// hasLeaveMessage is set so the receiver can tell it apart.
				List<BaseChatMessage> mBefaseMessageList = new ArrayList<BaseChatMessage>();
				mBefaseMessageList.addAll(mForwardMessages);
				if (!TextUtils.isEmpty(message)) {
					hasLeaveMessage = true;
					ChatMessageText textMessage = new ChatMessageText();
					textMessage.setMsgContent(message);
					textMessage.setmContentType(0);
					mBefaseMessageList.add(textMessage);
				}
				sendForwardMessage(groupData, mBefaseMessageList, reType, mergeTitle, hasLeaveMessage);
			}
		});
	}

	private void sendForwardMessage(UiImcloudGroupData groupData, List<BaseChatMessage> mBefaseMessageList,
			int reType, String mergeTitle, boolean hasLeaveMessage) {

		// Packs the target group and the messages into one ForwardMessageBean, returns it under
		// "selectgroupforwardmessage" and closes the screen. The title is set only when one was
		// given.
		ForwardMessageBean bean = new ForwardMessageBean();
		bean.setJid(groupData.groupChatId);
		bean.setChatType(groupData.mchatType);
		bean.setHeadResId(groupData.headImageResId);
		bean.setHeadUrl(groupData.headImageUrl);
		bean.setName(groupData.display);
		bean.setUmId(groupData.umId);
		bean.setBaseChatMessageList(mBefaseMessageList);
		bean.setForwardMessageType(reType);
		if (mergeTitle != null) {
			bean.setTitle(mergeTitle);
		}
		bean.setHasLeaveMessage(hasLeaveMessage);
		Intent intent = new Intent().putExtra("selectgroupforwardmessage", bean);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void sendForwardMessage(UiImcloudGroupData newChat, int reType) {
		// Type 1 sends the first forwarded message at once as an image from its local path, so
		// that message must be a ChatMessageImage.
		if (1 == reType) {
			String chatJid = newChat.groupChatId;
			String chatType = newChat.mchatType;
			// 群聊或私密群的 jid 需要补全会议服务器地址
			if (("room".equals(chatType) || "secret".equals(chatType))
					&&!JidManipulator.Factory.create().isJid(chatJid)){
				chatJid += "@" + PMDataManager.getInstance().getConferenceHost();
			}
			ChatMessageImage image = (ChatMessageImage) mForwardMessages.get(0);
			PMChatBaseManager.getInstace().createChatSession(chatJid, chatType)
					.sendImageMessage(image.getmLocalPath());
			Intent intent = new Intent().putExtra(EXTRA_TYPE_KEY, 1);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (7 == reType) {
			Intent result = new Intent();
			result.putExtra(EXTRA_TYPE_KEY, 7);
			result.putExtra("extra_username_key", newChat.groupChatId);
			result.putExtra("extra_chattype_key", newChat.mchatType);
			setResult(Activity.RESULT_OK, result);
			finish();
		} else {
			// Any other type returns the bean with no title and no note.
			sendForwardMessage(newChat, mForwardMessages, reType, null, false);
		}

	}

	@Override
	public void onClickClose(View v) {
		finish();
	}

	/**
	 * Returns the target by name and chat type together with the message list, and echoes back the
	 * forward type the caller passed in.
	 */
	public void sendForwardMessage(String name, String mchatType, List<BaseChatMessage> mMessageList) {
		Intent result = new Intent();
		result.putExtra(EXTRA_TYPE_KEY, getIntent().getIntExtra(EXTRA_TYPE_KEY, 0));
		result.putExtra("extra_username_key", name);
		result.putExtra("extra_chattype_key", mchatType);
		result.putExtra("extra_chatlist_key", (Serializable) mMessageList);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * One list row. It is either a group or a section header, and a header has only sectionTitle
	 * set.
	 */
	public static class UiImcloudGroupData implements Comparable<UiImcloudGroupData> {
		public int deleteTextResId;
		public int headImageResId;
		public long id;
		public boolean online;
		public String category;
		public String groupChatId;
		public String mchatType;
		public String display;
		public CharSequence subDislapy;
		public String sortKey;
		public String pinyin;
		public String umId;
		public String ownId;
		public String headImageUrl;
		public boolean encrypted;
		public String sectionTitle;
		public String isLimitGroup;
		public boolean groupStatus;

		/**
		 * Whether to show category as a header view.
		 */
		boolean showCategory;

		/**
		 * Every row compares as equal, so the Collections.sort calls in the loader keep rows in
		 * query order, since that sort is stable.
		 */
		@Override
		public int compareTo(UiImcloudGroupData rhs) {
			return 0;
		}
	}

	/**
	 * Holds the loader's result: header and group rows in display order.
	 */
	private static class ImUiData {
		List<UiImcloudGroupData> datas;
	}

	/**
	 * Loads the group rows in the background and reloads them when content under
	 * ImGroup.CONTENT_URI changes.
	 */
	private static class ImcloudGroupsLoader extends AsyncTaskLoader<ImUiData> {

		private long accountId;
		private ForceLoadContentObserver observer;

		public ImcloudGroupsLoader(Context ctx, long accountId) {
			super(ctx);
			this.accountId = accountId;
			observer = new ForceLoadContentObserver();
		}

		@Override
		protected void onStartLoading() {
			// The observer is registered again on each start, descendant URIs included, and a
			// change makes it force a new load. forceLoad runs the first load at once.
			getContext().getContentResolver().registerContentObserver(ImGroup.CONTENT_URI, true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			// Unregistering while stopped means a change seen while stopped does not trigger a
			// reload.
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public ImUiData loadInBackground() {
			ImUiData uiData = new ImUiData();
			List<UiImcloudGroupData> limitGroups = new ArrayList<UiImcloudGroupData>();
			List<UiImcloudGroupData> normalGroups = new ArrayList<UiImcloudGroupData>();

			uiData.datas = new ArrayList<UiImcloudGroupData>();
			List<ImGroup> imGroups = null;
			try {
				imGroups = new ArrayList<ImGroup>();
				ImGroup.queryGroup(getContext(), this.accountId, imGroups);
				for (ImGroup group : imGroups) {
					// Groups whose saveToAddr is "0" are left out of the list.
					if (group.getSaveToAddr().equals("0")) {
						continue;
					}
					UiImcloudGroupData data = new UiImcloudGroupData();
					data.headImageResId = R.drawable.ic_group_head_default;
					data.ownId = group.getOwnerId();
					data.headImageUrl = group.getSquareAvatarUrl();
					data.id = group.get_id();
					data.groupChatId = group.getGroupChatId();
					data.display = group.getGroupChatName();
					data.deleteTextResId = R.string.action_delete;
					data.encrypted = !TextUtils.isEmpty(group.getGroupPwd());
					data.isLimitGroup = group.getIsLimittime();
					// 根据是否限时群设置会话类型
					if ("limit".equals(data.isLimitGroup))
						data.mchatType = "secret";
					else
						data.mchatType = "room";
					// 设置群状态
					data.groupStatus = PMGroupManager.getInstance().isExistMember(
							JidManipulator.Factory.create().getUsername(data.groupChatId), PMDataManager.getInstance().getUsername());

					// Each row is added to its section list, which is then sorted again; because
					// every row compares as equal, the order stays the same.
					if ("limit".equals(data.isLimitGroup)) {
						limitGroups.add(data);
						Collections.sort(limitGroups);
					} else {
						normalGroups.add(data);
						Collections.sort(normalGroups);
					}
				}
				UiImcloudGroupData limitTitleData = new UiImcloudGroupData();
				limitTitleData.sectionTitle = "flagLimitGroup";
				UiImcloudGroupData normalTitleData = new UiImcloudGroupData();
				normalTitleData.sectionTitle = "flagGroup";
				if (limitGroups != null && limitGroups.size() > 0) {
					uiData.datas.add(limitTitleData);
					uiData.datas.addAll(limitGroups);
				}
				if (normalGroups != null && normalGroups.size() > 0) {
					uiData.datas.add(normalTitleData);
					uiData.datas.addAll(normalGroups);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return uiData;

		}

	}

	private class ImcloudGroupsLoaderCallback implements LoaderManager.LoaderCallbacks<ImUiData> {

		@Override
		public Loader<ImUiData> onCreateLoader(int arg0, Bundle arg1) {
			// Shows the progress view and hides the content while loading; onLoadFinished switches
			// them back.
			if (loadView != null) {
				loadView.setVisibility(View.VISIBLE);
			}
			if (content_container_ll != null) {
				content_container_ll.setVisibility(View.GONE);
			}
			// Built with the activity and the same fixed account id used elsewhere.
			return new ImcloudGroupsLoader(SelectForwardGroupActivity.this, getAccountId());
		}

		@Override
		public void onLoadFinished(Loader<ImUiData> arg0, ImUiData data) {
			if (this != null) {
				if (loadView != null) {
					loadView.setVisibility(View.GONE);
				}
				if (content_container_ll != null) {
					content_container_ll.setVisibility(View.VISIBLE);
				}

				// A null row list leaves the current rows and the search state as they were.
				if (data.datas != null) {
					// chatList and the adapter are always refreshed, keeping the current search
					// text; when no rows exist the empty-result tips view is attached.
					chatList = data.datas;
					filterData(searchContent.getText().toString());
					if (data.datas.size() > 0) {
						// The avatar queue is rebuilt on each load, so every reload re-queues the
						// groups whose avatar is still missing.
						if (groupHeadUpdateList == null) {
							groupHeadUpdateList = new ArrayList<ConversationExtInfo>();
						} else {
							groupHeadUpdateList.clear();
						}
						for (UiImcloudGroupData groupData : data.datas) {
							// A row is queued when its avatar url is empty or no file exists at
							// that path.
							if (TextUtils.isEmpty(groupData.headImageUrl) || !FileUtil.isExists(groupData.headImageUrl)) {
								ConversationExtInfo extInfo = new ConversationExtInfo();// 群会话id
								extInfo.setJid(groupData.groupChatId);
								extInfo.setGroupOwnJid(groupData.ownId);
								groupHeadUpdateList.add(extInfo);
							}
						}
						// The task reports each finished group to onFinishListener, which updates
						// the matching row.
						if (groupHeadUpdateList.size() > 0) {
							new CreateSquareAvatarTask(SelectForwardGroupActivity.this, getAccountId(),
									groupHeadUpdateList, onFinishListener).executeMultipleGroupsAsync();
						}
					} else {
						// With no rows at all, the list shows the empty-result tips view.
						Groupchat_list.setEmptyView(blank_result_tips);
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<ImUiData> arg0) {
		}
	}
}
