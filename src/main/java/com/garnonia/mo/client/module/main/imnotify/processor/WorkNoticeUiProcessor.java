/*
 * Notifies work notices: public-account messages whose content type is the app-notice type, the
 * one case that PublicMessageProcessor's content-type test rejects.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;

public class WorkNoticeUiProcessor extends MessageNotificationProcessor {
    @Override
    public boolean accept(BaseChatMessage message) {
        // 公众号消息中内容类型为 50 的工作通知
        return super.accept(message) && !message.isGroupChat() && message.isPublicChat() && !message.isMeetingChat() && !message.isVideoMeetingChat() && !message.isLogUploadMessage && message.getMsgContentType() == MsgContentType.CONTENT_TYPE_APP_NOTICE;
    }

    @Override
    protected void processNotity(String chatJid, BaseChatMessage message) {
        // Unlike PublicMessageProcessor, these go through MessageNotifyManager, as friend and
        // group messages do.
        MessageNotifyManager.getInstance(AppGlobal.getInstance().getApplicationContext()).notify(message);
    }
}
