/*
 * Lets the user pick friends from a contact list. A loader reads the friend table, leaves out the
 * signed-in user, and sorts the rest into a list with a letter index. The search field filters
 * that list in a background task. Tapping a row adds it to or removes it from mUiContact. Changes
 * to mUiContact are mirrored as avatar chips in mTopLinearLayout, matched by a tag holding the
 * user name or nickname, and refeashSearchView then updates the confirm button and the widths of
 * the chip strip and search field. onCreate runs initDatas before initView because initDatas
 * creates the adapter and selection list that the views bind to. Subclasses adjust behaviour
 * through hooks such as initBusinessDatas, confirmContact, isMax, checkVCard, getMinSelect and
 * needSelectMe.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.base.basemo.MyLinearLayout;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.commons.utils.Utility;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.garnonia.mo.client.module.mofriend.activity.FaceToFaceGroupPassword;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.widgets.views.MySideBar;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.dao.FriendsColumns;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择好友
 */
@Instrumented
public class SelectContactBaseActivity extends BackActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, MySideBar.OnTouchingLetterChangedListener {
	/**
	 * Loader id passed to initLoader. Loader ids and activity request codes are separate, so
	 * sharing the value with REQUEST_CODE_CONTACT_ADD_FRIENDS does not clash.
	 */
	protected static final int LOADER_FRIEND = 0x01;
	/**
	 * Read from the intent and defaulted to "no_limit". The value "5" switches titles, the notice
	 * and event labels to the private variant; "limit" is checked separately in onClickClose and
	 * onClickRightEventSend.
	 */
	protected String chatType;
	/**
	 * The only request code that onActivityResult acts on; any other code falls through to the
	 * default branch.
	 */
	public static final int REQUEST_CODE_ADD_FRIENDS = 0x00;

	/** 通讯录请求 */
	public static final int REQUEST_CODE_CONTACT_ADD_FRIENDS = 0x01;
	public static final int REQUEST_CODE_VIDEO_MEETING_ADD_FRIENDS = 0x02;
	public static final String EXTRA_CHAT_TYPE = "chatType";
	/**
	 * Static, so it is shared by every instance. It is reset in onStart and chooses the enterprise
	 * address book event in onClickRightEventSend.
	 */
	public static boolean isEnterPriseAddress = false;
	/**
	 * Time of the last confirm tap that was accepted, used by the 800 ms debounce in onClickRight.
	 */
	private long lastClickTime = 0;

	/**
	 * Set to 1 in initDatas and handed to FriendsLoader when the loader is created.
	 */
	public long mAccountId;

	/**
	 * Result code from the child screen asking this screen to merge the returned selection and
	 * confirm at once.
	 */
	public static int RESULT_CONFIRM = 7;
	/**
	 * Current selection in tap order. The delete key removes the last entry, and the confirm label
	 * shows its size.
	 */
	protected ArrayList<UiSelectContactData> mUiContact;
	protected EditText mSearchET;
	protected MySideBar sideBar;
	protected ListView mListView;
	public static boolean isAllJid = true;

	protected CommonProgressDialog progressDialog;
	protected SelectContactAdapter adapter;
	protected MyLinearLayout face2FaceContainer;
	/**
	 * Maps a category letter to the first list position of that category. It is replaced by each
	 * loader result and each search result, and the side bar reads it.
	 */
	public Map<String, Integer> indexMaps = new HashMap<>();
	/**
	 * Full friend list from the last loader delivery; null until the first one arrives. Clearing
	 * the search restores the list from here, and search reads it through getList.
	 */
	protected UiData mData;
	protected View sideBarView;
	protected LinearLayout mTopLinearLayout;
	protected HorizontalScrollView hScrollView;
	/**
	 * 15dp in pixels, used as the left margin of each chip in addToTopLinearLayout.
	 */
	protected int margin;
	/**
	 * Selections gathered on confirm and from RESULT_CONFIRM results. Duplicates are skipped using
	 * equals, and the list is cleared only by deleteUselessData.
	 */
	protected ArrayList<UiSelectContactData> mselectMember = new ArrayList<>();
	protected String mSelfUmId;
	/**
	 * Groups the running QueryFriendTask instances so onDestroy can cancel them together.
	 */
	protected MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	private ImageView deleteIv;
	private MyLinearLayout myEnterpriseAddressContainer;
	private MyLinearLayout myOrganisationContainer;
	/**
	 * Shared with the adapter. When needSelectMe is true, it also receives an entry for the
	 * signed-in user.
	 */
	protected ArrayList<UiSelectContactData> mMSelectGroupDataList;
	private TextView sideBarText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_contact_paec);
		// Null leaves mSelfUmId null. An empty name is replaced by the fixed fallback id, so that
		// the self entry always has some user name.
		String username = PMDataManager.getInstance().getUsername();

		if (username != null) {
			mSelfUmId = TextUtils.isEmpty(username)? "10086" : username;
		}
		

		// Order matters: initDatas builds mUiContact and the adapter, and initView then binds them
		// to the list and reads the selection size.
		initHeader();
		initDatas();

		initView();
		initShowNoticeView();
	}

	@Override
	protected void onStart() {
		// Reset on every start, so the enterprise address book event is sent only if the flag is
		// set again after this point.
		isEnterPriseAddress = false;
		setTitle(getResources().getString(getCurrentTitleId()));

		// Shows the OK text followed by the selection count; with two selected it ends in "(2)".
		setRightText(this.getString(R.string.meeting_delete_ok) + "(" + mUiContact.size() + ")");
		setRightTextVisibility(View.VISIBLE);
		super.onStart();
	}

	protected void loadFriendList(){
		// initLoader reuses an existing loader with the same id instead of restarting it, so
		// calling this again does not reload. Results reach mData through FriendsLoaderCallback.
		getLoaderManager().initLoader(LOADER_FRIEND, null, new FriendsLoaderCallback());
	
	}

	@Override
	protected void onDestroy() {
		// Cancels pending searches so none of them update the views of a destroyed screen.
		tracker.cancellAllInterrupt();
		super.onDestroy();
	}

	private void initDatas() {
		mAccountId = 1;
		chatType = getIntent().getStringExtra(EXTRA_CHAT_TYPE);
		// A missing or empty extra becomes "no_limit", so later string comparisons never see null.
		chatType = TextUtils.isEmpty(chatType) ?"no_limit":chatType;

		mUiContact = new ArrayList<UiSelectContactData>();

		isAllJid = true;

		// The list is created only when still null, so a list assigned earlier, for example by a
		// subclass field, is kept.
		if (mMSelectGroupDataList == null) {
			mMSelectGroupDataList = new ArrayList<UiSelectContactData>();
		}

		// The adapter is built before initBusinessDatas, so that hook can already use it.
		adapter = new SelectContactAdapter(this, mMSelectGroupDataList, mUiContact);
		initBusinessDatas();
		// The self entry carries only a user name. The duplicate check depends on how
		// UiSelectContactData implements equals.
		if (needSelectMe()) {
			UiSelectContactData uiSelectContactData = new UiSelectContactData();
			FriendsContact friendsContactPaec = new FriendsContact();

			friendsContactPaec.setUsername(mSelfUmId);
			uiSelectContactData.fc = friendsContactPaec;

			if(!mMSelectGroupDataList.contains(uiSelectContactData)){
				mMSelectGroupDataList.add(uiSelectContactData);
			}
		}

	}

	protected boolean needSelectMe() {
		return true;
	}

	/**
	 * 初始化业务数据
	 */
	public void initBusinessDatas() {

	}

	private void initShowNoticeView() {
		// An inflated ViewStub is removed from the view tree, so the null check skips inflating a
		// second time.
		if ("5".equals(chatType)) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.select_contact_private_notice);
			if (viewStub != null) {
				viewStub.inflate();
			}
			TextView privateNoticeTv = (TextView) findViewById(R.id.contact_private_notice);
			privateNoticeTv.setText(ChatUtil.getChatLimitNotify(R.string.contact_secrct_noticetxt));

		}
	}

	protected int getCurrentTitleId() {
		int titleId = "5".equals(chatType) ? R.string.im_select_contact_secrct : R.string.im_select_contact;
		return titleId;
	}

	// title
	private void initHeader() {

		// The cancel button replaces the back arrow; closing the screen goes through onClickClose.
		setCancleVisibility(View.VISIBLE);
		setLeftVisibility(View.GONE);

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.contact_list);

		mListView.setOnItemClickListener(this);
		deleteIv = (ImageView) findViewById(R.id.icon_delete);
		// The footer is added before setAdapter, because older ListView versions reject footers
		// added after an adapter is set.
		ViewStub footerView = new ViewStub(this);
		mListView.addFooterView(footerView);
		mListView.setAdapter(adapter);

		mSearchET = (EditText) findViewById(R.id.person_search_select_et);
		mTopLinearLayout = (LinearLayout) findViewById(R.id.ll_selected_contacts);
		margin = DensityUtil.dip2px(this, 15);
		hScrollView = (HorizontalScrollView) findViewById(R.id.hs_contact_scrollView);
		sideBarView = findViewById(R.id.main_side_bar_container);
		sideBarText = (TextView) findViewById(R.id.main_side_bar_text);
		sideBar = (MySideBar) findViewById(R.id.main_contact_side_bar);
		sideBar.setOnTouchingLetterChangedListener(this);
		mSearchET.addTextChangedListener(this);
		deleteIv.setOnClickListener(this);
		// When the search text is empty, the delete key removes the most recent selection together
		// with its chip. Returning false lets the EditText handle the key as usual.
		mSearchET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						if (mSearchET.getText().length() <= 0) {
							int size = mUiContact.size() - 1;
							if (size >= 0) {
								UiSelectContactData uiSelectContact = mUiContact.get(size);
								removeTopLinearLayout(uiSelectContact);
								mUiContact.remove(uiSelectContact);
								adapter.notifyDataSetChanged();
								refeashSearchView();
							}
						}

						break;
					}
				}
				return false;
			}
		});

		// Initial state of the confirm button. The threshold here is a fixed one, whereas
		// refeashSearchView uses getMinSelect.
		if (mUiContact.size() < 1) {
			setRightTextEnabled(false);
			onRightTextClick(false);
			PALog.d("color", "22gray");
		} else {
			onRightTextClick(true);
			setRightTextEnabled(true);
			PALog.d("color", "22yellow");
		}

		initBusinessView();
	}

	protected void initBusinessView() {

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with the list as parent so it gets layout params, but not attached;
		// addHeaderView attaches it. The organisation row starts hidden and appears once the
		// search text is cleared.
		View headerView = inflater.inflate(R.layout.select_contact_friend_layout, mListView, false);
		face2FaceContainer = (MyLinearLayout) headerView.findViewById(R.id.ll_group_facetoface);
		face2FaceContainer.setOnClickListener(this);
		headerView.findViewById(R.id.tv_my_enterprise_address).setOnClickListener(this);
		headerView.findViewById(R.id.tv_my_organisation).setOnClickListener(this);
		myEnterpriseAddressContainer = (MyLinearLayout) headerView.findViewById(R.id.ll_my_enterprise_address_container);
		myOrganisationContainer = (MyLinearLayout) headerView.findViewById(R.id.ll_my_organisation_container);
		myOrganisationContainer.setVisibility(View.GONE);
		mListView.addHeaderView(headerView);
	}

	/**
	 * 更新已选人数的label
	 */
	protected void refeashSearchView() {
		// The button is enabled once the selection reaches getMinSelect; with the default minimum
		// of 1, one selected contact is enough.
		if (mUiContact.size() < getMinSelect()) {
			setRightTextEnabled(false);
			onRightTextClick(false);
			PALog.d("color", "11gray");
		} else {
			onRightTextClick(true);
			setRightTextEnabled(true);
			PALog.d("color", "11yellow");
		}
		setRightText(this.getString(R.string.meeting_delete_ok) + "(" + mUiContact.size() + ")");
		setRightTextVisibility(View.VISIBLE);
		// The strip is sized from the chips using a 10dp spacing, and the search field takes the
		// rest of the screen width, so the two share one row.
		int space = DensityUtil.dip2px(this, 10.0f);
		int width = getScrollViewWidth(mTopLinearLayout, space);
		int searchEditWidth = Tools.getScreenWidth(this) - width;
		// 上方滚动头像的最大宽度
		setViewWidth(hScrollView, width);
		setViewWidth(mSearchET, searchEditWidth);
	}

	/**
	 * Estimates the strip width from the last chip alone and assumes every chip has that width.
	 * With no chips the result is just the margin.
	 */
	protected int getScrollViewWidth(LinearLayout linearLayout, int margin) {
		int retVal = 0;
		int size = linearLayout.getChildCount();
		int maxWidth = Tools.getScreenWidth(this);

		if (size > 0) {
			// measure(0, 0) passes UNSPECIFIED for both dimensions, which gives the chip's natural
			// size even before layout.
			View view = linearLayout.getChildAt(size - 1);
			view.measure(0, 0);
			retVal = view.getMeasuredWidth();
		}

		int itemWidth = retVal + margin;

		retVal = margin + itemWidth * size;
		// The width is capped at the screen width minus 15dp. For example, with maxw 1035, margin
		// 20 and itemWidth 120, ten chips would need 1220, so the width becomes 1035 - (1015 %
		// 120) = 980, which is exactly eight whole chips.
		int maxw = maxWidth - DensityUtil.dip2px(this, 15);
		// Trimming to whole chips keeps a partly visible avatar from showing at the edge.
		if (retVal > maxw) {
			// 截到整数个头像的宽度
			retVal = maxw - (maxw - margin) % itemWidth;
		}
		return retVal;
	}

	protected void setViewWidth(View view, int measuredWidth) {
		// The view must already have layout params, which holds for views inflated from the
		// layout.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = measuredWidth;
		view.setLayoutParams(params);
	}

	/**
	 * Uses the same key as the chip tag: the user name, or the nickname when the user name is
	 * empty. Only the first matching chip is removed, and null data does nothing.
	 */
	protected void removeTopLinearLayout(UiSelectContactData data) {
		if (data != null) {
			int size = mTopLinearLayout.getChildCount();
			for (int i = 0; i < size; i++) {
				View linearLayout = mTopLinearLayout.getChildAt(i);
				String holdUserName = (String) linearLayout.getTag();
				String dataUserName = data.fc.getUserName();
				if (TextUtil.isEmpty(data.fc.getUserName()) && !TextUtil.isEmpty(data.fc.getNickname())) {
					dataUserName = data.fc.getNickname();
				}
				if (holdUserName != null 
						&& !TextUtil.isEmpty(dataUserName) 
						&& dataUserName.equals(holdUserName)) {
					mTopLinearLayout.removeView(linearLayout);
					break;
				}
			}
		}
	}

	protected void addToTopLinearLayout(final UiSelectContactData uiContact) {
		View ll_group_contact_detail = getSelectItemView(uiContact);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = margin;
		// The scroll is posted so that it runs after the next layout, when the new chip is counted
		// in the scroll range.
		mTopLinearLayout.addView(ll_group_contact_detail, params);
		// 选择添加自动滚动
		hScrollView.post(new Runnable() {
			@Override
			public void run() {
				hScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	@SuppressLint("InflateParams")
	protected View getSelectItemView(final UiSelectContactData uiContact) {
		// Inflated without a parent; its layout params come from addToTopLinearLayout.
		View ll_group_contact_detail = getLayoutInflater().inflate(R.layout.contact_bottom_add_groupchat_item, null);
		HeadRoundAngleImageView iv_contact_bottom_selected = (HeadRoundAngleImageView) ll_group_contact_detail.findViewById(R.id.iv_contact_bottom_selected);
		TextView tv_name = (TextView) ll_group_contact_detail.findViewById(R.id.tv_name);
		
		// This tag is the key that removeTopLinearLayout looks for.
		ll_group_contact_detail.setTag(TextUtils.isEmpty(uiContact.fc.getUserName())?uiContact.fc.getNickname():uiContact.fc.getUserName());
		if (tv_name != null) {
			if (!TextUtil.isEmpty(uiContact.display)) {
				tv_name.setText(uiContact.display);
			} else {
				tv_name.setText(uiContact.fc.getUserName());
			}
		}
		// The avatar loads from the URL and falls back to the resource id; the request is sent
		// with cookies.
		ImageData img = new ImageData();
		img.url = uiContact.headImageUrl;
		img.downloadUrl = img.url;
		img.resId = uiContact.headImageResId;
		img.needCookie = true;
		if (iv_contact_bottom_selected != null) {
			iv_contact_bottom_selected.loadImage(img);
		}
		
		// Tapping a chip deselects the contact. It is removed from the selection by equals and the
		// chip view is removed directly.
		ll_group_contact_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, SelectContactBaseActivity.class);
				mUiContact.remove(uiContact);
				mTopLinearLayout.removeView(v);
				refeashSearchView();
				adapter.notifyDataSetChanged();
			}
		});
		return ll_group_contact_detail;
	}

	@Override
	public void onClickRight(View v) {
		// Taps within 800 ms of the last accepted tap are ignored without updating lastClickTime.
		// Taps at 1000, 1500 and 1850 ms accept the first and third.
		long id = Calendar.getInstance().getTimeInMillis();

		if (id - lastClickTime < 800) {
			return;
		}
		lastClickTime = id;
		// Order: send analytics, copy the selection into mselectMember, run the confirmContact
		// hook, then the base class handling.
		onClickRightEventSend();
		initClickData();
		confirmContact();
		super.onClickRight(v);
	}

	@Override
	public void onClickClose(View v) {
		// The close event uses the private chat label only when chatType is "limit".
		if ("limit".equals(chatType)) {
			MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_privatechat), getString(R.string.labelid_rightadd_privatechat_cancel));
		} else {
			MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_addgroup), getString(R.string.labelid_rightadd_addgroup_cancel));
		}
		finish();
	}

	public void deleteUselessData() {
		mselectMember.clear();

	}

	/**
	 * Appends the current selection in order and skips entries already present by equals.
	 */
	protected void initClickData() {
		for (int i = 0; i < mUiContact.size(); i++) {
			UiSelectContactData uiSelectContact = mUiContact.get(i);
			if (!mselectMember.contains(uiSelectContact)) {
				mselectMember.add(uiSelectContact);
			}
		}
	}

	protected void confirmContact() {

	}

	private void onClickRightEventSend() {
		if ("limit".equals(chatType)) {
			if (isEnterPriseAddress) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_enterprise_addressbook), getString(R.string.labelid_enterprise_finish));
			} else {
				String createSingleOrGroupLabid = "";
				// Exactly one selected contact counts as a single chat; zero or several count as a
				// group chat.
				if (mUiContact.size() == 1) {
					createSingleOrGroupLabid = getString(R.string.labelid_rightadd_privatechat_create_singlechat);
					MoTCAgent.onEvent(this,
							getString(R.string.eventid_rightadd_privatechat),
							getString(R.string.labelid_rightadd_privatechat_create_singlechat));
				} else {
					createSingleOrGroupLabid = getString(R.string.labelid_rightadd_privatechat_create_groupchat);
					MoTCAgent.onEvent(this,
									getString(R.string.eventid_rightadd_privatechat),
									getString(R.string.labelid_rightadd_privatechat_create_groupchat));
				}

				MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_privatechat), getString(R.string.labelid_rightadd_privatechat_sure));

				// The extra event with the parameter map is sent only when MoTCAgent provides a
				// map.
				ArrayMap<String, Object> map = MoTCAgent.getTyMap();
				if (map != null) {
					MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_privatechat), createSingleOrGroupLabid, map);
				}
			}
		} else {
			if (isEnterPriseAddress) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_enterprise_addressbook), getString(R.string.labelid_enterprise_finish));
			} else {
				// 确定添加
				MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_addgroup), getString(R.string.labelid_rightadd_addgroup_sure));
			}
		}
	}

	/**
	 * The checkbox is toggled first, and its new state decides whether the tap adds or removes the
	 * contact.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, SelectContactBaseActivity.class);
		SelectContactAdapter.ViewHolder holder = (SelectContactAdapter.ViewHolder) view.getTag();
		if (holder != null && holder.selectBtn != null) {
			holder.selectBtn.toggle();
		}

		// The item is read through the list's own adapter, whose positions include the header.
		// Header and footer rows return null there, which ends the tap.
		UiSelectContactData uiSelectContact = (UiSelectContactData) parent.getAdapter().getItem(position);
		if (uiSelectContact == null) {
			return;
		}

		// Entries the adapter reports as already added, or with Type 1, get a disabled button and
		// are not changed.
		if (holder != null && adapter.isAdded(uiSelectContact) && holder.selectBtn != null || uiSelectContact.Type == 1) {
			holder.selectBtn.setEnabled(false);
			holder.selectBtn.setClickable(false);
			return;
		} else {

			if (holder != null && holder.selectBtn != null && holder.selectBtn.isChecked()) {
				if ("5".equals(chatType)) {
					MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_privatechat), getString(R.string.labelid_rightadd_privatechat_select_contact));
				}else {
					MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_addgroup), getString(R.string.labelid_rightadd_addgroup_select_contact));
				}
				// checkVCard can take over the tap after the event is logged. isMax undoes the
				// toggle and stops.
				if (checkVCard(uiSelectContact)) {
					return;
				}
				if (isMax()) {
					holder.selectBtn.setChecked(false);
					return;
				}
				PALog.d("SelectContactBaseActivity", "before mUiContact add size : " + mUiContact.size() + "---" + uiSelectContact);
				mUiContact.add(uiSelectContact);
				PALog.d("SelectContactBaseActivity", "after mUiContact add size : " + mUiContact.size() + "---" + uiSelectContact);
				addToTopLinearLayout(uiSelectContact);
			} else {
				PALog.d("SelectContactBaseActivity", "before mUiContact  remove size : " + mUiContact.size() + "---" + uiSelectContact);
				// Removes by exact jid match, from the end; entries with an empty jid never match
				// and stay selected.
				for (int i = mUiContact.size() - 1; i >= 0; i--) {
					if (!TextUtils.isEmpty(mUiContact.get(i).jid) && !TextUtils.isEmpty(uiSelectContact.jid) && mUiContact.get(i).jid.equals(uiSelectContact.jid)) {
						mUiContact.remove(i);
					}
				}
				PALog.d("SelectContactBaseActivity", "after mUiContact  remove size : " + mUiContact.size() + "---" + uiSelectContact);
				// The chip is matched by user name or nickname, not by jid.
				removeTopLinearLayout(uiSelectContact);
			}
			// Clearing the search fires afterTextChanged with empty text, which restores the full
			// list from mData before the refresh.
			mSearchET.getText().clear();
			refeashSearchView();
			adapter.notifyDataSetChanged();
		}
	}
	

	
	/**
	 * Default hook: returning true would end the tap without adding the contact.
	 */
	protected boolean checkVCard(UiSelectContactData uiSelectContact) {
	    return false;
    }

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v,SelectContactBaseActivity.class);
		int id = v.getId();
		switch (id) {
		case R.id.icon_delete:
			// The search is cleared only when it holds text, so clearing does not fire a needless
			// text change.
			if (!TextUtil.isEmpty(mSearchET.getText().toString()) && mSearchET.getText().length() > 0) {
				mSearchET.getText().clear();
			}

			break;

		case R.id.tv_my_enterprise_address:
			showEnterpriseAddressBook();
			break;
		case R.id.tv_my_organisation:
			showMyOrganise();
			break;

		case R.id.ll_group_facetoface:
			if ("5".equals(chatType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_privatechat), getString(R.string.face_to_face));
			}else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_addgroup), getString(R.string.face_to_face));
			}
			MoTCAgent.onEvent(this, getString(R.string.address_search), getString(R.string.face_to_face));
			// The current chatType is passed on to the face-to-face screen.
			Intent intent = new Intent(this, FaceToFaceGroupPassword.class);
			intent.putExtra(EXTRA_CHAT_TYPE, chatType);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Empty hook for the organisation entry in the header.
	 */
	protected void showMyOrganise() {


	}

	/**
	 * Empty hook for the enterprise address book entry in the header.
	 */
	protected void showEnterpriseAddressBook() {


	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs on every edit. Non-empty text logs an event, hides the header containers and starts a
	 * new parallel search with the trimmed text; onSuccess drops results that no longer match.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			if ("5".equals(chatType)) {
				MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_privatechat), getString(R.string.labelid_rightadd_privatechat_serch));
			}else {
				MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_addgroup), getString(R.string.labelid_rightadd_addgroup_serch));
			}
			deleteIv.setVisibility(View.VISIBLE);
			UiUtilities.setVisibilitySafe(myEnterpriseAddressContainer, View.GONE);
			UiUtilities.setVisibilitySafe(myOrganisationContainer, View.GONE);
			new QueryFriendTask(tracker, this.getApplicationContext()).executeParallel(s.toString().trim());
		} else {
			// Empty text shows the organisation row again. If loading has finished, it restores
			// the full list and its index.
			deleteIv.setVisibility(View.GONE);
			UiUtilities.setVisibilitySafe(myEnterpriseAddressContainer, View.GONE);
			UiUtilities.setVisibilitySafe(myOrganisationContainer, View.VISIBLE);
			if (mData != null) {
				adapter.setData(mData.datas);
				indexMaps = mData.indexMaps;
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		
		// "?" jumps to the top and hides the letter bubble.
		if ("?".equals(s)) {
			mListView.setSelection(0);
			sideBarText.setText(null);
			UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
		} else {
			// A letter with no rows does not move the list, but the bubble still shows it.
			Integer i = indexMaps.get(s);
			if (i != null) {
				mListView.setSelection(i);
			}
			
			sideBarText.setText(s);
			UiUtilities.setVisibilitySafe(sideBarView, View.VISIBLE);
		}
	}

	/**
	 * Private chats, "5", use the secret group text for both tips.
	 */
	protected int getCreateGroupChatTips() {
		int  tips="5".equals(chatType)?R.string.loading_create_secrctgroup_tip:R.string.group_detail_joining;
		return tips;
	}

	protected int getCurrentCreateGroupProgressTips() {
		int  tips="5".equals(chatType)?R.string.loading_create_secrctgroup_tip:R.string.loading_create_group_tip;
		return tips;
	}

	/**
	 * The letter bubble is hidden when the finger leaves the side bar.
	 */
	@Override
	public void onTouchingLetterEnd() {
		UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
	}

	/**
	 * 获取已加载的好友数据
	 */
	public List<UiSelectContactData> getList() {
		// Called from QueryFriendTask on its background thread. It reads the loader's list
		// directly.
		return mData.datas;
	}

	/**
	 * Handles results for REQUEST_CODE_ADD_FRIENDS only. RESULT_OK can finish with a forwarded
	 * result or replace the selection; RESULT_CONFIRM merges, replaces and then confirms.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ADD_FRIENDS:
			// 确认添加
			if (resultCode == RESULT_OK) {
				// A missing extra reads as 0, which skips the 3, 4 and 7 branches.
				int tpye = data.getIntExtra("extra_type_key", 0);
				if (tpye == 3 || tpye == 4) {
					setResult(RESULT_OK, data);
					finish();
					return;
				} else if (tpye == 7) {
					String userName = data.getStringExtra("extra_username_key");
					String chatType = data.getStringExtra("extra_chattype_key");
					sendPublicCard(userName, chatType);
					return;
				}
				// A forwarded message takes priority over any returned selection and finishes the
				// screen with it.
				ForwardMessageBean forwardMessageBean = (ForwardMessageBean) data.getExtras().getSerializable("selectforwardmessage");
				if (forwardMessageBean != null) {
					Intent resultintent = new Intent().putExtra("selectforwardmessage", forwardMessageBean);
					setResult(RESULT_OK, resultintent);
					finish();
					return;
				}
				// Gson needs the TypeToken to rebuild a generic list. A null JSON string gives
				// null, and the branch is skipped.
				String json = data.getStringExtra("selectFriendsData");
				List<UiSelectContactData> addUniSelectFriendDataList = new Gson().fromJson(json, new TypeToken<ArrayList<UiSelectContactData>>() {
				}.getType());
				if (addUniSelectFriendDataList != null) {
					showNewAddFrientView(addUniSelectFriendDataList);
				}

			} else if (resultCode == RESULT_CONFIRM) {
				// The returned contacts are merged into mselectMember before the selection is
				// replaced, without duplicates by equals.
				String json = data.getStringExtra("selectFriendsData");
				List<UiSelectContactData> addUniSelectFriendDataList = new Gson().fromJson(json, new TypeToken<ArrayList<UiSelectContactData>>() {
				}.getType());
				if (addUniSelectFriendDataList != null) {
					for (int i = 0; i < addUniSelectFriendDataList.size(); i++) {
						UiSelectContactData uiSelectContact = addUniSelectFriendDataList.get(i);
						if (!mselectMember.contains(uiSelectContact)) {
							mselectMember.add(uiSelectContact);
						}
					}
				}
				if (addUniSelectFriendDataList != null) {
					showNewAddFrientView(addUniSelectFriendDataList);
				}
				// Simulates a tap on the confirm text, so the 800 ms debounce in onClickRight also
				// applies here.
				this.rightTextView.performClick();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Replaces the selection with the returned list. Current chips are removed first while
	 * mUiContact still names them, then new chips are added.
	 */
	protected void showNewAddFrientView(List<UiSelectContactData> addUniSelectFriendDataList) {
		List<UiSelectContactData> uniSelectFriendDataList = new ArrayList<UiSelectContactData>();
		// Before the loader finishes, the list stays empty and the branch that uses the default
		// avatar is taken.
		if (mData != null) {
			uniSelectFriendDataList = mData.datas;
		}
		int selectSize = mUiContact.size();
		for (int i = 0; i < selectSize; i++) {
			removeTopLinearLayout(mUiContact.get(i));
		}
		if (uniSelectFriendDataList != null) {
			if (uniSelectFriendDataList.size() == 0) {
				int size = addUniSelectFriendDataList.size();
				for (int i = 0; i < size; i++) {
					addUniSelectFriendDataList.get(i).headImageResId = R.drawable.ic_contact_head_search;
					addToTopLinearLayout(addUniSelectFriendDataList.get(i));
				}
			} else {
				// Avatars come from loaded entries with the same user name; comparisons with other
				// entries set the default head resource.
				int headerSize = addUniSelectFriendDataList.size();
				int selectedSize = uniSelectFriendDataList.size();
				for (int i = 0; i < headerSize; i++) {
					for (int j = 0; j < selectedSize; j++) {
						if (addUniSelectFriendDataList.get(i).fc.getUserName().equals(uniSelectFriendDataList.get(j).fc.getUserName())) {
							addUniSelectFriendDataList.get(i).headImageUrl = uniSelectFriendDataList.get(j).headImageUrl;
							addUniSelectFriendDataList.get(i).headImageResId = uniSelectFriendDataList.get(j).headImageResId;
						} else {
							addUniSelectFriendDataList.get(i).headImageResId = R.drawable.ic_contact_head_search;
						}
					}
					addToTopLinearLayout(addUniSelectFriendDataList.get(i));
				}
			}
		}
		// The list is swapped after the chips are rebuilt, so chips and mUiContact describe the
		// same contacts.
		mUiContact.clear();
		mUiContact.addAll(addUniSelectFriendDataList);
		refeashSearchView();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns the user name and chat type to the caller with type 7 and finishes.
	 */
	private void sendPublicCard(String userName, String chatType) {
		Intent intent = new Intent();
		intent.putExtra("extra_type_key", 7);
		intent.putExtra("extra_username_key", userName);
		intent.putExtra("extra_chattype_key", chatType);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Default hook: returning true blocks further additions in onItemClick.
	 */
	protected boolean isMax() {
		return false;
	};

	/**
	 * Minimum selection size that enables the confirm button in refeashSearchView.
	 */
	protected int getMinSelect() {
		return 1;
	}

	/**
	 * 是否需要处理 侧边栏索引
	 * 
	 * @return
	 */
	protected boolean needProcessIndex() {
		// Returning false leaves search results without an index.
		return true;
	}

	/**
	 * 初始化索引
	 * 
	 * @param datas
	 *            经过筛选的数据（有可能是初始数据，也有可能是搜索过后的数据）
	 * @param data
	 *            搜索时重新生成的ui数据，生成的索引存入其中
	 */
	protected void initProcessIndex(UiData data, List<UiSelectContactData> datas) {
		// 判断是否需要处理索引，提供子类扩展
		if (needProcessIndex()) {
			// A fresh map for each search, so the index from the full list is not changed.
			ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();
			// 处理索引数据，并将其缓存
			processIndex(datas, indexMaps);
			data.indexMaps = indexMaps;
		}

	}

	/**
	 * 处理索引数据
	 * 
	 * @param datas
	 *            数据列表
	 * @param indexMaps
	 *            索引的存储容器
	 */
	protected void processIndex(List<UiSelectContactData> datas, ArrayMap<String, Integer> indexMaps) {
		// Expects the list sorted so that each category is contiguous. It records the first
		// position of each category and flags that row to show its header; for A, A, B the map is
		// {A:0, B:2}.
		int i = 0;
		for (UiSelectContactData data : datas) {
			String category = data.category;
			if (!indexMaps.containsKey(category)) {
				indexMaps.put(category, i);
				data.showCategory = true;
			}
			++i;
		}
	}

	/**
	 * Static so it does not hold the activity. The content observer forces a reload whenever the
	 * friend table changes while the loader is started.
	 */
	private static class FriendsLoader extends AsyncTaskLoader<UiData> {
		private ForceLoadContentObserver observer;
		private long accountId;
		private String mSelfUmId;

		public FriendsLoader(Context context, long accountId, String selfUmId) {
			super(context);
			this.accountId = accountId;
			this.mSelfUmId = selfUmId;
			this.observer = new ForceLoadContentObserver();
		}

		@Override
		protected void onStartLoading() {
			// true also watches URIs below the friend table URI.
			getContext().getContentResolver().registerContentObserver(FriendsColumns.CONTENT_URI, true, observer);
			// Every start triggers a full reload; there is no cached result.
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			// Stopping the loader unregisters the observer, so changes made while stopped do not
			// trigger a reload.
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public UiData loadInBackground() {
			// Reads the username again, replacing the constructor value. If it is null, the equals
			// call below throws inside the try.
			mSelfUmId = PMDataManager.getInstance().getUsername();
			UiData uidata = new UiData();
			List<UiSelectContactData> uiDatas = new ArrayList<>();
			uidata.datas = uiDatas;
			try {
				List<FriendsContact> friendsContacts = PMContactManager.getInstance().getFriendsContactList();
				for (FriendsContact item : friendsContacts) {
					// Null entries and the signed-in user are left out.
					if (item != null && !mSelfUmId.equals(item.getUserName())) {
						UiSelectContactData s = new UiSelectContactData();
						s.id = item.getId();
						s.jid = item.getUserName();
						s.fc = item;
						// Shows the nickname, or the remark name when the nickname is empty.
						s.display = !TextUtil.isEmpty(item.getNickname()) ? item.getNickname() : item.getRemarkName();
						s.headImageResId = R.drawable.ic_contact_head_search;
						s.headImageUrl = item.getImagePath();
						s.pinyin = item.getPinyin();
						// The category comes from the user name, and the sort key is derived from
						// the category.
						s.category = Utility.convert2Category(item.getUserName());
						s.sortKey = Utility.convert2SortKey(s.category);
						uiDatas.add(s);
					}
				}
				// Sorting uses the natural order of UiSelectContactData, so rows of one category
				// end up together for processIndex.
				Collections.sort(uiDatas);
				ArrayMap<String, Integer> indexMaps = new ArrayMap<>();
				processIndex(uiDatas, indexMaps);
				uidata.indexMaps = indexMaps;
			} catch(Exception e){
				e.printStackTrace();
			}
			return uidata;
		}

		/**
		 * A copy of the activity's processIndex, because a static class cannot call the instance
		 * method.
		 */
		private void processIndex(List<UiSelectContactData> datas, ArrayMap<String, Integer> indexMaps) {
			int i = 0;
			for (UiSelectContactData data : datas) {
				String category = data.category;
				if (!indexMaps.containsKey(category)) {
					indexMaps.put(category, i);
					data.showCategory = true;
				}
				++i;
			}
		}
	}

	/**
	 * onLoadFinished runs again after each reload caused by the observer, replacing mData, the
	 * adapter data and the index.
	 */
	private class FriendsLoaderCallback implements LoaderManager.LoaderCallbacks<UiData> {

		@Override
		public Loader<SelectContactBaseActivity.UiData> onCreateLoader(int id, Bundle args) {
			// Passes the account id and self id known when the loader is created.
			return new FriendsLoader(SelectContactBaseActivity.this, mAccountId, mSelfUmId);
		}

		@Override
		public void onLoadFinished(Loader<SelectContactBaseActivity.UiData> loader, SelectContactBaseActivity.UiData data) {
			mData = data;
			adapter.setData(data.datas);
			indexMaps = data.indexMaps;

		}

		@Override
		public void onLoaderReset(Loader<SelectContactBaseActivity.UiData> loader) {
		}

	}

	/**
	 * An inner class because it reads the activity's loaded list and calls the initProcessIndex
	 * hook.
	 */
	private class QueryFriendTask extends MoAsyncTask<String, Void, UiData> {
		private long accountId = 1;
		private String mKey;

		public QueryFriendTask(MoAsyncTask.Tracker tracker, Context context) {
			super(tracker);
		}

		@Override
		protected void onPreExecute() {
		};

		@Override
		protected UiData doInBackground(String... params) {
			UiData uidata = new UiData();
			List<UiSelectContactData> uiDatas = new ArrayList<>();
			uidata.datas = uiDatas;
			String key = params[0];
			// The key is kept so onSuccess can check that the search field still holds this query.
			mKey = key;
			try {
				List<FriendsContact> friendsContacts = PMContactManager.getInstance().getFriendsListByKey(key, false);
				// Searches the already loaded list in memory. display is matched case-sensitively,
				// while pinyin and user name are matched in lower case. A null display is skipped
				// for that match only.
				for (UiSelectContactData contact : getList()) {
					if (contact.display != null && contact.display.contains(key)) {
						uiDatas.add(contact);
					} else if (contact.pinyin != null && contact.pinyin.toLowerCase().contains(key.toLowerCase())) {
						uiDatas.add(contact);
					} else if (contact.fc != null && contact.fc.getPinyin() != null && contact.fc.getPinyin().toLowerCase().contains(key.toLowerCase())) {
						uiDatas.add(contact);
					} else if (contact.fc != null && contact.fc.getUserName() != null && contact.fc.getUserName().toLowerCase().contains(key.toLowerCase())) {
						uiDatas.add(contact);
					}
				}
				// Sorts the matches and indexes them through the overridable hook.
				Collections.sort(uiDatas);
				// 优化搜索索引创建
				initProcessIndex(uidata, uiDatas);

			} catch (Exception e) {
				// A failed search yields an empty list with an empty index instead of stale rows.
				e.printStackTrace();
				uiDatas.clear();
				uidata.indexMaps = new ArrayMap<String, Integer>();
			}
			return uidata;
		}

		private void processIndex(List<UiSelectContactData> datas, Map<String, Integer> indexMaps) {
			int i = 0;
			for (UiSelectContactData data : datas) {
				String category = data.category;
				if (!indexMaps.containsKey(category)) {
					indexMaps.put(category, i);
					data.showCategory = true;
				}
				++i;
			}
		}

		/**
		 * The field is trimmed before comparing because the key was trimmed when the task started;
		 * typing "li " still matches the key "li".
		 */
		@Override
		protected void onSuccess(UiData data) {
			// Results are dropped when finishing or when the query no longer matches the field.
			if (SelectContactBaseActivity.this.isFinishing()
					|| !mSearchET.getText().toString().trim().equals(mKey)) {
				return;
			}
			adapter.setData(data.datas);
			indexMaps = data.indexMaps;
		}

	}

	/**
	 * Rows and their letter index, passed from the loader or search task to the adapter and side
	 * bar.
	 */
	public static class UiData {
		/**
		 * 数据
		 */
		public List<UiSelectContactData> datas;
		/**
		 * 数据的索引，以key的形式存储其对应的数据的顺序
		 */
		public ArrayMap<String, Integer> indexMaps;

	}

}
