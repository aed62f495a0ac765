/*
 * Handles a remove-session notice. It builds a ROMOVE_SESSION notice from the sender's bare JID
 * and reads the affected chat from the JSON content. If that packet id is new for that chat, it
 * dispatches the notice to IMController, sends a receipt and runs the base processing. Duplicates
 * return true without a receipt. The static helpers getContentJid and isGroupChat work out which
 * chat the content refers to.
 */
package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除会话通道
 */
public class SyncDelSessionProcessor extends MessagePacketProcessor {
    private static final String TAG = SyncDelSessionProcessor.class.getSimpleName();

    @Override
    public boolean accept(PAPacket packet) {
        PALog.i("PacketProcessor",TAG +"accept ===" +(  super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isRemoveSessionMessage(packet)));
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isRemoveSessionMessage(packet);
    }

    @Override
    public boolean isExistMsg(String user, String msgId) {
        // Delegates the duplicate check, by user and message id, to a fresh BaseProcessing.
        return new BaseProcessing().isExistMsg(user,msgId);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        PALog.i("PacketProcessor",TAG+"processPacket --> 接收到删除会话的通知"+packet);
        boolean pr = false;
        String from = packet.getAttribute("from");
        // Keeps the text before the first '/'; from must contain one.
        String formJID = from.substring(0, from.indexOf('/'));
        String content = packet.getValue("notify", "content");
        String packetId = packet.getPacketID();
        BaseProcessing baseProcessing = new BaseProcessing();
        ChatMessageNotice chatMessageNotice = baseProcessing.getNoticeDroidMsg(formJID, content, packetId, "ROMOVE_SESSION");

        String msgTime = packet.getValue("notify", "msgtime".toLowerCase());
        // msgtime must be a decimal string; it becomes the notice's creation time.
        chatMessageNotice.setMsgCreateCST(Long.valueOf(msgTime));

        // The username comes from the JID inside content, not from the sender, so the duplicate
        // check runs against the chat being removed.
        String userName = JidManipulator.Factory.create().getUsername(getContentJid(content));
        chatMessageNotice.setoffLineMessage(isOfflineNotify(packet));
        if (isExistMsg(userName,chatMessageNotice.getMsgPacketId())) {
            return true;
        }else {
            chatMessageNotice.setNoticeParam(userName);
            PALog.i("PacketProcessor", "--> UserName：" + userName + " 通知消息内容：" + content);
            IMController.sendChatMessage(chatMessageNotice);
            PALog.i("PacketProcessor","向服务器发送回执...消息处理完毕");
            sendRecipt(packet);
            // pr is false only until this point; the base class decides the result for a new
            // notice.
            pr = super.processPacket(packet);
        }
        return pr;
    }

    /**
     * 拿到ContentJid
     */
    public static String getContentJid(String content) {
        // For content {"to":"a@h","type":"1"}, where h is not the conference host, the result is
        // private_a@h; with type 0 it is a@h.
        String msgFrom = "";
        String type = "0";
        // Invalid JSON or a missing to leaves msgFrom empty. If to parses but type does not,
        // msgFrom is reset to empty and type stays 0, so no prefix is added.
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject reader = new JSONObject(content);
                msgFrom = reader.getString("to");
                type = reader.getString("type");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            msgFrom = "";
        }
        // The private_ prefix is added only for type 1 chats whose host differs from the
        // conference host.
        if ("1".equalsIgnoreCase(type) && !isGroupChat(msgFrom)) {
            msgFrom = "private_" + msgFrom;
        }
        return msgFrom;
    }

    public static boolean isGroupChat(String to) {
        String serverName = JidManipulator.Factory.create().getServerName(to);
        // True only when the JID's server part equals the conference host held by PMDataManager;
        // the comparison is case sensitive.
        return PMDataManager.getInstance().getConferenceHost().equals(serverName);
    }
}
