/*
 * Shows one department level of an enterprise directory as a list of sub-department rows followed
 * by person rows, and lets the user build a selection of people shown as a horizontal strip of
 * avatars. onCreate reads the arguments. onActivityCreated then either shows a supplied UiData or
 * loads the level, through a synchronous local query when fallback is set or through LoadAsyncTask
 * otherwise. Both loaders map EnterpriseInfo entries into the shared uiContactList behind a single
 * adapter. Row clicks either hand navigation to the Callback or toggle a person through
 * addDataToSelectList, which keeps selectList, the avatar strip and the host's confirm button in
 * step. An EventBus event can replace the whole selection and trigger a reload.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectSearchActivity;
import com.garnonia.mo.client.module.mofriend.adapter.EnterpriseHeadAdapter;
import com.garnonia.mo.client.module.mofriend.adapter.EnterpriseSelectAdapter;
import com.garnonia.mo.client.module.mofriend.bean.AddEnterpriseContactEvent;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;
import com.garnonia.mo.client.module.mofriend.bean.PersonInfo;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.bean.UiData;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.module.mofriend.util.PhoneNumberParser;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SideListView;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for browsing and picking enterprise contacts. It also handles clicks from the
 * breadcrumb recycler adapter, which lead to the same department navigation as the header labels.
 * refeashSearchView and person-row clicks cast the host to EnterpriseSelectContactActivity, so the
 * fragment must be attached to that activity type.
 */
@Instrumented
public class ContactSelectFragment extends BaseProgressFragment implements
		AdapterView.OnItemClickListener, EnterpriseHeadAdapter.EnterpriseHeadClick {
	private static final String TAG = ContactSelectFragment.class
			.getSimpleName();
	/**
	 * Request code that onActivityResult accepts; only then is the returned JSON person list
	 * parsed.
	 */
	public static final int REQUEST_CODE_FOR_FRAGMENT = 101;
	public static final String MODEL_SELECT = "model_select";
	public static final String MODEL_READ = "model_read";
	public static final String MODEL_SELECT_LIMITED = "model_select_radio";
	public static final String MODEL_SELECT_RADIO = "model_select_radio";
	public static final int REQUEST_CODE_FOR_SEARCH = 100;
	/**
	 * Shared by every LoadAsyncTask this fragment starts; loadData(long) and onDestroy cancel
	 * everything it tracks.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	/**
	 * Never null: setCallback swaps a null argument for the no-op instance, so navigation calls
	 * need no null check.
	 */
	private Callback callback = Callback.EMPTY_INSTANCE;

	private String deptId;
	private String deptName;

	public static final String ARG_DEPT_ID = "arg_dept_id";
	public static final String ARG_DEPT_NAME = "arg_dept_name";
	public static final String ARG_HEAD_LEVEL = "arg_head_level";
	public static final String ARG_SELECT_LIST = "arg_select_list";
	/**
	 * newInstance does not put the UI-data, slide, search or mail keys, so onCreate uses its
	 * defaults unless the caller builds its own bundle: uiData null, slide and search enabled,
	 * mail and fallback off.
	 */
	public static final String ARG_UI_DATA = "arg_ui_data";
	public static final String ARG_SLIDE_ENABLED = "arg_slide_enabled";
	public static final String ARG_SEARCH_ENABLED = "arg_search_enabled";
	public static final String ARG_FROM_MAIL = "arg_from_mail";
	public static final String ARG_GROUP_LIST = "arg_group_list";
	public static final String ARG_START_MODEL = "arg_select_model";
	public static final String ARG_TITLE_NAME = "arg_title_name";
	public static final String ARG_FALLBACK = "arg_fallback";
	public static final String ARG_JSON_DATA = "arg_json_data";
	public static final String ADD_PERSON_CARD = "add_person_card";
	/**
	 * When true, every loaded person row has isAddPersion cleared, so even the current user and
	 * existing group members can be picked, and the senior-manager click filter is skipped.
	 */
	private boolean isPersonCard;
	private Dialog loadingDialog;

	/**
	 * Packs every parameter into the argument bundle; the lists go in as Serializable so onCreate
	 * can cast them back to the same types.
	 */
	public static ContactSelectFragment newInstance(String deptId,
			String deptName, ArrayList<HeadLevelBean> headLevelBean,
			boolean isFallBack, ArrayList<EnterpriseInfo> selectList,
			String mModel, ArrayList<String> groupUids, boolean personCard) {
		ContactSelectFragment fragment = new ContactSelectFragment();

		Bundle args = new Bundle();
		args.putString(ARG_DEPT_ID, deptId);
		args.putString(ARG_DEPT_NAME, deptName);
		args.putSerializable(ARG_HEAD_LEVEL, headLevelBean);
		args.putBoolean(ARG_FALLBACK, isFallBack);
		args.putSerializable(ARG_SELECT_LIST, selectList);
		args.putStringArrayList(ARG_GROUP_LIST, groupUids);
		args.putString(ARG_START_MODEL, mModel);
		args.putBoolean(ADD_PERSON_CARD, personCard);

		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * When non-null, onActivityCreated displays it through loadFinish and no query is made.
	 */
	private UiData uiData;
	private boolean slideEnabled;
	private boolean searchEnabled;
	private boolean isFromMail;
	private boolean isFallBack;
	/**
	 * Current selection, in the same order as the avatar strip. onCreate replaces this empty list
	 * with the argument list. Deselection builds fresh EnterpriseInfo objects, so finding the
	 * stored entry relies on EnterpriseInfo equality.
	 */
	private ArrayList<EnterpriseInfo> selectList = new ArrayList<EnterpriseInfo>();
	/**
	 * User ids already in the target group; loaded rows whose umId is in it get isAddPersion set,
	 * and onItemClick ignores clicks on them.
	 */
	protected ArrayList<String> mMSelectGroupDataList = new ArrayList<String>();
	protected ArrayList<UiSelectContactData> mMSelectGroupDataListForChild = new ArrayList<UiSelectContactData>();

	private int mCurrentSelectType;

	private LinearLayout searchView;
	private ImageView mIvSearch;

	private EnterpriseSelectAdapter adapter;
	private View errorView;
	private TextView mLimiTextView;
	private TextView mTextTip;
	private TextView errorTipView;
	private ViewGroup listContainer;
	private SideListView listView;
	/**
	 * Replaced by the favorites loader's result; the adapter is refreshed after each delivery.
	 */
	private HashSet<String> favorites = new HashSet<String>();
	private List<PersonInfo> datas = new ArrayList<PersonInfo>();
	/**
	 * Backing list handed to the adapter once; every load clears and refills it in place so the
	 * adapter keeps the same reference.
	 */
	private List<UiContact> uiContactList = new ArrayList<UiContact>();

	protected HorizontalScrollView hScrollView;
	/**
	 * Strip of selected avatars inside hScrollView, keyed by each child's username tag. It is
	 * looked up only when search is enabled, so the strip methods assume searchEnabled.
	 */
	private LinearLayout mHeadLevelView;
	private RelativeLayout mHeadLevelViewLevel;
	private RecyclerView mRcEnterpriseHead;
	/**
	 * Left margin of each avatar in the strip, 15dp converted to pixels in onCreateContentView.
	 */
	protected int margin;
	private List<String> createGroupUids;
	private boolean createGroupEnabled;
	private RelativeLayout mScreen_capture;
	private String typeModel;
	private static final int LOADER_FAVORITE = 1;
	private List<HeadLevelBean> levelBeans;
	/**
	 * Set by getHeadCanShowView and read by initHeadLevelView: true only when the whole breadcrumb
	 * path fits, so the shallowest shown level keeps its name instead of the ellipsis text.
	 */
	private boolean isCanShow = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a missing intent, leaves datas untouched; the extra is parsed
		// as a JSON array of PersonInfo.
		if (requestCode == REQUEST_CODE_FOR_FRAGMENT && data != null) {
			String jsonData = data.getStringExtra(ARG_JSON_DATA);
			datas = new Gson().fromJson(jsonData,
					new TypeToken<List<PersonInfo>>() {
					}.getType());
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

	/**
	 * Must run before the views are built, because onCreateContentView reads typeModel, levelBeans
	 * and searchEnabled set here. The EventBus registration is paired with the unregister in
	 * onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PALog.i(TAG, " onCreate");
		if (getArguments() != null) {
			deptId = getArguments().getString(ARG_DEPT_ID);
			deptName = getArguments().getString(ARG_DEPT_NAME);
			isPersonCard = getArguments().getBoolean(ADD_PERSON_CARD);
			typeModel = getArguments().getString(ARG_START_MODEL);
			/** 列表头部层级显示 */
			levelBeans = (List<HeadLevelBean>) getArguments().getSerializable(
					ARG_HEAD_LEVEL);
			// Clears root and omitted flags left on the beans by an earlier header build, so
			// initHeadLevelView starts from a clean state.
			initLevelHeadList(levelBeans);
			selectList = (ArrayList<EnterpriseInfo>) getArguments()
					.getSerializable(ARG_SELECT_LIST);
			uiData = (UiData) getArguments().getSerializable(ARG_UI_DATA);
			slideEnabled = getArguments().getBoolean(ARG_SLIDE_ENABLED, true);
			searchEnabled = getArguments().getBoolean(ARG_SEARCH_ENABLED, true);
			isFromMail = getArguments().getBoolean(ARG_FROM_MAIL, false);
			isFallBack = getArguments().getBoolean(ARG_FALLBACK, false);
			mMSelectGroupDataList = getArguments().getStringArrayList(
					ARG_GROUP_LIST);
		}
		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PALog.i(TAG, " onCreateView");
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// A clickable root consumes touches, so taps on empty areas do not fall through to views
		// behind this fragment.
		view.setClickable(true);
		removeNoAnimationScreenCapture();
		return view;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns the container itself, so later lookups search
		// the container's whole subtree.
		View contentView = inflater.inflate(
				R.layout.fragment_enterprise_contact_select, container, true);

		errorView = contentView.findViewById(R.id.error_panel);
		mLimiTextView = (TextView) contentView.findViewById(R.id.tv_limited_tip);
		// The limit tip is visible only in the limited-chat start mode; every other mode hides it.
		if (SelectContactCreateChatNewActivity.CHAT_LIMIT.equals(typeModel)) {
			mLimiTextView.setVisibility(View.VISIBLE);
		} else {
			mLimiTextView.setVisibility(View.GONE);
		}
		mTextTip = (TextView) contentView.findViewById(R.id.tv_tip);
		mIvSearch = (ImageView) contentView
				.findViewById(R.id.iv_contact_search);
		mScreen_capture = (RelativeLayout) contentView
				.findViewById(R.id.view_beta_tips);
		errorTipView = (TextView) contentView.findViewById(R.id.error_tip);
		listContainer = (ViewGroup) contentView.findViewById(R.id.list_panel);
		// The watermark text is the nickname plus the mobile number when user information is
		// available, otherwise only the stored nickname.
		String username = PMDataManager.getInstance().getNickname();

		FriendsContact userInformation = PMDataManager.getInstance()
				.getUserInformation();
		if (userInformation != null) {
			String nickname = userInformation.getNickname();
			String mobilePhone = userInformation.getMobilePhone();
			username = nickname + mobilePhone;
		}

		// Draws the text into a bitmap in a nearly transparent black (alpha 0x0c) and uses it as
		// the list background. onDestroy recycles it through listContainer.
		Bitmap abackground = BitmapUtils.drawTextToBitmap(getActivity(),
				username, 16, "#0c000000", false);
		BitmapDrawable d = new BitmapDrawable(getResources(), abackground);
		listContainer.setBackgroundDrawable(d);
		listView = (SideListView) contentView.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(contentView.findViewById(R.id.empty));
		listView.setSlideEnabled(slideEnabled);
		// Converts 15dp to pixels; at density 3 this gives 45px between avatars.
		margin = DensityUtil.dip2px(getActivity(), 15f);

		if (!TextUtils.isEmpty(deptId)) {
		}

		// The search header also hosts the breadcrumb and the avatar strip. With search disabled,
		// mHeadLevelView, hScrollView and mRcEnterpriseHead stay null.
		if (searchEnabled) {
			searchView = (LinearLayout) inflater.inflate(
					R.layout.search_layout_enterprise, listView, false);
			TextView mSearchTip = (TextView) searchView
					.findViewById(R.id.search_tip);
			mRcEnterpriseHead = (RecyclerView) searchView
					.findViewById(R.id.rl_enterprise_head);
			// The recycler breadcrumb is configured but hidden; the visible breadcrumb is the
			// RelativeLayout that initHeadLevelView fills.
			mRcEnterpriseHead.setVisibility(View.GONE);
			initRecycleView();
			hScrollView = (HorizontalScrollView) contentView
					.findViewById(R.id.hs_contact_scrollView);
			mHeadLevelView = (LinearLayout) contentView
					.findViewById(R.id.layout_head_level);
			// Empties the strip before initHeadView adds one avatar per entry already in
			// selectList.
			mHeadLevelView.removeAllViews();
			mSearchTip.setText(R.string.tc_contact_event_mgroupchat_search);
			mHeadLevelViewLevel = (RelativeLayout) searchView
					.findViewById(R.id.layout_head_level);
			initHeadLevelView(levelBeans);
			// Adding a header makes list positions one higher than uiContactList indexes;
			// onItemClick subtracts 1 for this.
			listView.addHeaderView(searchView);
			initHeadView();
			searchView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v,
							ContactSelectFragment.class);
					// When the host is EnterpriseContactActivity, it asks the host for its
					// selected JSON data before the search screen opens; the return value is not
					// used here.
					if (getActivity() instanceof EnterpriseContactActivity) {
						EnterpriseContactActivity enterpriseContactActivity = (EnterpriseContactActivity) getActivity();
						enterpriseContactActivity.getSelectedJsonDatas();
					}
					// Opens the search screen with the current selection, start mode, group
					// members and person-card flag, then records an analytics event keyed by the
					// search label.
					EnterpriseSelectSearchActivity.actionStart(
							getActivity(),
							getResources()
									.getString(R.string.chat_enterprise_select)
									.toString(), "", selectList, typeModel,
							mMSelectGroupDataList, isPersonCard);
					ArrayMap<String, Object> map = new ArrayMap<String, Object>();
					map.put(getString(R.string.tc_contact_event_mgroupchat_search),
							MoTCAgent.getUmValue());
					MoTCAgent.onEvent(getActivity(),
							getString(R.string.event_address_book),
							getString(R.string.tc_contact_event_mgroupchat_search),
							map);
				}
			});
		}

		// The beta tip starts hidden, and its close button hides it again after logging the close
		// event.
		UiUtilities.setVisibilitySafe(mScreen_capture, View.GONE);
		ImageView close = (ImageView) contentView
				.findViewById(R.id.btn_beta_tips_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,
						ContactSelectFragment.class);
				MoTCAgent.onEvent(getActivity(),
						getString(R.string.tc_contact_event_shot_screen),
						getString(R.string.tc_contact_lable_close));
				UiUtilities.setVisibilitySafe(mScreen_capture, View.GONE);
			}
		});
		return contentView;
	}

	/**
	 * Requires selectList to be non-null, since its size is read. It shows the hint only while the
	 * selection is empty, rebuilds one avatar per entry, then updates the host's confirm button
	 * and the strip width.
	 */
	private void initHeadView() {
		if (selectList != null && selectList.size() > 0) {
			mTextTip.setVisibility(View.GONE);
		} else {
			mTextTip.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < selectList.size(); i++) {
			addToTopLinearLayout(selectList.get(i));
		}
		refeashSearchView();
	}

	/**
	 * The subscription is not declared sticky, so only events posted while registered (between
	 * onCreate and onDestroy) arrive, and always on the main thread. The selection is replaced
	 * wholesale, the strip is rebuilt, and the list is reloaded so initiazationBean re-marks rows.
	 * Without network the rows keep their previous check marks.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMoonStickyEvent(AddEnterpriseContactEvent addEnterpriseContactEvent) {
		List<EnterpriseInfo> selectList = addEnterpriseContactEvent
				.getSelectList();
		this.selectList.clear();
		if (mHeadLevelView != null)
			mHeadLevelView.removeAllViews();
		this.selectList.addAll(selectList);

		if (!getActivity().isFinishing()) {
			initHeadView();
			if (CommNetworkUtil.isNetworkAvailable(activity)) {
				setContentShown(false);
				loadData();
			}
		}

	}

	/**
	 * Requires levelBeans to be non-null. It scrolls to the last level so the deepest department
	 * is visible first.
	 */
	private void initRecycleView() {
		EnterpriseHeadAdapter enterpriseHeadAdapter = new EnterpriseHeadAdapter(
				activity, levelBeans);
		enterpriseHeadAdapter.setListener(this);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false);
		mRcEnterpriseHead.setLayoutManager(manager);
		mRcEnterpriseHead.setAdapter(enterpriseHeadAdapter);
		mRcEnterpriseHead.scrollToPosition(levelBeans.size() - 1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UiUtilities.onInstallFragment(this);
		// A supplied UiData skips loading entirely; in both branches the favorites loader is
		// started afterwards.
		if (uiData != null) {
			loadFinish(uiData);
		} else {
			initData();
		}
		loadFavorite();
	}

	/**
	 * Online, it hides the content behind the progress state and loads. Offline, it shows the
	 * content area with the network error panel, whose click retries.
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

	// 断网显示
	private void showNetworkConnection() {
		// The error panel replaces the list. A click retries only once the network is back;
		// otherwise the click does nothing.
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listContainer, View.GONE);
		mIvSearch.setBackgroundResource(R.drawable.network_exception);
		String errorTip = getActivity().getString(
				R.string.public_account_network_not_point);
		errorTipView.setText(errorTip);

		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,
						ContactSelectFragment.class);
				if (CommNetworkUtil.isNetworkAvailable(activity)) {
					setContentShown(false);
					loadData();
				}
			}
		});
	}

	private void scrollToEnd() {
		// The Handler is bound to the calling thread's looper, so the 10 ms sleep and the scroll
		// both run on that thread.
		Handler h = new Handler();
		h.post(new Runnable() {

			@Override
			public void run() {
				// 把线程睡眠 0.01秒 然后再执行滚动命令 这样就可以
				try {
					Thread.sleep(10);
					// Scrolls so the strip's right edge meets the viewport's right edge. For
					// example, a 900px strip in a 600px viewport scrolls to 300. A strip narrower
					// than the viewport would give a negative offset, which is clamped to 0.
					int offset = mHeadLevelView.getMeasuredWidth()
							- hScrollView.getWidth();
					if (offset < 0) {
						offset = 0;
					}
					hScrollView.scrollTo(offset, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void addToTopLinearLayout(final EnterpriseInfo uiContact) {
		View view = getSelectItemView(uiContact);
		mHeadLevelView.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The margin is changed on the params object already attached to the view, so it applies
		// at the next layout pass.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		lp.leftMargin = margin;
		// Posted so that the scroll runs after the new avatar has been laid out, keeping the
		// newest avatar visible at the right.
		hScrollView.post(new Runnable() {
			@Override
			public void run() {
				hScrollView.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
	}

	protected View getSelectItemView(final EnterpriseInfo uiContact) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.contact_bottom_add_groupchat_item, null);
		HeadRoundAngleImageView mHeadView = (HeadRoundAngleImageView) view
				.findViewById(R.id.iv_contact_bottom_selected);
		TextView mNameView = (TextView) view.findViewById(R.id.tv_name);
		// The username tag is how removeTopLinearLayout finds this avatar again.
		view.setTag(uiContact.username);

		if (mNameView != null) {
			mNameView.setText(uiContact.nickname);
		}

		ImageData imageData = new ImageData();
		imageData.url = uiContact.imgUrl;
		imageData.downloadUrl = imageData.url;
		imageData.resId = R.drawable.ic_contact_head_search;
		// The avatar loads from the entry's image URL with a cookie attached, falling back to the
		// search head drawable.
		imageData.needCookie = true;
		if (mHeadView != null) {
			mHeadView.loadImage(imageData);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,
						ContactSelectFragment.class);
				// Tapping an avatar deselects it: it leaves selectList and the strip, and the
				// matching list row is unticked.
				selectList.remove(uiContact);
				removeTopLinearLayout(uiContact);
				// A probe row is built only to locate the list row through indexOf, so the match
				// relies on UiContact equality over these fields. An absent row is simply skipped.
				UiContact contact = new UiContact();
				contact.umId = uiContact.username;
				contact.name = uiContact.nickname;
				contact.iconUrl = uiContact.imgUrl;
				contact.deptNum = uiContact.job;
				contact.isSelected = false;
				int index = uiContactList.indexOf(contact);
				if (index != -1) {
					uiContactList.get(index).isSelected = false;
				}
				adapter.notifyDataSetChanged();
				// Removing a view that removeTopLinearLayout already took out has no effect, so
				// the double removal is harmless.
				mHeadLevelView.removeView(v);
				refeashSearchView();
				adapter.notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Enables the confirm button only when the selection count reaches getMinSelect, and labels it
	 * with the count. For example, 3 picks give the OK label followed by (3). It then resizes the
	 * strip viewport with 10dp spacing.
	 */
	protected void refeashSearchView() {
		EnterpriseSelectContactActivity activitys = (EnterpriseSelectContactActivity) getActivity();
		if (selectList.size() < getMinSelect()) {
			activitys.setRightTextEnabled(false);
			activitys.onRightTextClick(false);
			PALog.d("color", "11gray");
		} else {
			activitys.onRightTextClick(true);
			activitys.setRightTextEnabled(true);
			PALog.d("color", "11yellow");
		}
		if (selectList != null && selectList.size() > 0) {
			mTextTip.setVisibility(View.GONE);
		} else {
			mTextTip.setVisibility(View.VISIBLE);
		}
		activitys.setRightText(getString(R.string.meeting_delete_ok) + "("
				+ selectList.size() + ")");
		activitys.setRightTextColor(getResources().getColor(
				R.color.color_333333));
		activitys.setRightTextVisibility(View.VISIBLE);
		int width = DensityUtil.dip2px(activitys, 10f);
		int screenWidth = getScrollViewWidth(mHeadLevelView, width);
		int sWidth = Tools.getScreenWidth(activitys);
		int viewWidth = sWidth - screenWidth;
		setViewWidth(hScrollView, screenWidth);
	}

	/**
	 * Protected hook for the minimum selection count; at 1, an empty selection disables the
	 * confirm button.
	 */
	protected int getMinSelect() {
		return 1;
	}

	/**
	 * Requires the view to already have layout params, since it edits them in place.
	 */
	protected void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		view.setLayoutParams(lp);
	}

	/**
	 * Assumes every avatar has the width of the last one, measured with unspecified specs, so the
	 * pitch is child width plus margin. The total is pitch times count plus one margin, capped at
	 * screen width minus 10dp and snapped down to whole avatars. For example, with screen 1080, a
	 * 30px margin and a 120px child (pitch 150), 8 avatars need 1230, which exceeds the cap of
	 * 1050. Since (1050-30)%150 is 120, the method returns 930, which holds exactly 6 avatars.
	 * With no children the result is one margin.
	 */
	protected int getScrollViewWidth(LinearLayout LayoutViews, int margin) {
		int screenWidth = 0;
		int width = 0;
		int childCount = LayoutViews.getChildCount();
		int sWidth = Tools.getScreenWidth(getActivity());
		if (childCount > 0) {
			View child = LayoutViews.getChildAt(childCount - 1);
			child.measure(0, 0);
			int childWidth = child.getMeasuredWidth();
			width = childWidth;
		}
		width += margin;
		screenWidth = width * childCount + margin;
		int maxWidth = sWidth - DensityUtil.dip2px(getActivity(), 10f);
		if (screenWidth > maxWidth) {
			if ((maxWidth - margin) % width == 0) {
				return maxWidth;
			}
			return maxWidth - ((maxWidth - margin) % width);
		}
		return screenWidth;
	}

	private void showGetEnterpriseError() {
		// Returns early once the fragment is detached or its view is gone, since the loaders can
		// finish late.
		if (getActivity() == null || getView() == null) {
			return;
		}
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listContainer, View.GONE);
		mIvSearch
				.setBackgroundResource(R.drawable.from_server_load_data_fail);
		String errorTip = getActivity().getString(
				R.string.public_account_load_error);
		errorTipView.setText(errorTip);

		// Retry reloads only when the network is available, with the same progress state as the
		// first load.
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v,
						ContactSelectFragment.class);
				if (CommNetworkUtil.isNetworkAvailable(activity)) {
					setContentShown(false);
					loadData();
				}
			}
		});
	}

	/**
	 * Sets no click listener, so any retry listener installed earlier by an error panel stays
	 * attached.
	 */
	private void showGetEnterpriseEmpty() {
		if (getActivity() == null || getView() == null) {
			return;
		}
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listContainer, View.GONE);
		mIvSearch
				.setBackgroundResource(R.drawable.contact_dept_noperison_icon);
		String emptyTip = getActivity().getString(
				R.string.chat_enterprise_no_data);
		errorTipView.setTextColor(getResources().getColor(R.color.color_7F2D81FF));
		errorTipView.setText(emptyTip);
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

	public void setCallback(Callback callback) {
		// Null is replaced by the no-op instance, so later calls never check for null.
		this.callback = (callback == null) ? Callback.EMPTY_INSTANCE : callback;
	}

	/**
	 * Reflects whether the last displayed UiData had a non-empty list of IM-enabled ids.
	 */
	public boolean isShowCreateGroup() {
		return createGroupEnabled;
	}

	/**
	 * Fallback mode runs the local query synchronously on the calling thread. Otherwise a
	 * background task runs with a minimum duration of 0, so it never pads its run time.
	 */
	private void loadData() {
		if (isFallBack) {
			loadLocalData();
		} else {
			loadData(0);
		}
	}

	/**
	 * Builds rows from the locally stored directory for deptId. Departments keep their source
	 * order ahead of the sorted persons. An empty list shows the empty panel, a null result or
	 * body shows the error panel, and any exception is logged and shows the error panel.
	 */
	private void loadLocalData() {
		long startTime = SystemClock.uptimeMillis();
		UiData uiDatas = new UiData();
		List<UiContact> contacts = new ArrayList<UiContact>();
		List<UiContact> persons = new ArrayList<UiContact>();
		uiDatas.cs = contacts;
		final boolean[] isQueried = new boolean[] { false }; // 是否回调过
		try {
			EnterpriseResultBean resultBean = EnterprisePresenter.getInstance()
					.getLocalEnterpriseList(deptId);
			isQueried[0] = true;
			if (resultBean != null && resultBean.body != null) {
				List<EnterpriseInfo> list = resultBean.body;

				if (list != null && list.size() > 0) {
					for (EnterpriseInfo info : list) {
						// Type 0 marks a department row; any other type becomes a selectable
						// person row.
						if (info.type == 0) { // 是部门
							UiContact dept = new UiContact();
							dept.type = UiContact.TYPE_ORG;
							dept.deptId = info.orgId;
							dept.name = info.orgName;
							contacts.add(dept);
						} else {
							UiContact person = new UiContact();
							person.type = UiContact.TYPE_SELECT;
							person.umId = info.username;
							person.name = info.nickname;
							person.email = info.email;
							person.orgId = info.orgId;
							person.deptNum = info.orgName;
							person.job = info.job;
							person.companyName = info.companyName;
							person.iconUrl = info.imgUrl;
							person.headImageResId = R.drawable.ic_contact_head_search;
							person.telphones = PhoneNumberParser
									.parserTelphone(info.fixedphone);
							person.cellphones = PhoneNumberParser
									.parserCellphone(info.mobilephone);
							person.subName = info.companyName;
							person.seniorManager = info.seniorManager;
							person.deptManager = info.deptManager;
							// 判断是否是自己
							String uid = PMDataManager.getInstance()
									.getUsername();
							if (!TextUtils.isEmpty(uid)) {
								// The self match here ignores case, while the network path
								// compares ids exactly.
								if (person.umId.equalsIgnoreCase(uid)) { // 自己
									person.isAddPersion = true;
								} else {
									person = isGroupMenbers(person,
											mMSelectGroupDataList);
								}
							}
							// Applied after the self and group checks so that it overrides both.
							if (isPersonCard) {
								person.isAddPersion = false;
							}
							// Runs last, so the check mark reflects selectList regardless of the
							// earlier flags.
							person = initiazationBean(person, selectList);
							persons.add(person);
						}
					}

					Collections.sort(persons);
					// The first person is flagged only when at least one department row precedes
					// it.
					if (persons.size() > 0 && contacts.size() > 0) {
						persons.get(0).isFirstPeople = true;
					}
					contacts.addAll(persons);

					setContentShown(true, true);
					UiUtilities.setVisibilitySafe(errorView, View.GONE);
					UiUtilities.setVisibilitySafe(listContainer, View.VISIBLE);

					uiContactList.clear();
					uiContactList.addAll(uiDatas.cs);
					// The adapter is created only once; later loads reuse it and refill
					// uiContactList.
					if (adapter == null) {
						adapter = new EnterpriseSelectAdapter(getActivity(),
								uiContactList);
						listView.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					this.createGroupUids = uiDatas.imEnabledUids;
					this.createGroupEnabled = !uiDatas.imEnabledUids.isEmpty();
				} else {
					showGetEnterpriseEmpty();
					setContentShown(true, true);
				}
			} else {
				setContentShown(true, true);
				showGetEnterpriseError();
			} 
		} catch (Exception e) {
			PALog.i(TAG, "failed to load data(" + deptId + ")." + e.toString());
			uiDatas.e = new MessagingException(4000, e);
			setContentShown(true, true);
			showGetEnterpriseError();
		}
		long endTime = SystemClock.uptimeMillis();
	}

	/**
	 * Queries one department from the server and fills the list from the query listener. The
	 * application context is kept rather than the activity. minTime pads the total run time.
	 */
	private class LoadAsyncTask extends
			MoAsyncTask<String, Void, Void> {
		private Context context;
		private long minTime;

		public LoadAsyncTask(Context context, Tracker tracker, long minTime) {
			super(tracker);
			this.context = context.getApplicationContext();
			this.minTime = minTime;
		}

		@Override
		protected Void doInBackground(String... params) {
			// startTime feeds the padding calculation at the end.
			long startTime = SystemClock.uptimeMillis();
			UiData uiDatas = new UiData();
			List<UiContact> contacts = new ArrayList<UiContact>();
			List<UiContact> persons = new ArrayList<UiContact>();
			uiDatas.cs = contacts;
			final boolean[] isQueried = new boolean[] { false }; // 是否回调过
			try {
				// params[0] is the department id passed by loadData(long). The listener below maps
				// the result exactly like loadLocalData, apart from the orgName placeholder, exact
				// self matching and the adapter constructor.
				EnterprisePresenter.getInstance().queryEnterpriseAddressList(
						false, params[0], new QueryEnterpriseAddressListener() {

							@Override
							public void onQueryEnterpriseAddressFinish(
									boolean isSuccess, int responseCode,
									EnterpriseResultBean resultBean) {
								isQueried[0] = true;
								if (isSuccess) {
									List<EnterpriseInfo> list = resultBean.body;

									if (list != null && list.size() > 0) {
										for (EnterpriseInfo info : list) {
											if (info.type == 0) { // 是部门
												UiContact dept = new UiContact();
												dept.type = UiContact.TYPE_ORG;
												dept.deptId = info.orgId;
												dept.name = info.orgName;
												contacts.add(dept);
											} else {
												UiContact person = new UiContact();
												person.type = UiContact.TYPE_SELECT;
												person.umId = info.username;
												person.name = info.nickname;
												person.email = info.email;
												person.orgId = info.orgId;
												if (!TextUtils
														.isEmpty(info.orgName)) {
													person.deptNum = info.orgName;
												} else {
													person.deptNum = "orgName为空";
												}
												person.job = info.job;
												person.companyName = info.companyName;
												person.iconUrl = info.imgUrl;
												// 判断是否是自己
												String uid = PMDataManager
														.getInstance()
														.getUsername();
												if (!TextUtils.isEmpty(uid)) {
													if (person.umId.equals(uid)) { // 自己
														person.isAddPersion = true;
													} else {
														person = isGroupMenbers(
																person,
																mMSelectGroupDataList);
													}
												}
												if (isPersonCard) {
													person.isAddPersion = false;
												}

												person.headImageResId = R.drawable.ic_contact_head_search;
												person.telphones = PhoneNumberParser
														.parserTelphone(info.fixedphone);
												person.cellphones = PhoneNumberParser
														.parserCellphone(info.mobilephone);

												person.subName = info.companyName;
												person.seniorManager = info.seniorManager;
												person.deptManager = info.deptManager;
												person = initiazationBean(
														person, selectList);
												persons.add(person);
											}
										}

										Collections.sort(persons);
										if (persons.size() > 0
												&& contacts.size() > 0) {
											persons.get(0).isFirstPeople = true;
										}
										contacts.addAll(persons);

										setContentShown(true, true);
										UiUtilities.setVisibilitySafe(
												errorView, View.GONE);
										UiUtilities.setVisibilitySafe(
												listContainer, View.VISIBLE);

										uiContactList.clear();
										uiContactList.addAll(uiDatas.cs);
										// Whichever load first creates the adapter fixes its
										// constructor arguments; this path also passes
										// isPersonCard.
										if (adapter == null) {
											adapter = new EnterpriseSelectAdapter(
													getActivity(),
													uiContactList,
													isPersonCard);
											listView.setAdapter(adapter);
										}
										adapter.notifyDataSetChanged();
										createGroupUids = uiDatas.imEnabledUids;
										createGroupEnabled = !uiDatas.imEnabledUids
												.isEmpty();
									} else {
										// 请求服务器获取数据返回为空
										showGetEnterpriseEmpty();
										setContentShown(true, true);
									}
								} else {
									setContentShown(true, true);
									showGetEnterpriseError();
								}
							}
						});
			} catch (Exception e) {
				PALog.i(TAG, "failed to load data(" + params[0] + ")."
						+ e.toString());
				uiDatas.e = new MessagingException(4000, e);
				// Posts to the main looper so the view changes happen on the main thread; the
				// getView() check skips them once the fragment's view is gone.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (getView() != null) {
							setContentShown(true, true);
							showGetEnterpriseError();
						}
					}
				});
			}
			long endTime = SystemClock.uptimeMillis();
			long duration = endTime - startTime;
			// Pads the run to at least minTime. For example, minTime 500 and a 120 ms query sleep
			// 380 ms, and a query longer than minTime gives 0 through Math.max, so there is no
			// sleep.
			long waiting = Math.max(0, minTime - duration);
			if (waiting > 0) {
				try {
					PALog.i(TAG, "query wait for " + waiting + "ms");
					Thread.sleep(waiting);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}
	}

	/**
	 * 标记已在选中列表中的联系人为选中状态.
	 */
	private UiContact initiazationBean(UiContact person,
			List<EnterpriseInfo> selectList) {
		// Reset first so that a stale true from an earlier load is cleared. Null ids on either
		// side never match. For example, username "a1" in the selection ticks the row whose umId
		// is "a1".
		person.isSelected = false;
		if (selectList != null && selectList.size() > 0) {
			for (EnterpriseInfo uiContact : selectList) {
				if (uiContact.username != null && person.umId != null
						&& uiContact.username.equals(person.umId)) {
					person.isSelected = true;
					break;
				}
			}
		}
		return person;
	}

	/**
	 * Returns the same row after setting isAddPersion to true when its umId appears in the group
	 * id list, and to false otherwise, including for a null or empty list.
	 */
	private UiContact isGroupMenbers(UiContact person,
			ArrayList<String> selectList) {
		person.isAddPersion = false;
		if (selectList != null && selectList.size() > 0) {
			for (String uid : selectList) {
				if (uid.equals(person.umId)) {
					person.isAddPersion = true;
					break;
				}
			}
		}
		return person;
	}

	private void loadData(long minTime) {
		// Cancels every task the tracker holds before starting a new one, so reloads do not stack
		// up.
		tracker.cancellAllInterrupt();
		LoadAsyncTask task = new LoadAsyncTask(getActivity(), tracker, minTime);
		task.executeParallel(deptId);
	}

	private void loadFavorite() {
		// Loader id 1 is reused on later calls, so the existing loader and its callbacks are kept.
		getLoaderManager().initLoader(LOADER_FAVORITE, null,
				new LoaderManager.LoaderCallbacks<HashSet<String>>() {
					@Override
					public Loader<HashSet<String>> onCreateLoader(int id,
							Bundle args) {
						
						return new FavoritesLoader(getActivity() );
					}

					@Override
					public void onLoadFinished(
							Loader<HashSet<String>> loader, HashSet<String> data) {
						// Replaces the favorites set with whatever the loader delivers and
						// refreshes the rows.
						favorites = data;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onLoaderReset(Loader<HashSet<String>> loader) {
						// do nothing
					}
				});
	}

	private static class FavoritesLoader extends
			AsyncTaskLoader<HashSet<String>> {
		private long accountId = 1;
		private ForceLoadContentObserver observer = new ForceLoadContentObserver();

		public FavoritesLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
		}

		@Override
		protected void onStopLoading() {
			getContext().getContentResolver().unregisterContentObserver(
					observer);
		}

		@Override
		public HashSet<String> loadInBackground() {
			return null;
		}

	}

	@SuppressLint("StringFormatInvalid")
	private List<UiContact> getTestData() {
		List<UiContact> tempDatas = new ArrayList<UiContact>();
		List<FriendsContact> allContactList = PMContactManager.getInstance()
				.getFriendsContactList();
		for (int i = 0; i < allContactList.size(); i++) {
			UiContact person = new UiContact();
			person.type = UiContact.TYPE_PERSON;
			person.umId = allContactList.get(i).getUserName();
			person.name = allContactList.get(i).getNickname();
			person.email = allContactList.get(i).getEmail();
			person.iconUrl = allContactList.get(i).getImagePath();
			person.orgId = allContactList.get(i).getDeptName();
			person.headImageResId = R.drawable.ic_contact_head_search;
			person.telphones = PhoneNumberParser.parserTelphone(allContactList
					.get(i).getMobilePhone());
			person.cellphones = PhoneNumberParser
					.parserCellphone(allContactList.get(i).getMobilePhone());
			if (!TextUtils.isEmpty(allContactList.get(i).getNickname())) {
				person.subName = getString(R.string.event_address_book,
						allContactList.get(i).getNickname());
			}
			tempDatas.add(person);
		}
		List<GroupContact> allGroupList = PMGroupManager.getInstance()
				.getAllGroupList();
		for (GroupContact groupContact : allGroupList) {
			UiContact person = new UiContact();
			person.type = 0;
			person.deptId = groupContact.getGroupId();
			person.name = groupContact.getNickname();
			tempDatas.add(person);
		}
		return tempDatas;
	}

	/**
	 * Shows a supplied UiData with the same steps a successful load uses: content shown, error
	 * panel hidden, list refilled, adapter created once, group-creation state updated.
	 */
	private void loadFinish(UiData uiDatas) {
		setContentShown(true, true);
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		UiUtilities.setVisibilitySafe(listContainer, View.VISIBLE);

		uiContactList.clear();
		uiContactList.addAll(uiDatas.cs);
		if (adapter == null) {
			adapter = new EnterpriseSelectAdapter(getActivity(), uiContactList);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		this.createGroupUids = uiDatas.imEnabledUids;
		this.createGroupEnabled = !uiDatas.imEnabledUids.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position,
				ContactSelectFragment.class);
		// Positions count the search header, so the first data row is position 1 when search is
		// enabled.
		Object item = parent.getAdapter().getItem(position);

		if (item instanceof UiContact) {

			PALog.d(TAG, "ssss");
			UiContact person = (UiContact) parent.getAdapter()
					.getItem(position);
			// Rows already in the group, or the current user, ignore clicks unless person-card
			// mode cleared the flag at load time.
			if (person.isAddPersion) {
				return;
			}
			FriendsContact userInformation = PMDataManager.getInstance()
					.getUserInformation();
			// Defaults to true when there is no user information, so the senior-manager filter
			// below then never applies.
			boolean seniorManager = true;
			if (userInformation != null) {
				seniorManager = userInformation.getSeniorManager();
			}
			// 如果当前用户非高管，过滤掉高管的点击事件
			if (1 == person.seniorManager && !seniorManager && !isPersonCard) {
				return;
			}

			if (getActivity() instanceof EnterpriseContactActivity) {
				EnterpriseContactActivity atMeAndReceiveMeContactActivity = (EnterpriseContactActivity) getActivity();
				atMeAndReceiveMeContactActivity
						.setleftImageVisibility(View.VISIBLE);
			}
			if (person != null) {
				// TYPE_ORG is a department and opens it. TYPE_PERSON is a friend entry and opens its
				// details. TYPE_SELECT is an enterprise person and toggles selection.
				if (person.type == UiContact.TYPE_ORG) {
					callback.onContactChange(person.deptId, person.name,
							selectList);
				} else if (person.type == UiContact.TYPE_PERSON) {
					if (isFromMail) {
						return;
					} else {
						callback.onContactDetailChange(person.umId, person.name,
								selectList);
					}
				} else if (person.type == UiContact.TYPE_SELECT) {
					// checkVCard returning true stops the click before any selection change; it
					// receives the row's id, avatar and a FriendsContact built from the row.
					EnterpriseSelectContactActivity activitys = (EnterpriseSelectContactActivity) getActivity();
					UiSelectContactData data = new UiSelectContactData();
					data.jid = person.umId;
					data.headImageUrl = person.iconUrl;
					FriendsContact fc = new FriendsContact();
					fc.setImagePath(person.iconUrl);
					fc.setNickname(person.name);
					fc.setUsername(person.umId);
					fc.setDeptName(person.deptNum);
					fc.setJob(person.job);
					fc.setCompanyName(person.companyName);
					data.fc = fc;
					data.display = person.name;
					if (activitys.checkVCard(data)) {
						return;
					}

					// Toggles the row; the next step mirrors the new state into uiContactList.
					if (person.isSelected) {
						person.isSelected = false;
					} else {
						person.isSelected = true;
					}

					// Converts a list position to a backing-list index by removing the header row;
					// for example, position 1 becomes index 0. Out-of-range indexes are skipped.
					int index = position - 1;
					if (index >= 0 && index < uiContactList.size()) {
						uiContactList.get(index).isSelected = person.isSelected;
					}
					addDataToSelectList(person);
				}
			}

		}
		// Breadcrumb beans in the list navigate to their department, carrying the current
		// selection along.
		if (item instanceof HeadLevelBean) {
			PALog.d(TAG, "aaa");
			HeadLevelBean headLevelBean = (HeadLevelBean) parent.getAdapter()
					.getItem(position);
			callback.onContactChange(headLevelBean.getDeptId(),
					headLevelBean.getDeptName(), selectList);

		}

	}

	@Override
	public void onItemClick(HeadLevelBean headLevelBean) {
		callback.onContactChange(headLevelBean.getDeptId(),
				headLevelBean.getDeptName(), selectList);
	}

	/**
	 * Removes the first strip child whose tag equals the username and stops, because indexes shift
	 * after a removal. A null argument does nothing.
	 */
	protected void removeTopLinearLayout(final EnterpriseInfo uiContact) {
		if (uiContact != null) {
			int childCount = mHeadLevelView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = mHeadLevelView.getChildAt(i);
				String jid = (String) childAt.getTag();
				if (uiContact.username.equals(jid)) {
					mHeadLevelView.removeView(childAt);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds an EnterpriseInfo from the row. When selected, it appends the entry and its avatar.
	 * Otherwise it removes the stored entry found by equality, and its avatar, only if present.
	 * The rows and the confirm button are refreshed either way.
	 */
	private void addDataToSelectList(UiContact uiContact) {
		EnterpriseInfo enterpriseInfo = new EnterpriseInfo();
		enterpriseInfo.username = uiContact.umId;
		enterpriseInfo.nickname = uiContact.name;
		enterpriseInfo.imgUrl = uiContact.iconUrl;
		enterpriseInfo.job = uiContact.job;
		enterpriseInfo.companyName = uiContact.companyName;
		enterpriseInfo.orgName = uiContact.deptNum;
		if (uiContact.isSelected) {
			selectList.add(enterpriseInfo);
			addToTopLinearLayout(enterpriseInfo);
		} else {
			// The fresh object differs from the stored one, so finding it depends on
			// EnterpriseInfo equality.
			int index = selectList.indexOf(enterpriseInfo);
			if (index != -1) {
				selectList.remove(enterpriseInfo);
				removeTopLinearLayout(enterpriseInfo);
			}
		}
		adapter.notifyDataSetChanged();
		refeashSearchView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending loads, recycles the watermark background, and unregisters from the bus
		// registered in onCreate.
		tracker.cancellAllInterrupt();
		BitmapUtils.recylceBackgroupView(listContainer);
		UiUtilities.onUninstallFragment(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Implemented by the host to navigate: onContactChange opens a department and
	 * onContactDetailChange opens a person. Both receive the live selection list.
	 */
	public interface Callback {
		public static final Callback EMPTY_INSTANCE = new Callback() {

			@Override
			public void onContactChange(String deptId, String name,
					ArrayList<EnterpriseInfo> list) {
			}

			@Override
			public void onContactDetailChange(String umId, String name,
					ArrayList<EnterpriseInfo> list) {
			}
		};

		public void onContactChange(String deptId, String name,
				ArrayList<EnterpriseInfo> list);

		public void onContactDetailChange(String umId, String name,
				ArrayList<EnterpriseInfo> list);
	}

	/**
	 * Walks from the deepest level (last index) toward the root, subtracting each name's text
	 * width at 14sp from the screen width. Only text is measured; padding and backgrounds are
	 * ignored. It returns the index of the shallowest level to show, or -1 for a null or empty
	 * list.
	 */
	private int getHeadCanShowView(List<HeadLevelBean> mDates) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		if (mDates == null || mDates.size() == 0) {
			return -1;
		}
		int remainWidth = width;
		int flag = 0;

		for (int i = mDates.size() - 1; i >= 0; i--) {
			HeadLevelBean bean = mDates.get(i);
			final TextView mTextView = new TextView(getActivity());

			mTextView.setText(mDates.get(i).getDeptName());
			if (i == mDates.size() - 1) {
				mTextView.setTextColor(getResources().getColor(
						R.color.color_333333));
			} else {
				mTextView.setTextColor(getResources().getColor(
						R.color.color_015FFF));
			}
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

			mTextView.setBackground(getResources().getDrawable(
					R.drawable.enterpiser_head_level_bg4));
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setPadding(DensityUtil.dip2px(getActivity(), 20), 0,
					DensityUtil.dip2px(getActivity(), 10), 0);
			TextPaint oldPaint = new TextPaint();
			float oldPaintWidth;
			oldPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
			oldPaintWidth = oldPaint.measureText(mTextView.getText()
					.toString());
			int newPaintWidth = Math.round(oldPaintWidth);
			// If the current name still fits and its parent would fit too, the loop continues, and
			// the parent is subtracted on the next pass. If the parent does not fit but "..."
			// does, the parent's index is returned so that slot becomes the ellipsis. Otherwise
			// the current index is returned.
			remainWidth -= newPaintWidth;
			PALog.e(TAG, "newPaintWidth=" + oldPaintWidth + "   remainWidth="
					+ remainWidth + "  显示内容为="
					+ mTextView.getText().toString());
			if (remainWidth > 0) {
				// Reaching the root with space left means the whole path fits. For example, on a
				// 1080px screen with widths root 300, A 400 and B 350, the remaining space goes
				// 730, then 330, then 30, so the method returns 0 with isCanShow true.
				if (i - 1 < 0) {
					// 说明底下没东西了
					isCanShow = true;
					flag = i;
					return flag;
				} else if (i - 1 >= 0) {

					final TextView mTextViewPreview = new TextView(
							getActivity());
					mTextViewPreview.setText(mDates.get(i - 1).getDeptName());
					mTextViewPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					mTextViewPreview.setBackground(getResources().getDrawable(
							R.drawable.enterpiser_head_level_bg4));
					mTextViewPreview.setGravity(Gravity.CENTER);
					mTextViewPreview.setPadding(
							DensityUtil.dip2px(getActivity(), 20),
							0,
							DensityUtil.dip2px(getActivity(), 10), 0);
					TextPaint previewPaint = new TextPaint();
					previewPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
					float previewPaintWidth = previewPaint
							.measureText(mTextViewPreview.getText().toString());
					int newPreviewPaintWidth = Math.round(previewPaintWidth);
					if (remainWidth - newPreviewPaintWidth > 0) {
						continue;
					} else {
						final TextView mTextViewAll = new TextView(getActivity());
						mTextViewAll.setText("...");
						mTextViewAll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						mTextViewAll.setBackground(getResources().getDrawable(
								R.drawable.enterpiser_head_level_bg4));
						mTextViewAll.setGravity(Gravity.CENTER);
						mTextViewAll.setPadding(
								DensityUtil.dip2px(getActivity(), 20),
								0,
								DensityUtil.dip2px(getActivity(), 10), 0);
						TextPaint allPaint = new TextPaint();
						allPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
						float allPaintWidth = allPaint.measureText(mTextViewAll
								.getText().toString());
						int newAllPaintWidth = Math.round(allPaintWidth);
						// For example, with widths root 500, A 400 and B 350, the remaining space
						// is 330 at A and the root does not fit. A 40px ellipsis does fit, so the
						// method returns 0 with isCanShow false and the root slot shows the
						// ellipsis.
						if (remainWidth - newAllPaintWidth > 0) {
							isCanShow = false;
							flag = i - 1;
							return flag;
						} else {
							isCanShow = false;
							flag = i;
							return flag;
						}
					}
				}

			} else {
				isCanShow = false;
				flag = i;
				return flag;
			}
		}

		return -1;
	}

	/** 初始化头层级级显示 ，可返回的页面 ，根据是否显示省略号 */
	private void initHeadLevelView(List<HeadLevelBean> list) {

		int flag = getHeadCanShowView(list);
		PALog.e(TAG, "flag=" + flag);
		if (flag != -1) {
			List<HeadLevelBean> mShowTags = new ArrayList<HeadLevelBean>();
			// mShowTags runs from deepest to shallowest. For example, list [root, A, B] with flag
			// 0 gives [B, A, root], so the loop from the end adds root, A, B in that order.
			for (int i = list.size() - 1; i >= flag; i--) {
				mShowTags.add(list.get(i));
			}

			// A single shown level is treated as root, so it always shows its name.
			if (mShowTags.size() == 1) {
				mShowTags.get(0).setRoot(true);
			}
			mShowTags.get(mShowTags.size() - 1).setOmitted(true);
			for (int m = mShowTags.size() - 1; m >= 0; m--) {
				final HeadLevelBean bean = mShowTags.get(m);
				final TextView mTextView = new TextView(getActivity());
				// 不是最后一个显示省略号或者显示第一个，剩余的正常显示。
				if (mShowTags.get(m).isOmitted() && mShowTags.size() > 1
						&& isCanShow == false) {
					mTextView.setText(getString(R.string.contact_title_omitted));
				} else if (mShowTags.get(m).isOmitted() && mShowTags.size() > 1
						&& isCanShow == true) {
					mTextView.setText(mShowTags.get(m).getDeptName());
				} else {
					mTextView.setText(mShowTags.get(m).getDeptName());
				}
				// Root labels always show the department name, overriding the ellipsis choice
				// above.
				if (bean.isRoot()) {
					mTextView.setText(mShowTags.get(m).getDeptName());
				}

				// Index 0 is the current department: dark text, no arrow and no click listener.
				if (m == 0) {
					mTextView.setTextColor(getResources().getColor(
							R.color.color_333333));
				} else {
					mTextView.setTextColor(getResources().getColor(
							R.color.color_015FFF));
					Drawable puredrawable = getResources().getDrawable(
							R.drawable.enterpiser_head_level_icon);
					mTextView.setCompoundDrawablesWithIntrinsicBounds(null,
							null, puredrawable, null);
					mTextView
							.setCompoundDrawablePadding((getResources()
									.getDimensionPixelSize(R.dimen.plus_px_20)));
				}
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				mTextView.setSingleLine(true);
				mTextView.setEllipsize(TextUtils.TruncateAt.END);
				// Names longer than 11 ems are cut at the end with an ellipsis on one line.
				mTextView.setMaxEms(11);
				mTextView.setGravity(Gravity.CENTER);
				// Each level gets a distinct id counting down from Integer.MAX_VALUE minus 1000,
				// so RIGHT_OF rules can point at the previous label.
				mTextView.setId(Integer.MAX_VALUE - 1000 - m);
				mTextView
						.setPadding(DensityUtil.dip2px(getActivity(), 7),
								DensityUtil.dip2px(getActivity(), 10), DensityUtil
										.dip2px(getActivity(), 0), DensityUtil
										.dip2px(getActivity(), 10));

				TextView childAt;
				RelativeLayout.LayoutParams rParms;
				int childCount = mHeadLevelViewLevel.getChildCount();
				if (childCount == 0) {
					rParms = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rParms.addRule(RelativeLayout.RIGHT_OF, mTextView.getId());

					mHeadLevelViewLevel.addView(mTextView, rParms);
				} else {
					childAt = (TextView) mHeadLevelViewLevel
							.getChildAt(childCount - 1);
					rParms = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (childAt != null) {
						rParms.addRule(RelativeLayout.RIGHT_OF, childAt.getId());
					}

					mHeadLevelViewLevel.addView(mTextView, rParms);

				}

				mTextView.setTag(mShowTags.get(m));
				// The current level has no listener; ancestor labels, including the ellipsis,
				// navigate to their own department.
				if (m != 0) {
					mTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v,
									ContactSelectFragment.class);
							callback.onContactChange(bean.getDeptId(),
									bean.getDeptName(), selectList);
						}
					});
				}
			}
		}

	}

	/**
	 * Chooses the background by text: the ellipsis label gets one drawable, and any other label
	 * gets the 9-point drawable. A null view is ignored.
	 */
	private void getTextViewsBackrgound(TextView mTextView) {
		if (mTextView != null) {
			if (mTextView.getText().toString()
					.equals(getString(R.string.contact_title_omitted))) {
				mTextView.setBackground(getResources().getDrawable(
						R.drawable.enterpiser_head_level_bg));
			} else {
				mTextView.setBackground(getResources().getDrawable(
						R.drawable.enterpiser_head_level_bg9point));
			}
		}

	}

	// 会出现显示字段从原有层级显示，需要进行处理
	private void initLevelHeadList(List<HeadLevelBean> list) {
		// Clears the flags on every bean; a null or empty list is left alone.
		if (list != null && list.size() > 0) {
			for (HeadLevelBean bean : list) {
				bean.setRoot(false);
				bean.setOmitted(false);
			}
		}
	}

}
