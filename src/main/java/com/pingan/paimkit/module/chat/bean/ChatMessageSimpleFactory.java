package com.pingan.paimkit.module.chat.bean;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCallLog;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustom;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustomHide;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageExtend;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageHyperLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLocation;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMenuEvent;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMerge;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTemplate;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageThirdPart;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTietu;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageUnknow;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVoip;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageWebView;

/**
 * @Description： 简单消息生成工厂类
 */
public final class ChatMessageSimpleFactory {

    /**
     * Maps a content-type code to a new empty message of the matching subclass. Any unlisted code,
     * such as 11, 15 to 18, 23 or 26 to 32, returns null, so callers must check the result. Code
     * -2 explicitly gives ChatMessageUnknow, which is not the same as the null returned for an
     * unlisted code. ChatMessageList.diffTime tests these same codes: -1 never gets a time label,
     * while 7, 10, 12 and 13 always do.
     */
    public static BaseChatMessage create(int chatContentType) {
        BaseChatMessage chatMessage = null;
        switch (chatContentType) {
            case 0:
                chatMessage = new ChatMessageText();
                break;
            case 1:
                chatMessage = new ChatMessageImage();
                break;
            case 2:
                chatMessage = new ChatMessageAudio();
                break;
            case 3:
                chatMessage = new ChatMessageVideo();
                break;
            case 4:
                chatMessage = new ChatMessageLocation();
                break;
            case 5:
                chatMessage = new ChatMessageVcard();
                break;
            case 6:
                chatMessage = new ChatMessageTietu();
                break;
            case 7:
                chatMessage = new ChatMessageLink();
                break;
            case 8:
                chatMessage = new ChatMessageMenuEvent();
                break;
            case 9:
                chatMessage = new ChatMessageHyperLink();
                break;
            case -1:
                chatMessage = new ChatMessageNotice();
                break;
            case -2:
                chatMessage = new ChatMessageUnknow();
                break;
            case 13:
                chatMessage = new ChatMessageSLink();
                break;
            case 10:
                chatMessage = new ChatMessageWebView();
                break;
            case 22:
                chatMessage = new ChatMessageMerge();
                break;
            case 20:
                chatMessage = new ChatMessageExtend();
                break;
            case 14:
                chatMessage = new ChatMessageForwardSlink();
                break;
            case 19:
                chatMessage = new ChatMessageThirdPart();
                break;
            case 12:
                chatMessage = new ChatMessageTemplate();
                break;
            case 33:
                chatMessage = new ChatMessageCallLog();
                break;
            case 25:
                chatMessage = new ChatMessageCustom();
                break;
            case 21:
                chatMessage = new ChatMessageVoip();
                break;
            case 24:
                chatMessage = new ChatMessageCustomHide();
                break;
            default:
                break;
        }
        return chatMessage;
    }
}
