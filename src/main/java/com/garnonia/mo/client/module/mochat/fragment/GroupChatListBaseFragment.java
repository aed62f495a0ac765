/*
 * Builds the group-chat list that subclasses show. A loader reads every group from the group
 * manager on a worker thread and keeps those flagged for the address book, or all of them when
 * needAllGroup is set. It can stop after maxGroupCount accepted entries and puts secret groups
 * first, each section sorted. onLoadFinished and loadData switch between the progress, content and
 * blank views and pass the list to setData, which subclasses override to fill their adapter.
 * Groups whose avatar file is missing go to a CreateSquareAvatarTask, and each finished avatar
 * reaches refreshData on the UI thread.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.WordToPinYinUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseFragment;
import com.garnonia.mo.client.commons.utils.ExceptionTipUtils;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Instrumented
public class GroupChatListBaseFragment extends ImBaseFragment implements
		TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Loader id passed to initLoader; the LoaderManager reuses an existing loader with this id
	 * rather than creating a new one.
	 */
	private static final int LOADER_IMCLOUD_GROUP = 1;
	public static final int MAX_GROUP_COUNT = 20;

	/**
	 * Result holder the loader delivers; datas is assigned before any work starts, so it is never
	 * null, and it ends up holding secret groups followed by normal ones.
	 */
	private static class ImUiData {
		List<GroupContact> datas;
	}

	// 是否显示全部的群组
	public static boolean needAllGroup = false;
	/**
	 * Cap on accepted groups, where zero or negative means no cap. For example, with 20 and 50
	 * address-book groups, scanning stops once the 20th group is accepted.
	 */
	public static int maxGroupCount = -1;
	/**
	 * When true, the source list is scanned backwards from its end.
	 */
	public static boolean isFromLast = false;
	public static final String PARAM_UM_ID = "umid";

	protected View root;
	
	protected LinearLayout blankResultLayout;

	protected BaseAdapter adapter;
	protected LinearLayout error_panel;

	protected TextView no_search_text;
	/**
	 * Both progress and content containers may be null, so every visibility change on them is
	 * guarded.
	 */
	public LinearLayout loadView;
	public LinearLayout base_content_ll;

	/**
	 * Created by the subclass and handed to its adapter; cleared in onDestroy.
	 */
	protected ArrayMap<String, Integer> screens;
	protected ListView listView;

	private class ImcloudGroupsLoaderCallback implements
			LoaderManager.LoaderCallbacks<ImUiData> {

		@Override
		public Loader<ImUiData> onCreateLoader(int id, Bundle args) {
			// Shows progress and hides content for the duration of the load; onLoadFinished
			// reverses this.
			if (loadView != null) {
				loadView.setVisibility(View.VISIBLE);
			}
			if (base_content_ll != null) {
				base_content_ll.setVisibility(View.GONE);
			}
			// The account id is read here on the UI thread and carried into the loader as a plain
			// value.
			return new ImcloudGroupsLoader(getActivity(), getAccountId());
		}

		@Override
		public void onLoadFinished(final Loader<ImUiData> loader, ImUiData data) {
			// The fragment may have detached during the load, and getString and view work need an
			// attached activity.
			if (getActivity() == null) {
				return;
			}
			if (loadView != null) {
				loadView.setVisibility(View.GONE);
			}
			if (base_content_ll != null) {
				base_content_ll.setVisibility(View.VISIBLE);
			}
			
			// An empty list shows the blank page with the empty-group message; otherwise the list
			// goes to setData.
			int size = data.datas.size();
			if (size <= 0) {
				UiUtilities.setVisibilitySafe(blankResultLayout, View.VISIBLE);
				UiUtilities.setVisibilitySafe(listView, View.GONE);
				ExceptionTipUtils.setBlankpageParam(blankResultLayout, 
						getString(R.string.chat_group_message_empty),
						R.drawable.contacts_search_group_icon);
			}else{
				UiUtilities.setVisibilitySafe(blankResultLayout, View.GONE);
				UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
				setData(data.datas);
			}
			
			// 取完全部数据后更新群组头像
			if (size > 0) {
				if (null == groupHeadUpdateList) {
					groupHeadUpdateList = new ArrayList<ConversationExtInfo>();
				} else {
					groupHeadUpdateList.clear();
				}

				// Collects groups with no image path or whose image file no longer exists, so
				// avatars are generated only for those. The list is cleared first so groups from
				// an earlier load are not repeated.
				for (GroupContact item : data.datas) {
					if (TextUtils.isEmpty(item.getImagePath())
							|| !FileUtil.isExists(item.getImagePath())) {
						ConversationExtInfo info = new ConversationExtInfo();
						info.setJid(item.getGroupChatId());
						info.setGroupOwnJid(item.getOwnerId());
						groupHeadUpdateList.add(info);
					}
				}

				if (groupHeadUpdateList.size() > 0) {
					// Started only when at least one avatar is missing; each result comes back
					// through onFinishListener.
					new CreateSquareAvatarTask(activity, getAccountId(),
							groupHeadUpdateList, onFinishListener)
							.executeMultipleGroupsAsync();			
					}
			}
		}

		@Override
		public void onLoaderReset(Loader<ImUiData> loader) {
		}
	}

	public List<ConversationExtInfo> groupHeadUpdateList;

	/**
	 * Posts each finished avatar to the UI thread, so refreshData can touch the adapter whatever
	 * thread calls onFinished. If the activity is gone, the result is dropped.
	 */
	private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {
	
	@Override
	public void onFinished(final String groupJid, final String url ,View view) {
		PALog.d("updateHead:", "九宫格完成,groupJid:"+groupJid);
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshData(groupJid, url);
					}
				});
			}
	}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Needs root to be set first; initAdapter runs before setAdapter so a subclass can create
	 * adapter there.
	 */
	protected void initView() {
		blankResultLayout = ((LinearLayout) root
				.findViewById(R.id.blank_result_tips));
		listView = (ListView) root.findViewById(R.id.group_chat_list);
		error_panel = (LinearLayout) root.findViewById(R.id.error_panel);
		no_search_text = (TextView) root.findViewById(R.id.no_search_text);

		// add listener
		listView.setOnItemClickListener(this);
		initAdapter();
		listView.setAdapter(adapter);
	}

	protected void initAdapter() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started once the activity exists; after that the loader reloads whenever data under the
		// group content URI changes.
		getLoaderManager().initLoader(LOADER_IMCLOUD_GROUP, null,
				new ImcloudGroupsLoaderCallback());
	}

	/**
	 * Synchronous counterpart of the loader path. It reads the groups on the calling thread
	 * through getGroupData and applies the same view switching and avatar batching as
	 * onLoadFinished.
	 */
	public void loadData() {
		if(loadView!=null){
			loadView.setVisibility(View.VISIBLE);
		}
		if (base_content_ll != null) {
			base_content_ll.setVisibility(View.GONE);
		}
		ImUiData data = getGroupData();
		// Checked after the read because the fragment may have detached; the progress toggles
		// above run either way.
		if (getActivity() == null) {
			return;
		}
		if(loadView!=null){
			loadView.setVisibility(View.GONE);
		}
		if (base_content_ll != null) {
			base_content_ll.setVisibility(View.VISIBLE);
		}

		int size = data.datas.size();
		if (size <= 0) {
			UiUtilities.setVisibilitySafe(blankResultLayout, View.VISIBLE);
			UiUtilities.setVisibilitySafe(listView, View.GONE);
			ExceptionTipUtils.setBlankpageParam(blankResultLayout,
					getString(R.string.chat_group_message_empty),
					R.drawable.contacts_search_group_icon);
		} else {
			UiUtilities.setVisibilitySafe(blankResultLayout, View.GONE);
			UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
			setData(data.datas);
		}

		// 取完全部数据后更新群组头像
		if (size > 0) {
			if (null == groupHeadUpdateList) {
				groupHeadUpdateList = new ArrayList<ConversationExtInfo>();
			} else {
				groupHeadUpdateList.clear();
			}

			for (GroupContact item : data.datas) {
				if (TextUtils.isEmpty(item.getImagePath())
						|| !FileUtil.isExists(item.getImagePath())) {
					ConversationExtInfo info = new ConversationExtInfo();
					info.setJid(item.getGroupChatId());
					info.setGroupOwnJid(item.getOwnerId());
					groupHeadUpdateList.add(info);
				}
			}

			if (groupHeadUpdateList.size() > 0) {
				new CreateSquareAvatarTask(activity, getAccountId(),
						groupHeadUpdateList, onFinishListener)
						.executeMultipleGroupsAsync();
	        
				}
		}
	}

	/**
	 * Same filtering as ImcloudGroupsLoader.loadInBackground. On any exception the stack trace is
	 * printed and whatever was gathered so far is returned, so datas is never null.
	 */
	private ImUiData getGroupData() {
		ImUiData data = new ImUiData();
		List<GroupContact> tmpNormalData = new ArrayList<GroupContact>();
		List<GroupContact> tmpContactData = new ArrayList<GroupContact>();
		data.datas = tmpContactData;

		try {
			List<GroupContact> conversationsData = new ArrayList<GroupContact>();
			List<GroupContact> sourceData = PMGroupManager.getInstance()
					.getAllGroupList();

			int maxCount;
			// The whole source list is scanned; the cap limits accepted entries only, so
			// filtered-out entries do not reduce the result below the cap.
			if (maxGroupCount > 0) {
				maxCount = sourceData.size();
			} else {
				maxCount = sourceData.size();
			}

			// Starts at the last element when scanning backwards, else at the first. For example,
			// 5 groups scanned backwards visit indexes 4, 3, 2, 1, 0, and canNext stops at -1.
			int index = isFromLast ? maxCount - 1 : 0;
			while (canNext(index, maxCount)) {
				GroupContact item = sourceData.get(index);
				// Accepted groups are copied field by field into new GroupContact objects, so
				// flags set on the list items are not set on the manager's objects.
				if (needAllGroup || item.getAddressBook()) {
					GroupContact uiData = new GroupContact();
					initUiImcloudGroupData(item, uiData);
					if ("secret".equals(item.getGroupType())) {
						tmpContactData.add(uiData);
					} else {
						tmpNormalData.add(uiData);
					}
				}else{
					if(isFromLast){
						index--;
					}else{
						index++;
					}
					continue;
				}
				
				// The cap is checked after each accepted group. With maxGroupCount 3, the loop
				// ends right after the third accepted group and later groups are not read.
				if (maxGroupCount > 0) {
					if (tmpNormalData.size() + tmpContactData.size() == maxGroupCount) {
						break;
					}
				}

				if (isFromLast) {
					index--;
				} else {
					index++;
				}
			}

			// Each section is sorted by GroupContact's natural order, then normal groups are
			// appended after the secret ones in the returned list.
			Collections.sort(tmpNormalData);
			Collections.sort(tmpContactData);
			tmpContactData.addAll(tmpNormalData);
			// Marks the first normal group and the head of the combined list as section starts.
			// Both lists hold the same objects, so the normal-section flag also shows in the
			// combined list.
			processIndex(tmpNormalData, tmpContactData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private void processIndex(List<GroupContact> tmpNormalData,
			List<GroupContact> tmpContactData) {
		if (tmpNormalData.size() > 0) {
			tmpNormalData.get(0).setShowCategory(true);
		}
		if (tmpContactData.size() > 0) {
			tmpContactData.get(0).setShowCategory(true);
		}
	}

	private void initUiImcloudGroupData(GroupContact item, GroupContact uiData) {

		if ("5".equals(item.getGroupType())) {
			uiData.setHeadImageResId(R.drawable.photo_default_group);
		} else {
			uiData.setHeadImageResId(R.drawable.photo_default_group);
		}
		uiData.setImagePath(item.getImagePath());
		uiData.setId(item.getId());
		uiData.setGroupId(item.getGroupId());
		uiData.setGroupChatId(item.getGroupChatId());
		uiData.setNickname(item.getNickname());
		// Pinyin is derived from the nickname already copied onto uiData, so setNickname must run
		// before this.
		uiData.setPinYin(WordToPinYinUtil.getPinYin(uiData.getNickname()));
		uiData.setDeleteTextResId(R.string.im_group_chat_item_delete);
		uiData.setGroupType(item.getGroupType());
		uiData.setIsLimittime(item.getIsLimittime());
		uiData.setOwnerId(item.getOwnerId());
	}

	/**
	 * Stops a backward scan below 0 and a forward scan at maxCount.
	 */
	private boolean canNext(int index, int maxCount) {
		boolean result = true;
		if (isFromLast) {
			if (index < 0)
				result = false;
		} else {
			if (index >= maxCount)
				result = false;
		}
		return result;
	}

	/**
	 * Static, so it holds no fragment reference. It reads the static flags directly, so their
	 * values at load time decide the result.
	 */
	private static class ImcloudGroupsLoader extends
			AsyncTaskLoader<ImUiData> {

		private long accountId;

		private ForceLoadContentObserver observer;

		public ImcloudGroupsLoader(Context context, long accountId) {
			super(context);

			this.accountId = accountId;
			// Calls onContentChanged on the loader when observed data changes, which triggers a
			// reload while the loader is started.
			observer = new Loader.ForceLoadContentObserver();
		}

		@Override
		protected void onStartLoading() {
			// Watches the group URI and its descendants (true), and forces a fresh load every time
			// loading starts, even if a result already exists.
			getContext().getContentResolver().registerContentObserver(
					ImGroup.CONTENT_URI, true, observer);
			forceLoad();
		}

		@Override
		protected void onStopLoading() {
			// Unregistered on stop so that changes made while stopped do not start loads.
			getContext().getContentResolver().unregisterContentObserver(
					observer);
		}

		@Override
		public ImUiData loadInBackground() {
			// Runs on the loader's worker thread and mirrors getGroupData, so the loader and
			// loadData produce the same list.
			ImUiData data = new ImUiData();
			List<GroupContact> tmpNormalData = new ArrayList<GroupContact>();
			List<GroupContact> tmpContactData = new ArrayList<GroupContact>();
			data.datas = tmpContactData;

			try {
				List<GroupContact> conversationsData = new ArrayList<GroupContact>();
				List<GroupContact> sourceData = PMGroupManager.getInstance()
						.getAllGroupList();

				int maxCount;
				if (maxGroupCount > 0) {
					maxCount = sourceData.size();
				} else {
					maxCount = sourceData.size();
				}

				int index = isFromLast ? maxCount - 1 : 0;
				while (canNext(index, maxCount)) {
					GroupContact item = sourceData.get(index);
					if (needAllGroup || item.getAddressBook()) {
						GroupContact uiData = new GroupContact();
						initUiImcloudGroupData(item, uiData);
						if ("secret".equals(item.getGroupType())) {
							tmpContactData.add(uiData);
						} else {
							tmpNormalData.add(uiData);
						}
					}else{
						if(isFromLast){
							index--;
						}else{
							index++;
						}
						continue;
					}
					
					if (maxGroupCount > 0) {
						if (tmpNormalData.size() + tmpContactData.size() == maxGroupCount) {
							break;
						}
					}

					if (isFromLast) {
						index--;
					} else {
						index++;
					}
				}

				Collections.sort(tmpNormalData);
				Collections.sort(tmpContactData);
				tmpContactData.addAll(tmpNormalData);
				processIndex(tmpNormalData, tmpContactData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		private void processIndex(List<GroupContact> tmpNormalData,
				List<GroupContact> tmpContactData) {
			if (tmpNormalData.size() > 0) {
				tmpNormalData.get(0).setShowCategory(true);
			}
			if (tmpContactData.size() > 0) {
				tmpContactData.get(0).setShowCategory(true);
			}
		}

		private void initUiImcloudGroupData(GroupContact item,
				GroupContact uiData) {

			if ("5".equals(item.getGroupType())) {
				uiData.setHeadImageResId(R.drawable.photo_default_group);
			} else {
				uiData.setHeadImageResId(R.drawable.photo_default_group);
			}
			uiData.setImagePath(item.getImagePath());
			uiData.setId(item.getId());
			uiData.setGroupId(item.getGroupId());
			uiData.setGroupChatId(item.getGroupChatId());
			uiData.setNickname(item.getNickname());
			uiData.setPinYin(WordToPinYinUtil.getPinYin(uiData.getNickname()));
			uiData.setDeleteTextResId(R.string.im_group_chat_item_delete);
			uiData.setGroupType(item.getGroupType());
			uiData.setIsLimittime(item.getIsLimittime());
			uiData.setOwnerId(item.getOwnerId());
		}

		private boolean canNext(int index, int maxCount) {
			boolean result = true;
			if (isFromLast) {
				if (index < 0)
					result = false;
			} else {
				if (index >= maxCount)
					result = false;
			}
			return result;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the click; subclasses override this to act on it.
		CrashTrail.getInstance().onItemClickEnter(view, position, GroupChatListBaseFragment.class);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Hook for subclasses; receives the combined list with secret groups first.
	 */
	protected void setData(List datas) {

	}

	/**
	 * Hook called on the UI thread with a group id and the new avatar path from the avatar task.
	 */
	protected void refreshData(String groupJid,String url) {
	}

	protected void showNoData() {
		UiUtilities.setVisibilitySafe(error_panel, View.VISIBLE);
	}

	protected void setTitle(int size) {

	}

	protected void setErrorPanelText(String text) {
		// no_search_text is bound in initView, so this must not run before that.
		no_search_text.setText(text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the blank page when there is no adapter or it has no rows, and hides it otherwise.
		if(adapter == null || adapter.getCount()==0){
			UiUtilities.setVisibilitySafe(blankResultLayout, View.VISIBLE);
		}else{
			UiUtilities.setVisibilitySafe(blankResultLayout, View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// screens is created only by subclasses, hence the null check.
		if (null != screens) {
			screens.clear();
		}
	}

}
