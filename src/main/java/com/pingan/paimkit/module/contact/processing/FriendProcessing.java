/*
 * Carries out contact operations against the local FriendsDao and the server through
 * FriendsHttpManager. Each outcome goes to the caller's FriendProcessListener and, when one was
 * given, to a ContactManagerListener. Reads run synchronously. addFriend and getUserInfo make a
 * blocking HTTP call inside an AsyncTask on ThreadPools. Delete, blacklist, remark and query
 * operations hand an HttpSimpleListener to FriendsHttpManager and do their work in onHttpFinish.
 * The DB is changed only after an HTTP 200 response whose JSON has "code" 200. Each operation
 * reports a fixed onFinishFriend type: 4 add, 3 delete, 2 blacklist, 1 unblacklist, 6 remark, 7
 * user info, 8 query.
 */
package com.pingan.paimkit.module.contact.processing;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.contact.http.FriendsHttpManager;
import com.pingan.paimkit.module.contact.http.UserUtil;
import com.pingan.paimkit.module.contact.listener.ContactManagerListener;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendProcessing {
	private static final String TAG = FriendProcessing.class.getSimpleName();
	/**
	 * Each instance opens its own DAO on the default DB helper; the managers create a new instance
	 * for every call.
	 */
	private FriendsDao friendsDao = null;
	public FriendProcessing(){
				friendsDao = new FriendsDao(PMDataManager.defaultDbHelper(),null,null);
	}
	
	private ContactManagerListener managerListener;
	
	/**
	 * Chains to this() so the DAO exists before the listener is stored.
	 */
	public FriendProcessing(ContactManagerListener l) {
		this();
		this.managerListener = l;
	}
	public List<FriendsContact> getFriendsContactList(){
		return friendsDao.getFriendsList();
	}

	public List<FriendsContact> getFriendsListByKey(final String key, final boolean includeSubscriptionNone){
		return friendsDao.getFriendsListByKey(key, includeSubscriptionNone);
	}

	public List<FriendsContact> getBlackFriendsList(){
		return friendsDao.getBlackList();
	}

	public void addFriend(final String username,final FriendProcessListener friendListener){
		
		AsyncTask<String, Void, Void> task =new AsyncTask<String, Void, Void>(){

			@Override
			protected Void doInBackground(String... params) {
				UserUtil util = new UserUtil();
				// A stored record is reused so that its contact group is sent with the request;
				// otherwise a bare contact carrying only the username is used.
				FriendsContact user = friendsDao.getUserInfoByUsername(username);
				if(user == null){
					 user = new FriendsContact();
					 user.setUsername(username);
				}
				HttpResponse response = FriendsHttpManager.getInstance().addFriend(user.getUserName(), null, user.getContactGroup(), null, null, null);
				ContactProcessResult resultCode = util.processAddFriendResponse(response,user,null,null,null);
				// Only a 200 result saves the contact and notifies the manager with type 4; the
				// caller receives the result in every case.
				if(resultCode.getmResultCode()==200){
					PALog.v("addfriend", "addContact:"+user.toString());
					friendsDao.updateOrInsertFriendContact(user);
					if(managerListener != null)
					managerListener.onUpdateContact(user, 4);
				}
				if(friendListener!=null)
					friendListener.onFinishFriend(4, resultCode);
				return null;
			}};
			// username is also passed as a task parameter, but doInBackground reads the captured
			// variable.
			task.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR, username);
	}

	/**
	 * <code>deleteFriend</code>：请求服务器，成功后修改本地数据
	 * @param username 删除的好友的用户名
	 * @param friendListener 联系人监听服务
	 */
	public void deleteFriend(final String username,final FriendProcessListener friendListener){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				// The AsyncTask only issues the request; the result is handled later in this
				// callback.
				FriendsHttpManager.getInstance().removeFriend(username, new HttpSimpleListener() {
					
					@Override
					public void onHttpFinish(HttpResponse response) {
						ContactProcessResult result = new ContactProcessResult();
						// Success needs both an HttpActionResponse with state 200 and a JSON body
						// whose code is 200. The contact is then kept, with its subscription set
						// to "7". The manager is told with a contact that carries only the
						// username, type 3.
						if(response instanceof HttpActionResponse&&response.getStateCode()==200){
							HttpActionResponse actionResponse = (HttpActionResponse)response;
							try {
								Object responseData = actionResponse.getResponseData();
								// Response data that is not a String leaves the result at its
								// default values.
								if(responseData instanceof String) {
									String obj = String.valueOf(actionResponse.getResponseData());
								JSONObject responseJsonOfUpdate  = new JSONObject(obj);
								if(responseJsonOfUpdate!=null && responseJsonOfUpdate.optInt("code", 0)==200){
									friendsDao.upadteSubscriptionByUsername(username, String.valueOf(7));
									if(managerListener != null){
										FriendsContact contact = new FriendsContact();
										contact.setUsername(username);
										managerListener.onUpdateContact(contact,3);
									}
									result.setmResultCode(200);
									result.setmMassage("删除成功");
								}
							}
							} catch (Exception e) {
								e.printStackTrace();
								result.setmResultCode(500);
								result.setmMassage("服务器返回的数据出问题");
							}
							
						}else if(response.getStateCode()==-1){
							result.setmResultCode(500);
							result.setmMassage("您的网络出了问题，请检查您的网络");
						}
						if(friendListener!=null){
							friendListener.onFinishFriend(3, result);
						}
					}
				});
				return null;
			}
		};
		task.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
	}

	public void getNearbyFriends(String latitude, String longitude){
		
	}

	public void clearTrace(){
		
	}
	public void getRecommendFriendsList(){
		
	}
	public void deleteCommendFriend(String userName){
		
	}
	public void cleanCommendFriend(){
		
	}

	/**
	 * 将对方加入黑名单
	 * @param username 对方用户名
	 * @param friendListener 监听回调
	 */
	public void addToBlackList(final String username,final FriendProcessListener friendListener){
		FriendsHttpManager.getInstance().editRosterGroup(new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				ContactProcessResult result = new ContactProcessResult();
				if(response instanceof HttpActionResponse&&response.getStateCode()==200){
					try {
						String obj = String.valueOf(((HttpActionResponse)response).getResponseData());
						JSONObject responseJsonOfUpdate  = new JSONObject(obj);
						if(responseJsonOfUpdate!=null && responseJsonOfUpdate.optInt("code", 0)==200){
							// The DB is updated first, then the contact is re-read so the manager
							// gets the stored state. The manager is notified with type 2 whether
							// or not the DB write succeeded.
							boolean bResult = friendsDao.addToBlackList(username);
							final FriendsContact friend = friendsDao.getUserInfoByUsername(username);
							if(managerListener != null){
								managerListener.onUpdateContact(friend,2);
							}
							// The result is filled only when a caller listener exists, since that
							// listener is its only reader.
							if(friendListener!=null){
								if(bResult){
									result.setmResultCode(200);
									result.setmMassage("加入黑名单成功");
									
								}else{
									result.setmMassage("操作DB失败");
									result.setmResultCode(500);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result.setmMassage("后台返回的数据解析失败");
						result.setmResultCode(500);
					}
				}else if(response.getStateCode()==-1){
					result.setmResultCode(500);
					result.setmMassage("您的网络出了问题，请检查您的网络");
				}
				if(friendListener!=null){
					friendListener.onFinishFriend(2, result);
				}
			}
		}, username, 2);
	}

	/**
	 * 解除黑名单的关系
	 * @param username 好友用户名
	 * @param friendListener 监听黑名单的变化
	 */
	public void removeBlackList(final String username,final FriendProcessListener friendListener){
		FriendsHttpManager.getInstance().editRosterGroup(new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				ContactProcessResult result = new ContactProcessResult();
				if(response instanceof HttpActionResponse&&response.getStateCode()==200){
					try {
						String obj = String.valueOf(((HttpActionResponse)response).getResponseData());
						JSONObject responseJsonOfUpdate  = new JSONObject(obj);
						if(responseJsonOfUpdate!=null && responseJsonOfUpdate.optInt("code", 0)==200){
							// Same order as addToBlackList. The result reflects the DB outcome,
							// while the manager is told with type 1 either way.
							boolean bResult = friendsDao.removeToBlackList(username);
							final FriendsContact friend = friendsDao.getUserInfoByUsername(username);
							if(bResult){
								result.setmResultCode(200);
								result.setmMassage("移除黑名单成功");
							}else{
								result.setmMassage("DB操作失败");
								result.setmResultCode(500);
							}
							if(managerListener != null){
								managerListener.onUpdateContact(friend,1);
							
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result.setmMassage("后台返回的数据解析失败");
						result.setmResultCode(500);
					}
				}else if(response.getStateCode()==-1){
					result.setmResultCode(500);
					result.setmMassage("您的网络出了问题，请检查您的网络");
				}
				if(friendListener!=null){
					friendListener.onFinishFriend(1, result);
				}
			}
		}, username, 1);
	}

	/**
	 * 查询用户信息，本地没有昵称时从服务器拉取
	 * @param username 用户名
	 * @param friendListener 联系人监听服务
	 * @param onlyServer 是否只从服务器获取
	 */
	public void getUserInfo(final String username,final FriendProcessListener friendListener,final boolean onlyServer){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				UserUtil util = new UserUtil();
				FriendsContact friendsInfo = null;
				
				// onlyServer skips the DB lookup. A stored record with an empty nickname also
				// triggers a fetch: a record whose nickname is "" goes to queryUserByUsername.
				if(!onlyServer){
					friendsInfo = friendsDao.getUserInfoByUsername(username);
				}
				if(friendsInfo == null || TextUtils.isEmpty(friendsInfo.getNickname())){
					HttpResponse httpResponse = FriendsHttpManager.getInstance().queryUserByUsername(username);
					// A new contact is filled from the server response by processingSelectContact.
					friendsInfo = new FriendsContact();
					ContactProcessResult resultCode = util.processingSelectContact(httpResponse, friendsInfo);
					// Only a 500 result aborts. It reports type 7 and skips onQueryFinish; any
					// other code saves the contact and notifies the manager with type 7.
					if (500 == resultCode.getmResultCode()) {
						if (friendListener != null) {
							friendListener.onFinishFriend(7, resultCode);
						}
						return null;
					}
					if(friendsInfo!=null){
						friendsDao.updateOrInsertFriendContact(friendsInfo);
						if(managerListener != null){
							managerListener.onUpdateContact(friendsInfo, 7);
						}
					}
				}
				// The caller gets either the stored record, when it had a nickname, or the contact
				// filled from the server.
				if(friendListener != null){
					friendListener.onQueryFinish(friendsInfo);
				}
				return null;
			}
			};
			task.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
	
	}
	/**
	 * 从DB中获取联系人的信息
	 * @return FriendsContact
	 */
	public FriendsContact getUserInfoFromDB(String  username) {
		return friendsDao.getUserInfoByUsername(username);
	}
	
	/**
	 * 修改好友备注名字
	 * @param username 登录名
	 * @param remarkName 备注名字
	 * @param friendListener 监听修改操作
	 */
	public void setRemarkName(final String username,final String remarkName, final FriendProcessListener friendListener){

		FriendsHttpManager.getInstance().editRosterNick(new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				ContactProcessResult result = new ContactProcessResult();

				if(response instanceof HttpActionResponse&&response.getStateCode()==200){
					try {

						HttpActionResponse actionResponse = (HttpActionResponse)response;
						// A non-String body raises a ClassCastException, which the catch below
						// reports as code 500.
						String obj = (String)actionResponse.getResponseData();
                        JSONObject responseJsonOfUpdate = new JSONObject(obj);
						if(responseJsonOfUpdate!=null && responseJsonOfUpdate.optInt("code", 0)==200){
							// The nickname saved locally is read back from the request's
							// "nickname" parameter, defaulting to "" if it is missing.
							JSONObject paramData = (JSONObject)actionResponse.getHttpRequest().getParamData();
	
		                    String nickName = paramData.optString("nickname","");
		                    boolean bResult = friendsDao.setRemarkName(username, nickName);
							final FriendsContact friend = friendsDao.getUserInfoByUsername(username);
							// The manager is notified with type 7 only when the DB write
							// succeeded.
							if(bResult){
								result.setmResultCode(200);
								result.setmMassage("更改成功");
								if(managerListener != null){
								managerListener.onUpdateContact(friend,7);
								}
							}else{
								result.setmResultCode(500);
								result.setmMassage("DB操作失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						result.setmResultCode(500);
						result.setmMassage("后台返回的数据解析失败");
					}
				}else if(response.getStateCode()==-1){
					result.setmResultCode(500);
					result.setmMassage("您的网络出了问题，请检查您的网络");
				}
				if(friendListener != null){
					friendListener.onFinishFriend(6, result);
				}
			}
		}, username, remarkName);
	}
	
	/**
	 * 根据<code>key</code>模糊查询用户
     * 电话/邮箱/用户名
	 * @param key 电话/邮箱/用户名
	 * @param friendProcessListener 联系人事件监听
	 */
	public void queryUserByMix(String key,final FriendProcessListener friendProcessListener){
		FriendsHttpManager.getInstance().queryUserByMix(key,new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				UserUtil util = new UserUtil();
				ArrayList<FriendsContact> queryList = new ArrayList<FriendsContact>();
				// queryList is filled from the response. A 200 result delivers the list; any other
				// code reports type 8.
				ContactProcessResult resultCode = util.processQueryUserByMix(response, queryList);
				if(resultCode.getmResultCode() == 200){
					if(friendProcessListener != null){
						friendProcessListener.onQueryByMixFinish(queryList);
					}
				}else{
					if(friendProcessListener != null){
						friendProcessListener.onFinishFriend(8, resultCode);
					}
				}
			}
		});
	}
	
	/**
	 * 根据<code>customId</code>查询用户。
	 * 本地库中已有该用户时返回本地记录
	 * @param customId 标识Id
	 * @param key 电话/邮箱/用户名
	 * @param friendProcessListener 联系人事件监听服务
	 */
	public void queryUserByCustomID(String customId,String key,final FriendProcessListener friendProcessListener){
		
		// FriendsHttpManager takes key before customId, the reverse of this method's order.
		FriendsHttpManager.getInstance().queryUserByCustomID(key,customId, new HttpSimpleListener() {
			
			@Override
			public void onHttpFinish(HttpResponse response) {
				UserUtil userUtil = new UserUtil();
				FriendsContact friendContact = new FriendsContact();
				ContactProcessResult resultCode = userUtil.processQueryUserByCustomID(response, friendContact);
				if(resultCode.getmResultCode() == 200){
					if(friendContact!=null){
					// Uses a new DAO rather than friendsDao. If the returned username is already
					// stored, the local record replaces the server one given to the caller.
					FriendsContact contact =  new FriendsDao(PMDataManager.defaultDbHelper(),null,null).getUserInfoByUsername(friendContact.getUserName());
					if(contact!=null){
						friendContact = contact;
					}
					if(friendProcessListener!=null){
						friendProcessListener.onQueryFinish(friendContact);
					}
				} 
				}else{
					if(friendProcessListener != null){
						friendProcessListener.onFinishFriend(8, resultCode);
					}
				}
			}
		});
	}
	/**
     * 插入或更新联系人表记录
     * @param contact 联系人
     */
    public  void insertOrUpdateFriendContact(FriendsContact contact) {
    	// Synchronous DB write on the caller's thread with no listener notification; the same
    	// holds for the two methods below.
    	friendsDao.updateOrInsertFriendContact(contact);
    }
    
    /**
     * 更新联系人表记录
     * @param contact 联系人
     */
    public  void updateFriendContact(FriendsContact contact) {
    	friendsDao.updateFriendContact(contact);
    }
    
    /**
     * 联系人不存在时插入联系人表
     * @param contact 联系人
     */
    public  void insertIfNotExist(FriendsContact contact) {
    	friendsDao.insertIfNotExist(contact);
    }
}
