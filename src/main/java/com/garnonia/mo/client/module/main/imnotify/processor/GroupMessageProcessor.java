/*
 * Notifies group chat messages outside meetings, but only for groups already known locally. For an
 * unknown group it starts a fetch of the group and its members instead of notifying.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

public class GroupMessageProcessor extends MessageNotificationProcessor {
    @Override
    public boolean accept(BaseChatMessage message) {
        return  super.accept(message) && message.isGroupChat() && !message.isMeetingChat();
    }

    @Override
    protected void processNotity(String chatJid, BaseChatMessage message) {
        // The group is looked up by the username part of the chat JID.
        String userName = JidManipulator.Factory.create().getUsername(chatJid);
        // 群聊信息是否为空
        if (PMGroupManager.getInstance().getGroupInfo(userName)==null) {
            // 群聊信息为空时拉取群组及成员，不提醒
            PMGroupManager.getInstance().getGroupListAndMemberList(userName, null);
        } else if (!(message instanceof ChatMessageNotice)) {
            // Notice messages in a known group never produce a notification. The message that
            // triggered a fetch is not notified either, since nothing here retries it.
            MessageNotifyManager.getInstance(AppGlobal.getInstance().getApplicationContext()).notify(message);
        }
    }
}
