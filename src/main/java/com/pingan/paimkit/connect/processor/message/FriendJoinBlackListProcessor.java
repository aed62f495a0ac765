/*
 * Handles the error message the server returns when the recipient has blocked the sender. accept
 * takes non-receipt error messages matching isErrorJoinBlackList. processPacket stores a "sent,
 * but the other side refused it" notice in the blocker's chat table, dispatches it to the UI,
 * acknowledges the packet, and returns the base class result.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

/**
 * 用于好友在黑名单，向其发送消息，后台会发送error消息过来
 *
 */
public class FriendJoinBlackListProcessor extends MessagePacketProcessor {


    public FriendJoinBlackListProcessor() {
    }


    public boolean accept(PAPacket packet) {
        return (super.accept(packet)) && isErrorMessage(packet) && !isReciptMessage(packet) && isErrorJoinBlackList(packet);
    }


    protected boolean processPacket(PAPacket packet) {
        String userJid = packet.getAttribute("from");
        // 显示已拒收
        ChatMessageNotice note = new BaseProcessing().getNoticeDroidMsg(userJid, "消息已发送，但对方拒收了", PAPacket.nextID(), null);
        // The notice is built from the full JID, but the table is named by the bare username.
        String fromUsername = JidManipulator.Factory.create().getUsername(userJid);
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), fromUsername);
        chatMessgeDao.insertMessage(note, fromUsername);

        IMController.sendChatMessage(note);
        sendRecipt(packet);
        return super.processPacket(packet);
    }

    @Override
    public boolean isExistMsg(String fromUsername, String iphoneMessageId) {
        return new BaseProcessing().isExistMsg(fromUsername, iphoneMessageId);
    }

}
