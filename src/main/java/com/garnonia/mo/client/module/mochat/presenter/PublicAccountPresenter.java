/*
 * Sends public-account requests (follow or unfollow, the followed list, details, keyword search,
 * recommendation categories and the accounts in one category) through a shared HTTP manager and
 * hands each parsed reply to the caller's listener. A single instance keeps one listener field per
 * kind of request, plus the follow flag, account id, version and category id of the latest call,
 * so each response handler reads whatever the most recent call stored. The three list queries
 * share one listener field and re-issue themselves while the server reports more pages.
 * syncPublicAccountType pulls account types from the server, writes them to the database, then
 * moves chats between the conversation and subscription tables on a background task and posts a
 * refresh event.
 */
package com.garnonia.mo.client.module.mochat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.https.imhttp.base.DimissionHttpManager;
import com.garnonia.mo.client.commons.https.imhttp.base.MyHttpSimpleListener;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.AttentionStatusPublicAccountBean;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountAttentionRequestBean;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountBean;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountDetailBean;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountSyncTypeBean;
import com.garnonia.mo.client.module.mochat.bean.SearchPublicAccountBean;
import com.garnonia.mo.client.module.mochat.httpmanger.PublicAccountVolleyHttpManager;
import com.garnonia.mo.client.module.mochat.listener.PublicAccountAttentionListener;
import com.garnonia.mo.client.module.mochat.listener.QueryPublicAccountDetailsListener;
import com.garnonia.mo.client.module.mochat.listener.QueryPublicAccountListListener;
import com.garnonia.mo.client.module.mochat.listener.SearchPublicAccountListener;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.mo.volley.volley.base.HttpError;
import com.pingan.mo.volley.volley.base.HttpResult;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountListByClassifyDao;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;
import com.pingan.paimkit.module.conversation.dao.SubscriptionDao;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublicAccountPresenter {
	/**
	 * Captured once from MoEnvironment in the constructor; methods that take their own Context use
	 * that one for the version name and HTTP manager instead.
	 */
	private Context context;

	/**
	 * volatile is what lets the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile PublicAccountPresenter publicAccountPresenter;
	/**
	 * Shared by queryPublicAccountAttentionList, queryPublicAccountClassifyList and
	 * queryPublicAccountListByClassify, so starting any one of them redirects the callbacks of a
	 * paging run already in progress to the newest listener.
	 */
	private QueryPublicAccountListListener queryPublicAccountListener;
	private static final String URL_ATTENTION_PUBLIC_ACCOUNT = "/publicAssociate";
	private static final String URL_ATTENTION_PUBLIC_ACCOUNT_DETAILS = "/publicAlbum";
	private static final String URL_ATTENTION_PUBLIC_ACCOUNT_LIST = "/hmp/updatePubAccountVersion";
	private static final String URL_ATTENTION_PUBLIC_SEARCH = "/publicSearch";
	private static final String URL_PUBLIC_ACCOUNT_CLASSIFY_LIST = "/publicRecommendListSync";
	private static final String URL_PUBLIC_ACCOUNT_LIST_BY_CLASSIFY = "/publicRecommendMemberSync";
	/**
	 * Starts at 50 and grows by 50 each time the followed-list reply says more remains, e.g. 50,
	 * 100, 150; nothing in this class sets it back.
	 */
	private int currentPageSize = 50;
	private PublicAccountAttentionListener publicAccountAttentionListener;
	private QueryPublicAccountDetailsListener detailsListener;
	private SearchPublicAccountListener searchListener;
	/**
	 * Version last sent for the category list; the classify reply overwrites it with the server's
	 * maxVersion before asking for the next page.
	 */
	private String maxVersion;
	/**
	 * Category id of the latest queryPublicAccountListByClassify call, reused when that query
	 * fetches its next page.
	 */
	private String recommendId;

	private PublicAccountPresenter() {
		context = MoEnvironment.getInstance().getContext();
	}

	/**
	 * Only the first caller that finds the field null inside the class lock creates the instance;
	 * later calls return it without locking.
	 */
	public static PublicAccountPresenter getInstance() {
		if (publicAccountPresenter == null) {
			synchronized (PublicAccountPresenter.class) {
				if (publicAccountPresenter == null) {
					publicAccountPresenter = new PublicAccountPresenter();
				}
			}
		}
		return publicAccountPresenter;
	}

	/**
	 * These two are read later by aboutAttentionListener, so if a second follow or unfollow starts
	 * before the first reply arrives, both replies are judged against the second call's flag and
	 * account id.
	 */
	private int attentionFlag;
	private String publicAccountId;

	/**
	 * 关注公众号 或 取关公众号
	 * 
	 * @param attentionFlag
	 *            1关注 0取关
	 * @param publicAccountId
	 *            要关注/取消关注的公众号id
	 * @param publicAccountAttentionListener
	 */
	public void aboutAttentionPublicAccount(Context mContext, int attentionFlag, String publicAccountId, PublicAccountAttentionListener publicAccountAttentionListener) {
		this.publicAccountAttentionListener = publicAccountAttentionListener;
		this.attentionFlag = attentionFlag;
		this.publicAccountId = publicAccountId;
		PublicAccountAttentionRequestBean requestBean = new PublicAccountAttentionRequestBean();
		String osername = "";
		// An id containing '@' is treated as a JID and reduced to its username by JidManipulator;
		// a bare id, an empty string or null is sent unchanged.
		if (!TextUtils.isEmpty(publicAccountId) && publicAccountId.contains("@")) {
			osername = JidManipulator.Factory.create().getUsername(publicAccountId);
		} else {
			osername = publicAccountId;
		}
		requestBean.setPublicAccountId(osername);
		// The flag goes to the server as text, so 1 is sent as "1" and 0 as "0".
		requestBean.setAction(String.valueOf(attentionFlag));

		String appVersion = DeviceUtil.getVersionName(mContext);
		requestBean.setAppVersion(appVersion);
		DimissionHttpManager.getInstance(mContext).getServerForPublicAccount(aboutAttentionListener, requestBean, URL_ATTENTION_PUBLIC_ACCOUNT);
	}

	/**
	 * 公众号列表
	 * 
	 * @param queryPublicAccountListener
	 *            接口回调
	 */
	public void queryPublicAccountAttentionList(QueryPublicAccountListListener queryPublicAccountListener) {
		this.queryPublicAccountListener = queryPublicAccountListener;
		PublicAccountAttentionRequestBean requestBean = new PublicAccountAttentionRequestBean();

		String spPublicAccountAttentionVersionName = "public_account_attention_sp_name";
		String spPublicAccountAttentionVersionKey = "public_account_attention_sp_key";
		// The stored version lives in a preferences file whose name is the current username plus a
		// fixed suffix, with a fixed key; it falls back to "0" when nothing is stored, and this
		// class only reads it.
		String readV = (String) SharedPreferencesUtil.getValue(context, PMDataManager.getInstance().getUsername() + spPublicAccountAttentionVersionName, spPublicAccountAttentionVersionKey, "0");
		requestBean.setV(readV);
		requestBean.setUsername(PMDataManager.getInstance().getUsername());
		// Sends the current, possibly already enlarged, page size; see currentPageSize.
		requestBean.setPagesize(String.valueOf(currentPageSize));

		// 取本地保存的K6最大值传给服务器，增量更新公众号特征码
		long publicAccountK6Max = (Long) SharedPreferencesUtil.getValue(PMDataManager.getInstance().getContext(), "name_public_account_sync_k6", "key_public_account_sync_k6" + PMDataManager.getInstance().getUsername(), 0L);
		requestBean.setK6(String.valueOf(publicAccountK6Max));

		String appVersion = DeviceUtil.getVersionName(context);
		requestBean.setAppVersion(appVersion);
		DimissionHttpManager.getInstance(context).getServerForPublicAccount(queryPublicAccountAttentionListListener, requestBean, URL_ATTENTION_PUBLIC_ACCOUNT_LIST);
	}

	/**
	 * 获取公众号号详情
	 * 
	 * @param publicAccountId
	 *            公众号id
	 * @param detailsListener
	 *            公众号详情回调
	 */
	public void queryPublicAccountDetails(String publicAccountId, QueryPublicAccountDetailsListener detailsListener) {
		this.detailsListener = detailsListener;
		PublicAccountAttentionRequestBean requestBean = new PublicAccountAttentionRequestBean();
		String osername = "";
		if (!TextUtils.isEmpty(publicAccountId) && publicAccountId.contains("@")) {
			osername = JidManipulator.Factory.create().getUsername(publicAccountId);
		} else {
			osername = publicAccountId;
		}
		requestBean.setPublicAccountId(osername);
		String appVersion = DeviceUtil.getVersionName(context);
		requestBean.setAppVersion(appVersion);
		DimissionHttpManager.getInstance(context).getServerForPublicAccount(queryPublicAccountDetailsListListener, requestBean, URL_ATTENTION_PUBLIC_ACCOUNT_DETAILS);
	}

	/**
	 * 
	 * @param mContext
	 * @param key
	 *            搜索关键字
	 * @param searchListener
	 *            搜索完成时的接口回调
	 * 
	 * */
	public void searchPublicAccountByKey(Context mContext, String key, SearchPublicAccountListener searchListener) {
		this.searchListener = searchListener;
		PublicAccountAttentionRequestBean requestBean = new PublicAccountAttentionRequestBean();
		requestBean.setKeywords(key);
		// Search always asks for the first 100 matches from offset 0; there is no follow-up page
		// request.
		requestBean.setOffset("0");
		requestBean.setFetchCount("100");
		String appVersion = DeviceUtil.getVersionName(mContext);
		requestBean.setAppVersion(appVersion);
		DimissionHttpManager.getInstance(mContext).getServerForPublicAccount(searchPublicAccountByKeyListener, requestBean, URL_ATTENTION_PUBLIC_SEARCH);
	}

	/**
	 * 查询用户订阅公众号类型分类列表
	 * 
	 * @param maxVersion
	 *            本地版本号
	 * @param queryPublicAccountListener
	 *            接口回调
	 */
	public void queryPublicAccountClassifyList(String maxVersion, QueryPublicAccountListListener queryPublicAccountListener) {

		this.queryPublicAccountListener = queryPublicAccountListener;
		this.maxVersion = maxVersion;

		PublicAccountAttentionRequestBean requestBean = new PublicAccountAttentionRequestBean();
		// The caller's version is sent as clientVersion; on later pages it is the maxVersion taken
		// from the previous reply.
		requestBean.setClientVersion(this.maxVersion);
		String appVersion = DeviceUtil.getVersionName(context);
		requestBean.setAppVersion(appVersion);
		DimissionHttpManager.getInstance(context).getServerForPublicAccount(queryPublicAccountClassifyListListener, requestBean, URL_PUBLIC_ACCOUNT_CLASSIFY_LIST);
	}

	/**
	 * 按分类查询公众号列表
	 * 
	 * @param recommendId
	 *            类别id
	 * @param clientVersion
	 *            本地版本
	 * @param queryPublicAccountListener
	 *            接口回调
	 */
	public void queryPublicAccountListByClassify(String recommendId, String clientVersion, QueryPublicAccountListListener queryPublicAccountListener) {
		this.recommendId = recommendId;
		this.queryPublicAccountListener = queryPublicAccountListener;
		PublicAccountAttentionRequestBean requestBean = new PublicAccountAttentionRequestBean();
		// On the first call this is the caller's version; on later pages it is the maxVersion from
		// the previous reply.
		requestBean.setClientVersion(clientVersion);
		requestBean.setRecommendId(recommendId);
		String appVersion = DeviceUtil.getVersionName(context);
		requestBean.setAppVersion(appVersion);
		DimissionHttpManager.getInstance(context).getServerForPublicAccount(queryPublicAccountListByClassifyListener, requestBean, URL_PUBLIC_ACCOUNT_LIST_BY_CLASSIFY);
	}

	/**
	 * 关注回调
	 */
	private MyHttpSimpleListener<AttentionStatusPublicAccountBean> aboutAttentionListener = new MyHttpSimpleListener<AttentionStatusPublicAccountBean>() {

		@SuppressWarnings("deprecation")
		@Override
		public void onHttpFinish(AttentionStatusPublicAccountBean response) {
			if (response != null) {
				String resultCode = response.getResultCode();
				// A follow (flag 1) counts as successful on result code "0" or "2"; any other flag
				// value is handled as an unfollow, which succeeds only on "0".
				if (1 == attentionFlag) {
					// A null response falls through every branch, so the listener gets neither
					// success nor error.
					if ("0".equals(resultCode) || "2".equalsIgnoreCase(resultCode)) {
						if (publicAccountAttentionListener != null) {
							publicAccountAttentionListener.aboutAttentionSuccess(attentionFlag);
						}
					} else {
						if (publicAccountAttentionListener != null) {
							publicAccountAttentionListener.aboutAttentionError();
						}
					}
				} else {
					if ("0".equals(resultCode)) {
						if (publicAccountAttentionListener != null) {
							publicAccountAttentionListener.aboutAttentionSuccess(attentionFlag);
						}
						// 取消关注成功后，删除该公众号的会话
						PMConversationManager.getInstance().deleteConversation(publicAccountId);
						// 取关之后清除聊天记录
						PMChatBaseManager.getInstace().deleteAllChatMessage(publicAccountId, "public");
						// 移除该公众号的未读数，并清除未读红点标记
						SubscriptionUiSessionUtil.getInstance().removeUnreadNumber(publicAccountId);
						// Clears the current user's public-account red-dot flag, the same flag
						// processPublicAccountUiSession sets to true when a subscribed chat has
						// unread messages.
						SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(), "name_public_account_session_red", PMDataManager.getInstance().getUsername() + "key_public_account_session_red", false);

					} else {
						if (publicAccountAttentionListener != null) {
							publicAccountAttentionListener.aboutAttentionError();
						}
					}
				}
			}
		}

		@Override
		public void onError(HttpError e, String s) {
			if (publicAccountAttentionListener != null) {
				// A transport error whose code is 2 is reported as success for either flag, but
				// the unfollow cleanup in onHttpFinish does not run in that case.
				if (e != null && 2 == e.getCode()) {
					publicAccountAttentionListener.aboutAttentionSuccess(attentionFlag);
				} else {
					publicAccountAttentionListener.aboutAttentionError();
				}
			}
		}
	};

	/**
	 * 获取公众号回调
	 */
	private MyHttpSimpleListener<PublicAccountBean> queryPublicAccountAttentionListListener = new MyHttpSimpleListener<PublicAccountBean>() {

		@Override
		public void onHttpFinish(PublicAccountBean response) {
			// A reply with a null list is reported as a failure with isEnd forced true, which ends
			// the paging.
			if (response != null && response.getList() != null) {
				boolean isEnd = response.isEnd();
				if (queryPublicAccountListener != null) {
					queryPublicAccountListener.onQueryPublicAccountListSuccessFinish(true, response, isEnd);
				}

				// While the server says the list is not finished, the query is sent again with a
				// page size 50 larger and the same stored version and K6 values; it stops when
				// isEnd is true or the listener has been removed.
				if (!isEnd) {
					currentPageSize += 50;
					if (queryPublicAccountListener != null) {
						queryPublicAccountAttentionList(queryPublicAccountListener);
					}
				}
			} else {
				if (queryPublicAccountListener != null) {
					queryPublicAccountListener.onQueryPublicAccountListSuccessFinish(false, response, true);
				}

			}
		}

		@Override
		public void onError(HttpError e, String s) {
			if (queryPublicAccountListener != null) {
				queryPublicAccountListener.onQueryPublicAccountListSuccessFinish(false, null, true);
			}
		}
	};

	/**
	 * 获取公众号详情回调
	 */
	private MyHttpSimpleListener<PublicAccountDetailBean> queryPublicAccountDetailsListListener = new MyHttpSimpleListener<PublicAccountDetailBean>() {

		@Override
		public void onHttpFinish(PublicAccountDetailBean response) {
			// A null response reaches neither callback, so the caller hears nothing.
			if (response != null) {
				PublicAccountDetailBean.DetailResultMessageBean message = response.getResultMessage();
				if (detailsListener != null) {
					detailsListener.onQueryPublicAccountDetailSuccess(message);
				}
			}
		}

		@Override
		public void onError(HttpError e, String s) {
			if (detailsListener != null) {
				detailsListener.onQueryPublicAccountDetailError();
			}
		}
	};

	/**
	 * 搜索号公众号接口回调
	 */
	private MyHttpSimpleListener<SearchPublicAccountBean> searchPublicAccountByKeyListener = new MyHttpSimpleListener<SearchPublicAccountBean>() {

		@Override
		public void onHttpFinish(SearchPublicAccountBean response) {
			// The response goes to the listener as is, including null, and the listener must
			// handle that.
			if (searchListener != null) {
				searchListener.searchPublicAccountSuccess(response);
			}
		}

		@Override
		public void onError(HttpError e, String s) {
			if (searchListener != null) {
				searchListener.searchPublicAccountError();
			}
		}
	};

	/**
	 * 查询用户订阅公众号类型分类列表 回调
	 */
	private MyHttpSimpleListener<PublicAccountClassifyBean> queryPublicAccountClassifyListListener = new MyHttpSimpleListener<PublicAccountClassifyBean>() {

		@Override
		public void onHttpFinish(PublicAccountClassifyBean response) {
			// A reply with an empty or null category list is reported as a failure with isEnd
			// true, even when the request itself succeeded.
			if (response != null && response.list != null && response.list.size() > 0) {
				boolean isEnd = response.isEnd;
				if (queryPublicAccountListener != null) {
					queryPublicAccountListener.onQueryPublicAccountClassifySuccessFinish(true, response, isEnd);
				}

				// An empty maxVersion becomes "0", so the next page request then sends version
				// "0".
				maxVersion = TextUtil.isEmpty(response.maxVersion) ? "0" : response.maxVersion;

				// Paging repeats until the server sets isEnd or the shared listener is cleared by
				// removeAttentionListener.
				if (!isEnd) {
					if (queryPublicAccountListener != null) {
						queryPublicAccountClassifyList(maxVersion, queryPublicAccountListener);
					}
				}
			} else {
				if (queryPublicAccountListener != null) {
					queryPublicAccountListener.onQueryPublicAccountClassifySuccessFinish(false, response, true);
				}
			}
		}

		@Override
		public void onError(HttpError e, String s) {
			if (queryPublicAccountListener != null) {
				queryPublicAccountListener.onQueryPublicAccountClassifySuccessFinish(false, null, true);
			}
		}
	};

	/**
	 * 按分类查询公众号列表 回调
	 */
	private MyHttpSimpleListener<PublicAccountBean> queryPublicAccountListByClassifyListener = new MyHttpSimpleListener<PublicAccountBean>() {

		@Override
		public void onHttpFinish(PublicAccountBean response) {
			// Unlike the other list handlers, this one does not check the reply's list; only a
			// null reply counts as a failure.
			if (response == null) {
				if (queryPublicAccountListener != null) {
					queryPublicAccountListener.onQueryPublicAccountListByClassifySuccessFinish(false, null, true);
				}
			} else {
				boolean isEnd = response.isEnd();
				if (queryPublicAccountListener != null) {
					queryPublicAccountListener.onQueryPublicAccountListByClassifySuccessFinish(true, response, isEnd);
				}

				if (!isEnd) {
					if (queryPublicAccountListener != null) {
						// The next page request reuses the stored recommendId with the reply's
						// maxVersion as its client version.
						String lastVersion = response.getMaxVersion();
						queryPublicAccountListByClassify(recommendId, lastVersion, queryPublicAccountListener);
					}
				}
			}
		}

		@Override
		public void onError(HttpError e, String s) {
			if (queryPublicAccountListener != null) {
				queryPublicAccountListener.onQueryPublicAccountListByClassifySuccessFinish(false, null, true);
			}
		}
	};

	/**
	 * 移除获取公众号列表接口
	 */
	public void removeAttentionListener() {
		if (queryPublicAccountListener != null) {
			queryPublicAccountListener = null;
		}
		if (publicAccountAttentionListener != null) {
			publicAccountAttentionListener = null;
		}
	}

	/**
	 * 移除获得公众号详情接口
	 */
	public void removeDetailListener() {
		if (detailsListener != null) {
			detailsListener = null;
		}

		if (publicAccountAttentionListener != null) {
			publicAccountAttentionListener = null;
		}
	}

	/**
	 * 移除搜索公众号接口
	 */
	public void removeResearchListener() {
		if (searchListener != null) {
			searchListener = null;
		}
	}

	private static final String KEY_SYNC_PUBLIC_ACCOUNT_TYPE = "key_sync_public_account_type";
	private static final String NAME_SYNC_PUBLIC_ACCOUNT_TYPE = "name_sync_public_account_type";

	/**
	 * 和服务端同步用户订阅公众号的类型
	 */
	public void syncPublicAccountType() {

		// The local version is stored per user under a fixed preferences file name and defaults to
		// "0".
		String localVersion = (String) SharedPreferencesUtil.getValue(MoEnvironment.getInstance().getContext(), NAME_SYNC_PUBLIC_ACCOUNT_TYPE, PMDataManager.getInstance().getUsername() + KEY_SYNC_PUBLIC_ACCOUNT_TYPE, "0");

		PublicAccountAttentionRequestBean request = new PublicAccountAttentionRequestBean();
		request.setVersion(localVersion);
		String appVersion = DeviceUtil.getVersionName(context);
		request.setAppVersion(appVersion);
		PublicAccountVolleyHttpManager httpManager = new PublicAccountVolleyHttpManager();
		// This request uses a newly created PublicAccountVolleyHttpManager rather than
		// DimissionHttpManager, and the anonymous result overrides only onSuccess.
		httpManager.syncPublicAccountType(request, new HttpResult<PublicAccountSyncTypeBean>() {
			@Override
			public void onSuccess(PublicAccountSyncTypeBean response) {
				// The new version is saved before the database writes below, so a later failure in
				// those writes does not roll it back.
				if (response != null && response.body != null) {
					// 更新本地版本
					SharedPreferencesUtil.setValue(MoEnvironment.getInstance().getContext(), NAME_SYNC_PUBLIC_ACCOUNT_TYPE, PMDataManager.getInstance().getUsername() + KEY_SYNC_PUBLIC_ACCOUNT_TYPE, String.valueOf(response.body.maxVersion));
					List<PublicAccountSyncTypeBean.PublicAccountTypeInfo> result = response.body.resultList;
					DBHelper dbHelper = PMDataManager.defaultDbHelper();
					PublicAccountDao publicAccountDao = new PublicAccountDao(dbHelper);
					PublicAccountListByClassifyDao accountByClassifyDao = new PublicAccountListByClassifyDao(dbHelper);
					List<String> subSession = new ArrayList<String>();// 已关注
					List<String> unSubSession = new ArrayList<String>();// 未关注
					for (int i = 0; i < result.size(); i++) {
						PublicAccountSyncTypeBean.PublicAccountTypeInfo info = result.get(i);
						// Null entries are skipped; every other entry has its type written to the
						// account table before being sorted into one of the two lists.
						if (info != null) {
							int subType = info.type;
							String pUsername = String.valueOf(info.pusername);
							publicAccountDao.updatePublicAccountTypeByUsername(pUsername, subType);
							// Type 0 is a subscription account, whose chat belongs in the subscriptions
							// list (as the DAO and the list screen read the type); any other type's chat
							// belongs in the conversation list.
							if (subType != 0) {// 未关注
								unSubSession.add(pUsername);
							} else {// 已关注
								subSession.add(pUsername);
							}
						}
					}

					// Accounts of type 0 go into subscribeList and are moved from the conversation
					// list into the subscription list; any other type goes into noSubscribeList
					// and is moved back.
					processPublicAccountUiSession(dbHelper, unSubSession, subSession);
				}
			}

		});

	}

	/**
	 * Runs on a MoAsyncTask in the background, so it returns at once; the work is done when
	 * RefreshSessionListEvent is posted.
	 */
	public void processPublicAccountUiSession(final DBHelper dbHelper, final List<String> noSubscribeList, final List<String> subscribeList) {
		new MoAsyncTask<Void, Void, Void>(new MoAsyncTask.Tracker()) {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// 已关注的公众号会话移入订阅列表，未关注的公众号会话移回会话列表
					ConversationDao conversationDao = new ConversationDao(dbHelper);
					SubscriptionDao subscriptionDao = new SubscriptionDao(dbHelper);

					// Collects the public-account conversations whose username matches an id in
					// subscribeList.
					List<ChatConversation> converUN = new ArrayList<ChatConversation>();
					if (subscribeList != null && subscribeList.size() > 0) {
						List<ChatConversation> conversionC = conversationDao.getPublicAccountConversations();
						for (String id : subscribeList) {
							if (!TextUtils.isEmpty(id)) {
								// The scan is every id against every public-account conversation;
								// the break keeps at most one match per id.
								for (ChatConversation conversation : conversionC) {
									if (conversation != null && !TextUtils.isEmpty(conversation.getmUsername())) {
										if (id.equals(conversation.getmUsername())) {
											converUN.add(conversation);
											// 有未读消息时把公众号会话红点标记设为true
											int unreadcount = conversation.getmUnreadCount();
											// One matching chat with unread messages is enough to
											// set the current user's red-dot flag; this loop never
											// sets it back to false.
											if (unreadcount > 0) {
												SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(), "name_public_account_session_red", PMDataManager.getInstance().getUsername() + "key_public_account_session_red", true);
											}
											break;
										} else {
											continue;
										}
									}
								}

							}
						}

						// The matched conversations are first written into the subscription table
						// and only then deleted from the conversation table, so the chat is kept
						// in one of the two places if the second step throws.
						subscriptionDao.batchSyncSubscription(converUN);
						conversationDao.batchDeleteConversationByUsername(converUN);
					}

					if (noSubscribeList != null && noSubscribeList.size() > 0) {
						// Reads the subscription sessions through SubscriptionUiSessionUtil with
						// the presenter's stored context and false as the type argument.
						List<UiSession> allSubscribeUiSessions = SubscriptionUiSessionUtil.getInstance().getAllSubscriptionsByType(context, false);
						if (allSubscribeUiSessions != null && allSubscribeUiSessions.size() > 0) {
							for (UiSession uiSession : allSubscribeUiSessions) {
								if (uiSession != null) {
									String jid = uiSession.jid;
									for (String id : noSubscribeList) {
										if (!TextUtils.isEmpty(id)) {
											if (id.equals(jid)) {
												List<ChatConversation> allSubscriptionsSession = subscriptionDao.getAllSubscriptionsSession();
												// Rebuilds a "public" conversation from the
												// UiSession's fields (unread count, draft, last
												// message and time, stick time, name and head image)
												// so that it reappears in the conversation list with
												// the same state.
												ChatConversation select = new ChatConversation();
												select.setmUnreadCount(uiSession.unReadTotalCount);
												select.setmUsername(uiSession.jid);
												select.setGroupType(uiSession.groupType);
												select.setmConversationType("public");
												select.setmDraftContent(uiSession.mDraftContent);
												select.setmUserHeadImg(uiSession.headUrl);
												select.setmLastMessage(uiSession.lastMsg);
												select.setmLastMsgTime(uiSession.timestamp);
												select.setStickTime(uiSession.lastToppedTime);
												select.setmNickname(uiSession.name);
												PMConversationManager.getInstance().insertOrUpdateConversation(select, id, false);
												break;
											}
										}
									}

								}
							}
						}

						// Removes every id in noSubscribeList from the subscription table,
						// including ids that had no matching session above.
						subscriptionDao.batchRemoveSubscribePublicAccount(noSubscribeList);
					}

				} catch (Exception e) {
					// Any exception is only printed, so a partial move can remain; the refresh
					// event below is posted whether or not the work finished.
					e.printStackTrace();
				}

				// Posted on the default EventBus so the session list screens reload after the
				// tables change.
				EventBus.getDefault().post(new RefreshSessionListEvent());
				return null;
			}
		}.executeParallel();
	}

}
