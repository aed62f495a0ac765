/*
 * Shows one level of a department directory as a list, with sub-departments first and then people,
 * plus a search bar and a breadcrumb row of the department path in the list header. onCreate reads
 * the arguments and onCreateContentView builds the views. onActivityCreated then fills the list
 * from a UiData passed in the arguments, from a local cached list when the fallback flag is set,
 * or from a background query by department id. Each path converts the entries into UiContact rows
 * and binds them to ContactAdapter in the same way. Navigation goes through the Callback set by
 * the host: department rows and breadcrumb items call onContactChange, and person rows or avatars
 * call onContactDetailChange. A result from another screen returns the selected people as JSON,
 * and the adapter uses it to tick the row checkboxes.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.BitmapUtils;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommDensityUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSearchActivity;
import com.garnonia.mo.client.module.mofriend.adapter.EnterpriseHeadAdapter;
import com.garnonia.mo.client.module.mofriend.adapter.EnterpriseHeadAdapter.EnterpriseHeadClick;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;
import com.garnonia.mo.client.module.mofriend.bean.PersonInfo;
import com.garnonia.mo.client.module.mofriend.bean.PhoneNumber;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.bean.UiData;
import com.garnonia.mo.client.module.mofriend.listener.FriendRelationListener;
import com.garnonia.mo.client.module.mofriend.util.FriendRelationshipUtil;
import com.garnonia.mo.client.module.mofriend.util.PhoneNumberParser;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SideListView;
import com.garnonia.mo.client.module.mofriend.view.SideView;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.garnonia.mo.client.module.moworkmain.util.MoUtilites;
import com.garnonia.view.custom.MoCheckBox;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@Instrumented
public class ContactFragment extends BaseProgressFragment implements OnItemClickListener, EnterpriseHeadClick {
	/**
	 * Log tag used by the lifecycle and load logging below.
	 */
	private static final String TAG = ContactFragment.class.getSimpleName();

	/**
	 * Bundle keys written by the newInstance factories and read back in onCreate. ARG_JSON_DATA is
	 * different: it names the Intent extra read in onActivityResult.
	 */
	public static final String ARG_DEPT_ID = "arg_dept_id";
	public static final String ARG_DEPT_NAME = "arg_dept_name";
	public static final String ARG_HEAD_LEVEL = "arg_head_level";
	public static final String ARG_JSON_DATA = "arg_json_data";

	/* 是否选择联系人 */
	public static final String ARG_FROM_MAIL = "arg_from_mail";
	// 是否是是从通讯录进来的邮件联系人
	private boolean isFromMail;
	/**
	 * When true in the arguments, loadData reads the locally cached list synchronously instead of
	 * starting the network query task.
	 */
	public static final String ARG_FALLBACK = "arg_fallback";
	/**
	 * Read from ARG_FALLBACK in onCreate, where it defaults to false.
	 */
	private boolean isFallBack;

	/**
	 * Loader id passed to initLoader in loadFavorite. initLoader reuses an existing loader with
	 * the same id in this fragment's LoaderManager.
	 */
	private static final int LOADER_FAVORITE = 1;

	/**
	 * onActivityResult only parses results whose request code equals this value; results with any
	 * other code are ignored.
	 */
	public static final int REQUEST_CODE_FOR_FRAGMENT = 101;

	public static final String ARG_UI_DATA = "arg_ui_data";
	/**
	 * Both flags default to true in onCreate when the key is absent from the arguments.
	 */
	public static final String ARG_SLIDE_ENABLED = "arg_slide_enabled";
	public static final String ARG_SEARCH_ENABLED = "arg_search_enabled";

	public static final int REQUEST_CODE_FOR_SEARCH = 100;

	/**
	 * Null until the first data bind. loadFinish, loadLocalData or the query callback creates it,
	 * whichever runs first, and later binds reuse it.
	 */
	private ContactAdapter adapter;
	private SideListView listView;
	private TextView errorTipView;
	private View errorView;

	private ViewGroup listContainer;

	/**
	 * Shared by every LoadAsyncTask. loadData(long) and onDestroy ask it to cancel the tasks it
	 * tracks.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
	/**
	 * Never null: setCallback replaces null with EMPTY_INSTANCE, so click handlers call it without
	 * checking.
	 */
	private Callback callback = Callback.EMPTY_INSTANCE;

	private String deptId;
	private String deptName;

	/**
	 * Department ids shown as favorites. The favorites loader replaces the whole set, and the
	 * adapter is handed the same reference.
	 */
	private HashSet<String> favorites = new HashSet<String>();
	/**
	 * Taken from UiData.imEnabledUids on every bind. createGroupEnabled is true when that list is
	 * non-empty and is exposed through isShowCreateGroup.
	 */
	private List<String> createGroupUids;
	private boolean createGroupEnabled;

	/**
	 * When non-null at onActivityCreated, this data is shown at once and no query runs.
	 */
	private UiData uiData;
	private boolean slideEnabled;
	private boolean searchEnabled;
	private LinearLayout searchView;
	private RelativeLayout mScreen_capture;
	private ImageView mIvSearch;
	/**
	 * People selected on another screen, replaced by the JSON list parsed in onActivityResult.
	 */
	private List<PersonInfo> datas = new ArrayList<PersonInfo>();
	private RelativeLayout mHeadLevelView;
	private RecyclerView mRcEnterpriseHead;
	private LinearLayout mSearchLayout;
	private EnterpriseHeadAdapter enterpriseHeadAdapter;
	/**
	 * levelBeans is the department path from the root to the current department, so its last
	 * element is the department shown. levelBeansTemp is a copy that holds the same bean objects.
	 */
	private List<HeadLevelBean> levelBeans, levelBeansTemp;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Set by getHeadCanShowView. It is true only when every level of the path fits the screen
	 * width, and initHeadLevelView reads it to decide whether the leftmost item shows its name or
	 * the omitted label.
	 */
	private boolean isCanShow = false;

	/**
	 * Builds a fragment for a department queried by id, with the breadcrumb path. Slide and search
	 * stay enabled because onCreate defaults them to true.
	 */
	public static ContactFragment newInstance(String deptId, String deptName, ArrayList<HeadLevelBean> level) {
		ContactFragment f = new ContactFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DEPT_ID, deptId);
		args.putString(ARG_DEPT_NAME, deptName);
		args.putSerializable(ARG_HEAD_LEVEL, level);
		f.setArguments(args);
		return f;
	}

	/**
	 * Same as the three-argument factory, plus the flag that makes loadData read the local cached
	 * list.
	 */
	public static ContactFragment newInstance(String deptId, String deptName, ArrayList<HeadLevelBean> level, boolean isFallBack) {
		ContactFragment f = new ContactFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DEPT_ID, deptId);
		args.putString(ARG_DEPT_NAME, deptName);
		args.putSerializable(ARG_HEAD_LEVEL, level);
		args.putBoolean(ARG_FALLBACK, isFallBack);
		f.setArguments(args);
		return f;
	}

	/**
	 * Builds a fragment around ready-made data. With no department id, onActivityCreated binds
	 * uiData directly and never queries.
	 */
	public static ContactFragment newInstance(UiData uiData, String deptName, boolean slideEnabled, boolean searchEnabled) {
		ContactFragment f = new ContactFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DEPT_NAME, deptName);
		args.putSerializable(ARG_UI_DATA, uiData);
		args.putBoolean(ARG_SLIDE_ENABLED, slideEnabled);
		args.putBoolean(ARG_SEARCH_ENABLED, searchEnabled);
		f.setArguments(args);
		return f;
	}

	/**
	 * Same as the previous factory, plus the mail-selection flag that shows checkboxes on person
	 * rows and suppresses detail navigation.
	 */
	public static ContactFragment newInstance(UiData uiData, String deptName, boolean slideEnabled, boolean searchEnabled, boolean isFromMail) {
		ContactFragment f = new ContactFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DEPT_NAME, deptName);
		args.putSerializable(ARG_UI_DATA, uiData);
		args.putBoolean(ARG_SLIDE_ENABLED, slideEnabled);
		args.putBoolean(ARG_SEARCH_ENABLED, searchEnabled);
		args.putBoolean(ARG_FROM_MAIL, isFromMail);
		f.setArguments(args);
		return f;
	}

	/**
	 * The department id is stored with putSerializable but read back with getString, which works
	 * because the value is a String. No path is passed, so onCreate substitutes an empty list and
	 * the breadcrumb row stays empty.
	 */
	public static ContactFragment newInstance(String deptId, String deptName, boolean slideEnabled, boolean isFromMail) {
		ContactFragment f = new ContactFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DEPT_NAME, deptName);
		args.putSerializable(ARG_DEPT_ID, deptId);
		args.putBoolean(ARG_SLIDE_ENABLED, slideEnabled);
		args.putBoolean(ARG_FROM_MAIL, isFromMail);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Intent must be non-null here, since its extra is read without a check.
		if (requestCode == REQUEST_CODE_FOR_FRAGMENT) {
			String mJsonString = data.getStringExtra(ARG_JSON_DATA);
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic List<PersonInfo> type that
			// erasure would lose, so Gson builds PersonInfo elements instead of generic maps.
			datas = gson.fromJson(mJsonString, new TypeToken<List<PersonInfo>>() {
			}.getType());
			// Before the first bind there is no adapter, so the parsed list is kept in datas only.
			if (adapter != null) {
				adapter.setSelectedDatas(datas);
			}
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
		super.onCreate(savedInstanceState);
		PALog.i(TAG, " onCreate");

		// Without arguments this block is skipped: levelBeans stays null and every flag keeps the
		// Java default false, not the true defaults used below.
		if (getArguments() != null) {
			deptId = getArguments().getString(ARG_DEPT_ID);
			deptName = getArguments().getString(ARG_DEPT_NAME);
			/************** 多级菜单 *****************/
			levelBeans = (List<HeadLevelBean>) getArguments().getSerializable(ARG_HEAD_LEVEL);
			if (levelBeans == null) {
				levelBeans = new ArrayList<HeadLevelBean>();
			}
			// Clears root and omitted marks left on the beans by an earlier render, because
			// initHeadLevelView sets them again from scratch.
			initLevelHeadList(levelBeans);
			// Takes a shallow snapshot of the path: the lists differ, but the beans are shared.
			if (levelBeansTemp == null) {
				levelBeansTemp = new ArrayList<HeadLevelBean>();
				levelBeansTemp.addAll(levelBeans);
			} else {
				levelBeansTemp.clear();
				levelBeansTemp.addAll(levelBeans);
			}

			uiData = (UiData) getArguments().getSerializable(ARG_UI_DATA);
			slideEnabled = getArguments().getBoolean(ARG_SLIDE_ENABLED, true);
			searchEnabled = getArguments().getBoolean(ARG_SEARCH_ENABLED, true);
			isFromMail = getArguments().getBoolean(ARG_FROM_MAIL, false);
			isFallBack = getArguments().getBoolean(ARG_FALLBACK, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PALog.i(TAG, " onCreateView");
		// The base class builds the progress wrapper and calls onCreateContentView. Making the
		// root clickable lets it consume touches instead of passing them to views underneath.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.setClickable(true);
		removeNoAnimationScreenCapture();
		return view;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns the container, so the findViewById calls below
		// search the whole container.
		View view = inflater.inflate(R.layout.fragment_enterprise_contact_select, container, true);
		errorView = view.findViewById(R.id.error_panel);
		mIvSearch = (ImageView) view.findViewById(R.id.iv_contact_search);
		mScreen_capture = (RelativeLayout) view.findViewById(R.id.view_beta_tips);
		errorTipView = (TextView) view.findViewById(R.id.error_tip);
		listContainer = (ViewGroup) view.findViewById(R.id.list_panel);
		// Watermark text is the stored nickname, or the profile nickname followed by the mobile
		// number when profile data exists. It is drawn into a bitmap that becomes the list
		// container background, and onDestroy recycles it.
		String nickname = PMDataManager.getInstance().getNickname();
		FriendsContact info = PMDataManager.getInstance().getUserInformation();
		if (info != null) {
			nickname = info.getNickname() + info.getMobilePhone();
		}
		Bitmap drawTextToBitmap = BitmapUtils.drawTextToBitmap(getActivity(), nickname, 16, "#0c000000", false);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), drawTextToBitmap);
		listContainer.setBackgroundDrawable(drawable);

		listView = (SideListView) view.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(view.findViewById(R.id.empty));
		listView.setSlideEnabled(slideEnabled);
		// Converts 15 dp to pixels for addToTopLinearLayout.
		margin = DensityUtil.dip2px(getActivity(), 15);
		if (!TextUtils.isEmpty(deptId)) {
		}
		if (searchEnabled) {
			// Inflated with listView as the parent so list layout params apply, but not attached,
			// because addHeaderView adds it below. The header shifts list positions by one.
			searchView = (LinearLayout) inflater.inflate(R.layout.search_layout_enterprise, listView, false);
			TextView search_tip = (TextView) searchView.findViewById(R.id.search_tip);
			mRcEnterpriseHead = (RecyclerView) searchView.findViewById(R.id.rl_enterprise_head);
			// The horizontal recycler breadcrumb is configured but hidden; the visible breadcrumb
			// is the RelativeLayout filled by initHeadLevelView.
			mRcEnterpriseHead.setVisibility(View.GONE);
			mSearchLayout = (LinearLayout) searchView.findViewById(R.id.search_layout);
			initRecycleView();

			mHeadLevelView = (RelativeLayout) searchView.findViewById(R.id.layout_head_level);
			// Clears earlier breadcrumb items so a recreated view does not show each level twice.
			mHeadLevelView.removeAllViews();
			initHeadLevelView(levelBeans);
			search_tip.setText(R.string.tc_contact_event_mgroupchat_search);

			listView.addHeaderView(searchView);
			// Opens the search screen with this fragment as the result target. It also records an
			// analytics event whose key and label are the search-tip string.
			mSearchLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
					FragmentActivity activity = getActivity();
					if (activity instanceof EnterpriseContactActivity) {
						((EnterpriseContactActivity) activity).getSelectedJsonDatas();
					}
					EnterpriseSearchActivity.actionStart(ContactFragment.this, 1, "");
					ArrayMap<String, Object> map = new ArrayMap<String, Object>();
					map.put(getString(R.string.tc_contact_event_mgroupchat_search), MoTCAgent.getUmValue());
					MoTCAgent.onEvent(getActivity(), getString(R.string.event_address_book), getString(R.string.tc_contact_event_mgroupchat_search), map);
				}
			});
		}
		// The screen-capture tip starts hidden. Its close button hides it again and records an
		// analytics event.
		UiUtilities.setVisibilitySafe(mScreen_capture, View.GONE);
		ImageView beta_close = (ImageView) view.findViewById(R.id.btn_beta_tips_close);
		beta_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
				MoTCAgent.onEvent(getActivity(), getString(R.string.tc_contact_event_shot_screen), getString(R.string.tc_contact_lable_close));
				UiUtilities.setVisibilitySafe(mScreen_capture, View.GONE);

			}
		});
		return view;
	}

	/** 初始化部门层级列表 **/
	private void initLevelHeadList(List<HeadLevelBean> levelBeans2) {
		// A null or empty path is left unchanged. Otherwise every bean loses both marks.
		if (levelBeans2 != null && levelBeans2.size() > 0) {
			for (HeadLevelBean bean : levelBeans2) {
				bean.setRoot(false);
				bean.setOmitted(false);
			}
		}
	}

	/**
	 * The adapter and layout manager are created once and reused if this runs again. The manager
	 * refuses horizontal scrolling, so the user cannot drag the row, and the list is scrolled to
	 * its last item, the current department.
	 */
	private void initRecycleView() {
		if (enterpriseHeadAdapter == null) {
			enterpriseHeadAdapter = new EnterpriseHeadAdapter(activity, levelBeans);
		}
		enterpriseHeadAdapter.setListener(this);
		if (mLayoutManager == null) {
			mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
				public boolean canScrollHorizontally() {
					return false;
				}
			};

		}
		mRcEnterpriseHead.setLayoutManager(mLayoutManager);
		mRcEnterpriseHead.setAdapter(enterpriseHeadAdapter);
		mRcEnterpriseHead.scrollToPosition(levelBeans.size() - 1);

		// Every item except the last gets a right offset of -140 pixels. The next item therefore
		// starts 140 pixels inside it and the items overlap.
		mRcEnterpriseHead.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				int itemPosition = parent.getChildPosition(view);
				if (itemPosition == levelBeans.size() - 1) {
					return;
				}
				outRect.right = -140;

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Loading starts here rather than in onCreate because binding needs listView and the
		// loader needs an attached activity. The favorites loader starts whichever branch runs.
		super.onActivityCreated(savedInstanceState);
		UiUtilities.onInstallFragment(this);
		if (uiData != null) {
			loadFinish(uiData);
		} else {
			initData();
		}

		loadFavorite();
	}

	/**
	 * When online, the progress view is shown while loading. When offline, content is shown with
	 * the network error panel instead of the list.
	 */
	private void initData() {
		if (CommNetworkUtil.isNetworkAvailable(activity)) {
			setContentShown(false);
			loadData();
		} else {
			setContentShown(true, true);
			showNetworkConnection();
		}
	}

	/** 网络异常 **/
	private void showNetworkConnection() {
		// The error panel replaces the list. Tapping it retries only if the network is now
		// available; otherwise the tap does nothing.
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listContainer, View.GONE);
		mIvSearch.setBackgroundResource(R.drawable.network_exception);
		String error = getActivity().getString(R.string.public_account_network_not_point);
		errorTipView.setText(error);
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
				if (CommNetworkUtil.isNetworkAvailable(activity)) {
					setContentShown(false);
					loadData();
				}
			}
		});
	}

	/**
	 * Returns the index of the leftmost path level that fits across the screen. It walks from the
	 * current department (last index) toward the root and subtracts each name's width from the
	 * screen width. For example, with a 1080 px screen and names A=300, B=400, C=500: C leaves 580
	 * and B fits (180 left), then A does not. If "..." measures 40 it fits, so the method returns
	 * 0 with isCanShow false and A is drawn as the omitted label. A null or empty list returns -1.
	 */
	private int getHeadCanShowView(List<HeadLevelBean> list) {
		// 获取屏幕的宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		int remainWidth = screenWidth;
		if (list != null && list.size() != 0) {
			int flag = -1;

			for (int i = list.size() - 1; i >= 0; i--) {
				HeadLevelBean b = list.get(i);
				TextView tv = new TextView(getActivity());
				tv.setText(list.get(i).getDeptName());

				// These TextView settings do not affect the result. Only the TextPaint below, at
				// 14 sp scaled by the display's scaledDensity, measures the text.
				if (i == (list.size() - 1)) {
					tv.setTextColor(getResources().getColor(R.color.color_333333));
				} else {
					tv.setTextColor(getResources().getColor(R.color.color_015FFF));
				}
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				tv.setBackground(getResources().getDrawable(R.drawable.enterpiser_head_level_bg4));
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, DensityUtil.dip2px(getActivity(), 10), 0);
				// 算出当前字体所占的宽度
				TextPaint paint = new TextPaint();
				float size = 14 * getResources().getDisplayMetrics().scaledDensity;
				paint.setTextSize(size);
				float newPaintWidth = paint.measureText(tv.getText().toString());
				remainWidth = remainWidth - Math.round(newPaintWidth);

				PALog.e(TAG, "newPaintWidth=" + newPaintWidth + "   remainWidth=" + remainWidth + "  显示内容为=" + tv.getText().toString());
				// If the current level's own name leaves no room, this returns that level's index,
				// so only the current department is shown.
				if (remainWidth > 0) {
					// 可以显示

				} else {
					// 显示不下了
					flag = i;
					isCanShow = false;
					return flag;
				}

				// Looks ahead at the parent level. If its name still fits, the loop continues and
				// subtracts it at the top of the next pass.
				if ((i - 1) >= 0) {
					// 检查上一级是否还能显示
					TextView tv2 = new TextView(getActivity());
					tv2.setText(list.get(i - 1).getDeptName());
					tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					tv2.setBackground(getResources().getDrawable(R.drawable.enterpiser_head_level_bg4));
					tv2.setGravity(Gravity.CENTER);
					tv2.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, DensityUtil.dip2px(getActivity(), 10), 0);
					TextPaint paint2 = new TextPaint();
					float size2 = 14 * getResources().getDisplayMetrics().scaledDensity;
					paint2.setTextSize(size2);
					// 算出当前字体所占的宽度
					float newPaintWidth2 = paint2.measureText(tv2.getText().toString());
					if (remainWidth - Math.round(newPaintWidth2) > 0) {
						continue;
					} else {
						// 显示不下了，检查省略号能否显示
						tv2.setText("...");
						tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						tv2.setBackground(getResources().getDrawable(R.drawable.enterpiser_head_level_bg4));
						tv2.setGravity(Gravity.CENTER);
						tv2.setPadding(DensityUtil.dip2px(getActivity(), 20), 0, DensityUtil.dip2px(getActivity(), 10), 0);
						TextPaint paint3 = new TextPaint();
						float size3 = 14 * getResources().getDisplayMetrics().scaledDensity;
						paint3.setTextSize(size3);
						// 算出当前字体所占的宽度
						float newPaintWidth3 = paint3.measureText(tv2.getText().toString());
						if (remainWidth - Math.round(newPaintWidth3) > 0) {
							flag = i - 1;
							isCanShow = false;
							return flag;
						}
						flag = i;
						isCanShow = false;
						return flag;
					}
				} else {
					// Reaching the root with everything subtracted means the whole path fits, so
					// isCanShow is set true.
					flag = i;
					isCanShow = true;
					return flag;
				}

			}

			return flag;
		}
		return -1;
	}

	/**
	 * Left margin in pixels, set to 15 dp in onCreateContentView.
	 */
	protected int margin;

	/**
	 * Draws the breadcrumb from index flag to the end of the path. showList is built in reverse,
	 * so showList[0] is the current department and its last element is the leftmost shown level.
	 * Items are then added from the leftmost one, each placed to the right of the previous child.
	 * With the 423 example, flag 0 gives [C,B,A], and A shows the omitted label. Nothing is drawn
	 * when flag is -1.
	 */
	private void initHeadLevelView(List<HeadLevelBean> list) {
		int flag = getHeadCanShowView(list);
		PALog.e(TAG, "flag=" + flag);
		if (flag == -1) {
			// 没有找到
		} else {

			List<HeadLevelBean> showList = new ArrayList<HeadLevelBean>();
			int showFlag = list.size() - 1;
			for (int i = showFlag; i >= flag; i--) {
				showList.add(list.get(i));

			}

			// A path of one level is the root, and the root flag forces its real name to show.
			if (showList.size() == 1) {
				HeadLevelBean bean = showList.get(0);
				bean.setRoot(true);

			}

			// The leftmost shown level is always marked omitted. It prints the omitted label only
			// when more than one level is shown and isCanShow is false.
			HeadLevelBean bean = showList.get(showList.size() - 1);
			bean.setOmitted(true);
			for (int i = showList.size() - 1; i >= 0; i--) {

				final HeadLevelBean bean2 = showList.get(i);

				TextView auto_item_content = new TextView(getActivity());
				if (bean2.isOmitted() && showList.size() > 1 && isCanShow == false) {
					auto_item_content.setText(getString(R.string.contact_title_omitted));
				} else if (bean2.isOmitted() && showList.size() > 1 && isCanShow == true) {
					auto_item_content.setText(showList.get(i).getDeptName());
				} else {
					auto_item_content.setText(showList.get(i).getDeptName());
				}

				if (bean2.isRoot()) {
					auto_item_content.setText(showList.get(i).getDeptName());
				}
				// Index 0 is the current department: dark text, no arrow, and no click listener.
				// Every other level is blue, has an arrow, and navigates on click.
				if (i == 0) {
					auto_item_content.setTextColor(getResources().getColor(R.color.color_333333));
				} else {
					auto_item_content.setTextColor(getResources().getColor(R.color.color_015FFF));
					Drawable contact_right_drawable = getResources().getDrawable(R.drawable.enterpiser_head_level_icon);

					auto_item_content.setCompoundDrawablesWithIntrinsicBounds(null, null, contact_right_drawable, null);
					auto_item_content.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.plus_px_20));

				}

				auto_item_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				auto_item_content.setSingleLine(true);
				auto_item_content.setEllipsize(TextUtils.TruncateAt.END);
				auto_item_content.setMaxEms(12);
				auto_item_content.setGravity(Gravity.CENTER);
				// Gives each position a distinct id so that RIGHT_OF rules on later items can
				// refer to it.
				auto_item_content.setId(2147482647 - i);

				auto_item_content.setPadding(DensityUtil.dip2px(getActivity(), 7), DensityUtil.dip2px(getActivity(), 10), DensityUtil.dip2px(getActivity(), 0), DensityUtil.dip2px(getActivity(), 10));

				int size = mHeadLevelView.getChildCount();
				if (size == 0) {
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					// The first item gets a RIGHT_OF rule naming its own id; every later item is
					// placed right of the last child added.
					params.addRule(RelativeLayout.RIGHT_OF, auto_item_content.getId());
					mHeadLevelView.addView(auto_item_content, params);
				} else {
					TextView view = (TextView) mHeadLevelView.getChildAt(size - 1);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					if (view != null) {
						params.addRule(RelativeLayout.RIGHT_OF, view.getId());
					}

					mHeadLevelView.addView(auto_item_content, params);
				}

				auto_item_content.setTag(showList.get(i));

				// 设置监听
				if (i == 0) {
					// 根节点结束监听
				} else {
					auto_item_content.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
							// bean2 is final per iteration, so each listener opens its own
							// department.
							callback.onContactChange(bean2.getDeptId(), bean2.getDeptName());

						}
					});

				}
			}

		}
	}

	/**
	 * Picks the background by comparing the text with the omitted label: the plain background for
	 * the label, the nine-patch for real names. A null view is ignored.
	 */
	private void getTextViewsBackrgound(TextView view) {
		if (view == null) {
			return;
		}

		CharSequence text = view.getText();
		if (text.toString().equals(getString(R.string.contact_title_omitted))) {
			view.setBackground(getResources().getDrawable(R.drawable.enterpiser_head_level_bg));
		} else {
			view.setBackground(getResources().getDrawable(R.drawable.enterpiser_head_level_bg9point));
		}
	}

	/**
	 * 动态添加条目
	 * 
	 * @param levelBean
	 * @param i
	 */
	protected void addToTopLinearLayout(HeadLevelBean levelBean, int i) {
		View mSelectView = getSelectItemView(levelBean, i);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		int viewWidth = mSelectView.getWidth();
		int count = mHeadLevelView.getChildCount();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		params.leftMargin = margin;
		if (count == 0) {
			params.leftMargin = 0;
			params.rightMargin = 0;
		} else {
			params.rightMargin = 0;
			params.leftMargin = 0;
		}
		mHeadLevelView.addView(mSelectView, params);
	}

	/**
	 * 获得选中条目的界面
	 * 
	 * @param datas
	 * @param position
	 * @return
	 */
	protected View getSelectItemView(final HeadLevelBean datas, final int position) {
		// The item is tagged with its department id. A click navigates there through the callback
		// and refreshes the list adapter.
		View convertView = getActivity().getLayoutInflater().inflate(R.layout.enterprise_contact_head_level_item, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(datas.getDeptId());
		if (tv != null) {
			tv.setText(datas.getDeptName());
		}
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
				callback.onContactChange(datas.getDeptId(), datas.getDeptName());
				adapter.notifyDataSetChanged();

			}
		});
		// The listener stays registered and logs the measured width on every layout pass.
		convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				PALog.d("ContactFragment", "Width=" + datas.getDeptName() + ":" + convertView.getMeasuredWidth());

			}
		});

		// 获取屏幕的宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;

		PALog.d("ContactFragment", "屏幕Width=" + screenWidth);
		return convertView;
	}

	/** 企业通讯录获取数据失败 **/
	private void showGetEnterpriseError() {
		// Query results can arrive after the fragment has detached or lost its view, so no views
		// are touched then.
		if (getActivity() == null || getView() == null) {
			return;
		}
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listContainer, View.GONE);
		mIvSearch.setBackgroundResource(R.drawable.from_server_load_data_fail);
		String resource = getActivity().getString(R.string.public_account_load_error);
		errorTipView.setText(resource);
		// Same retry as the network panel: a tap reloads only when the network is available.
		errorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
				if (CommNetworkUtil.isNetworkAvailable(activity)) {
					setContentShown(false);
					loadData();
				}
			}
		});
	}

	/** 企业通讯录没有数据 **/
	private void showGetEnterpriseEmpty() {
		// No retry listener is set here, so the panel keeps whatever listener an earlier error
		// set.
		if (getActivity() == null || getView() == null) {
			return;
		}

		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listContainer, View.GONE);
		mIvSearch.setBackgroundResource(R.drawable.contact_dept_noperison_icon);
		String error = getActivity().getString(R.string.chat_enterprise_no_data);
		errorTipView.setTextColor(getResources().getColor(R.color.color_7F2D81FF));
		errorTipView.setText(error);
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
		// The department name from the arguments, or null when none was given.
		return deptName;
	}

	public void setCallback(Callback callback) {
		// Null resets to the no-op instance, keeping the field non-null.
		this.callback = callback != null ? callback : Callback.EMPTY_INSTANCE;
	}

	public boolean isShowCreateGroup() {
		// Reflects the most recent bind only; false before any data is shown.
		return createGroupEnabled;
	}

	private void loadData() {
		// The fallback path runs on the calling thread with no minimum duration. The query path
		// uses a background task with a zero minimum time.
		if (isFallBack) {
			loadLocalData();
		} else {
			loadData(0);
		}
	}

	/**
	 * Reads the cached list for deptId synchronously. A null result or null body shows the error
	 * panel, an empty body shows the empty panel, and otherwise rows are built and bound. Any
	 * exception shows the error panel, and the MessagingException is stored only on this local
	 * UiData.
	 */
	private void loadLocalData() {
		long startTime = SystemClock.uptimeMillis();
		UiData uiData = new UiData();
		List<UiContact> groups = new ArrayList<UiContact>();
		List<UiContact> persons = new ArrayList<UiContact>();
		uiData.cs = groups;

		final boolean[] isCallback = { false };
		try {

			EnterpriseResultBean enterpriseList = EnterprisePresenter.getInstance().getLocalEnterpriseList(deptId);

			// Closes the host activity's progress indicator before anything else, so it closes on
			// every outcome here.
			if (getActivity() != null) {
				if (getActivity() instanceof EnterpriseContactActivity) {
					((EnterpriseContactActivity) getActivity()).dismissProgress();
				}
			}

			isCallback[0] = true;

			if (enterpriseList == null || enterpriseList.body == null) {
				setContentShown(true, true);
				showGetEnterpriseError();
				return;
			}

			List<EnterpriseInfo> enterpriseList2 = enterpriseList.body;

			if (enterpriseList2 != null && enterpriseList2.size() > 0) {
				for (EnterpriseInfo info : enterpriseList2) {
					// Entries of type 0 become department rows; any other type becomes a person
					// row.
					if (info.type == 0) {
						UiContact uiContact = new UiContact();
						uiContact.type = UiContact.TYPE_ORG;
						uiContact.deptId = info.orgId;
						uiContact.name = info.orgName;
						groups.add(uiContact);
					} else {
						// 人
						UiContact uiContact = new UiContact();
						uiContact.type = UiContact.TYPE_PERSON;
						uiContact.umId = info.userInfoId;
						uiContact.name = info.nickname;
						uiContact.email = info.email;
						uiContact.orgId = info.orgId;
						uiContact.deptNum = info.job;
						uiContact.iconUrl = info.imgUrl;
						uiContact.headImageResId = R.drawable.ic_contact_head_search;
						// Fixed and mobile numbers are parsed into lists. The adapter shows a
						// phone button only when its list is non-empty.
						uiContact.telphones = PhoneNumberParser.parserTelphone(info.fixedphone);
						uiContact.cellphones = PhoneNumberParser.parserCellphone(info.mobilephone);
						uiContact.subName = info.companyName;
						persons.add(uiContact);
					}
				}

				// Only people are sorted, by UiContact's natural order. Departments keep the order
				// they arrived in.
				Collections.sort(persons);

				// The first person is flagged only when departments come before it, so the adapter
				// draws a separator between the two groups. A list of only people has none.
				if (persons.size() > 0 && groups.size() > 0) {
					persons.get(0).isFirstPeople = true;
				}
				// groups is uiData.cs, so departments end up first and people after them.
				groups.addAll(persons);
			} else {
				showGetEnterpriseEmpty();
				setContentShown(true, true);
				return;
			}

			setContentShown(true, true);
			UiUtilities.setVisibilitySafe(errorView, View.GONE);
			UiUtilities.setVisibilitySafe(listContainer, View.VISIBLE);
			if (adapter == null) {
				adapter = new ContactAdapter(this, listView, slideEnabled, isFromMail, callback);
				listView.setAdapter(adapter);
			}
			adapter.setFavorites(favorites);
			adapter.setDate(uiData.cs);
			createGroupUids = uiData.imEnabledUids;
			// isEmpty is called directly, so UiData must supply a non-null imEnabledUids list.
			createGroupEnabled = !uiData.imEnabledUids.isEmpty();

		} catch (Exception e) {
			PALog.i(TAG, "failed to load data(" + deptId + ")." + e.toString());
			uiData.e = new MessagingException(4000, e);
			setContentShown(true, true);
			showGetEnterpriseError();
		}

		long endTime = SystemClock.uptimeMillis();
		long consume = endTime - startTime;
	}

	private void loadData(long timeToSleep) {

		// Asks the shared tracker to cancel the tasks it tracks before the new query starts. The
		// department id is passed as the task's only parameter.
		tracker.cancellAllInterrupt();
		new LoadAsyncTask(getActivity(), tracker, timeToSleep).executeParallel(deptId);

	}

	private void loadFavorite() {
		// Loader callbacks run on the main thread. When a result arrives it replaces the favorite
		// set and redraws the list if one is bound.
		getLoaderManager().initLoader(LOADER_FAVORITE, null, new LoaderManager.LoaderCallbacks<HashSet<String>>() {
			@Override
			public Loader<HashSet<String>> onCreateLoader(int id, Bundle args) {
				return new FavoritesLoader(getActivity());
			}

			@Override
			public void onLoadFinished(Loader<HashSet<String>> loader, HashSet<String> data) {
				favorites = data;
				if (adapter != null) {
					adapter.setFavorites(favorites);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoaderReset(Loader<HashSet<String>> loader) {
			}
		});
	}

	@SuppressLint("StringFormatInvalid")
	private List<UiContact> getTestData() {
		List<UiContact> uiContactList = new ArrayList<UiContact>();

		List<FriendsContact> contactList = PMContactManager.getInstance().getFriendsContactList();

		for (int i = 0; i < contactList.size(); i++) {
			final UiContact uiContact = new UiContact();
			uiContact.type = UiContact.TYPE_PERSON;
			uiContact.umId = contactList.get(i).getUserName();
			uiContact.name = contactList.get(i).getNickname();
			uiContact.email = contactList.get(i).getEmail();
			uiContact.iconUrl = contactList.get(i).getImagePath();
			uiContact.orgId = contactList.get(i).getDeptName();
			uiContact.headImageResId = R.drawable.ic_contact_head_search;
			uiContact.telphones = PhoneNumberParser.parserTelphone(contactList.get(i).getMobilePhone());
			uiContact.cellphones = PhoneNumberParser.parserCellphone(contactList.get(i).getMobilePhone());
			if (!TextUtils.isEmpty(contactList.get(i).getNickname())) {
				// The subtitle is the address-book string formatted with the friend's nickname; it
				// is left null when the nickname is empty.
				uiContact.subName = getString(R.string.event_address_book, contactList.get(i).getNickname());
			}

			uiContactList.add(uiContact);
		}

		List<GroupContact> allGroupList = PMGroupManager.getInstance().getAllGroupList();
		for (GroupContact data : allGroupList) {
			UiContact uiContact = new UiContact();
			uiContact.type = 0;
			uiContact.deptId = data.getGroupId();
			uiContact.name = data.getNickname();
			uiContactList.add(uiContact);
		}

		return uiContactList;

	}

	/**
	 * Binds the given data directly, with no empty or error checks, using the same steps as the
	 * query paths.
	 */
	private void loadFinish(UiData uiData) {
		setContentShown(true, true);
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		UiUtilities.setVisibilitySafe(listContainer, View.VISIBLE);
		if (adapter == null) {
			adapter = new ContactAdapter(this, listView, slideEnabled, isFromMail, callback);
			listView.setAdapter(adapter);
		}
		adapter.setFavorites(favorites);
		adapter.setDate(uiData.cs);
		createGroupUids = uiData.imEnabledUids;
		createGroupEnabled = !uiData.imEnabledUids.isEmpty();
	}

	@Override
	public void onItemClick(HeadLevelBean bean) {
		callback.onContactChange(bean.getDeptId(), bean.getDeptName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, ContactFragment.class);
		// The parent's adapter wraps the search header, so positions count it. The header item is
		// not a UiContact and returns early.
		Object item = parent.getAdapter().getItem(position);

		if (item == null || !(item instanceof UiContact)) {
			return;
		}
		PALog.d(TAG, "ssss");
		UiContact contact = (UiContact) item;
		// Any valid row tap makes the host activity show its left image.
		if (getActivity() instanceof EnterpriseContactActivity) {
			((EnterpriseContactActivity) getActivity()).setleftImageVisibility(View.VISIBLE);
		}

		// TYPE_ORG rows open that department. TYPE_PERSON rows open the person's detail only
		// outside mail-selection mode. Other types are ignored.
		if (contact.type == UiContact.TYPE_ORG) {
			callback.onContactChange(contact.deptId, contact.name);
		} else if (UiContact.TYPE_PERSON == contact.type && !isFromMail) {
			callback.onContactDetailChange(contact.umId, contact.name);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending loads before the views go away. Afterwards the watermark bitmap is
		// recycled, so the background must not be drawn again.
		tracker.cancellAllInterrupt();
		BitmapUtils.recylceBackgroupView(listContainer);
		UiUtilities.onUninstallFragment(this);
	}

	/**
	 * Runs the department query and pads its total run time up to minTime. For example, minTime
	 * 500 ms and a 120 ms call sleep 380 ms; with minTime 0 there is no sleep. The listener
	 * updates fragment views directly and fills the same UiData, while failures thrown by the call
	 * are posted to listView so the error panel runs on the main thread.
	 */
	private class LoadAsyncTask extends MoAsyncTask<String, Void, Void> {

		private Context context;
		private long minTime;

		public LoadAsyncTask(Context context, Tracker tracker, long minTime) {
			super(tracker);
			// Keeps only the application context, so the task does not hold a reference to the
			// activity.
			this.context = context.getApplicationContext();
			this.minTime = minTime;

		}

		@Override
		protected Void doInBackground(String... params) {

			long startTime = SystemClock.uptimeMillis();
			final UiData uiData = new UiData();
			List<UiContact> groups = new ArrayList<UiContact>();
			List<UiContact> persons = new ArrayList<UiContact>();
			uiData.cs = groups;

			final boolean[] isCallback = { false };
			try {
				// The department id passed to executeParallel arrives as params[0].
				EnterprisePresenter.getInstance().queryEnterpriseAddressList(false, params[0], new QueryEnterpriseAddressListener() {

					@Override
					public void onQueryEnterpriseAddressFinish(boolean isSuccess, int errorCode, EnterpriseResultBean addressDataEntity) {

						if (getActivity() != null) {
							if (getActivity() instanceof EnterpriseContactActivity) {
								((EnterpriseContactActivity) getActivity()).dismissProgress();
							}
						}

						isCallback[0] = true;

						if (isSuccess) {
							// On success the result bean is read without a null check; only its
							// body may be null or empty.
							List<EnterpriseInfo> enterpriseList = addressDataEntity.body;
							if (enterpriseList != null && enterpriseList.size() > 0) {
								for (EnterpriseInfo info : enterpriseList) {
									if (info.type == 0) {
										UiContact uiContact = new UiContact();
										uiContact.type = UiContact.TYPE_ORG;
										uiContact.deptId = info.orgId;
										uiContact.name = info.orgName;
										groups.add(uiContact);
									} else {
										// 人
										UiContact uiContact = new UiContact();
										uiContact.type = UiContact.TYPE_PERSON;
										uiContact.umId = info.userInfoId;
										uiContact.name = info.nickname;
										uiContact.email = info.email;
										uiContact.orgId = info.orgId;
										uiContact.deptNum = info.job;
										uiContact.iconUrl = info.imgUrl;
										uiContact.headImageResId = R.drawable.ic_contact_head_search;
										uiContact.telphones = PhoneNumberParser.parserTelphone(info.fixedphone);
										uiContact.cellphones = PhoneNumberParser.parserCellphone(info.mobilephone);
										uiContact.subName = info.companyName;
										// Only this path copies the manager flags. loadLocalData
										// leaves them at UiContact's defaults, and the adapter
										// shows the director tag when deptManager is 1.
										uiContact.seniorManager = info.seniorManager;
										uiContact.deptManager = info.deptManager;
										persons.add(uiContact);
									}
								}

								Collections.sort(persons);

								if (persons.size() > 0 && groups.size() > 0) {
									persons.get(0).isFirstPeople = true;
								}
								groups.addAll(persons);
							} else {
								showGetEnterpriseEmpty();
								setContentShown(true, true);
								return;
							}

							setContentShown(true, true);
							UiUtilities.setVisibilitySafe(errorView, View.GONE);
							UiUtilities.setVisibilitySafe(listContainer, View.VISIBLE);
							if (adapter == null) {
								adapter = new ContactAdapter(ContactFragment.this, listView, slideEnabled, isFromMail, callback);
								listView.setAdapter(adapter);
							}
							adapter.setFavorites(favorites);
							adapter.setDate(uiData.cs);
							createGroupUids = uiData.imEnabledUids;
							createGroupEnabled = !uiData.imEnabledUids.isEmpty();

						} else {
							// A failed query, whatever its error code, shows the error panel with
							// a tap-to-retry listener.
							setContentShown(true, true);
							showGetEnterpriseError();
							return;
						}
					}
				});
			} catch (Exception e) {
				PALog.i(TAG, "failed to load data(" + params[0] + ")." + e.toString());
				uiData.e = new MessagingException(4000, e);
				listView.post(new Runnable() {
					@Override
					public void run() {
						setContentShown(true, true);
						showGetEnterpriseError();
					}
				});
			}

			long endTime = SystemClock.uptimeMillis();
			long consume = endTime - startTime;
			// Clamped at zero so a slow query never produces a negative sleep.
			long timeToSleep = Math.max(0, minTime - consume);
			if (timeToSleep > 0) {
				try {
					PALog.i(TAG, "query wait for " + timeToSleep + "ms");
					// An interrupt ends the wait early and the task returns normally.
					Thread.sleep(timeToSleep);
				} catch (InterruptedException ignore) {
				}
			}
			return null;
		}

	}// LoadAsyncTask end

	/**
	 * Binds UiContact rows as departments, people, or plain titles for any other type. It is
	 * static, so it holds the fragment only through the field. The adapter itself handles clicks
	 * on every row button: getView tags each button with its row's contact and onClick reads the
	 * tag back.
	 */
	@Instrumented
	private static class ContactAdapter extends BaseAdapter implements OnClickListener {

		/**
		 * The adapter's own list. setDate replaces its contents, so later changes to the caller's
		 * list do not show until the next setDate.
		 */
		private List<UiContact> datas = new ArrayList<UiContact>();
		private ProgressDialog loadingDialog;
		private Fragment context;
		private SideListView listView;
		private HashSet<String> favorites;
		private boolean isFrommail;
		/**
		 * Selected people keyed by UID, used for checkbox state. Null until setSelectedDatas runs,
		 * and then no row is ticked.
		 */
		private ArrayMap<String, PersonInfo> persionMap;
		private Callback callBack;

		/**
		 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
		 */
		static class Holder {
			LinearLayout root;
			SideView personContainer;
			SideView orgContainer;
			TextView groupContainer;
			TextView nameView;
			TextView personNameView;
			TextView subNameView;
			View emailView;
			View emailContainer;
			View telphoneView;
			View telphoneContainer;
			View cellphoneView;
			View cellphoneContainer;
			View favoriteContainer;
			View favoriteCancelContainer;
			View moreView;
			HeadRoundAngleImageView iamgeView;
			// 人前面的多选框
			MoCheckBox selectBtn;
			// 头部和人员的分割线
			View groupLine;
			LinearLayout personContent;
			View persionerView;
		}

		ContactAdapter(Fragment context, SideListView listView, boolean slideEnabled, boolean isFrommail, Callback callBack) {
			this.context = context;
			this.listView = listView;
			this.isFrommail = isFrommail;
			this.callBack = callBack;
			// Applies the slide setting to the list again, after the fragment set it when building
			// the view.
			listView.setSlideEnabled(slideEnabled);
		}

		public void setFavorites(HashSet<String> favorites) {
			this.favorites = favorites;
		}

		/**
		 * The list must be non-null. The view is refreshed right away.
		 */
		public void setDate(List<UiContact> list) {
			datas.clear();
			datas.addAll(list);
			notifyDataSetChanged();
		}

		/**
		 * 传回来已经选中的条目
		 * 
		 * @param list
		 */
		public void setSelectedDatas(List<PersonInfo> list) {
			// Builds a new map and swaps it in whole. If two entries share a UID, the later one
			// wins, and getView compares each row's umId against these keys.
			ArrayMap<String, PersonInfo> map = new ArrayMap<String, PersonInfo>();
			for (PersonInfo info : list) {
				map.put(info.getUID(), info);
			}
			persionMap = map;
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			// datas is created with the adapter and never reassigned, so the null branch does not
			// occur in practice.
			return datas != null ? datas.size() : 0;
		}

		/**
		 * TYPE_GROUPING rows are not clickable. Any type other than TYPE_ORG or TYPE_PERSON is
		 * rendered as a plain group title in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			// Title rows of TYPE_GROUPING are disabled, so the list ignores taps on them.
			UiContact contact = (UiContact) getItem(position);
			return contact != null && (contact.type != UiContact.TYPE_GROUPING);
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions and change when the data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Listeners are attached once, when a row is inflated. Tags are reset on every bind
			// below, because recycled rows show a different contact each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(context.getActivity()).inflate(R.layout.fragment_contact_item_paec, parent, false);
				holder = new Holder();
				holder.root = (LinearLayout) convertView;
				holder.personContainer = (SideView) convertView.findViewById(R.id.person_container);
				holder.orgContainer = (SideView) convertView.findViewById(R.id.org_container);
				holder.groupContainer = (TextView) convertView.findViewById(R.id.group_container);
				holder.nameView = (TextView) convertView.findViewById(R.id.org_name);
				holder.personNameView = (TextView) convertView.findViewById(R.id.person_name);
				holder.subNameView = (TextView) convertView.findViewById(R.id.person_subname);
				holder.emailView = convertView.findViewById(R.id.contact_item_email);
				holder.telphoneView = convertView.findViewById(R.id.contact_item_telphone);
				holder.cellphoneView = convertView.findViewById(R.id.contact_item_cellphone);
				holder.emailContainer = convertView.findViewById(R.id.contact_item_email_container);
				holder.iamgeView = (HeadRoundAngleImageView) convertView.findViewById(R.id.icon_head);
				holder.personContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
				holder.iamgeView.setOnClickListener(this);
				holder.emailContainer.setOnClickListener(this);
				holder.telphoneContainer = convertView.findViewById(R.id.contact_item_telphone_container);
				holder.telphoneContainer.setOnClickListener(this);
				holder.cellphoneContainer = convertView.findViewById(R.id.contact_item_cellphone_container);
				holder.cellphoneContainer.setOnClickListener(this);
				holder.favoriteContainer = convertView.findViewById(R.id.contact_item_favorite_container);
				holder.favoriteContainer.setOnClickListener(this);
				holder.favoriteCancelContainer = convertView.findViewById(R.id.contact_item_favorite_cancel_container);
				holder.favoriteCancelContainer.setOnClickListener(this);
				holder.selectBtn = (MoCheckBox) convertView.findViewById(R.id.persion_selected_id);
				holder.groupLine = convertView.findViewById(R.id.group_line);
				holder.persionerView = convertView.findViewById(R.id.view_persioner);
				holder.selectBtn.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final UiContact contact = datas.get(position);
			holder.emailContainer.setTag(contact);
			holder.telphoneContainer.setTag(contact);
			holder.cellphoneContainer.setTag(contact);
			holder.favoriteContainer.setTag(contact);
			holder.favoriteCancelContainer.setTag(contact);
			holder.selectBtn.setTag(contact);
			holder.iamgeView.setTag(contact);
			holder.personContent.setTag(contact);

			// Loads the avatar from iconUrl, with headImageResId as the fallback image, and asks
			// for cookies on the download.
			ImageData imageData = new ImageData();
			imageData.url = contact.iconUrl;
			imageData.downloadUrl = imageData.url;
			imageData.resId = contact.headImageResId;
			imageData.needCookie = true;
			holder.iamgeView.loadImage(imageData);
			// 每组中第一个人员前显示分隔
			if (contact.isFirstPeople) {
				UiUtilities.setVisibilitySafe(holder.persionerView, View.VISIBLE);
			} else {
				UiUtilities.setVisibilitySafe(holder.persionerView, View.GONE);
			}

			// 选中与非选中状态的右边选择框
			int selectBtnVisibility = isFrommail && contact.type == UiContact.TYPE_PERSON ? View.VISIBLE : View.GONE;
			UiUtilities.setVisibilitySafe(holder.selectBtn, selectBtnVisibility);
			boolean isSelected = persionMap != null && persionMap.containsKey(contact.umId);
			holder.selectBtn.setImageResource(isSelected ? R.drawable.checkbox_select : R.drawable.checkbox_no_select);
			holder.selectBtn.setChecked(isSelected);
			// The divider shows on department rows only.
			int groupLineVisibility = contact.type == UiContact.TYPE_ORG ? View.VISIBLE : View.GONE;
			UiUtilities.setVisibilitySafe(holder.groupLine, groupLineVisibility);

			if (contact.type == UiContact.TYPE_ORG) {
				holder.nameView.setText(contact.name);
				UiUtilities.setVisibilitySafe(holder.groupContainer, View.GONE);
				UiUtilities.setVisibilitySafe(holder.orgContainer, View.VISIBLE);
				UiUtilities.setVisibilitySafe(holder.personContainer, View.GONE);
				// A favorite department shows the cancel button and hides the add button;
				// otherwise the reverse.
				if (isFavorite(contact)) {
					UiUtilities.setVisibilitySafe(holder.favoriteContainer, View.GONE);
					UiUtilities.setVisibilitySafe(holder.favoriteCancelContainer, View.VISIBLE);
				} else {
					UiUtilities.setVisibilitySafe(holder.favoriteContainer, View.VISIBLE);
					UiUtilities.setVisibilitySafe(holder.favoriteCancelContainer, View.GONE);
				}
			} else if (contact.type == UiContact.TYPE_PERSON) {
				holder.personNameView.setText(contact.name);
				// The job title fills the subtitle and is hidden when empty.
				if (TextUtils.isEmpty(contact.deptNum)) {
					UiUtilities.setVisibilitySafe(holder.subNameView, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(holder.subNameView, View.VISIBLE);
					holder.subNameView.setText(contact.deptNum);
				}
				// Icon and container are enabled only when the contact has that channel, and the
				// container is hidden when it does not.
				UiUtilities.setEnabledSafe(holder.emailView, !TextUtils.isEmpty(contact.email));
				UiUtilities.setEnabledSafe(holder.telphoneView, contact.telphones != null && !contact.telphones.isEmpty());
				UiUtilities.setEnabledSafe(holder.cellphoneView, contact.cellphones != null && !contact.cellphones.isEmpty());
				UiUtilities.setEnabledSafe(holder.emailContainer, holder.emailView.isEnabled());
				UiUtilities.setEnabledSafe(holder.telphoneContainer, holder.telphoneView.isEnabled());
				UiUtilities.setEnabledSafe(holder.cellphoneContainer, holder.cellphoneView.isEnabled());

				UiUtilities.setVisibilitySafe(holder.emailContainer, !TextUtils.isEmpty(contact.email) ? View.VISIBLE : View.GONE);
				UiUtilities.setVisibilitySafe(holder.telphoneContainer, contact.telphones != null && !contact.telphones.isEmpty() ? View.VISIBLE : View.GONE);
				UiUtilities.setVisibilitySafe(holder.cellphoneContainer, contact.cellphones != null && !contact.cellphones.isEmpty() ? View.VISIBLE : View.GONE);

				UiUtilities.setVisibilitySafe(holder.orgContainer, View.GONE);
				UiUtilities.setVisibilitySafe(holder.personContainer, View.VISIBLE);
				UiUtilities.setVisibilitySafe(holder.groupContainer, View.GONE);
				UiUtilities.setVisibilitySafe(holder.orgContainer, View.GONE);
				UiUtilities.setVisibilitySafe(holder.personContainer, View.VISIBLE);
				UiUtilities.setVisibilitySafe(holder.moreView, isFrommail ? View.GONE : View.VISIBLE);

                /*总监tag设定*/
                if(1 == contact.deptManager){
                    // setCompoundDrawables uses the drawable's bounds as given, so a 40 by 20 dp
                    // box is set first. The else branch clears the tag because rows are recycled.
                    Resources containerResources = context.getResources();
                    Drawable bookingDrawable = containerResources.getDrawable(R.drawable.contacts_tag_director);
                    bookingDrawable.setBounds(0, 0,CommDensityUtil.dip2px(context.getContext(), 40),CommDensityUtil.dip2px(context.getContext(),20));
                    holder.personNameView.setCompoundDrawables(null,null,bookingDrawable,null);
                    holder.personNameView.setCompoundDrawablePadding(10);
                }else{
                    holder.personNameView.setCompoundDrawables(null,null,null,null);
                }

                holder.personContainer.setTag(contact);
			} else {
				// Any type other than department or person is drawn as a plain title using the
				// name.
				holder.groupContainer.setText(contact.name);
				UiUtilities.setVisibilitySafe(holder.groupContainer, View.VISIBLE);
				UiUtilities.setVisibilitySafe(holder.orgContainer, View.GONE);
				UiUtilities.setVisibilitySafe(holder.personContainer, View.GONE);
			}
			return convertView;
		}

		private boolean isFavorite(UiContact contact) {
			// Favorites are matched on deptId, so only department rows can be favorites. A null
			// set means none.
			return favorites != null && favorites.contains(contact.deptId);
		}

		@Override
		public void onClick(View v) {
			CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
			// Every view wired to this listener was tagged with its row's contact in getView, so
			// the contact comes back here.
			UiContact contact = (UiContact) v.getTag();
			if (contact == null) {
				return;
			}

			switch (v.getId()) {
			case R.id.icon_head:
				onClickHead(contact);
				break;
			case R.id.persion_selected_id:
				// A ticked checkbox calls selectPersion; an unticked one only reads the activity.
				if (((MoCheckBox) v).isChecked()) {
					selectPersion(contact);
				} else {
					context.getActivity();
				}
				break;
			case R.id.contact_item_favorite_container:
				// The add-favorite button records an analytics event only; the favorite set is not
				// changed here.
				ArrayMap<String, Object> map = new ArrayMap<String, Object>();
				map.put(context.getString(R.string.label_address_book_slide_left_favorites), MoTCAgent.getUmValue());
				MoTCAgent.onEvent(context.getActivity(), context.getString(R.string.event_address_book), context.getString(R.string.label_address_book_slide_left_favorites), map);
				break;
			case R.id.contact_item_email_container:
				MoUtilites.onSendEmail(context.getActivity(), contact.email);
				break;
			case R.id.contact_item_telphone_container:
				// Only the first number is offered. The last argument is 1 for fixed lines and 2
				// for mobiles, and no popup appears when the list is empty.
				String phoneNumber="";
                List<PhoneNumber> telphones = contact.telphones;
				int count = telphones == null ? 0 : telphones.size();
				if (count > 0) {
					phoneNumber = telphones.get(0).value;
						MoUtilites.showPop(context.getActivity(), context.getActivity().getWindow().getDecorView(), phoneNumber, contact.name, 1);
					}
				break;
			case R.id.contact_item_cellphone_container:
                List<PhoneNumber> cellphones = contact.cellphones;
				int cellCount = cellphones == null ? 0 : cellphones.size();
				if (cellCount > 0) {
						MoUtilites.showPop(context.getActivity(), context.getActivity().getWindow().getDecorView(), cellphones.get(0).value, contact.name, 2);
				}
				break;
			case R.id.ll_content:
				onClickPersonContent(contact);
				break;
			}

		}

		private void onClickPersonContent(final UiContact contact) {
			initLoadingView();
			// Shows the loading dialog until the relationship status arrives. ERROR_CODE is the only
			// value handled: it shows a retry dialog that repeats the same lookup.
			FriendRelationshipUtil.getInstance(context.getActivity()).getFRStatus(contact.umId, contact.jid, new FriendRelationListener() {
				@Override
				public void onFinish(int fRStatus) {
					// Dismisses only a dialog that is still open, since the lookup may finish
					// after the user closed it.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					switch (fRStatus) {
					case FriendRelationshipUtil.ERROR_CODE:
						onFailed(contact);
						break;
					default:
						break;
					}
				}
			});
		}

		/**
		 * The dialog is created once and reused. If it is already showing it is dismissed first
		 * and then shown again.
		 */
		public void initLoadingView() {
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(context.getActivity());
				loadingDialog.setMessage(context.getActivity().getResources().getString(R.string.load_is_finish));
			} else if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog.show();
		}

		public void onFailed(final UiContact contact) {
			// Opens a retry dialog. Choosing reload repeats the lookup, which shows the loading
			// dialog again.
			loadingDialog.dismiss();
			DialogFactory.chooseDialog(context.getActivity(), context.getString(R.string.system_busy_retry), context.getString(R.string.contact_reload), new OnClickListener() {
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, ContactFragment.class);
					onClickPersonContent(contact);
				}
			});
		}

		private void onClickHead(UiContact contact) {
			// In mail-selection mode a tap on the avatar does nothing; otherwise it opens the
			// person's detail.
			if (!isFrommail) {
				callBack.onContactDetailChange(contact.umId, contact.name);
			}

		}

		/**
		 * 多选框选中时的监听
		 */
		private void selectPersion(UiContact uiConatct) {

		}

	}

	/**
	 * Loader whose result becomes the favorite set. onStartLoading starts nothing,
	 * loadInBackground returns null, and isFavorite treats a null set as having no favorites.
	 */
	private static class FavoritesLoader extends AsyncTaskLoader<HashSet<String>> {
		private ForceLoadContentObserver observer = new ForceLoadContentObserver();
		private long accountId = 1;

		public FavoritesLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
		}

		@Override
		protected void onStopLoading() {
			// Unregisters the content observer when loading stops.
			getContext().getContentResolver().unregisterContentObserver(observer);
		}

		@Override
		public HashSet<String> loadInBackground() {
			return null;
		}
	}

	/**
	 * Navigation contract the host implements. EMPTY_INSTANCE ignores both calls and is what the
	 * fragment uses until setCallback supplies a real one.
	 */
	public static interface Callback {
		public static final Callback EMPTY_INSTANCE = new Callback() {
			@Override
			public void onContactChange(String enterPriseId, String enterPriseName) {
			}

			@Override
			public void onContactDetailChange(String umId, String name) {
			}
		};

		/**
		 * Asks the host to show the department with this id and name; breadcrumb items and
		 * department rows call it.
		 */
		void onContactChange(String deptId, String deptName);

		/**
		 * Asks the host to show a person's detail. Person rows and avatars call it only outside
		 * mail-selection mode.
		 */
		public void onContactDetailChange(String umId, String name);
	}

}
