package com.pingan.paimkit.module.custom;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustomHide;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 自定义隐藏消息管理类
 */
public class PMChatCustomHideMsgManager {

	/**
	 * 消息回调函数
	 */
	public interface ChatMessageCustomListener {
		/**
		 * 接收到自定义隐藏消息
		 * 
		 * @param chatMessage
		 *            自定义隐藏消息详情
		 */
		void onReceiveCustomMsg(ChatMessageCustomHide chatMessage);

		/**
		 * 接收离线消息
		 * 
		 * @param chatMessageList
		 *            消息List集合
		 */
		void onReceiveOfflineCustomMsg(List<ChatMessageCustomHide> chatMessageList);

		/**
		 * 发送自定义隐藏消息失败
		 * 
		 * @param chatMessage
		 *            自定义隐藏详情
		 * @param packetId
		 *            消息Id
		 */
		void onSendCustomHideMsgFail(ChatMessageCustomHide chatMessage, String packetId);

		/**
		 * 发送自定义隐藏消息成功
		 * 
		 * @param chatMessage
		 *            自定义隐藏详情
		 * @param packetId
		 *            消息Id
		 */
		void onSendCustomHideMsgSuccess(ChatMessageCustomHide chatMessage, String packetId);
	}

	private PMChatCustomHideMsgManager() {
	}

	/**
	 * The holder class is initialised on the first getInstance call. JVM class initialisation
	 * creates exactly one instance.
	 */
	private static class CustomManager {
		public static PMChatCustomHideMsgManager manager = new PMChatCustomHideMsgManager();
	}

	public static PMChatCustomHideMsgManager getInstance() {
		return CustomManager.manager;
	}

	/**
	 * 插入一条自定义隐藏消息到数据库中
	 * 
	 * @param message
	 *            自定义隐藏消息详情
	 */
	public void insertCustomHideMessage(ChatMessageCustomHide message) {
		// Each call creates its own ChatCustomProcessing, so this manager holds no database state
		// between calls.
		new ChatCustomProcessing().insertMessage(message);
	}

	/**
	 * 插入多条自定义隐藏消息到数据库中
	 * 
	 * @param messageList
	 *            自定义隐藏消息集合
	 */
	public List<BaseChatMessage> insertCustomHideMessageList(List<ChatMessageCustomHide> messageList) {
		return new ChatCustomProcessing().insertMessageList(messageList);
	}

	/**
	 * 删除一条自定义隐藏消息
	 * 
	 * @param packetId
	 *            消息PacketId
	 */
	public boolean deleteChatCustomHideMessage(String packetId) {
		return new ChatCustomProcessing().deleteChatMessage(packetId);
	}

	/**
	 * 删除某种类型自定义隐藏消息
	 * 
	 * @param name
	 *            消息类型
	 * @param subType
	 *            消息子类型
	 */
	public boolean deleteChatCustomHideMessageByType(String name, String subType) {
		return new ChatCustomProcessing().deleteChatMessageByType(name, subType);
	}

	/**
	 * 清空自定义隐藏消息所有数据
	 */
	public boolean deleteAllChatCustomHideMessage() {
		return new ChatCustomProcessing().deleteAllChatMessage();
	}

	/**
	 * 根据用户删除自定义隐藏消息
	 * @param userName 用户名
	 * @return 是否删除成功
	 */
	public boolean deleteAllChatCustomHideMessageByUserName(String userName) {
		return new ChatCustomProcessing().deleteAllChatMessageByUserName(userName);
	}

	/**
	 * 根据PacketId更新消息详情内容
	 * 
	 * @param message
	 *            消息详情
	 */
	public boolean updateChatCustomHideMessage(ChatMessageCustomHide message) {
		return new ChatCustomProcessing().updateMessageAll(message);
	}

	/**
	 * 根据子类型更新自定义隐藏消息状态
	 * 
	 * @param msgUserName
	 *            用户名，可以不传
	 * @param msgSubType
	 *            子类型
	 * @param msgState
	 *            消息状态
	 */
	public boolean updateChatCustomHideMessageStateByType(String msgUserName, String msgSubType, String msgState) {
		// 24: 自定义隐藏消息类型
		return updateMessageStateByType(msgUserName, String.valueOf(24), msgSubType, msgState);
	}

	private boolean updateMessageStateByType(String msgUserName, String msgContentType, String msgSubType, String msgState) {
		return new ChatCustomProcessing().updateMessageStateByType(msgUserName, msgContentType, msgSubType, msgState);
	}
 
	/**
	 * 将指定packetId的消息设为已读 修改数据库中消息status字段
	 */
	public boolean updateChatCustomHideMessageStateRead(List<String> packetIds) {
		return new ChatCustomProcessing().updateMessageStateRead(packetIds);
	}

	/**
	 * 更新消息状态
	 */
	public boolean updateChatCustomHideMessageReadState(String packetId, int readState) {
		return new ChatCustomProcessing().updateMessageReadState(packetId, readState);
	}

	/**
	 * 设置消息已读
	 */
	public boolean setChatCustomHideMessageRead(String packetId) {
		// State 2 means read, the same value updateMessageStateRead writes.
		return updateChatCustomHideMessageReadState(packetId, 2);
	}

	/**
	 * 设置消息未读
	 */
	public boolean setChatCustomHideMessageUnRead(String packetId) {
		// State 3 means unread, the value counted by getUnReadChatCustomHideMsgCntByType.
		return updateChatCustomHideMessageReadState(packetId, 3);
	}

	public boolean updateChatCustomHideMessageReadState(String msgPacketId, int state, long msgCreateCst) {
		return new ChatCustomProcessing().updateMessageReadState(msgPacketId, state, msgCreateCst);
	}

	/**
	 * 根据Id获取自定义隐藏消息详情
	 */
	public BaseChatMessage getChatCustomHideMessageById(String packetId) {
		return new ChatCustomProcessing().getChatMessageById(packetId);
	}

	/**
	 * 根据消息类型获取消息列表
	 * 
	 * @param msguserName
	 *            可空,用户名
	 * @param msgSubType
	 *            二级类型 可空
	 * @param msgState
	 *            消息状态 可空
	 * @param postion
	 *            位置
	 * @param pageSize
	 *            每页多少条
	 * @param asc
	 *            创建时间升序
	 * @return 消息详情集合
	 */
	public List<BaseChatMessage> getChatCustomHideMessageList(String msguserName, String msgSubType, String msgState, long postion, int pageSize,
			boolean asc) {
		return new ChatCustomProcessing().getChatMessageByType(msguserName, String.valueOf(24), msgSubType, msgState, postion, pageSize, asc);
	}

	/**
	 * 根据消息子类型获取消息列表
	 * 
	 * @param msgUserName
	 *            可空,用户名
	 * @param msgSubType
	 *            可空,二级类型
	 * @param postion
	 *            位置
	 * @param pageSize
	 *            每页多少条
	 * @param asc
	 *            创建时间升序
	 * @return 消息详情集合
	 */
	public List<BaseChatMessage> getChatCustomHideMessageByType(String msgUserName, String msgSubType, long postion, int pageSize, boolean asc) {
		// The empty state drops the state filter, so messages in every state are returned.
		return getChatCustomHideMessageList(msgUserName, msgSubType, "", postion, pageSize, asc);
	}

	/**
	 * 获取自定义隐藏消息列表
	 * 
	 * @param msgUserName
	 *            可空,用户名
	 * @param postion
	 *            位置
	 * @param pageSize
	 *            每页多少条
	 * @param asc
	 *            创建时间升序
	 * @return 消息详情集合
	 */
	public List<BaseChatMessage> getAllChatCustomHidemMessage(String msgUserName, long postion, int pageSize, boolean asc) {
		return getChatCustomHideMessageList(msgUserName, "", "", postion, pageSize, asc);
	}

	/**
	 * 自定义隐藏消息是否已存在
	 */
	public boolean isExistChatCustomHideMsg(String packetId) {
		return new ChatCustomProcessing().isExistMsg(packetId);
	}

	/**
	 * 获取自定义隐藏消息条数
	 * 
	 * @param msgContentType
	 *            一级类型
	 * @param msgSubType
	 *            二级类型
	 * @param msgState
	 *            消息未读状态等
	 * @return 消息数
	 */
	private int getMessageCnt(String msgUserName, String msgContentType, String msgSubType, String msgState) {
		return new ChatCustomProcessing().getMessageCnt(msgUserName, msgContentType, msgSubType, msgState);
	}

	/**
	 * 获取该用户自定义隐藏消息的未读消息数量
	 * 
	 * @return 未读消息数量
	 */
	public int getUnReadChatCustomHideMsgCnt(String msgUserName) {
		// The empty subtype drops the subtype filter, counting unread messages of all subtypes.
		return getUnReadChatCustomHideMsgCntByType(msgUserName, "");
	}

	/**
	 * 获取某种类型自定义隐藏消息的未读消息数量
	 */
	public int getUnReadChatCustomHideMsgCntByType(String msgUserName, String msgSubType) {
		// 24: 自定义隐藏消息类型, 3: 未读
		return getMessageCnt(msgUserName, String.valueOf(24), msgSubType, String
				.valueOf(3));
	}

	/**
	 * 发送自定义隐藏消息
	 * 
	 * @param to
	 *            接收方
	 * @param customContentString
	 *            消息内容
	 * @param customSubType
	 *            消息子类型
	 */
	public void sendCustomMessageHide(String to, String customContentString, String customSubType) {
		PMChatBaseManager.getInstace().sendCustomChatMsgHide(to, customContentString, customSubType);
	}

	/**
	 * 处理接收到的相应数据信息
	 * 
	 * @param what
	 *            消息类型 接收到消息 0 发送消息成功 1 发送消息失败 2
	 * @param packId
	 *            消息id
	 * @param message
	 *            自定义隐藏消息详情
	 */
	public void processingTheMessage(String toJID, int what, String packId, BaseChatMessage message, boolean error) {
		// A message that is null or not of type 24 reaches the listeners as null. Callbacks must
		// accept a null message.
		ChatMessageCustomHide CustomHidemessage = null;
		if (isChatCustomHideMsg(message)) {
			CustomHidemessage = (ChatMessageCustomHide) message;
		}

		// Values of what other than 0, 1 and 2 notify no one.
		switch (what) {
		case 0:
			// 接收到自定义隐藏消息
			onReceivedCustomMsg(CustomHidemessage);
			break;
		case 1:
			// 发送自定义隐藏消息成功
			onCustomHideMsgSendSuccess(CustomHidemessage, packId);
			break;
		case 2:
			// 发送自定义隐藏消息失败
			onCustomHideMsgSendFail(CustomHidemessage, packId);
			break;
		}
	}
	
	private boolean isChatCustomHideMsg(BaseChatMessage chatMessage) {
		return chatMessage != null && BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM_HIDE == chatMessage.getMsgContentType();
	}

	private List<ChatMessageCustomListener> customListeners;

	/**
	 * 添加回调接口
	 * 
	 * @param listener
	 *            消息回调接口
	 */
	public void addChatMessageCustomListener(ChatMessageCustomListener listener) {
		// The list is created on first add. Duplicates are allowed, so a listener added twice is
		// called twice, and remove drops only one occurrence.
		if (customListeners == null) {
			customListeners = new ArrayList<>();
		}
		customListeners.add(listener);
	}

	/**
	 * 移除回调接口
	 * 
	 * @param listener
	 *            消息回调接口
	 */
	public void removeChatMessageCustomListener(ChatMessageCustomListener listener) {
		if (customListeners != null) {
			customListeners.remove(listener);
		}
	}

	private void onReceivedCustomMsg(ChatMessageCustomHide message) {
		if (customListeners != null) {
			// Callbacks must not add or remove listeners. The for-each over the ArrayList would
			// throw ConcurrentModificationException.
			for (ChatMessageCustomListener listener : customListeners) {
				listener.onReceiveCustomMsg(message);
			}
		}
	}

	public void onReceivedOfflineCustomMsgList(List<ChatMessageCustomHide> messageList) {
		if (customListeners != null) {
			for (ChatMessageCustomListener listener : customListeners) {
				// The same list instance goes to every listener, so a change made by one listener
				// is seen by the next.
				listener.onReceiveOfflineCustomMsg(messageList);
			}
		}
	}

	private void onCustomHideMsgSendFail(ChatMessageCustomHide message, String packetId) {
		if (customListeners != null) {
			for (ChatMessageCustomListener listener : customListeners) {
				listener.onSendCustomHideMsgFail(message, packetId);
			}
		}
	}

	private void onCustomHideMsgSendSuccess(ChatMessageCustomHide message, String packetId) {
		if (customListeners != null) {
			for (ChatMessageCustomListener listener : customListeners) {
				listener.onSendCustomHideMsgSuccess(message, packetId);
			}
		}
	}
}
