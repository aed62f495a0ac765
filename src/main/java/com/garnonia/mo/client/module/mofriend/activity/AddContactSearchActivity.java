/*
 * Runs the contact search screen. The action bar hosts a custom search view, its submit event
 * starts QueryDataTask, and the results or the error go to the AddContactSearchFragment found in
 * the layout. The task saves the query to search history and asks the contact manager for matching
 * users. It blocks its worker thread until the manager calls back, then maps each match to a
 * UiContact. All tasks share one tracker, which is cancelled before each new search and when the
 * activity is destroyed. A query passed in the launch intent is pre-filled and submitted after a
 * delay.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.commons.utils.ProEmojiParserUtil;
import com.garnonia.mo.client.module.mofriend.bean.PersonInfo;
import com.garnonia.mo.client.module.mofriend.bean.SearchOrgOrPersonRequest;
import com.garnonia.mo.client.module.mofriend.bean.SearchOrgOrPersonResult;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.bean.UiData;
import com.garnonia.mo.client.module.mofriend.bean.UiSearchData;
import com.garnonia.mo.client.module.mofriend.db.SearchHistory;
import com.garnonia.mo.client.module.mofriend.fragment.AddContactSearchFragment;
import com.garnonia.mo.client.module.mofriend.util.PhoneNumberParser;
import com.garnonia.mo.client.module.mofriend.view.SearchView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 添加好友、群
 * 
 */
@Instrumented
public class AddContactSearchActivity extends BaseActivity implements
		SearchView.OnQueryTextListener {

	private static final String EXTRA_QUERY = "query";

	private AddContactSearchFragment fragment;
	private String mQuery;
	private SearchView searchView;

	/**
	 * Shared by every QueryDataTask started here, so one cancellAllInterrupt call reaches all of
	 * them.
	 */
	private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

	public SearchView getSearchView() {
		return searchView;
	}

	public void setSearchView(SearchView searchView) {
		this.searchView = searchView;
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AddContactSearchActivity.class);
		// REORDER_TO_FRONT brings an existing instance of this screen forward instead of stacking
		// a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	public static void actionStart(Context context, String query) {
		Intent intent = new Intent(context, AddContactSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(EXTRA_QUERY, query);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		// The search box lives in the action bar's custom view rather than in the content layout,
		// and this activity receives its query events.
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_contact_search);
		searchView = (SearchView) actionBar.getCustomView().findViewById(
				R.id.actionbar_search);
		searchView.setQueryHint(R.string.contact_search_person_hint);
		searchView.setOnQueryTextListener(this);

		setContentView(R.layout.activity_add_contact_search);

		mQuery = getIntent().getStringExtra(EXTRA_QUERY);
		// Looked up right after setContentView. QueryDataTask calls it when a search starts and
		// when it ends.
		fragment = (AddContactSearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.contact_search_container);
		if (!TextUtils.isEmpty(mQuery) && searchView != null) {
			searchView.setQueryEditText(mQuery);
			// The query is shown at once but is only submitted after 1000 ms, through the search
			// view's autoClick.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					AddContactSearchActivity.this.searchView.autoClick();
				}
			}, 1000);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels searches still in flight once the screen is destroyed.
		tracker.cancellAllInterrupt();
	}

	@Override
	public boolean onQueryTextSubmit(String queryText) {
		// The event is logged before validation. Input that is empty after trimming, or that
		// isEmojiFace flags, starts no search. The method returns false in every case.
		if (!TextUtils.isEmpty(queryText)) {
			MoTCAgent.onEvent(this, getString(R.string.eventid_rightadd_addfirend),
			        getString(R.string.labelid_rightadd_addfirend_serch));
			mQuery = queryText.trim();
			if (TextUtils.isEmpty(mQuery)) {
				return false;
			}
			if (ProEmojiParserUtil.isEmojiFace(this, mQuery)) {
				return false;
			}
			tracker.cancellAllInterrupt();
			UiUtilities.hideInputMethod(this);
			new QueryDataTask(tracker, getApplicationContext())
					.executeParallel(mQuery);
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public void onQueryCancel() {
		finish();
	}

	@Override
	public void onQueryInterrupt() {

	}

	/**
	 * 异步任务
	 * 
	 */
	@SuppressWarnings("unchecked")
	private class QueryDataTask extends
			MoAsyncTask<String, Void, UiSearchData> {
		private Context context;
		private String userName;

		public QueryDataTask(MoAsyncTask.Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
			// The username is read when the task is built, on the submitting thread, and tags the
			// saved history entry.
			userName = PMDataManager.getInstance().getUsername();
		}

		@Override
		protected void onPreExecute() {
			fragment.searchStart();
		}

		@Override
		protected UiSearchData doInBackground(String... params) {
			// The result always carries a non-null contact list, possibly empty. On failure its e
			// field is set as well.
			UiSearchData uidata = new UiSearchData();
			uidata.uiData = new UiData();
			uidata.uiData.cs = new ArrayList<UiContact>();
			String serachContent = params[0];
			try {
				// 保存搜索历史
				SearchHistory history = new SearchHistory();
				history.setUserName(userName);
				history.setContent(serachContent);
				history.setLastModification(System.currentTimeMillis());
				history.save(context);

				SearchOrgOrPersonRequest request = new SearchOrgOrPersonRequest();
				request.setQuery(serachContent);
				// Page size is left null. Only the query text of this request is used below.
				request.setPageSize(null);

				SearchOrgOrPersonResult friendPerson = new SearchOrgOrPersonResult();
				friendPerson.setOrgInfos(null);
				// No organisation results are produced; only user matches fill the list.
				friendPerson.setUserInfos(queryUserByMix(request.getQuery()));
				// 联系人
				boolean hasPerson = (friendPerson.getUserInfos() != null &&  !friendPerson.getUserInfos().isEmpty());
				if (hasPerson) {
					List<PersonInfo> pInfos = friendPerson.getUserInfos();
					for (PersonInfo p : pInfos) {
						UiContact item = new UiContact();
						item.type = UiContact.TYPE_PERSON;
						item.umId = p.getUID();
						item.iconUrl = p.getIconUrl();
						item.jid = p.getJid();
						item.name = p.getSURNAME();
						item.email = p.getEMAIL();
						item.telphones = PhoneNumberParser
								.parserTelphone(p.getIP_NO_OFFICE());
						item.cellphones = PhoneNumberParser
								.parserCellphone(p.getMOBILE_NO());
						item.imFlag = p.getImFlag();
						// The org subtitle is set only when an org name is present.
						if (!TextUtils.isEmpty(p.getORG_NAME())) {
							item.subName = context.getString(
									R.string.contact_item_org_tip,
									p.getORG_NAME());
						}
						uidata.uiData.cs.add(item);
					}
				}
			} catch (Exception e) {
				// Any exception, such as a failed history save or an interrupt while waiting for
				// the lookup, is wrapped with code 4000 and returned rather than thrown, so
				// onSuccess can report it.
				MessagingException e2 = new MessagingException(
						4000, e);
				uidata.e = e2;
			}

			return uidata;
		}

		/**
		 * 按电话/邮箱/用户名查询用户(PMContactManager.queryUserByMix)，等待其回调；查询失败时为空
		 */
		private List<PersonInfo> queryUserByMix(String key) throws InterruptedException {
			// Blocks the background thread on a one-count latch until the manager calls back, and
			// either callback releases it. onQueryByMixFinish fills the list first, while
			// onFinishFriend releases it with the list still empty, so that path shows up as no
			// results. Each match carries only its nickname and its user name, which is used as
			// both UID and jid.
			final List<PersonInfo> persons = new ArrayList<PersonInfo>();
			final CountDownLatch done = new CountDownLatch(1);
			PMContactManager.getInstance().queryUserByMix(key, new FriendProcessListener() {
				@Override
				public void onFinishFriend(int actionType, ContactProcessResult result) {
					done.countDown();
				}

				@Override
				public void onQueryFinish(FriendsContact contact) {
				}

				@Override
				public void onQueryByMixFinish(List<FriendsContact> contacts) {
					for (FriendsContact contact : contacts) {
						PersonInfo person = new PersonInfo();
						person.setUID(contact.getUserName());
						person.setJid(contact.getUserName());
						person.setSURNAME(contact.getNickname());
						persons.add(person);
					}
					done.countDown();
				}
			});
			// await can throw InterruptedException, which doInBackground turns into the error
			// result.
			done.await();
			return persons;
		}

		@Override
		protected void onSuccess(UiSearchData result) {
			// Nothing is delivered once the activity is finishing. An error goes to searchError;
			// otherwise the list is shown with mQuery, the latest submitted query.
			if (!AddContactSearchActivity.this.isFinishing()) {
				if(result.e != null){
					PALog.d("TAG1", result.e.getMessage() + "============="+result.e.getErrorCode());
					fragment.searchError(result.e);
				}else{
					fragment.searchEnd(mQuery, result.uiData);
				}
			}
		}

	}

	@Override
	public void finish() {
		ActivityInfo.finishActivity(getClass().getName());
		super.finish();
		// Called after super.finish so the screen closes with no exit animation.
		overridePendingTransition(0, 0);
	}

}
