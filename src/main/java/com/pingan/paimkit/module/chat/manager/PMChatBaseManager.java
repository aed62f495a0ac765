/*
 * Keeps one process-wide chat manager that caches chat sessions by JID, sends outgoing messages
 * through an upload-or-send path, stores messages through BaseProcessing and DAO helpers, and
 * turns IM client events into database updates, broadcasts and session callbacks. Sessions come
 * from createChatSession, which also sets the static INDEX suffix. That suffix is part of every
 * cache key and decides which incoming messages reach a session, so later lookups and dispatch
 * depend on the last index passed. Events arrive through eventMessage, which notifies the
 * registered listeners, broadcasts a CommandMessage, starts media downloads and then hands the
 * event to the cached session through processingTheMessage. The message expiry window is read from
 * shared preferences when a session is created and is refreshed from the server by syncConfig.
 */
package com.pingan.paimkit.module.chat.manager;

import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.connect.processor.MessageFilter;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustomHide;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTietu;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.chatsession.FriendChatSession;
import com.pingan.paimkit.module.chat.chatsession.GroupChatSession;
import com.pingan.paimkit.module.chat.chatsession.PublicChatSession;
import com.pingan.paimkit.module.chat.dao.ChatDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.http.ChatHttpManager;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.listener.MessageRecallListener;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.chat.processing.ChatProcessing;
import com.pingan.paimkit.module.chat.processing.GroupProcessing;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;
import com.pingan.paimkit.module.custom.PMChatCustomHideMsgManager;
import com.pingan.paimkit.module.datasysnc.bean.SyncBean;
import com.pingan.paimkit.plugins.iobs.IobsResponse;
import com.pingan.paimkit.plugins.iobs.listener.IobsResultListener;
import com.pingan.paimkit.plugins.iobs.manager.IobsDownloadManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the BaseManager eventMessage hook, and every CommandMessage broadcast in this class
 * goes through the inherited sendNotifiMessage.
 */
public class PMChatBaseManager extends BaseManager {

	/**
	 * Volatile so that the double-checked lock in getInstace publishes a fully built instance to
	 * threads that skip the synchronized block.
	 */
	private static volatile PMChatBaseManager s_chat_mamager;

	/**
	 * Session cache keyed by JID, or by JID plus the INDEX suffix when one is set; for example
	 * "g1@host" with index "t7" is stored as "g1@hostt7". Writers synchronize on the map itself.
	 */
	private final Map<String, BaseChatSession> mChatMap = new HashMap<String, BaseChatSession>(1);

	/**
	 * Static, so every instance shares it. Each three-argument createChatSession call overwrites
	 * it (the two-argument form passes ""), and delIndex clears it; getSession and
	 * processingTheMessage read it.
	 */
	public static String INDEX="";
	/**
	 * Expiry window in milliseconds, used by deleteMessageOutTime. It stays 0 until the first
	 * createChatSession call reads the preference.
	 */
	private long effectivetime;

	/**
	 * An instance built with this constructor has its own session cache, separate from the one
	 * returned by getInstace.
	 */
	public PMChatBaseManager(IBaseProcessor iBaseProcessor) {
		super(iBaseProcessor);
	}
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static PMChatBaseManager getInstace() {
		if (null == s_chat_mamager) {
			synchronized (PMChatBaseManager.class) {
				if (null == s_chat_mamager) {
					s_chat_mamager = new PMChatBaseManager(new BaseProcessor());
				}
			}
		}
		return s_chat_mamager;
	}

	/**
	 * Derives the session type from the JID's domain and delegates with an empty index. For
	 * example, a domain equal to the conference host gives "room", and a domain that matches none
	 * of the three known hosts gives "private".
	 */
	public BaseChatSession createChatSession(String jid){
        BaseChatSession session = null;
        String server = JidManipulator.Factory.create().getServerName(jid);
        // A JID with no server part returns null, and nothing is cached.
        if (!TextUtils.isEmpty(server)) {
            String type;
            if (server.equals(PMDataManager.getInstance().getConferenceHost())) {
                type = "room";
            } else if (server.equals(PMDataManager.getInstance().getServerName())) {
                type = "friends";
            }else if (server.equals(PMDataManager.getInstance().getPublicSpaceName())) {
                type = "public";
            }else {
                // The overload maps "private" back onto the user server after rewriting the JID
                // with CommonUtils.getChatTableName.
                type = "private";
            }
            session = createChatSession(jid,type);
        }
        return session;
    }
	
	public BaseChatSession createChatSession(String jid , String type ) {
		return createChatSession(jid , type ,"");
	}
	
	/**
	 * Resolves the server for the type, completes the JID, refreshes the expiry window, then
	 * returns the cached session for jid + index or builds and caches a new one.
	 */
	public BaseChatSession createChatSession(String jid , String type , String index) {
		// Set before the lookup so the key carries the new suffix. Because the field is static,
		// this also changes getSession and message dispatch for every other caller.
		INDEX=index;
		String server = null;
		if ("room".equals(type) || "secret".equals(type)) {
			server = PMDataManager.getInstance().getConferenceHost();
		}else if("public".equals(type)){
			server = PMDataManager.getInstance().getPublicSpaceName();
		}else if("private".equals(type)){
			server = PMDataManager.getInstance().getServerName();
			// Only the "private" type rewrites the JID, and it does so before the isJid check
			// below, so the domain is appended to the rewritten value.
			jid= CommonUtils.getChatTableName(jid);
		}else {
			server = PMDataManager.getInstance().getServerName();
		}
		
		 // A bare name gets the resolved server appended; for example "bob" with type "room"
		 // becomes "bob@" plus the conference host.
		 if (!JidManipulator.Factory.create().isJid(jid)) {
			jid = jid + "@" + server;
		}
		try {
			// Re-read on every call, so a value stored by syncConfig takes effect at the next
			// session creation. The default "86400" becomes 86400 * 1000 = 86,400,000 ms. A
			// non-String value or an unparsable one is caught and leaves the previous value in
			// place.
			String limit = (String) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "set_sp", SharedPreferencesUtil.getChatLimitTimeKey(), "86400");
			effectivetime = Long.parseLong(limit) * 1000l;
			PALog.i("limitTrace","当前限时阀值"+effectivetime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		BaseChatSession session = null;
		synchronized (mChatMap) {
			// On a cache hit the session is returned unchanged, so a different type passed for an
			// existing key has no effect.
			session = mChatMap.get(jid + INDEX);
			if (null != session) {
				return session;
			}
		}

	    // The session class follows the server, not the type name: "room" and "secret" both give
	    // GroupChatSession, "private" and unknown types give FriendChatSession, and only
	    // PublicChatSession is built without the type.
	    if (server.equals(PMDataManager.getInstance().getConferenceHost())) {
		    session = new GroupChatSession(jid,type, this);
		} else if (server.equals(PMDataManager.getInstance().getServerName())) {
			session = new FriendChatSession(jid,type, this);
		} else if (server.equals(PMDataManager.getInstance().getPublicSpaceName())) {
			session = new PublicChatSession(jid, this);
		}

		synchronized (mChatMap) {
			// Stored under the same jid + INDEX key that the lookup above used.
			mChatMap.put(jid + INDEX, session);
		}

		return session;
	}

	/**
	 * 删除一个聊天会话
	 * 
	 * @param jid
	 * @return
	 */
	public boolean removeChatSession(String jid) {
		// Removes only the exact key given, with no INDEX appended, so a session cached under a
		// suffixed key needs that full key. A null or empty JID returns false.
		boolean isRemove = false;
		if (!TextUtils.isEmpty(jid)) {
			synchronized (mChatMap) {
				BaseChatSession uc = mChatMap.remove(jid);
				if (null != uc) {
					isRemove = true;
				}
			}
		}
		return isRemove;
	}

	/**
	 * Finds the key by identity (==) rather than equals, and removes the first entry that holds
	 * this exact session object.
	 */
	public boolean removeChatSession(BaseChatSession chatSession) {
		boolean isRemove = false;
		String key = null;
		synchronized (mChatMap) {
			Set<String> resultFriendJids = mChatMap.keySet();
			if (!resultFriendJids.isEmpty()) {
				Iterator<String> iterator = resultFriendJids.iterator();
				while (iterator.hasNext()) {
					key = iterator.next();
					BaseChatSession uc = mChatMap.get(key);
					if (uc == chatSession) {
						break;
					}
					// Cleared after each mismatch, so after the loop key is non-null only when a
					// match caused the break.
					key = null;
				}
				if (!TextUtils.isEmpty(key)) {
					mChatMap.remove(key);
					isRemove = true;
				}
			}
		}
		return isRemove;
	}
	
	/**
	 * 发送自定义隐藏消息
	 * @param message
	 */
	public void sendCustomChatMsgHide(ChatMessageCustomHide message){
		// Records the message in the custom hide-message store, then sends it directly. It skips
		// the upload branch and also the insertOrUpdateMessage and broadcast steps that
		// sendChatMessage performs.
		PMChatCustomHideMsgManager.getInstance().insertCustomHideMessage(message);
		sendChatMessageToServer(message);
	}

	private static final String TAG = PMChatBaseManager.class.getSimpleName();
	/**
	 * 发送自定义隐藏消息
	 * @param msgTo
	 * @param bodyContent
	 * @param type
	 */
	public void sendCustomChatMsgHide(String msgTo,String bodyContent,String type){
		// Both guards log and return without building or sending anything.
		if (TextUtils.isEmpty(bodyContent) || TextUtils.isEmpty(msgTo)){
			PALog.e(TAG,"send custom chat msg hide fail,content or toJid is empty");
			return;
		}
		JidManipulator jidFactory = JidManipulator.Factory.create();
		// Requires a full JID such as "user@host". A bare name has no server part and is rejected
		// here.
		String serverName = jidFactory.getServerName(msgTo);
		if (TextUtils.isEmpty(serverName)){
			PALog.e(TAG,"send custom chat msg hide fail,jid is error,there is no server name,see ChatUtil.getJidByUserName");
			return;
		}
		ChatMessageCustomHide message = new ChatMessageCustomHide(bodyContent);
		// The subtype is set only when type is non-empty; otherwise the message keeps whatever
		// ChatMessageCustomHide sets by default.
		if(!TextUtils.isEmpty(type)){
			message.setSubType(type);
		}
		// Fills a fresh packet ID, the sender and receiver, the send direction, the sending state
		// and the local creation time before handing off.
		message.setMsgPacketId(ChatUtil.getChatPacketId());
		message.setMsgTo(msgTo);
		message.setMsgFrom(PMDataManager.getInstance().getJid());
		message.setMsgProto(BaseChatMessage.MsgProto.PROTO_SEND);
		message.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SENDING);
		message.setMsgCreateCST(System.currentTimeMillis());
		message.setUserName(jidFactory.getUsername(msgTo));
		message.setChatType(CommonUtils.getChatType(msgTo));
		sendCustomChatMsgHide(message);
	}

	/**
	 * Never replaces an existing entry: a duplicate key returns false. The key is used exactly as
	 * given, without INDEX.
	 */
	public boolean addChatSession(String jid, BaseChatSession chatSession) {
		boolean isAdd = false;
		synchronized (mChatMap) {
			BaseChatSession uc = mChatMap.get(jid);
			if (null == uc) {
				mChatMap.put(jid, chatSession);
				isAdd = true;
			}
		}
		return isAdd;
	}
	
	/**
	 * Returns "" when no session is cached for the JID. Many methods below pass this value to
	 * CommonUtils.getChatTableName to build the table name.
	 */
	public String getmChatType(String jid) {
		BaseChatSession instace = getSession(jid);
		return instace!=null?instace.getmChatType():"";
	}
	
	public BaseChatSession getSession(String originJid) {
		// Appends the current INDEX, so the same JID can resolve to a different session, or to
		// none, after INDEX changes.
		return mChatMap.get(originJid + INDEX);
	}

	public int getFirstUnreadMsgId(String username){
		BaseProcessing baseProcessing  =new BaseProcessing();
		return baseProcessing.getFirstUnreadMsgId(username);
	}
	

	/**
	 * Order: set the group member ID, send (or start the upload), store under the session JID,
	 * then broadcast. The broadcast carries the message object as it is after these steps.
	 */
	public void sendChatMessage(final BaseChatMessage chatMsg) {
		if (chatMsg.isGroupChat()) {
			// In group chats the member ID is the sender's JID.
			chatMsg.setMsgMemberId(chatMsg.getMsgFrom());
		}
		sendChatMessageToServers(chatMsg);
		insertOrUpdateMessage(chatMsg.getChatSessionJid(), chatMsg);
		CommandMessage cMessage = new CommandMessage(1, chatMsg, true);
		sendNotifiMessage(cMessage);
	}

	/**
	 * The same store-and-broadcast steps as sendChatMessage, without sending to the server.
	 */
	public void insertMessageOnly(BaseChatMessage chatMsg){
		if (chatMsg.isGroupChat()) {
			chatMsg.setMsgMemberId(chatMsg.getMsgFrom());
		}
		insertOrUpdateMessage(chatMsg.getChatSessionJid(), chatMsg);
		CommandMessage cMessage = new CommandMessage(1, chatMsg, true);
		sendNotifiMessage(cMessage);
	}
	
	public void insertMessage(BaseChatMessage chatMsg){
		// Stored under the session username rather than the session JID, and the group member ID
		// is not set.
		insertOrUpdateMessage(chatMsg.getChatSessionUsername(), chatMsg);
		CommandMessage cMessage = new CommandMessage(1, chatMsg, true);
		sendNotifiMessage(cMessage);
	}
	
	public void resendChatMessage(final BaseChatMessage chatMsg) {
		// Rewrites the stored row keyed by the recipient, then sends again through the same
		// upload-or-send path.
		updateMessageAll(chatMsg.getMsgTo(), chatMsg);
		sendChatMessageToServers(chatMsg);
	}

	public void sendChatMessageToServers(BaseChatMessage chatMsg) {
		int contentType = chatMsg.getMsgContentType();
		// content types 1, 2 and 3 carry a file that has to be uploaded first
		if (BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE == contentType
				|| BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO == contentType
				|| BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO == contentType) {
			// Assumes every message with these content types is a ChatMessageNetData; any other
			// class would throw ClassCastException.
			ChatMessageNetData promsgNetData = (ChatMessageNetData) chatMsg;
			String path = promsgNetData.getmLocalPath();
			String urlPath = promsgNetData.getmUrlPath();
			// A local path with no URL starts an upload. A URL that is already present marks the
			// message with setIsUpload(1) and sends it. With neither set, nothing is sent.
			if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(urlPath)) {
				HttpUploadOrDownload load = new HttpUploadOrDownload(this);
				load.uploadHttpFileByType(path, contentType, promsgNetData);
			} else if (!TextUtils.isEmpty(urlPath)){
				chatMsg.setIsUpload(1);
				sendChatMessageToServer(chatMsg);
			}
		} else {
			sendChatMessageToServer(chatMsg);
		}
	}
	
	
	public void reDownloadChatMessage(BaseChatMessage chatMsg) {
		// Rewrites the stored row keyed by the sender before starting the download.
		updateMessageAll(chatMsg.getMsgFrom(), chatMsg);
		int contentType = chatMsg.getMsgContentType();
		// Stays "" for content types other than the three file types and tietu.
		String urlpath = "";
		if ((BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE == contentType
				|| BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO == contentType
				|| BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO == contentType)) {
			urlpath = ((ChatMessageNetData) chatMsg).getmUrlPath();
		}else if(BaseChatMessage.MsgContentType.CONTENT_TYPE_TIETU == contentType){
			urlpath = ((ChatMessageTietu) chatMsg).getUrl();
		}
		HttpUploadOrDownload load = new HttpUploadOrDownload(this);
		// The final cast requires chatMsg to be a ChatMessageNetData whatever its content type.
		load.downloadHttpFileByType(urlpath, contentType,(ChatMessageNetData) chatMsg);
	}

	
	public void downloadTieTuMessage(BaseChatMessage chatMsg){
		// Unlike reDownloadChatMessage, this passes the fixed content type 6 rather than the
		// message's own type.
		updateMessageAll(chatMsg.getMsgFrom(), chatMsg);
		ChatMessageTietu chatMessageTietu = (ChatMessageTietu) chatMsg;
		HttpUploadOrDownload load = new HttpUploadOrDownload(this);
		load.downloadHttpFileByType(chatMessageTietu.getUrl(), 6,chatMessageTietu);
	}

    public boolean insertOrUpdateMessage(String toJid, BaseChatMessage chatMsg) {
        BaseProcessing baseProcessing = new BaseProcessing();
        // Whether the row is inserted or updated is decided inside BaseProcessing.insertMessage;
        // this method only passes the result through.
        boolean flag = baseProcessing.insertMessage(toJid, chatMsg);
        return flag;
    }

    public List<BaseChatMessage> getMessageList(String username, int num, Long msgCst,boolean equals) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getMessageList(username, num, msgCst,equals);
    }

    public boolean updateMessageStateRead(String username, List<String> msgIds) {
        BaseProcessing baseProcessing = new BaseProcessing();
        // The broadcast goes out before the database update and carries an empty text message
        // whose only field set is the recipient username.
        BaseChatMessage msg = new ChatMessageText();
        msg.setMsgTo(username);
        CommandMessage cMessage = new CommandMessage(2,msg);
        sendNotifiMessage(cMessage);
        return baseProcessing.updateMessageStateRead(username, msgIds);
    }

    public List<BaseChatMessage> searchChatMsg(String username, String rep) {
        ChatProcessing processing = new ChatProcessing();
        // The table name depends on the cached session's type, so the result depends on whether a
        // session is open for this username.
        return processing.searchChatMsg(CommonUtils.getChatTableName(getmChatType(username), username), rep);
    }

    public boolean deleteChatMessage(String username, String packetid) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.logicallyDelete(username, packetid);
    }

	public void updateReplySourceMsg(String tableName, String packetid) {
		// Strips the domain first, so callers can pass either a JID or a bare name.
		tableName = JidManipulator.Factory.create().getUsername(tableName);
		BaseProcessing processing = new BaseProcessing();
		processing.updateReplySourceMsg(CommonUtils.getChatTableName(getmChatType(tableName), tableName), packetid);
	}

    public boolean deleteAllChatMessage(String username, String chatType) {

        BaseProcessing baseProcessing = new BaseProcessing();
		// The delete is logical, and the session is told only when it succeeds.
		boolean flag = baseProcessing.logicallyDeleteAll(username);

        if (flag){
            String jid;
            // Rebuilds the JID from the chat type; for example "alice" with "friends" becomes
            // "alice@" plus the user server. Any type other than "friends" or "public" uses the
            // conference host.
            if("friends".equals(chatType)){
                String host = PMDataManager.getInstance().getServerName();
                jid = username+"@"+host;
            }else if("public".equals(chatType)){
            	
            	String host = PMDataManager.getInstance().getPublicSpaceName();
            	jid = username+"@"+host;
			}
            else{
                String host = PMDataManager.getInstance().getConferenceHost();
                jid = username+"@"+host;
            }
            // The null packet ID and null message reach a session only if the rebuilt JID is a
            // cache key.
            processingTheMessage(jid, BaseChatSession.MSG_CLEAR, null,
                    null, flag);

        }

        return flag;
    }

    /**
     * Any exception is logged and reported as false, so a failed database write never reaches the
     * caller as an exception.
     */
    public boolean updateMessageState(String tablename, String packetid, int state, long msgCst) {
        boolean flag = false;
        try {
            BaseProcessing baseProcessing = new BaseProcessing();
            flag = baseProcessing.updateMsgState(tablename, packetid, state, msgCst);
        } catch (Exception e) {
        	PALog.e("DB", e.getMessage());
        }
        return flag;
    }

    public boolean updateMessageState(String tablename, String packetid, int state) {
    	boolean flag = false;
    	try {
    		BaseProcessing baseProcessing = new BaseProcessing();
    		flag = baseProcessing.updateMsgState(tablename, packetid, state);
    	} catch (Exception e) {
    		PALog.e("DB", e.getMessage());
    	}
    	return flag;
    }

    public void updateAllMessageState() {
         // Does nothing when no user is logged in.
         if (TextUtils.isEmpty(PMDataManager.getInstance().getUsername())) {
			return;
		}

        BaseProcessing baseProcessing = new BaseProcessing();
        baseProcessing.updateAllMessageState();
    }

    public boolean updateMessageUpload(String chatMsgTableName, String packetid, int state) {
        BaseProcessing baseProcessing = new BaseProcessing();
        // Broadcasts the packet ID before the upload state is written.
        CommandMessage cMessage = new CommandMessage(2,packetid);
        sendNotifiMessage(cMessage);
        return baseProcessing.updateMsgUploadState(chatMsgTableName, packetid, state);
    }

    public boolean updateMessageAll(String username, BaseChatMessage msg) {
        BaseProcessing baseProcessing = new BaseProcessing();
        // Builds the table name from the cached session type, unlike updateDownloadMessage, which
        // uses its argument directly.
        String tableName = CommonUtils.getChatTableName(getmChatType(username), username);
        return  baseProcessing.updateMessageAll(tableName, msg);
    }
    
	public boolean updateMessageForVoice(String username, BaseChatMessage msg) {
		BaseProcessing baseProcessing = new BaseProcessing();
		String tableName = CommonUtils.getChatTableName(getmChatType(username), username);
		return baseProcessing.updateMessageForVoice(tableName, msg);
	}

    public boolean updateDownloadMessage(String username, BaseChatMessage msg) {
        BaseProcessing baseProcessing = new BaseProcessing();
        // The username is passed to BaseProcessing as the table name as it is, with no
        // getChatTableName conversion.
        return baseProcessing.updateMessageAll(username, msg);
    }

    
    public GroupContact getGroupInfo(String roomIdWithDomain) {
        GroupProcessing groupProcessing = new GroupProcessing();
        return groupProcessing.getGroupInfo(roomIdWithDomain);
    }

    public FriendsContact getFriendInfo(String friendName) {
       return new FriendsDao(PMDataManager.defaultDbHelper()).getUserInfoByUsername(friendName);
	}
    

    public GroupMemberContact getGroupMemberInfo(String roomIdWithDomain, String memberId) {
        GroupMemeberDao groupMemeberDao = new GroupMemeberDao(PMDataManager.defaultDbHelper());
        GroupMemberContact memberContact = groupMemeberDao.getGroupMember(roomIdWithDomain, memberId, true);
        return memberContact;
    }

    public int getLastMesssageId(String username) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getLastMesssageId(username);
    }

    public PublicAccountContact queryPublicAccountInfo(String username) {
        return new PublicAccountDao(PMDataManager.defaultDbHelper()).getPublicAccount(username);
    }

    public BaseChatMessage getLastMsgSortByCST(String tableName) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getLastMsgSortByCST(tableName);
    }

    public String getChatBackground(String tableName) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getChatBackground(CommonUtils.getChatTableName(getmChatType(tableName), tableName));
    }

    public String getDraft(String tableName) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getDraft(CommonUtils.getChatTableName(getmChatType(tableName), tableName));
    }

    public List<BaseChatMessage> getMessageListById(String tableName, int num, boolean equal) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getMessageListById(tableName, num, equal);
    }

    public List<BaseChatMessage> getMessageListByCST(String tablename, long msgCST, boolean equal){
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getMessageListByCST(tablename, msgCST, equal);
    }

    /**
     * Writes and broadcasts only when the draft really changes; it returns false when nothing
     * changed and otherwise returns the result of the database write.
     */
    public boolean setDraft(String username, String draft) {
        BaseProcessing baseProcessing = new BaseProcessing();
        String tableName = CommonUtils.getChatTableName(getmChatType(username), username);

        String oldDraft = baseProcessing.getDraft(tableName);
        boolean oldIsEmpty = TextUtils.isEmpty(oldDraft);
        boolean isEmpty = TextUtils.isEmpty(draft);
        boolean iSetDraft = false;
        // null and "" count as equal. Old null and new "" skip the write, old "hi" and new "hi"
        // skip it, and old "hi" and new "" write and broadcast.
        if ((oldIsEmpty && isEmpty)
                || (oldDraft != null && draft != null &&  oldDraft.equals(draft))) {
            iSetDraft = false;
        } else {
            boolean flag =  baseProcessing.setDraft(tableName, draft);
            iSetDraft = flag;
            CommandMessage cMessage = new CommandMessage(4, null);
            sendNotifiMessage(cMessage);
        }
        return iSetDraft;
    }

    public ChatSetting getChatSetting(String chatUserName) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getChatSetting(CommonUtils.getChatTableName(getmChatType(chatUserName), chatUserName));
    }

    public boolean getStick(String chatUserName) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getStick(CommonUtils.getChatTableName(getmChatType(chatUserName), chatUserName));
    }

    public boolean setStick(String chatUserName, boolean isStick) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.setStick(CommonUtils.getChatTableName(getmChatType(chatUserName), chatUserName), isStick);
    }

	/**
	 * Same table resolution as the boolean setStick, but the outcome goes to the listener and
	 * nothing is returned.
	 */
	public void setStick(String chatUserName, boolean isStick,
			GroupListener listener) {
		BaseProcessing baseProcessing = new BaseProcessing();
		baseProcessing.setStick(
				CommonUtils.getChatTableName(getmChatType(chatUserName),
						chatUserName), isStick, listener);
	}

    public boolean setChatBackground(String tableName, String path) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.setChatBackground(CommonUtils.getChatTableName(getmChatType(tableName), tableName), path);
    }

    /**
     * Dispatches IM client events by eventType. Case 1 handles received messages, 2 a send
     * success, 3 and 4 a send failure, 5 and 9 a config resync, and 7 a state reset. Any other
     * value is ignored.
     */
    @Override
    protected void eventMessage(int IMClientId, int sessionId, int eventType,
                                String jid, Object body, boolean isSuccess) {

        // Only case 1 assigns msgType, and only just before dispatch.
        int msgType = 0;
        switch (eventType) {
            case 1:
                if(body instanceof BaseChatMessage){
                    BaseChatMessage msg = (BaseChatMessage) body;
                    int contentType = msg.getMsgContentType();
                    // VOIP messages and notices with the five live commands are skipped
                    // completely: no listener call, broadcast, download or session dispatch. The
                    // instanceof check comes first, so the ChatMessageNotice casts are safe.
                    if((BaseChatMessage.MsgContentType.CONTENT_TYPE_VOIP == contentType) || (body instanceof ChatMessageNotice && ((ChatMessageNotice) body).getmCommand()!=null &&
                            BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE == contentType && (
                            ((ChatMessageNotice)body).getmCommand().equals("LIVE_NEW_NOTICE") ||
                            ((ChatMessageNotice)body).getmCommand().equals("INTERACT_NEW_MSG") ||
                            ((ChatMessageNotice)body).getmCommand().equals("ANCHOR_NEW_MSG") ||
                            ((ChatMessageNotice)body).getmCommand().equals("LIVE_NEW_ANCHOR")||
                            ((ChatMessageNotice)body).getmCommand().equals("LIVE_DISABLED")
                            ))){
                        // live messages are not dispatched here
                    }else if (body instanceof ChatMessageNotice && "ADD_ROSTER".equals(((ChatMessageNotice) body).getmCommand())){
                        // roster notices are not dispatched here
                    }else {

                        try {
                            // Listeners are called only when an access token is present. Their
                            // exceptions are logged, so the broadcast and dispatch below still
                            // run.
                            if(!TextUtils.isEmpty(IMClientConfig.getInstance().getAccesstoken())){
                                notification(jid, msg);
                            }
                        }catch (Exception e){
                            PALog.e("chatbaseManager", e.getMessage());
                        }

                        if(msg instanceof ChatMessageMeetingNotice){
                            // A meeting notice flagged NOT_TO_DB is broadcast and dispatched with
                            // isSuccess false, whatever the caller reported.
                            if(((ChatMessageMeetingNotice) msg).getDbType() == ChatMessageNotice.NOT_TO_DB){
                                isSuccess = false;
                            }
                        }

                        CommandMessage chatNMessage = new CommandMessage(1,msg,isSuccess);
                        sendNotifiMessage(chatNMessage);

                        int contentType_type = msg.getMsgContentType();

                        // Only audio and video start a download automatically; images are left for
                        // reDownloadChatMessage.
                        if (BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO == contentType_type
                                || BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO == contentType_type) {
                            ChatMessageNetData dbMessage = (ChatMessageNetData) msg;
                            String urlPath = dbMessage.getmUrlPath();
                            HttpUploadOrDownload load = new HttpUploadOrDownload(this);
                            load.downloadHttpFileByType(urlPath,contentType_type, dbMessage);
                        }
                        // Fetches a replied-to voice file if one is needed, with no listener to
                        // notify.
                        downLoadReplyFile(msg,null);
                        PALog.d("test", "收到消息  to："
                                + msg.getMsgTo() + "  form:" + msg.getMsgFrom()+" --- "+jid );
                        // Replaces the incoming jid with the message's session JID so that
                        // dispatch uses the same form as the cache keys.
                        jid = msg.getChatSessionJid();
                        // Defaults to a receive event; RECALL_MSG makes it a recall and
                        // PUBLIC_RECALL_MSG a delete.
                        int eventTypePraise = BaseChatSession.MSG_RECEIV;
                        if (msg instanceof ChatMessageNotice) {
                            String command = ((ChatMessageNotice) msg).getmCommand();
                            if ("RECALL_MSG".equals(command)) {
                                eventTypePraise = BaseChatSession.MSG_RECALL;
                            }else if ("PUBLIC_RECALL_MSG".equals(command)){
								eventTypePraise = BaseChatSession.MSG_DELETE;
							}
                        }
                        // Checked last, so a meeting notice becomes a meeting receive event
                        // whatever its notice command chose.
                        if (msg instanceof ChatMessageMeetingNotice){
                            eventTypePraise = BaseChatSession.MSG_RECEIV_MEETING;
                        }
                        msgType = eventTypePraise;
                        processingTheMessage(jid, msgType,
                                msg.getMsgPacketId(), msg, isSuccess);
                    }
                }else if(body instanceof String){
                    // Any other String body is ignored.
                    if("update_ui".equals((String) body)){
                        CommandMessage cm = new CommandMessage(4, "update",true);
                        sendNotifiMessage(cm);
                    }
                }
                break;
            case 2:
                if(body instanceof BaseChatMessage){
                    // The session JID doubles as the table name for the state update, and the
                    // original creation time is passed with it.
                    BaseChatMessage msg = (BaseChatMessage) body;
                    String packetId = msg.getMsgPacketId();
                    jid = msg.getChatSessionJid();
                    PALog.e("forward",System.currentTimeMillis() + "set true before");

                    processingTheMessage(jid, BaseChatSession.MSG_SEND_SUCCES,packetId, msg, true);
                    updateMessageState(jid, packetId, BaseChatMessage.MsgState.MSG_STATE_SEND_SUCCESSFUL, msg.getMsgCreateCST());

                }

                break;
            case 3:
            // Both event types are handled identically, as a send failure.
            case 4:

                if(body instanceof BaseChatMessage){
                    BaseChatMessage failedMsg = (BaseChatMessage) body;
                    String packetId = failedMsg.getMsgPacketId();
                    jid = failedMsg.getChatSessionJid();

                    processingTheMessage(jid, BaseChatSession.MSG_SEND_FAILURE, packetId, failedMsg, true);
                    updateMessageState(jid, packetId, BaseChatMessage.MsgState.MSG_STATE_FAILED);
                }
                break;
            case 5:
                // Only a SyncBean body triggers the resync.
                if(body instanceof SyncBean){
                    PALog.i("limitTrace","OTP登陆同步");
                    syncConfig();
                }
                break;
                
            case 7:
                // Resets the stored message states, clears the MessageFilter cache and drops all
                // conversation listeners. The session cache and INDEX are left as they are.
                updateAllMessageState();
                MessageFilter.getInstance().resetCache();
                PMConversationManager.getInstance().removeAllListener();
                break;
            case 9:
            	if(body instanceof IMConnectState){
            		int type = ((IMConnectState) body).getType();
					// Only connect-state type 12 triggers the resync.
					if(12 == type){
					    PALog.i("limitTrace","持续登陆同步");
					    syncConfig();
					}
            	}
                break;

        }
    }

    /**
     * Called on each download progress step as well as on success or failure, so implementations
     * can run many times for one message.
     */
    public interface ReplyDownloadStateListener{
        void notify(BaseChatMessage chatMsg);
    }
    /**
     * Used with a null listener from eventMessage. When it starts a download, each callback
     * updates the source message's load state, notifies the listener if one is set, and rewrites
     * the stored row keyed by the sender.
     */
    public void downLoadReplyFile(final BaseChatMessage chatMsg , final ReplyDownloadStateListener replyDownloadStateListener) {
        // a replied-to voice message (content type 2) without a usable local file is fetched again
        if ( chatMsg != null && chatMsg.getSourceMessage()!=null
                && chatMsg.getSourceMessage().getSourceMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO
                && (TextUtils.isEmpty(chatMsg.getSourceMessage().getSourceMsgFileLocalPath()) ||
                !FileUtil.isFile(chatMsg.getSourceMessage().getSourceMsgFileLocalPath()))
                ){
            // The source body is the download key, so without it nothing is fetched and the state
            // is left unchanged.
            if (!TextUtils.isEmpty(chatMsg.getSourceMessage().getSourceMsgBody())){
                PALog.i("replyMsg","下载回复消息中携带的语音"+chatMsg.getSourceMessage().getSourceMsgBody());
                IobsDownloadManager.getInstace().downloadFile(chatMsg.getSourceMessage().getSourceMsgBody(), "2", new IobsResultListener() {
                    @Override
                    public void onSucess(String file) {
                        PALog.i("replyMsg","下载回复消息中的语音 成功");
                        // Success records the downloaded file path and the "done" state. Failure
                        // only sets "fail", and progress sets "loading" and writes the row again
                        // each time.
                        chatMsg.getSourceMessage().setSourceMsgFileLocalPath(file);
                        chatMsg.getSourceMessage().setSourceMsgFileLoadState("done");
                        if (replyDownloadStateListener!=null){
                            replyDownloadStateListener.notify(chatMsg);
                        }
                        updateMessageAll(chatMsg.getMsgFrom(), chatMsg);
                    }

                    @Override
                    public void onError(String errorCode, IobsResponse response) {
                        PALog.i("replyMsg","下载回复消息中的语音 失败");
                        chatMsg.getSourceMessage().setSourceMsgFileLoadState("fail");
                        if (replyDownloadStateListener!=null){
                            replyDownloadStateListener.notify(chatMsg);
                        }
                        updateMessageAll(chatMsg.getMsgFrom(), chatMsg);
                    }

                    @Override
                    public void onProgress(double currentProgerss) {
                        chatMsg.getSourceMessage().setSourceMsgFileLoadState("loading");
                        if (replyDownloadStateListener!=null){
                            replyDownloadStateListener.notify(chatMsg);
                        }
                        updateMessageAll(chatMsg.getMsgFrom(), chatMsg);
                    }
                }, chatMsg.getMsgPacketId());
            }
        }

    }

    /**
     * Presence is tested on the bare key, but when INDEX is set the session actually used is the
     * one stored under to + INDEX. RECALL_MSG notices and the delete-all event (no message) reach
     * that session whatever their topic; any other message reaches it only when its topic id
     * equals INDEX.
     */
    private void processingTheMessage(String to, int eventType, String packetId, BaseChatMessage msg, boolean isSuccess){
        if (mChatMap.containsKey(to)) {
            if(!TextUtils.isEmpty(INDEX)) {
                if (msg instanceof ChatMessageNotice){
                    ChatMessageNotice _msg = (ChatMessageNotice) msg;
                    if ("RECALL_MSG".equals(_msg.getmCommand())) {
                        BaseChatSession instance = mChatMap.get(to + INDEX);
                        if(null != instance){
                            instance.processingTheMessage(packetId, msg, eventType, isSuccess);
                        }
                        return;
                    }
                }
                // The topic comparison calls getTopicId on the message, so a message reaching this
                // line is expected to carry a topic ID.
                if (msg == null || msg.getTopicId().equals(INDEX)) {
                    BaseChatSession instance = mChatMap.get(to + INDEX);
                    if(null != instance){
                        instance.processingTheMessage(packetId, msg, eventType, isSuccess);
                    }
                }
            }else {
                // Without an INDEX the session stored under the bare key checked above is used.
                BaseChatSession instance = mChatMap.get(to);
                instance.processingTheMessage(packetId, msg, eventType, isSuccess);
            }
        }
    }

    public void updateTransmissionSuccess(String jid, String packetid, BaseChatMessage msg){
        // Reuses the normal dispatch path, so the INDEX and topic rules apply to file transfer
        // results too.
        processingTheMessage( jid ,
                BaseChatSession.MSG_FILE_TRANSMISSION_SUCC, packetid, msg,true);
    }

    public void updateTransmissionFailed(String jid, String packetid, BaseChatMessage msg){
        processingTheMessage( jid ,
                BaseChatSession.MSG_FILE_TRANSMISSION_FAIL, packetid, msg,true);
    }

    public long getLastUnReadMsgByCst(String tablename){
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.getLastUnReadMsgByCst(CommonUtils.getChatTableName(getmChatType(tablename), tablename));
    }

    public int updateUnReadMsg(String tablename) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.updateUnReadMsg(CommonUtils.getChatTableName(getmChatType(tablename), tablename));
    }

    public String getLastPacketId(String username) {
        BaseProcessing processing = new BaseProcessing();
        return processing.getLastPacketId(username);
    }
    public BaseChatMessage getMessageByPacketId(String username, String packetId) {
        BaseProcessing processing = new BaseProcessing();
        return processing.getMessageByPacketId(CommonUtils.getChatTableName(getmChatType(username), username), packetId);
    }

    public void setMessageNotificationListener(
            MessageNotificationListener _messageNotificationListener) {
        // Holds a single listener: setting a new one replaces the previous one.
        messageNotificationListener = _messageNotificationListener;
    }

    public void removeMessageNotificationListener() {
        if (messageNotificationListener != null) {
            messageNotificationListener = null;
        }
    }
    private MessageNotificationListener messageNotificationListener;

    private void notification(String tablecode, BaseChatMessage chatMsg) {
        // Both listeners receive every incoming message passed here, so the recall listener also
        // sees messages that are not recalls.
        if (messageNotificationListener != null) {
            messageNotificationListener.notification(tablecode, chatMsg);
        }
        if (recallMsgNotificationListener != null) {
            recallMsgNotificationListener.notification(tablecode, chatMsg);
        }
    }

	/**
	 * Reaches only the recall listener and skips the general message listener.
	 */
	public void notificationRecall(String tablecode,BaseChatMessage chatType){
		if (recallMsgNotificationListener != null) {
			recallMsgNotificationListener.notification(tablecode, chatType);
		}
	}

    public static interface MessageNotificationListener {
        public void notification(String tablecode, BaseChatMessage chatMsg);
    }

    public static interface RecallMsgNotificationListener {
        public void notification(String tablecode, BaseChatMessage chatMsg);
    }

    public void setRecallMsgNotificationListener(RecallMsgNotificationListener recallMsgNotificationListener) {
        this.recallMsgNotificationListener = recallMsgNotificationListener;
    }

    private RecallMsgNotificationListener recallMsgNotificationListener;

    public void removeRecallMsgNotificationListener() {
        if (recallMsgNotificationListener != null) {
            recallMsgNotificationListener = null;
        }
    }

    /**
     * 删除全部消息
     *
     * @return
     */
    public boolean deleteAllMessage() {

        // Broadcasts only after a successful delete. Cached sessions are not told.
        BaseProcessing baseProcessing = new BaseProcessing();
        boolean flag = baseProcessing.deleteAllMessage();
        if (flag){
            CommandMessage cMessage = new CommandMessage(2,"delete");
            sendNotifiMessage(cMessage);
        }

        return flag;
    }

    public int deleteMessageOutTime(String table) {
    	// Uses the window from the last createChatSession call, which is 0 if none has run yet.
    	return new BaseProcessing().deleteMessageOutTime(table , effectivetime);
    }

    public boolean isExitNoticeMessageWithContent(String username) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.isExitNoticeMessageWithContent(username);
    }

    public boolean insertNoticeSecretMessage(String username, String content) {
    	ChatSettingDao chatSettingDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
		// Server time offset from preferences, default 0. The last-message time becomes local now
		// plus that offset; for example 1000 + 50 gives 1050.
		long serverT = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L);
		
		// The chat setting is updated under the domain-stripped name, while the insert below
		// receives the username as passed.
		String username2 = JidManipulator.Factory.create().getUsername(username);
		chatSettingDao.updateChatLastMessage(username2, System.currentTimeMillis() + serverT, content);
        BaseProcessing baseProcessing = new BaseProcessing();
		return baseProcessing.insertNoticeSecretMessage(username, BaseProcessing.getNoticeSecretMsg(username2, content));
    }


    public boolean updateMessageEffectsState(String username, List<String> packetIds) {
        // A new DAO is built on each call, bound to this username.
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), username);

        return chatMessgeDao.updateMessageEffectState(packetIds);
    }

	public List<BaseChatMessage> getMessageListLimit(String username, String[] whereStr, String[] whereArg,Long msgcst,int limit) {
		ChatProcessing chatProcessing = new ChatProcessing();
		return chatProcessing.getMessageListLimit(CommonUtils.getChatTableName(getmChatType(username), username),whereStr,whereArg,msgcst,limit);
	}
	
	public HashMap<String, Integer> getMessageJidCount(String tablecode) {
		ChatProcessing chatProcessing = new ChatProcessing();
		// Asks ChatProcessing for counts over the msgMemberId column with no filter. The
		// two-argument overload adds a meeting_topic filter equal to id.
		return chatProcessing.getMessageJidCount(CommonUtils.getChatTableName(getmChatType(tablecode), tablecode), "msgMemberId", null, null);
	}

	public HashMap<String, Integer> getMessageJidCount(String tablecode,String id) {
		ChatProcessing chatProcessing = new ChatProcessing();
		return chatProcessing.getMessageJidCount(CommonUtils.getChatTableName(getmChatType(tablecode), tablecode), "msgMemberId", "meeting_topic", id);
	}
	
	public HashMap<String, Integer> getMessageTopicCount(String tablecode) {
		ChatProcessing chatProcessing = new ChatProcessing();
		// The same call as getMessageJidCount, but counting over the meeting_topic column.
		return chatProcessing.getMessageJidCount(CommonUtils.getChatTableName(getmChatType(tablecode), tablecode), "meeting_topic", null, null);
	}

	public boolean bulkInsertMessage(String tablecode , List<BaseChatMessage> list) {
		BaseProcessing baseProcessing  =new BaseProcessing();
		boolean flag = baseProcessing.bulkInsertMessage(tablecode, list);
		return flag;
	}
	
	public  List<BaseChatMessage> getHiddenMessageList(String mUsername){
		BaseProcessing baseProcessing  =new BaseProcessing();
		return baseProcessing.getHiddenMessageList(mUsername);
	}

	public void delIndex() {
		// Clears the shared suffix, so later lookups and dispatch use bare JID keys.
		INDEX = "";
	}

	public boolean updateMessageReadCst(String mUsername,List<BaseChatMessage>messageList){
		ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), mUsername);
		return chatMessgeDao.updateMessageReadCst(messageList);
	}

	public boolean updateMessageReadCst(String mUsername,BaseChatMessage messages){
		ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), mUsername);
		return chatMessgeDao.updateMessageReadCst(messages);
	}
	/**
	 * 更新发送限时
	 */
	private synchronized void syncConfig(){
		// The synchronized modifier covers only starting the request; the callback runs later,
		// outside that lock.
		ChatHttpManager chatHttpManager = new ChatHttpManager();
		chatHttpManager.getChatConfig(new HttpSimpleListener() {
			@Override
			public void onHttpFinish(HttpResponse httpResponse) {
				if (httpResponse instanceof HttpActionResponse) {
						// The response needs both an HTTP 200 status and a JSON code of 200. Any
						// other result, or a JSONException, leaves the stored limit unchanged and
						// gives no signal.
						if (200 == httpResponse.getStateCode()) {
							try {
								HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
								String  obj= (String) actionResponse.getResponseData();
								JSONObject jsonObject = new JSONObject(obj);
								int code = jsonObject.optInt("code", 0);
								if (200 == code) {
									String optJSONObject = jsonObject.optString("body");
									// The "body" field holds JSON as a string, so it is parsed a
									// second time.
									JSONObject object = new JSONObject(optJSONObject);
									String limittimevalue = object.optString("chatLimTimeVal");
									PALog.i("limitTrace", "更新限时配置" + limittimevalue);
									if (TextUtils.isEmpty(limittimevalue)) {
										// A missing or empty value falls back to "86400", the same
										// default that createChatSession uses.
										limittimevalue = "86400";
									}

									SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(), "set_sp", SharedPreferencesUtil.getChatLimitTimeKey(), limittimevalue);
									// Runs after the new value is stored, but effectivetime itself
									// changes only at the next createChatSession call.
									updateAllLimitNotify();
								}
							} catch (JSONException e) {
							}
					}
				}
			}
		});
	}

	private void updateAllLimitNotify() {
		ChatDao dao = new ChatDao(PMDataManager.defaultDbHelper());
		dao.updateAllLimitNotify();
	}

	public void messageRecall(String bodyId, String temp, final MessageRecallListener listener){
		ChatHttpManager chatHttpManager = new ChatHttpManager();
		// The listener gets true with the server's JSON code whenever the response parses as a
		// non-empty JSON object, whatever the code is. Any other outcome gives false with 1000.
		chatHttpManager.messageRecall(bodyId, temp, new HttpSimpleListener() {
			@Override
			public void onHttpFinish(HttpResponse httpResponse) {
				if (httpResponse instanceof HttpActionResponse){
					try {
						String  obj= (String) ((HttpActionResponse) httpResponse).getResponseData();
						// Empty response data falls through to the false result.
						if (!TextUtils.isEmpty(obj)){
							JSONObject object = new JSONObject(obj);
							if (object != null) {
								if (listener != null) {
									listener.onMessageRecallListener(true, object.optInt("code"));
									return;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}if (listener != null) {
					listener.onMessageRecallListener(false, 1000);
				}
			}
		});
	}
}
