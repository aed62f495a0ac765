/*
 * Posts notifications for one-to-one chat messages. It skips notice messages that only carry a
 * roster-deletion, do-not-disturb or session-removal command.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;

public class FriendMessageProcessor extends MessageNotificationProcessor {
    @Override
    public boolean accept(BaseChatMessage message) {
        // After the base null check, group, public, meeting, video-meeting and log-upload messages
        // are all rejected, so only plain one-to-one traffic passes.
        return super.accept(message) && !message.isGroupChat() && !message.isPublicChat() && !message.isMeetingChat() && !message.isVideoMeetingChat() && !message.isLogUploadMessage;
    }

    @Override
    protected void processNotity(String chatJid, BaseChatMessage message) {
        if (message instanceof ChatMessageNotice){
            ChatMessageNotice messageNotice = (ChatMessageNotice) message;
            // The comparisons ignore case. A null command matches none of them, so such a notice
            // falls through and is notified.
            if ("DELETE_ROSTER".equalsIgnoreCase(messageNotice.getmCommand()) || "DISTURB_SWITCH".equalsIgnoreCase(messageNotice.getmCommand())
                    || "ROMOVE_SESSION".equalsIgnoreCase(messageNotice.getmCommand())){
                return;
            }
        }
        MessageNotifyManager.getInstance(AppGlobal.getInstance().getApplicationContext()).notify(message);
    }
}
