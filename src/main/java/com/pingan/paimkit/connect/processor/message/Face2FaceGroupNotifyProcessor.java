/*
 * Turns face-to-face group update notifications into chat notices. accept requires a normal,
 * non-receipt message that passes isFace2FaceUpdateNotify. processPacket sends the receipt first,
 * then reads content, msgtime and command from the notify child. It builds a notice carrying those
 * values under the packet id, flags it as offline when needed and as not displayed, and dispatches
 * it to the UI without storing it here.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

/**
 * 建群 
 * 接收服务器推送的消息通知
 */
public class Face2FaceGroupNotifyProcessor extends MessagePacketProcessor {
    String TAG = Face2FaceGroupNotifyProcessor.class.getSimpleName();

    public boolean accept(PAPacket packet) {
        return (super.accept(packet))&& isNormalMessage(packet) && !isReciptMessage(packet) && isFace2FaceUpdateNotify(packet);
    }

    protected boolean processPacket(PAPacket packet) {
        PALog.i(TAG, "接收到面对面建群通知消息");
        sendRecipt(packet);

        String actor = packet.getValue("notify", "content");
        // Long.parseLong throws when msgtime is missing or not numeric, which happens after the
        // receipt has already been sent. Lower-casing the literal leaves "msgtime" unchanged.
        long msgtime = Long.parseLong(packet.getValue("notify", "msgtime".toLowerCase()));
        String command = packet.getValue("notify", "command");

        String from = packet.getAttribute("from");

        ChatMessageNotice chatMessageNotice = new BaseProcessing().getNoticeDroidMsg(from, actor, packet.getPacketID(), command);
        chatMessageNotice.setMsgCreateCST(msgtime);
        chatMessageNotice.setoffLineMessage(isOfflineNotify(packet));
        chatMessageNotice.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_NO);

        PALog.i(TAG, "面对面建群通知消息处理结束，分发至UI");

        IMController.sendChatMessage(chatMessageNotice);
        return true;
    }


    /**
     * The checks run in order: a notify child, then a full sync message, then the command value
     * UPDATE_FACE2FACE_TEMP_GROUP. The first failing check returns false.
     */
    public static boolean isFace2FaceUpdateNotify(PAPacket packet) {
        boolean ret = false;

        XmlItem notify = packet.getChild("notify");
        if (notify == null) return ret;

        ret = isFullDoseSyncMsg(packet);
        if (!ret) return ret;

        ret = "UPDATE_FACE2FACE_TEMP_GROUP".equals(getCommandValue(notify, "command"));
        return ret;
    }
}
