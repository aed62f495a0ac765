/*
 * Reacts to an error packet about a chat message this client sent. onErrorPacket finds the
 * original message in the local chat table named after the sender in the packet's from attribute.
 * It stamps the error code on that message and reports send status 3 to the client. For code 1100
 * it also stores and dispatches a notice saying there is no permission to message senior managers.
 * processPacket always returns false.
 */
package com.pingan.paimkit.connect.processor.listener;

import android.text.TextUtils;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.error.ErrorPacketProcessorListener;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

public class PermissionRejectListener implements ErrorPacketProcessorListener {

    private final String ERROR_TIPS = "暂无权限向高管发送消息";

    @Override
    public boolean processPacket(PAPacket packet, int errorCode, Object object) {
        return false;
    }

    @Override
    public void onErrorPacket(String packetId, int errorCode, PAPacket packet) {
        String touser = packet.getAttribute("from");
        String from = JidManipulator.Factory.create().getUsername(touser);
        String msgId = packet.getAttribute("id");
        String chatType = packet.getAttribute("msgType");
        // Without a sender username or a message id there is no table or row to look up, so the
        // whole packet is ignored.
        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(msgId)) {
            // Only a msgType of exactly "1" switches to the table name given by
            // CommonUtils.getChatTableName; any other value, or no value, uses the bare username.
            if (!TextUtils.isEmpty(chatType) && chatType.equals("1")) {
                from = CommonUtils.getChatTableName(from);
            }
            ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), from);
            BaseChatMessage message = chatMessgeDao.getChatMessageById(msgId);
            // If the id is not found in that table, nothing is reported and no notice is inserted.
            if (message == null) {
                return;
            }
            message.setSendErrorCode(errorCode);
            PAConnectManager.getInstace().sendChatStatus2Client(3, message.getMsgTo(), message);

            // Passes the full JID rather than the username, because insertErrorTipsNotice builds
            // the notice from the JID and strips it itself at its own lookup.
            insertErrorTipsNotice(errorCode, touser, message.getMsgCreateCST());
        }
    }

    private void insertErrorTipsNotice(int errorCode, String from, long currentTime) {
        if (errorCode == 1100) {
            ChatMessageNotice note = new BaseProcessing().getNoticeDroidMsg(from, ERROR_TIPS, PAPacket.nextID(), String.valueOf(errorCode));
            // Places the notice 500 after the failed message so it sorts right after it; a message
            // created at 1000 gives a notice at 1500.
            note.setMsgCreateCST(currentTime + 500);
            String from1 = JidManipulator.Factory.create().getUsername(from);
            ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), from1);
            chatMessgeDao.insertMessage(note, from1);
            IMController.sendChatMessage(note);
        }
    }

}
