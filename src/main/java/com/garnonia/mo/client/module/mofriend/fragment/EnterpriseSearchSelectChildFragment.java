/*
 * Runs an enterprise directory search screen inside an EnterpriseSelectSearchActivity: the user
 * submits a keyword, gets matching departments and people, and picks people into a selection. A
 * submitted query starts LoadAsyncTask, which asks EnterprisePresenter for matches, turns each
 * result into a UiContact marked as selected or as already added, and refills uiContactList behind
 * the EnterpriseSelectAdapter. selectList holds the chosen EnterpriseInfo entries and is mirrored
 * by avatar views in a horizontal head strip, each tagged with its username. Tapping a row or an
 * avatar updates both, then refeashSearchView redraws the host's confirm button and the strip
 * width. Department and detail taps go out through Callback, and cancelling the search hands the
 * selection back and finishes the activity.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectSearchActivity;
import com.garnonia.mo.client.module.mofriend.adapter.EnterpriseSelectAdapter;
import com.garnonia.mo.client.module.mofriend.bean.AddEnterpriseContactEvent;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.bean.UiData;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.module.mofriend.util.PhoneNumberParser;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SearchView;
import com.garnonia.mo.client.module.mofriend.view.SideListView;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both the list's item click listener and the search box's query listener, so every
 * user action on this screen arrives through the overridden methods below.
 */
@Instrumented
public class EnterpriseSearchSelectChildFragment extends
		BaseProgressFragment implements AdapterView.OnItemClickListener,SearchView.OnQueryTextListener {

	/**
	 * Receives navigation requests from row taps: a department row calls onContactChange with its
	 * id and name, and a person-detail row calls onContactDetailChange. Both get the current
	 * selectList so the next screen can keep the picks.
	 */
	public interface Callback {
		void onContactChange(String deptId, String deptName, ArrayList<EnterpriseInfo> list);

		void onContactDetailChange(String umId,String display, ArrayList<EnterpriseInfo> list);

		/**
		 * No-op implementation used as the default and whenever setCallback gets null, so calls
		 * through callback never need a null check.
		 */
		static final Callback EMPTY_INSTANCE = new Callback() {
			@Override
			public void onContactChange(String deptId, String deptName, ArrayList<EnterpriseInfo> list) {
			}

			@Override
			public void onContactDetailChange(String umId,String display, ArrayList<EnterpriseInfo> list) {
			}
		};
	}

	private static final String TAG = EnterpriseSearchSelectChildFragment.class.getSimpleName();

	/**
	 * Argument keys. onCreate reads the select list, start model, search content, UI data, slide
	 * flag and search flag, plus the literal "arg_group_list" key that newInstance writes.
	 */
	public static final String ARG_FROM_MAIL = "arg_from_mail";
	public static final String ARG_TITLE_NAME = "arg_title_name";
	public static final String ARG_UI_DATA = "arg_ui_data";
	public static final String ARG_HEAD_LEVEL = "arg_head_level";
	public static final String ARG_SLIDE_ENABLED = "arg_slide_enabled";
	public static final String ARG_SEARCH_ENABLED = "arg_search_enabled";
	public static final String ARG_FALLBACK = "arg_fallback";
	public static final String ARG_START_MODEL = "arg_select_model";
	public static final String ARG_SEARCH_CONTENT = "arg_sratch_content";
	public static final String ARG_JSON_DATA = "arg_json_data";
	public static final String ARG_SELECT_LIST = "arg_select_list";
	
	
	public static final String MODEL_SELECT = "model_select";
	public static final String MODEL_READ = "model_read";
	public static final String MODEL_SELECT_RADIO="model_select_radio";
	public static final String MODEL_SELECT_LIMITED="model_select_radio";
	
	public static final int REQUEST_CODE_FOR_FRAGMENT = 101;
	public static final int REQUEST_CODE_FOR_SEARCH = 100;

	/**
	 * Groups the running LoadAsyncTask instances; loadData cancels everything tracked before
	 * starting a new query, and onDestroy does the same.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	private Callback callback = Callback.EMPTY_INSTANCE;

	private ViewGroup listContainer;
	private EnterpriseSelectAdapter adapter;

	
	private HashSet<String> favorites = new HashSet<String>();
	private boolean createGroupEnabled;
	private String deptName;
	/**
	 * Currently chosen people. onCreate replaces this empty list with the one from the arguments,
	 * and rows are matched against it by username in initiazationBean.
	 */
	private ArrayList<EnterpriseInfo> selectList= new ArrayList<>();
	private UiData uiData;
	private View errorView;
	private TextView errorTipView;
	private ImageView mIvSearch;
	private boolean slideEnabled;
	private boolean searchEnabled;
	private String typeModel;
	private String searchContent;
	private SearchView mSearchView;
	private LinearLayout searchView;
	private LinearLayout mHeadLevelView;
	protected HorizontalScrollView hScrollView;
	protected int margin;
	/**
	 * Backing list of the adapter. It is cleared and refilled in place, never replaced, so the
	 * adapter created on the first load keeps seeing the current rows.
	 */
	private List<UiContact> uiContactList	=new ArrayList<>();
	private RelativeLayout mScreen_capture;
	private Dialog loadingDialog;
	private TextView mLimiTextView;
	@Override
	public boolean onQueryTextSubmit(String query) {
		if(!TextUtils.isEmpty(query.trim())) {
			setContentShown(false);
			searchContent = query;
			loadData();
		}else {
			setContentShown(false);
		}
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing alone never searches; only a submit does.
		return false;
	}

	@Override
	public void onQueryCancel() {
		searchContent = "";
		mSearchView.setQueryEditText("");
		if(uiContactList != null) {
			uiContactList.clear();
		}

		// searchContent was just set to "", so this branch always hides the error panel.
		if(TextUtils.isEmpty(searchContent)) {
			errorView.setVisibility(View.INVISIBLE);
		}else {
			errorView.setVisibility(View.VISIBLE);
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		EventBus.getDefault().post(new AddEnterpriseContactEvent(selectList));
		((EnterpriseSelectSearchActivity)getActivity()).postSelectToParent(selectList);
		getActivity().finish();
	}

	@Override
	public void onQueryInterrupt() {
		searchContent = "";
		mSearchView.setQueryEditText("");
		if(uiContactList != null) {
			uiContactList.clear();
		}

		if(TextUtils.isEmpty(searchContent)) {
			errorView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			errorView.setVisibility(View.VISIBLE);
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the fragment with the earlier selection, the start model, an initial search string
	 * and the usernames of existing group members. The member usernames decide which rows get
	 * isAddPersion and so ignore taps.
	 */
	public static EnterpriseSearchSelectChildFragment newInstance(
			String searchContent, ArrayList<EnterpriseInfo> selectList2, String typeModel,ArrayList<String> groupList) {
		EnterpriseSearchSelectChildFragment instance = new EnterpriseSearchSelectChildFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_SELECT_LIST, selectList2);
		arguments.putString(ARG_START_MODEL, typeModel);
		arguments.putString(ARG_SEARCH_CONTENT, searchContent);
		arguments.putStringArrayList("arg_group_list", groupList);
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_FOR_FRAGMENT && data != null) {
			data.getStringExtra(ARG_JSON_DATA);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity();
		PALog.i(TAG, " onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		PALog.i(TAG, " onDetach");
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reading the selection from the arguments replaces the field's empty list. The slide and
		// search flags default to true when they are absent.
		super.onCreate(savedInstanceState);
		PALog.i(TAG, " onCreate");
		if (getArguments() != null) {
			typeModel=getArguments().getString(ARG_START_MODEL);
			searchContent=getArguments().getString(ARG_SEARCH_CONTENT);
			selectList=(ArrayList<EnterpriseInfo>) getArguments().getSerializable(ARG_SELECT_LIST);
			uiData = (UiData) getArguments().getSerializable(ARG_UI_DATA);
			slideEnabled=getArguments().getBoolean(ARG_SLIDE_ENABLED, true);
			searchEnabled = getArguments().getBoolean(ARG_SEARCH_ENABLED, true);
			mMSelectGroupDataList = getArguments().getStringArrayList("arg_group_list");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		PALog.i(TAG, " onCreateView");
		View view=super.onCreateView(inflater, container, savedInstanceState);
		// A clickable root consumes touches, so taps do not fall through to views stacked beneath
		// this fragment.
		view.setClickable(true);
		removeNoAnimationScreenCapture();
		return view;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflating with attachToRoot true returns the container itself, so the lookups below
		// search the whole container.
		View view = inflater.inflate(R.layout.fragment_enterprise_search_select, container, true);
		mLimiTextView= (TextView) view.findViewById(R.id.tv_limited_tip);
		// The limit tip is visible only when the start model is
		// SelectContactCreateChatNewActivity.CHAT_LIMIT.
		if(SelectContactCreateChatNewActivity.CHAT_LIMIT.equals(typeModel)){
			mLimiTextView.setVisibility(View.VISIBLE);
		}else {
			mLimiTextView.setVisibility(View.GONE);
		}
		errorView = view.findViewById(R.id.error_panel);
		mIvSearch = (ImageView) view.findViewById(R.id.iv_contact_search);
		mScreen_capture = (RelativeLayout) view.findViewById(R.id.view_beta_tips);
		errorTipView = (TextView) view.findViewById(R.id.error_tip);
		listContainer = (ViewGroup) view.findViewById(R.id.list_panel);
		// Draws the user's nickname into a bitmap in a faint translucent color and uses it as the
		// list background; onDestroy recycles it through recylceBackgroupView.
		Bitmap bmp = BitmapUtils.drawTextToBitmap(getActivity(), PMDataManager.getInstance().getNickname(), 16, "#0c000000", false);
		BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bmp);
		listContainer.setBackgroundDrawable(bmpDraw);
		listView = (SideListView) view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		// error_panel doubles as the list's empty view, so it appears whenever the adapter is
		// empty. With no initial search content it starts invisible.
		listView.setEmptyView(view.findViewById(R.id.error_panel));
		if(TextUtils.isEmpty(searchContent)) {
			errorView.setVisibility(View.INVISIBLE);
		}else {
			errorView.setVisibility(View.VISIBLE);
		}

		listView.setSlideEnabled(slideEnabled);
		mTextTip = (TextView) view.findViewById(R.id.tv_tip);
		hScrollView = (HorizontalScrollView) view
				.findViewById(R.id.hs_contact_scrollView);
		mHeadLevelView = (LinearLayout) view
				.findViewById(R.id.layout_head_level);
		mHeadLevelView.removeAllViews();
		margin = DensityUtil.dip2px(getActivity(), 15f);
		mSearchView = (SearchView) view
				.findViewById(R.id.search_view_head);
		mSearchView.setVisibility(View.VISIBLE);
		mSearchView.getFoucus();
		mSearchView.setQueryHint(R.string.action_search);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		// Avatars for the preselected people are built only when search is enabled. initHeadView
		// also calls refeashSearchView, which needs the host to be an
		// EnterpriseSelectSearchActivity.
		if(searchEnabled) {
			initHeadView();
		}
		UiUtilities.setVisibilitySafe(mScreen_capture, View.GONE);
		// The close button logs an analytics event and hides the screen-capture tip, which is
		// already hidden above.
		view.findViewById(R.id.btn_beta_tips_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CrashTrail.getInstance().onClickEventEnter(view, EnterpriseSearchSelectChildFragment.class);
				MoTCAgent.onEvent(getActivity(),
						getString(R.string.tc_contact_event_shot_screen),
						getString(R.string.tc_contact_lable_close));
				UiUtilities.setVisibilitySafe(mScreen_capture, View.GONE);
			}
		});

		return view;
	}
	/**
	 * Adds one avatar to the head strip for each preselected person, in list order, then syncs the
	 * confirm button and the strip width.
	 */
	private void initHeadView() {
		for (int i = 0; i < selectList.size(); i++) {
			addToTopLinearLayout(selectList.get(i));
		}
		refeashSearchView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UiUtilities.onInstallFragment(this);
		if (uiData != null) {
			loadFinish(uiData);
		} else {
			if(TextUtils.isEmpty(searchContent)) {
				setContentShown(true,true);
			}else {
				initData();
			}
		}
	}
	/**
	 * With a network, hides the content and loads. Without one, shows the content together with
	 * the network error panel.
	 */
	private void initData(){
		if (CommNetworkUtil.isNetworkAvailable(activity)) {
			setContentShown(false);
			loadData();
		} else {
			setContentShown(true,true);
			showNetworkConnection();
		}
	}
	private void showNetworkConnection() {
		mIvSearch.setBackgroundResource(R.drawable.network_exception);
		String errorStr = getActivity().getString(
				R.string.public_account_network_not_point);
		errorTipView.setText(errorStr);
		// Each call replaces the panel's click listener. The retry does nothing while the device
		// is still offline.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, EnterpriseSearchSelectChildFragment.class);
				if (CommNetworkUtil.isNetworkAvailable(activity)) {
					setContentShown(false);
					loadData();
				}
			}
		});
	}

	/**
	 * Appends an avatar with a left margin of `margin` (15dp, set in onCreateContentView).
	 */
	protected void addToTopLinearLayout(EnterpriseInfo bean){
		View contactItem = getSelectItemView(bean);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.leftMargin = margin;
		mHeadLevelView.addView(contactItem, params);
		// Posting waits until the new child has been laid out, so fullScroll reaches the true
		// right end and the newest avatar is visible.
		hScrollView.post(new Runnable() {
			@Override
			public void run() {
				hScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Builds an avatar view tagged with the username so removeTopLinearLayout can find it later.
	 * The image falls back to ic_contact_head_search, and tapping the avatar deselects the person.
	 */
	protected View getSelectItemView(final EnterpriseInfo bean){
		View groupContactItem =  getActivity().getLayoutInflater().inflate(R.layout.contact_bottom_add_groupchat_item,null);
		HeadRoundAngleImageView imageView = (HeadRoundAngleImageView)groupContactItem.findViewById(R.id.iv_contact_bottom_selected);
		TextView textView = (TextView)groupContactItem.findViewById(R.id.tv_name);
		groupContactItem.setTag(bean.username);
		if(textView != null){
			textView.setText(bean.nickname);
		}
		ImageData imageData = new ImageData();
		imageData.url = bean.imgUrl;
		imageData.downloadUrl = imageData.url;
		imageData.resId = R.drawable.ic_contact_head_search;
		imageData.needCookie = true;
		if(imageView !=null){
			imageView.loadImage(imageData);
		}
		groupContactItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, EnterpriseSearchSelectChildFragment.class);
				selectList.remove(bean);//从全selectList中删除bean
				removeTopLinearLayout(bean);//从顶部联系人列表中删除bean
				//设置用户状态为未选择
				UiContact bean1 = new UiContact();
				bean1.umId = bean.username;
				bean1.name = bean.nickname;
				bean1.iconUrl = bean.imgUrl;
				bean1.deptNum = bean.job;
				bean1.isSelected = false;
				int position = uiContactList.indexOf(bean1);
				if(position != -1) {
					uiContactList.get(position).isSelected = false;
				}
				mHeadLevelView.removeView(v);
				refeashSearchView();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
		return groupContactItem;
	}

	/**
	 * Syncs the host title bar with selectList. Confirm is disabled below getMinSelect(), and its
	 * label shows the count; for example, 2 picks give the ok text followed by "(2)". The label is
	 * hidden in search_card_type mode, the tip shows only when nothing is picked, and the strip
	 * width is recomputed.
	 */
	protected void refeashSearchView() {
		EnterpriseSelectSearchActivity activity = (EnterpriseSelectSearchActivity)getActivity();
		if(selectList.size() < getMinSelect()) {
			activity.setRightTextEnabled(false);
			activity.onRightTextClick(false);
			PALog.d("color","11gray");
		}else {
			activity.onRightTextClick(true);
			activity.setRightTextEnabled(true);
			PALog.d("color","11yellow");
		}

		if(selectList != null && selectList.size() > 0) {
			mTextTip.setVisibility(View.GONE);
		}else {
			mTextTip.setVisibility(View.VISIBLE);
		}
		activity.setRightText(getString(R.string.meeting_delete_ok)+"("+selectList.size()+")");
		activity.setRightTextColor(getResources().getColor(R.color.color_333333));
		activity.setRightTextVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(typeModel)&&typeModel.equals("search_card_type")) {
			activity.setRightTextVisibility(View.GONE);
			
		}
		// This local 10dp margin shadows the 15dp field and is used only for the width
		// calculation.
		int margin = DensityUtil.dip2px(activity, 10f);		
		int width = getScrollViewWidth(mHeadLevelView, margin);		
		int maxWidth = Tools.getScreenWidth(activity) - width;
		setViewWidth(hScrollView, width);
	}

	/**
	 * Smallest selection that enables the confirm button; it is protected, so a subclass can
	 * override it.
	 */
	protected int getMinSelect() {
		return 1;
	}

	protected void setViewWidth(View view, int width) {
		android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
	}

	/**
	 * Width for the strip: n avatars each followed by a margin, plus one more margin, capped to
	 * whole avatars that fit within the screen width minus 10dp.
	 */
	protected int getScrollViewWidth(LinearLayout mHeadLevelView,int margin) {
		int childCount = mHeadLevelView.getChildCount();
		int masWidth = Tools.getScreenWidth(getActivity());

		int w =0;
		if(childCount>0){
			// Only the last child is measured, and its width is used for every avatar.
			View child = mHeadLevelView.getChildAt(childCount-1);
			child.measure(0, 0);
			w = child.getMeasuredWidth();
		}

		int w1 = w+margin;
		int w2 = w1*childCount;
		int w3 = w2+margin;

		int maxWidth = masWidth - DensityUtil.dip2px(getActivity(), 10f);
		// For example, with a 300px screen, 10dp = 20px, margin 20 and avatar 80: w1 = 100, and
		// four avatars give w3 = 420 > 280. The cap gives 280 - (260 % 100) = 220, which is two
		// avatars plus a margin.
		if( w3 > maxWidth){
			// 截到能完整放下的条目宽度
			w3 = maxWidth - (maxWidth-margin) % w1;
		}
		return w3;
	}
	private TextView mTextTip;
	private SideListView listView;
	private static final int LOADER_FAVORITE = 1;
	protected ArrayList<String> mMSelectGroupDataList =new ArrayList<>();

	/**
	 * Returns early once the fragment is detached or has no view. Otherwise it swaps the list for
	 * the load-failure panel, and a tap on that panel retries when the network is up.
	 */
	private void showGetEnterpriseError() {
		if (getActivity() == null || getView() == null) {
			return;
		}
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listView, View.GONE);
		mIvSearch.setBackgroundResource(R.drawable.from_server_load_data_fail);
		String errorStr = getActivity().getString(
				R.string.public_account_load_error);
		errorTipView.setText(errorStr);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, EnterpriseSearchSelectChildFragment.class);
				if (CommNetworkUtil.isNetworkAvailable(activity)) {
					setContentShown(false);
					loadData();
				}
			}
		});
	}

	/**
	 * Shows the empty-result panel instead of the list. No tap listener is set here, but a
	 * listener set earlier by an error panel stays attached.
	 */
	private void showGetEnterpriseEmpty() {
		if (getActivity() == null || getView() == null) {
			return;
		}
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listView, View.GONE);
		mIvSearch.setBackgroundResource(R.drawable.search_default_empty);
		String errorStr = getActivity().getString(
				R.string.chat_enterprise_message_empty);
		errorTipView.setTextColor(getResources().getColor(
				R.color.color_7F2D81FF));
		errorTipView.setText(errorStr);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		PALog.i(TAG, " onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PALog.i(TAG, " onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		PALog.i(TAG, " onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		PALog.i(TAG, " onStop");
	}

	public CharSequence getDisplayTitle() {
		return deptName;
	}

	/**
	 * null falls back to the no-op EMPTY_INSTANCE.
	 */
	public void setCallback(Callback callback) {
		this.callback = callback == null ? Callback.EMPTY_INSTANCE : callback;
	}

	/**
	 * Set after each load from whether data.imEnabledUids is empty.
	 */
	public boolean isShowCreateGroup() {
		return createGroupEnabled;
	}



	/**
	 * Searches with no minimum duration, so LoadAsyncTask never sleeps.
	 */
	private void loadData() {
		loadData(0L);
	}

	/**
	 * Marks the row selected when any selected entry has the same non-null username. A row whose
	 * umId is null stays unselected.
	 */
	private UiContact initiazationBean(UiContact bean,List<EnterpriseInfo> list) {
		bean.isSelected = false;
		if(list != null && list.size() >0) {
			for(EnterpriseInfo info: list) {
				if(info.username != null && bean.umId != null && info.username.equals(bean.umId)) {
					bean.isSelected = true;
					break;
				}
			}
		}
		return bean;
	}

	/**
	 * Cancels the tracked tasks first, then runs a new task in parallel with searchContent as its
	 * only parameter.
	 */
	private void loadData(long minTime) {
		tracker.cancellAllInterrupt();

		new LoadAsyncTask(getActivity(), tracker, minTime).executeParallel(searchContent);
	}

	/**
	 * Converts each selected EnterpriseInfo into a fresh FriendsContact, with orgName going to
	 * deptName. A null selectList yields an empty list.
	 */
	public List<FriendsContact> getSelectList() {
		List<FriendsContact> list = new ArrayList<FriendsContact>();
		if(selectList != null) {
			FriendsContact bean = null;
			for(int i=0;i<selectList.size();i++) {
				bean = new FriendsContact();
				EnterpriseInfo info = selectList.get(i);
				bean.setUsername(info.username);
				bean.setNickname(info.nickname);
				bean.setImagePath(info.imgUrl);
				bean.setCompanyName(info.companyName);
				bean.setJob(info.job);
				bean.setDeptName(info.orgName);
				list.add(bean);
			}
		}

		return list;
	}

	/**
	 * Flags the row isAddPersion when its umId is among the group-member usernames; onItemClick
	 * ignores such rows.
	 */
	private UiContact isGroupMenbers(UiContact bean,ArrayList<String> list) {
		bean.isAddPersion = false;
		if(list != null && list.size() >0) {
			for(String str: list ) {
				if(str.equals(bean.umId)) {
					bean.isAddPersion = true;
					break;
				}
			}
		}
		return bean;
	}
	/**
	 * Shows prebuilt data the same way a successful search does: refill uiContactList in place and
	 * create the adapter only once.
	 */
	private void loadFinish(UiData data) {
		setContentShown(true,true);
		uiContactList.clear();
		uiContactList.addAll(data.cs);
		if(adapter == null) {
			adapter = new EnterpriseSelectAdapter(getActivity(), uiContactList);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		createGroupEnabled = !data.imEnabledUids.isEmpty();
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, EnterpriseSearchSelectChildFragment.class);
		if (parent.getAdapter().getItem(position) instanceof UiContact) {
			PALog.d(TAG, "ssss");
			UiContact data = (UiContact)parent.getAdapter().getItem(position);
			if(getActivity() instanceof EnterpriseContactActivity ) {
				((EnterpriseContactActivity)getActivity()).setleftImageVisibility(View.VISIBLE);
			}
			if(data.isAddPersion) {
				return;
			}
			FriendsContact bean = PMDataManager.getInstance().getUserInformation();
			boolean isSenior = false; 
			if(bean != null) {
				isSenior =  bean.getSeniorManager();
			}else {
				isSenior = true;//当联系人为空
			}
			if(1 == data.seniorManager && !isSenior) {
				return ;
			}
			if(data != null ) {
				// TYPE_ORG is a department, TYPE_PERSON a contact detail, TYPE_SELECT a selectable
				// person; only TYPE_SELECT changes the selection.
				if(data.type == UiContact.TYPE_ORG) {
					callback.onContactChange(data.deptId, data.name, selectList);
				}else if(data.type == UiContact.TYPE_PERSON){
					callback.onContactDetailChange(data.umId,data.name, selectList);
				}else if(data.type == UiContact.TYPE_SELECT) {
					EnterpriseSelectSearchActivity context = (EnterpriseSelectSearchActivity)getActivity();
					UiSelectContactData uscd = new UiSelectContactData();
					uscd.jid =data.umId;
					uscd.headImageUrl = data.iconUrl;
					FriendsContact fc = new FriendsContact();
					fc.setImagePath(data.iconUrl);
					fc.setNickname(data.name);
					fc.setUsername(data.umId);
					fc.setDeptName(data.deptNum);
					fc.setJob(data.job);
					fc.setCompanyName(data.companyName);
					uscd.fc = fc;
					uscd.display = data.name;
					// In search_card_type mode a tap sends the contact to checkVCard instead of
					// toggling the selection.
					if(!TextUtils.isEmpty(typeModel)&&typeModel.equals("search_card_type")) {
						context.checkVCard(uscd);
						return;
					}
					// Both branches flip isSelected: true becomes false, and false becomes true.
					if (data.isSelected) {
						data.isSelected = data.isSelected == true ? !data.isSelected
								: true;
					} else {
						data.isSelected = data.isSelected == true ? !data.isSelected
								: true;
					}
					// The bounds check skips positions that fall outside uiContactList.
					if(position>=0&&position<uiContactList.size()){
						uiContactList.get(position).isSelected = data.isSelected;
					}
					addDataToSelectList(data);
				}
			}
		}
		// A HeadLevelBean row always navigates to its department, with the current selection.
		if (parent.getAdapter().getItem(position) instanceof HeadLevelBean) {
			PALog.d(TAG, "aaa");
			HeadLevelBean data = (HeadLevelBean)parent.getAdapter().getItem(position);
			callback.onContactChange(data.getDeptId(), data.getDeptName(), selectList);
		}
	}


	/**
	 * Removes the first avatar whose tag equals the username. Returning right away also matters
	 * because child indexes shift after a removal.
	 */
	protected void removeTopLinearLayout(EnterpriseInfo bean) {
		if(bean != null){
			int childCount = mHeadLevelView.getChildCount();
			for(int i = 0;i < childCount; i++){
				View view = mHeadLevelView.getChildAt(i);
				String username = (String)view.getTag();
				if(bean.username.equals(username)){
					mHeadLevelView.removeView(view);
					//如果view已经被删除，则跳出
					return;
				}
			}
		}
	}
	/**
	 * Builds an EnterpriseInfo from the row, with deptNum becoming orgName. Selecting appends it
	 * and its avatar. Deselecting removes it only when indexOf finds an equal entry, which depends
	 * on EnterpriseInfo.equals. The adapter is not null here because the tapped row came from it.
	 */
	private void addDataToSelectList(UiContact info) {
		EnterpriseInfo bean = new EnterpriseInfo();
		bean.username = info.umId;
		bean.nickname = info.name;
		bean.imgUrl = info.iconUrl;
		bean.job = info.job;
		bean.companyName = info.companyName;
		bean.orgName = info.deptNum;
		if(info.isSelected) {
			selectList.add(bean);
			addToTopLinearLayout(bean);
		}else {
			if(selectList.indexOf(bean) != -1) {
				selectList.remove(bean);
				removeTopLinearLayout(bean);
			}
		}
		adapter.notifyDataSetChanged();
		refeashSearchView();
	}
	/**
	 * Holds only the application context. ltime is a minimum run time in milliseconds.
	 */
	private class LoadAsyncTask extends MoAsyncTask<String, Void, Void> {

		private Context				context;
		private long ltime;

		public LoadAsyncTask(Context context, Tracker tracker, long ltime) {
			super(tracker);
			this.context = context.getApplicationContext();
			this.ltime = ltime;
		}

		@Override
		protected Void doInBackground(String... params) {
			long startTime = SystemClock.uptimeMillis();
			final UiData data = new UiData();
			final List<UiContact> personList = new ArrayList<UiContact>();
			final List<UiContact> persions = new ArrayList<UiContact>();
			data.cs = personList;
			final boolean[] isTrue = {false};
			try {
				// Results are handled in the listener. Entries of type 0 become department rows,
				// and every other type becomes a selectable person row.
				EnterprisePresenter.getInstance().queryFromEnterpriseAddressByKey(params[0], new QueryEnterpriseAddressListener() {
					@Override
					public void onQueryEnterpriseAddressFinish(boolean isSuccess, int code, EnterpriseResultBean resultBean) {
						isTrue[0] = true;
						if(isSuccess) {
							List<EnterpriseInfo> list = resultBean.body;
							if(list != null && list.size() >0) {
								for(EnterpriseInfo info: list ) {
									if(info.type == 0) {
										UiContact bean= new UiContact();
										bean.type =UiContact.TYPE_ORG;
										bean.deptId = info.orgId;
										bean.name = info.orgName;
										personList.add(bean);
									}else {
										UiContact bean = new UiContact();
										bean.type = UiContact.TYPE_SELECT;
										bean.umId = info.username;
										bean.name = info.nickname;
										bean.email = info.email;
										bean.orgId = info.orgId;
										// A non-empty orgName, or a null orgNameList, leaves
										// deptNum empty. Otherwise the list parts are joined with
										// single spaces; for example, ["Sales", "East"] gives
										// "Sales East".
										if(info.orgName != null && !info.orgName.equals("null")&& !info.orgName.equals("") ||info.orgNameList==null) {
											bean.deptNum = "";
										}else {
											String str = "";
											boolean  isFirst = true;
											for(int i = 0;i < info.orgNameList.size() ;i ++) {
												if(isFirst) {
													str = str + info.orgNameList.get(i);
													isFirst = false;
												}else {
													str = str + " " + info.orgNameList.get(i);
												}
											}
											bean.deptNum = str;
										}
										bean.job = info.job;
										bean.companyName = info.companyName;
										bean.jid = info.userInfoId;
										bean.iconUrl = info.imgUrl;
										bean.headImageResId = R.drawable.ic_contact_head_search;
										bean.telphones = PhoneNumberParser.parserTelphone(info.fixedphone);
										bean.cellphones = PhoneNumberParser.parserCellphone(info.mobilephone);
										bean.subName = info.companyName;
										bean.seniorManager = info.seniorManager;
										bean.deptManager = info.deptManager;
										// The user's own account is always marked as added. Other
										// people are checked against the group-member usernames,
										// but only when a username is stored.
										String username = PMDataManager.getInstance().getUsername();
										if(!TextUtils.isEmpty(username)) {
											if(bean.umId.equals(username)) {
												bean.isAddPersion = true;
											}else {
												bean = isGroupMenbers(bean, mMSelectGroupDataList);
											}
										}
										// In person-card mode the added flag is cleared, so every
										// row can be tapped.
										if(((EnterpriseSelectSearchActivity)getActivity()).isPersonCard) {
											bean.isAddPersion = false;
										}
										bean = initiazationBean(bean, selectList);
										persions.add(bean);
									}
								}
								// Sorts the people by UiContact's natural ordering. They are
								// appended after the departments, so departments always come
								// first.
								Collections.sort(persions);
								// isFirstPeople is set only when departments precede the first
								// person.
								if(persions.size() >0 && personList.size()>0) {
									persions.get(0).isFirstPeople = true;
								}
								personList.addAll(persions);
								setContentShown(true,true);
								UiUtilities.setVisibilitySafe(errorView, View.GONE);
								UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
								// Refills the shared list in place, the same way loadFinish does.
								uiContactList.clear();
								uiContactList.addAll(data.cs);
								if(adapter == null) {
									adapter = new EnterpriseSelectAdapter(getActivity(), uiContactList);
									listView.setAdapter(adapter);
								}
								adapter.notifyDataSetChanged();
								createGroupEnabled = !data.imEnabledUids.isEmpty();
							}else {
								showGetEnterpriseEmpty();
								setContentShown(true,true);
							}
						}else {
							setContentShown(true,true);
							showGetEnterpriseError();
						}
					}
				});
			} catch (Exception e1) {
				// Exceptions from the query call are logged with the keyword.
				PALog.i(TAG, "failed to load data("+params[0]+")."+e1.toString());
				// Exceptions from the query call are logged, wrapped with code 4000 in data.e, and shown
				// as a load error with retry.
				data.e = new MessagingException(4000, e1);
				// Posting to the list view runs the error display on the main thread, because
				// doInBackground runs off it.
				listView.post(new Runnable() {
					@Override
					public void run() {
						setContentShown(true,true);
						showGetEnterpriseError();
					}
				});
			}

			// Pads the task to at least ltime. For example, with ltime 500 and a 200ms query it
			// sleeps 300ms; a 600ms query gives 0 and no sleep. An interrupt just ends the wait.
			long endTime = SystemClock.uptimeMillis();
			long leftTime = Math.max(0, ltime - (endTime - startTime));
			if (leftTime > 0) {
				try {
					PALog.i(TAG, "query wait for " + leftTime + "ms");
					Thread.sleep(leftTime);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tracker.cancellAllInterrupt();
		BitmapUtils.recylceBackgroupView(listContainer);
		UiUtilities.onUninstallFragment(this);
	}

}
