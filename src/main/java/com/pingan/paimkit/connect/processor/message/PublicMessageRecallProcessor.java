/*
 * Handles a server notice that withdraws a message sent by a public account. It looks the message
 * up by id in the sender's chat store and deletes it. If the message was still unread, it lowers
 * the matching unread counter. It then acknowledges the packet and tells any open session to drop
 * the message. The counter sits in the subscription table for subscribed accounts and in the
 * conversation table otherwise, and neither is allowed to go below zero.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;
import com.pingan.paimkit.module.conversation.dao.SubscriptionDao;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

/**
 * PublicMessageRecallProcessor 公众号的消息撤回(公众号消息)
 */
public class PublicMessageRecallProcessor extends MessagePacketProcessor {

    @Override
    public boolean accept(PAPacket packet) {
        // A packet is taken only when it passes the base check, is a normal message, is not a
        // receipt, and carries the revoke namespace on its notify child.
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isPublicMsgRecall(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        boolean success = false;
        /** 获取对方jid */
        String from = packet.getAttribute("from");

        /** 获取撤回消息的id */
        String msgID = packet.getValue("notify","delmsgid");

        DBHelper helper = PMDataManager.defaultDbHelper();
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(helper, from);
        BaseChatMessage chatMessage = chatMessgeDao.getChatMessageById(msgID);
        // When the recalled id is not stored locally, nothing is changed, no receipt is sent and
        // false is returned.
        if(chatMessage != null) {
            chatMessgeDao.deleteChatMessage(msgID);
            // Counters are touched only when the deleted message was still in the unread state.
            if(BaseChatMessage.MsgState.MSG_STATE_UNREAD == chatMessage.getMsgState()) {
                String username = JidManipulator.Factory.create().getUsername(from);
                PublicAccountDao publicAccountDao = new PublicAccountDao(helper);
                boolean isSubscribePubilcAccount = publicAccountDao.isSubscribePublicAccount(username);
                if (isSubscribePubilcAccount) {
                    SubscriptionDao subscriptionDao = new SubscriptionDao(helper);
                    int unreadCount = subscriptionDao.getUnreadCountByUsername(username);
                    // Clamp at zero: a stored count of 3 becomes 2, while 0 stays 0 instead of
                    // becoming -1.
                    if (unreadCount - 1 < 0) {
                        unreadCount = 0;
                    } else {
                        unreadCount = unreadCount - 1;
                    }
                    subscriptionDao.updateUnreadCountByUsername(username, unreadCount);
                    // When the subscription count reaches zero, the public-account red-dot flag is
                    // cleared; its key is built from the current user's name.
                    if (unreadCount == 0) {
                        SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(),
                                "name_public_account_session_red",
                                PMDataManager.getInstance().getUsername() + "key_public_account_session_red", false);
                    }
                } else {
                    ConversationDao conversationDao = new ConversationDao(helper);
                    int unreadCount = conversationDao.getUnreadCountByUsername(username);
                    if (unreadCount - 1 < 0) {
                        unreadCount = 0;
                    } else {
                        unreadCount = unreadCount - 1;
                    }
                    conversationDao.updateUnreadCountByUsername(username, unreadCount);
                }
                // Runs after either branch, so conversation listeners see the new count.
                PMConversationManager.getInstance().onUpdate();
            }

            // The receipt goes out only after the local delete, so a recall for an unknown id is
            // never acknowledged.
            sendRecipt(packet);
            BaseChatSession session = PMChatBaseManager.getInstace().getSession(from);
            if (session != null) {
                // The deleted message object is handed over with MSG_DELETE so an open session can
                // remove it.
                session.processingTheMessage(msgID, chatMessage, BaseChatSession.MSG_DELETE, false);
            }
            success = true;
        }
        return success;
    }

    private boolean isPublicMsgRecall(PAPacket packet) {
        // Returns false when there is no notify child; otherwise the namespace must match exactly,
        // case included.
        XmlItem notify = packet.getChild("notify");
        if(notify == null) {
            return false;
        }
        String namespace = notify.getNamespace();
        return "paic:msg:revokepubmsg".equals(namespace);
    }
}
