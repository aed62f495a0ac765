/*
 * Builds the flat row list behind the workbench screen (title rows each followed by their item
 * rows) and runs the background requests that feed it. One path fetches JSON over HTTP, parses it
 * with Gson into WorkItemDataBean, caches the raw text per user and converts it with
 * changeToUIComponet, then checks installed SDK sub-units for newer versions. The other path asks
 * PMWorkbenchManager for a flat WorkbenchBean list, where group beans mark where each section
 * starts, and converts it with changeToUIComponetNew. Results go to the listener held in
 * infoListener, which each load call replaces. release() clears the listeners and then cancels
 * every task registered with the shared tracker.
 */
package com.garnonia.mo.client.module.moworkmain.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.httpvolley.BaseResult;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitInfoRequest;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitInfoResult;
import com.garnonia.mo.client.module.moworkmain.bean.SubUnitReq;
import com.garnonia.mo.client.module.moworkmain.bean.WorkBeanFlag;
import com.garnonia.mo.client.module.moworkmain.bean.WorkItem;
import com.garnonia.mo.client.module.moworkmain.bean.WorkItemDataBean;
import com.garnonia.mo.client.module.moworkmain.bean.WorkItemListResult;
import com.garnonia.mo.client.module.moworkmain.db.MoComponet;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.module.moworkmain.httpmanger.WorkItemHttpManager;
import com.garnonia.mo.client.module.moworkmain.listener.OnSaveMyWorkListener;
import com.garnonia.mo.client.module.moworkmain.listener.WorkBannerListener;
import com.garnonia.mo.client.module.moworkmain.listener.onCheckComponetInfoListener;
import com.garnonia.mo.client.module.moworkmain.util.ComponetUtil;
import com.garnonia.mo.client.module.moworkmain.util.WorkMainSpUtil;
import com.garnonia.mo.client.module.webview.utils.UrlTools;
import com.garnonia.mo.client.plugin.navigation.Compant;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.listener.WorkbenchResponseListener;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WorkMainPresenter{
	public static final String TAG = "WorkMainPresenter";

	private MoAsyncTask<Void, Void, Void> mBannerTask;
	private MoAsyncTask<Void, Void, Void> mGetItemTask;
	private MoAsyncTask<String, Void, Void> mSaveMyWorkTask;
	/**
	 * Passed to every task created here, so release() can interrupt all of them in one call.
	 */
	private MoAsyncTask.Tracker mTracker;
	private Context mContext;

	private WorkItemHttpManager mItemHttpManager;
	/**
	 * Overwritten by each getWorkItemList call, so a task still running from an earlier call
	 * reports to the newest listener. Callbacks copy it into a local before the null check, so
	 * release() nulling it in between cannot cause a null call.
	 */
	private onCheckComponetInfoListener infoListener;
	private OnSaveMyWorkListener onSaveMyWorkListener;
	/**
	 * 4 * 60 * 60 * 1000 = 14,400,000 ms (four hours), which fits in an int.
	 */
	private static final int BANNER_TIME = 4 * 60 * 60 * 1000;// 缓存时长
	/**
	 * 5 * 60 * 1000 = 300,000 ms (five minutes).
	 */
	private static final long WORK_ITEM_TIME = 5 * 60 * 1000;// 缓存时长
	// =========================记录上次请求时间===============================
	private long lastWorkItemRequestTime;
	/**
	 * Starts at 0, so the first elapsed-time check in sendBannerReuqestAuto always exceeds
	 * BANNER_TIME.
	 */
	private long lastBannerRequestTime;

	/**
	 * The context is kept for building local file paths in getSubUpdateInfo. Each presenter owns
	 * its own tracker and HTTP manager, so its release() touches only its own requests.
	 */
	public WorkMainPresenter(Context mContext) {
		super();
		this.mContext = mContext;
		mTracker = new MoAsyncTask.Tracker();
		mItemHttpManager = new WorkItemHttpManager();
	}

	/**
	 * Static and using the application context from MoEnvironment, so it works without a
	 * presenter. The manager-based load sets it to true on every success, scheduled or not.
	 */
	public static void setWorkMainSysDatas(boolean isSet) {
		WorkMainSpUtil.setValue(MoEnvironment.getInstance().getContext(), "keyy_work_main_sysdata", isSet);
	}

	/**
	 * Read back by isShowWorkMainEditGuide, which defaults to true when nothing is stored.
	 */
	public static void setShowWorkMainEditGuide(boolean isShow) {
		WorkMainSpUtil.setValue(MoEnvironment.getInstance().getContext(), "key_work_drag_edit_guide", isShow);
	}

	/**
	 * 请求工作台数据
	 * @param listener
	 */
	public void getWorkItemList(onCheckComponetInfoListener listener) {
		this.infoListener = listener;
		PALog.i(TAG, "发起工作台请求");
		// The success and error listener calls are made inside doInBackground, not in onSuccess,
		// so they run on whatever thread MoAsyncTask uses for that step.
		mGetItemTask = new MoAsyncTask<Void, Void, Void>(mTracker) {

			@Override
			protected Void doInBackground(Void... params) {
				HttpResponse response = mItemHttpManager.getWorkItemList();
				// Success needs all of these: a non-null response, HTTP 200, an
				// HttpActionResponse, a non-empty body, resultCode 401000 and a non-empty
				// workList. For example, resultCode 401000 with an empty workList falls through to
				// getComPonetError.
				if (null != response && 200 == response.getStateCode()) {
					if (response instanceof HttpActionResponse) {
						String data = (String) ((HttpActionResponse) response).getResponseData();
						PALog.i(TAG, "getWorkItemList: " + data);
						if (!TextUtils.isEmpty(data)) {
							Gson gson = new Gson();
							WorkItemDataBean result = gson.fromJson(data, WorkItemDataBean.class);
							if (null != result && 401000 == result.resultCode && result.workList != null
									&& result.workList.size() > 0) {
								// 数据转换
								List<NavigationProxy> listResult = changeToUIComponet(result);
								// The raw JSON is stored rather than the converted rows, so
								// getCacheData re-parses it and re-checks installed components
								// each time it reads.
								saveWorkItemList(data);// 数据存储
								final onCheckComponetInfoListener currentListener = infoListener;
								if (null != currentListener) {
									currentListener.getComPonetSuccess(listResult);
								}
								// The listener has already received this list. Hidden-item removal
								// and the version check below then work on the same list object,
								// and any new paths reach the listener later through
								// checkSubUpdateSuccess.
								ComponentController.getInstance().removeHiddenSub(listResult);
								// getSubUpdateInfo sends a second, blocking request inside this
								// same task, so the timestamp below is written only after that
								// request finishes.
								getSubUpdateInfo(listResult);// 校验大字段
								lastWorkItemRequestTime = System.currentTimeMillis();// 记录当前请求时间
								return null;
							}
						}
					}
				}
				final onCheckComponetInfoListener errorListener = infoListener;
				if (null != errorListener) {
					errorListener.getComPonetError();
				}
				return null;
			}

			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
			}

		};
		mGetItemTask.executeParallel();
	}

	/**
	 * Manager-based load. With isScheduleReuqest true, the data is still converted and the
	 * sys-data flag still set, but the listener is not called and the request time is not updated.
	 */
	public void getWorkItemList(onCheckComponetInfoListener listener, final boolean isScheduleReuqest) {
		this.infoListener = listener;
		PMWorkbenchManager.getInstance().getWorkbenchNetWorkList(new WorkbenchResponseListener() {

			@Override
			public void onExecuteSuccess(int code, List<WorkbenchBean> listworkResult) {
				// 数据转换
				List<NavigationProxy> listResult = changeToUIComponetNew(listworkResult, false);
				// Set before the schedule check, so background refreshes also mark the data as
				// synced.
				setWorkMainSysDatas(true);
				if (!isScheduleReuqest) {
					if (null != infoListener) {
						infoListener.getComPonetSuccess(listResult);
					}
					ComponentController.getInstance().removeHiddenSub(listResult);
					lastWorkItemRequestTime = System.currentTimeMillis();// 记录当前请求时间
				}
			}

			@Override
			public void onExecuteError(int code, int errorCode) {
				// Unlike the success branch, the error path is taken whatever the schedule flag
				// is.
				if (null != infoListener) {
					infoListener.getComPonetError();
				}
			}

		});
	}

	/**
	 * Maps beans to proxies one to one. A null list gives an empty list, and a null bean gives a
	 * blank proxy in its slot.
	 */
	private List<NavigationProxy> getNavigationProxyList(List<WorkbenchBean> listWorkbenchBean) {
		List<NavigationProxy> listNavigationProxy = new ArrayList<NavigationProxy>();
		if (listWorkbenchBean != null) {
			for (int i = 0; i < listWorkbenchBean.size(); i++) {
				NavigationProxy navigationProxy = getNavigationProxy(listWorkbenchBean.get(i));
				listNavigationProxy.add(navigationProxy);
			}
		}
		return listNavigationProxy;
	}

	private NavigationProxy getNavigationProxy(WorkbenchBean bean) {
		NavigationProxy proxy = new NavigationProxy();
		if (bean != null) {
			proxy.iconUrl = bean.getIconUrl();
			// Only selfState 1 counts as "my work"; any other value gives false.
			proxy.isMyWork = (bean.getSelfState() == 1) ? true : false;
			proxy.desc = bean.getWorkName();
			proxy.label = bean.getWorkGroupName();
			proxy.navigationName = bean.getWorkName();
			proxy.urlIndex = bean.getAccessUrl();
			// Every proxy built here is typed as H5, whatever the bean holds.
			proxy.subType = ComponetConstans.SUB_TYPE_H5;
		}
		return proxy;
	}
	
	/**
	 * 检验子组件版本并更新
	 * @param proxyList
	 */
	public void getSubUpdateInfo(List<NavigationProxy> proxyList) {
		// Only SDK-type items are sent. Each carries its stored version parsed as a float, or 0
		// when nothing is installed. For example, a stored version "1.2" sends 1.2f, while an
		// unparsable string sends 0 but the item is still marked installed.
		SubUnitInfoRequest subInofResult = new SubUnitInfoRequest();
		List<SubUnitReq> listSubUnitReq = new ArrayList<SubUnitReq>();
		for (NavigationProxy proxyItem : proxyList) {
			if (ComponetConstans.SUB_TYPE_SDK.equals(proxyItem.subType)) {
				SubUnitReq subUnitReq = new SubUnitReq();
				subUnitReq.subUnit = proxyItem.subUnit;
				List<MoComponet> listComponet = MoComponet.restoreWithSubunit(MoEnvironment.getInstance().getContext(), proxyItem.subUnit);
				if (null != listComponet && listComponet.size() > 0) {
					MoComponet componetItem = listComponet.get(0);
					// 获取当前版本号
					float currentVersion = 0;
					try {
						currentVersion = Float.parseFloat(componetItem.getSubunitvesion());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					proxyItem.isInstall = true;
					// The local entry point is the app files dir, then the unit dir path, then the
					// unit url, all joined with no separator added.
					proxyItem.urlIndex = "file://" + MoEnvironment.getInstance().getContext().getFilesDir() + componetItem.getUnitdirpath() + componetItem.getUniturl();
					subUnitReq.subUnitVersion = currentVersion;
				} else {
					subUnitReq.subUnitVersion = 0;
				}
				listSubUnitReq.add(subUnitReq);
			}
		}
		// With no SDK items there is no request and no checkSubUpdateSuccess callback.
		if (listSubUnitReq.size() == 0) {
			return;
		}
		subInofResult.setValue(listSubUnitReq);
		SubUnitInfoResult result = querySubUnitInfo(subInofResult);
		// Returned components are matched to rows by subUnit. A match rewrites both the index URL
		// and the unzip path, using mContext's files dir.
		List<Compant> listCompant = ComponentController.getInstance().parseSubUpdateInfo(result);
		if (null != listCompant && listCompant.size() > 0) {
			for (NavigationProxy proxyItem : proxyList) {
				if (ComponetConstans.SUB_TYPE_SDK.equals(proxyItem.subType)) {
					for (Compant compantItem : listCompant) {
						// Equality is called on the returned component's subUnit, so that value
						// must be non-null. A row's own subUnit may be null.
						if (compantItem.getSubUnit().equals(proxyItem.subUnit)) {
							proxyItem.urlIndex = "file://" + mContext.getFilesDir() + compantItem.getSub_path() + compantItem.getSub_index();
							proxyItem.urlUnzipPat = compantItem.getSub_path();
						}
					}
				}
			}
			// The update callback fires only when at least one component came back, and it
			// receives the whole row list, not just the changed rows.
			final onCheckComponetInfoListener updateListener = infoListener;
			if (null != updateListener) {
				updateListener.checkSubUpdateSuccess(proxyList);
			}
		}
	}

	// 存储工作台数据
	public static void saveWorkItemList(String data) {
		// The username is appended to the key so each account keeps its own cached list.
		// getWorkItemList() and getCacheData build the same key.
		String key = "key_work_list" + PMDataManager.getInstance().getUsername();
		WorkMainSpUtil.setValue(MoEnvironment.getInstance().getContext(), key, data);
	}

	// 获取工作台数据
	public static String getWorkItemList() {
		String key = "key_work_list" + PMDataManager.getInstance().getUsername();
		String data = (String) WorkMainSpUtil.getValue(MoEnvironment.getInstance().getContext(), key, "");
		// An empty stored value is returned as null, so callers test only for null.
		return TextUtils.isEmpty(data) ? null : data;
	}

	/**
	 * 获取缓存数据
	 */
	public static List<NavigationProxy> getCacheData() {
		// Returns null when nothing is cached. Otherwise it re-runs changeToUIComponet, which
		// looks up installed SDK components again.
		String key = "key_work_list" + PMDataManager.getInstance().getUsername();
		String data = (String) WorkMainSpUtil.getValue(MoEnvironment.getInstance().getContext(), key, "");
		if (!TextUtils.isEmpty(data)) {
			Gson gson = new Gson();
			WorkItemDataBean result = gson.fromJson(data, WorkItemDataBean.class);
			return changeToUIComponet(result);
		}
		return null;
	}

	/**
	 * Converts the manager's locally held list through the list-based changeToUIComponetNew.
	 */
	public static List<NavigationProxy> getCacheData(boolean showEmptyType) {
		return changeToUIComponetNew(PMWorkbenchManager.getInstance().getWorkbenchLocalList(), showEmptyType);
	}

	/**
	 * 数据转换
	 * @param run
	 * @return
	 */
	private static List<NavigationProxy> changeToUIComponet(WorkItemDataBean run) {
		// Output layout: for each group with at least one child, a title row, then its child rows,
		// then empty padding. For example, a group with 4 children becomes a title, 4 items and 2
		// empty rows. run.workList must be non-null.
		List<NavigationProxy> result = new ArrayList<NavigationProxy>();
		for (WorkItemListResult resultItem : run.workList) {
			if (resultItem.childItems == null || resultItem.childItems.size() == 0) {
				continue;
			}
			NavigationProxy proxy;
			proxy = new NavigationProxy();
			proxy.uiType = ComponetConstans.UI_TYPE_TITLE;
			proxy.urlIndex = resultItem.indexUrl;
			proxy.navigationName = resultItem.title;
			result.add(proxy);
			List<NavigationProxy> resultItemList = new ArrayList<NavigationProxy>();
			for (WorkItem item : resultItem.childItems) {
				NavigationProxy navigationProxy = new NavigationProxy();
				navigationProxy.subUnit = item.comboxId;
				navigationProxy.navigationName = item.title;
				// The type comes from the sub-unit id alone, before any subtype or install check.
				navigationProxy.type = ComponetUtil.getTypeBySubID(navigationProxy.subUnit);
				navigationProxy.subType = item.comboxType;
				navigationProxy.uiType = ComponetConstans.UI_TYPE_COMPONET;
				navigationProxy.urlIndex = item.indexUrl;
				// 根据是否是大字段进行处理，并查询是否已安装
				if (ComponetConstans.SUB_TYPE_SDK.equals(navigationProxy.subType)) {
					List<MoComponet> listComponet = MoComponet.restoreWithSubunit(MoEnvironment.getInstance().getContext(), navigationProxy.subUnit);
					if (null != listComponet && listComponet.size() > 0) {
						MoComponet componetItem = listComponet.get(0);
						navigationProxy.urlIndex = "file://" + MoEnvironment.getInstance().getContext().getFilesDir() + componetItem.getUnitdirpath() + componetItem.getUniturl();
						navigationProxy.urlUnzipPat = componetItem.getUnitdirpath();
						navigationProxy.isInstall = true;
					}
				}
				// Runs after the local-path override, so a recognised subUnit code replaces even
				// an installed component's file URL.
				resetIndexUrl(navigationProxy);
				navigationProxy.iconUrl = item.icon;
				resultItemList.add(navigationProxy);

			}
			// Padding is per group, so each section's item count becomes a multiple of 3 before
			// the next title row.
			addEmptyData(resultItemList);
			result.addAll(resultItemList);
		}
		return result;
	}

	/**
	 * 用新协议获取数据
	 * @param run
	 * @param showEmptyType
	 * @return
	 */
	private static List<NavigationProxy> changeToUIComponetNew(WorkItemDataBean run, boolean showEmptyType) {
		// Output layout: a "my work" title, then the selfList items. If selfList is empty, items
		// from workList whose zone id is in the built-in default set are used instead. After that
		// come the other groups.
		List<NavigationProxy> result = new ArrayList<NavigationProxy>();
		NavigationProxy proxy;
		proxy = new NavigationProxy();
		proxy.uiType = ComponetConstans.TYPE_MY_WORK_TITLE;
		proxy.navigationName = "我的工作台";
		result.add(proxy);
		// 获取我的工作台
		List<String> selfZoneIdLis = new ArrayList<String>();
		if (run.selfList != null && run.selfList.size() > 0) {
			for (WorkItem item : run.selfList) {
				NavigationProxy navigationProxy = new NavigationProxy();
				navigationProxy.subUnit = item.comboxId;
				navigationProxy.navigationName = item.title;
				navigationProxy.type = ComponetUtil.getTypeBySubID(navigationProxy.subUnit);
				navigationProxy.subType = item.comboxType;
				navigationProxy.uiType = ComponetConstans.TYPE_MY_WORK_COMPONET;
				navigationProxy.urlIndex = item.indexUrl;
				navigationProxy.zoneId = item.zoneId;
				navigationProxy.iconUrl = item.icon2;
				// 根据是否是大字段进行处理，并查询是否已安装
				if (ComponetConstans.SUB_TYPE_SDK.equals(navigationProxy.subType)) {
					List<MoComponet> listComponet = MoComponet.restoreWithSubunit(MoEnvironment.getInstance().getContext(), navigationProxy.subUnit);
					if (null != listComponet && listComponet.size() > 0) {
						MoComponet componetItem = listComponet.get(0);
						navigationProxy.urlIndex = "file://" + MoEnvironment.getInstance().getContext().getFilesDir() + componetItem.getUnitdirpath() + componetItem.getUniturl();
						navigationProxy.urlUnzipPat = componetItem.getUnitdirpath();
						navigationProxy.isInstall = true;
					}
				}
				resetIndexUrl(navigationProxy);
				result.add(navigationProxy);
				selfZoneIdLis.add(item.zoneId);
			}
		} else {
			selfZoneIdLis = getDefaultWorkDatasByZoneIds();
			result.addAll(findWorkItemsByZoneIds(run.workList, selfZoneIdLis));
		}
		// Other-group rows whose zone id is in selfZoneIdLis are flagged isMyWork. Unless
		// showEmptyType is set, those rows are then dropped, and so are titles left with no
		// children.
		List<NavigationProxy> resultItemList = addOtherWorkDatas(run, selfZoneIdLis);
		if (!showEmptyType) {
			resultItemList = removeOtherEmptyWorketitle(removeOtherWorkDataInMyWork(resultItemList));// 去除重复和空类型
		}
		// Numbering runs after filtering, so the surviving titles are numbered 1, 2, 3… with no
		// gaps.
		setTitleLefIconType(resultItemList);// 设置title
		result.addAll(resultItemList);
		return result;
	}

	/**
	 * 使用新方案进行数据处理
	 */
	public static List<NavigationProxy> changeToUIComponetNew(List<WorkbenchBean> listworkResult, boolean showEmptyType) {
		// Group beans (TYPE_GROUP) never enter the "my work" section. Non-group beans with
		// selfState 1 do, sorted by NavigationProxy's natural order. The full list, groups
		// included, is then passed to addOtherWorkDatas.
		List<NavigationProxy> result = new ArrayList<>();
		NavigationProxy proxy = new NavigationProxy();
		proxy.uiType = ComponetConstans.TYPE_MY_WORK_TITLE;
		proxy.navigationName = "我的工作台";
		result.add(proxy);
		// 分别将myworklist和otherworklist放到不同的数组中
		List<String> selfZoneIdLis = new ArrayList<String>();
		List<WorkbenchBean> myWorkList = new ArrayList<WorkbenchBean>();
		List<WorkbenchBean> otherWorkList = new ArrayList<WorkbenchBean>();
		for (WorkbenchBean workbenchBean : listworkResult) {
			if (!workbenchBean.getType().equals(ComponetConstans.TYPE_GROUP)) {
				if (workbenchBean.getSelfState() == 1) {
					myWorkList.add(workbenchBean);
				} else {			
					otherWorkList.add(workbenchBean);
				}
			}
		}
		List<NavigationProxy> myWorkListNew = new ArrayList<NavigationProxy>();
		// 获取我的工作台
		for (WorkbenchBean workbeanItem : myWorkList) {
			// Uses the fragment's static converter, not this class's private getNavigationProxy.
			NavigationProxy navigationProxy = WorkMainFragmentNew.getNavigationProxy(workbeanItem);
			myWorkListNew.add(navigationProxy);
			selfZoneIdLis.add(workbeanItem.getWorkGroup());
		}
		Collections.sort(myWorkListNew);
		result.addAll(myWorkListNew);
		List<NavigationProxy> resultItemList = addOtherWorkDatas(listworkResult, selfZoneIdLis);
		if (!showEmptyType) {
			resultItemList = removeOtherEmptyWorketitle(removeOtherWorkDataInMyWork(resultItemList));// 去除重复和空类型
		}
		setTitleLefIconType(resultItemList);// 设置title
		result.addAll(resultItemList);
		return result;
	}
	
	/**
	 * 设置左边按钮类型
	 * @param listNavigationProxy
	 */
	public static void setTitleLefIconType(List<NavigationProxy> listNavigationProxy) {
		// Only other-work title rows are numbered, 1, 2, 3… in list order. For example, the list
		// [title, item, title] gives the titles 1 and 2.
		int iconType = 1;
		for (NavigationProxy navigationItem : listNavigationProxy) {
			if (navigationItem.uiType == ComponetConstans.TYPE_OTHER_WORK_TITLE) {
				navigationItem.lefticontype = iconType;
				iconType++;
			}
		}
	}
	
	/**
	 * 去除父类型下没有子类型的父类型名称
	 * @param listNavigationProxy
	 * @return
	 */
	public static List<NavigationProxy> removeOtherEmptyWorketitle(List<NavigationProxy> listNavigationProxy) {
		// A title whose childNum is 0 is removed. childNum reaches 0 when
		// removeOtherWorkDataInMyWork has already taken out all its children, so this must run
		// after that method.
		for (Iterator iterator = listNavigationProxy.iterator(); iterator.hasNext();) {
			NavigationProxy proxyItem = (NavigationProxy) iterator.next();
			if (proxyItem.uiType == ComponetConstans.TYPE_OTHER_WORK_TITLE && proxyItem.childNum == 0) {
				iterator.remove();
			}
		}
		return listNavigationProxy;
	}
	

	/**
	 * 添加其他系列数据
	 * @param listworkResult
	 * @param selfZoneIdLis
	 * @return
	 */
	public static List<NavigationProxy> addOtherWorkDatas(List<WorkbenchBean> listworkResult, List<String> selfZoneIdLis) {
		// First pass: records each group bean's index and how many non-group beans follow it
		// before the next group. Second pass: emits a title plus those children. Beans before the
		// first group belong to no title.
		List<NavigationProxy> result = new ArrayList<NavigationProxy>();
		// 分别将每一个大类型和小类型索引以及小类型的总数保存起来
		List<WorkBeanFlag> flagList = new ArrayList<WorkBeanFlag>();
		for (int i = 0; i < listworkResult.size(); i++) {
			WorkBeanFlag workBanFlag = new WorkBeanFlag();
			WorkbenchBean bean = listworkResult.get(i);
			if (bean.getType().equals(ComponetConstans.TYPE_GROUP)) {
				workBanFlag.setIndex(i);
				int count = 0;
				for (int j = i + 1; j < listworkResult.size(); j++) {
					WorkbenchBean subBean = listworkResult.get(j);
					// 统计父类型后面连续的非0类型（小类型）个数
					if (!subBean.getType().equals(ComponetConstans.TYPE_GROUP)) {
						count++;
					} else {
						break;
					}
				}
				workBanFlag.setNumber(count);
				// Jumps past the counted children; the loop's i++ then lands on the next group.
				// For [G, a, b, G, G, c] this gives the flags (0,2), (3,0) and (4,1).
				i = workBanFlag.getIndex() + count;
				flagList.add(workBanFlag);
			}
		}
		for (int i = 0; i < flagList.size(); i++) {
			WorkBeanFlag temp = flagList.get(i);
			if (temp != null) {
				// A group with no following items gets no title row. In the example above, the
				// group at index 3 is skipped.
				if (temp.getNumber() == 0) {
					continue;
				}
				int midIndex = temp.getIndex();
				WorkbenchBean midlWorkbenchBean = listworkResult.get(midIndex);
				NavigationProxy proxy = new NavigationProxy();
				proxy.uiType = ComponetConstans.TYPE_OTHER_WORK_TITLE;
				proxy.urlIndex = midlWorkbenchBean.getAccessUrl();
				proxy.navigationName = midlWorkbenchBean.getWorkName();
				// The title's zoneId is the group bean's workid. The child rows below use their
				// own workid for zoneId.
				proxy.zoneId = midlWorkbenchBean.getWorkid();
				proxy.childNum = temp.getNumber();
				result.add(proxy);
				List<NavigationProxy> listItemChild = new ArrayList<NavigationProxy>();
				// Children are the beans at indices midIndex+1 to midIndex+count, inclusive. These
				// are exactly the ones counted in the first pass.
				for (int j = midIndex + 1; j <= midIndex + temp.getNumber(); j++) {
					WorkbenchBean bean = listworkResult.get(j);
					if (bean != null) {
						NavigationProxy navigationProxy = new NavigationProxy();
						navigationProxy.subUnit = bean.getWorkid();
						navigationProxy.navigationName = bean.getWorkName();
						navigationProxy.type = ComponetUtil.getTypeBySubID(navigationProxy.subUnit);
						// 单独定义类型
						if (bean.getWorkid().equals("9999")) {
							navigationProxy.subType = ComponetConstans.SUB_TYPE_NATIVE;
						} else {
							navigationProxy.subType = ComponetConstans.SUB_TYPE_H5;
						}
						navigationProxy.uiType = ComponetConstans.TYPE_OTHER_WORK_COMPONET;
						navigationProxy.urlIndex = bean.getAccessUrl();
						navigationProxy.zoneId = bean.getWorkid();
						// The parent link lets removeOtherWorkDataInMyWork decrement this title's
						// childNum when it drops the row.
						navigationProxy.parent = proxy;
						resetIndexUrl(navigationProxy);
						navigationProxy.iconUrl = bean.getIconUrl();
						// In this list-based path, "my work" membership comes from the bean's
						// selfState, not from the selfZoneIdLis argument.
						if (bean.getSelfState() == 1) {
							navigationProxy.isMyWork = true;
						}
						listItemChild.add(navigationProxy);
					}
				}
				result.addAll(listItemChild);
			}
		}
		return result;

	}

	/**
	 * 添加其他系列数据
	 * @param run
	 * @param selfZoneIdLis
	 * @return
	 */
	public static List<NavigationProxy> addOtherWorkDatas(WorkItemDataBean run, List<String> selfZoneIdLis) {
		// Same layout as the list-based overload, built from nested groups. Empty groups are
		// skipped, and childNum is the group's child count before any filtering.
		List<NavigationProxy> result = new ArrayList<NavigationProxy>();
		for (WorkItemListResult resultItem : run.workList) {
			if (resultItem.childItems == null || resultItem.childItems.size() == 0) {
				continue;
			}
			NavigationProxy proxy;
			proxy = new NavigationProxy();
			proxy.uiType = ComponetConstans.TYPE_OTHER_WORK_TITLE;
			proxy.urlIndex = resultItem.indexUrl;
			proxy.navigationName = resultItem.title;
			proxy.zoneId = resultItem.zoneId;
			proxy.childNum = resultItem.childItems.size();
			result.add(proxy);
			List<NavigationProxy> listItemChild = new ArrayList<NavigationProxy>();
			for (WorkItem item : resultItem.childItems) {
				NavigationProxy navigationProxy = new NavigationProxy();
				navigationProxy.subUnit = item.comboxId;
				navigationProxy.navigationName = item.title;
				navigationProxy.type = ComponetUtil.getTypeBySubID(navigationProxy.subUnit);
				navigationProxy.subType = item.comboxType;
				navigationProxy.uiType = ComponetConstans.TYPE_OTHER_WORK_COMPONET;
				navigationProxy.urlIndex = item.indexUrl;
				navigationProxy.zoneId = item.zoneId;
				navigationProxy.parent = proxy;
				// 根据是否是大字段进行处理，并查询是否已安装
				if (ComponetConstans.SUB_TYPE_SDK.equals(navigationProxy.subType)) {
					List<MoComponet> listComponet = MoComponet.restoreWithSubunit(MoEnvironment.getInstance().getContext(), navigationProxy.subUnit);
					if (null != listComponet && listComponet.size() > 0) {
						MoComponet componetItem = listComponet.get(0);
						navigationProxy.urlIndex = "file://" + MoEnvironment.getInstance().getContext().getFilesDir() + componetItem.getUnitdirpath() + componetItem.getUniturl();
						navigationProxy.urlUnzipPat = componetItem.getUnitdirpath();
						navigationProxy.isInstall = true;
					}
				}
				resetIndexUrl(navigationProxy);
				navigationProxy.iconUrl = item.icon2;
				// Membership is decided by zone id. An item whose zone id appears in the "my work"
				// section is flagged here so the filtering step can remove it.
				if (selfZoneIdLis.contains(navigationProxy.zoneId)) {
					navigationProxy.isMyWork = true;
				}
				listItemChild.add(navigationProxy);
			}
			result.addAll(listItemChild);
		}
		return result;

	}

	/**
	 * 获取默认我的工作数据
	 */
	public static List<String> getDefaultWorkDatasByZoneIds() {
		// Returns three fixed zone ids. Which set is used depends only on MoEnvironment.isStg().
		List<String> listZoneId = new ArrayList<String>();
		if (MoEnvironment.getInstance().isStg()) {
			listZoneId.add("4c4cc735-049e-4f07-9110-bda985ab643a");
			listZoneId.add("38256a57-0e1b-42e2-a419-a10b341f1cc2");
			listZoneId.add("914ff38d-45fe-4560-88a4-c447b70aa12b");
		} else {
			listZoneId.add("9d4f156c-7f06-4782-8071-3c6f35587db5");
			listZoneId.add("10712cf9-ee95-48a1-a064-5cadc873633f");
			listZoneId.add("4228180d-784b-4b87-a33b-45008db40cd2");
		}
		return listZoneId;
	}

	/**
	 * 将其他类型中包含的我的工作的工作台过滤掉
	 * 
	 * @param resultItemList
	 * @return
	 */
	public static List<NavigationProxy> removeOtherWorkDataInMyWork(List<NavigationProxy> resultItemList) {
		// Removes every row flagged isMyWork and decrements its parent title's childNum. For
		// example, a title with childNum 3 whose three children are all "my work" ends at 0. Title
		// rows are never flagged, so they survive this pass.
		for (Iterator iterator = resultItemList.iterator(); iterator.hasNext();) {
			NavigationProxy proxyItem = (NavigationProxy) iterator.next();
			if (proxyItem.isMyWork) {
				proxyItem.parent.childNum--;
				iterator.remove();
			}
		}
		return resultItemList;
	}

	/**
	 * 获取指定zoneIds
	 * 
	 * @param workList
	 * @param selfZoneIdLis
	 * @return
	 */
	public static List<NavigationProxy> findWorkItemsByZoneIds(List<WorkItemListResult> workList, List<String> selfZoneIdLis) {
		// Returns null, not an empty list, when no ids are given.
		if (null == selfZoneIdLis || selfZoneIdLis.size() == 0) {
			return null;
		}
		List<NavigationProxy> result = new ArrayList<NavigationProxy>();
		for (WorkItemListResult resultItem : workList) {
			if (resultItem.childItems == null || resultItem.childItems.size() == 0) {
				continue;
			}
			for (WorkItem item : resultItem.childItems) {
				// Scans every group's children in order, so the matches keep server order across
				// groups rather than the order of the id list.
				if (selfZoneIdLis.contains(item.zoneId)) {
					NavigationProxy navigationProxy = new NavigationProxy();
					navigationProxy.subUnit = item.comboxId;
					navigationProxy.navigationName = item.title;
					navigationProxy.type = ComponetUtil.getTypeBySubID(navigationProxy.subUnit);
					navigationProxy.subType = item.comboxType;
					navigationProxy.uiType = ComponetConstans.TYPE_MY_WORK_COMPONET;
					navigationProxy.urlIndex = item.indexUrl;
					navigationProxy.zoneId = item.zoneId;
					navigationProxy.iconUrl = item.icon2;
					// 根据是否是大字段进行处理，并查询是否已安装

					if (ComponetConstans.SUB_TYPE_SDK.equals(navigationProxy.subType)) {
						List<MoComponet> listComponet = MoComponet.restoreWithSubunit(MoEnvironment.getInstance().getContext(), navigationProxy.subUnit);
						if (null != listComponet && listComponet.size() > 0) {
							MoComponet componetItem = listComponet.get(0);
							navigationProxy.urlIndex = "file://" + MoEnvironment.getInstance().getContext().getFilesDir() + componetItem.getUnitdirpath() + componetItem.getUniturl();
							navigationProxy.urlUnzipPat = componetItem.getUnitdirpath();
							navigationProxy.isInstall = true;
						}
					}
					resetIndexUrl(navigationProxy);
					navigationProxy.iconUrl = item.icon2;
					result.add(navigationProxy);
				}
			}

		}
		return result;
	}

	/**
	 * Replaces the index URL for a fixed set of sub-unit codes. The switch matches the codes
	 * exactly and is case-sensitive; a null or empty subUnit, or any other code, leaves the URL
	 * unchanged.
	 */
	public static void resetIndexUrl(NavigationProxy navigationProxy) {
		if (!TextUtils.isEmpty(navigationProxy.subUnit)) {
			switch (navigationProxy.subUnit) {
			case "EOA":
				navigationProxy.urlIndex = UrlTools.EOA;
				break;
			case "YZ":
				navigationProxy.urlIndex = UrlTools.SEAL;
				break;
			case "YDDK":
				navigationProxy.urlIndex = UrlTools.YDDK;
				break;
			case "PACH":
				navigationProxy.urlIndex = UrlTools.PACH;
				break;
			case "PS":
				navigationProxy.urlIndex = UrlTools.STAFF_SPECIAL;
				break;
			case "PAFC":
			    navigationProxy.urlIndex = "http://workbench.example:8080/lift_guide/index.html";
			    break;
			default:
				break;
			}
		}
	}



	/**
	 * 添加3的倍数的空数据
	 * @param result
	 */
	private static void addEmptyData(List<NavigationProxy> result) {
		// Pads with empty rows up to the next multiple of 3. For example, 5 rows: 5 % 3 = 2, so 1
		// row is added, giving 6. Lists of 0 or 3 rows are left as they are.
		if (result == null || result.size() == 0) {
			return;
		}
		// 判断是否是3的倍数，如果不是则需要空补
		int yuShu = result.size() % 3;
		if (yuShu == 0) {
			return;
		} else {
			// 补空数据
			int ban = 3 - yuShu;
			for (int i = 0; i < ban; i++) {
				NavigationProxy navigationProxy = new NavigationProxy();
				navigationProxy.uiType = ComponetConstans.UI_TYPE_EMPTY;
				result.add(navigationProxy);
			}
		}
	}

	/**
	 * A blocking request, called only from getSubUpdateInfo inside a background task. It returns
	 * null on a missing response, a non-200 status, a non-action response, an empty body or a null
	 * parse.
	 */
	private SubUnitInfoResult querySubUnitInfo(SubUnitInfoRequest data) {
		HttpResponse response = mItemHttpManager.querySubUnitInfo(data);
		if (null != response && 200 == response.getStateCode()) {
			if (response instanceof HttpActionResponse) {
				String resultJson = (String) ((HttpActionResponse) response).getResponseData();
				PALog.i("ComponentControllerPresenter", "querySubUnitInfo: " + resultJson);
				if (!TextUtils.isEmpty(resultJson)) {
					Gson gson = new Gson();
					SubUnitInfoResult result = gson.fromJson(resultJson, SubUnitInfoResult.class);
					if (null != result) {
						return result;
					}
				}

			}
		}
		return null;
	}

	/**
	 * 资源释放
	 */
	public void release() {
		// The listeners are cleared first, so a task still running after cancellation skips its
		// callbacks.
		infoListener = null;
		onSaveMyWorkListener = null;
		if (null != mBannerTask) {
			mBannerTask.cancel(true);
		}
		if (null != mSaveMyWorkTask) {
			mSaveMyWorkTask.cancel(true);
		}
		if (null != mGetItemTask) {
			mGetItemTask.cancel(true);
		}
		// Cancelling each handle above stops only the most recent task of each kind. The tracker
		// also interrupts earlier tasks it still holds.
		if (null != mTracker) {
			mTracker.cancellAllInterrupt();
		}

		// Releases this presenter's HTTP manager requests after the tasks are cancelled.
		mItemHttpManager.releaseRequest();
	}

	/**
	 * 保存您的工作
	 * @param data
	 */
	public void saveMyWorkItem(OnSaveMyWorkListener listener, String data) {
		this.onSaveMyWorkListener = listener;
		// The payload reaches the task as its first parameter.
		mSaveMyWorkTask = new MoAsyncTask<String, Void, Void>(mTracker) {

			@Override
			protected Void doInBackground(String... params) {
				String data = params[0];
				HttpResponse response = mItemHttpManager.saveMyWorkItem(data);
				if (null != response && 200 == response.getStateCode()) {
					if (response instanceof HttpActionResponse) {
						String responseData = (String) ((HttpActionResponse) response).getResponseData();
						PALog.i(TAG, "saveMyWorkItem: " + responseData);
						if (!TextUtils.isEmpty(responseData)) {
							Gson gson = new Gson();
							BaseResult result = gson.fromJson(responseData, BaseResult.class);
							// Success here means resultCode 200 in the body, not the 401000 that
							// the list request checks. Any other outcome calls onSaveMyWorkFail
							// with a null message.
							if (null != result && 200 == result.getResultCode()) {
								final OnSaveMyWorkListener saveListener = onSaveMyWorkListener;
								if (null != saveListener) {
									saveListener.onSaveMyWorkSucess(result.getResultMessage());
								}
								return null;
							}
						}
					}
				}
				final OnSaveMyWorkListener failListener = onSaveMyWorkListener;
				if (null != failListener) {
					failListener.onSaveMyWorkFail(null);
				}
				return null;
			}

		};
		mSaveMyWorkTask.executeParallel(data);
	}

	/**
	 * 工作台拖拽编辑引导蒙版
	 */
	public static boolean isShowWorkMainEditGuide() {
		// The default of true shows the guide until setShowWorkMainEditGuide(false) is stored. The
		// cast relies on the stored value being a Boolean.
		return (Boolean) WorkMainSpUtil.getValue(MoEnvironment.getInstance().getContext(), "key_work_drag_edit_guide", true);
	}

	/**
	 * 主动请求工作台数据
	 */
	public void sendWorkItemReuqestAuto(onCheckComponetInfoListener listener) {
		PALog.i(TAG, "自动发起工作台请求");
		// Uses the manager path with the schedule flag false, so the listener is notified and the
		// request time is updated.
		getWorkItemList(listener, false);
	}

	/**
	 * 主动banner请求
	 */
	public void sendBannerReuqestAuto(WorkBannerListener listener) {
		// Compares the time since the last banner request with the four-hour window in
		// milliseconds.
		if (System.currentTimeMillis() - lastBannerRequestTime > BANNER_TIME) {
		}
	}
}
