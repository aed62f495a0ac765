/*
 * Converts chat message beans into PAPacket objects of kind "message" and back, through one lazily
 * created shared adapter. buildPacket first writes the routing attributes and common properties in
 * buildBasePacket. It then picks one type-specific builder by instanceof, which sets the numeric
 * contentType property and fills or creates the body element. parseMessage goes the other way: it
 * reads contentType, creates or type-checks the caller's reusable message, runs one type-specific
 * parser over the body and properties, and always finishes with fillBaseMessage for ids, jids,
 * read state, direction and any quoted source message. contentType is the only link between the
 * two directions, so a builder and its parser must agree on element and property names.
 */
package com.pingan.paimkit.connect.processor;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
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
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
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
import com.pingan.paimkit.module.chat.bean.message.PublicNoticeMessage;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;
import com.pingan.paimkit.module.chat.manager.PMChatManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts chat messages to packets and back.
 */

public interface MessagePacketAdapter {


    /**
     * Interface fields are implicitly static and final, so this value is read once from PAConfig
     * under the key RESOURCE when the interface is initialized, and it is shared by every
     * implementation.
     */
    public static final String resource = PAConfig.getConfig("RESOURCE");

    public PAPacket buildPacket(BaseChatMessage message);

    /**
     * In the implementation below, a non-null reusePacket is filled in place and returned. A null
     * reusePacket makes it allocate a fresh packet with element name message.
     */
    public PAPacket buildPacket(BaseChatMessage message, PAPacket reusePacket);

    public BaseChatMessage parseMessage(PAPacket packet);

    /**
     * In the implementation below, a non-null reuseMessage must already be the class that the
     * packet's contentType maps to, or IllegalStateException is thrown. A null reuseMessage lets
     * the parser create the matching class itself.
     */
    public BaseChatMessage parseMessage(PAPacket packet, BaseChatMessage reuseMessage);

    public static class Create {

        /**
         * volatile is what makes the double-checked locking in getAdapter correct: without it,
         * another thread could see a non-null reference before the constructor's writes are
         * visible to it.
         */
        private static volatile MessagePacketAdapter sMessagePacketAdapter;

        public static MessagePacketAdapter getAdapter() {

            // The outer null check keeps the common path lock-free once the instance exists. The
            // inner check under the lock stops two threads that both saw null from each creating
            // an instance.
            if (sMessagePacketAdapter == null) {
                // The lock is the implementation's Class object. The implementation holds no
                // instance fields, so the single shared instance can serve all callers without
                // further coordination.
                synchronized (MessagePacketAdapterImpl.class) {
                    if (sMessagePacketAdapter == null) {
                        sMessagePacketAdapter = new MessagePacketAdapterImpl();
                    }
                }
            }

            return sMessagePacketAdapter;
        }
        /*
         * helper impl
         */
        @Instrumented
        private static class MessagePacketAdapterImpl implements MessagePacketAdapter {

            @Override
            public PAPacket buildPacket(BaseChatMessage message) {
                // Passing null as the reusable packet makes the two-argument form allocate a new
                // packet.
                return buildPacket(message, null);
            }

            @Override
            public PAPacket buildPacket(BaseChatMessage message, PAPacket reusePacket) {
                // With a reused packet, existing attributes and properties are overwritten by
                // name. Bodies go through addBodyToPacket or addTextBodyToPacket for some types,
                // and those replace an existing body's value instead of adding a second body.
                PAPacket packet = reusePacket;
                if (packet == null) {
                    packet = new PAPacket("message");
                }
                // Common routing data is written before the type branch. A message that matches
                // none of the instanceof tests below leaves with only these base fields and no
                // contentType property, which parseMessage requires.
                buildBasePacket(message, packet);

                // The first matching instanceof wins, so the order of these tests decides the
                // branch for any message that is an instance of several listed classes. The
                // CustomHide test comes before the Custom test for that reason.
                if (message instanceof ChatMessageCustomHide) {
                    buildMessageCustomHidePacket(packet, (ChatMessageCustomHide) message);
                } else if (message instanceof ChatMessageCustom) {
                    buildMessageCustomPacket(packet, (ChatMessageCustom) message);
                } else if (message instanceof ChatMessageText) {
                    buildMessageTextPacket(packet, (ChatMessageText) message);
                } else if (message instanceof ChatMessageImage) {
                    buildMessageImagePacket(packet, (ChatMessageImage) message);
                } else if (message instanceof ChatMessageAudio) {
                    buildMessageAudioPacket(packet, (ChatMessageAudio) message);
                } else if (message instanceof ChatMessageVideo) {
                    buildMessageVideoPacket(packet, (ChatMessageVideo) message);
                } else if (message instanceof ChatMessageLocation) {
                    buildMessageLocationPacket(packet, (ChatMessageLocation) message);
                } else if (message instanceof ChatMessageLink) {
                    buildMessageLinkPacket(packet, (ChatMessageLink) message);
                } else if (message instanceof ChatMessageHyperLink) {
                    buildMessageHyperLinkPacket(packet, (ChatMessageHyperLink) message);
                } else if (message instanceof ChatMessageWebView) {
                    buildMessageWebViewPacket(packet, (ChatMessageWebView) message);
                } else if (message instanceof ChatMessageSLink) {
                    buildMessageSLinkPacket(packet, (ChatMessageSLink) message);
                } else if (message instanceof ChatMessageMenuEvent) {
                    buildMessageMenuEventPacket(packet, (ChatMessageMenuEvent) message);
                } else if (message instanceof ChatMessageNotice) {
                    buildMessageNoticePacket(packet, (ChatMessageNotice) message);
                } else if (message instanceof ChatMessageForwardSlink) {
                    buildMessageForwardSlink(packet, (ChatMessageForwardSlink) message);
                } else if (message instanceof ChatMessageExtend) {
                    buildMessageExtendPacket(packet, (ChatMessageExtend) message);
                } else if (message instanceof ChatMessageVoip) {
                    buildMessageVoipPacket(packet, (ChatMessageVoip) message);
                } else if (message instanceof ChatMessageVcard) {
                    buildMessageVcardPacket(packet, (ChatMessageVcard) message);
                } else if (message instanceof ChatMessageMerge) {
                    buildMessageMergePacket(packet, (ChatMessageMerge) message);
                } else if (message instanceof ChatMessageTietu) {
                    buildMessageTieTuPacket(packet, (ChatMessageTietu) message);
                }
                // Every built packet is logged as XML at debug level under the tag testRecall
                // before it is returned.
                PALog.d("testRecall", "send :   " + packet.toXML());
                return packet;
            }

            private void buildMessageWebViewPacket(PAPacket packet, ChatMessageWebView message) {
                // The body gets an optional url child and an optional suspensionurl child holding
                // one item per string. For example, urls "a" and "b" give suspensionurl with item
                // a and item b. parseMessageWebView reads these back in the same order.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_WEBVIEW));
                XmlItem body = new XmlItem("body");
                body.setNamespace("paic:msg:extbody");
                XmlItem webLinkItem = null;
                // A null url adds no url element at all. No empty placeholder element is written.
                if (null != message.getUrl()) {
                    webLinkItem = new XmlItem("url", message.getUrl());
                    body.addChild(webLinkItem);
                }

                // A null list writes no suspensionurl element. An empty list writes an empty one,
                // which the parser turns into an empty list rather than leaving the field
                // untouched.
                if (null != message.getSuspensionurls()) {
                    XmlItem suspensionurl = new XmlItem("suspensionurl");

                    for (String str : message.getSuspensionurls()) {
                        XmlItem item = new XmlItem("item", str);
                        suspensionurl.addChild(item);
                    }
                    body.addChild(suspensionurl);
                }

                packet.addChild(body);
            }

            private void buildMessageSLinkPacket(PAPacket packet,
                                                 ChatMessageSLink message) {
                // Writes a single link element with title, desc, album, url and more children.
                // parseMessageSLink reads only the first link child of the body back. When the
                // message has no PublicAccountLink, the body is sent empty.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_SLINK));
                XmlItem body = new XmlItem("body");
                body.setNamespace("paic:msg:extbody");
                PublicAccountLink item = message.getPublicAccountLink();
                if (item != null) {
                    XmlItem linkItem = new XmlItem("link");
                    XmlItem subitem;
                    subitem = new XmlItem("title", item.getTitle());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("desc", item.getDesc());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("album", item.getAlbum());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("url", item.getUrl());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("more", item.getMore());
                    linkItem.addChild(subitem);
                    body.addChild(linkItem);
                }
                packet.addChild(body);
            }

            private void buildMessageHyperLinkPacket(PAPacket packet,
                                                     ChatMessageHyperLink message) {
                // Hyperlink text travels as a plain body value. It is not wrapped as CDATA and is
                // not escaped here.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_HYPERLINK));
                addBodyToPacket(packet, message.getmHyperLinkText());
            }

            private void buildMessageLinkPacket(PAPacket packet,
                                                ChatMessageLink message) {
                // Each entry of the link list becomes one link element, in list order, with title,
                // desc, album and url children. Unlike the SLink form, no more child is written.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_LINK));
                XmlItem body = new XmlItem("body");
                body.setNamespace("paic:msg:extbody");
                ChatMessageLink.Link eachItemContent;
                XmlItem subitem;
                XmlItem linkItem;
                // The list must be non-null because size is called on it. An empty list yields a
                // body with no link children, which parseMessageLink turns back into an empty
                // list.
                for (int i = 0; i < message.getmLinkList().size(); i++) {
                    eachItemContent = message.getmLinkList().get(i);
                    linkItem = new XmlItem("link");
                    subitem = new XmlItem("title", eachItemContent.getTitle());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("desc", eachItemContent.getDesc());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("album", eachItemContent.getAlbum());
                    linkItem.addChild(subitem);
                    subitem = new XmlItem("url", eachItemContent.getUrl());
                    linkItem.addChild(subitem);
                    body.addChild(linkItem);
                }
                packet.addChild(body);
            }

            private void buildMessageForwardSlink(PAPacket packet,
                                                  ChatMessageForwardSlink message) {

                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_FORWARDSLINK));
                XmlItem body = new XmlItem("body");
                body.setNamespace("paic:msg:extbody");
                // The message serializes itself through encode, and the resulting string becomes
                // the plain body value. parseMessageForwardSlink hands that same body text back to
                // decode, so the two methods define the format between them.
                addBodyToPacket(packet, message.encode());
            }

            private void buildMessageLocationPacket(PAPacket packet,
                                                    ChatMessageLocation message) {
                // The label and the three numbers become separate body children. Each number is
                // turned into text by string concatenation, so a latitude of 31.5f is written as
                // "31.5". parseMessageLocation needs all three numeric children to be present and
                // parseable.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_LOCATION));

                XmlItem body = new XmlItem("body");
                body.setNamespace("paic:msg:extbody");
                XmlItem subitem;
                //label
                subitem = new XmlItem("label", message.getmAdressInfo());
                body.addChild(subitem);
                //latitude
                subitem = new XmlItem("latitude", message.getmLatitude() + "");
                body.addChild(subitem);
                //longitude
                subitem = new XmlItem("longitude", message.getmLongitude() + "");
                body.addChild(subitem);
                //scale
                subitem = new XmlItem("scale", message.getmZoomSize() + "");
                body.addChild(subitem);

                packet.addChild(body);
            }

            private void buildMessageVideoPacket(PAPacket packet,
                                                 ChatMessageVideo message) {
                // Duration and size travel as properties and the media URL as the plain body. On
                // the parse side both properties are optional, and totalSize may hold a fractional
                // value.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO));
                //totalTime
                packet.setProperty("totalTime", String.valueOf(message.getmTotalTime()));
                //totalSize
                packet.setProperty("totalSize", String.valueOf(message.getmTotalSize()));
                //body path
                addBodyToPacket(packet, message.getmUrlPath());
            }

            private void buildMessageImagePacket(PAPacket packet,
                                                 ChatMessageImage message) {
                // Origin, forwarding and original-image data travel as properties. totalSize comes
                // from getOriginalSize, and parseMessageImage reads it back with Integer.parseInt,
                // so it must stay a whole number.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE));
                //设置origin属性
                packet.setProperty("origin", message.getmOriginName());
                packet.setProperty("originJid", message.getmOriginJid());
                packet.setProperty("retransmit", message.getmRetransmit());
                packet.setProperty("original", message.getOriginal());
                packet.setProperty("totalSize", String.valueOf(message.getOriginalSize()));
                //body text
                addBodyToPacket(packet, message.getmUrlPath());
            }

            private void buildMessageAudioPacket(PAPacket packet,
                                                 ChatMessageAudio message) {
                // Same layout as the image form, minus original and totalSize. Here totalTime is
                // mandatory on the parse side, because parseMessageAudio passes it straight to
                // Integer.parseInt.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO));
                //totalTime
                packet.setProperty("totalTime", String.valueOf(message.getmTotalTime()));
                //设置origin属性
                packet.setProperty("origin", message.getmOriginName());
                packet.setProperty("originJid", message.getmOriginJid());
                packet.setProperty("retransmit", message.getmRetransmit());
                //body text
                addBodyToPacket(packet, message.getmUrlPath());
            }

            private void buildMessageTextPacket(PAPacket packet,
                                                ChatMessageText message) {
                //type
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT));
                // The text form carries privateLetterJid plus the origin properties. The content
                // goes through addTextBodyToPacket so that any markup in it survives inside a
                // CDATA section.
                packet.setProperty("privateLetterJid", String.valueOf(message.getPrivateJid()));
                //设置origin属性
                packet.setProperty("origin", message.getmOriginName());
                packet.setProperty("originJid", message.getmOriginJid());
                packet.setProperty("retransmit", message.getmRetransmit());

                //body text
                addTextBodyToPacket(packet, message.getMsgContent().toString());
            }

            private void buildMessageExtendPacket(PAPacket packet,
                                                  ChatMessageExtend message) {
                // The extend content is sent as a CDATA body. parseMessageExtend copies the body
                // value back as the content.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_EXTEND));
                //body text
                addTextBodyToPacket(packet, message.getMsgContent().toString());
            }

            private void buildMessageVoipPacket(PAPacket packet,
                                                ChatMessageVoip message) {
                // cmdCode is a separate property next to the encoded CDATA body. parseMessageVoip
                // parses cmdCode as an int without a guard, so it must always be written.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_VOIP));
                packet.setProperty("cmdCode", String.valueOf(message.getCmdCode()));
                addTextBodyToPacket(packet, message.encode());
            }

            private void buildMessageMenuEventPacket(PAPacket packet,
                                                     ChatMessageMenuEvent message) {
                // Menu event content goes out as a plain, non-CDATA body.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_MENU_EVENT));
                addBodyToPacket(packet, message.getMsgContent().toString());
            }

            private void buildMessageNoticePacket(PAPacket packet,
                                                  ChatMessageNotice message) {
                // Notice content goes out as a plain, non-CDATA body, the same way menu events do.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE));
                addBodyToPacket(packet, message.getMsgContent().toString());
            }

            private void buildMessageVcardPacket(PAPacket packet,
                                                 ChatMessageVcard message) {
                // Seven named children carry the contact card. parseMessageVcard reads back
                // exactly these names, so a renamed element here must also be renamed there.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_VCARD));

                XmlItem body = new XmlItem("body");
                body.setNamespace("paic:msg:extbody");
                XmlItem subitem;
                subitem = new XmlItem("umid", message.getmUmid());
                body.addChild(subitem);

                subitem = new XmlItem("hid", message.getmHeartId());
                body.addChild(subitem);

                subitem = new XmlItem("jid", message.getmJid());
                body.addChild(subitem);

                subitem = new XmlItem("album", message.getmAlbum());
                body.addChild(subitem);

                subitem = new XmlItem("nickname", message.getmNickName());
                body.addChild(subitem);

                subitem = new XmlItem("job", message.getmJob());
                body.addChild(subitem);

                subitem = new XmlItem("deptname", message.getmDeptname());
                body.addChild(subitem);

                packet.addChild(body);

            }

            private void buildMessageMergePacket(PAPacket packet,
                                                 ChatMessageMerge message) {
                // The merged message serializes itself with encode into a CDATA body.
                // parseMessageMerge hands the body text back to decode.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_MERGE));
                addTextBodyToPacket(packet, message.encode());
            }

            private void buildMessageTieTuPacket(PAPacket packet,
                                                 ChatMessageTietu message) {
                // The gif name rides as a property and the image URL as the plain body.
                // parseMessageTieTu reads both back without any URL rewriting.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_TIETU));
                packet.setProperty("gifName", message.getGifName());
                addBodyToPacket(packet, message.getUrl());
            }

            private void buildMessageCustomHidePacket(PAPacket packet,
                                                      ChatMessageCustomHide message) {
                // subType is written as a property next to a CDATA body. getMsgContent is passed
                // straight through, so it must be non-null for the contains call in
                // addTextBodyToPacket.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM_HIDE));
                packet.setProperty("subType", message.getSubType());
                addTextBodyToPacket(packet, message.getMsgContent());
            }

            private void buildMessageCustomPacket(PAPacket packet,
                                                  ChatMessageCustom message) {
                // Same layout as the hidden custom form but with its own contentType. The
                // receiving side tells the two forms apart by that number alone.
                packet.setProperty("contentType", String.valueOf(BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM));
                packet.setProperty("subType", message.getSubType());
                addTextBodyToPacket(packet, message.getMsgContent());
            }


            @Override
            public BaseChatMessage parseMessage(PAPacket packet) {
                // A null reusable message makes the two-argument form create the message class
                // that matches contentType.
                return parseMessage(packet, null);
            }

            /**
             * Sets the plain body of the packet, creating the body element if needed.
             */
            private void addBodyToPacket(PAPacket packet, String text) {
                // An existing body is reused, so a recycled packet gets its value replaced instead
                // of a second body element. A newly created body gets the paic:msg:extbody
                // namespace.
                XmlItem body = packet.getChild("body");
                if (body == null) {
                    body = new XmlItem("body", text);
                    body.setNamespace("paic:msg:extbody");
                    packet.addChild(body);
                } else {
                    body.setValue(text);
                }
            }

            /**
             * text must be non-null, because contains is called on it before anything else.
             */
            private void addTextBodyToPacket(PAPacket packet, String text) {

                //xml中不支持cdata的嵌套，所以需要将]]>标签按照标准替换
                if (text.contains("]]>")) {
                    // Each "]]>" in the text is split across two CDATA sections. For example,
                    // "a]]>b" becomes "a]]]]><![CDATA[>b", and once wrapped it reads back as
                    // "a]]>b".
                    text = text.replace("]]>", "]]]]><![CDATA[>");
                }

                // An existing body is switched to CDATA format as well, so a recycled packet that
                // earlier held a plain body is serialized correctly.
                XmlItem body = packet.getChild("body");
                if (body == null) {
                    body = new XmlItem("body", text);
                    body.setNamespace("paic:msg:extbody");
                    body.setCDATAFormat(true);
                    packet.addChild(body);
                } else {
                    body.setCDATAFormat(true);
                    body.setValue(text);
                }
            }

            /**
             * Builds display HTML from a template packet. mainpart holds placeholders, blank holds
             * their colored values, and notice and urllist are optional. A missing blank element
             * is treated as having no values.
             */
            private ChatMessageTemplate parseMessageTemplate(PAPacket packet, ChatMessageTemplate message) {

                // The body element must exist. subject, url and custom are plain child values
                // copied unchanged onto the message at the end.
                XmlItem body = packet.getChild("body");
                String subject = body.getValue("subject");
                String url = body.getValue("url");
                String normalContent = body.getValue("mainpart");//获取正文内容
                String mCustom = body.getValue("custom");

                XmlItem blank = body.getChild("blank");//获取模板元素内容体
                List<XmlItem> blankItems = blank == null ? new ArrayList<XmlItem>() : blank.getChilds();

                List<ChatMessageTemplate.ChatTemplateValue> colorContents = new ArrayList<ChatMessageTemplate.ChatTemplateValue>();
                for (XmlItem xmlItem : blankItems) {
                    ChatMessageTemplate.ChatTemplateValue mTemplateContent = new ChatMessageTemplate.ChatTemplateValue();
                    mTemplateContent.setColor(xmlItem.getValue("color"));
                    mTemplateContent.setValue(xmlItem.getValue("value"));
                    // Each child of blank supplies its own placeholder name. A child element named
                    // n with color and value children fills every "${blank.n}" in mainpart.
                    mTemplateContent.setElementName("${blank." + xmlItem.getElementName() + "}");
                    colorContents.add(mTemplateContent);
                }

                // CommonUtils.ToDBC runs on the raw mainpart only, before the substitutions. The
                // font markup and the encoded values inserted later never pass through it.
                normalContent = CommonUtils.ToDBC(normalContent);
                // Every "${newline}" becomes an HTML line break, so "a${newline}b" turns into
                // a<br>b. This runs before the blank values are inserted.
                normalContent = normalContent.replace("${newline}", "<br>");
                for (ChatMessageTemplate.ChatTemplateValue contentModel : colorContents) {
                    String color = contentModel.getColor();
                    String smValue = contentModel.getValue();
                    StringBuilder sb = new StringBuilder();
                    sb.append("<font color=\"");
                    sb.append(htmlEncode(color));
                    sb.append("\">");
                    sb.append(htmlEncode(smValue));
                    sb.append("</font>");
                    // Color and value are HTML-encoded before insertion. For example, mainpart "Hi
                    // ${blank.n}" with color "#f00" and value "A&B" becomes Hi <font
                    // color="#f00">A&amp;B</font>. Every occurrence of a placeholder is replaced.
                    normalContent = normalContent.replace(contentModel.getElementName(), sb.toString());
                }

                XmlItem notice = body.getChild("notice");
                // The notice is appended only when it has a value child. An empty color falls back
                // to black, so a value "Due" with no color adds <br><font
                // color="#000000">Due</font> to the end.
                if (notice != null && notice.getValue("value") != null) {
                    normalContent = new StringBuilder(normalContent).append("<br>").append("<font color=\"").
                            append(TextUtils.isEmpty(notice.getValue("color")) ? "#000000" : htmlEncode(notice.getValue("color"))).append("\">").
                            append(htmlEncode(notice.getValue("value"))).append("</font>").toString();
                }
                XmlItem urlList = body.getChild("urllist");
                // The urllist children become a JSON array of objects with urlnew, linkname and
                // color keys. org.json drops a key whose value is null, so a missing child simply
                // leaves that key out. Without urllist, the reused message keeps its previous
                // menus.
                if (urlList != null) {

                    List<XmlItem> urlItems = urlList.getChilds();
                    JSONArray mUrlItemList = new JSONArray();
                    JSONObject mUrlItem;
                    for (XmlItem xmlItem : urlItems) {
                        mUrlItem = new JSONObject();
                        try {
                            mUrlItem.put("urlnew", xmlItem.getValue("urlnew"));
                            mUrlItem.put("linkname", xmlItem.getValue("linkname"));
                            mUrlItem.put("color", xmlItem.getValue("color"));
                            mUrlItemList.put(mUrlItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    message.setMenus(JSONArrayInstrumentation.toString(mUrlItemList));
                }
                // These setters run last and overwrite the same fields on a reused message.
                // normalContent is stored as the final HTML string.
                message.setmCustom(mCustom);
                message.setSubject(subject);
                message.setContent(normalContent);
                message.setUrl(url);
                return message;
            }

            private static String htmlEncode(String text) {
                // A null-tolerant wrapper around TextUtils.htmlEncode, which escapes the HTML
                // special characters. A null input comes back as null.
                return text == null ? null : TextUtils.htmlEncode(text);
            }

            private ChatMessageText parseMessageHyperLink(PAPacket packet, ChatMessageText message) {
                // The raw body value becomes the text content. No properties are read here; base
                // fields are filled later by fillBaseMessage.
                message.setMsgContent(packet.getChild("body").getValue());
                return message;
            }


            private ChatMessageLink parseMessageLink(PAPacket packet, ChatMessageLink message) {
                List<ChatMessageLink.Link> tempLinkList = new ArrayList<ChatMessageLink.Link>();
                // Every link child of the body is read, in document order. Other children of the
                // body are ignored.
                List<XmlItem> linkItemList = packet.getChild("body").getChildList("link");
                if (null != linkItemList && linkItemList.size() > 0) {
                    XmlItem link;
                    ChatMessageLink.Link eachItemContent;
                    for (int i = 0; i < linkItemList.size(); i++) {
                        link = linkItemList.get(i);
                        eachItemContent = new ChatMessageLink.Link();
                        eachItemContent.setmTitle(link.getValue("title"));
                        eachItemContent.setmDesc(link.getValue("desc"));
                        // Only album and url are passed through
                        // PublicAccountUrlAdapter.filterPublicAccountWebUrl with the flag false.
                        // title and desc are stored exactly as received.
                        eachItemContent.setmAlbum(PublicAccountUrlAdapter.filterPublicAccountWebUrl(link.getValue("album"), false));
                        eachItemContent.setmUrl(PublicAccountUrlAdapter.filterPublicAccountWebUrl(link.getValue("url"), false));
                        tempLinkList.add(eachItemContent);
                    }
                }
                // The list is always replaced, even with an empty one, so a reused message never
                // keeps links from an earlier parse.
                message.setmLinkList(tempLinkList);
                return message;
            }

            private ChatMessageLocation parseMessageLocation(
                    PAPacket packet, ChatMessageLocation message) {
                XmlItem body = packet.getChild("body");
                String label = body.getValue("label");
                // Float.parseFloat rejects a missing or non-numeric value with a runtime
                // exception, so all three numeric children are required. The label alone may be
                // absent.
                float latitude = Float.parseFloat(body.getValue("latitude"));
                float longitude = Float.parseFloat(body.getValue("longitude"));
                float scale = Float.parseFloat(body.getValue("scale"));

                message.setmAdressInfo(label);
                message.setmLatitude(latitude);
                message.setmLongitude(longitude);
                message.setmZoomSize(scale);

                return message;
            }

            private ChatMessageVideo parseMessageVideo(PAPacket packet, ChatMessageVideo message) {
                String videoUrl = packet.getChild("body").getValue();
                // When the server part of the sender's from jid equals PMDataManager's public
                // space name, the URL is rewritten through PublicAccountUrlAdapter.switchFileUrl.
                // Otherwise it is stored exactly as received.
                if (PMDataManager.getInstance().getPublicSpaceName().equals(JidManipulator.Factory.create().getServerName(packet.getAttribute("from")))) {
                    videoUrl = PublicAccountUrlAdapter.switchFileUrl(videoUrl);
                }
                // totalTime is optional here, unlike in the audio parser. When it is present it
                // must be an integer string for Integer.valueOf.
                if (!TextUtils.isEmpty(packet.getProperty("totalTime"))) {
                    message.setmTotalTime(Integer.valueOf(packet.getProperty("totalTime")));
                }
                String size = packet.getProperty("totalSize");
                if (!TextUtils.isEmpty(size)) {
                    // The size is parsed as a float and then truncated, so "1536.9" becomes 1536
                    // and "2048" stays 2048.
                    message.setmTotalSize((int) Float.valueOf(size).floatValue());
                }
                message.setmUrlPath(videoUrl);
                return message;
            }

            private ChatMessageImage parseMessageImage(PAPacket packet, ChatMessageImage message) {
                String imageUrl = packet.getChild("body").getValue();
                // Uses the same public space check and URL rewrite as the video parser.
                if (PMDataManager.getInstance().getPublicSpaceName().equals(JidManipulator.Factory.create().getServerName(packet.getAttribute("from")))) {
                    imageUrl = PublicAccountUrlAdapter.switchFileUrl(imageUrl);
                }
                message.setmUrlPath(imageUrl);
                String original = packet.getProperty("original");
                // An empty original property leaves any value already on a reused message in place
                // instead of clearing it.
                if (!TextUtils.isEmpty(original)) {
                    message.setOriginal(original);
                }
                String size = packet.getProperty("totalSize");
                if (!TextUtils.isEmpty(size)) {
                    // Unlike the video parser, a fractional size here makes Integer.parseInt
                    // throw, so this property must be a whole number.
                    message.setOriginalSize(Integer.parseInt(size));
                }

                //设置origin属性
                String origin = packet.getProperty("origin");
                String originJid = packet.getProperty("originJid");
                String retransmit = packet.getProperty("retransmit");
                message.setmOriginName(origin);
                message.setmOriginJid(originJid);
                message.setmRetransmit(retransmit);
                return message;
            }

            private ChatMessageAudio parseMessageAudio(PAPacket packet, ChatMessageAudio message) {
                String audioUrl = packet.getChild("body").getValue();
                if (PMDataManager.getInstance().getPublicSpaceName().equals(JidManipulator.Factory.create().getServerName(packet.getAttribute("from")))) {
                    audioUrl = PublicAccountUrlAdapter.switchFileUrl(audioUrl);
                }
                // totalTime is mandatory: a missing or non-integer value makes Integer.parseInt
                // throw, which aborts the whole parseMessage call.
                int totalTime = Integer.parseInt(packet.getProperty("totalTime"));

                //设置origin属性
                String origin = packet.getProperty("origin");
                String originJid = packet.getProperty("originJid");
                String retransmit = packet.getProperty("retransmit");

                message.setmUrlPath(audioUrl);
                message.setmTotalTime(totalTime);
                message.setmOriginName(origin);
                message.setmOriginJid(originJid);
                message.setmRetransmit(retransmit);
                return message;
            }

            private ChatMessageVcard parseMessageVcard(PAPacket packet, ChatMessageVcard message) {
                // Reads back the seven children written by buildMessageVcardPacket. Each name here
                // must match its builder counterpart.
                XmlItem body = packet.getChild("body");
                String umid = body.getValue("umid");
                String heartId = body.getValue("hid");
                String jid = body.getValue("jid");
                String album = body.getValue("album");
                String nickname = body.getValue("nickname");
                String job = body.getValue("job");
                String deptname = body.getValue("deptname");

                message.setmUmid(umid);
                message.setmHeartId(heartId);
                message.setmJid(jid);
                message.setmAlbum(album);
                message.setmNickName(nickname);
                message.setmJob(job);
                message.setmDeptname(deptname);
                return message;
            }

            private ChatMessageExtend parseMessageExtend(PAPacket packet, ChatMessageExtend message) {
                XmlItem body = packet.getChild("body");
                // The body value is stored exactly as received, with no decoding step.
                message.setMsgContent(body.getValue());
                return message;
            }

            private ChatMessageMerge parseMessageMerge(PAPacket packet, ChatMessageMerge message) {
                XmlItem body = packet.getChild("body");
                String context = body.getValue();
                // The body text goes to the message's own decode method. That method defines the
                // format and is the counterpart of encode in buildMessageMergePacket.
                message.decode(context);
                return message;
            }

            private ChatMessageVoip parseMessageVoip(PAPacket packet, ChatMessageVoip message) {
                XmlItem body = packet.getChild("body");
                // A missing or empty body skips decode and leaves the call data as it was. cmdCode
                // is still required and is parsed as an int.
                if (null != body && !TextUtils.isEmpty(body.getValue()))
                    message.decode(body.getValue());
                message.setCmdCode(Integer.parseInt(packet.getProperty("cmdCode")));
                return message;
            }

            private ChatMessageThirdPart parseMessageThirdPart(PAPacket packet, ChatMessageThirdPart message) {
                XmlItem body = packet.getChild("body");
                // The body value becomes the content unchanged. No builder in this adapter
                // produces this type.
                message.setMsgContent(body.getValue());
                return message;
            }

            private ChatMessageTietu parseMessageTieTu(PAPacket packet, ChatMessageTietu message) {
                // gifName and the body URL are read unchanged. Unlike the image parser, no public
                // space URL rewrite is applied.
                String gifName = packet.getProperty("gifName");
                String imgBody = packet.getChild("body").getValue();
                message.setGifName(gifName);
                message.setUrl(imgBody);
                return message;
            }

            private PublicNoticeMessage parseMessageCard(PAPacket packet, PublicNoticeMessage message) {
                // The raw body value is stored as the card body.
                String body = packet.getChild("body").getValue();
                message.setBody(body);
                return message;
            }

            private ChatMessageUnknow parseMessageUnknow(PAPacket packet, ChatMessageUnknow message) {
                message.setMsgContent(packet.toString());
                return message;
            }

            /**
             * Fills the fields common to every message type. parseMessage calls it after the type
             * parser, so on a reused message these values always replace whatever was there
             * before.
             */
            private void fillBaseMessage(BaseChatMessage message, PAPacket packet) {
                String id = packet.getAttribute("id");//packet id 消息序列ID
                String from = packet.getAttribute("from");//from Jid 发送方用户JID
                String to = packet.getAttribute("to");//to Jid

                String createCST = packet.getProperty("createCST");//createTime
                String msgFrom = packet.getProperty("msgFrom");
                String isReply = packet.getProperty("msgType");
                String sourceMsg = packet.getProperty("sourceMsg");
                String isMute = packet.getProperty("isMute");
                String hasPlay = packet.getProperty("effectsHasPaly");
                String subType = packet.getProperty("subType");

                JidManipulator jidManipulator = JidManipulator.Factory.create();


                message.setMsgPacketId(id);
                // The from and to attributes are reduced to jids through JidManipulator. The
                // device label is first taken from the from attribute.
                message.setMsgFrom(jidManipulator.getJid(from));
                message.setMsgTo(jidManipulator.getJid(to));
                message.setFromDevice(jidManipulator.getFromdevice(from));

                // For group traffic, the msgFrom property names the real sender. It then supplies
                // the member id and replaces the device label taken from from.
                if (!TextUtils.isEmpty(msgFrom)) {
                    message.setMsgMemberId(jidManipulator.getJid(msgFrom));
                    message.setFromDevice(jidManipulator.getFromdevice(msgFrom));
                }
                // isMute equal to "1", in any letter case, marks the message muted and already
                // read. Any other value, including a missing one, leaves it unmuted and unread.
                if ("1".equalsIgnoreCase(isMute)) {
                    message.setMute(true);
                    message.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
                } else {
                    message.setMute(false);
                    message.setMsgState(BaseChatMessage.MsgState.MSG_STATE_UNREAD);
                }
                // Only the exact value "1", in any letter case, changes the effect flag. Other
                // values leave whatever the message already holds.
                if ("1".equalsIgnoreCase(hasPlay)) {
                    message.setEffectHasPlay("0");
                }
                // createCST must be a decimal long; a missing or non-numeric value makes
                // Long.valueOf throw NumberFormatException. For example, "123" becomes 123L.
                long createCSTLong = Long.valueOf(createCST);

                //设置MsgProto 0: send, 1: receive
                String memberId = TextUtils.isEmpty(msgFrom) ? from : msgFrom;
                int MESSAGE_RECEIVE = 1;
                int MESSAGE_SEND = 0;
                int MsgProto = MESSAGE_RECEIVE;
                // The direction comes from the member id, which is msgFrom when present and from
                // otherwise. If its username equals the current user, the message is marked as
                // sent (0); any other user leaves it as received (1).
                if (PMDataManager.getInstance().getUsername().equals(CommonUtils.getUsernameByJid(memberId))) {
                    //群组消息需要判断
                    if (message.isGroupChat() || message.isMeetingChat()) {
                        //是否来自会话端
                        String mIsFromChat = packet.getProperty("dataFrom");
                        // Unless dataFrom is "1", a group or meeting message from the current user
                        // gets from and to swapped. That overrides the jids set above, so it is
                        // stored like one the user sent.
                        if (!TextUtils.isEmpty(mIsFromChat) && "1".equals(mIsFromChat)) {

                        } else {
                            //将接收到的消息，设置成发送过去的
                            message.setMsgFrom(jidManipulator.getJid(packet.getAttribute("to")));
                            message.setMsgTo(jidManipulator.getJid(packet.getAttribute("from")));
                        }
                        MsgProto = MESSAGE_SEND;
                    } else {
                        MsgProto = MESSAGE_SEND;
                    }
                }

                message.setMsgCreateCST(createCSTLong);
                message.setMsgProto(MsgProto);

                // msgType is stored unchanged; buildBasePacket writes it as "1" only for that
                // exact value and "0" otherwise.
                message.setChatMsgType(isReply);
                // The source lookup uses getMsgFrom after any swap above, so this call must stay
                // after the direction logic.
                SourceMessage sourceMessage = getSourceMessage(message.getMsgFrom(), sourceMsg);
                message.setSourceMessage(sourceMessage);
                message.setSubType(subType);
                // Besides returning the flag, isH5Message also copies pageTurn onto schemeJump as
                // a side effect.
                message.isH5Message = isH5Message(packet, message);
            }

            public boolean isH5Message(PAPacket packet, BaseChatMessage message) {
                // The message counts as an H5 message exactly when pageTurn is non-empty. A null
                // or empty value still gets written to schemeJump first.
                String schemeJump = packet.getProperty("pageTurn");
                message.schemeJump = packet.getProperty("pageTurn");
                if (TextUtils.isEmpty(schemeJump))
                    return false;
                return true;
            }

            /**
             * @param msgFrom
             * @param sourceMsg
             * @return
             */
            private SourceMessage getSourceMessage(String msgFrom, String sourceMsg) {
                // A null or empty sourceMsg returns null without any JSON work, so the message
                // gets no source message at all.
                SourceMessage sourceMsgBean = null;
                if (!TextUtils.isEmpty(sourceMsg)) {
                    try {
                        // Text that is not valid JSON throws here, before the bean exists, so the
                        // method returns null. The opt* reads default to "" or 0, and fromDevice
                        // to null. recallState is read strictly: if it is missing, the
                        // JSONException is caught and the bean is returned with only the fields
                        // set before that point.
                        JSONObject jsonObject = new JSONObject(sourceMsg);
                        sourceMsgBean = new SourceMessage();
                        sourceMsgBean.setSourceMsgBody(jsonObject.optString("sourceMsgBody"));
                        sourceMsgBean.setSourceMsgContentType(jsonObject.optInt("contentType"));
                        sourceMsgBean.setSourceMsgId(jsonObject.optString("sourceMsgId"));
                        sourceMsgBean.setSourceMsgFrom(jsonObject.optString("sourceMsgJid"));
                        sourceMsgBean.setRecallState(jsonObject.getInt("recallState"));
                        sourceMsgBean.setFromDevice(jsonObject.optString("fromDevice", null));
                        PALog.i("replyMsg", "解析回复消息：" + sourceMsgBean.getSourceMsgBody());
                        // For image or audio sources, the stored original message is looked up by
                        // the sender jid and the source packet id through PMChatManager. Its local
                        // file path is copied when that message is a ChatMessageNetData.
                        if (BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE == sourceMsgBean.getSourceMsgContentType() || BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO == sourceMsgBean.getSourceMsgContentType()) {
                            //图片、语音需要查找原消息的本地路径
                            BaseChatMessage baseChatMessage = PMChatManager.getInstace().getMessageByPacketId(msgFrom, sourceMsgBean.getSourceMsgId());
                            if (baseChatMessage != null && baseChatMessage instanceof ChatMessageNetData) {
                                PALog.i("replyMsg", "查找到原消息：" + baseChatMessage);
                                ChatMessageNetData chatMessageNetData = (ChatMessageNetData) baseChatMessage;
                                sourceMsgBean.setSourceMsgFileLocalPath(chatMessageNetData.getmLocalPath());
                                PALog.i("replyMsg", "原消息本地路径：" + chatMessageNetData.getmLocalPath());
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return sourceMsgBean;
            }

            private void buildBasePacket(BaseChatMessage message, PAPacket packet) {
                // Packet id, from, to and topicId are copied straight from the message onto the
                // packet.
                packet.setPacketID(message.getMsgPacketId());
                packet.addAttribute("from", message.getMsgFrom());
                packet.addAttribute("to", message.getMsgTo());
                packet.setProperty("topicId", message.getTopicId());
                // The server part of the to jid decides the stanza type. It is groupchat when that
                // part equals the conference host or the meeting host, and in that case the sender
                // also rides in the msgFrom property that fillBaseMessage reads.
                String to = JidManipulator.Factory.create().getServerName(message.getMsgTo());
                if (PMDataManager.getInstance().getConferenceHost().equals(to) || PMDataManager.getInstance().getMeetingHost().equals(to)) {
                    packet.addAttribute("type", "groupchat");
                    //群聊消息增加msgFrom属性
                    packet.setProperty("msgFrom", message.getMsgFrom() + "");
                } else {
                    packet.addAttribute("type", "chat");
                }
                // Written as a decimal long, which fillBaseMessage parses back with Long.valueOf.
                packet.setProperty("createCST", String.valueOf(message.getMsgCreateCST()));

                // Only the exact string "1" yields "1". Null and every other value yield "0", so
                // the property is always present.
                if ("1".equals(message.getChatMsgType())) {
                    packet.setProperty("msgType", "1");
                } else {
                    packet.setProperty("msgType", "0");
                }

                // The JSON keys mirror those read by getSourceMessage, plus deleteState, which
                // that method does not read. recallState is always written, so its strict getInt
                // there succeeds. If any put fails, the exception is logged and no sourceMsg
                // property is set.
                if (message.getSourceMessage() != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("sourceMsgBody", message.getSourceMessage().getSourceMsgBody());
                        jsonObject.put("sourceMsgJid", message.getSourceMessage().getSourceMsgFrom());
                        jsonObject.put("sourceMsgId", message.getSourceMessage().getSourceMsgId());
                        jsonObject.put("contentType", message.getSourceMessage().getSourceMsgContentType());
                        jsonObject.put("deleteState", message.getSourceMessage().getDeleteState());
                        jsonObject.put("recallState", message.getSourceMessage().getRecallState());
                        jsonObject.put("fromDevice", message.getSourceMessage().getFromDevice());
                        packet.setProperty("sourceMsg", JSONObjectInstrumentation.toString(jsonObject));
                    } catch (Exception e) {
                        PALog.e("buildBasePacket", "error!!!!" + e.getStackTrace());
                        e.printStackTrace();
                    }
                }
            }

            private ChatMessageText parseMessageText(final PAPacket packet, final ChatMessageText message) {

                // The body must exist. Its value becomes the content, and the private jid and
                // origin properties are copied back exactly as written by buildMessageTextPacket.
                String string = packet.getChild("body").getValue();
                message.setMsgContent(string);
                message.setPrivateJid(packet.getProperty("privateLetterJid"));
                //设置origin属性
                String origin = packet.getProperty("origin");
                String originJid = packet.getProperty("originJid");
                String retransmit = packet.getProperty("retransmit");
                message.setmOriginName(origin);
                message.setmOriginJid(originJid);
                message.setmRetransmit(retransmit);
                return message;
            }

            private BaseChatMessage parseMessageWebView(PAPacket packet, ChatMessageWebView message) {
                // The url child is read unconditionally. When suspensionurl is absent, a reused
                // message keeps its previous list.
                XmlItem body = packet.getChild("body");
                String url = body.getValue("url");
                message.setUrl(url);

                XmlItem sus = body.getChild("suspensionurl");
                if (sus != null) {
                    List<XmlItem> items = sus.getChilds();

                    if (items != null) {
                        List<String> suspensionurls = new ArrayList<String>();
                        for (XmlItem xmlItem : items) {
                            // Every child of suspensionurl contributes its value, whatever its
                            // element name, in document order.
                            suspensionurls.add(xmlItem.getValue());
                        }
                        message.setSuspensionurls(suspensionurls);
                    }
                }
                return message;
            }

            private ChatMessageSLink parseMessageSLink(PAPacket packet,
                                                       ChatMessageSLink message) {
                // Only the first link child of the body is read. album and url go through
                // filterPublicAccountWebUrl, while title, desc and more are taken exactly as they
                // are.
                XmlItem linkItem = packet.getChild("body").getChild("link");
                message.setTitle(linkItem.getValue("title"));
                message.setDesc(linkItem.getValue("desc"));
                // 适配网址
                message.setAlbum(PublicAccountUrlAdapter.filterPublicAccountWebUrl(linkItem.getValue("album"), false));
                message.setUrl(PublicAccountUrlAdapter.filterPublicAccountWebUrl(linkItem.getValue("url"), false));
                message.setMore(linkItem.getValue("more"));
                return message;
            }

            private ChatMessageForwardSlink parseMessageForwardSlink(
                    PAPacket packet, ChatMessageForwardSlink message) {
                XmlItem body = packet.getChild("body");
                // The body text is handed to the message's decode, the counterpart of encode in
                // buildMessageForwardSlink.
                String context = body.getValue();
                message.decode(context);
                return message;
            }

            private ChatMessageCustom parseMessageCustom(PAPacket packet, ChatMessageCustom message) {
                // Only the body is read here. subType is set afterwards by fillBaseMessage from
                // the subType property.
                String string = packet.getChild("body").getValue();
                message.setMsgContent(string);
                return message;
            }

            private ChatAppNotice parseMessageAppNotice(PAPacket packet, ChatAppNotice message) {
                // The body text is handed to the message's own decode method. No builder in this
                // adapter produces this type.
                XmlItem body = packet.getChild("body");
                String context = body.getValue();
                message.decode(context);
                return message;
            }

            private ChatMessageCustomHide parseMessageCustomHide(PAPacket packet, ChatMessageCustomHide message) {
                // Besides the content, the chat type and the username are both derived from the
                // from attribute.
                String string = packet.getChild("body").getValue();
                message.setMsgContent(string);
                String from = packet.getAttribute("from");
                message.setChatType(CommonUtils.getChatType(from));
                message.setUserName(JidManipulator.Factory.create().getUsername(from));
                return message;
            }

            @Override
            public BaseChatMessage parseMessage(PAPacket packet, BaseChatMessage mMessage) {

                // Every case below follows one pattern. A null reuse message creates the matching
                // class. A mismatched class throws IllegalStateException naming the number and the
                // simple class name. Otherwise the type parser fills the message in place.
                BaseChatMessage reuseMessage = mMessage;
                //get type
                String mProperty = packet.getProperty("contentType");
                // contentType is mandatory: a missing or non-numeric value makes Integer.parseInt
                // throw NumberFormatException before any message is created.
                int contentType = Integer.parseInt(mProperty);
                switch (contentType) {
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageText();
                        } else if (!(reuseMessage instanceof ChatMessageText)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }

                        reuseMessage = parseMessageText(packet, (ChatMessageText) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE:
                        //过滤掉mopc端发送的图片
                        String mFromDevice = JidManipulator.Factory.create().getFromdevice(packet.getAttribute("from"));
                        // A non-empty msgFrom property replaces the device label taken from the
                        // from attribute, matching what fillBaseMessage does later.
                        String groupMsgFrom = packet.getProperty("msgFrom");
                        if (!TextUtils.isEmpty(groupMsgFrom)) {
                            mFromDevice = JidManipulator.Factory.create().getFromdevice(groupMsgFrom);
                        }
                        // If the device label is empty or is not "mopc" (any letter case), the
                        // image is parsed normally. For "mopc" with no reuse message, a new image
                        // is parsed and tagged with that device. For "mopc" with a reuse message,
                        // the image content is left untouched and only base fields are refreshed.
                        if (TextUtils.isEmpty(mFromDevice) || !"mopc".equalsIgnoreCase(mFromDevice)) {
                            reuseMessage = receiveImage(packet, reuseMessage, contentType);
                        } else if (reuseMessage == null) {
                            reuseMessage = receiveImage(packet, reuseMessage, contentType, mFromDevice);
                        }
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageAudio();
                        } else if (!(reuseMessage instanceof ChatMessageAudio)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }

                        // After parsing, the upload state is set to 2 for every received audio
                        // message, whether the instance is new or reused.
                        reuseMessage = parseMessageAudio(packet, (ChatMessageAudio) reuseMessage);
                        //收到消息即为上传成功
                        ((ChatMessageAudio) reuseMessage).setIsUpload(2);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_VIDEO:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageVideo();
                        } else if (!(reuseMessage instanceof ChatMessageVideo)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }

                        // Receives the same fixed upload state of 2 as audio, again for both new
                        // and reused instances.
                        reuseMessage = parseMessageVideo(packet, (ChatMessageVideo) reuseMessage);
                        //收到消息即为上传成功
                        ((ChatMessageVideo) reuseMessage).setIsUpload(2);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_LOCATION:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageLocation();
                        } else if (!(reuseMessage instanceof ChatMessageLocation)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageLocation(packet, (ChatMessageLocation) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_TIETU:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageTietu();
                        } else if (!(reuseMessage instanceof ChatMessageTietu)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageTieTu(packet, (ChatMessageTietu) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_VCARD:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageVcard();
                        } else if (!(reuseMessage instanceof ChatMessageVcard)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageVcard(packet, (ChatMessageVcard) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_LINK:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageLink();
                        } else if (!(reuseMessage instanceof ChatMessageLink)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageLink(packet, (ChatMessageLink) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_TEMPLATE:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageTemplate();
                        } else if (!(reuseMessage instanceof ChatMessageTemplate)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        // Builds the display HTML and the menus JSON from the template body; see
                        // parseMessageTemplate.
                        reuseMessage = parseMessageTemplate(packet, (ChatMessageTemplate) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_SLINK:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageSLink();
                        } else if (!(reuseMessage instanceof ChatMessageSLink)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageSLink(packet, (ChatMessageSLink) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_PUBLIC_NOTICE:
                        if (reuseMessage == null) {
                            reuseMessage = new PublicNoticeMessage();
                        } else if (!(reuseMessage instanceof PublicNoticeMessage)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageCard(packet, (PublicNoticeMessage) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_HYPERLINK:
                        if (reuseMessage == null) {
                            // With no reusable message, the body text is parsed into a new
                            // ChatMessageText.
                            reuseMessage = parseMessageHyperLink(packet, new ChatMessageText());
                        } else if (!(reuseMessage instanceof ChatMessageHyperLink)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_FILE:
                        if (reuseMessage == null) {
                            // A new message gets a fixed placeholder text. No body is read for
                            // this type; only base fields are filled afterwards.
                            reuseMessage = new ChatMessageUnknow("暂不支持查看PC端发送的文件");
                        } else if (!(reuseMessage instanceof ChatMessageUnknow)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_BLEND:
                        if (reuseMessage == null) {
                            // Like the file case: a fixed placeholder text, with no body parsing.
                            reuseMessage = new ChatMessageUnknow("暂不支持查看图文混排消息");
                        } else if (!(reuseMessage instanceof ChatMessageUnknow)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_WEBVIEW:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageWebView();
                        } else if (!(reuseMessage instanceof ChatMessageWebView)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageWebView(packet, (ChatMessageWebView) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_FORWARDSLINK:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageForwardSlink();
                        } else if (!(reuseMessage instanceof ChatMessageForwardSlink)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageForwardSlink(packet, (ChatMessageForwardSlink) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_THIRD_PART:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageThirdPart();
                        } else if (!(reuseMessage instanceof ChatMessageThirdPart)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageThirdPart(packet, (ChatMessageThirdPart) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_EXTEND:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageExtend();
                        } else if (!(reuseMessage instanceof ChatMessageExtend)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageExtend(packet, (ChatMessageExtend) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_VOIP:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageVoip();
                        } else if (!(reuseMessage instanceof ChatMessageVoip)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageVoip(packet, (ChatMessageVoip) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_MERGE:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageMerge();
                        } else if (!(reuseMessage instanceof ChatMessageMerge)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageMerge(packet, (ChatMessageMerge) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM_HIDE:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageCustomHide();
                        } else if (!(reuseMessage instanceof ChatMessageCustomHide)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageCustomHide(packet, (ChatMessageCustomHide) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_CUSTOM:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatMessageCustom();
                        } else if (!(reuseMessage instanceof ChatMessageCustom)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageCustom(packet, (ChatMessageCustom) reuseMessage);
                        break;
                    case BaseChatMessage.MsgContentType.CONTENT_TYPE_APP_NOTICE:
                        if (reuseMessage == null) {
                            reuseMessage = new ChatAppNotice();
                        } else if (!(reuseMessage instanceof ChatAppNotice)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        reuseMessage = parseMessageAppNotice(packet, (ChatAppNotice) reuseMessage);
                        break;
                    default:
                        if (reuseMessage == null) {
                            // Any contentType without its own case ends here, and a new message
                            // gets a fixed placeholder text.
                            reuseMessage = new ChatMessageUnknow("暂不支持此类型消息");
                        } else if (!(reuseMessage instanceof ChatMessageUnknow)) {
                            throw new IllegalStateException(String.format(
                                    "packet content type is %s, but message is %s"
                                    , contentType, reuseMessage.getClass().getSimpleName()));
                        }
                        break;
                }
                // Base fields are filled last for every branch, so they overwrite anything the
                // type parsers or a reused message had set for those fields.
                fillBaseMessage(reuseMessage, packet);

                return reuseMessage;
            }

            private BaseChatMessage receiveImage(PAPacket packet, BaseChatMessage reuseMessage, int contentType, String mFromDevice) {
                // Delegates the type check and parsing to the three-argument form, then tags the
                // result with the device label the caller derived.
                reuseMessage = receiveImage(packet, reuseMessage, contentType);
                reuseMessage.setFromDevice(mFromDevice);
                return reuseMessage;
            }

            private BaseChatMessage receiveImage(PAPacket packet, BaseChatMessage reuseMessage, int contentType) {
                // Shared by both image paths. It creates the image message or rejects a reused
                // message of another class, in the same way as the cases in parseMessage.
                if (reuseMessage == null) {
                    reuseMessage = new ChatMessageImage();
                } else if (!(reuseMessage instanceof ChatMessageImage)) {
                    throw new IllegalStateException(String.format(
                            "packet content type is %s, but message is %s"
                            , contentType, reuseMessage.getClass().getSimpleName()));
                }
                return parseMessageImage(packet, (ChatMessageImage) reuseMessage);
            }
        }

    }

}
