/*
 * Handles sync notices whose notify child holds content, command and msgtime. It builds a sync
 * notice from the sender's bare JID and timestamps it. If no message with the same packet id
 * exists for the target user, it dispatches the notice to IMController, sends a receipt and runs
 * the base processing. A duplicate skips all of that and returns true.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSyncNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

public class SyncChatMessageProcessor extends MessagePacketProcessor {
    @Override
    public boolean accept(PAPacket packet) {
        // Logs the same combined result that the next line returns, so the checks run twice for
        // each call.
        PALog.i("PacketProcessor", TAG + "accept ===" + (super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isSyncMessage(packet)));
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isSyncMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        // <notify>
        //     <content>111</content>
        //     <command>sync</command>
        //     <msgtime>111</msgtime>
        // </notify>

        boolean pr = true;

        String command = packet.getValue("notify", "command");
        String from = packet.getAttribute("from");
        // Keeps the part of from before the first '/', so user@host/res becomes user@host; from
        // must contain a '/'.
        String formJID = from.substring(0, from.indexOf('/'));

        String content = packet.getValue("notify", "content");
        String packetId = packet.getPacketID();

        BaseProcessing baseProcessing = new BaseProcessing();
        ChatMessageSyncNotice chatMessageSync = baseProcessing.getSyncNoticeDroidMsg(formJID, content, packetId, command);

        String userName;
        // msgtime must be a decimal string that Long.valueOf accepts; it becomes the notice's
        // creation time.
        String msgTime = packet.getValue("notify", "msgtime".toLowerCase());
        chatMessageSync.setMsgCreateCST(Long.valueOf(msgTime));
        // The duplicate check and the notice parameter use the username from the notice's to
        // field, not from the sender.
        userName = JidManipulator.Factory.create().getUsername(chatMessageSync.getTo());
        chatMessageSync.setoffLineMessage(isOfflineNotify(packet));
        if (!isExistMsg(userName, chatMessageSync.getMsgPacketId())) {
            chatMessageSync.setNoticeParam(userName);
            // NOT_TO_DB is set before dispatch so receivers treat the notice as not stored.
            chatMessageSync.setDbType(ChatMessageNotice.NOT_TO_DB);
            PALog.i("PacketProcessor", "--> UserName：" + userName + " 通知消息内容：" + content);

            //入库判断
            if (allNotify(chatMessageSync, command)) {
                chatMessageSync.setDbType(0);
                ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), userName);
                chatMessgeDao.insertMessage(chatMessageSync, userName);

            }
            IMController.sendChatMessage(chatMessageSync);
            PALog.i("PacketProcessor", "向服务器发送回执...消息处理完毕");
            sendRecipt(packet);
            // For a new notice the result comes from the base class; pr stays true for a
            // duplicate.
            pr = super.processPacket(packet);
        }

        return pr;
    }

    private boolean allNotify(ChatMessageSyncNotice syncDroid, String command) {
        switch (command) {
            case "DISTURB_SWITCH":
                return false;
            default:
                return false;
        }
    }

}
