/*
 * Searches the signed-in user's friends, group chats and stored chat messages for a keyword, and
 * lays out the hits as rows in one vertical LinearLayout. A query from the arguments or from the
 * search view goes through onSearch to startSearch. startSearch saves it to search history, resets
 * the shared result lists and starts two parallel tasks: SearchGroupTask for friends and groups,
 * and SearchImTask for message records. Each task appends its sections to searchResultList, and
 * the task that finishes second renders them. setDatas draws the capped summary of all sections,
 * and setDataMore draws the full list of one section when is_more is set. Tapping a row opens a
 * chat, a list of matching messages, the notice page or a further search screen.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.AppNoticeActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.GroupDetailSearchActivity;
import com.garnonia.mo.client.module.mochat.activity.MessSearchDetailListActivity;
import com.garnonia.mo.client.module.mochat.view.PAGraySearchView;
import com.garnonia.mo.client.module.mochat.view.PAWhiteSearchView;
import com.garnonia.mo.client.module.mochatsession.activity.MessSearchActivity;
import com.garnonia.mo.client.module.mochatsession.bean.ChatConversationExt;
import com.garnonia.mo.client.module.mochatsession.bean.ChatSearchDetailResultBean;
import com.garnonia.mo.client.module.mochatsession.db.PMConversationManagerExt;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.activity.AddContactSearchActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSearchActivity;
import com.garnonia.mo.client.module.mofriend.db.SearchHistory;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers as the search view's SearchStateCallback so typed queries reach onSearch, and as the
 * click listener for the view's cancel button.
 */
@Instrumented
public class MessageSearchFragment extends BaseFragment implements OnClickListener, PAWhiteSearchView.SearchStateCallback {
	/**
	 * Bundle keys written by newInstance and read back in onCreateView.
	 */
	private static final String EXTRA_QUERY_MORE = "query_more";
	private static final String EXTRA_CHAT_TYPE = "chat_type";
	private static final String EXTRA_QUERY = "query";
	private View root;
	private View mlineForHead;
	private PAGraySearchView mSearchView;
	private LinearLayout mSearchListView;
	private LinearLayout llSearchTip;
	/**
	 * Handles of the running tasks. They are null when no search is running, and cancelTasks nulls
	 * them so startSearch can create fresh ones.
	 */
	private SearchImTask mSearchImTask;
	/**
	 * Completion flags for the two tasks. Each task's onSuccess sets its own flag and renders only
	 * if the other flag is already set, so rendering happens once per search.
	 */
	private boolean isImSearchFinished;
	private boolean isGroupSearchFinished;
	private Button mCancelBtn;
	/**
	 * Latest keyword. Click handlers read it when they fire, so "see more" and enterprise search
	 * always get the query of the most recent startSearch.
	 */
	private String queryFiter;
	private String userName;
	/**
	 * When true, the fragment shows every result of the single section named by chat_type instead
	 * of the capped summary of all sections.
	 */
	private Boolean is_more;
	private LinearLayout errorView;
	private ScrollView scrollView;
	/**
	 * Sections for the current search. startSearch recreates it, addWorkNotice fills it first, and
	 * both tasks' onSuccess append to it.
	 */
	private List<GroupData> searchResultList;
	private List<GroupData> imSearchResultList;
	/**
	 * Shared with every MoAsyncTask this fragment starts.
	 */
	private MoAsyncTask.Tracker tracker;
	private SearchGroupTask mSearchGroupTask;
	/**
	 * Section selector used in is_more mode: 1 friends, 3 group chats, 5 message records; -1 when
	 * the argument is missing.
	 */
	private int chat_type = -1;// 服务连传入类型参数

	/**
	 * onCreateView calls getArguments() without a null check, so the fragment has to be built here
	 * for the three values to exist.
	 */
	public static MessageSearchFragment newInstance(int cha_type, Boolean is_more, String query) {
		MessageSearchFragment messageSearchFragment = new MessageSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_QUERY_MORE, is_more);
		bundle.putInt(EXTRA_CHAT_TYPE, cha_type);
		bundle.putString(EXTRA_QUERY, query);
		messageSearchFragment.setArguments(bundle);
		return messageSearchFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_imsearch, container, false);
		// Arguments are read before initView because initView copies queryFiter into the search
		// box.
		queryFiter = getArguments().getString(EXTRA_QUERY);
		is_more = getArguments().getBoolean(EXTRA_QUERY_MORE);
		chat_type = getArguments().getInt(EXTRA_CHAT_TYPE, -1);
		userName = PMDataManager.getInstance().getUsername();
		initView(root);
		userName = PMDataManager.getInstance().getUsername();
		// Created before the possible onSearch below, because startSearch hands this tracker to
		// both tasks.
		tracker = new MoAsyncTask.Tracker();

		// A non-empty query in the arguments starts the search immediately, which is how a "see
		// more" screen opens already filled; an empty one leaves the default tip showing.
		if (!TextUtils.isEmpty(queryFiter)) {
			onSearch(queryFiter);
		}
		return root;
	}

	private void initView(View v) {
		mlineForHead = v.findViewById(R.id.layout_divider_yellowline);
		errorView = (LinearLayout) root.findViewById(R.id.error_panel);
		scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
		mSearchListView = (LinearLayout) v.findViewById(R.id.search_ll);
		llSearchTip = (LinearLayout) v.findViewById(R.id.ll_default_tip);
		mSearchView = (PAGraySearchView) v.findViewById(R.id.searchView);
		((EditText) mSearchView.findViewById(R.id.search_et))
				.setHint(getString(R.string.text_head_search_hint));
		// From here on the search view drives onSearch and onChange.
		mSearchView.setSearchStateCallback(this);
		mSearchView.setmSearchEditText(queryFiter);
		mCancelBtn = (Button) mSearchView.findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(this);
	}

	/**
	 * Groups the child views of one inflated row. A new holder is made for each row and dropped
	 * afterwards; it is never stored as a view tag.
	 */
	private static class ContactViewHolder {
		public TextView tvNickName;
		public TextView tvHint;
		public TextView tvRemarkName;
		public HeadRightAngleThirtySixImageView ivHead;
	}

	/**
	 * State changes from the search view are ignored; only onSearch reacts.
	 */
	@Override
	public void onChange(int state) {
	}

	@Override
	public void onSearch(String keyword) {
		// A non-empty keyword shows the result list and starts a search. An empty one removes all
		// rows and brings back the default tip and hides the header line.
		if (!TextUtils.isEmpty(keyword)) {
			if (mSearchListView != null) {
				mSearchListView.setVisibility(View.VISIBLE);
				llSearchTip.setVisibility(View.GONE);
				mlineForHead.setVisibility(View.VISIBLE);
			}
			startSearch(keyword);

		} else {
			if (mSearchListView != null) {
				mSearchListView.removeAllViews();
				mSearchListView.setVisibility(View.GONE);
				llSearchTip.setVisibility(View.VISIBLE);
				mlineForHead.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public void onClick(View view) {
		// Every click handler in this file first reports the click to CrashTrail with this class.
		CrashTrail.getInstance().onClickEventEnter(view, MessageSearchFragment.class);
		switch (view.getId()) {
			case R.id.cancel_btn:
				// Both searches are stopped before the activity goes back.
				cancelTasks();
				getActivity().onBackPressed();
				break;
		}
	}

	/**
	 * Cancels and forgets both tasks. Nulling the fields is what lets startSearch's null checks
	 * create new tasks.
	 */
	private void cancelTasks() {
		if (mSearchGroupTask != null) {
			mSearchGroupTask.cancel(true);
			mSearchGroupTask = null;
		}
		if (mSearchImTask != null) {
			mSearchImTask.cancel(true);
			mSearchImTask = null;
		}
	}

	private void startSearch(String newText) {
		// Both completion flags must be false before any new task can finish, otherwise the first
		// finisher would render alone.
		isImSearchFinished = false;
		isGroupSearchFinished = false;
		queryFiter = newText;
		// Each search writes a history entry for this user, stamped with the current time.
		SearchHistory sh = new SearchHistory();
		sh.setUserName(userName);
		sh.setContent(queryFiter);
		sh.setLastModification(System.currentTimeMillis());
		sh.save(getActivity());
		// Fresh lists so results of an earlier keyword are not rendered with the new ones.
		searchResultList = new ArrayList<GroupData>();
		imSearchResultList = new ArrayList<GroupData>();
		if (mSearchListView != null) {
			mSearchListView.removeAllViews();
		}

		// In summary mode the enterprise search entry and its divider are added first. setDatas
		// inserts everything at childCount - 2, so these two views stay as the last two children,
		// at the bottom of the list.
		if (!is_more) {
			showSearchSearchLayout();
		}
		// Stops the tasks of any previous keyword before the new pair starts.
		cancelTasks();
		isGroupSearchFinished = false;
		isImSearchFinished = false;
		// Runs synchronously before the tasks start, so a matching notice section is always the
		// first entry in searchResultList and is drawn at the top.
		addWorkNotice(queryFiter);
		// After cancelTasks both fields are null, so these checks always pass and exactly one task
		// of each kind runs.
		if (mSearchGroupTask == null) {
			mSearchGroupTask = new SearchGroupTask(tracker, getActivity(), userName);
			// executeParallel lets the two searches overlap, so either one may finish first; the
			// flags in onSuccess handle both orders.
			mSearchGroupTask.executeParallel(new String[] { newText });
		}
		if (mSearchImTask == null) {
			mSearchImTask = new SearchImTask(tracker, getActivity(), userName);
			mSearchImTask.executeParallel(new String[] { newText });
		}

	}


	/**
	 * 如果工作通知的名称包含关键字，则添加工作通知项
	 * 
	 * @param keyword
	 *            查询关键字
	 */
	private void addWorkNotice(String keyword) {
		// The match is a case-sensitive substring test against the notice title. A match adds one
		// section of chatType 7 holding a single row whose title is the notice name; setDatas
		// gives this section no header and its row opens AppNoticeActivity.
		if (getString(R.string.task_notice).contains(keyword)) {
			List<UiSearchData> datas = new ArrayList<MessageSearchFragment.UiSearchData>();
			UiSearchData data = new UiSearchData();
			data.conversationType = "app_notice";
			data.chatType = 7;
			data.headResId = R.drawable.app_notice_icon;
			data.jid = "app_notice";
			data.keyword = keyword;
			data.encrypted = false;
			data.line1 = getString(R.string.task_notice);
			data.line2 = getString(R.string.task_notice);
			datas.add(data);

			GroupData group = new GroupData();
			group.chatType = 7;
			group.name = getString(R.string.task_notice);
			group.datas = datas;
			searchResultList.add(group);
		}
	}

	/**
	 * 使关键字高亮显示
	 */
	private void createFindText(Matcher matcher, SpannableStringBuilder spBuilders) {
		// Colours the characters of the current match. SPAN_EXCLUSIVE_INCLUSIVE also extends the
		// colour to text later inserted right after the match.
		spBuilders.setSpan(new ForegroundColorSpan(Color.parseColor("#2d81ff")), matcher.start(),
				matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	/**
	 * 搜索Im好友
	 * 
	 * @param keyword
	 *            关键字
	 */
	public List<UiSearchData> searchNewImFrinds(String keyword) {
		// Works in two stages. The contact manager returns candidate friends for the keyword, then
		// each nickname is checked again with a literal, case-insensitive pattern. Only friends
		// whose nickname contains the keyword are kept, with every occurrence coloured. Example:
		// keyword "an" and nickname "Anna Chan" colour characters 0–2 and 7–9. A friend found only
		// through some other field is dropped here.
		List<UiSearchData> datas = new ArrayList<MessageSearchFragment.UiSearchData>();
		List<FriendsContact> listFriend = PMContactManager.getInstance().getFriendsListByKey(keyword,
				true);
		// LITERAL makes characters such as "." or "(" in the keyword match as plain text. The
		// pattern is compiled once and reused for every friend.
		Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
		for (FriendsContact dataItem : listFriend) {
			UiSearchData item = new UiSearchData();
			// chatType 1 marks contact rows. Their clicks open ChatActivity with no message
			// position.
			item.chatType = 1;
			item.uid = dataItem.getUserName();
			item.headResId = R.drawable.ic_contact_head_search;
			item.keyword = keyword;
			item.conversationType = "friends";
			item.headUrl = dataItem.getImagePath();
			item.jid = dataItem.getUserName();
			String nickName = dataItem.getNickname();
			SpannableStringBuilder spBuilderss = new SpannableStringBuilder(nickName);
			boolean isOk = false;
			if (!TextUtils.isEmpty(nickName)) {
				Matcher m = p.matcher(nickName);
				while (m.find()) {
					createFindText(m, spBuilderss);
					isOk = true;
				}
			}
			if (isOk) {
				item.line1 = spBuilderss;
				datas.add(item);
			}
		}
		return datas;
	}

	/**
	 * 搜索Im群组
	 * 
	 * @param keyword
	 *            关键字
	 */
	public List<UiSearchData> searchNewImGroup(String keyword) {
		// Same two-stage filter as for friends, applied to group names. Groups of type "secret"
		// keep that conversation type and all others become "room". encrypted is true when the
		// group has a password, and ownerId is kept for avatar generation.
		List<UiSearchData> item = new ArrayList<MessageSearchFragment.UiSearchData>();
		List<GroupContact> listGroup = PMGroupManager.getInstance().getGroupsListByKeyword(keyword);
		Pattern p = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
		for (GroupContact dataItem : listGroup) {
			UiSearchData data = new UiSearchData();
			dataItem.getIsLimittime();
			if ("secret".equals(dataItem.getGroupType())) {
				data.conversationType = "secret";
			} else {
				data.conversationType = "room";
			}
			data.chatType = 3;
			data.headResId = R.drawable.photo_default_group;
			data.jid = dataItem.getGroupId();
			data.headUrl = dataItem.getImagePath();
			data.ownerId = dataItem.getOwnerId();
			data.keyword = keyword;
			data.encrypted = !TextUtils.isEmpty(dataItem.getPassword());
			String nickName = dataItem.getNickname();
			SpannableStringBuilder spBuilders = new SpannableStringBuilder(nickName);
			boolean isOk = false;
			if (!TextUtils.isEmpty(nickName)) {
				Matcher m = p.matcher(nickName);
				while (m.find()) {
					createFindText(m, spBuilders);
					isOk = true;
				}
			}
			if (isOk) {
				data.line1 = spBuilders;
				item.add(data);
			}
		}
		return item;
	}

	/**
	 * Loads every conversation of the current user and asks the chat manager for each one's
	 * messages matching the query, ignoring case. Each message's display text is then checked
	 * again with the literal pattern. A conversation yields one row of chatType 5 only if at least
	 * one message passes. msgs and showCotents keep all passing messages in the same order, and
	 * line2 holds the highlighted text of the last one.
	 */
	private List<UiSearchData> searchIMessage(String query) {
		List<UiSearchData> item = new ArrayList<UiSearchData>();

		String chartMess = "";
		// Timing logs around the conversation load.
		PALog.i("shijian....", "77777...." + System.currentTimeMillis());
		String mUsername = PMDataManager.getInstance().getUsername();
		List<ChatConversationExt> conversationExts = PMConversationManagerExt.getInstance()
				.getAllConversation(getActivity(), mUsername);
		PALog.i("shijian....", "88888...." + System.currentTimeMillis());
		// 获取Im的所有会话，然后聊天记录，看其中的消息检索条件的记录下来，如果检索出来的内容则放在item中，然后排除没有检索出的conversation ，继而返回item
		SpannableStringBuilder spBuilders = null;
		Pattern p = Pattern.compile(query, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
		String destJid;
		String displayName = null;
		String headUrl = null;
		int headResId = R.drawable.ic_contact_head_search;
		for (ChatConversationExt conversationExt : conversationExts) {
			ChatConversation conversation = conversationExt.getConversation();
			destJid = conversation.getmUsername();
			List<BaseChatMessage> msgs = PMChatManager.getInstance().searchChatMsgIgnoreCase(
					conversation.getmUsername(), query);
			// Conversations with no candidate messages are skipped without building a row.
			if (msgs == null || msgs.isEmpty())
				continue;
			UiSearchData data = new UiSearchData();
			if ("friends".equals(conversation.getmConversationType())) {
				displayName = conversation.getmNickname();
				headUrl = conversation.getmUserHeadImg();
				headResId = R.drawable.ic_contact_head_search;
				data.conversationType = "friends";
			} else if ("private"
					.equals(conversation.getmConversationType())) {
				displayName = conversation.getmNickname();
				headUrl = conversation.getmUserHeadImg();
				headResId = R.drawable.photo_default_private_chat;
				data.conversationType = "private";
			} else if ("room".equals(conversation
					.getmConversationType())) {

				displayName = conversation.getmNickname();
				headUrl = conversation.getmUserHeadImg();
				// A room flagged "limit" is shown as a secret conversation with the secret group
				// icon.
				if ("limit".equals(conversationExt.getIsLimittime())) {
					headResId = R.drawable.photo_default_secret_group_chat;
					data.conversationType = "secret";
				} else {
					headResId = R.drawable.photo_default_group;
					data.conversationType = "room";
				}
			} else if ("public"
					.equals(conversation.getmConversationType())) {

				displayName = conversation.getmNickname();
				headUrl = conversation.getmUserHeadImg();
				headResId = R.drawable.public_account_default_icon;
				data.conversationType = "public";
			} else if ("secret"
					.equalsIgnoreCase(conversation.getmConversationType())) {

				displayName = conversation.getmNickname();
				headUrl = conversation.getmUserHeadImg();
				headResId = R.drawable.photo_default_secret_group_chat;
				data.conversationType = "secret";
			} else if ("app_notice"
					.equalsIgnoreCase(conversation.getmConversationType())) {
				displayName = conversation.getmNickname();
				headUrl = conversation.getmUserHeadImg();
				headResId = R.drawable.app_notice_icon;
				data.conversationType = "app_notice";
			}
			// Click handlers open the chat directly when lastMessId is 0 and otherwise use the
			// matched messages.
			data.lastMessId = conversationExt.getLastMessId();
			// chatType 5 marks message-record rows. Only these rows show the hint line in
			// setDatas.
			data.chatType = 5;
			data.jid = destJid;
			data.line1 = displayName;
			data.headUrl = headUrl;
			data.headResId = headResId;
			data.encrypted = false;
			data.uid = conversationExt.getUsername();
			boolean isOk = false;
			List<ChatSearchDetailResultBean> showContentList = new ArrayList<ChatSearchDetailResultBean>();
			List<BaseChatMessage> msgsNew = new ArrayList<BaseChatMessage>();
			for (BaseChatMessage msg : msgs) {
				boolean isOkChat = false;
				chartMess = msg.getShowContent();
				SpannableStringBuilder msgBuilder = new SpannableStringBuilder(chartMess);
				if (!TextUtils.isEmpty(chartMess)) {
					Matcher m = p.matcher(chartMess);
					// Only the first occurrence in each message is coloured, because find runs
					// once with if, not in a loop.
					if (m.find()) {
						isOkChat = true;
						createFindText(m, msgBuilder);
					}
				}

				if (isOkChat) {
					isOk = true;
					spBuilders = msgBuilder;
					msgsNew.add(msg);
					ChatSearchDetailResultBean bean = new ChatSearchDetailResultBean();
					// Creation time and text of each match. On click the list is serialized with
					// Gson and passed to the detail list screen.
					bean.setMsgCst(msg.getMsgCreateCST());
					bean.setContent(chartMess);
					showContentList.add(bean);
				}

			}
			if (isOk) {
				data.msgs = msgsNew;
				data.showCotents = showContentList;
				data.line2 = spBuilders;
				item.add(data);
			}

		}
		return item;
	}

	/**
	 * Colours from the first occurrence of queryFiter in msgsString up to the end of msgsString.
	 * It creates the builder from msgsString when none is passed. With the keyword appended last,
	 * as in setDatas, the span covers exactly the keyword, unless it also occurs earlier in the
	 * string.
	 */
	private SpannableStringBuilder createColorText(String queryFiter,
			SpannableStringBuilder spannableStringBuilder, String msgsString) {
		if (spannableStringBuilder == null) {
			spannableStringBuilder = new SpannableStringBuilder(msgsString);
		}
		spannableStringBuilder.setSpan(
				new ForegroundColorSpan(Color.parseColor("#2d81ff")),
				msgsString.indexOf(queryFiter), msgsString.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}

	/**
	 * Full-list renderer for is_more mode. It draws every row of every section with no cap, adds a
	 * header only for sections with a name and appends rows in order. Once all sections are drawn,
	 * the error panel replaces the scroll view if no row was added.
	 */
	public void setDataMore(Context mContext, List<GroupData> searchResultList) {
		for (GroupData dataGroup : searchResultList) {

			if (!TextUtils.isEmpty(dataGroup.name)) {
				TextView textView = getTitleTextView(dataGroup.name);
				mSearchListView.addView(textView);
			}

			for (final UiSearchData data : dataGroup.datas) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_item, null);
				ContactViewHolder vch = new ContactViewHolder();
				vch.tvNickName = (TextView) v.findViewById(R.id.tv_nick);
				vch.ivHead = (HeadRightAngleThirtySixImageView) v
						.findViewById(R.id.image_item_avatar_iv);
				vch.tvHint = (TextView) v.findViewById(R.id.tv_content);
				vch.tvRemarkName = (TextView) v.findViewById(R.id.tv_remarkname);
				vch.tvRemarkName.setVisibility(View.GONE);
				// Visibility follows the fragment's chat_type, not the row's, so hints show only
				// on the message-record screen.
				if (chat_type == 5) {
					vch.tvHint.setVisibility(View.VISIBLE);
				} else {
					vch.tvHint.setVisibility(View.GONE);
				}
				vch.tvNickName.setText(data.line1);
				if ("secret"
						.equals(data.conversationType) || "private"
						.equals(data.conversationType)) {
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.chat_secret_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					vch.tvNickName.setCompoundDrawables(null, null, drawable, null);
					vch.tvNickName.setCompoundDrawablePadding(28);

				} else {
					vch.tvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}

				if (data.msgs != null) {
					// One match shows the highlighted message itself. Several show a count via the
					// chat_session_search_msg_hint format string, e.g. 4 matches fill it with "4".
					if (data.msgs.size() == 1) {
						vch.tvHint.setText(data.line2);
					} else if (data.msgs.size() > 1) {
						String result = mContext.getResources().getString(
								R.string.chat_session_search_msg_hint, "" + data.msgs.size());
						vch.tvHint.setText(result);
					}
				}

				String url = data.headUrl;
				// Secret conversations always fall back to the secret group icon while the head
				// image loads.
				if ("secret"
						.equals(data.conversationType)) {
					data.headResId = R.drawable.photo_default_secret_group_chat;
				}

				// Both branches load headUrl with headResId as the placeholder resource.
				if ("secret"
						.equals(data.conversationType) || "room"
						.equals(data.conversationType)) {
					ImageData imageData = new ImageData();
					imageData.url = data.headUrl;
					imageData.downloadUrl = imageData.url;
					imageData.resId = data.headResId;
					imageData.needCookie = true;
					if ((vch.ivHead != null)) {
						vch.ivHead.loadImage(imageData);
					}
				} else {
					ImageData imageData = new ImageData();
					imageData.url = url;
					imageData.downloadUrl = imageData.url;
					imageData.resId = data.headResId;
					imageData.needCookie = true;
					if ((vch.ivHead != null)) {
						vch.ivHead.loadImage(imageData);
					}
				}

				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						CrashTrail.getInstance().onClickEventEnter(view, MessageSearchFragment.class);
						// Non-contact rows with lastMessId 0 open the chat at no particular
						// message. Otherwise one match opens the chat at that message's creation
						// time, and several open the detail list with the matches as JSON.
						if (data.chatType != 1) {
							if (data.lastMessId == 0) {
								ChatActivity.actionStart(getActivity(), data.jid,
										data.conversationType, String.valueOf(data.line1), data.headUrl,
										data.uid, false);
								return;
							}

							// Group rows keep lastMessId at 0 and return above, so only
							// message-record rows reach this point, and those always carry a
							// non-empty msgs.
							if (data.msgs.size() == 1) {
								ChatActivity.actionStart(getActivity(), data.jid,
										data.conversationType, String.valueOf(data.line1), data.headUrl,
										data.uid, data.msgs.get(0).getMsgCreateCST());
							} else if (data.msgs.size() > 1) {
								MessSearchDetailListActivity.actionStart(getActivity(), data.jid,
										data.conversationType, String.valueOf(data.line1),
										data.lastMessId, data.headUrl, data.uid, data.headResId,
										queryFiter, new Gson().toJson(data.showCotents));
							}
						} else {
							if (data.chatType == 7) {
								AppNoticeActivity.actionStart(MessageSearchFragment.this.getActivity());
							} else {
								ChatActivity.actionStart(getActivity(), data.jid,
										data.conversationType, String.valueOf(data.line1), data.headUrl,
										data.uid, false);
							}

						}
					}
				});

				// Group rows without a head URL are passed to handleGroupAvatar, which builds an
				// image in the background and loads it into this row.
				if (("secret".equals(data.conversationType) || "room"
						.equals(data.conversationType)) && TextUtils.isEmpty(data.headUrl)) {
					handleGroupAvatar(data.jid, data.ownerId, v);
				}

				mSearchListView.addView(v);
			}
		}
		// Counts every child, headers included, so the error panel appears only when no section
		// produced anything.
		if (mSearchListView.getChildCount() == 0) {
			errorView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		} else {
			errorView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Section header: full width, 30dp tall, 20dp left padding, bold 16sp black text on white.
	 */
	private TextView getTitleTextView(String string) {
		TextView textView = new TextView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(30));
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setPadding(CommScreenUtil.dp2px(20), 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setLayoutParams(params);
		textView.setText(string);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(16);
		textView.setBackgroundColor(Color.WHITE);
		return textView;
	}

	/**
	 * Colours every match of query in text. The query is compiled with no flags, so it is used as
	 * a regular expression and matching is case-sensitive. It is used here only for the notice row
	 * title.
	 */
	private SpannableStringBuilder highLight(String text, String query) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = Pattern.compile(query).matcher(text);
		while (matcher.find()) {
			builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2D81FF")), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Summary renderer. Each section gets a header (except the notice section), at most three rows
	 * and a "see more" view. Everything is inserted at childCount - 2, which keeps the enterprise
	 * entry and divider from showSearchSearchLayout last. It is only reached when is_more is
	 * false, when those two views exist, so the index is never negative.
	 */
	public void setDatas(Context mContext, List<GroupData> searchResultList) {
		for (GroupData dataGroup : searchResultList) {

			if (dataGroup.chatType != 7) {
				TextView textView = getTitleTextView(dataGroup.name);
				mSearchListView.addView(textView, mSearchListView.getChildCount() - 2);
			}

			// Caps the rows per section at three. Example: 5 results show 3 rows, and 2 results
			// show both. Both branches compute the same value.
			int listSise = 0;
			if (dataGroup.chatType == 5) {
				listSise = dataGroup.datas == null ? 0
						: dataGroup.datas.size() > 2 ? 3 : dataGroup.datas.size();
			} else {
				listSise = dataGroup.datas == null ? 0
						: dataGroup.datas.size() > 2 ? 3 : dataGroup.datas.size();
			}
			PALog.i("shijian....", "33333...." + System.currentTimeMillis());
			for (int i = 0; i < listSise; i++) {
				final UiSearchData data = dataGroup.datas.get(i);
				View v = LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_item, null);
				ContactViewHolder vch = new ContactViewHolder();
				vch.tvNickName = (TextView) v.findViewById(R.id.tv_nick);
				vch.ivHead = (HeadRightAngleThirtySixImageView) v
						.findViewById(R.id.image_item_avatar_iv);
				vch.tvHint = (TextView) v.findViewById(R.id.tv_content);
				vch.tvRemarkName = (TextView) v.findViewById(R.id.tv_remarkname);
				vch.tvRemarkName.setVisibility(View.GONE);
				vch.tvNickName.setText(data.line1);
				// Notice rows have a plain String title, which is coloured here with the current
				// keyword.
				if ("app_notice".equals(data.conversationType)) {
					vch.tvNickName.setText(highLight((String) data.line1, queryFiter));
				}
				if ("secret"
						.equals(data.conversationType) || "private"
						.equals(data.conversationType)) {
					Drawable drawable = mContext.getResources().getDrawable(
							R.drawable.chat_secret_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					vch.tvNickName.setCompoundDrawables(null, null, drawable, null);
					vch.tvNickName.setCompoundDrawablePadding(28);

				}

				// Several matches show the count followed by the chat_session_search_msg_cnt_hint1
				// text, e.g. "3" plus that text.
				if (data.msgs != null) {
					if (data.msgs.size() == 1) {
						vch.tvHint.setText(data.line2);
					} else if (data.msgs.size() > 1) {
						String nFormt = mContext.getResources().getString(
								R.string.chat_session_search_msg_cnt_hint1);
						vch.tvHint.setText(data.msgs.size() + "" + nFormt);

					}
				}
				// Only message-record rows keep the hint line; contact, group and notice rows hide
				// it.
				UiUtilities.setVisibilitySafe(vch.tvHint,
						data.chatType == 5 ? View.VISIBLE
								: View.GONE);
				if (!TextUtil.isEmpty(data.conversationType)) {
					String url = data.headUrl;
					if ("secret"
							.equals(data.conversationType)) {
						data.headResId = R.drawable.photo_default_secret_group_chat;
					}

					if ("secret"
							.equals(data.conversationType) || "room"
							.equals(data.conversationType)) {
						ImageData imageData = new ImageData();
						imageData.url = data.headUrl;
						imageData.downloadUrl = imageData.url;
						imageData.resId = data.headResId;
						imageData.needCookie = true;
						if ((vch.ivHead != null)) {
							vch.ivHead.loadImage(imageData);
						}
					} else {
						ImageData imageData = new ImageData();
						imageData.url = url;
						imageData.downloadUrl = imageData.url;
						imageData.resId = data.headResId;
						imageData.needCookie = true;
						if ((vch.ivHead != null)) {
							vch.ivHead.loadImage(imageData);
						}
					}

				}
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						CrashTrail.getInstance().onClickEventEnter(view, MessageSearchFragment.class);
						// Notice rows open the notice page. Contact rows log the contact label and
						// open the chat. Other rows log a label by kind: chat record for chatType
						// 5, group chat otherwise.
						if (data.chatType == 7) {
							AppNoticeActivity.actionStart(MessageSearchFragment.this.getActivity());
						} else if (data.chatType != 1) {
							if (data.chatType == 5) {
								MoTCAgent.onEvent(getActivity(),
										getString(R.string.eventid_msg_search),
										getString(R.string.labelid_msg_search_chat_record));
							} else {
								MoTCAgent.onEvent(getActivity(),
										getString(R.string.eventid_msg_search),
										getString(R.string.labelid_msg_search_groupchat));
							}

							if (data.lastMessId == 0) {
								ChatActivity.actionStart(getActivity(), data.jid,
										data.conversationType, String.valueOf(data.line1), data.headUrl,
										data.uid, false);
								return;
							}

							// A secret conversation with one match opens the chat without jumping
							// to the message. Other conversations open at the match's creation
							// time.
							if (data.msgs.size() == 1) {
								// 如果是私密群直接进入聊天页面
								if ("secret"
										.equals(data.conversationType)) {
									ChatActivity.actionStart(getActivity(), data.jid,
											data.conversationType, String.valueOf(data.line1),
											data.headUrl, data.uid, false);
								} else {
									ChatActivity.actionStart(getActivity(), data.jid,
											data.conversationType, String.valueOf(data.line1),
											data.headUrl, data.uid, data.msgs.get(0)
													.getMsgCreateCST());
								}
							} else if (data.msgs.size() > 1) {
								MessSearchDetailListActivity.actionStart(getActivity(), data.jid,
										data.conversationType, String.valueOf(data.line1),
										data.lastMessId, data.headUrl, data.uid, data.headResId,
										queryFiter, new Gson().toJson(data.showCotents));
							}

						} else {
							MoTCAgent.onEvent(getActivity(),
									getString(R.string.eventid_msg_search),
									getString(R.string.labelid_msg_search_contact));
							ChatActivity.actionStart(getActivity(), data.jid, data.conversationType,
									String.valueOf(data.line1), data.headUrl, data.uid, false);
						}
					}
				});

				// Unlike setDataMore, every group or secret row here starts avatar generation,
				// whether or not a head URL exists.
				if ("secret".equals(data.conversationType)
						|| "room".equals(data.conversationType)) {
					handleGroupAvatar(data.jid, data.ownerId, v);
				}
				mSearchListView.addView(v, mSearchListView.getChildCount() - 2);
			}
			View viewShow = LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_item,
					null);
			ContactViewHolder vch = new ContactViewHolder();
			vch.tvNickName = (TextView) viewShow.findViewById(R.id.tv_nick);
			vch.ivHead = (HeadRightAngleThirtySixImageView) viewShow
					.findViewById(R.id.image_item_avatar_iv);
			vch.tvHint = (TextView) viewShow.findViewById(R.id.tv_content);
			vch.tvRemarkName = (TextView) viewShow.findViewById(R.id.tv_remarkname);
			vch.tvRemarkName.setVisibility(View.GONE);
			vch.tvHint.setVisibility(View.GONE);

			// Copied into a final local so the anonymous click listeners below can capture the
			// section type.
			final int chatType = dataGroup.chatType;
			viewShow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					CrashTrail.getInstance().onClickEventEnter(view, MessageSearchFragment.class);
					if (chatType != 5) {
						if (chatType == 1) {
							AddContactSearchActivity.actionStart(getActivity(), queryFiter);
						} else {
							if (chatType == 7) {
								AppNoticeActivity.actionStart(MessageSearchFragment.this.getActivity());
							} else {
								GroupDetailSearchActivity.actionStart(getActivity(), queryFiter);
							}
						}
					}
				}
			});

			// The link appears only when the section has more results than the three rows shown.
			// Example: 4 friends give 3 rows plus "see more contacts", while exactly 3 give no
			// link.
			boolean isShowMoreTxt = false;
			if (dataGroup != null && dataGroup.datas != null && !dataGroup.datas.isEmpty()
					&& dataGroup.datas.size() > 3) {
				isShowMoreTxt = true;
			}
			// The "more" view is always inserted and only hidden when not needed, so each section
			// ends with one such view.
			View viewSeaMore = LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_more,
					null);
			RelativeLayout rlSeacrMore = (RelativeLayout) viewSeaMore
					.findViewById(R.id.rl_search_more);
			TextView tvMore = (TextView) viewSeaMore.findViewById(R.id.chat_txt_search_more);
			if (chatType == 5) {
				if (isShowMoreTxt) {
					rlSeacrMore.setVisibility(View.VISIBLE);
					tvMore.setText(R.string.see_more_chat_log);
					viewSeaMore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							CrashTrail.getInstance().onClickEventEnter(view,
									MessageSearchFragment.class);
							MoTCAgent.onEvent(getActivity(),
									getString(R.string.eventid_msg_search),
									getString(R.string.labelid_msg_search_view_more_chat_record));
							// Passes the section type, true and the current keyword, the same
							// three values newInstance takes.
							MessSearchActivity.actionStart(MessageSearchFragment.this, chatType,
									true, queryFiter);
						}
					});
				} else {
					rlSeacrMore.setVisibility(View.GONE);
				}
				mSearchListView.addView(viewSeaMore, mSearchListView.getChildCount() - 2);
			} else if (chatType == 1) {
				if (isShowMoreTxt) {
					rlSeacrMore.setVisibility(View.VISIBLE);
					tvMore.setText(R.string.see_more_contacts);
					viewSeaMore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							CrashTrail.getInstance().onClickEventEnter(view,
									MessageSearchFragment.class);
							MoTCAgent.onEvent(getActivity(),
									getString(R.string.eventid_msg_search),
									getString(R.string.laeblid_msg_search_view_more_contact));
							MessSearchActivity.actionStart(MessageSearchFragment.this, chatType,
									true, queryFiter);
						}
					});
				} else {
					rlSeacrMore.setVisibility(View.GONE);
				}
				mSearchListView.addView(viewSeaMore, mSearchListView.getChildCount() - 2);
			} else if (chatType == 4) {
				if (isShowMoreTxt) {
					rlSeacrMore.setVisibility(View.VISIBLE);
					tvMore.setText(R.string.see_more_public);
					viewSeaMore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							CrashTrail.getInstance().onClickEventEnter(view,
									MessageSearchFragment.class);
							MessSearchActivity.actionStart(MessageSearchFragment.this, chatType,
									true, queryFiter);
						}
					});
				} else {
					rlSeacrMore.setVisibility(View.GONE);
				}
				mSearchListView.addView(viewSeaMore, mSearchListView.getChildCount() - 2);

			} else if (chatType == 6) {
				if (isShowMoreTxt) {
					rlSeacrMore.setVisibility(View.VISIBLE);
					tvMore.setText(R.string.see_more_meeting);
					viewSeaMore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							CrashTrail.getInstance().onClickEventEnter(view,
									MessageSearchFragment.class);
							MessSearchActivity.actionStart(MessageSearchFragment.this, chatType,
									true, queryFiter);
						}
					});
				} else {
					rlSeacrMore.setVisibility(View.GONE);
				}
				mSearchListView.addView(viewSeaMore, mSearchListView.getChildCount() - 2);

			} else if (chatType == 7) {
				rlSeacrMore.setVisibility(View.GONE);
				mSearchListView.addView(viewSeaMore, mSearchListView.getChildCount() - 2);
				viewSeaMore.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						CrashTrail.getInstance().onClickEventEnter(view,
								MessageSearchFragment.class);
						AppNoticeActivity.actionStart(MessageSearchFragment.this.getActivity());
					}
				});
			} else { // 这是群聊
				SpannableStringBuilder spannableStringBuilder = null;
				String msgsString = "2131297697" + queryFiter;
				spannableStringBuilder = createColorText(queryFiter, spannableStringBuilder,
						msgsString);
				vch.tvNickName.setText(spannableStringBuilder);

				ImageData imageData = new ImageData();
				imageData.url = "";
				imageData.downloadUrl = imageData.url;
				imageData.resId = R.drawable.im_roundsearch;
				imageData.needCookie = true;
				if ((vch.ivHead != null)) {
					vch.ivHead.loadImage(imageData);
				}
				// Group sections get their own "see more" label and analytics event, opening the
				// same screen with chatType 3.
				if (isShowMoreTxt) {
					rlSeacrMore.setVisibility(View.VISIBLE);
					tvMore.setText(R.string.see_more_group_chat);

					viewSeaMore.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							CrashTrail.getInstance().onClickEventEnter(view,
									MessageSearchFragment.class);
							MoTCAgent.onEvent(getActivity(),
									getString(R.string.eventid_msg_search),
									getString(R.string.labelid_msg_search_view_more_group));
							MessSearchActivity.actionStart(MessageSearchFragment.this, chatType,
									true, queryFiter);
						}
					});
				} else {
					rlSeacrMore.setVisibility(View.GONE);
				}
				mSearchListView.addView(viewSeaMore, mSearchListView.getChildCount() - 2);
			}

		}
		PALog.i("shijian....", "44444...." + System.currentTimeMillis());
	}

	/** 添加企业通讯录搜索入口及分隔条 */
	private void showSearchSearchLayout() {
		// Builds the enterprise search entry (60dp tall) and a 30dp grey divider beneath it. The
		// click reads queryFiter when it fires, so it always searches the latest keyword.
		RelativeLayout viewSearch = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.search_company_address_layout, null);
		viewSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, MessageSearchFragment.class);
				MoTCAgent.onEvent(getActivity(),
						getString(R.string.eventid_msg_search),
						getString(R.string.labelid_msg_search_network_door));
				EnterpriseSearchActivity.actionStart(MessageSearchFragment.this, 0, queryFiter);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(60));
		mSearchListView.addView(viewSearch, params);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(30));
		View divider = new View(getActivity());
		divider.setBackgroundColor(getActivity().getResources().getColor(R.color.color_f2f2f2));
		divider.setLayoutParams(dividerParams);
		mSearchListView.addView(divider);
	}

	/**
	 * Background search for friends and groups. In summary mode both searches run; in is_more mode
	 * only the one matching chat_type runs. Empty sections are left out. Any exception is caught
	 * and the sections found so far are returned, so onSuccess still runs and the other task's
	 * render is not blocked.
	 */
	private class SearchGroupTask extends MoAsyncTask<String, Void, List<GroupData>> {

		/**
		 * Activity captured when the task is created; onSuccess uses it to inflate the rows.
		 */
		private Context context;
		private String userName;

		public SearchGroupTask(Tracker tracker, Context context, String userName) {
			super(tracker);
			this.context = context;
			this.userName = userName;
		}

		@Override
		protected List<GroupData> doInBackground(String... args) {
			List<GroupData> datas = new ArrayList<MessageSearchFragment.GroupData>();
			try {
				String query = args[0];

				// 搜索好友
				if (!is_more || chat_type == 1) {
					GroupData friendData = new GroupData();
					friendData.name = getString(R.string.show_contact);
					friendData.chatType = 1;
					friendData.datas = searchNewImFrinds(query);
					if (!friendData.datas.isEmpty()) {
						datas.add(friendData);
					}
				}
				// 搜索群聊
				if (!is_more || chat_type == 3) {
					List<UiSearchData> groupDatas = searchNewImGroup(query);
					GroupData groupData = new GroupData();

					groupData.name = getString(R.string.text_head_groupChat);
					groupData.chatType = 3;
					groupData.datas = groupDatas;
					if (groupDatas != null && groupDatas.size() > 0) {
						datas.add(groupData);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return datas;

		}

		@Override
		protected void onSuccess(List<GroupData> result) {
			// A detached fragment has no activity, so results are dropped and neither flag is set.
			if (getActivity() != null) {
				isGroupSearchFinished = true;
				if (result != null) {
					searchResultList.addAll(result);
				}
				// The second task to finish does the rendering. Both flags are reset in
				// startSearch, and searchResultList already holds the other task's groups by now.
				// In is_more mode the one section asked for may come from either task.
				if (isImSearchFinished) {
					if (is_more) {
						setDataMore(context, searchResultList);
					} else {
						setDatas(context, searchResultList);
					}
				}
			}
		}

	}

	/**
	 * Background search of message records, run in summary mode or when chat_type is 5. Only a
	 * non-empty result becomes a section named after chat records. Exceptions are caught so an
	 * empty list still reaches onSuccess.
	 */
	private class SearchImTask extends MoAsyncTask<String, Void, List<GroupData>> {

		private Context context;
		private String userName;

		public SearchImTask(Tracker tracker, Context context, String userName) {
			super(tracker);
			this.context = context;
			this.userName = userName;
		}

		@Override
		protected List<GroupData> doInBackground(String... args) {
			List<GroupData> datas = new ArrayList<MessageSearchFragment.GroupData>();
			try {
				String query = args[0];

				// 搜索关键字消息记录
				if (!is_more || chat_type == 5) {
					List<UiSearchData> conversationDatas = searchIMessage(query);
					if (!conversationDatas.isEmpty()) {
						GroupData conversationData = new GroupData();
						conversationData.name = getString(R.string.chat_record);
						conversationData.chatType = 5;
						conversationData.datas = conversationDatas;
						datas.add(conversationData);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return datas;

		}

		@Override
		protected void onSuccess(List<GroupData> result) {
			if (getActivity() != null) {
				isImSearchFinished = true;
				// doInBackground always returns a list, so no null check is needed before
				// appending.
				searchResultList.addAll(result);
				imSearchResultList = result;
				// Mirrors the group task: whichever of the two finishes second draws the combined
				// sections.
				if (isGroupSearchFinished) {
					if (is_more) {
						setDataMore(context, searchResultList);
					} else {
						setDatas(context, searchResultList);
					}
				}
			}
		}

	}

	/**
	 * One result row. chatType 1 is a friend, 3 a group, 5 a message record and 7 the work notice.
	 * line1 is the title and line2 the hint text.
	 */
	private static class UiSearchData {
		public static final int TYPE_GROUP = 2;
		int chatType;
		String jid;
		CharSequence line1;
		CharSequence line2;
		String conversationType;
		String keyword;
		String status;
		int headResId;
		boolean encrypted;
		String time;
		String headUrl;
		String ownerId;

		String uid;// 用户id，当chattype为好友类型的时候，等于jid

		/**
		 * msgs and showCotents are set only on message-record rows and list the same matches in
		 * the same order.
		 */
		List<BaseChatMessage> msgs;
		List<ChatSearchDetailResultBean> showCotents;
		/**
		 * Taken from the conversation. A value of 0 makes a click open the chat directly.
		 */
		int lastMessId;

	}

	/**
	 * One section of results. name is its header text, and chatType selects the header, row cap
	 * and "see more" behaviour in the renderers.
	 */
	private static class GroupData {
		int chatType;
		String name;
		List<UiSearchData> datas = new ArrayList<MessageSearchFragment.UiSearchData>();
	}

	/** 群头像生成任务完成监听类 */
	private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

		@Override
		public void onFinished(String result, final String imageUrl, final View view) {
			// The view and the activity are checked, then the image is loaded through
			// runOnUiThread, so the row is touched on the main thread whatever thread delivers the
			// callback.
			if (view != null && getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						HeadRightAngleThirtySixImageView ivImg = (HeadRightAngleThirtySixImageView) view
								.findViewById(R.id.image_item_avatar_iv);
						// Shows the default group picture if the generated image cannot be loaded.
						ivImg.loadImage(imageUrl, R.drawable.photo_default_group);
					}
				});
			}
		}
	};

	/** 处理生成群头像的任务 */
	private void handleGroupAvatar(final String groupId, String ownerId, View view) {
		// One task per row. The row view travels with the task and comes back in onFinished, so
		// the image lands in the row that asked for it.
		CreateSquareAvatarTask mTask = new CreateSquareAvatarTask(getActivity(), 1l, groupId,
				ownerId, onFinishListener);
		mTask.executeOneGroupForView(view);
	}

	@Override
	public void onDestroy() {
		// Stops both searches before the fragment is destroyed.
		cancelTasks();
		super.onDestroy();
	}
}
