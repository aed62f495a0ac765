/*
 * Handles command notices at the IM level. The only command acted on is ROMOVE_SESSION, which asks
 * the application handler to clear that session's notification.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import android.os.Handler;
import android.os.Message;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.connect.processor.message.SyncDelSessionProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;

/**
 * Im 层面的通知消息处理
 */
public class NormalNotifyMessageProcessor extends MessageNotificationProcessor {

    @Override
    public boolean accept(BaseChatMessage message) {
        // Accepts notice messages except video-meeting and log-upload ones.
        return super.accept(message) && message instanceof ChatMessageNotice && !message.isVideoMeetingChat() && !message.isLogUploadMessage;
    }

    @Override
    protected void processNotity(String chatJid, BaseChatMessage message) {
        ChatMessageNotice chatMessageNotice = (ChatMessageNotice) message;
        // getmCommand() must be non-null, because a switch on a null String throws
        // NullPointerException. Unknown commands are ignored.
        switch (chatMessageNotice.getmCommand()){
            case "ROMOVE_SESSION":
                removeSessionProcess(chatMessageNotice);
                break;
            default:
                break;
        }
    }

    private void removeSessionProcess(ChatMessageNotice chatMessageNotice){
        String jid = SyncDelSessionProcessor.getContentJid(chatMessageNotice.getMsgContent());
        final String chatName = JidManipulator.Factory.create().getUsername(jid);
        // The handler receives the chat name as msg.obj and acts on it on its own thread, later
        // than this call.
        Handler handler = getApplicationHandler();
        // 1001: 移除该会话的通知
        Message msg = handler.obtainMessage(1001, chatName);
        msg.sendToTarget();
    }

}
