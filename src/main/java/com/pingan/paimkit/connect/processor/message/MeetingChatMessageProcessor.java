/*
 * Stores meeting group-chat messages. accept takes group-chat, non-receipt, non-new-friend packets
 * that are meeting chat messages. processPacket parses them with the shared adapter, drops
 * duplicates, attaches the "topicId" property, stores each one under the recipient's conversation,
 * sends a receipt and forwards it to the client.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;

/**
 * 会议聊天消息处理器
 * @see {@link MessagePacketProcessor}
 */
public class MeetingChatMessageProcessor extends MessagePacketProcessor {

	@Override
	public boolean accept(PAPacket packet) {
		// The log line evaluates the same filter chain that the return repeats, without the
		// meeting check.
		PALog.d("test", "过滤  ："+(super.accept(packet) && isGroupChatMessage(packet) && !isReciptMessage(packet) && !isNewFriendMessage(packet)));
		return super.accept(packet) && isGroupChatMessage(packet) && !isReciptMessage(packet) && !isNewFriendMessage(packet)
				&& isMeetingChatMessage(packet);
	}

	@Override
	protected boolean processPacket(PAPacket packet) {
		PALog.d("test", "mmmmm   "+packet.toXML());
		BaseChatMessage message = MessagePacketAdapter.Create.getAdapter().parseMessage(packet);
		String username = message.getToUsername();
		String userid = JidManipulator.Factory.create().getUsername(message.getMsgMemberId());
		packet.getProperty("msgFrom");
		PALog.i(TAG, "-->看看是谁？"+username+"==="+userid);
		message.setoffLineMessage(isOfflineNotify(packet));
		// Duplicates are keyed by the recipient username and message packet id. A repeat returns
		// true with no receipt sent.
		if (isExistMsg(username, message.getMsgPacketId())) {
			return true;
		}
		if (null != message) {
			String topicId = packet.getProperty("topicId");
			message.setTopicId(topicId);
			ChatMessgeDao messageDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), username);
			messageDao.insertMessage(message, username);
			IMController.sendReciptToIM(createSendRecipt(packet));
		}
		IMController.sendChatMessage(message);
		// Returns true directly. Unlike the other handlers, it does not call super.processPacket.
		return true;
	}

}
