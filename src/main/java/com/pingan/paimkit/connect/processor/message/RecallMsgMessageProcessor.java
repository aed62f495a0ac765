package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessageFilter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import java.util.List;

/**
 * Turns a recall notify into a recall notice, adjusts the unread count and @ marker of the
 * original message, and routes the notice to meeting, group or single-chat delivery.
 */
public class RecallMsgMessageProcessor extends MessagePacketProcessor {
    public RecallMsgMessageProcessor() {
    }

    /**
     * Holds the last adjusted unread count and is shared by every call on this instance.
     */
    private int count = 0;

    @Override
    public boolean accept(PAPacket packet) {
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isRecallMsgMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        PALog.d("testRecall", "mmmmm   " + packet.toXML());
        boolean success = false;
        String to = packet.getAttribute("to");
        String toJID = jidManipulator.getJid(to);
        String from = packet.getAttribute("from");
        String fromJID = jidManipulator.getJid(from);
        String groupId = packet.getValue("notify", "groupId");
        String msgId = packet.getValue("notify", "msgId");
        String msgType = packet.getValue("notify", "msgType");
        String nickName = packet.getValue("notify", "nickname");
        String content = "";
        String show = packet.getValue("notify", "show");
        if (!TextUtils.isEmpty(show)) {
            show = show.replaceAll(" ", "");
        }
        // Text is "您" plus the recall text when the current user recalled; otherwise the quoted
        // nickname plus the text, or the text alone if there is no nickname.
        if (PMDataManager.getInstance().getJid().equalsIgnoreCase(fromJID)) {
            content = "您" + show;
        } else {
            if (!TextUtils.isEmpty(nickName)) {
                content = "\"" + nickName + "\"" + show;
            } else {
                content = show;
            }
        }
        // msgtime must be present and numeric, or parseLong throws and nothing below runs.
        long msgTime = Long.parseLong(packet.getValue("notify", "msgtime"));
        String conversationId = "";
        // Group recalls are keyed by group id. Single chats are keyed by the other party, which is
        // the recipient when the current user sent the message.
        if (!TextUtils.isEmpty(groupId)) {
            conversationId = groupId;
        } else {
            if (jidManipulator.getUsername(fromJID).equalsIgnoreCase(PMDataManager.getInstance().getUsername())) {
                conversationId = jidManipulator.getUsername(toJID);
            } else {
                conversationId = jidManipulator.getUsername(fromJID);
            }
        }
        PALog.i("recall", "Recall msgId:" + msgId + " conversationID:" + conversationId);
        if (!TextUtils.isEmpty(groupId)) {
            if (groupId.indexOf("@meeting.") > 0) {
                fromJID = groupId;
            } else {
                fromJID = groupId + "@conference." + jidManipulator.getServerName(fromJID);
            }
        }

        int msgState = -1;

        // State 0 when the username of the possibly rewritten sender equals the current user,
        // otherwise 1.
        if (!TextUtils.isEmpty(PMDataManager.getInstance().getUsername()) && PMDataManager.getInstance().getUsername().equalsIgnoreCase(JidManipulator.Factory.create().getUsername(fromJID))) {
            msgState = 0;
        } else {
            msgState = 1;
        }

        ChatMessageNotice noticeChatMessage = new BaseProcessing().getRecallNoticeMsg(fromJID, toJID, content, msgId, msgTime, msgState, "RECALL_MSG");
        noticeChatMessage.setoffLineMessage(isOfflineNotify(packet));

        // msgType is applied only when the groupId element is absent (null); type "1" adds the
        // "private_" prefix once.
        if (groupId == null && !TextUtils.isEmpty(msgType)) {
            if (msgType.equals("1") && !conversationId.contains("private_")) {
                conversationId = "private_" + conversationId;
            }
            noticeChatMessage.setChatMsgType(msgType);
        }
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), conversationId);
        // The notice carries the recalled message's id, so this lookup finds the original.
        BaseChatMessage sourceMsg = chatMessgeDao.getChatMessageById(noticeChatMessage.getMsgPacketId());
        if (sourceMsg != null) {
            PALog.i("recall", "recalled source msg exist:" + sourceMsg.getShowContent());
            // The notice keeps the original message's creation time.
            noticeChatMessage.setMsgCreateCST(sourceMsg.getMsgCreateCST());
            ConversationDao conversationDao = new ConversationDao(PMDataManager.defaultDbHelper());
            String username = jidManipulator.getUsername(conversationId);
            // Only an original in state 3 lowers the unread count, clamped at zero.
            if (sourceMsg.getMsgState() == BaseChatMessage.MsgState.MSG_STATE_UNREAD) {
                count = conversationDao.getUnreadCountByUsername(username);
                if (count - 1 < 0) {
                    count = 0;
                } else {
                    count = count - 1;
                }
                conversationDao.updateUnreadCountByUsername(username, count);
            }

            // If the recalled text @-mentioned the recipient or everyone, the conversation's
            // private-letter jid is removed.
            if (sourceMsg != null && sourceMsg instanceof ChatMessageText && (isAt(sourceMsg.getMsgTo(), ((ChatMessageText) sourceMsg).getPrivateJid()))) {
                conversationDao.deletePrivateLetterJidByUsername(username);
            }
        }

        // These updates and the receipt run even when the original is not stored locally.
        chatMessgeDao.updateNotifyMsgByMsgId(noticeChatMessage);
        chatMessgeDao.updateReplySourceMsg(noticeChatMessage.getMsgPacketId(), 0);
        sendRecipt(packet);
        /** 取消原消息下载任务 */
        HttpUploadOrDownload.cancleRquest(noticeChatMessage.getMsgPacketId());
        // Meeting recalls skip the filters, group recalls go through offline filtering, and
        // everything else goes through single-chat delivery.
        if (!TextUtils.isEmpty(groupId) && groupId.indexOf("@meeting.") > 0) {
            PALog.i("recall", "meeting recall");
            IMController.sendChatMessage(noticeChatMessage);
        } else if (noticeChatMessage.isGroupChat()) {
            PALog.i("recall", "groupchat recall");
            filterGroupMessage(noticeChatMessage);
        } else {
            filterChatMessage(noticeChatMessage);
        }
        success = true;
        return success;
    }

    /**
     * 群组消息通知处理
     */
    private void filterGroupMessage(BaseChatMessage chatMsg) {
        // onSuccess forwards with the filter's notify decision; onUpdate asks the client to
        // refresh the UI.
        MessageFilter.getInstance().filterOffLineMessage(chatMsg, new MessageFilter.NotifyListener() {
            @Override
            public void onSuccess(BaseChatMessage chatMessage, boolean newMark, boolean
                    needNotify) {
                IMController.sendChatMessage(chatMessage, needNotify);
            }

            @Override
            public void onUpdate() {
                String jid = PMDataManager.getInstance().getJid();
                EventMessage sendUpdateMessage = new EventMessage(1, jid, "update_ui");
                PAConnectManager.getInstace().sendClient(sendUpdateMessage, 1);
            }
        });

    }

    /**
     * 单聊消息通知
     */
    private void filterChatMessage(final BaseChatMessage chatMessage) {
        // For an unknown recipient, contact info is fetched first and saved if found, and the
        // notice is sent either way once the query ends.
        if (PMContactManager.getInstance().getUserInfoFromDB(chatMessage.getToUsername()) == null) {
            PMContactManager.getInstance().getUserInfo(chatMessage.getToUsername(), new FriendProcessListener() {

                @Override
                public void onQueryFinish(FriendsContact friendsContact) {
                    if (friendsContact != null) {
                        FriendsDao friendsDao = new FriendsDao(PMDataManager.defaultDbHelper(), null, null);
                        friendsDao.insertFriendContact(friendsContact);
                    }
                    IMController.sendChatMessage(chatMessage);
                }

                @Override
                public void onQueryByMixFinish(List<FriendsContact> list) {

                }

                @Override
                public void onFinishFriend(int arg0, ContactProcessResult arg1) {

                }

            });
        } else {
            IMController.sendChatMessage(chatMessage);
        }
    }

    /**
     * 是否是 @ 自己的消息
     */

    public boolean isAt(String msgTo, String privateJid) {
        boolean isAt = false;
        // Substring matching: an empty privateJid gives false; one containing msgTo, "all" or
        // "所有人" gives true.
        if (!TextUtils.isEmpty(privateJid) && (privateJid.contains(msgTo) || privateJid.contains("all") || privateJid.contains("所有人"))) {
            isAt = true;
        }
        return isAt;
    }
}
