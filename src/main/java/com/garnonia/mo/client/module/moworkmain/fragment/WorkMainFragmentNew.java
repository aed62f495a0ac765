/*
 * Shows the workbench screen: a reorderable "my work" grid, an other-apps grid, a banner, and a
 * status layout for the loading, empty and error states. Data comes from the local workbench store
 * when the view is created, from a content observer on WorkbenchColumns.CONTENT_URI, and from
 * WorkMainPresenter callbacks. Those callbacks only post messages to the inherited mHandler, so
 * handleMessage does all the view work for them. Each load path splits the list by uiType into
 * mDatas and mDatasOther, one list per grid adapter. The drag and move callbacks edit those lists
 * in place, and saving posts the adapter's JSON, then reloads from cache or offers a retry.
 */
package com.garnonia.mo.client.module.moworkmain.fragment;

import android.app.Dialog;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.baseim.ImBaseFragment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountListActivity;
import com.garnonia.mo.client.module.mochat.activity.ToDoListActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.moworkmain.adapter.RecyclerViewAdapterNew;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.module.moworkmain.listener.OnSaveMyWorkListener;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkMainDragListener;
import com.garnonia.mo.client.module.moworkmain.listener.WorkBannerListener;
import com.garnonia.mo.client.module.moworkmain.listener.WorkItemDragHelperCallBack;
import com.garnonia.mo.client.module.moworkmain.listener.onCheckComponetInfoListener;
import com.garnonia.mo.client.module.moworkmain.presenter.WorkMainPresenter;
import com.garnonia.mo.client.module.moworkmain.util.ComponetUtil;
import com.garnonia.mo.client.module.moworkmain.util.ToastUtils;
import com.garnonia.mo.client.module.moworkmain.util.WorkMainSpUtil;
import com.garnonia.mo.client.module.moworkmain.view.BannerView;
import com.garnonia.mo.client.module.moworkmain.view.WorkStatusLayout;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.mo.client.plugin.navigation.Compant;
import com.garnonia.mo.client.plugin.navigation.Navigation;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.dao.chatdao.WorkbenchColumns;
import com.pingan.paimkit.module.chat.http.WorkbenchHttpManager;
import com.pingan.paimkit.module.chat.listener.WorkbenchPushDataListener;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkMainFragmentNew extends ImBaseFragment implements
		OnSaveMyWorkListener, OnWorkMainDragListener,WorkBannerListener,onCheckComponetInfoListener{

	private static final long WORK_ITEM_TIME = 10000;

	/**
	 * Wall-clock milliseconds of the last observer-driven refresh, set in reFreshView. The field
	 * is static, so every instance of the fragment shares it.
	 */
	public static long lastWorkItemRFreshTime = 0;//上次刷新时间
	/**
	 * Codes for the messages that the listener callbacks and the save request post to mHandler,
	 * for handling in handleMessage.
	 */
	public static final int MSG_COMPONET_SUCCESS = 300;

	public static final int MSG_COMPONET_FAILD = 301;

	public static final int MSG_COMPONET_UPDATE = 302;

	public static final int MSG_RELOAD_COMPONET = 303;

	public static final int MSG_SAFE_MYSELF_FAILD = 304;
	
	public static final int MSG_COMPONET_SHOW_GUIDE = 305;

	public static final int LOADER_ADVERT_SUCCESS = 350;

	/**
	 * mAdapter drives the draggable my-work grid and mAdapterOtherApps the other-apps grid. Both
	 * adapters get this fragment as their click and drag listener.
	 */
	private RecyclerViewAdapterNew mAdapter,mAdapterOtherApps;
	public static final String TAG = WorkMainFragment.class.getSimpleName();
	private RecyclerView mRecyclerView,mRecyclerViewOtherApps;
	private View mRoot;

	private NestedScrollView scrollView;

	private WorkStatusLayout mStatusLayout;
	private BannerView mBannerView;

	/**
	 * The lists last handed to the two adapters. onMove, onMoveToMyWork and onMoveToOtherWork
	 * change them in place and then notify the adapters, so they must stay the lists the adapters
	 * show. Every reload replaces both.
	 */
	private List<NavigationProxy> mDatas,mDatasOther;

	private WorkMainPresenter mPresenter;

	/**
	 * Non-cancelable loading dialog shown while a save is running. MSG_RELOAD_COMPONET or
	 * MSG_SAFE_MYSELF_FAILD dismisses it.
	 */
	Dialog requestSaveMyWorkItemDialog;

	/**
	 * Gives the my-work grid its drag support. onStarDrag forwards drags to it.
	 */
	private ItemTouchHelper mHelper;
	private TextView errorTipView;
	private View errorView;
	private ImageView mIvSearch;
	private Uri mUri;
	private TextView mTextViewTitle;

	private MoAsyncTask<Void, Void, String> saveMyWorkItemsTask;
	private MoAsyncTask<Void, Void, List<NavigationProxy>> loadContentTask;

	/**
	 * The Handler is created when the fragment object is constructed, so onChange runs on that
	 * thread's looper. Any change under the workbench content URI rebuilds both grids from the
	 * local store.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			PALog.e("WorkMainFragmentNew", "sfasdfa");
			PALog.e("WorkMainFragmentNew", "页面刷新");
			reFreshView();
		}
	};

	@Override
	public void handleMessage(Message msg) {
		// Runs on mHandler's thread. The listener callbacks below only wrap their results in
		// messages, so every view change for presenter and save results happens here.
		switch (msg.what) {
		case MSG_COMPONET_SUCCESS:
			// A result can arrive when the views or the adapter do not exist. In that case there
			// is nothing to update, and the message is dropped.
			if (msg.obj == null || mAdapter == null || mStatusLayout == null) {
				return;
			}
			 List<NavigationProxy> obj = (List<NavigationProxy>) msg.obj;
			 // There are three outcomes. An empty list shows the empty layout with tap-to-reload.
			 // A single entry named 我的工作台 shows the error panel. Anything else fills both grids.
			 if (obj.size() == 0) {
				 UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
				 setViewMinHight();

				 UiUtilities.setVisibilitySafe(mStatusLayout, View.VISIBLE);
				 mStatusLayout.showEmptyLayout(new View.OnClickListener() {
					 @Override
					 public void onClick(View view) {
						 // Each click listener in this class reports the click to CrashTrail
						 // before it acts.
						 CrashTrail.getInstance().onClickEventEnter(view,WorkMainFragmentNew.class);
						 reLoadData();
					 }
				 });
			 } else if(obj.size()==1 && obj.get(0).navigationName.equals("我的工作台")){
				 // No grid is shown in this case and the error panel takes their place. The title
				 // is made INVISIBLE, not GONE, so it keeps its space.
				 UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
				 UiUtilities.setVisibilitySafe(mTextViewTitle, View.INVISIBLE);
				 UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
				 UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.GONE);
				 UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);
			 }
			 else {
				 List<NavigationProxy> myWorkList = new ArrayList<>();
				 List<NavigationProxy> otherAppList = new ArrayList<>();
				 // TYPE_MY_WORK_TITLE and TYPE_MY_WORK_COMPONET entries go to the my-work grid; all
				 // others go to the other-apps grid. The same split is repeated wherever data is
				 // loaded.
				 for (int i =0 ;i<obj.size();i++) {
					 NavigationProxy navigationProxy = obj.get(i);
					 if(navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_TITLE||navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_COMPONET){
						 myWorkList.add(navigationProxy) ;
					 }else{
						 otherAppList.add(navigationProxy);
					 }
				 }
				 // Both adapters leave edit mode, because a fresh result replaces any unsaved
				 // arrangement.
				 UiUtilities.setVisibilitySafe(errorView, View.GONE);
				 UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.VISIBLE);
				 UiUtilities.setVisibilitySafe(mTextViewTitle, View.VISIBLE);
				 mAdapterOtherApps.setmIsEdit(false);
				 mAdapterOtherApps.setDadta(otherAppList);
				 mDatasOther = otherAppList ;
				 UiUtilities.setVisibilitySafe(mRecyclerView, View.VISIBLE);
				 mAdapter.setmIsEdit(false);
				 mAdapter.setDadta(myWorkList);
				 mDatas = myWorkList;


				 mStatusLayout.hiddenAll();
				 UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);
			 }
			break;
		case MSG_COMPONET_FAILD:
			if (mStatusLayout == null || mPresenter == null) {
				return;
			}
			// The cache key is per user: "key_work_list" followed by the current username. An
			// empty value means nothing is cached for this user.
			String key = "key_work_list" + PMDataManager.getInstance().getUsername();
			String spCacheData = (String)WorkMainSpUtil.getValue(MoEnvironment.getInstance().getContext(), key, "");

			UiUtilities.setVisibilitySafe(errorView, View.GONE);
			UiUtilities.setVisibilitySafe(mTextViewTitle, View.VISIBLE);
			UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
			UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.GONE);
			//没有缓存
				setViewMinHight();
				UiUtilities.setVisibilitySafe(mStatusLayout, View.VISIBLE);
				if(TextUtils.isEmpty(spCacheData)){
					mStatusLayout.showErrorLayout(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v,WorkMainFragmentNew.class);
							reLoadData();
						}
					});
				} else {
					// loadDataCache also sets mDatas and mDatasOther, so edits after a failed load
					// work on the cached lists.
					loadDataCache(false);
					mStatusLayout.hiddenAll();
					UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);
					UiUtilities.setVisibilitySafe(mRecyclerView, View.VISIBLE);
					UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.VISIBLE);
				}
			break;
		case MSG_COMPONET_UPDATE:
			if (msg.obj == null || mAdapter == null) {
				return;
			}
			// Only the my-work adapter gets the checked list. mDatas still points at the list it
			// held before this message.
			List<NavigationProxy> obj1 = (List<NavigationProxy>) msg.obj;
			mAdapter.setDadta(obj1);
			break;
		
		case MSG_RELOAD_COMPONET:// 收藏成功 提交成功
			// The adapter's saveMyWorkItemDatas runs before getCacheData(false) reads the cache
			// that rebuilds both grids.
			mAdapter.saveMyWorkItemDatas();
			List<NavigationProxy> cacheData = WorkMainPresenter.getCacheData(false);
			List<NavigationProxy> myWorkList = new ArrayList<>();
			List<NavigationProxy> otherAppList = new ArrayList<>();
			for (int i =0 ;i<cacheData.size();i++) {
				NavigationProxy navigationProxy = cacheData.get(i);
				if(navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_TITLE||navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_COMPONET){
					myWorkList.add(navigationProxy) ;
				}else{
					otherAppList.add(navigationProxy);
				}
			}
			// This is still null if requestSaveMyworkItem never created a dialog.
			if(requestSaveMyWorkItemDialog!=null) {
				DialogFactory.dismissLoadingDialog(requestSaveMyWorkItemDialog);
			}
			mAdapter.setDadta(myWorkList);
			mDatas = myWorkList;
			mAdapterOtherApps.setDadta(otherAppList);
			mDatasOther = otherAppList ;
			// After the cached lists are shown, the presenter is asked for the list again with
			// true. Its answer comes back through getComPonetSuccess or getComPonetError.
			mPresenter.getWorkItemList(this,true);

			break;
		case MSG_SAFE_MYSELF_FAILD:// 收藏失败
			// Retry calls requestSaveMyworkItem again, which creates a new loading dialog. Cancel
			// leaves edit mode and restores the cached lists, which drops the unsaved arrangement.
			DialogFactory.dismissLoadingDialog(requestSaveMyWorkItemDialog);
			DialogFactory.chooseDialog(getActivity(), getString(R.string.myworkmodule_setting_fail),
					getString(R.string.retry), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v,WorkMainFragmentNew.class);
							// 开始重试
							requestSaveMyworkItem();

						}
					}, getString(R.string.cancel), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CrashTrail.getInstance().onClickEventEnter(v,WorkMainFragmentNew.class);
							mAdapter.setmIsEdit(false);
							loadDataCache(false);
						}
					});
			// While the choice dialog is open, the my-work grid is put back into edit mode, so the
			// user's arrangement stays editable.
			mAdapter.setmIsEdit(true);
			mAdapter.notifyDataSetChanged();
			break;
			
		case LOADER_ADVERT_SUCCESS:
			if (msg.obj == null || mBannerView == null) {
				return;
			}
			ArrayList<AdvertData> obj2 = (ArrayList<AdvertData>) msg.obj;
			// An empty advert list hides the banner instead of showing an empty pager.
			if(obj2.size()>0){
				UiUtilities.setVisibilitySafe(mBannerView, View.VISIBLE);
				mBannerView.setData(obj2);
			}else{
				UiUtilities.setVisibilitySafe(mBannerView, View.GONE);
			}
				break;
		default:
			break;
		}
	}

	/*
	 * 监听工作台数据变化
	 */
	private void imFriendChangeListener() {
		// notifyForDescendants is true, so a change to any URI under CONTENT_URI also triggers the
		// observer. onDestroyView unregisters it.
		mUri = WorkbenchColumns.CONTENT_URI;
		activity.getContentResolver().registerContentObserver(mUri, true, observer);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters. initView finds the views, initData builds the presenter and the
		// adapters, and only then can loadContentData fill them. The observer is registered last.
		mRoot = inflater.inflate(R.layout.fragment_work_main_new, container, false);
		initView(mRoot);
		initData();
		loadBanner();
		loadContentData();
		imFriendChangeListener();
		return mRoot;
	}

	private void initView(View view) {
		errorView =  view.findViewById(R.id.error_panel);
		mIvSearch = (ImageView) view.findViewById(R.id.iv_contact_search);
		errorTipView = (TextView)view.findViewById(R.id.error_tip);
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		mBannerView = (BannerView) view.findViewById(R.id.work_viewpager);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.work_main_view);
		mRecyclerViewOtherApps = (RecyclerView) view.findViewById(R.id.work_other_app_view);
		mStatusLayout = (WorkStatusLayout) view.findViewById(R.id.work_status_layout);
		scrollView = (NestedScrollView) view.findViewById(R.id.main_scroll_content);
		// 列表嵌套在 NestedScrollView 中，关闭列表自身的嵌套滚动
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerViewOtherApps.setNestedScrollingEnabled(false);

		mTextViewTitle = (TextView) view.findViewById(R.id.textview_title);
	}

	private void initData() {
		mPresenter = new WorkMainPresenter(activity);

		// Four-column grid for the my-work list. The span lookup below decides how many cells each
		// item takes.
		mAdapter = new RecyclerViewAdapterNew(this);
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Four columns: the two COMPONET types take one cell, so four fit per row. Every
				// other type spans the full row.
				int itemViewType = mAdapter.getItemViewType(position);
				if (itemViewType == ComponetConstans.TYPE_MY_WORK_COMPONET
						|| itemViewType == ComponetConstans.TYPE_OTHER_WORK_COMPONET) {
					return 1;
				}
				return 4;
			}
		});
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setAdapter(mAdapter);
		// 工作台拖拽排序
		WorkItemDragHelperCallBack mCallBack = new WorkItemDragHelperCallBack(this);
		mHelper = new ItemTouchHelper(mCallBack);

		// ItemTouchHelper is attached only to mRecyclerView, so only the my-work grid can be
		// dragged. Both adapters report moves to this fragment.
		mAdapter.setOnWorkMainDragListener(this);
		mHelper.attachToRecyclerView(mRecyclerView);

		mAdapterOtherApps = new RecyclerViewAdapterNew(this);
		GridLayoutManager manager2 = new GridLayoutManager(getActivity(), 4);
		manager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// Same rule as the my-work grid: component cells take one of the four columns, and
				// every other type takes the whole row.
				int itemViewType = mAdapterOtherApps.getItemViewType(position);
				if (itemViewType == ComponetConstans.TYPE_MY_WORK_COMPONET
						|| itemViewType == ComponetConstans.TYPE_OTHER_WORK_COMPONET) {
					return 1;
				}
				return 4;
			}
		});

		mRecyclerViewOtherApps.setLayoutManager(manager2);
		mRecyclerViewOtherApps.setAdapter(mAdapterOtherApps);
		mAdapterOtherApps.setOnWorkMainDragListener(this);
	}

	/*
	 * 重新加载数据
	 */
	private void reLoadData() {
		// Shows the loading layout over the hidden my-work grid. The presenter's answer arrives as
		// MSG_COMPONET_SUCCESS or MSG_COMPONET_FAILD.
		if (mPresenter != null) {
			UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
			setViewMinHight();
			UiUtilities.setVisibilitySafe(mStatusLayout, View.VISIBLE);
			mStatusLayout.showLoadingLayout();
			mPresenter.getWorkItemList(this, false);
		}

	}

	private void reFreshView() {
		// Called from the observer. It rebuilds from PMWorkbenchManager's local list, and a null
		// list leaves the screen as it is.
		lastWorkItemRFreshTime = System.currentTimeMillis();
		List<WorkbenchBean> list = PMWorkbenchManager.getInstance().getWorkbenchLocalList();
		if(list!=null){
			mStatusLayout.hiddenAll();
			// The converted list is split by uiType with the same rule as the other load paths,
			// and each part keeps its order.
			List<NavigationProxy> mDatas1 = mPresenter.changeToUIComponetNew(list,false);
			List<NavigationProxy> mDatas2 = new ArrayList<>();
			List<NavigationProxy> mDatas3 = new ArrayList<>();
			for(int i = 0;i<mDatas1.size();i++){
				NavigationProxy navigationProxy = mDatas1.get(i);
				if(navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_TITLE||navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_COMPONET){
					mDatas2.add(navigationProxy);
				}else{
					mDatas3.add(navigationProxy);
				}

			}
			// The adapters are filled before the visibility checks, so in the default-title case
			// the lists stay in place behind the error panel.
			mAdapter.setDadta(mDatas2);
			mDatas = mDatas2 ;
			mAdapterOtherApps.setDadta(mDatas3);
			mDatasOther = mDatas3 ;
			// 没有缓存，有默认
			if (mDatas1.size() == 1&& mDatas1.get(0).navigationName.equals("我的工作台")) {
				UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mTextViewTitle, View.INVISIBLE);
				UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
				UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.GONE);
				UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);
			}

			// With more than one my-work entry, both grids are shown and the status layout is
			// hidden. With one entry or none, visibility stays as the earlier steps left it.
			if (mDatas2.size() > 1) {
				UiUtilities.setVisibilitySafe(errorView, View.GONE);
				UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mTextViewTitle, View.VISIBLE);
				mAdapterOtherApps.setmIsEdit(false);
				mAdapterOtherApps.setDadta(mDatas3);
				mDatasOther =  mDatas3;
				UiUtilities.setVisibilitySafe(mRecyclerView, View.VISIBLE);
				mAdapter.setmIsEdit(false);
				mAdapter.setDadta(mDatas2);
				mDatas = mDatas2;
				mStatusLayout.hiddenAll();
				UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);

			}
		}
	}

	public void onClickForWorkItem(NavigationProxy navigation) {
		// Every click is recorded as an analytics event first, then routed by navigation.type. The
		// listed types do nothing here, public accounts and phone meetings open their own screens,
		// and all other types fall through to clickByItemType.
		if (navigation == null  || activity == null) {
			return;
		}
		MoEnvironment.getInstance().getContext();
		String label = getString(R.string.label_work_item,
				navigation.subUnit, navigation.navigationName);
		MoTCAgent.onEvent(getActivity(), getString(R.string.event_work_home), label);

		switch (navigation.type) {
			// 这些类型点击时不做处理
			case Navigation.TYPE_EMPTY_CLICK:
			case Navigation.TYPE_VIDEO_MEETING_INFO:
			case Navigation.TYPE_FACE_INFO:
			case Navigation.TYPE_PASSWORD_REDPACKET:
			case Navigation.TYPE_DTMM:
			case Navigation.TYPE_AIR_MEETING:
			case Navigation.TYPE_VOICE_HELPER:
			case Navigation.TYPE_LIVE:
			case Navigation.TYPE_LOTTER:
			case Navigation.TYPE_MEETING:
			case Navigation.TYPE_WAGE:
			case Navigation.TYPE_CHOL_COOL:
			case Navigation.TYPE_CONTACT_ADDRESS:
			case Navigation.TYPE_INTERACTION_AREA:
			case Navigation.TYPE_MULTI_MEETING:
			case Navigation.TYPE_EMAIL:
				break;
			case Navigation.TYPE_PUBLIC_ACCOUNT:
				PublicAccountListActivity.actionStart(activity,1,false);
				break;
			case Navigation.TYPE_PHONE_MEETING:
				// A phone meeting opens only when WebViewTools.isNewWebView is set. Otherwise the
				// click does nothing.
				if(WebViewTools.isNewWebView) {
					WebViewActivity.actionStart(activity,navigation,null);
				}
				break;
			default:
				clickByItemType(navigation);
		}
	}

	private void clickByItemType(NavigationProxy navigationProxy) {
		// Routes by subType. H5 opens a web page, NATIVE opens the to-do list, and SDK goes
		// through the component update checks. Any other subType does nothing.
		switch (navigationProxy.subType) {
			case ComponetConstans.SUB_TYPE_H5:
				if (WebViewTools.isNewWebView) {
					// An entry with subUnit "PACH" opens by urlIndex with fixed extra flags and
					// skips the scheme check below.
					if("PACH".equals(navigationProxy.subUnit)){
						WebViewActivity.actionStart(activity, navigationProxy.urlIndex,navigationProxy.navigationName,true,false,false);
						Map<String, String> value = new ArrayMap<String, String>();
						value.put(getString(R.string.label_home_pach), MoTCAgent.getUmValue());
					}else {
						// All checks run because the operator is a non-short-circuit |; the
						// result is the same as ||. A local page (file://, the built-in apps) keeps its address.
						boolean isHaveHttp = navigationProxy.urlIndex.startsWith("http://")
								| navigationProxy.urlIndex.startsWith("https://") | navigationProxy.urlIndex.startsWith("file://");
						//urlIndex http:// 开头？
						if (!isHaveHttp) {
							navigationProxy.urlIndex = "http://" + navigationProxy.urlIndex;
						}
						WebViewActivity.actionStart(activity, navigationProxy.urlIndex,navigationProxy.navigationName);
					}
				}
				break;
			case ComponetConstans.SUB_TYPE_NATIVE:
				ToDoListActivity.actionStart(activity);
				break;
			case ComponetConstans.SUB_TYPE_SDK:
				clickSDKItem(navigationProxy);
				break;

			default:
		}
	}

	/*
	 * 点击sdk组件的跳转逻辑
	 */
	private void clickSDKItem(NavigationProxy navigationProxy) {
		String subunit = navigationProxy.subUnit;
		// The "YDDK" entry is looked up in ComponentController under "zztj-mobile". Only the local
		// subunit changes; navigationProxy.subUnit stays as it is.
		if("YDDK".equals(navigationProxy.subUnit)){
			subunit = "zztj-mobile";
		}
		//如果当前组件正在下载 看不能点击
		if(ComponentController.getInstance().isDownloadingOrWaiting(subunit)){
			return;
		}
		// A non-null compent means the component has an update entry. Without one, the click goes
		// straight to the web view.
		Compant compent = ComponentController.getInstance().getCompentByUpdateList(subunit);
		if(compent!=null){
			//更新
			if(ComponentController.getInstance().isAdviceUpdate(subunit)){//当界面刷新时，下载失败后继续点击，首先提示更新。所以要判断当前更新是否下载完成
				if(!ComponentController.getInstance().isCompentDownloadSuccess(subunit)){
					if ("MOBILE".equals(CommNetworkUtil.getNetWorkType(activity))){
						if(navigationProxy.dialogManager!=null
								&&navigationProxy.dialogManager.isShow4GDialog){
							navigationProxy.dialogManager.show4GNoticeDialog(activity, compent.getC_size(), false, navigationProxy);
							return;
						}
					}else if(("WIFI".equals(CommNetworkUtil.getNetWorkType(activity))
							&&navigationProxy.dialogManager!=null
							&&navigationProxy.dialogManager.isShowUpdateDialog)){
						navigationProxy.dialogManager.showAdviceUpdateDialog(activity,navigationProxy);
						return;
					}
				}
			}
			// For a forced update that is not downloaded yet, mobile data with the 4G flag shows
			// the data-usage notice marked forced with true. Otherwise any dialogManager shows the
			// must-update dialog. Only a missing dialogManager or a finished download lets the
			// click continue.
			if(ComponentController.getInstance().isMustUpdate(subunit)){//当界面刷新时，下载失败后继续点击，首先提示更新。所以要判断当前更新是否下载完成
				//强制更新
				if(!ComponentController.getInstance().isCompentDownloadSuccess(subunit)){
					//移动网络下显示流量提示框
					if ("MOBILE".equals(CommNetworkUtil.getNetWorkType(activity))){
						if(navigationProxy.dialogManager!=null && navigationProxy.dialogManager.isShow4GDialog){
							navigationProxy.dialogManager.show4GNoticeDialog(activity,compent.getC_size(),true, navigationProxy);
							return;
						}
					}
					if(navigationProxy.dialogManager!=null ){
						navigationProxy.dialogManager.showMustUpdateDialog(activity,navigationProxy);
						return;
					}
				}
			}
		}
		// This is reached when no dialog was needed. The component opens in WebViewActivity only
		// when isNewWebView is set.
		if(WebViewTools.isNewWebView){
			WebViewActivity.actionStart(activity, navigationProxy, null);
		}
	}


	public void requestSaveMyworkItem(){
		// Nothing happens until initData has created mPresenter. The request body is the JSON that
		// mAdapter builds, and initData creates mAdapter alongside the presenter.
		if (mPresenter != null) {
			String json = mAdapter.getSaveWorkbenchRequestParam();
			requestSaveMyWorkItemDialog = DialogFactory.getLoadingDialog(getActivity(), getString(R.string.loading));
			requestSaveMyWorkItemDialog.setCancelable(false);
			DialogFactory.showDialog(requestSaveMyWorkItemDialog);
			// Both results are posted to mHandler, so the dialog and the lists are updated in
			// handleMessage. A null mHandler drops the result.
			PMWorkbenchManager.getInstance().postWorkbenchNetWorkList(new WorkbenchPushDataListener() {
				@Override
				public void onExecuteSuccess(int i, String s, String s1) {
					if (mHandler != null) {
						mHandler.obtainMessage(MSG_RELOAD_COMPONET).sendToTarget();
					}
				}

				@Override
				public void onExecuteError(int i, String s, String s1) {
					if (mHandler != null) {
						mHandler.obtainMessage(MSG_SAFE_MYSELF_FAILD).sendToTarget();
					}
				}
			}, json);
		}

	}

	/*
	启动时加载本地 & 更新缓存
	 */
	private void loadContentData() {
		// Starts with both grids hidden and the status layout shown, then fills the grids from the
		// local store. When getWorkbenchLocalList returns null, nothing else happens here: the
		// status layout stays shown and no request is sent.
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		UiUtilities.setVisibilitySafe(mTextViewTitle, View.VISIBLE);
		UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
		UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.GONE);
		setViewMinHight();
		UiUtilities.setVisibilitySafe(mStatusLayout, View.VISIBLE);
		List<WorkbenchBean> list = PMWorkbenchManager.getInstance().getWorkbenchLocalList();
		if(list!=null){
			mStatusLayout.hiddenAll();
			List<NavigationProxy> mDatas1 = mPresenter.changeToUIComponetNew(list,false);
			List<NavigationProxy> mDatas2 = new ArrayList<>();
			List<NavigationProxy> mDatas3 = new ArrayList<>();
			for(int i = 0;i<mDatas1.size();i++){
				NavigationProxy navigationProxy = mDatas1.get(i);
				if(navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_TITLE||navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_COMPONET){
					mDatas2.add(navigationProxy);
				}else{
					mDatas3.add(navigationProxy);
				}

			}
			mAdapter.setDadta(mDatas2);
			mDatas = mDatas2 ;
			mAdapterOtherApps.setDadta(mDatas3);
			mDatasOther = mDatas3 ;
			// 没有缓存，有默认
			if (mDatas1.size() == 1&& mDatas1.get(0).navigationName.equals("我的工作台")) {
				UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mTextViewTitle, View.INVISIBLE);
				UiUtilities.setVisibilitySafe(mRecyclerView, View.GONE);
				UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.GONE);
				UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);
			}

			// More than one converted entry shows both grids and posts a guide message. In every
			// non-null case, the presenter is then asked for the list with false.
			if (mDatas1.size() > 1) {
				UiUtilities.setVisibilitySafe(errorView, View.GONE);
				UiUtilities.setVisibilitySafe(mRecyclerView, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mTextViewTitle, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mRecyclerViewOtherApps, View.VISIBLE);
				UiUtilities.setVisibilitySafe(mStatusLayout, View.GONE);
				mHandler.sendEmptyMessage(MSG_COMPONET_SHOW_GUIDE);
			}
			mPresenter.getWorkItemList(this, false);
		}
	}


	public static List<NavigationProxy> getNavigationProxyList(
			List<WorkbenchBean> list) {
		// Converts beans one to one and keeps their order. A null list gives an empty list.
		List<NavigationProxy> mDatas1 = new ArrayList<NavigationProxy>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mDatas1.add(getNavigationProxy(list.get(i)));
			}
		}
		return mDatas1;
	}

	public static NavigationProxy getNavigationProxy(WorkbenchBean mDatas) {
		// A null bean yields a NavigationProxy that holds only its default values.
		NavigationProxy navigationProxy = new NavigationProxy();
		if(mDatas!=null){
			navigationProxy.iconUrl = mDatas.getIconUrl();
			// selfState 1 marks the bean as already in my work; any other value does not.
			navigationProxy.isMyWork = mDatas.getSelfState() == 1 ;
			// desc and navigationName both take the work name.
			navigationProxy.desc = mDatas.getWorkName();
			navigationProxy.label = mDatas.getWorkGroupName();
			navigationProxy.navigationName = mDatas.getWorkName();
			navigationProxy.urlIndex = mDatas.getAccessUrl();
			// Work id "9999" maps to SUB_TYPE_NATIVE, which opens the to-do list in
			// clickByItemType. Every other id maps to SUB_TYPE_H5, the web path.
			if (mDatas.getWorkid().equals("9999")) {
				navigationProxy.subType = ComponetConstans.SUB_TYPE_NATIVE;
			} else {
				navigationProxy.subType = ComponetConstans.SUB_TYPE_H5;
			}
			navigationProxy.subUnit = mDatas.getWorkid();
			// as for the other apps: the type and the built-in apps' own addresses by the id
			navigationProxy.type = ComponetUtil.getTypeBySubID(navigationProxy.subUnit);
			WorkMainPresenter.resetIndexUrl(navigationProxy);
			// TYPE_MY_WORK_COMPONET places every converted bean in the my-work partition.
			navigationProxy.uiType = ComponetConstans.TYPE_MY_WORK_COMPONET;
			navigationProxy.setOrderNum(mDatas.getSelfOrderNum());
		}

		return navigationProxy;
	}
	
	private void loadBanner(){
	}

	@Override
	public void onTabSelected(final BottomPaneView.Tab<?> tab, FragmentTransaction ft) {
		// Each time the tab is selected, the presenter is asked for the work items and the
		// adverts, with this fragment as the listener. The results come back through the callbacks
		// below.
		super.onTabSelected(tab, ft);
		if(mPresenter!=null){
			mPresenter.sendWorkItemReuqestAuto(WorkMainFragmentNew.this);
			//重新获取广告数据
			mPresenter.sendBannerReuqestAuto(WorkMainFragmentNew.this);
		}
	}


	@Override
	public void onTabUnselected(BottomPaneView.Tab<?> tab, FragmentTransaction ft) {
		super.onTabUnselected(tab, ft);
	}

	/**
	 * The presenter callbacks all follow one pattern: wrap the result in a message and post it, so
	 * views are only touched in handleMessage. A null mHandler drops the result.
	 */
	@Override
	public void getComPonetSuccess(List<NavigationProxy> result) {
		if (mHandler != null) {
			mHandler.obtainMessage(MSG_COMPONET_SUCCESS, result).sendToTarget();
		}
	}

	@Override
	public void getComPonetError() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_COMPONET_FAILD);
		}
	}

	@Override
	public void checkSubUpdateSuccess(List<NavigationProxy> navigationProxyList) {

		if (mHandler != null) {
			mHandler.obtainMessage(MSG_COMPONET_UPDATE, navigationProxyList).sendToTarget();
		}
	}

	@Override
	public void loadBannerSuccess(ArrayList<AdvertData> result) {
		if (mHandler != null) {
			mHandler.obtainMessage(LOADER_ADVERT_SUCCESS, result).sendToTarget();
		}
	}

	@Override
	public void loadBannerError() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleanup mirrors onCreateView. The status layout is hidden, the presenter is released and
		// the content observer is unregistered, so no later refresh reaches the destroyed views.
		if (loadContentTask != null) {
			loadContentTask.cancel(true);
		}
		if (mStatusLayout != null) {
			mStatusLayout.hiddenAll();
		}
		if (mPresenter!=null) {
			mPresenter.release();
		}

		if(activity!=null && observer!=null){
			activity.getContentResolver().unregisterContentObserver(observer);
		}
	}

	private void onMove(int oldPos,int newPos){

		// Moves the item within mDatas only. For example, with [A,B,C,D,E,F], oldPos 2 and newPos
		// 5 remove C to get [A,B,D,E,F], then insert it at index 5 to give [A,B,D,E,F,C].
		// notifyItemMoved animates the move instead of rebinding the whole grid.
		NavigationProxy item = mDatas.get(oldPos);
			mDatas.remove(oldPos);
			mDatas.add(newPos, item);
			mAdapter.notifyItemMoved(oldPos,newPos);
	}

	@Override
	public void onItemMove(int oldPos,int newPos) {
		onMove(oldPos, newPos);
	}

	@Override
	public void onMoveToMyWork(final int fromPostion,int toPoostion) {
		// allNum is the position of the last my-work item, compared against
		// WorkbenchHttpManager.MAXAPPNUM. At or above that limit, the move is refused with a
		// toast.
		int allNum = mAdapter.findMyWorkLastItemPostion();
		if (allNum >= WorkbenchHttpManager.MAXAPPNUM ) {
			ToastUtils.showMessage(getActivity(), getString(R.string.myworkitem_most1)+ WorkbenchHttpManager.MAXAPPNUM+getString(R.string.myworkitem_most2));
		}else{
			NavigationProxy navigationProxy = mDatasOther.get(fromPostion);
			navigationProxy.isMyWork = true;
			//场景化
			NavigationProxy realAdd = new NavigationProxy();
			realAdd.setItemType(ComponetConstans.TYPE_MY_WORK_COMPONET);
			realAdd.subType =  navigationProxy.subType;
			realAdd.navigationName = navigationProxy.navigationName;
			realAdd.iconUrl = navigationProxy.iconUrl;
			realAdd.urlIndex = navigationProxy.urlIndex;
			realAdd.subUnit = navigationProxy.subUnit;
			realAdd.zoneId = navigationProxy.zoneId;
			realAdd.urlUnzipPat = navigationProxy.urlUnzipPat;
			realAdd.backgroundImageResId = navigationProxy.backgroundImageResId;
			realAdd.changeTitleByLoad = navigationProxy.changeTitleByLoad;
			realAdd.dialogManager = navigationProxy.dialogManager;
			realAdd.downloadProgress = navigationProxy.downloadProgress;
			realAdd.type = navigationProxy.type;
			realAdd.isInstall = navigationProxy.isInstall;
			realAdd.menuResId = navigationProxy.menuResId;
			String label = getString(R.string.label_home_mode_add, navigationProxy.navigationName);
			MoTCAgent.onEvent(getActivity(), getString(R.string.event_work_home), label);

			// Every other-apps entry that shares the subUnit is flagged, so an app listed in
			// several groups shows as added in all of them.
			for(int i =0;i<mDatasOther.size();i++){
				if(mDatasOther.get(i).subUnit!=null && mDatasOther.get(i).subUnit.equals(navigationProxy.subUnit)){
					mDatasOther.get(i).isMyWork = true;
				}
			}
			// The new entry goes right after the current last my-work item, so it lands at the end
			// of the my-work section.
			mDatas.add(mAdapter.findMyWorkLastItemPostion()+1,realAdd);
			mAdapter.setDadta(mDatas);
			mAdapterOtherApps.notifyDataSetChanged();
		}
	}

	@Override
	public void onMoveToOtherWork(int fromPostion, int toPoostion) {
		// Removal is refused with a toast while findMyWorkLastItemPostion returns 1 or less.
		if (mAdapter.findMyWorkLastItemPostion() <= 1) {
			ToastUtils.showMessage(getActivity(), getString(R.string.myworkitem_least));
		}else {
			final NavigationProxy navigationProxy = mDatas.get(fromPostion);
			navigationProxy.isMyWork = false;
			//删除我的工作台中的场景化

			for(NavigationProxy tmp:mDatas){
				if(navigationProxy.subUnit.equals(tmp.subUnit)){
					tmp.isMyWork = false;
				}
			}

			//将其他应用中的此项也设置为false
			for(NavigationProxy tmp:mDatasOther){
				if(navigationProxy.subUnit.equals(tmp.subUnit)){
					tmp.isMyWork = false;
				}
			}
			mDatas.remove(fromPostion);
			mAdapter.notifyDataSetChanged();
			mAdapterOtherApps.notifyDataSetChanged();
		}
	}


	@Override
	public void changeWorkMainUIDatas(boolean isNowEdit,float itemY,String id) {
		// isNowEdit true->编辑 false->保存
		if (!isNowEdit) {
			requestSaveMyworkItem();
		} else {
			// Entering edit mode reloads both grids from the cache with true. If the tap came with
			// an item id, the view then scrolls so that item sits where it was tapped.
			loadDataCache(isNowEdit);
			if(!TextUtils.isEmpty(id)){
				int postion =mAdapter.findOtherWorkItemPostion(id);
				Log.i(TAG, "postion:"+ postion);
				calculateClickItemViewDistance(postion,itemY);
			}

			String label = getString(R.string.label_home_edit);
			MoTCAgent.onEvent(getActivity(), getString(R.string.event_work_home), label);
			showEditGuide();
		}

	}

	/*
		将缓存的数据显示到界面
	 */
	public void loadDataCache(boolean isCache) {
		// getCacheData(isCache) chooses the cached data. The result is split by uiType like the
		// other load paths and replaces both lists and both adapters' data, which drops any
		// unsaved in-place edits.
		List<NavigationProxy> cacheData = WorkMainPresenter.getCacheData(isCache);
		List<NavigationProxy> myWorkList = new ArrayList<>();
		List<NavigationProxy> otherAppList = new ArrayList<>();
		for (int i =0 ;i<cacheData.size();i++) {
			NavigationProxy navigationProxy = cacheData.get(i);
			if(navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_TITLE||navigationProxy.uiType==ComponetConstans.TYPE_MY_WORK_COMPONET){
				myWorkList.add(navigationProxy) ;
			}else{
				otherAppList.add(navigationProxy);
			}
		}
		mAdapter.setDadta(myWorkList);
		mDatas = myWorkList;
		mAdapterOtherApps.setDadta(otherAppList);
		mDatasOther = otherAppList;
	}

	@Override
	public void onSaveMyWorkSucess(String result) {
		if (mHandler != null) {
			mHandler.obtainMessage(MSG_RELOAD_COMPONET).sendToTarget();
		}
	}

	@Override
	public void onSaveMyWorkFail(String errorMsg) {
		if (mHandler != null) {
			mHandler.obtainMessage(MSG_SAFE_MYSELF_FAILD).sendToTarget();
		}
	}

	@Override
	public void onStarDrag(RecyclerView.ViewHolder viewHolder) {
		// An adapter calls this to start a drag. ItemTouchHelper needs the view holder to begin
		// dragging on the my-work grid.
		mHelper.startDrag(viewHolder);
	}

	/**
	 * 显示编辑引导图
	 */
	private void showEditGuide() {
		WorkMainPresenter.isShowWorkMainEditGuide();
	}

	/**
	 * 计算所点击控件距离顶部的距离并滚动到该位置
	 *
	 * @param postion
	 */
	public void calculateClickItemViewDistance(final int postion,final float itemY) {
		// Waits for the next layout pass, when the new data has produced child views, and removes
		// itself so it runs only once. postion is used as a child index, and the scroll distance
		// is that child's y minus itemY. For example, a child at 600 px tapped at 200 px scrolls
		// the NestedScrollView down by 400 px.
		ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				vto.removeOnGlobalLayoutListener(this);
				float itemHeigth = mRecyclerView.getChildAt(postion).getY();
				float itemY1 = itemHeigth-itemY;
				scrollView.scrollBy(0, (int)itemY1);
			}
		});

	}


	public void startEditMode(boolean isNeedToInitEditStatus) {
		// Both grids switch mode together. Either adapter may still be null before initData runs.
		if (mAdapter != null) {
			mAdapter.startEditMode(isNeedToInitEditStatus);
		}
		if (mAdapterOtherApps != null) {
			mAdapterOtherApps.startEditMode(isNeedToInitEditStatus);
		}
	}

	/**
	 * Only TYPE_MY_WORK_COMPONET entries match. Returns -1 when nothing matches or subUnit is empty.
	 */
	public int findMyWorkItemPostion(String subUnit){
		// Linear scan over mDatas. If the same subUnit appears twice, the first match wins.
		for (int i = 0; i <mDatas.size() ; i++) {
			NavigationProxy tmp = mDatas.get(i);
			if(ComponetConstans.TYPE_MY_WORK_COMPONET == tmp.getItemType() && !TextUtils.isEmpty(subUnit) && subUnit.equals(tmp.subUnit))
			{
				return i;
			}
		}
		return -1;
	}

	private void setViewMinHight(){
		// The minimum height is the screen height in pixels minus 350. For example, 1920 px gives
		// 1570 px, so the status layout stays tall while the grids are hidden.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		int screenWitdth = dm.widthPixels;
		mStatusLayout.setMinimumHeight(screenHeight-350);
	}
}
