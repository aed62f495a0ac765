/*
 * Shows a two-pane screen of public accounts: a left list of classify entries and a right list of
 * the accounts that belong to the selected entry, where position 0 holds the followed accounts and
 * the other positions hold accounts for a recommend id. Each pane is filled first from the local
 * DAOs and then refreshed through PublicAccountPresenter. The results come back through
 * mQueryPublicAccountListListener, which stores a per-user version in shared preferences, writes
 * the rows to the database and posts mHandler messages. handleMessage uses those messages to
 * switch between the list, an empty view, a network-error view and a service-error view. A
 * ContentObserver reloads from the database when the tables change, unless a server load is in
 * progress.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.lib.androidtools.util.HanziToPinyin;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.adapter.PublicAccountClassifyAdapter;
import com.garnonia.mo.client.module.mochat.adapter.PublicAccountDetailAdapter;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountBean;
import com.garnonia.mo.client.module.mochat.listener.QueryPublicAccountListListener;
import com.garnonia.mo.client.module.mochat.presenter.PublicAccountPresenter;
import com.garnonia.mo.client.module.mochat.util.PublicAccountBeanSwitchUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountClassifyDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountListByClassifyColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountListByClassifyDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for the retry taps on the two error containers and as the item
 * listener for the detail list; the classify list gets its own anonymous listener.
 */
@Instrumented
public class PublicAccountListActivity extends BackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = PublicAccountListActivity.class.getSimpleName();
	
	/**
	 * What codes for mHandler. In handleMessage, SUCCESS shows the detail list, and the EMPTY and
	 * two error codes below hide it and show one overlay instead.
	 */
	private static final int MSG_PUBLIC_ACCOUNT_LIST_SUCCESS = 1000;
	
	/**
	 * Groups the background tasks started here, so onDestroy can cancel them together; it is null
	 * after destroy.
	 */
	private MoAsyncTask.Tracker mTracker;
	private ListView mLvClassifyList;
	private ListView mLvDetailList;
	/**
	 * Replaced by a new dialog in showProgress whenever none is showing.
	 */
	private ProgressDialog loadingDialog;
	private TextView mTvPublicAccountListEmpty;
	private static final int MSG_PUBLIC_ACCOUNT_LIST_EMPTY = 1001;
	private static final int MSG_QUERY_ERROR_FOR_NETWORK = 1003 ;
	private static final int MSG_QUERY_ERROR_FOR_SERVICE = 1004;
	private static final int MSG_REFRESH_PUBLIC = 1006 ;
	
	/**
	 * Inflated lazily from a ViewStub by setPublicAccountListEmptyLayout; it stays null until the
	 * first empty message.
	 */
	private View mPublicAccountListEmptyContainer;

	private View mPublicAccountListNetworkErrorContainer;

	/**
	 * These are created together in initPublicAccountDao only when a DBHelper exists; otherwise
	 * they stay null, and several helpers skip their reads or writes.
	 */
	private PublicAccountClassifyDao publicAccountClassifyDao;
	private PublicAccountListByClassifyDao publicAccountListByClassifyDao;
	private PublicAccountDao publicAccountDao;
	
	private View mPublicAccountListServiceErrorContainer;
	/**
	 * Backs classifyAdapter. getPublicAccountRecommendDataFromDB may replace the reference, so
	 * MSG_QUERY_CLASSIFY_LIST_SUCCESS hands the current list to the adapter again through setData.
	 */
	private List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> mPublicAccountClassifyData = new ArrayList<>();
	/**
	 * Rows for the current selection. Several loaders replace this reference, and refreshData
	 * gives the adapter a sorted, deduplicated copy.
	 */
	private List<PublicAccountBean.PublicAccountList> mDetailBeanList = new ArrayList<>();
	
	/**
	 * Set to true just before a server query. While it is true, the observer ignores database
	 * change notifications, so the callback's own writes don't trigger reloads halfway through an
	 * update.
	 */
	private boolean mIsFirstLoadPublicAccountListFromServer = false;
	private PublicAccountClassifyAdapter classifyAdapter;
	

	private PublicAccountDetailAdapter detailAdapter;
	
	/**
	 * Position in the classify list, read from the intent extra; 0 is the followed-accounts entry.
	 */
	private int mSelectIndex = 0;
	private static final int MSG_QUERY_CLASSIFY_LIST_SUCCESS = 1005 ;
	/**
	 * Recommend id of the selected entry. Integer.MAX_VALUE marks the followed entry, matching the
	 * id that addAttention2List gives it.
	 */
	private int mCurrentRecommendId;
	/**
	 * Recommend ids already requested from the server in this activity's lifetime;
	 * judgeNeedFromServerQueryData uses it so each id is fetched once.
	 */
	private Set<Integer> recommendIdList = new HashSet<>();
	/**
	 * Version of the current recommend id's list, read from the classify DAO. A value of "0" makes
	 * the by-classify callback replace the rows instead of appending to them.
	 */
	private String mMaxVersion = "0";
	/**
	 * Read from the intent, default true. When it is false, the arrival of the classify list moves
	 * the selection to position 1.
	 */
	private boolean jumpFrom = true;
	/**
	 * handleMessage dismisses the progress dialog only after a message arrives while both flags
	 * are true. The classify flag starts as true and is set to false in
	 * queryClassifyListFromServer's background task.
	 */
	private boolean mIsPublicAccountLoadFinish = false;
	private boolean mIsClassifyLoadFinish = true;
	/**
	 * The preference file name is the username plus an SP_NAME constant, so versions are stored
	 * per user.
	 */
	public static final String PUBLIC_ACCOUNT_CLASSIFY_FROM = "public_account_classify_from";
	public static final String PUBLIC_ACCOUNT_CLASSIFY_INDEX = "public_account_classify_index";
	public static final String PUBLIC_ACCOUNT_CLASSIFY_SP_NAME = "public_account_classify_sp_name";
	public static final String PUBLIC_ACCOUNT_ATTENTION_SP_NAME = "public_account_attention_sp_name";
	public static final String PUBLIC_ACCOUNT_CLASSIFY_SP_KEY = "public_account_classify_sp_key";
	public static final String PUBLIC_ACCOUNT_ATTENTION_SP_KEY = "public_account_attention_sp_key";
	
	/**
	 * Opens with index 0 and jumpFrom true, the defaults that onCreate reads.
	 */
	public static void actionStart(Context act) {
		Intent intent = new Intent(act, PublicAccountListActivity.class);
		act.startActivity(intent);
	}

	/**
	 * index picks the starting classify position; isFrom false makes the screen select position 1
	 * once the classify list arrives.
	 */
	public static void actionStart(Context act , int index , boolean isFrom) {
		Intent intent = new Intent(act, PublicAccountListActivity.class);
		intent.putExtra(PUBLIC_ACCOUNT_CLASSIFY_INDEX,index);
		intent.putExtra(PUBLIC_ACCOUNT_CLASSIFY_FROM,isFrom);
		act.startActivity(intent);
	}

	/**
	 * Registered on two content URIs in initListener. Because it is built with mHandler, onChange
	 * is delivered through that handler.
	 */
	private ContentObserver observer = new ContentObserver(mHandler) {

		@Override
		public void onChange(boolean selfChange) {
			if(!mIsFirstLoadPublicAccountListFromServer){
				// For the followed entry, reloads from the database and posts a state itself.
				// Other entries use the by-id loader, which posts its own SUCCESS or EMPTY.
				switch (mSelectIndex) {
				case 0:
					getPublicAccountAttentionDataFromDB();
					refreshPublicAccountList(true);
					break;
				default:
					getPublicAccountDataByRecommendIdFromDB(mCurrentRecommendId);
					break;
				}
			}
		}
	};

	/**
	 * Receives the server results for the followed list, the classify list and the list by
	 * classify. Each callback records a load-finish flag and the returned version.
	 */
	private QueryPublicAccountListListener mQueryPublicAccountListListener = new QueryPublicAccountListListener() {

		@Override
		public void onQueryPublicAccountListSuccessFinish(boolean issuccess,
		                                                  PublicAccountBean publicAccountBean, boolean isFinish) {
			if(issuccess){
				mIsPublicAccountLoadFinish = isFinish;
				List<PublicAccountBean.PublicAccountList> beanList = publicAccountBean.getList();
				// A non-empty result adds visible accounts (hideable 0) that are not already
				// present, but only while the followed tab is selected. It is then saved in the
				// background, which posts the list state. An empty result posts a state at once.
				if(null != beanList && beanList.size() > 0){
					if(mSelectIndex == 0){
						for (int i = 0; i < beanList.size(); i++) {
							PublicAccountBean.PublicAccountList temp = beanList.get(i);
							if (null != temp && temp.getHideable() == 0) {
								if (!mDetailBeanList.contains(temp)) {
									mDetailBeanList.add(temp);
								}
							}
						}
					}
					
					saveToDB(publicAccountBean);
				}else{
					refreshPublicAccountList(true);
				}
				// Stores the returned version under the per-user attention preference key, even
				// when the list was empty.
				SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), PMDataManager.getInstance().getUsername() + PUBLIC_ACCOUNT_ATTENTION_SP_NAME, PUBLIC_ACCOUNT_ATTENTION_SP_KEY, publicAccountBean.getVersion());
			}else{
				// On failure, the version is kept only if a bean came back, and then the error or
				// empty state is shown.
				if(null != publicAccountBean){
					SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), PMDataManager.getInstance().getUsername() + PUBLIC_ACCOUNT_ATTENTION_SP_NAME, PUBLIC_ACCOUNT_ATTENTION_SP_KEY, publicAccountBean.getVersion());
				}
				refreshPublicAccountList(false);
			}
			// Clearing the flag lets the content observer react to DB changes again. When saveToDB
			// runs, it clears the flag after its writes.
			if (!issuccess || null == publicAccountBean.getList() || publicAccountBean.getList().size() <= 0) {
				mIsFirstLoadPublicAccountListFromServer = false;
			}
		}

		@Override
		public void onQueryPublicAccountClassifySuccessFinish(
				boolean issuccess,
				PublicAccountClassifyBean publicAccountClassifyBean , boolean isFinish) {
			// If the DAO reports that the update succeeded, the whole menu is reloaded from the
			// database. Otherwise the result is merged in memory: status 1 removes a matching
			// entry, and any other status adds it if missing, using the bean's equals.
			if(issuccess){
				mIsClassifyLoadFinish = isFinish;
				List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> publicAccountClassifyData = publicAccountClassifyBean.list;
				if (publicAccountClassifyDao.updatePublicAccountClassify(publicAccountClassifyData)) {
					getPublicAccountRecommendDataFromDB();
				}else{
					for (int i = 0; i < publicAccountClassifyData.size(); i++) {
						PublicAccountClassifyBean.PublicAccountClassifyContentBean temp = publicAccountClassifyData.get(i);
						if (null != temp) {
							if (1 == temp.getStatue()) {
								if (mPublicAccountClassifyData.contains(temp)) {
									mPublicAccountClassifyData.remove(temp);
								}
							} else {
								if (!mPublicAccountClassifyData.contains(temp)) {
									mPublicAccountClassifyData.add(temp);
								}
							}
						}
					}
				}
				SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), PMDataManager.getInstance().getUsername() + PUBLIC_ACCOUNT_CLASSIFY_SP_NAME, PUBLIC_ACCOUNT_CLASSIFY_SP_KEY, publicAccountClassifyBean.maxVersion);
			}else{
				if(null != publicAccountClassifyBean){
					SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), PMDataManager.getInstance().getUsername() + PUBLIC_ACCOUNT_CLASSIFY_SP_NAME, PUBLIC_ACCOUNT_CLASSIFY_SP_KEY, publicAccountClassifyBean.maxVersion);
				}
				// A failed query counts as finished, so the progress dialog can close.
				mIsClassifyLoadFinish = true;
			}
			// When isFinish is false, nothing is posted, so the menu and the dialog stay as they
			// are until a later call reports finish.
			if( mIsClassifyLoadFinish ){
				mHandler.sendEmptyMessage(MSG_QUERY_CLASSIFY_LIST_SUCCESS);
			}
		}

		@Override
		public void onQueryPublicAccountListByClassifySuccessFinish(
				boolean issuccess , final
		PublicAccountBean publicAccountBean , final boolean isFinish) {
			if(issuccess){
				mIsPublicAccountLoadFinish = isFinish;
				// The result is processed off the UI thread, because it reads and writes both
				// tables.
				new MoAsyncTask<Void, Void, Void>(mTracker) {
					protected Void doInBackground(Void[] params) {
						String pamV = publicAccountBean.getMaxVersion();
						// Writes the new version for the current recommend id only when it differs
						// from the cached one, ignoring case.
						if (!mMaxVersion.equalsIgnoreCase(pamV)) {
							mMaxVersion = pamV;
							publicAccountClassifyDao.updateMaxVersion(pamV, mCurrentRecommendId);
						}
						List<PublicAccountBean.PublicAccountList> tempList = new ArrayList<>();
						List<PublicAccountBean.PublicAccountList> publicAccountList = publicAccountBean.getList();
						List<PublicAccountBean.PublicRecommendMemberBean> publicRecommendMember = publicAccountBean.getPublicRecommendMember();
						// For an empty result, this shows the empty state and stops; nothing is
						// written.
						if (null == publicAccountList || publicAccountList.size() <= 0) {
							refreshPublicAccountList(true);
							return null;
						}
						// Member entries are paired with accounts by index. Status 1 deletes the
						// account from the classify table and from the rows. For example, accounts
						// [A,B] with statuses [0,1] keep A and drop B.
						if (null != publicRecommendMember && publicRecommendMember.size() > 0) {
							for (int i = 0; i < publicAccountList.size(); i++) {
								PublicAccountBean.PublicRecommendMemberBean publicRecommendMemberBean = publicRecommendMember.get(i);
								if (null != publicRecommendMemberBean && 1 == publicRecommendMemberBean.getStatue()) {
									PublicAccountBean.PublicAccountList tempBean = publicAccountList.get(i);
									publicAccountListByClassifyDao.removePublicAccount(Integer.toString(mCurrentRecommendId) , tempBean.getUsername());
									for (int j = 0; j < mDetailBeanList.size(); j++) {
										PublicAccountBean.PublicAccountList beanList = mDetailBeanList.get(j);
										if (null != beanList && beanList.getUsername().equals(tempBean.getUsername())) {
											// The j-- steps back after the removal so the element
											// that shifted into index j is checked too.
											mDetailBeanList.remove(j--);
										}
									}
								} else {
									tempList.add(publicAccountList.get(i));
								}
							}
						} else {
							tempList.addAll(publicAccountList);
						}
						// Rewrites the server list in place so that it holds only the kept
						// accounts.
						publicAccountList.clear();
						publicAccountList.addAll(tempList);
						List<PublicAccountBean.PublicAccountList> noAttentionList = new ArrayList<>();
						List<PublicAccountBean.PublicAccountList> attentionList = new ArrayList<>();
						// Splits the accounts by hideable: 0 goes to noAttentionList, 1 goes to
						// attentionList, and other values go to neither.
						for (int i = 0, size = publicAccountList.size(); i < size; i++) {
							PublicAccountBean.PublicAccountList beanList = publicAccountList.get(i);
							if (null != beanList && beanList.getHideable() == 0) {
								noAttentionList.add(beanList);
							} else if(null != beanList && 1 == beanList.getHideable()){
								attentionList.add(beanList);
							}
						}
						// Hideable 1 accounts are written to the followed table with the current
						// recommend id. They are then dropped from the rows and from the server
						// list, so this entry does not show them.
						if (attentionList.size() > 0) {
							List<PublicAccountContact> attentionListPAC = PublicAccountBeanSwitchUtil.publicAccountBeanListSwitchPublicAccountContactList(attentionList, mCurrentRecommendId);
							updateAttentionPublicAccountList(attentionListPAC);
							mDetailBeanList.removeAll(attentionList);
							publicAccountList.removeAll(attentionList);
						}
						
						if (noAttentionList.size() > 0) {
							// With version "0", the rows become exactly the hideable 0 accounts.
							// Otherwise the remaining server list is appended; for example, rows
							// [X] plus kept [A,B] give [X,A,B], and refreshData removes duplicates
							// later.
							if ("0".equals(mMaxVersion)) {
								mDetailBeanList.clear();
								mDetailBeanList.addAll(noAttentionList);
							} else {
								mDetailBeanList.addAll(publicAccountList);
							}
						}
						// Posts SUCCESS or EMPTY and writes the rows to both tables.
						saveToPublicAccountListByClassifyDB();
						return null;
					}
					
					// Lets the observer react to changes again once the background writes are
					// done.
					protected void onSuccess(Void aVoid) {
						mIsFirstLoadPublicAccountListFromServer = false;
					}
				}.executeParallel();
			}else{
				// Marks the load as finished so the error state can end the progress dialog.
				mIsPublicAccountLoadFinish = true;
				refreshPublicAccountList(false);
			}
		}
	};
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PUBLIC_ACCOUNT_LIST_SUCCESS:
			setPublicAccountListEmptyLayout(View.GONE);
			setPublicAccountListNetworkErrorLayout(View.GONE);
			setPublicAccountListServiceErrorLayout(View.GONE);
			UiUtilities.setVisibilitySafe(mLvDetailList, View.VISIBLE);
			refreshData();
			break;

		case MSG_PUBLIC_ACCOUNT_LIST_EMPTY:
			UiUtilities.setVisibilitySafe(mLvDetailList, View.GONE);
			setPublicAccountListNetworkErrorLayout(View.GONE);
			setPublicAccountListServiceErrorLayout(View.GONE);
			setPublicAccountListEmptyLayout(View.VISIBLE);
			break;
			
		case MSG_QUERY_ERROR_FOR_NETWORK:
			UiUtilities.setVisibilitySafe(mLvDetailList, View.GONE);
			setPublicAccountListEmptyLayout(View.GONE);
			setPublicAccountListServiceErrorLayout(View.GONE);
			setPublicAccountListNetworkErrorLayout(View.VISIBLE);
			break;

		case MSG_QUERY_ERROR_FOR_SERVICE:
			UiUtilities.setVisibilitySafe(mLvDetailList,View.GONE);
			setPublicAccountListEmptyLayout(View.GONE);
			setPublicAccountListNetworkErrorLayout(View.GONE);
			setPublicAccountListServiceErrorLayout(View.VISIBLE);
			break;
			
		case MSG_QUERY_CLASSIFY_LIST_SUCCESS:
			// With more than one entry and jumpFrom false, this selects position 1 in the adapter,
			// resolves the recommend id, shows the cached rows, marks the id as requested and
			// queries the server.
			if(mPublicAccountClassifyData.size() > 1 && !jumpFrom){
				classifyAdapter.setSelect(1);
				getCurrentSelectRecommendId();
				getPublicAccountDataByRecommendIdFromDB(mCurrentRecommendId);
				judgeNeedFromServerQueryData();
				queryPublicAccountListByClassifyFromServer();
			}
			mLvClassifyList.requestLayout();
			classifyAdapter.setData(mPublicAccountClassifyData);
			break;
			
		case MSG_REFRESH_PUBLIC:
			// Reloads the current selection from the database and then posts the matching list
			// state.
			if(mSelectIndex == 0){
				getPublicAccountAttentionDataFromDB();
			}else{
				getPublicAccountDataByRecommendIdFromDB(mCurrentRecommendId);
			}
			refreshPublicAccountList(true);
			break;
		}
		
		// Checked after every message, so whichever message arrives last with both flags true
		// closes the dialog.
		if(mIsPublicAccountLoadFinish && mIsClassifyLoadFinish){
			dismissProgress();
		}
	}

	/**
	 * Sorts the rows by pinyin name and gives the adapter a copy with nulls and equal entries
	 * removed. For example, [B,A,A] sorts to [A,A,B] and is shown as [A,B]. An empty list is
	 * passed as is.
	 */
	private void refreshData() {
		mLvDetailList.requestLayout();
		sortByPublicAccountBean(mDetailBeanList);
		if (mDetailBeanList.size() > 0) {
			List<PublicAccountBean.PublicAccountList> tempList = new ArrayList<>();
			for (int i = 0; i < mDetailBeanList.size(); i++) {
				PublicAccountBean.PublicAccountList temp = mDetailBeanList.get(i);
				if (null != temp && !tempList.contains(temp)) {
					tempList.add(temp);
				}
			}
			detailAdapter.setData(tempList);
		} else {
			detailAdapter.setData(mDetailBeanList);
		}
	}

	/**
	 * The extras are read before the views are built. initListener registers the observers before
	 * initData starts loading, and initData needs the list views from initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		mSelectIndex = getIntent().getIntExtra(PUBLIC_ACCOUNT_CLASSIFY_INDEX, 0);
		jumpFrom = getIntent().getBooleanExtra(PUBLIC_ACCOUNT_CLASSIFY_FROM,true);
		mTracker = new MoAsyncTask.Tracker();
		setContentView(R.layout.activity_for_public_account_list);
		initView();
		initListener();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	@Override
	public void onBackPressed() {
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		this.finish();
	}
	private void initView() {
		setTitle(R.string.public_account);
		setRightImageVisibility(View.VISIBLE);
		setRightImage(R.drawable.public_account_search);
		mLvClassifyList = (ListView) findViewById(R.id.lv_public_account_classify);
		mLvDetailList = (ListView) findViewById(R.id.lv_public_account_detail);
	}
	private void initListener() {
		// Each tap passes the entry's content to MoTCAgent. The rows and the requests change only
		// when the position differs from the current selection.
		mLvClassifyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CrashTrail.getInstance().onItemClickEnter(view,position,PublicAccountListActivity.class);

				if (mPublicAccountClassifyData.size() > 0) {
					PublicAccountClassifyBean.PublicAccountClassifyContentBean data = mPublicAccountClassifyData.get(position);
					if (null != data) {
						MoTCAgent.onEventWithParam(MoEnvironment.getInstance().getContext(), getString(R.string.event_contact_public_account), data.content);
						
					}
				}
				// Clears the old rows and marks the list as unfinished. The id is recorded as
				// requested before either branch runs.
				if (mSelectIndex != position) {
					mIsPublicAccountLoadFinish = false;
					mSelectIndex = position;
					getCurrentSelectRecommendId();
					mDetailBeanList.clear();
					classifyAdapter.setSelect(position);
					classifyAdapter.notifyDataSetChanged();
					boolean isNeedRequest = judgeNeedFromServerQueryData();
					// Position 0 loads the followed rows from the database and queries the server
					// on the first visit; later visits just post a state from the cache. Other
					// positions show cached rows, which posts a message, and query the server once
					// per id.
					if (position == 0) {
						MoTCAgent.onEventWithParam(PublicAccountListActivity.this, getString(R.string.event_contact_list), getString(R.string.label_public_account_attention_after));
						getPublicAccountAttentionDataFromDB();
						if (isNeedRequest) {
							queryAttentionDataFromServer();
						} else {
							refreshPublicAccountList(true);
						}
					} else {
						getPublicAccountDataByRecommendIdFromDB(mCurrentRecommendId);
						if (isNeedRequest) {
							queryPublicAccountListByClassifyFromServer();
						}
					}
				}
			}
		});
		mLvDetailList.setOnItemClickListener(this);
		// Paired with EventBus.getDefault().unregister(this) in onDestroy.
		EventBus.getDefault().register(this);
		// With notifyForDescendants set to true, changes to child URIs also reach the observer.
		getContentResolver().registerContentObserver(PublicAccountColumns.CONTENT_URI, true, observer);
		getContentResolver().registerContentObserver(PublicAccountListByClassifyColumns.CONTENT_URI, true, observer);
	}
	/**
	 * Adapters are built over the current lists before the DAOs exist, and then the menu is loaded
	 * from the database.
	 */
	private void initData() {
		classifyAdapter = new PublicAccountClassifyAdapter(PublicAccountListActivity.this, mPublicAccountClassifyData);
		mLvClassifyList.setAdapter(classifyAdapter);
		detailAdapter = new PublicAccountDetailAdapter(mHandler ,PublicAccountListActivity.this, mDetailBeanList);
		mLvDetailList.setAdapter(detailAdapter);
		initPublicAccountDao();
		getPublicAccountRecommendDataFromDB();
		// For the followed entry, the id is set to MAX_VALUE and recorded as requested, which also
		// shows the dialog, before the server query. Index 1 only shows the dialog and waits for
		// the classify result.
		if (mSelectIndex == 0) {
			getPublicAccountAttentionDataFromDB();
			mCurrentRecommendId = Integer.MAX_VALUE;
			judgeNeedFromServerQueryData();
			queryAttentionDataFromServer();
		}else if(1 == mSelectIndex){
			showProgress();
		}
		// When offline, the load is marked finished and SUCCESS is posted, so cached rows appear
		// and the dialog can close.
		if(!CommNetworkUtil.isNetworkAvailable(MoEnvironment.getInstance().getContext())){
			mIsPublicAccountLoadFinish = true;
			mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_SUCCESS);
		}
		// The menu is queried on every start, whatever the index.
		queryClassifyListFromServer();
	}

	private void initPublicAccountDao() {
		// Each DAO gets mHandler along with the DBHelper.
		DBHelper dbHelper = PMDataManager.defaultDbHelper();
		if (null != dbHelper) {
			publicAccountDao = new PublicAccountDao(dbHelper, PublicAccountListActivity.this, mHandler);
			publicAccountClassifyDao = new PublicAccountClassifyDao(dbHelper,PublicAccountListActivity.this,mHandler);
			publicAccountListByClassifyDao = new PublicAccountListByClassifyDao(dbHelper, PublicAccountListActivity.this, mHandler);
		}
	}

	/**
	 * Returns true only the first time an id is seen, and shows the dialog in that case. For
	 * example, MAX_VALUE on first use returns true, and a second tap on the same entry returns
	 * false.
	 */
	private boolean judgeNeedFromServerQueryData() {
		if (!recommendIdList.contains(mCurrentRecommendId)) {
			recommendIdList.add(mCurrentRecommendId);
			showProgress();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 内存无数据 ，从 数据库获取
	 */
	private void getPublicAccountAttentionDataFromDB() {
		// The rows are cleared first, so an empty table leaves them empty. No message is posted
		// here; callers post the state.
		mDetailBeanList.clear();
		if (null != publicAccountDao) {
			List<PublicAccountContact> pacL = publicAccountDao.getPublicAccountList();
			if (null != pacL && pacL.size() > 0) {
				mDetailBeanList = PublicAccountBeanSwitchUtil.publicAccountContactSwitchPublicAccountBeanList(pacL);
			}
		}
	}

	private void getPublicAccountDataByRecommendIdFromDB(int currentRecommendId) {
		mDetailBeanList.clear();
		if (null != publicAccountListByClassifyDao) {
			// MAX_VALUE has no classify table rows, so it delegates to the followed loader, and
			// that branch posts nothing.
			if(Integer.MAX_VALUE != currentRecommendId){
				List<PublicAccountContact> contactList = publicAccountListByClassifyDao.getPublicAccountListByClassify(currentRecommendId);
				if(null != contactList && contactList.size() > 0){
					mDetailBeanList = PublicAccountBeanSwitchUtil.publicAccountContactSwitchPublicAccountBeanList(contactList);
					mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_EMPTY);
				}
			}else{
				getPublicAccountAttentionDataFromDB();
			}
		}
	}
	
	/**
	 * 从数据库获取菜单栏
	 */
	private void getPublicAccountRecommendDataFromDB(){
		// If the DAO is missing, the menu is left empty. If the DAO returns an empty list, the
		// followed entry is added and saved.
		mPublicAccountClassifyData.clear();
		if (null != publicAccountClassifyDao) {
			mPublicAccountClassifyData = publicAccountClassifyDao.getPublicAccountClassifyContentBeanList();
		}
		if(null != mPublicAccountClassifyData && mPublicAccountClassifyData.size() <= 0){
			addAttention2List();
		}
	}
	
	private void getCurrentSelectRecommendId() {
		// An index past the end falls back to the last entry; for example, with 3 entries and
		// index 5, entry 2 is used. A null entry maps to MAX_VALUE.
		if(mPublicAccountClassifyData.size() <= mSelectIndex ){
			PALog.d(TAG , "选中的下标大于菜单总数");
			PublicAccountClassifyBean.PublicAccountClassifyContentBean attentionBean = mPublicAccountClassifyData.get(mPublicAccountClassifyData.size() - 1);
			if(null != attentionBean){
				mCurrentRecommendId = attentionBean.recommendid;
			}else{
				mCurrentRecommendId = Integer.MAX_VALUE;
			}
		}else{
			PublicAccountClassifyBean.PublicAccountClassifyContentBean classifyBean = mPublicAccountClassifyData.get(mSelectIndex);
			if (null == classifyBean) {
				PALog.d(TAG, "从DB查到的菜单为空");
				mCurrentRecommendId = Integer.MAX_VALUE;
			} else {
				mCurrentRecommendId = classifyBean.recommendid;
			}
		}
	}

	/**
	 * 从网络获取公众帐号  菜单栏
	 */
	private void queryClassifyListFromServer() {
			new MoAsyncTask<Void, Void, Void>(mTracker){
				@Override
				protected Void doInBackground(Void[] params) {
					// The flag is cleared in the background task, and the version sent defaults to
					// "0" when none is stored for this user.
					mIsClassifyLoadFinish = false;
					Object maxVersion = SharedPreferencesUtil.getValue(MoEnvironment.getInstance().getContext(), PMDataManager.getInstance().getUsername() + PUBLIC_ACCOUNT_CLASSIFY_SP_NAME, PUBLIC_ACCOUNT_CLASSIFY_SP_KEY, "0");
					PublicAccountPresenter.getInstance().queryPublicAccountClassifyList((String)maxVersion, mQueryPublicAccountListListener);
					return null;
				}
			}.executeParallel();
	}

	/**
	 * 从网络获取对应菜单栏 公众帐号列表
	 */
	private void queryPublicAccountListByClassifyFromServer() {
		// The flag must be set before the query so the observer does not reload while the callback
		// writes.
		mMaxVersion = publicAccountClassifyDao.getMaxVersion(mCurrentRecommendId);
		mIsFirstLoadPublicAccountListFromServer = true;
		PublicAccountPresenter.getInstance().queryPublicAccountListByClassify(String.valueOf(mCurrentRecommendId), mMaxVersion , mQueryPublicAccountListListener);
	}
	/**
	 * 从网络 获取关注的公众帐号 列表
	 */
	private void queryAttentionDataFromServer() {
		mIsFirstLoadPublicAccountListFromServer = true;
		PublicAccountPresenter.getInstance().queryPublicAccountAttentionList(mQueryPublicAccountListListener);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CrashTrail.getInstance().onItemClickEnter(view,position,PublicAccountListActivity.this);
		PublicAccountBean.PublicAccountList publicAccountList = (PublicAccountBean.PublicAccountList) parent.getAdapter().getItem(position);
		if(null != publicAccountList){
			String username = publicAccountList.getUsername();
			if(!"D".equalsIgnoreCase(publicAccountList.getOperate())){
				ChatActivity.actionStart(this, username ,"public",publicAccountList.getName(),false);
			}else{
				PublicAccountDetailActivity.actionStart(PublicAccountListActivity.this ,username, publicAccountList.getName(),0);
			}
		}
	}

	/**
	 * Orders accounts by the lowercase pinyin of their trimmed names. Nulls sort first, and empty
	 * names map to "", so they come before any non-empty name.
	 */
	private static class PublicAccountBeanComparator implements Comparator<PublicAccountBean.PublicAccountList> {


		private int compareTest(PublicAccountBean.PublicAccountList o1, PublicAccountBean.PublicAccountList o2) {
			if (o1 == null && o2 == null) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			} else {
				String name1 = o1.getName();
				String name2 = o2.getName();
				name1 = getPingYinAll(name1);
				name2 = getPingYinAll(name2);
				if (name1.compareTo(name2) < 0) {
					return -1;
				} else if (name1.equals(name2)) {
					return 0;
				} else {
					return 1;
				}
			}
		}


		@Override
		public int compare(PublicAccountBean.PublicAccountList o1, PublicAccountBean.PublicAccountList o2) {
			return compareTest(o1, o2);
		}
		/**
		 * Empty input, or a conversion that is blank after trimming, returns "". Otherwise the
		 * result is lowercased, so case does not affect the order.
		 */
		private static String getPingYinAll(String str) {
			String strAll = null;
			if (TextUtils.isEmpty(str))
				return "";
			str = str.trim();
			strAll = HanziToPinyin.getPinYin(str);
			if (!TextUtils.isEmpty(strAll.trim())) {
				strAll = strAll.toLowerCase();
			} else {
				strAll = "";
			}
			return strAll;
		}
	}


	/**
	 * Sorts in place. Any exception is printed and swallowed, and the list keeps whatever order it
	 * had reached.
	 */
	private void sortByPublicAccountBean (List<PublicAccountBean.PublicAccountList> publicAccountBeanList) {
		try {
			Collections.sort(publicAccountBeanList, new PublicAccountBeanComparator());
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
		PublicAccountPresenter.getInstance().removeAttentionListener();
		mQueryPublicAccountListListener = null;
		if(mTracker != null){
			mTracker.cancellAllInterrupt();
			mTracker = null;
		}
		getContentResolver().unregisterContentObserver(observer);
		EventBus.getDefault().unregister(this);
		if (null != mPublicAccountClassifyData) {
			mPublicAccountClassifyData.clear();
		}
		if (null != mDetailBeanList) {
			mDetailBeanList.clear();
		}
		if (null != recommendIdList) {
			recommendIdList.clear();
		}
	}
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v,PublicAccountListActivity.this);
		switch (v.getId()) {
			case R.id.rl_public_account_list_network_error_container:
			case R.id.rl_public_account_list_service_error_container:
					if (CommNetworkUtil.isNetworkAvailable(PublicAccountListActivity.this)) {
						queryAttentionDataFromServer();
						if(mSelectIndex != 0){
							queryPublicAccountListByClassifyFromServer();
						}
					}
				break;
		}
	}

	@Override
	public void onClickLeft(View v) {
		super.onClickLeft(v);
		MoTCAgent.onEventWithParam(PublicAccountListActivity.this, getString(R.string.event_contact_public_account), getString(R.string.label_contact_public_account_back));
	}
	
	@Override
	public void onClickRightImage(View v) {
		PublicAccountSearchActivity.actionStart(PublicAccountListActivity.this);
		MoTCAgent.onEventWithParam(PublicAccountListActivity.this, getString(R.string.event_contact_list), getString(R.string.label_public_account_search_view));
	}

	@Subscribe
	public void onRefreshSessionListEvent(PublicAccountDetailAdapter.RefreshPublicAccountEvent event) {
	}
	
	/**
	 * Posts SUCCESS first if the followed tab is selected and the load is finished, then writes
	 * the converted contacts. onSuccess clears the load flag.
	 */
	private void saveToDB(final PublicAccountBean publicAccountBean) {
		new MoAsyncTask<Void, Void, Boolean>(mTracker){
			@Override
			protected Boolean doInBackground(Void[] params) {
				if(mIsPublicAccountLoadFinish){
					if(mSelectIndex == 0){
						mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_SUCCESS);
					}
				}
				List<PublicAccountContact> pacList = PublicAccountBeanSwitchUtil.publicAccountBeanSwitchPublicAccountContactList(publicAccountBean);
				updateAttentionPublicAccountList(pacList);
				return null;
			}

			protected void onSuccess(Boolean aBoolean) {
				mIsFirstLoadPublicAccountListFromServer = false;
			}
		}.executeParallel();
	}
	
	private void saveToPublicAccountListByClassifyDB() {
		// Round-trips the rows through contacts tagged with the current recommend id. SUCCESS is
		// posted before the writes, and empty rows post EMPTY instead.
		if (mDetailBeanList.size() > 0) {
			List<PublicAccountContact> pacList = PublicAccountBeanSwitchUtil.publicAccountBeanListSwitchPublicAccountContactList(mDetailBeanList, mCurrentRecommendId);
			mDetailBeanList = PublicAccountBeanSwitchUtil.publicAccountContactSwitchPublicAccountBeanList(pacList);
			mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_SUCCESS);
			updateAttentionPublicAccountList(pacList);
			updateAttentionPublicAccountListByClassify(pacList);
		}else{
			Message.obtain(mHandler, MSG_PUBLIC_ACCOUNT_LIST_EMPTY).sendToTarget();
		}
	}

	/**
	 * 更新公众帐号列表
	 * @param pacList
	 */
	private void updateAttentionPublicAccountList(List<PublicAccountContact> pacList) {
		// The session update must run before the table is overwritten, because it compares the new
		// types with the stored ones.
		if(null != publicAccountDao){
			updatePublicAccountSession(pacList);
			publicAccountDao.updatePublicAccountList(pacList);
		}
	}

	/**
	 * 更新 会话列表的会话类型
	 * @param pacList
	 */
	private void updatePublicAccountSession(List<PublicAccountContact> pacList){
		// Only accounts already stored whose type changed are listed. For example, a stored 1
		// changing to 0 goes to noBuyList, and a stored 0 changing to 2 goes to buyList.
		List<String> buyList = new ArrayList<>();
		List<String> noBuyList = new ArrayList<>();
		for (PublicAccountContact publicAccountContact : pacList) {
			if(null != publicAccountContact){
				String username = publicAccountContact.getUsername();
				PublicAccountContact tempPAC = publicAccountDao.getPublicAccount(username);
				if(null != tempPAC){
					int newPAType = publicAccountContact.getPublicAccountType();
					int oldPAType = tempPAC.getPublicAccountType();
					if(oldPAType != newPAType){
						if(newPAType == 0){
							noBuyList.add(username);
						}else{
							buyList.add(username);
						}
					}
				}
			}
		}
		PublicAccountPresenter.getInstance().processPublicAccountUiSession(PMDataManager.defaultDbHelper(), buyList, noBuyList);
	}
	
	/**
	 * The rows are stored under the current recommend id as a string.
	 */
	private void updateAttentionPublicAccountListByClassify(List<PublicAccountContact> pacList) {
		if(null != publicAccountListByClassifyDao){
			publicAccountListByClassifyDao.updatePublicAccountClassify(Integer.toString(mCurrentRecommendId), pacList);
		}
	}
	
	private void setPublicAccountListEmptyLayout(int visibility) {
		// The stub is found and inflated only once; the message text depends on whether the
		// followed entry is selected.
		if (null == mPublicAccountListEmptyContainer) {
			ViewStub vsEmpty = (ViewStub) findViewById(R.id.vs_public_account_list_empty_container);
			if(vsEmpty != null){
				vsEmpty.inflate();
				mPublicAccountListEmptyContainer = findViewById(R.id.rl_public_account_list_empty_container);
				mTvPublicAccountListEmpty = (TextView)findViewById(R.id.tv_public_account_empty);
			}
		}
		mTvPublicAccountListEmpty.setText(mSelectIndex == 0? R.string.public_account_attention_list_empty : R.string.public_account_list_for_classify_empty);
		ComUIUtiles.setVisibilitySafe(mPublicAccountListEmptyContainer, visibility );
	}

	private void setPublicAccountListNetworkErrorLayout(int visibility) {
		if (null == mPublicAccountListNetworkErrorContainer) {
			ViewStub vsNetworkErr = (ViewStub) findViewById(R.id.vs_public_account_list_network_error_container);
			if(vsNetworkErr != null) {
				vsNetworkErr.inflate();
				mPublicAccountListNetworkErrorContainer = findViewById(R.id.rl_public_account_list_network_error_container);
				// The container is the retry target that onClick handles.
				mPublicAccountListNetworkErrorContainer.setOnClickListener(PublicAccountListActivity.this);
			}
		}
		ComUIUtiles.setVisibilitySafe(mPublicAccountListNetworkErrorContainer, visibility );
	}

	private void setPublicAccountListServiceErrorLayout(int visibility) {
		if (null == mPublicAccountListServiceErrorContainer) {
			ViewStub vsNetworkErr = (ViewStub) findViewById(R.id.vs_public_account_list_service_error_container);
			if(vsNetworkErr != null) {
				vsNetworkErr.inflate();
				mPublicAccountListServiceErrorContainer = findViewById(R.id.rl_public_account_list_service_error_container);
				mPublicAccountListServiceErrorContainer.setOnClickListener(this);
			}
		}
		ComUIUtiles.setVisibilitySafe(mPublicAccountListServiceErrorContainer, visibility );
	}

	/**
	 * 显示进度条
	 */
	private void showProgress(){
		// Shows a non-cancelable dialog only while the activity is not finishing and no dialog is
		// already showing.
		if(!isFinishing() && (loadingDialog == null || !loadingDialog.isShowing())){
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.show();
		}
	}

	/**
	 * 消除进度条
	 */
	private void dismissProgress(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * 添加尚未加关注项到列表内
	 */
	private void addAttention2List() {
		// Builds the followed entry with MAX_VALUE as its order and recommend id, puts it at index
		// 0 if missing, and saves the menu.
		PublicAccountClassifyBean.PublicAccountClassifyContentBean contentBean = new PublicAccountClassifyBean.PublicAccountClassifyContentBean();
		contentBean.content = getString(R.string.public_account_for_attention_finish);
		contentBean.orderno = Integer.MAX_VALUE;
		contentBean.statue = 0;
		contentBean.recommendid = Integer.MAX_VALUE;
		if(!mPublicAccountClassifyData.contains(contentBean)){
			mPublicAccountClassifyData.add(0, contentBean);
		}
		
		if(null != publicAccountClassifyDao){
			publicAccountClassifyDao.updatePublicAccountClassify(mPublicAccountClassifyData);
		}
	}
	
	/**
	 * Non-empty rows give SUCCESS. Empty rows give EMPTY after a success, or, after a failure, a
	 * service error when online and a network error when offline.
	 */
	private void refreshPublicAccountList(boolean isSuccess){
		mIsPublicAccountLoadFinish = true;
		if(mDetailBeanList.size() > 0){
			mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_SUCCESS);
		}else {
			if(isSuccess){
				mHandler.sendEmptyMessage(MSG_PUBLIC_ACCOUNT_LIST_EMPTY);
			}else{
				if(CommNetworkUtil.isNetworkAvailable(MoEnvironment.getInstance().getContext())){
					mHandler.sendEmptyMessage(MSG_QUERY_ERROR_FOR_SERVICE);
				}else{
					mHandler.sendEmptyMessage(MSG_QUERY_ERROR_FOR_NETWORK);
				}
			}
		}
	}
}
