/*
 * Starts data synchronization through IMDataSyncController when connection events arrive, and
 * writes each returned result into local storage. A login event, or a persistent-login connect
 * state that carries version numbers, becomes a version array handed to the controller. The
 * controller's listener routes every result back into handlerSyncResult. That method advances
 * progress, notifies registered IDataSyncListener instances, unwraps the JSON and dispatches by
 * sync type to a process method. Those methods update the friend, user, public account or group
 * tables and may post CommandMessage notifications. The listener list is shared state guarded by
 * synchronized methods, and callers normally reach the manager through the lazily created
 * getInstace instance.
 */
package com.pingan.paimkit.module.datasysnc.manager;

import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.garnonia.lib.commutils.WordToPinYinUtil;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountListByClassifyDao;
import com.pingan.paimkit.module.chat.listener.PublicAccountListener;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.datasysnc.bean.SyncBean;
import com.pingan.paimkit.module.userset.processing.UserSetProcessing;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncController;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncProgress;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 同步服务管理器 数据同步
 *
 */
public class DataSyncManager extends BaseManager {

	/** 第三方账号绑定信息版本 **/
	public static final String VERSION_THIRD_BIND = "k2";
	/** 个人信息版本 **/
	public static final String VERSION_USERINFO = "k1";
	/** 联系人版本 **/
	public static final String VERSION_FRIENDS = "k3";
	/** 群组成员版本 **/
	public static final String VERSION_GROUP_MEMBER = "k4";
	/** 群组列表版本 **/
	public static final String VERSION_GROUP_LIST = "k5";
	/** PublicAccountInfo **/
	public static final String VERSION_PUBLIC_INFO = "k6";
	/** 订阅公共号列表 **/
	public static final String VERSION_PUBLIC_ATTENTION = "k7";
	/** 词条信息版本 **/
	public static final String VERSION_KEY_WORD = "k8";
	/** 未读消息轻提示 **/
	public static final String VERSION_SYNC_MSG_HINT = "k9";
	/** 请求登录服务器返回的同步群返回的版本信息 **/
	public static final String VERSION_SYNC_GROUP = "k10";
	/** 会话列表版本 **/
	public static final String VERSION_SYNC_CONVERSATION = "cv";

	/**
	 * Key under which user-module responses wrap their payload; toJsonFromUMData reads it either
	 * as a nested object or as a string holding JSON.
	 */
	private static final String BODY = "body";
	private static final String TAG = DataSyncManager.class.getSimpleName();
	/**
	 * Volatile so the double-checked locking in getInstace never lets another thread see a partly
	 * constructed instance.
	 */
	private static volatile DataSyncManager sDataSysnManager;
	
	
	/**
	 * Both callbacks are empty, so the outcome of each batch subscription started in
	 * processPublicAccountDefaultAttention is not acted on here.
	 */
	private PublicAccountListener mPublicAccountListener = new PublicAccountListener() {
	
		@Override
		public void onExecuteSuccess(int actionType) {
			
		}
	
		@Override
		public void onExecuteError(int actionType, ChatProcessResult result) {
			
		}
	};
	/**
	 * First null check avoids locking once the instance exists; the second, inside the class lock,
	 * stops two threads that both passed the first check from each creating one.
	 */
	public static DataSyncManager getInstace() {
		if (sDataSysnManager == null) {
			synchronized (DataSyncManager.class) {
				if (sDataSysnManager == null) {
					sDataSysnManager = new DataSyncManager();
				}
			}
		}
		return sDataSysnManager;
	}

	/**
	 * Registered progress observers; every read and write goes through the synchronized
	 * addListener, removeListener and onUpdate, which all lock this instance.
	 */
	protected List<IDataSyncListener> mListeners;

	public DataSyncManager() {
		// The processor is bound to the shared PAConnectManager instance, so events from that
		// connection arrive at eventMessage.
		super(new BaseProcessor(PAConnectManager.getInstace()));
		mListeners = new ArrayList<>();
	}

	/**
	 * Shared by the fresh-login path (cmdType 5) and the persistent-login path (connect state 12);
	 * both end here with a SyncBean of server versions.
	 */
	private void loginSync(SyncBean bean) {

		// The only version not taken from the server: a long read through SharedPreferencesUtil
		// under the default-attention name and the sync server key, falling back to 0 when nothing
		// is stored.
		long localSeq = (long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "key_for_public_account_default_attention", SharedPreferencesUtil.getSyncServerTKey(), 0l);

		// Position matters: k1 through k10 fill slots 0 to 9, the locally stored value sits in
		// slot 10 and cv in slot 11, so a new version must keep this order.
		long[] syncVersions = new long[] { bean.getK1(), bean.getK2(), bean.getK3(), bean.getK4(), bean.getK5(), bean.getK6(), bean.getK7(), bean.getK8(), bean.getK9(), bean.getK10(), localSeq, bean.getCv() };
		// Every per-type result from the controller is fed back through handlerSyncResult, which
		// also returns whether it was handled.
		IMDataSyncController.getInstance().loginSuccessAfterSyncAll(new IMDataSyncListener() {
			@Override
			public boolean onIMDataSyncResult(IMDataSyncType syncType, String result, int code, boolean isSync) {
				return handlerSyncResult(syncType, result, code, isSync);
			}
		}, syncVersions);
	}

	/**
	 * Runs alongside loginSync on a fresh login only; the persistent-login path does not call it.
	 */
	private void syncUserSet() {
		// 同步用户设置
		new UserSetProcessing(null).syncUserSet(PMDataManager.getInstance().getUsername());
	}

	/**
	 * Turns one sync result into a handled flag: code -1 or any unlisted code gives false, 0 and 2
	 * give true, and 1 runs the matching process method and returns its value.
	 */
	public boolean handlerSyncResult(IMDataSyncType syncType, String result, int code, boolean isSync) {
		boolean handlerResult = false;
		// Called before anything else so progress advances and listeners are notified for every
		// result, including errors and unchanged data.
		onUpdate();
		PALog.i("syncTrace",syncType+"--同步返回："+code);
		switch (code) {
			case -1:
				break;
			case 0:// (时间未更新)
				handlerResult = true;
				break;
			case 1: // (需要更新)
				// User-module types go through toJsonFromUMData, which unwraps the body field;
				// public-account types go through toJsonFromPublicData, which parses the whole
				// string.
				switch (syncType) {
					case userinfo:// 用户资料
						handlerResult = processUserInfo(toJsonFromUMData(result));
						break;
					case thirdBind:// 第三方账号绑定关系
						handlerResult = processThirdBind(toJsonFromUMData(result));
						break;
					case friends:// 好友(联系人)
						handlerResult = processFriends(toJsonFromUMData(result));
						break;
					case groupMember:// 群组成员
						handlerResult = processGroupMember(toJsonFromUMData(result));
						break;
					case groupList:// 群组列表
						handlerResult = processGroupList(toJsonFromUMData(result));
						break;
					case publicAccountInfo:// 公共号信息列表
						handlerResult = processPublicAccountInfo(toJsonFromPublicData(result));
						break;
					case attentionPublicList:// 订阅公共号列表
						handlerResult = processAttentionPublic(toJsonFromPublicData(result));
						break;
					case keyword:// 词条信息
						handlerResult = updateKeyWordEffectsData(toJsonFromUMData(result));
						break;
					case syncMsgHint:// 未读消息轻提示
						handlerResult = processChatSupport(toJsonFromUMData(result));
						break;
					case synGroupAllChangeInfo:// 群组变更信息
						handlerResult = processGroupAllChangeInfo(toJsonFromUMData(result));
						break;
					case conversationList:// 会话列表
						handlerResult = processConversationInfo(toJsonFromUMData(result));
						break;	
					// No break follows, so control falls into default, which only breaks; the flag
					// set here is what the method returns.
					case synPublicAccountDefaultAttention://默认订阅服务号
						handlerResult =  processPublicAccountDefaultAttention(toJsonFromPublicData(result));
						
					default:
						break;
				}

				break;
			case 2:// (服务异常)
				handlerResult = true;
				break;

		}
		return handlerResult;
	}

	public int getSyncProgress() {
		return IMDataSyncProgress.getInstance().getProgress();
	}

	/**
	 * Returns null for null or empty input, for unparsable JSON, or when body is missing or empty.
	 * For example, {"body":"{\"list\":[]}"} is accepted because the string form is parsed in a
	 * second step.
	 */
	private JSONObject toJsonFromUMData(String result) {
		JSONObject jsonObject = null;
		try {
			PALog.d("syncTrace","同步数据的结果："+result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject result_json = new JSONObject(result);
				jsonObject = result_json.optJSONObject(BODY);
				// optJSONObject gives null when body is a string rather than an object, so the
				// string form is tried next.
				if (jsonObject == null) {
					String body = result_json.optString(BODY);
					if (!TextUtils.isEmpty(body)) {
						jsonObject = new JSONObject(body);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * No body unwrapping here: the list sits at the top level of the public-account response.
	 * Empty input or a parse error returns null, which the callers treat as nothing to update.
	 */
	private JSONObject toJsonFromPublicData(String result) {
		try {
			if (!TextUtils.isEmpty(result)) {
				return new JSONObject(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the logged-in user's own contact from the body and stores it both in PMDataManager
	 * and the friends table, then posts a CommandMessage of type 2. It returns true even when body
	 * is null.
	 */
	boolean processUserInfo(JSONObject body) {

		if (body != null) {

			FriendsContact friendsContact = new FriendsContact();
			friendsContact.setImagePath(body.optString("albumurl", ""));
			friendsContact.setEmail(body.optString("email", ""));
			friendsContact.setHeartid(body.optString("heartid", ""));
			friendsContact.setMobilePhone(body.optString("mobilephone", ""));
			friendsContact.setNickname(body.optString("name", ""));
			friendsContact.setRemarkName(body.optString("realname", ""));
			friendsContact.setRegion(body.optString("region", ""));
			friendsContact.setSex(body.optString("sex", ""));
			friendsContact.setSignContent(body.optString("signature", ""));
			friendsContact.setUsername(body.optString("username", ""));
			friendsContact.setAuthInfo(body.optString("authInfo", ""));
			friendsContact.setAuthImgUrl(body.optString("authImgUrl", ""));
			// optInt yields 0 for a missing key, so only an explicit 1 marks the flag.
			friendsContact.setSeniorManager(1 == body.optInt("seniorManager"));
			
			// Non-empty names are joined with ';' and the trailing separator is removed;
			// ["A","","B"] becomes "A;B", and a missing array gives an empty string.
			JSONArray authOrgarray = body.optJSONArray("orgNameList");
			StringBuilder authOrgBuilder = new StringBuilder();
			
			if(authOrgarray !=null){
				int orgSize = authOrgarray.length();
				for (int i = 0; i < orgSize; i++) {
					String authOrgName = authOrgarray.optString(i);
					if(!TextUtils.isEmpty(authOrgName)){
						authOrgBuilder.append(authOrgName).append(";");
					}
				}
			}
			if (!TextUtils.isEmpty(authOrgBuilder.toString()) && authOrgBuilder.toString().endsWith(";")) {
				authOrgBuilder = new StringBuilder(authOrgBuilder.substring(0,authOrgBuilder.length() - 1));
			}
			friendsContact.setOrgNameList(authOrgBuilder.toString());
			
			// The fixed group name "self" and subscription -1 set this row apart from ordinary
			// friends written by processFriends.
			friendsContact.setContactGroup("self");// 分组名称
			friendsContact.setSubscription(Integer.toString(-1));// 订阅状态

			// Pinyin is derived from the nickname after it is set, so that order must be kept.
			friendsContact.setPinyin(WordToPinYinUtil.getPinYin(friendsContact.getNickname()));

			friendsContact.setWhiteListFlag(body.optBoolean("whiteListFlag", false));
			PMDataManager.getInstance().updateUserInformation(friendsContact);
			FriendsDao friendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
			friendsDao.updateOrInsertFriendContact(friendsContact);
			// notify
			CommandMessage cmdMsg = new CommandMessage(2, friendsContact);
			sendNotifiMessage(cmdMsg);
		}
		return true;
	}

	/**
	 * Like processConversationInfo, processGroupMember, processGroupList, updateKeyWordEffectsData
	 * and processChatSupport, this reports the type as handled without touching any data.
	 */
	boolean processThirdBind(JSONObject jsonObject) {
		return true;
	}

	boolean processConversationInfo(JSONObject jsonObject) {
		return true;
	}

	/**
	 * Writes each object in body.list as a friend contact, skipping the logged-in user, and posts
	 * a notification depending on the DAO's returned flag. Entries that are not objects are
	 * ignored, and the method returns true in every case.
	 */
	boolean processFriends(JSONObject body) {

		if (body != null) {
			FriendsDao friendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
			JSONArray friendsList = body.optJSONArray("list");
			if (friendsList != null) {
				int size = friendsList.length();
				for (int i = 0; i < size; i++) {
					JSONObject friendsJsonObject = friendsList.optJSONObject(i);
					if (friendsJsonObject != null) {
						PALog.d(TAG, friendsJsonObject.toString());
						// isNull checks matter because optString turns a JSON null into the text
						// "null"; here such fields become "" instead, and sex becomes "0".
						String isSub1 = friendsJsonObject.isNull("sub") ? "" : friendsJsonObject.optString("sub");
						FriendsContact friendsContact = new FriendsContact();
						friendsContact.setImagePath(friendsJsonObject.isNull("albumurl") ? "" : friendsJsonObject.optString("albumurl", ""));
						friendsContact.setContactGroup(friendsJsonObject.isNull("groupName") ? "" : friendsJsonObject.optString("groupName", ""));
						friendsContact.setHeartid(friendsJsonObject.isNull("heartid") ? "" : friendsJsonObject.optString("heartid", ""));
						// The server sends a full jid; only its username part is stored and
						// compared with the logged-in user.
						JidManipulator mConverter = JidManipulator.Factory.create();
						String username = mConverter.getUsername(friendsJsonObject.optString("jid", ""));
						friendsContact.setUsername(username);
						// A mobile number of "0" is stored as empty.
						friendsContact.setMobilePhone("0".equals(friendsJsonObject.optString("mobilephone", ""))?"":friendsJsonObject.optString("mobilephone", ""));
						friendsContact.setRemarkName(friendsJsonObject.isNull("nickname") ? "" : friendsJsonObject.optString("nickname", ""));
						friendsContact.setNickname(friendsJsonObject.isNull("name") ? "" : friendsJsonObject.optString("name", ""));
						friendsContact.setRegion(friendsJsonObject.isNull("region") ? "" : friendsJsonObject.optString("region", ""));
						friendsContact.setSex(friendsJsonObject.isNull("sex") ? "0" : friendsJsonObject.optString("sex", "0"));
						friendsContact.setSignContent(friendsJsonObject.isNull("signature") ? "" : friendsJsonObject.optString("signature", ""));

						friendsContact.setSource(friendsJsonObject.isNull("source") ? "" : friendsJsonObject.optString("source", ""));
						friendsContact.setSubscription(isSub1);
						friendsContact.setAuthInfo(friendsJsonObject.isNull("authInfo") ? "" : friendsJsonObject.optString("authInfo", ""));
						friendsContact.setAuthImgUrl(friendsJsonObject.isNull("authImgUrl") ? "" : friendsJsonObject.optString("authImgUrl", ""));
						friendsContact.setPinyin(WordToPinYinUtil.getPinYin(friendsContact.getNickname()));

						// The user's own entry can appear in the list; skipping it keeps
						// processUserInfo's "self" row from being overwritten.
						if (!PMDataManager.getInstance().getUsername().equals(friendsContact.getUserName())) {
							int isFriFlag = friendsDao.updateOrInsertFriendContact(friendsContact);
							// Flag 2 posts CommandMessage type 1 and flag 1 posts type 2; flag 3
							// repeats the write and posts nothing, and any other value does
							// nothing more.
							if (2 == isFriFlag) {
								// notify
								CommandMessage cmdMsg = new CommandMessage(1, friendsContact);
								sendNotifiMessage(cmdMsg);
							}else if(1 == isFriFlag) {
								// notify
								CommandMessage cmdMsg = new CommandMessage(2, friendsContact);
								sendNotifiMessage(cmdMsg);
							}else if(3 == isFriFlag) {
								friendsDao.updateOrInsertFriendContact(friendsContact);
							}
						}

					}
				}
			}

		}
		return true;
	}

	boolean processGroupMember(JSONObject jsonObject) {
		return true;
	}

	boolean processGroupList(JSONObject jsonObject) {
		return true;
	}

	/**
	 * Converts public.list into PublicAccountContact rows and hands the whole batch to
	 * updatePublicAccountList. An entry that throws JSONException is logged and left out, and the
	 * rest still go through.
	 */
	private boolean processPublicAccountInfo(JSONObject publicAccountInfo) {
		if (publicAccountInfo != null) {
			DBHelper helper = PMDataManager.defaultDbHelper();
			PublicAccountDao publicAccountDao = new PublicAccountDao(helper);
			new PublicAccountListByClassifyDao(helper);
			JSONArray list = publicAccountInfo.optJSONArray("list");
			if (list != null) {
				
				PALog.d("B--", "processPublicAccountInfo : " + list);
				
				List<PublicAccountContact> publicContactList = new ArrayList<PublicAccountContact>();
				int listCount = list.length();
				for (int listIdex = 0; listIdex < listCount; listIdex++) {
					PublicAccountContact publicAccountContact = new PublicAccountContact();
					try {
						JSONObject result_list = list.getJSONObject(listIdex);
						if (result_list == null)
							break;
						String publicUserName = result_list.optString("username");
						publicAccountContact.setUsername(publicUserName);
						publicAccountContact.setNickname(result_list.optString("name"));
						// The full jid is username@ followed by the public space name from
						// PMDataManager; an empty username still yields "@" plus that space.
						publicAccountContact.setFullJid(publicUserName + "@" + PMDataManager.getInstance().getPublicSpaceName());
						String compendium = result_list.isNull("description") ? "" : result_list.optString("description");
						publicAccountContact.setCompendium(compendium);
						publicAccountContact.setImagePath(result_list.optString("albumUrl"));
						publicAccountContact.setHeartID(result_list.optString("heartID"));
						publicAccountContact.setHideable(result_list.optInt("hideable", 0));
						publicAccountContact.setMenus(result_list.optString("menu"));
						publicAccountContact.setAuthInfo(result_list.optString("verificationContent"));
						publicAccountContact.setVerificationType(result_list.optString("verificationType"));
						// Missing keys default to -1, so both flags are true only for an explicit
						// 1.
						publicAccountContact.setDefaultAttention(result_list.optInt("defaultLink", -1) == 1);
						publicAccountContact.setCanCancelAttention(result_list.optInt("canCancleSubscribe", -1) == 1);
						publicAccountContact.setPublicAccountType(result_list.optInt("type"));
						
						// Only "D" disables the account; any other value, including a missing one,
						// keeps it enabled with enable 1.
						String operate = result_list.optString("operate");
						if("D".equals(operate)){
							publicAccountContact.setEnable(0);
						}else{
							publicAccountContact.setEnable(1);
						}
						publicContactList.add(publicAccountContact);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 更新公共号数据表
				publicAccountDao.updatePublicAccountList(publicContactList);
			}
		}
		return true;
	}

	/**
	 * Parses the subscribed-account list with the same field mapping as processPublicAccountInfo,
	 * hideable defaulting to 0, and stores it through the same DAO call.
	 */
	private boolean processAttentionPublic(JSONObject processAttentionPublic) {
		if (processAttentionPublic != null) {
			DBHelper helper = PMDataManager.defaultDbHelper();
			PublicAccountDao publicAccountDao = new PublicAccountDao(helper);
			new PublicAccountListByClassifyDao(helper);
			JSONArray list = processAttentionPublic.optJSONArray("list");
			if (list != null) {
				PALog.d("B--", "processAttentionPublic : " + list);
				List<PublicAccountContact> publicContactList = new ArrayList<PublicAccountContact>();
				int listCount = list.length();
				for (int listIdex = 0; listIdex < listCount; listIdex++) {
					PublicAccountContact publicAccountContact = new PublicAccountContact();
					try {
						JSONObject result_list = list.getJSONObject(listIdex);
						if (result_list == null)
							break;
						String publicUserName = result_list.optString("username");
						publicAccountContact.setUsername(publicUserName);
						publicAccountContact.setNickname(result_list.optString("name"));
						publicAccountContact.setFullJid(publicUserName + "@" + PMDataManager.getInstance().getPublicSpaceName());
						String compendium = result_list.isNull("description") ? "" : result_list.optString("description");
						publicAccountContact.setCompendium(compendium);
						publicAccountContact.setImagePath(result_list.optString("albumUrl"));
						publicAccountContact.setHeartID(result_list.optString("heartID"));
						publicAccountContact.setHideable(result_list.optInt("hideable", 0));
						publicAccountContact.setMenus(result_list.optString("menu"));
						publicAccountContact.setAuthInfo(result_list.optString("verificationContent"));
						publicAccountContact.setVerificationType(result_list.optString("verificationType"));
						publicAccountContact.setDefaultAttention(result_list.optInt("defaultLink", -1) == 1);
						publicAccountContact.setCanCancelAttention(result_list.optInt("canCancleSubscribe", -1) == 1);
						publicAccountContact.setPublicAccountType(result_list.optInt("type"));
						
						String operate = result_list.optString("operate");
						if("D".equals(operate)){
							publicAccountContact.setEnable(0);
						}else{
							publicAccountContact.setEnable(1);
						}
						publicContactList.add(publicAccountContact);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 更新公共号数据表
				publicAccountDao.updatePublicAccountList(publicContactList);
			}
		}
		return true;
	}
	
	/**
	 * 默认订阅公共号
	 */
	private boolean processPublicAccountDefaultAttention(JSONObject processAttentionPublic){
		// Same mapping as the other public-account handlers, but hideable defaults to 1. Usernames
		// flagged defaultLink 1 are also collected and subscribed through PMPublicAccountManager
		// after the table update.
		if (processAttentionPublic != null) {
			DBHelper helper = PMDataManager.defaultDbHelper();
			PublicAccountDao publicAccountDao = new PublicAccountDao(helper);
			JSONArray list = processAttentionPublic.optJSONArray("list");
			//返回的默认订阅账号UserName集合
			StringBuilder defaultAttentionPublicAccountUserNames = new StringBuilder();
			if (list != null) {
				PALog.d("B--", "processPublicAccountDefaultAttention : " + list);
				List<PublicAccountContact> publicContactList = new ArrayList<PublicAccountContact>();
				int listCount = list.length();
				for (int listIdex = 0; listIdex < listCount; listIdex++) {
					PublicAccountContact publicAccountContact = new PublicAccountContact();
					try {
						JSONObject result_list = list.getJSONObject(listIdex);
						if (result_list == null)
							break;
						String publicUserName = result_list.optString("username");
						publicAccountContact.setUsername(publicUserName);
						publicAccountContact.setNickname(result_list.optString("name"));
						publicAccountContact.setFullJid(publicUserName + "@" + PMDataManager.getInstance().getPublicSpaceName());
						String compendium = result_list.isNull("description") ? "" : result_list.optString("description");
						publicAccountContact.setCompendium(compendium);
						publicAccountContact.setImagePath(result_list.optString("albumUrl"));
						publicAccountContact.setHeartID(result_list.optString("heartID"));
						publicAccountContact.setMenus(result_list.optString("menu"));
						publicAccountContact.setHideable(result_list.optInt("hideable", 1));
						publicAccountContact.setAuthInfo(result_list.optString("verificationContent"));
						publicAccountContact.setVerificationType(result_list.optString("verificationType"));
						publicAccountContact.setDefaultAttention(result_list.optInt("defaultLink", -1) == 1);
						publicAccountContact.setCanCancelAttention(result_list.optInt("canCancleSubscribe", -1) == 1);
						publicAccountContact.setPublicAccountType(result_list.optInt("type"));

						// Each collected name is trimmed and followed by a comma; removeOther
						// later drops the final comma before splitting.
						if (publicAccountContact.isDefaultAttention()) {
							defaultAttentionPublicAccountUserNames.append(publicUserName.trim()).append(",");
						}

						String operate = result_list.optString("operate");
						if ("D".equals(operate)) {
							publicAccountContact.setEnable(0);
						} else {
							publicAccountContact.setEnable(1);
						}
						publicContactList.add(publicAccountContact);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 更新公共号数据表
				publicAccountDao.updatePublicAccountList(publicContactList);

				// Nothing is subscribed if no entry had defaultLink 1.
				StringBuilder sb = new StringBuilder(removeOther(defaultAttentionPublicAccountUserNames.toString()));
				if (!TextUtils.isEmpty(sb.toString())) {
					String[] sendSubscribePublics = sb.toString().split(",");
					// 每次最多订阅10个，分批发送
					if (sendSubscribePublics.length > 10) {
						// Batches of at most ten: 23 names give count 2 and other 3, so max is 3
						// with batches of 10, 10 and 3. Exactly 20 gives two batches of 10, and
						// ten or fewer skip this branch.
						int count = sendSubscribePublics.length / 10;
						int other = sendSubscribePublics.length % 10;
						int max = count;
						if (other > 0) {
							max += 1;
						}
						for (int idx = 0; idx < max; idx++) {
							StringBuilder temp = new StringBuilder();
							// Only the last batch shrinks to the remainder, and only when one
							// exists; index + idx*10 walks the names in order without overlap.
							int jdx = (max == (idx + 1) && other > 0) ? other : 10;
							for (int index = 0; index < jdx; index++) {
								temp.append(sendSubscribePublics[index + (idx * 10)]);
								temp.append(",");
							}
							// Each batch is sent as one comma-joined string with its trailing
							// comma stripped.
							PMPublicAccountManager.getInstance().batchSubscribePublicAccount(removeOther(temp.toString()),mPublicAccountListener);
						}
					} else {
						// Ten or fewer names go out in one call, as the string already stripped of
						// its trailing comma.
						PMPublicAccountManager.getInstance().batchSubscribePublicAccount(sb.toString(),mPublicAccountListener);
					}
				}

			}

		}
		return true;
	
	}
	
	/**
	 * Drops one trailing comma: "a,b," becomes "a,b", and a string without a trailing comma,
	 * including an empty one, comes back unchanged.
	 */
	private String removeOther(String accountNames){
		String usernames = accountNames;
		if(accountNames.endsWith(",")){
			usernames = accountNames.substring(0, accountNames.lastIndexOf(","));
		}
		
		return usernames;
	}

	boolean updateKeyWordEffectsData(JSONObject jsonObject) {
		return true;
	}

	boolean processChatSupport(JSONObject jsonObject) {
		return true;
	}

	/**
	 * Writes the groups in groupList through insertGroupList, then sets each group's gversion
	 * column from gvList. The return value is the insert result only, and any exception is printed
	 * while result stays true.
	 */
	public boolean processGroupAllChangeInfo(JSONObject jsonObject) {
		boolean result = true;
		try {
			if (jsonObject != null) {
				GroupDao groupDao = new GroupDao(PMDataManager.defaultDbHelper());
				JSONArray  list = jsonObject.optJSONArray("groupList");
				List<GroupContact> groupList = new ArrayList<GroupContact>();
				// A missing groupList or gvList throws here or at gvList.length(), and the outer
				// catch handles it.
				int listCount = list.length();
				for (int listIdex = 0; listIdex < listCount; listIdex++) {
					GroupContact groupContact = new GroupContact();
					JSONObject result_list = list.optJSONObject(listIdex);
					groupContact.setGroupId(result_list.optString("groupId"));
					groupContact.setNickname(result_list.optString("name"));
					// Mappings are inverted in places: adrBookStatus "0" sets the address-book
					// flag true, while nameStatus sets its flag for anything except "0".
					groupContact.setAddressBook("0".equals(result_list.optString("adrBookStatus")));
					groupContact.setNamestatus(!"0".equals(result_list.optString("nameStatus")));
					groupContact.setMaxNumber(result_list.optInt("maxUsers"));
					groupContact.setGroupType(CommonUtils.getGroupType(result_list.optString("groupType")));
					groupContact.setImagePath(result_list.optString("portraitUrl"));
					// Mark "A" sets the local flag, and msgRendSwitch "1" in any letter case turns
					// the message switch on.
					groupContact.setLocal("A".equals(result_list.optString("mark")));
					groupContact.setMsgswitch("1".equalsIgnoreCase(result_list.optString("msgRendSwitch")));
					
					groupList.add(groupContact);
				}
				
				boolean insertResult = groupDao.insertGroupList(groupList);
				
				// Processed after the insert, so the gversion updates address rows by groupId that
				// insertGroupList has just written.
				JSONArray  gvList = jsonObject.optJSONArray("gvList");
				
				int gvListCount = gvList.length();
				for (int listIdex = 0; listIdex < gvListCount; listIdex++) {
					JSONObject gvListJson = gvList.optJSONObject(listIdex);
					String groupId =gvListJson.optString("groupId");
					String version = gvListJson.optString("gversion");
					groupDao.updateGroupByColumnName(groupId, "gversion", version);
				}
				// Failures of the gversion updates do not affect the returned value.
				result = insertResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void eventMessage(int majorType, int eventType, int cmdType, String obj1, Object obj2, boolean obj3) {
		// cmdType 5 with a SyncBean starts the full login sync and the user-settings sync; 7 stops
		// every running sync; 9 with a connect state may start a sync from server versions.
		if (5 == cmdType && obj2 instanceof SyncBean) {
			PALog.i("syncTrace", "登陆成功拉取");
			loginSync((SyncBean) obj2);
			syncUserSet();
		} else if (7 == cmdType) {
			IMDataSyncController.getInstance().stopAll();
		} else if (9 == cmdType && obj2 instanceof IMConnectState) {
			IMConnectState imConnectionState = (IMConnectState) obj2;
			switch (imConnectionState.getType()) {
				// Only state type 12 is handled. Its message is JSON whose body.mapOfv carries the
				// version numbers, and any other type is ignored.
				case 12:
					PALog.i("syncTrace","持续登录成功，拉取同步："+imConnectionState.getMsg());
					String json = imConnectionState.getMsg();
					if (!TextUtils.isEmpty(json)) {
						try {
							JSONObject json_obj = new JSONObject(json);
							PALog.i("syncTrace"," json Object:"+json_obj);
							// A missing code counts as 0, so only an explicit 200 leads to a sync.
							int code = json_obj.optInt("code", 0);
							if (200 == code) {
								JSONObject body = json_obj.optJSONObject("body");
								PALog.d(TAG, "body:" + body);
								// getJSONObject throws JSONException when mapOfv is absent, so
								// that case ends in the catch block and no sync starts.
								JSONObject mapOfv = body.getJSONObject("mapOfv");
								if(mapOfv!=null){
									
									// Each version missing from mapOfv is set to -1; k8 is not
									// read on this path.
									SyncBean syncBean = new SyncBean();
									syncBean.setK1(mapOfv.optLong("k1", -1));
									syncBean.setK2(mapOfv.optLong("k2", -1));
									syncBean.setK3(mapOfv.optLong("k3", -1));
									syncBean.setK4(mapOfv.optLong("k4", -1));
									syncBean.setK5(mapOfv.optLong("k5", -1));
									syncBean.setK6(mapOfv.optLong("k6", -1));
									syncBean.setK7(mapOfv.optLong("k7", -1));
									syncBean.setK9(mapOfv.optLong("k9", -1));
									syncBean.setK10(mapOfv.optLong("k10", -1));
									syncBean.setCv(mapOfv.optLong("cv", -1));
									
									// Reuses the fresh-login route, so the controller receives the
									// same twelve-slot version array.
									loginSync(syncBean);
								}else{
									PALog.e(TAG,"同步联系人失败！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							PALog.e(TAG, "error:" + e.getMessage());
						}

					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 直接从服务器获取同步数据
	 */
	public void loadNetSync() {
		// Asks the controller to pull every type from the server; the results take the same
		// handlerSyncResult path as login syncs.
		IMDataSyncController.getInstance().syncNetAll(new IMDataSyncListener() {
			@Override
			public boolean onIMDataSyncResult(IMDataSyncType syncType, String result, int code, boolean isSync) {
				return handlerSyncResult(syncType, result, code, isSync);
			}
		});
	}
	
	public void syncLocalAll(){
		// The local-sync counterpart of loadNetSync, with results also routed through
		// handlerSyncResult.
		IMDataSyncController.getInstance().syncLocalAll(new IMDataSyncListener() {
			@Override
			public boolean onIMDataSyncResult(IMDataSyncType syncType, String result, int code, boolean isSync) {
				return handlerSyncResult(syncType, result, code, isSync);
			}
		});
	}
	
	/**
	 * Delegates to the shared IMDataSyncProgress instance, the same object that onUpdate advances.
	 */
	public boolean isShowProgress() {
		return IMDataSyncProgress.getInstance().isShowProgress();
	}

	public synchronized void addListener(IDataSyncListener listener) {
		mListeners.add(listener);
		// Calling onUpdate at once advances progress and notifies the new listener together with
		// every existing one.
		onUpdate();
	}

	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public synchronized void removeListener(IDataSyncListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Runs once for each sync result and for each registration. Progress is updated before any
	 * listener runs, so listeners can read the new value through getSyncProgress.
	 */
	private synchronized void onUpdate() {
		IMDataSyncProgress.getInstance().updateProgress();
		for (IDataSyncListener listener : mListeners) {
			if (listener != null) {
				listener.onUpdate();
			}
		}
	}

	/**
	 * Callback with no arguments; implementers read state such as getSyncProgress or
	 * isShowProgress when it fires.
	 */
	public interface IDataSyncListener {
		void onUpdate();
	}
}
