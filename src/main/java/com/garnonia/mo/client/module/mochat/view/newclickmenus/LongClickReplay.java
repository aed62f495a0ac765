/*
 * Starts a reply to a long-pressed message. click accepts only content types 0, 1 and 2, cast to
 * text, image and audio, and builds a SourceMessage holding the sender, body, type, packet id,
 * local file path, device and nickname. It then marks the message as selected, switches the
 * fragment's bottom bar to reply mode, stores the source on the chat session and finally notifies
 * the fragment.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

public class LongClickReplay extends LongClickMenu {

    @Override
    public void click(BaseChatMessage chatMessage, NewAbstractChatFragment chatFragment) {
        super.click(chatMessage, chatFragment);
        String content = null;
        String srcFileLocalPath=null;
        int fileType = chatMessage.getMsgContentType();
        // 只允许文字、语言、图片的回复
        if (fileType == 0) {
            content = ((ChatMessageText) chatMessage).getMsgContent().toString();
        } else if (fileType == 1) {
            ChatMessageImage imageMsg = (ChatMessageImage) chatMessage;
            // For image and audio, the body is the remote URL and the local file path is carried
            // separately.
            content = imageMsg.getmUrlPath();
            srcFileLocalPath= imageMsg.getmLocalPath();
        } else if (fileType == 2) {
            ChatMessageAudio audioMessage = (ChatMessageAudio) chatMessage;
            content = audioMessage.getmUrlPath();
            srcFileLocalPath= audioMessage.getmLocalPath();
        } else {
            // Other types return before any reply state is touched, although super.click has
            // already run.
            return;
        }
        SourceMessage sourceMessage = new SourceMessage();
        String chatType = chatFragment.getChatType() ;
        // "room" and "secret" chats take the sender from the member id; every other type, null
        // included, uses the send username.
        if (chatType != null && (chatType.equals("room") || chatType.equals("secret"))) {
            // 如果是群聊源消息的发送者id为msgMemberId
            sourceMessage.setSourceMsgFrom(chatMessage.getMsgMemberId());
        } else {
            sourceMessage.setSourceMsgFrom(chatMessage.getSendUsername());
        }
        sourceMessage.setSourceMsgBody(content);
        sourceMessage.setSourceMsgContentType(chatMessage.getMsgContentType());
        sourceMessage.setSourceMsgId(chatMessage.getMsgPacketId());
        sourceMessage.setSourceMsgFileLocalPath(srcFileLocalPath);
        sourceMessage.setFromDevice(chatMessage.getFromDevice());
        // The nickname comes from the contacts database first, then from the group member of this
        // session, and falls back to "friend" when neither is found.
        String nickname = "friend";
        FriendsContact friendsContact = PMContactManager.getInstance().getUserInfoFromDB(chatMessage.getSendUsername());
        if (friendsContact != null) {
            nickname = friendsContact.getNickname();
        } else {
            GroupMemberContact contact = PMGroupManager.getInstance().getGroupMemberContact(chatMessage.getChatSessionUsername(), chatMessage.getSendUsername());
            if (contact != null)
                nickname = contact.getNickname();
        }
        sourceMessage.setNickName(nickname);

        // The reply UI is updated before the session stores the source message, and the fragment
        // callback comes last.
        chatFragment.setSelectionForReply(chatMessage);

        chatFragment.mChatBottomView.change2ReplyMode(sourceMessage);
        chatFragment.mChatBottomView.buildForReply(true);
        chatFragment.getBaseChatSession().setSourceMsg(sourceMessage);
        chatFragment.onReplayMessage(sourceMessage);
    }

    @Override
    public String getMenuTitle() {
        return PMDataManager.getInstance().getContext().getResources().getString(R.string.replay);
    }

    @Override
    public int getDrawable() {
        return R.drawable.long_pressed_icon_reply;
    }

    @Override
    public int getLabelId() {
        return R.string.labelid_long_click_reply;
    }

    @Override
    public int getSortId() {
        return 4;
    }

}
