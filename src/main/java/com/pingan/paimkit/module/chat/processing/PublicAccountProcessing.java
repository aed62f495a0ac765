/*
 * Wraps public-account operations for the chat module. Local reads go straight to the DAO fields.
 * Subscribe, batch subscribe, unsubscribe, info lookup and search each start one AsyncTask on
 * ThreadPools.THREAD_POOL_EXECUTOR, which calls PublicAccountHttpManager, parses the reply and, on
 * success, updates the local tables. Results reach the caller through a listener tagged with an
 * operation number: 0 subscribe, 1 unsubscribe and 3 batch subscribe for PublicAccountListener; 2
 * info and 1 search for PublicAccountResponseListener. Error results carry a ChatProcessResult
 * code: 250 empty input, 101 non-200 status, 251 parse or local-data failure, 253 server-reported
 * failure. Every listener call made inside these tasks happens in doInBackground, so it runs on a
 * pool thread rather than the main thread.
 */
package com.pingan.paimkit.module.chat.processing;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountListByClassifyDao;
import com.pingan.paimkit.module.chat.http.PublicAccountHttpManager;
import com.pingan.paimkit.module.chat.listener.PublicAccountListener;
import com.pingan.paimkit.module.chat.listener.PublicAccountResponseListener;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublicAccountProcessing {

	/**
	 * DAO fields are built once per instance on the default DB helper. Message access instead
	 * builds a ChatMessgeDao for each call, because that DAO's constructor takes the account.
	 */
	PublicAccountDao publicAccountDao = new PublicAccountDao(PMDataManager.defaultDbHelper());
	PublicAccountListByClassifyDao publicAccountListByClassifyDao = new PublicAccountListByClassifyDao(PMDataManager.defaultDbHelper());
	ChatSettingDao chatSettingDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
	ConversationDao conversationDao = new ConversationDao(PMDataManager.defaultDbHelper());

	/**
	 * Paging arguments count, lastTime and isUpOrDown pass through unchanged to a new message DAO
	 * bound to this account.
	 */
	public List<BaseChatMessage> getMessageList(String account,int count, Long lastTime, boolean isUpOrDown) {
		ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(),account);
		return messgeDao.getMessageList(count, lastTime, isUpOrDown);
	}
	
	public boolean deleteChatMessage(String username,String id) {
		ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(),username);
		return messgeDao.deleteChatMessage(id);
	}

	public List<PublicAccountContact> getPublicAccountContactList(){
		return publicAccountDao.getPublicAccountList();
	}

	public void attentionPublicAccount(final String username,final PublicAccountListener pListener) {
		// The early return needs a listener: with an empty username and a null listener, the
		// method still starts the background task.
		if (TextUtils.isEmpty(username) && pListener!=null) {
			pListener.onExecuteError(0,new ChatProcessResult(250,"username不能为空！"));
			return ;
		}

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// Makes sure the account exists locally before associating. A missing record is
				// fetched from the server and stored first, so the later re-read of the same
				// username can find it.
				PublicAccountDao dao = new PublicAccountDao(PMDataManager.defaultDbHelper());
				PublicAccountContact publicAccount = dao.getPublicAccount(username);
				if (publicAccount == null) {
					HttpResponse response = PublicAccountHttpManager.getInstance().queryPublicAccountInfo(username);
					if (200 !=response.getStateCode()) {
						if (pListener!=null) {
							pListener.onExecuteError(0,new ChatProcessResult(101,"网络不可用"));
						}
						return null;
					}
					PublicAccountContact contact = new ChatUtil().getPublicAccountContact(response);
					if (contact == null) {
						if (pListener!=null) {
							ChatProcessResult mChatProcessResult = new ChatProcessResult(251,"获取该公众号信息时出现错误");
							pListener.onExecuteError(0,mChatProcessResult);
						}
						return null;
					}
					dao.updatePublicAccount(contact);
				}
				// Sends "1" on this subscribe path; unsubscribePublicAccount sends "0" through the
				// same call.
				HttpResponse res = PublicAccountHttpManager.getInstance().publicAssociate(username,"1");
				if (200 ==res.getStateCode()) {
					try {
						// The cast assumes a 200 reply is an HttpActionResponse. A
						// ClassCastException or any other error while reading lands in the catch
						// and reports 251.
						JSONObject jsonObject = (JSONObject) ((HttpActionResponse) res).getResponseData();
						// resultCode 0 and 2 both count as success. The -1 default of optInt makes
						// a missing code a failure (253).
						if (jsonObject != null && (jsonObject.optInt("resultCode",-1)==0 ||
								jsonObject.optInt("resultCode",-1)==2)) {
							PublicAccountContact contact = publicAccountDao.getPublicAccount(username);
							if (contact!=null) {
								// Sets enable to 1 on the re-read record and saves it before
								// reporting success, so the local table reflects the subscription.
								contact.setEnable(1);
								publicAccountDao.updatePublicAccount(contact);
								if (pListener!=null) {
									pListener.onExecuteSuccess(0);
								}
							}else {
								if (pListener!=null) {
									pListener.onExecuteError(0,new ChatProcessResult(251,"查询本地数据出错"));
								}
							}
						}else {
							if (pListener!=null) {
								pListener.onExecuteError(0,new ChatProcessResult(253,"服务器返回结果为失败"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (pListener!=null) {
							ChatProcessResult mChatProcessResult = new ChatProcessResult(251,"服务器返回成功，但在处理返回值时出现异常");
							pListener.onExecuteError(0,mChatProcessResult);
						}
					}
				}else {
					if (pListener!=null) {
						pListener.onExecuteError(0,new ChatProcessResult(101,"网络不可用"));
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);


	}
	
	
	//批量订阅公众号
	/**
	 * 
	 * @param publicAccountId 多个公众号使用英文逗号分隔
	 * @param pListener
	 */
	public void batchSubscribePublicAccount(final String publicAccountId,final PublicAccountListener pListener) {
		if (TextUtils.isEmpty(publicAccountId) && pListener!=null) {
			pListener.onExecuteError(3,new ChatProcessResult(250,"publicAccountId不能为空！"));
			return ;
		}

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// One request covers all ids. The reply's resultMessage object is expected to
				// hold, for each id, a boolean under the id and an account object under
				// "id:accountInfo".
				HttpResponse response = PublicAccountHttpManager.getInstance().batchSubscribePublicAccount(publicAccountId);
				PALog.i("batchSubscribePublicAccount", "response:"+response.toString());
				if (200 ==response.getStateCode()) {
					try {
						
						JSONObject jsonObject = (JSONObject) ((HttpActionResponse) response).getResponseData();
						// Unlike single subscribe, only resultCode 0 is accepted here.
						if (jsonObject != null && (jsonObject.optInt("resultCode",-1)==0 )) {
							JSONObject resultMessage = jsonObject.getJSONObject("resultMessage");
							//处理数据，先更新数据库，然后回调给上层app
							String [] idList = publicAccountId.split(","); 
							List<PublicAccountContact> publicAccountList = new ArrayList<>();
							List<PublicAccountContact> publicAccounts = new ArrayList<>();	
							// Example: "a,b" splits to ["a","b"]; if a maps to true and b to
							// false, both contacts are built but only a is saved. A missing key
							// for any id throws JSONException, which skips the database write
							// entirely and reports 251.
							for (String id : idList) {
								boolean isSuccess = resultMessage.getBoolean(id);
								JSONObject publicAccountJson = resultMessage.getJSONObject(id+":accountInfo");
								PublicAccountContact publicAccount = new PublicAccountContact();
								String username = publicAccountJson.optString("userName");
								publicAccount.setUsername(username);
								publicAccount.setNickname(publicAccountJson.optString("name"));
								// fullJid joins the username and the public space name with "@",
								// so user "x" becomes "x@" followed by that name.
								publicAccount.setFullJid(username+"@"+PMDataManager.getInstance().getPublicSpaceName());
								// isNull is true both for an absent key and for an explicit JSON
								// null, and either case stores an empty string.
								publicAccount.setCompendium(publicAccountJson.isNull("description")?"":publicAccountJson.optString("description"));
								publicAccount.setImagePath(publicAccountJson.optString("albumUrl"));
								publicAccount.setHeartID(publicAccountJson.optString("heartID"));
								publicAccount.setHideable(publicAccountJson.optInt("hideable",0));
								publicAccount.setMenus(publicAccountJson.optString("menu"));
								publicAccount.setAuthInfo(publicAccountJson.optString("verificationContent"));
								publicAccount.setVerificationType(publicAccountJson.optString("verificationType"));
								// defaultLink must equal 1 to set default attention; an absent
								// value gives -1, so false.
								publicAccount.setDefaultAttention(publicAccountJson.optInt("defaultLink",-1)==1);//是否是默认关注对象
								String operate = publicAccountJson.optString("operate");//操作码
								publicAccount.setPublicAccountType(publicAccountJson.optInt("type"));
								if ("D".equals(operate)) {
									publicAccount.setEnable(0);
								}else {
									publicAccount.setEnable(1);
								}
								// This assignment replaces the operate-based value above, so
								// enable ends as 1 for ids the server marks true and 0 otherwise.
								publicAccount.setEnable(isSuccess?1:0);
								PALog.i("batchSubscribePublicAccount", "publicAccount:"+publicAccount.toString());
 								//所有列表
								publicAccounts.add(publicAccount);
								//只有订阅成功的更新到数据库
								if (isSuccess) {
									publicAccountList.add(publicAccount);
								}
							}
							// Only accounts whose flag is true are written, in one batch after the
							// loop. Success (3) follows even when that list is empty.
							publicAccountDao.updatePublicAccountList(publicAccountList);
							if (pListener!=null) {
								pListener.onExecuteSuccess(3);
							}
						}else {
							if (pListener!=null) {
								// On failure, the server's own resultCode and resultMessage text
								// are passed through instead of a fixed code.
								pListener.onExecuteError(3,new ChatProcessResult(jsonObject.optInt("resultCode",-1),jsonObject.optString("resultMessage")));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (pListener!=null) {
							ChatProcessResult mChatProcessResult = new ChatProcessResult(251,"服务器返回成功，但在处理返回值时出现异常");
							pListener.onExecuteError(3,mChatProcessResult);
						}
					}
				}else {
					if (pListener!=null) {
						pListener.onExecuteError(3,new ChatProcessResult(101,"网络不可用"));
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);


	}

	/**
	 * 取消关注某个公众号
	 * @param username
	 * @param pListener
	 */
	public void unsubscribePublicAccount(final String username,final PublicAccountListener pListener) {
		if (TextUtils.isEmpty(username) && pListener!=null) {
			pListener.onExecuteError(1,new ChatProcessResult(250,"username不能为空"));
			return;
		}

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// Sends "0" on the shared associate call for the unsubscribe side.
				HttpResponse res = PublicAccountHttpManager.getInstance().publicAssociate(username, "0");
				// A response that is not an HttpActionResponse ends the task without any callback.
				if (res instanceof HttpActionResponse) {
					if (200 ==res.getStateCode()) {//请求成功
						try {
							JSONObject json = (JSONObject) ((HttpActionResponse) res).getResponseData();
							if (json!=null && (json.optInt("resultCode",-1)==0 || json.optInt("resultCode",-1)==2) ) {
								// Local cleanup needs the stored record. If it is absent, the
								// listener gets 251 and nothing is deleted, even though the server
								// call already succeeded.
								PublicAccountContact contact = publicAccountDao.getPublicAccount(username);
								if (contact!=null) {
									// Removes the account, then all of its chat messages, then its
									// conversation entry, before reporting success.
									publicAccountDao.deletePublicAccount(username);
									ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), username);
									messgeDao.deleteAllChatMessage();
									conversationDao.deleteConversationByUsername(username);
									if (pListener!=null) {
										pListener.onExecuteSuccess(1);
									}
								}else {//获取本地数据错误
									if (pListener!=null) {
										pListener.onExecuteError(1,new ChatProcessResult(251,"查询本地数据出错"));
									}
								}
							}else {
								//请求失败
								if (pListener!=null) {
									pListener.onExecuteError(1,new ChatProcessResult(253,"服务器返回结果为失败"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (pListener!=null) {
								pListener.onExecuteError(1,new ChatProcessResult(251,"数据解析出现异常"));
							}
						}

					}else {//请求失败
						if (pListener!=null) {
							pListener.onExecuteError(1,new ChatProcessResult(101,"网络不可用"));
						}
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);


	}

	/**
	 * 获取公众号信息
	 * @param publicAccountId
	 * @param porListener
	 */
	public void queryPublicAccountInfo(final String publicAccountId,final PublicAccountResponseListener porListener) {
		if (TextUtils.isEmpty(publicAccountId) && porListener!=null) {
			porListener.onExecuteError(2, 250);
			return;
		}

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// The status code is not checked here. ChatUtil.getPublicAccountContact turns the
				// response into a contact, and a null result becomes error 251.
				HttpResponse response = PublicAccountHttpManager.getInstance().queryPublicAccountInfo(publicAccountId);
				PublicAccountContact contact = new ChatUtil().getPublicAccountContact(response);
				if (contact != null) {
					if (porListener!=null) {
						// The single contact is wrapped in a one-element list to fit the
						// list-based listener.
						List<PublicAccountContact> list = new ArrayList<>();
						list.add(contact);
						porListener.onExecuteSuccess(2, list);
					}
				}else {
					if (porListener!=null) {
						porListener.onExecuteError(2, 251);
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
		

	}


	/**
	 * 搜索公众号
	 * @param keywords
	 * @param fetchCount
	 * @param porListener
	 */
	public void searchPublicAccountList(final String keywords,final int fetchCount,final PublicAccountResponseListener porListener) {
		if (TextUtils.isEmpty(keywords) && porListener!=null) {
			porListener.onExecuteError(1, 250);
			return;
		}

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// Passes keywords, 0 and fetchCount straight to publicSearch. A null list from
				// ChatUtil means error 251, while an empty list still counts as success.
				HttpResponse response = PublicAccountHttpManager.getInstance().publicSearch(keywords,0,fetchCount);
				List<PublicAccountContact> list = new ChatUtil().changePublicSearchList(response);
				if (list!=null) {
					if (porListener!=null) {
						porListener.onExecuteSuccess(1, list);
					}
				}else {
					if (porListener!=null) {
						porListener.onExecuteError(1, 251);
					}
				}
				return null;
			}
		}.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
		

	}

	/**
	 * 	按条件获取本地公众号列表
	 * @param key
	 * @return
	 */
	public List<PublicAccountContact> getPublicAccountListByKey( String key) {
		return publicAccountDao.getPublicAccountListByKey(key);
	}

	/**
	 * 获取本地公众号的详情
	 * @param username
	 * @return
	 */
	public PublicAccountContact getPublicAccount(String username) {
		return publicAccountDao.getPublicAccount(username);
	}

	/**
	 * 判断是否以关注该公众号
	 * @param username
	 * @return
	 */
	public boolean isSubscribePublicAccount(String username) {
		// Answers from the local table only; no request is made.
		return publicAccountDao.isSubscribePublicAccount(username);
	}


}
