/*
 * Handles incoming group chat message packets: accept() admits group chat packets that are not
 * receipts, new-friend or meeting messages, and processPacket() turns each one into a
 * BaseChatMessage for the receiving user. The packet id is looked up in local storage first. Only
 * a new message, or an offline copy of one not already stored as a recall notice, is inserted,
 * acknowledged to the server and passed to MessageFilter. The filter's callbacks either forward
 * the message to the client through sendMessage() or broadcast an "update_ui" event.
 */
package com.pingan.paimkit.connect.processor.message;

import android.content.Context;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessageFilter;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

public class GroupChatMessageProcessor extends MessagePacketProcessor {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public boolean accept(PAPacket packet) {

        // The logged value is computed with separate calls to the same predicates as the return
        // below.
        PALog.d("test", "过滤  ：" + (super.accept(packet) && isGroupChatMessage(packet) && !isReciptMessage(packet) && !isNewFriendMessage(packet)));
        return super.accept(packet) && isGroupChatMessage(packet) && !isReciptMessage(packet) && !isNewFriendMessage(packet) && !isMeetingChatMessage(packet);

    }

    /**
     * A fresh BaseProcessing is created on every call, so this processor keeps no state of its own
     * between packets.
     */
    @Override
    public boolean isExistMsg(String loginUserName, String packetId) {
        BaseProcessing processing = new BaseProcessing();
        return processing.isExistMsg(loginUserName, packetId);
    }

    /**
     * Returns the message already stored for this user under the packet id; a null result means
     * the packet has not been seen, which processPacket treats as new.
     */
    public BaseChatMessage getMsgById(String userName, String packId) {
        BaseProcessing processing = new BaseProcessing();
        return processing.getMessageByPacketId(userName, packId);
    }

    /**
     * True only for a ChatMessageNotice whose command equals "RECALL_MSG" ignoring case, so
     * "recall_msg" also matches; null and every other message type give false.
     */
    public boolean isRecallMsg(BaseChatMessage baseChatMessage) {
        if (baseChatMessage != null && baseChatMessage instanceof ChatMessageNotice) {
            ChatMessageNotice noticeMsg = (ChatMessageNotice) baseChatMessage;
            if ("RECALL_MSG".equalsIgnoreCase(noticeMsg.getmCommand())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean processPacket(final PAPacket packet) {
        PALog.d("testRecall", "groupchat   " + packet.toXML());

        MessagePacketAdapter adapter = MessagePacketAdapter.Create.getAdapter();
        BaseChatMessage message = adapter.parseMessage(packet);
        // The recipient username scopes both the duplicate lookup and the DAO, so messages are
        // stored per logged-in user.
        String loginUserName = message.getToUsername();
        JidManipulator manipulator = JidManipulator.Factory.create();
        String memberId = manipulator.getUsername(message.getMsgMemberId());
        PALog.i(TAG, "-->看看是谁？" + loginUserName + "===" + memberId);
        // This second parsed instance is the one that is flagged, stored and handed on; the
        // earlier one only supplies the user names.
        final BaseChatMessage baseChatMessage = MessagePacketAdapter.Create.getAdapter().parseMessage(packet);
        final boolean isOfflineNotify = isOfflineNotify(packet);
        baseChatMessage.setoffLineMessage(isOfflineNotify);
        // Example: an offline copy arrives for a packet already stored as an ordinary message, so
        // it is stored and acknowledged again; if the stored row is a recall notice, nothing
        // happens. A non-offline repeat is also skipped, with no receipt sent.
        BaseChatMessage existMessage = getMsgById(loginUserName, baseChatMessage.getMsgPacketId());
        //当前消息不存在，或者是离线消息且已存的消息不是撤回消息时，才会去存储并回复服务器收到消息
        if (existMessage == null || (isOfflineNotify && !isRecallMsg(existMessage))) {
            ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), loginUserName);
            boolean isSuccess = messgeDao.insertMessage(baseChatMessage, loginUserName);

            // The receipt is sent after the insert whatever isSuccess holds, so a failed write is
            // still acknowledged to the server.
            IMController.sendReciptToIM(createSendRecipt(packet));
            PALog.i("conversationTrace", "isSuccess   " + isSuccess);
            // MessageFilter decides delivery: onSuccess passes the message on together with the
            // service and update flags, and onUpdate asks the client to refresh its UI for the
            // current JID.
            MessageFilter.getInstance().filterOffLineMessage(baseChatMessage, new MessageFilter.NotifyListener() {
                @Override
                public void onSuccess(BaseChatMessage msg, boolean isExcuteService, boolean isUpdate) {
                    PALog.e("notify", "------------发送客户端------------" + msg.getShowContent() + ",isExcuteService:" + isExcuteService + ",isUpdate:" + isUpdate);
                    PALog.e("commandMessage", "群聊普通离线消息:" + msg + ", --------packet:" + String.valueOf(packet));

                    sendMessage(msg, packet, isExcuteService, isUpdate);
                }

                @Override
                public void onUpdate() {
                    String username = PMDataManager.getInstance().getJid();
                    EventMessage message = new EventMessage(1, username, "update_ui");
                    PAConnectManager.getInstace().sendClient(message, 1);
                }
            });

        }

        // Returns true on every path, duplicates included.
        return true;
    }

    /**
     * In both branches the message goes to IMController.sendChatMessage with the same isUpdate
     * flag.
     */
    public void sendMessage(BaseChatMessage msg, PAPacket packet, boolean isExcuteService, boolean isUpdate) {
        if (msg.isoffLineMessage() && !isExcuteService) {
            IMController.sendChatMessage(msg, isUpdate);
        } else {
            IMController.sendChatMessage(msg, isUpdate);
        }


    }
}
