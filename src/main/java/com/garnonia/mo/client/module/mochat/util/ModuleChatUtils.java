/*
 * Static helpers for the chat module. They convert user names between plain and "private_"-tagged
 * forms, and decide whether a message can show its origin, be forwarded singly or combined, or be
 * collected, partly by checking whether it came from the "mopc" device. deleteOutOfTimeMsg reads
 * the chat time limit from preferences and has the DAOs delete expired messages. It then refreshes
 * chat settings and unread counts for the conversations the DAO reports as affected.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.DelOutOfMsgResult;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingDao;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import java.util.ArrayList;
import java.util.List;

public class ModuleChatUtils {
	
	public  ModuleChatUtils(){
		
	}
	
	/**阅后即焚标识*/
	private  static final String PRIVATETAG = "private_"; 
	/**
	 * 获取好友的用户名
	 * @param friendName
	 * @return
	 */
	public static String getRealFriendsUsername(String friendName){
		// Only the leading tag is removed, e.g. "private_bob"
		// -> "bob". Null or empty names are returned unchanged.
		if(!TextUtil.isEmpty(friendName)&& friendName.startsWith(ModuleChatUtils.PRIVATETAG))
			return friendName.substring(ModuleChatUtils.PRIVATETAG.length());
		else
			return friendName;
	}
	
	/**
	 * 根据会话类型获取用户名
	 * @param userName
	 * @param chatType
	 * @return
	 */
	public static String getRealUsernameByChattype(String userName,String chatType){
		// Returns null when either the name or the chat type is empty.
		if(TextUtil.isEmpty(userName) || TextUtil.isEmpty(chatType))
		{
			return null;
		}
		// Chat types are matched case-insensitively: ("bob","private") gives "private_bob",
		// ("private_bob","friends") gives "bob", and any other combination returns the name
		// unchanged.
		if("private".equalsIgnoreCase(chatType) && !userName.startsWith(ModuleChatUtils.PRIVATETAG))
		{
			return  ModuleChatUtils.PRIVATETAG+userName;
		}
		else if("friends".equalsIgnoreCase(chatType) && userName.startsWith(ModuleChatUtils.PRIVATETAG))
		{
			return getRealFriendsUsername(userName);
		}
		else
		{
			return userName;
		}
	}
	/** 中继功能 是否显示原始信息*/
	public static boolean isShowOrigin(BaseChatMessage baseChatMessage){
		// True only for audio, text or image messages marked retransmitted with "1", whose origin
		// name and JID are both set, and whose origin JID does not contain the current user's
		// name.
		if(   (baseChatMessage instanceof ChatMessageAudio || baseChatMessage instanceof ChatMessageText || baseChatMessage instanceof ChatMessageImage)
				  && "1".equals(baseChatMessage.getmRetransmit()) 
				  && !TextUtils.isEmpty(baseChatMessage.getmOriginName()) && !TextUtils.isEmpty(baseChatMessage.getmOriginJid()) 
				  && !baseChatMessage.getmOriginJid().contains(PMDataManager.getInstance().getUsername())  ){
			return true;
		}else{
			return false;
		}
	}
	/** 删除过期数据*/
	public static DelOutOfMsgResult deleteOutOfTimeMsg(String userName){
		ConversationDao conversationDao = new ConversationDao(PMDataManager.defaultDbHelper());
		List<ChatConversation> conversations = conversationDao.getNewAllConversation();
		PALog.i("DeleteExpiredMsg", "conversation list size:" + conversations.size());
		
		// Only the conversations left after the ImGroup filter for userName are checked for
		// expired messages.
		conversations =  new ImGroup().batchFilterLimitGroupChat(1L, conversations,userName);
		
		PALog.i("DeleteExpiredMsg", "limit conversation list size:" + conversations.size());
		
		// The limit is stored as a string of seconds and becomes milliseconds: the default "86400"
		// becomes 86400000 ms. A non-numeric stored value makes parseLong throw.
		long  defaultTime = Long.parseLong((String)SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "set_sp", SharedPreferencesUtil.getChatLimitTimeKey(), "86400"));
		defaultTime *=1000;
		PALog.i("DeleteExpiredMsg", "effective time:" + defaultTime + " ms");
		
		// The reference time is the current time plus the long stored under the sync key, which is
		// 0 when absent.
		long  storeTime =  (Long)SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L) + System.currentTimeMillis();
		
		// 标示是否需要替身表 消息内容 添加阅后即焚标记
		List<ChatConversation> need2Update = new ArrayList<ChatConversation>();
		List<String> notifyList2Update = new ArrayList<String>();
		ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper());
		// The DAO deletes messages older than the limit and fills both lists as out-parameters:
		// chat IDs whose last message must change and conversations whose unread counts need
		// updating.
		DelOutOfMsgResult msgResult = chatMessgeDao.batchDeleteOutOfTimeMsg(conversations, storeTime, defaultTime, notifyList2Update, need2Update);
		if( notifyList2Update!= null && notifyList2Update.size() > 0 )
		{
			PALog.i("DeleteExpiredMsg", "need update chatSetting table");
			ChatSettingDao settingDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
			// Affected chats get a notice built from the secret_deleted string as their last
			// message.
			settingDao.batchUpdateChatLastMessage(notifyList2Update, ChatUtil.getChatLimitNotify(R.string.secret_deleted));
		}
		if(need2Update!= null && need2Update.size() > 0 ){
			PALog.i("DeleteExpiredMsg", "need update conversation unreadCount");
			conversationDao.batchUpdateUnreadCount(need2Update);

		}
		
		return msgResult;
		
	}
	//对于mopc端类型有图片类型的检测
	//需要回复的消息是否来自于mopc 或者、并且是图片消息 就不能转发
	public static boolean isEnableForPCImage(BaseChatMessage chatMsg){
		
		// Allowed only when the message neither replies to an image from "mopc" nor is itself an
		// image from "mopc".
		return !isReplyImageMsgFromPC(chatMsg)&&!isMsgImageFromPC(chatMsg);
	}
	//引用消息来自于 PC  并且消息类型是 image 
	public static boolean isSourceMsgImageFromPC(BaseChatMessage chatMsg){
		boolean isSourceMsgImageFromPC = false;
		if(chatMsg != null){
			SourceMessage sourceMessage = chatMsg.getSourceMessage();
			if(sourceMessage != null && sourceMessage.getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_IMAGE){
				if( "mopc".equals(sourceMessage.getFromDevice()) || "mopc".equals(chatMsg.getFromDevice())){
					isSourceMsgImageFromPC = true;
				}
					
			}
		}
		return isSourceMsgImageFromPC;
	}
	//回复的消息来自于 PC  并且消息类型是 image 
	public static boolean isReplyImageMsgFromPC(BaseChatMessage chatMsg){
		boolean isSourceMsgImageFromPC = false;
		if(chatMsg != null){
			SourceMessage sourceMessage = chatMsg.getSourceMessage();
			if(sourceMessage != null && sourceMessage.getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_IMAGE){
				if(  "mopc".equals(chatMsg.getFromDevice())){
					isSourceMsgImageFromPC = true;
				}
					
			}
		}
		return isSourceMsgImageFromPC;
	}
	//消息来自于 PC  并且消息类型是imgage
	public static boolean isMsgImageFromPC(BaseChatMessage chatMsg){
		boolean isMsgImageFromPC = false;
		if(chatMsg != null){
			// Both conditions are required; a "mopc" text message returns false.
			if("mopc".equals(chatMsg.getFromDevice()) && chatMsg.getMsgContentType() == MsgContentType.CONTENT_TYPE_IMAGE)
				isMsgImageFromPC = true;
		}
		return isMsgImageFromPC;
	}
	//消息来自于 PC
	public static boolean isMsgFromPC(BaseChatMessage chatMsg){
		boolean isMsgFromPC = false;
		if(chatMsg != null){
			if("mopc".equals(chatMsg.getFromDevice()))
				isMsgFromPC = true;
		}
		return isMsgFromPC;
	}
	//逐条转发逻辑
	/**
	 * 不支持的类型为
	 * <li>-2  : 文本+@人消息</li>
	 * <li>4   : 个人名片</li>
	 * 以及来自PC的图片消息
	 * @param chatMsg
	 * @return
	 */
	public static boolean isSupportByItemForward(BaseChatMessage chatMsg){
		// Unknown and location types are rejected, and so are images tied to "mopc" through
		// isEnableForPCImage.
		int content = chatMsg.getMsgContentType();
		return MsgContentType.CONTENT_TYPE_UNKNOW != content  //文本+人员消息转发
				&& MsgContentType.CONTENT_TYPE_LOCATION != content && isEnableForPCImage(chatMsg) ;
	}
	//合并转发逻辑合逻辑
	/**
	 * 没有引用消息时支持的类型为
	 * <li>0   : 文本消息</li>
	 * <li>1   : 非PC图片消息</li>
	 * <li>4   : 个人名片</li>
	 * <li>6</li>
	 * <li>14</li>
	 * @param chatMsg
	 * @return
	 */
	public static boolean isSupportByCombForward(BaseChatMessage chatMsg){
		int content = chatMsg.getMsgContentType();

		// First, the message must not quote anything: either there is no source or the source has
		// no id. Because && binds tighter than ||, the isMsgFromPC check applies only to the image
		// type. The text, forwards-link, location and tietu types pass whatever their device.
		return ( (chatMsg.getSourceMessage()==null || chatMsg.getSourceMessage().getSourceMsgId()==null ) )
				&& ( content == MsgContentType.CONTENT_TYPE_TEXT || MsgContentType.CONTENT_TYPE_IMAGE == content && !isMsgFromPC(chatMsg) || MsgContentType.CONTENT_TYPE_FORWARDSLINK == content 
				 || MsgContentType.CONTENT_TYPE_LOCATION == content || MsgContentType.CONTENT_TYPE_TIETU == content );
	}

	// 不支持收藏的消息类型：2 音频 ；3 视频；5 多人音/视频 ; 6 位置消息；以及引用消息类型为 2 的消息
	public static boolean isSupportCollect(BaseChatMessage chatMsg){
		int content = chatMsg.getMsgContentType();
		// Rejects audio, video, vcard and tietu types, and any message whose quoted source is
		// audio.
		return  (MsgContentType.CONTENT_TYPE_AUDIO != content  && MsgContentType.CONTENT_TYPE_VIDEO != content && MsgContentType.CONTENT_TYPE_VCARD != content && MsgContentType.CONTENT_TYPE_TIETU != content &&( chatMsg.getSourceMessage()==null ||  chatMsg.getSourceMessage().getSourceMsgContentType() != MsgContentType.CONTENT_TYPE_AUDIO));
	}
	
}
