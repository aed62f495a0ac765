/*
 * Turns a public-account notice into a chat message through the shared adapter, marks whether it
 * arrived as an offline notice, acknowledges it and passes it to IMController.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

public class PublicNoticeProcessor extends MessagePacketProcessor {
    public PublicNoticeProcessor() {
    }

    public boolean accept(PAPacket packet) {
        // Only chat-type packets that are not receipts and are recognised as public notices are
        // taken.
        return super.accept(packet) && isChatMessage(packet) && !isReciptMessage(packet) && isPublicNoticeMessage(packet);
    }

    protected boolean processPacket(PAPacket packet) {
        PALog.d("publicnotice", "来自公众号通知消息" + packet.toXML());
        BaseChatMessage chatMessage = MessagePacketAdapter.Create.getAdapter().parseMessage(packet);
        chatMessage.setoffLineMessage(isOfflineNotify(packet));
        sendRecipt(packet);
        IMController.sendChatMessage(chatMessage);
        // Always reports success; nothing is written to the database here.
        return true;
    }
}
