/*
 * Hands public-account messages to MessageNotification, excluding PublicNoticeMessage instances
 * and app-notice content. Its content-type test is the opposite of WorkNoticeUiProcessor's, so the
 * two never both accept a message.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import com.garnonia.mo.client.module.main.MessageNotification;
import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.PublicNoticeMessage;

public class PublicMessageProcessor extends MessageNotificationProcessor {

    @Override
    public boolean accept(BaseChatMessage message) {
        // 内容类型 50 由 WorkNoticeUiProcessor 处理
        return super.accept(message) && message.isPublicChat() && !(message instanceof PublicNoticeMessage) && message.getMsgContentType() != MsgContentType.CONTENT_TYPE_APP_NOTICE;
    }

    @Override
    protected void processNotity(String chatJid, BaseChatMessage message) {
        // The first argument is passed as null, and the chat JID goes along with the message.
        MessageNotification.getInstance(AppGlobal.getInstance().getApplicationContext()).notification(null, chatJid, message);
    }
}
