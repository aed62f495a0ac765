/*
 * Runs an enterprise address-book search inside a search box. A submitted query, typed or passed
 * in the arguments, is saved to search history and shows a blocking progress dialog before
 * EnterprisePresenter is asked for matching people. The listener turns each EnterpriseInfo into a
 * UiSearchData row, colouring every case-insensitive literal match of the keyword in the nickname,
 * and wraps the rows in one GroupData section. It then renders them into the result LinearLayout
 * through setDataMore or setDatas, chosen by the is_more argument. An empty answer or a failure
 * swaps the list for the error panel, and after a failure that panel can be tapped to retry.
 * startSearch resets searchResultList, queryFiter and isGroupSearchFinished, which the result
 * callback reads, so it must run before each query.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.MessSearchDetailListActivity;
import com.garnonia.mo.client.module.mochat.view.PAWhiteSearchView;
import com.garnonia.mo.client.module.mochatsession.bean.ChatSearchDetailResultBean;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.db.SearchHistory;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.garnonia.mo.client.module.mofriend.view.SearchView;
import com.garnonia.mo.client.module.mofriend.view.SideListView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人页面，支持顶部搜索框搜索
 */
@Instrumented
public class EnterpriseSearchFragment extends BaseFragment implements View.OnClickListener,
        PAWhiteSearchView.SearchStateCallback, SearchView.OnQueryTextListener {

	/**
	 * Argument key for an initial keyword; a non-empty value starts a search as soon as the view
	 * is created.
	 */
	private static final String EXTRA_QUERY = "query";

	/**
	 * Argument key choosing the render path: true renders with setDataMore (titled sections),
	 * false with setDatas.
	 */
	private static final String EXTRA_QUERY_MORE = "query_more";

	/**
	 * Argument key for the chat type, read with a default of -1; in setDataMore the value 5 makes
	 * each row's hint line visible.
	 */
	private static final String EXTRA_CHAT_TYPE = "chat_type";

	public static final String TYPE_SELECT_MODE = "selext_mode";
	public static final String TYPE_SEARCH_MODE = "search_mode";

	private View root;
	private TextView mEmpty;
	private SideListView mListView;
	private SearchView mSearchView;
	private TextView mTvNoSearch;
	private LinearLayout mSearchListView;
	private View mLineView;
	/**
	 * cancelTasks cancels this task and sets the field back to null, so calling it again is
	 * harmless.
	 */
	private SearchGroupTask mSearchGroupTask;
	/**
	 * Cleared when a search starts and set to true when results arrive; rendering runs only after
	 * it is true.
	 */
	private boolean isGroupSearchFinished;
	private String userName;
	/**
	 * Sections of the latest search; startSearch replaces it with a fresh list and the result
	 * callback adds into it without a null check, so startSearch must come first.
	 */
	private List<GroupData> searchResultList;
	/**
	 * Current keyword: first taken from the arguments, then overwritten by each startSearch, and
	 * handed to MessSearchDetailListActivity from setDataMore rows.
	 */
	private String queryFiter;
	/**
	 * Non-cancellable progress dialog for a running query; only dismissDialog hides it.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Filled from the arguments in onCreateView, where getBoolean yields false if the key is
	 * absent.
	 */
	private Boolean is_more;
	private ImageView mIvSearch;
	private LinearLayout errorView;
	private ScrollView scrollView;

	/**
	 * Shown together with the result area; white_background is shown instead whenever the result
	 * area is hidden, and the two are always toggled as a pair.
	 */
	private View layout_divider_yellowline;
	private View white_background;
	
	/**
	 * -1 unless a chat type is passed in; only the value 5 changes rendering.
	 */
	private int chat_type = -1;//消息类型
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; all
	 * state comes in through the argument bundle.
	 */
	public EnterpriseSearchFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment
	 *
	 * @return A new instance of fragment {@link EnterpriseSearchFragment}.
	 */
	public static EnterpriseSearchFragment newInstance(int chat_type,Boolean is_more,String queryKey) {
		// Values go into the argument bundle rather than fields so they survive recreation;
		// onCreateView reads them back. is_more must not be null, because putBoolean unboxes it.
		EnterpriseSearchFragment fragment = new EnterpriseSearchFragment();
		Bundle args = new Bundle();
		args.putBoolean(EXTRA_QUERY_MORE, is_more);
		args.putInt(EXTRA_CHAT_TYPE, chat_type);
		args.putString(EXTRA_QUERY, queryKey);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		root = inflater.inflate(R.layout.fragment_contact_search_paec, container,
				false);
		// getArguments() is used directly, so the fragment must be created with arguments, as
		// newInstance does.
		is_more = getArguments().getBoolean(EXTRA_QUERY_MORE);
		queryFiter = getArguments().getString(EXTRA_QUERY);
		chat_type = getArguments().getInt(EXTRA_CHAT_TYPE, -1);
		// The current user's name is stored with every saved search-history entry.
		userName = PMDataManager.getInstance().getUsername();
		initView(root);
		userName = PMDataManager.getInstance().getUsername();
		//传有关键字的情景
		if(!TextUtils.isEmpty(queryFiter)){
			// Prefills the box and submits it, so a keyword from the arguments starts a search
			// with no user input.
			mSearchView.setQueryEditText(queryFiter);
			mSearchView.onQuerySubmit();
		}
		return root;
	}


	/**
	 * Looks up the views and sets the idle state: divider hidden, white background shown, list,
	 * line and empty views hidden. Every search method dereferences these fields, so this must run
	 * first.
	 */
	private void initView(View v) {
		layout_divider_yellowline = v.findViewById(R.id.layout_divider_yellowline);
		white_background = v.findViewById(R.id.white_background);
		layout_divider_yellowline.setVisibility(View.GONE);
		white_background.setVisibility(View.VISIBLE);
		
		errorView = (LinearLayout) v.findViewById(R.id.error_panel);
		errorView.setBackgroundColor(getResources().getColor(R.color.white));
		mIvSearch = (ImageView) errorView.findViewById(R.id.imageView6);
		mTvNoSearch = (TextView) errorView.findViewById(R.id.no_search_text);
		scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		mListView = (SideListView) v.findViewById(R.id.list_view);
		mLineView = v.findViewById(R.id.line_view);
		mLineView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mEmpty = (TextView) v.findViewById(R.id.empty);
		mEmpty.setVisibility(View.GONE);
		//搜索结果view
		mSearchListView = (LinearLayout) v.findViewById(R.id.search_ll);

		mSearchView = (SearchView) v.findViewById(R.id.actionbar_search);
		mSearchView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));		
		//直接弹出键盘
		mSearchView.getFoucus();
		mSearchView.setQueryHint(R.string.action_search);
		// Registers this fragment, so submit, cancel and interrupt events arrive in the onQuery
		// methods below.
		mSearchView.setOnQueryTextListener(this);
	}


	/**
	 * State changes from PAWhiteSearchView are ignored; only onSearch from that interface acts.
	 */
	@Override
	public void onChange(int state) {
	}

	/**
	 * Same branching as onQueryTextSubmit but without trimming: non-empty text shows the result
	 * area and searches, empty text clears the rows and restores the idle background. The retry
	 * tap in showLoadFail also comes through here.
	 */
	@Override
	public void onSearch(String content) {
		if (!TextUtils.isEmpty(content)) {
			if (mSearchListView != null) {
				mSearchListView.setVisibility(View.VISIBLE);
				layout_divider_yellowline.setVisibility(View.VISIBLE);
				white_background.setVisibility(View.GONE);
			}
			startSearch(content);
		} else {
			if (mSearchListView != null) {
				mSearchListView.removeAllViews();
				mSearchListView.setVisibility(View.GONE);
				layout_divider_yellowline.setVisibility(View.GONE);
				white_background.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the error panel with the load-failure image and text and hides the list. It does
	 * nothing once the fragment is detached, since it needs the activity for strings.
	 */
	private void showLoadFail(final String keyword) {
		if (getActivity() != null) {
			UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
			if (mSearchListView != null) {
				mSearchListView.removeAllViews();
				mSearchListView.setVisibility(View.GONE);
			}
			mIvSearch.setBackgroundResource(R.drawable.from_server_load_data_fail);
			String noResultString = getActivity()
					.getString(R.string.public_account_load_error);
			mTvNoSearch.setText(noResultString);
			// The keyword is captured, so a tap reruns the same search; with no network the tap
			// does nothing.
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, EnterpriseSearchFragment.class);
					if (CommNetworkUtil.isNetworkAvailable(getActivity())) {
						onSearch(keyword);
					}
				}
			});
		}
	}
	
	/**
	 * 显示暂无结果
	 */
	private void showNoResult(){
		// Same panel as showLoadFail but with the empty-result image and text and no new click
		// handler. It is called only after the callback's getActivity check, since
		// getActivity().getString is needed here.
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
        if (mSearchListView != null) {
                mSearchListView.removeAllViews();
                mSearchListView.setVisibility(View.GONE);
        }
		mIvSearch.setBackgroundResource(R.drawable.search_default_empty);
		String noResultString = getActivity()
				.getString(R.string.chat_enterprise_message_empty);
		mTvNoSearch.setText(noResultString);
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, EnterpriseSearchFragment.class);
		// Only the cancel button is handled: the search task is cancelled before leaving the page.
		switch (v.getId()) {
		case R.id.cancel_btn:
			cancelTasks();
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// query is trimmed for both the emptiness check and the search, so " abc " searches "abc"
		// and an all-blank query clears the results; query must not be null. Returning true marks
		// the submit as handled.
		if(!TextUtils.isEmpty(query.trim())){
			if (mSearchListView != null) {
				mSearchListView.setVisibility(View.VISIBLE);
				layout_divider_yellowline.setVisibility(View.VISIBLE);
				white_background.setVisibility(View.GONE);
			}
			startSearch(query.trim());
		}else{
			if (mSearchListView != null) {
				mSearchListView.removeAllViews();
				mSearchListView.setVisibility(View.GONE);
				layout_divider_yellowline.setVisibility(View.GONE);
				white_background.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone starts no search; only a submit does.
		return false;
	}

	@Override
	public void onQueryCancel() {
		// Clears the box, cancels the task and navigates back; the view reset below still runs on
		// this fragment's views after onBackPressed returns.
		mSearchView.setQueryEditText("");
		cancelTasks();
		getActivity().onBackPressed();
		if (mSearchListView != null) {
			mSearchListView.removeAllViews();
			mSearchListView.setVisibility(View.GONE);
			layout_divider_yellowline.setVisibility(View.GONE);
			white_background.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onQueryInterrupt() {
		// Like onQueryCancel, but stays on the page and also hides the error panel, returning to
		// the idle state.
		mSearchView.setQueryEditText("");
		cancelTasks();
		if (mSearchListView != null) {
			mSearchListView.removeAllViews();
			mSearchListView.setVisibility(View.GONE);
			layout_divider_yellowline.setVisibility(View.GONE);
			white_background.setVisibility(View.VISIBLE);
		}
		errorView.setVisibility(View.GONE);
	}

	private void cancelTasks() {
		if (mSearchGroupTask != null) {
			mSearchGroupTask.cancel(true);
			mSearchGroupTask = null;
		}
	}

	private void startSearch(String content) {
		// Order matters: dialog first, then the history entry, then a fresh searchResultList for
		// the callback to fill, removal of old rows, cancelling of any earlier task, and finally
		// the presenter query. Searching "li" saves an entry with content "li" and the current
		// time.
		showDialog();
		isGroupSearchFinished = false;
		queryFiter = content;
		//保存搜索记录
		SearchHistory searchHistory = new SearchHistory();
		searchHistory.setUserName(userName);
		searchHistory.setContent(queryFiter);
		searchHistory.setLastModification(System.currentTimeMillis());
		// Every submit is saved, including a repeat of the previous keyword.
		searchHistory.save(getActivity());
		// 要用来保存ListView里面的所有数据
		this.searchResultList = new ArrayList<GroupData>();
		if (mSearchListView != null) {
			mSearchListView.removeAllViews();
		}
		cancelTasks();
		isGroupSearchFinished = false;
		searchEnterprise(content);//搜索企业通讯
	}

	/**
	 * 将匹配到的文字设置为蓝色
	 * @param mater
	 * @param spannable
	 */
	private void createFindText(Matcher mater,SpannableStringBuilder spannable){
		// Colours the range of the matcher's current match and is called once per find(), so each
		// occurrence gets its own span. Keyword "an" in "Anna Tan" gives spans [0,2) and [6,8).
		// EXCLUSIVE_INCLUSIVE lets text inserted at a span's end take its colour.
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#2d81ff"));
		spannable.setSpan(colorSpan, mater.start(), mater.end(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	/**
	 * 查找企业通讯
	 */
	public void searchEnterprise(final String keyword){
		// Rows for this query collect here and become the datas of the single section built in the
		// callback.
		final List<UiSearchData> enterprisereList = new ArrayList<UiSearchData>();//内部通讯好用户
		EnterprisePresenter.getInstance().queryFromEnterpriseAddressByKey(keyword, new QueryEnterpriseAddressListener() {
			@Override
			public void onQueryEnterpriseAddressFinish(boolean status, int code, EnterpriseResultBean bean) {
				// The dialog from startSearch is dismissed first, whatever the outcome.
				dismissDialog();
				// The callback can arrive after the fragment has left its activity; nothing is shown
				// then.
				if (getActivity() == null) {
					return;
				}
				// Three outcomes: a non-empty body renders rows, an empty body shows "no result",
				// and a false status or missing body shows the retryable failure panel.
				if (status && bean != null&&bean.body!=null) {
					if(bean.body.size()>0){
						errorView.setVisibility(View.GONE);
						List<GroupData> data = new ArrayList<GroupData>();
						//搜索返回数据
						boolean isFind = false;
						SpannableStringBuilder span = null;
						// LITERAL makes characters such as "." or "*" in the keyword match
						// themselves; the pattern is compiled once per response and reused for
						// every nickname.
						Pattern p=Pattern.compile(keyword,Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
						for (EnterpriseInfo group : bean.body) {
							if(group!=null){
								EnterpriseSearchFragment.UiSearchData uiSearchE = new EnterpriseSearchFragment.UiSearchData();
								// chatType 1 marks an enterprise person: setDatas opens
								// PersonInfoActivity for it and setDataMore opens ChatActivity.
								uiSearchE.chatType = 1;
								uiSearchE.jid = group.username;
								uiSearchE.headResId = R.drawable.ic_contact_head_search;
								uiSearchE.conversationType = "enterprise_personnel";
								uiSearchE.uid = group.username;
								uiSearchE.headUrl = group.imgUrl;
								// A missing job becomes "", so the hint line shows nothing rather
								// than null.
								uiSearchE.line2 = TextUtils.isEmpty(group.job) ? "" : group.job;
								uiSearchE.keyword = keyword;
								uiSearchE.userInfoId = group.userInfoId;
								// True only when the value is exactly 1.
								uiSearchE.seniorManager = 1 == group.seniorManager; //高级管理员
								uiSearchE.deptManager = group.deptManager; //企业通讯录管理员
								String nick = group.nickname;
								// span and isFind are shared across loop iterations; an empty
								// nickname skips matching, so isFind stays false and the stale
								// span is never used.
								if (!TextUtils.isEmpty(nick)) {
									span = new SpannableStringBuilder(nick);
									Matcher mater = p.matcher(nick);
									while (mater.find()) {
										isFind = true;
										createFindText(mater, span);
									}
								}
								// A row with a match gets the coloured span and one without keeps
								// the plain nickname, but every non-null entry is added, so the
								// server list is not filtered by nickname. isFind is reset so the
								// next row starts clean.
								if (isFind) {
									uiSearchE.line1 = span;
									isFind = false;
									enterprisereList.add(uiSearchE);
								} else {
									uiSearchE.line1 = nick;
									enterprisereList.add(uiSearchE);
								}
							}
						}
						// One section titled with the text_head_groupChat string and chatType 3;
						// it is added only if it has rows, so a body of only null entries yields
						// no section.
						GroupData gd = new GroupData();
						gd.name = getString(R.string.text_head_groupChat);
						gd.chatType = 3;
						gd.datas = enterprisereList;
						if (enterprisereList!=null&&enterprisereList.size()>0) {
							data.add(gd);
						}
						isGroupSearchFinished = true;
						if(searchResultList!=null){
							searchResultList.clear();
						}
						// Relies on startSearch having created the list.
						searchResultList.addAll(data);
						if (isGroupSearchFinished ) {
							// In "more" mode setDataMore runs even with no sections, and its
							// zero-child check then shows the error panel; in normal mode an empty
							// list renders nothing.
							if(is_more){
								if(searchResultList!=null){
									setDataMore(getActivity(), searchResultList);
								}
							}else{
								if(searchResultList!=null&&searchResultList.size()>0){
									setDatas(getActivity(), searchResultList);
								}
							}
						}
					}else{
						//暂无结果
						showNoResult();
					}
				}else{
					//加载失败
					showLoadFail(keyword);
				}
			}
		});
	}

	/**
	 * 显示所有与关键字相关的聊天会话
	 *
	 * @param context
	 * @param data
	 */
	public void setDataMore(Context context, List<GroupData> data) {
		// Appends a bold title for each section and one inflated row per entry, picking icon, hint
		// and avatar by conversationType. Rows are only appended, so the caller must clear
		// mSearchListView first, as startSearch does.
		for (GroupData gd : data) {
			TextView tv = getTitleTextView(gd.name);
			mSearchListView.addView(tv);
			for (final UiSearchData data1 : gd.datas) {

				LinearLayout ll_message = (LinearLayout) LayoutInflater.from(
						context).inflate(
						R.layout.chat_mess_search_item, null);
				final ContactViewHolder viewHolder = new ContactViewHolder();
				viewHolder.tvNickName = (TextView) ll_message
						.findViewById(R.id.tv_nick);
				viewHolder.ivHead = (HeadRightAngleThirtySixImageView) ll_message
						.findViewById(R.id.image_item_avatar_iv);
				viewHolder.tvHint = (TextView) ll_message
						.findViewById(R.id.tv_content);
				viewHolder.tvRemarkName = (TextView) ll_message
						.findViewById(R.id.tv_remarkname);
				viewHolder.tvRemarkName.setVisibility(View.GONE);

				// The hint line is shown only when the fragment's chat_type is 5.
				if (chat_type == 5) {
					viewHolder.tvHint.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvHint.setVisibility(View.GONE);
				}

				viewHolder.tvNickName.setText(data1.line1);

				// Secret and private chats get the secret-chat icon at the right of the name.
				// setCompoundDrawables needs explicit bounds, hence setBounds to the drawable's
				// minimum size; other rows clear any compound drawable.
				if ("secret".equals(data1.conversationType) || "private".equals(data1.conversationType)) {

					Drawable drawable = context.getResources().getDrawable(R.drawable.chat_secret_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					viewHolder.tvNickName.setCompoundDrawables(null, null,
							drawable, null);
					viewHolder.tvNickName
							.setCompoundDrawablePadding(
									28);
				} else {
					viewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}

				// One message shows line2; several show the count string, so 3 messages fill the
				// hint with "3". Enterprise rows have msgs null and keep the inflated text.
				if (data1.msgs != null) {
					if (data1.msgs.size() == 1) {
						viewHolder.tvHint.setText(data1.line2);
					} else if (data1.msgs.size() > 1) {
						String hint = context.getResources().getString(
								R.string.chat_session_search_msg_hint,
								data1.msgs.size() + "");
						viewHolder.tvHint.setText(hint);
					}
				}
				String avatarUrl = data1.headUrl;
				// The placeholder is switched to the secret group image before the ImageData below
				// copies headResId.
				if ("secret".equals(data1.conversationType)) {// 设置私密聊天的头像
					data1.headResId = R.drawable.photo_default_secret_group_chat;
				}
				// Both branches load headUrl, with headResId as the fallback image.
				if ("secret".equals(data1.conversationType) || "room".equals(data1.conversationType)) {
					ImageData image = new ImageData();
					image.url = data1.headUrl;
					image.downloadUrl = image.url;
					image.resId = data1.headResId;
					image.needCookie = true;
					if (viewHolder.ivHead != null) {
						viewHolder.ivHead.loadImage(image);
					}
				} else {
					ImageData image = new ImageData();
					image.url = avatarUrl;
					image.downloadUrl = image.url;
					image.resId = data1.headResId;
					image.needCookie = true;
					if (viewHolder.ivHead != null) {
						viewHolder.ivHead.loadImage(image);
					}
				}
				
				ll_message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CrashTrail.getInstance().onClickEventEnter(view, EnterpriseSearchFragment.class);
						// Enterprise rows (chatType 1) open ChatActivity directly. Other rows open
						// ChatActivity when lastMessId is 0, jump to the single message's creation
						// time when there is one, or open the detail list with queryFiter and the
						// Gson JSON of showCotents when there are several.
						if (data1.chatType != 1) {
							if (data1.lastMessId == 0) {
								ChatActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.headUrl, data1.uid, false);
							} else {
								if (data1.msgs.size() == 1) {
										ChatActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.headUrl, data1.uid, data1.msgs.get(0).getMsgCreateCST());
								} else if (data1.msgs.size() > 1) {
									String showCotent = new Gson().toJson(data1.showCotents);
									MessSearchDetailListActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.lastMessId, data1.headUrl, data1.uid, data1.headResId,queryFiter,showCotent);
								}
							}
						} else {
                            ChatActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.headUrl, data1.uid, false);
						}
					}
				});
				// 如果没有头像则从网络获取
				if (("secret".equals(data1.conversationType) || "room".equals(data1.conversationType))&& TextUtils.isEmpty(data1.headUrl)) {
					// 创建和设置群头像展示或从服选头像(可以异步)
					handleGroupAvatar(data1.jid, data1.ownerId, ll_message);
				}
				mSearchListView.addView(ll_message);
			}
		}
		// With no children the error panel replaces the scroll view, otherwise the scroll view is
		// shown.
		if(mSearchListView.getChildCount() == 0){
			errorView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
		}else{
			errorView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Section title: full width, 30dp high, 20dp left padding, bold black 16sp text on white.
	 */
	private TextView getTitleTextView(String s) {
		TextView tv = new TextView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(30));
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setPadding(CommScreenUtil.dp2px(20), 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(params);
		tv.setText(s);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextSize(16);
        tv.setBackgroundColor(Color.WHITE);
		return tv;
	}

	/**
	 * 显示相关聊天会话
	 * 
	 * @param context
	 * @param data
	 */
	public void setDatas(Context context, List<GroupData> data) {
		// Renders rows with no section titles and takes the avatar from headUrl only. Unlike
		// setDataMore it leaves the error panel and scroll view untouched, and every group or
		// secret row requests a composed avatar even when headUrl is set.
		for (GroupData gd : data) {
			int chattype = gd.chatType;
			int msgCount = 0;
            // A section with null datas renders no rows instead of failing.
            if (gd.datas == null) {
                msgCount = 0;
            } else {
                msgCount = gd.datas.size();
            }
			PALog.i("shijian....", "33333...." + System.currentTimeMillis());
			for (int i = 0; i < msgCount; i++) {
				final UiSearchData data1 = gd.datas.get(i);
				LinearLayout ll_message = (LinearLayout) LayoutInflater.from(
						context).inflate(
								R.layout.chat_mess_search_item, null);
				final ContactViewHolder viewHolder = new ContactViewHolder();
				viewHolder.tvNickName = (TextView) ll_message
						.findViewById(R.id.tv_nick);
				viewHolder.ivHead = (HeadRightAngleThirtySixImageView) ll_message
						.findViewById(R.id.image_item_avatar_iv);
				viewHolder.tvHint = (TextView) ll_message
						.findViewById(R.id.tv_content);
				viewHolder.tvRemarkName = (TextView) ll_message
						.findViewById(R.id.tv_remarkname);
				viewHolder.tvRemarkName.setVisibility(View.GONE);
				viewHolder.tvNickName.setText(data1.line1);
				viewHolder.tvHint.setText(data1.line2);
				String avatarUrl = data1.headUrl;
				ImageData image = new ImageData();
				image.url = avatarUrl;
				image.downloadUrl = image.url;
				image.resId = data1.headResId;
				image.needCookie = true;
				if (viewHolder.ivHead != null) {
					viewHolder.ivHead.loadImage(image);
				}
				ll_message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CrashTrail.getInstance().onClickEventEnter(view, EnterpriseSearchFragment.class);
						// Enterprise rows log a "contact" event and open PersonInfoActivity by
						// userInfoId. Other rows log "chat record" for type 5 or "group chat"
						// otherwise, then route by lastMessId and message count; a secret chat
						// with one message opens without jumping to it.
						if (data1.chatType != 1) {
							if (data1.chatType == 5) {
								MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_chat_record));
							}else{
								MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_groupchat));
							}
							if (data1.lastMessId == 0) {
								ChatActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.headUrl, data1.uid, false);
							} else {
								if (data1.msgs.size() == 1) {
									if ("secret".equals(data1.conversationType)) {
                                        ChatActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.headUrl, data1.uid, false);
									} else {
										ChatActivity.actionStart(getActivity(), data1.jid, data1.conversationType, String.valueOf(data1.line1), data1.headUrl, data1.uid, data1.msgs.get(0).getMsgCreateCST());
									}
								} else if (data1.msgs.size() > 1) {
									PersonInfoActivity.actionStart(getActivity(),data1.userInfoId);
								}
							}
						} else {
							// 跳转到联系人
							MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_contact));
							PersonInfoActivity.actionStart(getActivity(),data1.userInfoId);
						}

					}
				});
				// 群聊或私密聊天需要生成群头像
				if ("secret".equals(data1.conversationType)
						|| ("room".equals(data1.conversationType))) {
					// 创建和设置群头像展示或从服选头像(可以异步)
					handleGroupAvatar(data1.jid, data1.ownerId, ll_message);
				}
				mSearchListView.addView(ll_message);
			}
		}
	}

	/**
	 * holder view
	 */
	private static class ContactViewHolder {
		/**
		 * Holds a row's views only while that row is set up; it is not attached to the view.
		 */
		public TextView tvNickName;
		public TextView tvRemarkName;
		public HeadRightAngleThirtySixImageView ivHead;
		public TextView tvHint;
	}


	/**
	 * Receives the row view given to executeOneGroupForView, so each result reaches its own row
	 * even with many tasks pending. runOnUiThread runs at once on the UI thread or is posted
	 * there, and results are dropped once the fragment is detached; photo_default_group is the
	 * fallback image.
	 */
	private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

		@Override
		public void onFinished(String jid, final String avatar, final View view) {
			if (view != null) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HeadRightAngleThirtySixImageView ivHead = (HeadRightAngleThirtySixImageView) view
								.findViewById(R.id.image_item_avatar_iv);
						String avatarUrl = avatar;
						ImageData image = new ImageData();
						image.url = avatarUrl;
						image.downloadUrl = image.url;
						image.resId = R.drawable.photo_default_group;
						image.needCookie = true;
						if (ivHead != null) {
							ivHead.loadImage(image);
						}
					}
				});

			}
		}
	};

	/**
	 * Starts one avatar task per row, carrying the row view so onFinishListener can find that
	 * row's avatar.
	 */
	private void handleGroupAvatar(String jid, String ownerId, View v) {

		new CreateSquareAvatarTask(getActivity(),
				1L, jid,
				ownerId, onFinishListener)
				.executeOneGroupForView(v);
	}

	private class SearchGroupTask extends
			MoAsyncTask<String, Void, List<GroupData>> {
		private String userName;
		private Context context;

		public SearchGroupTask(MoAsyncTask.Tracker tracker,
				Context context, String userName) {
			super(tracker);
			this.context = context;
			this.userName = userName;
		}

		@Override
		protected void onSuccess(List<GroupData> result) {
			if (getActivity() != null) {
				isGroupSearchFinished = true;
				if(searchResultList!=null){
					searchResultList.clear();
				}
				searchResultList.addAll(result);
				if (isGroupSearchFinished ) {
					if(is_more){
						if(searchResultList!=null){
							setDataMore(context, searchResultList);
						}
					}else{
						if(searchResultList!=null&&searchResultList.size()>0){
							setDatas(context, searchResultList);
						}
					}
				}
			}
		}

		@Override
		protected List<GroupData> doInBackground(String... params) {
			return new ArrayList<GroupData>();
		}
	}

	private static class UiSearchData {
		/**
		 * A row's name is line1, either a plain String or a SpannableStringBuilder with
		 * highlighted matches; msgs, lastMessId and showCotents steer navigation from
		 * message-search rows.
		 */
		public static final int TYPE_GROUP = 2;

		String uid;
		String jid;
		int headResId;
		String status;
		int chatType;
		boolean encrypted;
		CharSequence line1;
		CharSequence line2;
		String time;
		String headUrl;
		String ownerId;
		String keyword;
		String conversationType;
		int lastMessId;

		/**
		 * Copied unchanged from EnterpriseInfo.deptManager.
		 */
		public int deptManager;

		List<BaseChatMessage> msgs;
		List<ChatSearchDetailResultBean> showCotents;

        /**
         * 个人信息ID
         */
        String userInfoId;

        /**
         * 高级管理员
         */
        private boolean seniorManager;

	}

	private static class GroupData {
		String name;
		int chatType;
		/**
		 * Starts empty; the result callback replaces it with the row list it built.
		 */
		List<UiSearchData> datas = new ArrayList<UiSearchData>();

	}

	@Override
	public void onDestroy() {
		// The task is cancelled before super.onDestroy tears the fragment down.
		cancelTasks();
		super.onDestroy();
	}

	/**
	 * 加载框
	 */
	private void showDialog(){
        // Skipped when detached or finishing, since showing a dialog needs a live activity window.
        // A new dialog is made only if none is showing, so back-to-back searches do not stack
        // dialogs.
        if(getActivity()!=null && !getActivity().isFinishing()) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.contact_searching));
                loadingDialog.show();
            }
        }
	}
	/**
	 * 加载框消失
	 */
	private void dismissDialog(){
        // Skipped when the activity is gone or finishing; otherwise it hides the dialog only if
        // one is showing.
        if(getActivity()!=null && !getActivity().isFinishing()) {
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
	}
}
