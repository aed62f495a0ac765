/*
 * Maps an integer content-type code to a new, empty instance of the matching BaseChatMessage
 * subclass, so callers get an object of the right type to fill. The class holds no state.
 */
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
     * One switch covers 23 content types, and each call builds a fresh object; the cases only
     * construct, and the caller sets content, times and other fields. Case labels must be
     * compile-time constants, so the MsgContentType values are distinct ints or this would not
     * compile. A code with no case returns null, so callers must check the result before use.
     */
    public static BaseChatMessage create(int chatContentType) {
        BaseChatMessage chatMessage = null;
        switch (chatContentType) {
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT:
                chatMessage = new ChatMessageText();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE:
                chatMessage = new ChatMessageImage();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO:
                chatMessage = new ChatMessageAudio();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO:
                chatMessage = new ChatMessageVideo();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_LOCATION:
                chatMessage = new ChatMessageLocation();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_VCARD:
                chatMessage = new ChatMessageVcard();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_TIETU:
                chatMessage = new ChatMessageTietu();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_LINK:
                chatMessage = new ChatMessageLink();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_MENU_EVENT:
                chatMessage = new ChatMessageMenuEvent();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_HYPERLINK:
                chatMessage = new ChatMessageHyperLink();
                break;
            // Notices are the type that ChatMessageList never sets to flagged for a time stamp.
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE:
                chatMessage = new ChatMessageNotice();
                break;
            // CONTENT_TYPE_UNKNOW yields a real ChatMessageUnknow object, unlike an unlisted code,
            // which leaves the result null.
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_UNKNOW:
                chatMessage = new ChatMessageUnknow();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_SLINK:
                chatMessage = new ChatMessageSLink();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_WEBVIEW:
                chatMessage = new ChatMessageWebView();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_MERGE:
                chatMessage = new ChatMessageMerge();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_EXTEND:
                chatMessage = new ChatMessageExtend();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_FORWARDSLINK:
                chatMessage = new ChatMessageForwardSlink();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_THIRD_PART:
                chatMessage = new ChatMessageThirdPart();
                break;
            // Template, link, short-link and web-view messages are the types ChatMessageList
            // always stamps with a time.
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_TEMPLATE:
                chatMessage = new ChatMessageTemplate();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_CALL_LOG:
                chatMessage = new ChatMessageCallLog();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM:
                chatMessage = new ChatMessageCustom();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_VOIP:
                chatMessage = new ChatMessageVoip();
                break;
            case BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM_HIDE:
                chatMessage = new ChatMessageCustomHide();
                break;
            // Unlisted codes leave chatMessage at its initial null.
            default:
                break;
        }
        return chatMessage;
    }
}
