/*
 * Defines an IM chat message as an immutable Wire protobuf message with one required msg_id, a
 * Type, a ContentType, sender and recipient Jids, a repeated Property list, an Error, and 26
 * optional body fields on tags 6 to 25 and 28 to 33, any mix of which may be set. Values are
 * assembled in the nested Builder, whose build() enforces msg_id and passes every field to the
 * full constructor, and newBuilder() goes the other way for edits. The private
 * ProtoAdapter_ChatMessage, exposed as ADAPTER, sizes, writes, reads and redacts the wire form tag
 * by tag. While reading, it keeps unrecognised tags and enum numbers as unknown fields so they
 * survive a round trip. The same encoding backs the Android Parcelable support, which moves the
 * whole message as a single byte array, and the Type and ContentType enums map the numbers of the
 * two enum fields.
 */
package com.pingan.core.im.parser.protobuf.chat;

import com.pingan.core.im.parser.protobuf.common.Error;
import com.pingan.core.im.parser.protobuf.common.Jid;
import com.pingan.core.im.parser.protobuf.common.Property;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.FieldSource;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * 聊天消息
 */
public final class ChatMessage extends Message<ChatMessage, ChatMessage.Builder> implements android.os.Parcelable {
    /**
     * 1 setPacketID#METHOD(消息的唯一ID)
     */
    @FieldSource(tag = 1, source = "setPacketID#METHOD")
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String msg_id;

    /**
     * 2 type#ATTRIBUTE(消息类型)
     */
    @FieldSource(tag = 2, source = "type#ATTRIBUTE")
    @WireField(tag = 2, adapter = "com.pingan.core.im.parser.protobuf.chat.ChatMessage$Type#ADAPTER")
    public final Type type;

    /**
     * 3 from#ATTRIBUTE(消息发送者)
     */
    @FieldSource(tag = 3, source = "from#ATTRIBUTE")
    @WireField(tag = 3, adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER")
    public final Jid from_jid;

    /**
     * 4 to#ATTRIBUTE(消息接收者)
     */
    @FieldSource(tag = 4, source = "to#ATTRIBUTE")
    @WireField(tag = 4, adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER")
    public final Jid to_jid;

    /**
     * 5 setProperty.contentType#METHOD(消息内容类型)
     */
    @FieldSource(tag = 5, source = "setProperty.contentType#METHOD")
    @WireField(tag = 5, adapter = "com.pingan.core.im.parser.protobuf.chat.ChatMessage$ContentType#ADAPTER")
    public final ContentType content_type;


    /**
     * 文本
     */
    @FieldSource(tag = 6, source = "body")
    @WireField(tag = 6, adapter = "com.pingan.core.im.parser.protobuf.chat.TextBody#ADAPTER")
    public final TextBody text_body;

    /**
     * 图片
     */
    @FieldSource(tag = 7, source = "body")
    @WireField(tag = 7, adapter = "com.pingan.core.im.parser.protobuf.chat.ImageBody#ADAPTER")
    public final ImageBody image_body;

    /**
     * 语音
     */
    @FieldSource(tag = 8, source = "body")
    @WireField(tag = 8, adapter = "com.pingan.core.im.parser.protobuf.chat.AudioBody#ADAPTER")
    public final AudioBody audio_body;

    /**
     * 视频
     */
    @FieldSource(tag = 9, source = "body")
    @WireField(tag = 9, adapter = "com.pingan.core.im.parser.protobuf.chat.VideoBody#ADAPTER")
    public final VideoBody video_body;

    /**
     * 位置
     */
    @FieldSource(tag = 10, source = "body$paic:msg:extbody")
    @WireField(tag = 10, adapter = "com.pingan.core.im.parser.protobuf.chat.LocationBody#ADAPTER")
    public final LocationBody location_body;

    /**
     * 名片
     */
    @FieldSource(tag = 11, source = "body")
    @WireField(tag = 11, adapter = "com.pingan.core.im.parser.protobuf.chat.VisitingCardBody#ADAPTER")
    public final VisitingCardBody visiting_card_body;

    /**
     * 动图
     */
    @FieldSource(tag = 12, source = "body")
    @WireField(tag = 12, adapter = "com.pingan.core.im.parser.protobuf.chat.DynamicImageBody#ADAPTER")
    public final DynamicImageBody dynamic_image_body;

    /**
     * 多图文
     */
    @FieldSource(tag = 13, source = "body")
    @WireField(tag = 13, adapter = "com.pingan.core.im.parser.protobuf.chat.MultiImageTextBody#ADAPTER")
    public final MultiImageTextBody multi_image_text_body;

    /**
     * 菜单事件
     */
    @FieldSource(tag = 14, source = "body")
    @WireField(tag = 14, adapter = "com.pingan.core.im.parser.protobuf.chat.MenuEventBody#ADAPTER")
    public final MenuEventBody menu_event_body;

    /**
     * 超文本内容
     */
    @FieldSource(tag = 15, source = "body")
    @WireField(tag = 15, adapter = "com.pingan.core.im.parser.protobuf.chat.HyperTextBody#ADAPTER")
    public final HyperTextBody hyper_text_body;

    /**
     * Webview类型
     */
    @FieldSource(tag = 16, source = "body")
    @WireField(tag = 16, adapter = "com.pingan.core.im.parser.protobuf.chat.WebviewBody#ADAPTER")
    public final WebviewBody webview_body;

    /**
     * 自定义模板消息
     */
    @FieldSource(tag = 17, source = "body")
    @WireField(tag = 17, adapter = "com.pingan.core.im.parser.protobuf.chat.TemplateBody#ADAPTER")
    public final TemplateBody template_body;

    /**
     * Tag 18 body, read and written by ImageTextBody.ADAPTER; like every body field it is optional
     * and stays null when the tag is absent, and nothing in this class stops it from being set
     * together with other bodies.
     */
    @FieldSource(tag = 18, source = "body")
    @WireField(tag = 18, adapter = "com.pingan.core.im.parser.protobuf.chat.ImageTextBody#ADAPTER")
    public final ImageTextBody image_text_body;

    /**
     * 转发正文URL
     */
    @FieldSource(tag = 19, source = "body")
    @WireField(tag = 19, adapter = "com.pingan.core.im.parser.protobuf.chat.RetransmitUrlBody#ADAPTER")
    public final RetransmitUrlBody retransmit_url_body;

    /**
     * 人寿产品已购买提示
     */
    @FieldSource(tag = 20, source = "body#JSON")
    @WireField(tag = 20, adapter = "com.pingan.core.im.parser.protobuf.chat.LifeInsuranceOrderCommittedBody#ADAPTER")
    public final LifeInsuranceOrderCommittedBody life_insurance_order_committed_body;

    /**
     * 领取成功
     */
    @FieldSource(tag = 21, source = "body")
    @WireField(tag = 21, adapter = "com.pingan.core.im.parser.protobuf.chat.LifeInsuranceCongratulationBody#ADAPTER")
    public final LifeInsuranceCongratulationBody life_insurance_congratulation_body;

    /**
     * Tag 22 body; its FieldSource source is body#JSON, the same marking as tag 20, while most
     * other body fields use plain body.
     */
    @FieldSource(tag = 22, source = "body#JSON")
    @WireField(tag = 22, adapter = "com.pingan.core.im.parser.protobuf.chat.LifeInsuranceAdvancedBody#ADAPTER")
    public final LifeInsuranceAdvancedBody life_insurance_advanced_body;

    /**
     * 自定义业务消息
     */
    @FieldSource(tag = 23, source = "body")
    @WireField(tag = 23, adapter = "com.pingan.core.im.parser.protobuf.chat.CustomerManagerChatBody#ADAPTER")
    public final CustomerManagerChatBody customer_manager_chat_body;

    /**
     * Customer TextBody 类型
     */
    @FieldSource(tag = 24, source = "body")
    @WireField(tag = 24, adapter = "com.pingan.core.im.parser.protobuf.chat.CustomerTextBody#ADAPTER")
    public final CustomerTextBody customer_text_body;

    /**
     * Customer ImageBody 类型
     */
    @FieldSource(tag = 25, source = "body")
    @WireField(tag = 25, adapter = "com.pingan.core.im.parser.protobuf.chat.CustomerImageBody#ADAPTER")
    public final CustomerImageBody customer_image_body;

    /**
     * 26 setProperty#METHOD  可以包含其他属性
     */
    @FieldSource(tag = 26, source = "setProperty#METHOD")
    @WireField(tag = 26, adapter = "com.pingan.core.im.parser.protobuf.common.Property#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Property> property;

    /**
     * 27 error (错误消息代码,错误消息内容)
     */
    @FieldSource(tag = 27, source = "error")
    @WireField(tag = 27, adapter = "com.pingan.core.im.parser.protobuf.common.Error#ADAPTER")
    public final Error error_info;


    /**
     * 第三方消息
     */
    @FieldSource(tag = 28, source = "body")
    @WireField(tag = 28, adapter = "com.pingan.core.im.parser.protobuf.chat.ThirdPartyBody#ADAPTER")
    public final ThirdPartyBody thirdPartyBody;

    /**
     * 红包消息
     */
    @FieldSource(tag = 29, source = "body")
    @WireField(tag = 29, adapter = "com.pingan.core.im.parser.protobuf.chat.RedPackageBody#ADAPTER")
    public final RedPackageBody redPackageBody;

    /**
     * 文件消息
     */
    @FieldSource(tag = 30, source = "body")
    @WireField(tag = 30, adapter = "com.pingan.core.im.parser.protobuf.chat.FileBody#ADAPTER")
    public final FileBody fileBody;

    /**
     * 组合消息
     */
    @FieldSource(tag = 31, source = "body")
    @WireField(tag = 31, adapter = "com.pingan.core.im.parser.protobuf.chat.BlendBody#ADAPTER")
    public final BlendBody blendBody;

    /**
     * Tag 32 body, handled by MessageMergeBody.ADAPTER; null when the tag was not present in the
     * decoded bytes.
     */
    @FieldSource(tag = 32, source = "body")
    @WireField(tag = 32, adapter = "com.pingan.core.im.parser.protobuf.chat.MessageMergeBody#ADAPTER")
    public final MessageMergeBody messageMergeBody;

    /**
     * Tag 33 is the highest tag this adapter knows; decode sends any higher tag to its default
     * branch, which keeps it as an unknown field instead of failing.
     */
    @FieldSource(tag = 33, source = "body")
    @WireField(tag = 33, adapter = "com.pingan.core.im.parser.protobuf.chat.MailBody#ADAPTER")
    public final MailBody mailBody;

    /**
     * Convenience constructor for callers with no unknown data: it delegates with
     * ByteString.EMPTY, so the message encodes only its known tags. Arguments run in tag order 1
     * to 33; bodies of different types are checked by the compiler, but from_jid and to_jid are
     * both Jid, so swapping those two arguments compiles and silently swaps sender and recipient.
     */
    public ChatMessage(String msg_id, Type type, Jid from_jid, Jid to_jid, ContentType content_type, TextBody text_body, ImageBody image_body, AudioBody audio_body, VideoBody video_body, LocationBody location_body, VisitingCardBody visiting_card_body, DynamicImageBody dynamic_image_body, MultiImageTextBody multi_image_text_body, MenuEventBody menu_event_body, HyperTextBody hyper_text_body, WebviewBody webview_body, TemplateBody template_body, ImageTextBody image_text_body, RetransmitUrlBody retransmit_url_body, LifeInsuranceOrderCommittedBody life_insurance_order_committed_body, LifeInsuranceCongratulationBody life_insurance_congratulation_body, LifeInsuranceAdvancedBody life_insurance_advanced_body, CustomerManagerChatBody customer_manager_chat_body, CustomerTextBody customer_text_body, CustomerImageBody customer_image_body, List<Property> property, Error error_info, ThirdPartyBody thirdPartyBody, RedPackageBody redPackageBody, FileBody fileBody, BlendBody blendBody, MessageMergeBody messageMergeBody, MailBody mailBody) {
        this(msg_id, type, from_jid, to_jid, content_type, text_body, image_body, audio_body, video_body, location_body, visiting_card_body, dynamic_image_body, multi_image_text_body, menu_event_body, hyper_text_body, webview_body, template_body, image_text_body, retransmit_url_body, life_insurance_order_committed_body, life_insurance_congratulation_body, life_insurance_advanced_body, customer_manager_chat_body, customer_text_body, customer_image_body, property, error_info, thirdPartyBody, redPackageBody, fileBody, blendBody, messageMergeBody, mailBody, ByteString.EMPTY);
    }

    /**
     * Full constructor used by Builder.build(). It stores each field as given without validation,
     * so msg_id is guaranteed non-null only when the message comes through build(); unknownFields
     * carries bytes gathered while decoding or copied in through a builder.
     */
    public ChatMessage(String msg_id, Type type, Jid from_jid, Jid to_jid, ContentType content_type, TextBody text_body, ImageBody image_body, AudioBody audio_body, VideoBody video_body, LocationBody location_body, VisitingCardBody visiting_card_body, DynamicImageBody dynamic_image_body, MultiImageTextBody multi_image_text_body, MenuEventBody menu_event_body, HyperTextBody hyper_text_body, WebviewBody webview_body, TemplateBody template_body, ImageTextBody image_text_body, RetransmitUrlBody retransmit_url_body, LifeInsuranceOrderCommittedBody life_insurance_order_committed_body, LifeInsuranceCongratulationBody life_insurance_congratulation_body, LifeInsuranceAdvancedBody life_insurance_advanced_body, CustomerManagerChatBody customer_manager_chat_body, CustomerTextBody customer_text_body, CustomerImageBody customer_image_body, List<Property> property, Error error_info, ThirdPartyBody thirdPartyBody, RedPackageBody redPackageBody, FileBody fileBody, BlendBody blendBody, MessageMergeBody messageMergeBody, MailBody mailBody, ByteString unknownFields) {
        // The superclass keeps the adapter and the unknown bytes; unknownFields() later feeds
        // equals, hashCode, encodedSize, encode and newBuilder.
        super(ADAPTER, unknownFields);
        this.msg_id = msg_id;
        this.type = type;
        this.from_jid = from_jid;
        this.to_jid = to_jid;
        this.content_type = content_type;
        this.text_body = text_body;
        this.image_body = image_body;
        this.audio_body = audio_body;
        this.video_body = video_body;
        this.location_body = location_body;
        this.visiting_card_body = visiting_card_body;
        this.dynamic_image_body = dynamic_image_body;
        this.multi_image_text_body = multi_image_text_body;
        this.menu_event_body = menu_event_body;
        this.hyper_text_body = hyper_text_body;
        this.webview_body = webview_body;
        this.template_body = template_body;
        this.image_text_body = image_text_body;
        this.retransmit_url_body = retransmit_url_body;
        this.life_insurance_order_committed_body = life_insurance_order_committed_body;
        this.life_insurance_congratulation_body = life_insurance_congratulation_body;
        this.life_insurance_advanced_body = life_insurance_advanced_body;
        this.customer_manager_chat_body = customer_manager_chat_body;
        this.customer_text_body = customer_text_body;
        this.customer_image_body = customer_image_body;
        // Wire's immutableCopyOf gives the message its own unmodifiable list, so a builder reused
        // after build() cannot change this message's property list; property is the only field
        // handled this way because it is the only collection.
        this.property = com.squareup.wire.internal.Internal.immutableCopyOf("property", property);
        this.error_info = error_info;
        this.thirdPartyBody = thirdPartyBody;
        this.redPackageBody = redPackageBody;
        this.fileBody = fileBody;
        this.blendBody = blendBody;
        this.messageMergeBody = messageMergeBody;
        this.mailBody = mailBody;
    }

    /**
     * Builder seeded with every current field plus the unknown bytes, so calling build() on it
     * without changes yields a message equal to this one.
     */
    @Override
    public Builder newBuilder() {
        ChatMessage.Builder builder = new Builder();
        builder.msg_id = msg_id;
        builder.type = type;
        builder.from_jid = from_jid;
        builder.to_jid = to_jid;
        builder.content_type = content_type;
        builder.text_body = text_body;
        builder.image_body = image_body;
        builder.audio_body = audio_body;
        builder.video_body = video_body;
        builder.location_body = location_body;
        builder.visiting_card_body = visiting_card_body;
        builder.dynamic_image_body = dynamic_image_body;
        builder.multi_image_text_body = multi_image_text_body;
        builder.menu_event_body = menu_event_body;
        builder.hyper_text_body = hyper_text_body;
        builder.webview_body = webview_body;
        builder.template_body = template_body;
        builder.image_text_body = image_text_body;
        builder.retransmit_url_body = retransmit_url_body;
        builder.life_insurance_order_committed_body = life_insurance_order_committed_body;
        builder.life_insurance_congratulation_body = life_insurance_congratulation_body;
        builder.life_insurance_advanced_body = life_insurance_advanced_body;
        builder.customer_manager_chat_body = customer_manager_chat_body;
        builder.customer_text_body = customer_text_body;
        builder.customer_image_body = customer_image_body;
        // copyOf gives the builder its own mutable list: adding to builder.property must not reach
        // this message's unmodifiable list, and redact() depends on this when it replaces list
        // elements in place.
        builder.property = com.squareup.wire.internal.Internal.copyOf("property", property);
        builder.error_info = error_info;
        builder.thirdPartyBody = thirdPartyBody;
        builder.redPackageBody = redPackageBody;
        builder.fileBody = fileBody;
        builder.blendBody = blendBody;
        builder.messageMergeBody = messageMergeBody;
        builder.mailBody = mailBody;
        // Carries unknown tags over so edits made through the builder do not drop data the adapter
        // could not parse.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Value equality over the unknown bytes and all 33 fields; Internal.equals treats two nulls as
     * equal, nested bodies compare through their own equals, and two messages that differ only in
     * unparsed tags are not equal.
     */
    @Override
    public boolean equals(Object other) {
        // Identity shortcut first; null and any non-ChatMessage then fail the instanceof test and
        // compare unequal.
        if (other == this) return true;
        if (!(other instanceof ChatMessage)) return false;
        ChatMessage o = (ChatMessage) other;
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(msg_id, o.msg_id)
                && com.squareup.wire.internal.Internal.equals(type, o.type)
                && com.squareup.wire.internal.Internal.equals(from_jid, o.from_jid)
                && com.squareup.wire.internal.Internal.equals(to_jid, o.to_jid)
                && com.squareup.wire.internal.Internal.equals(content_type, o.content_type)
                && com.squareup.wire.internal.Internal.equals(text_body, o.text_body)
                && com.squareup.wire.internal.Internal.equals(image_body, o.image_body)
                && com.squareup.wire.internal.Internal.equals(audio_body, o.audio_body)
                && com.squareup.wire.internal.Internal.equals(video_body, o.video_body)
                && com.squareup.wire.internal.Internal.equals(location_body, o.location_body)
                && com.squareup.wire.internal.Internal.equals(visiting_card_body, o.visiting_card_body)
                && com.squareup.wire.internal.Internal.equals(dynamic_image_body, o.dynamic_image_body)
                && com.squareup.wire.internal.Internal.equals(multi_image_text_body, o.multi_image_text_body)
                && com.squareup.wire.internal.Internal.equals(menu_event_body, o.menu_event_body)
                && com.squareup.wire.internal.Internal.equals(hyper_text_body, o.hyper_text_body)
                && com.squareup.wire.internal.Internal.equals(webview_body, o.webview_body)
                && com.squareup.wire.internal.Internal.equals(template_body, o.template_body)
                && com.squareup.wire.internal.Internal.equals(image_text_body, o.image_text_body)
                && com.squareup.wire.internal.Internal.equals(retransmit_url_body, o.retransmit_url_body)
                && com.squareup.wire.internal.Internal.equals(life_insurance_order_committed_body, o.life_insurance_order_committed_body)
                && com.squareup.wire.internal.Internal.equals(life_insurance_congratulation_body, o.life_insurance_congratulation_body)
                && com.squareup.wire.internal.Internal.equals(life_insurance_advanced_body, o.life_insurance_advanced_body)
                && com.squareup.wire.internal.Internal.equals(customer_manager_chat_body, o.customer_manager_chat_body)
                && com.squareup.wire.internal.Internal.equals(customer_text_body, o.customer_text_body)
                && com.squareup.wire.internal.Internal.equals(customer_image_body, o.customer_image_body)
                && com.squareup.wire.internal.Internal.equals(property, o.property)
                && com.squareup.wire.internal.Internal.equals(error_info, o.error_info)
                && com.squareup.wire.internal.Internal.equals(thirdPartyBody, o.thirdPartyBody)
                && com.squareup.wire.internal.Internal.equals(redPackageBody, o.redPackageBody)
                && com.squareup.wire.internal.Internal.equals(fileBody, o.fileBody)
                && com.squareup.wire.internal.Internal.equals(blendBody, o.blendBody)
                && com.squareup.wire.internal.Internal.equals(messageMergeBody, o.messageMergeBody)
                && com.squareup.wire.internal.Internal.equals(mailBody, o.mailBody);
    }

    /**
     * Lazily caches the hash in the inherited hashCode field, where 0 means not yet computed. A
     * hash that really works out to 0 is recomputed on each call, which gives the same answer at
     * extra cost. Caching is sound because every field is final and the list is unmodifiable.
     */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null counting as 0.
            // For example, if the unknown bytes hash to 0 and msg_id hashes to 5, the running
            // value is 0 * 37 + 5 = 5, and after a null type it becomes 5 * 37 + 0 = 185.
            result = result * 37 + (msg_id != null ? msg_id.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (from_jid != null ? from_jid.hashCode() : 0);
            result = result * 37 + (to_jid != null ? to_jid.hashCode() : 0);
            result = result * 37 + (content_type != null ? content_type.hashCode() : 0);
            result = result * 37 + (text_body != null ? text_body.hashCode() : 0);
            result = result * 37 + (image_body != null ? image_body.hashCode() : 0);
            result = result * 37 + (audio_body != null ? audio_body.hashCode() : 0);
            result = result * 37 + (video_body != null ? video_body.hashCode() : 0);
            result = result * 37 + (location_body != null ? location_body.hashCode() : 0);
            result = result * 37 + (visiting_card_body != null ? visiting_card_body.hashCode() : 0);
            result = result * 37 + (dynamic_image_body != null ? dynamic_image_body.hashCode() : 0);
            result = result * 37 + (multi_image_text_body != null ? multi_image_text_body.hashCode() : 0);
            result = result * 37 + (menu_event_body != null ? menu_event_body.hashCode() : 0);
            result = result * 37 + (hyper_text_body != null ? hyper_text_body.hashCode() : 0);
            result = result * 37 + (webview_body != null ? webview_body.hashCode() : 0);
            result = result * 37 + (template_body != null ? template_body.hashCode() : 0);
            result = result * 37 + (image_text_body != null ? image_text_body.hashCode() : 0);
            result = result * 37 + (retransmit_url_body != null ? retransmit_url_body.hashCode() : 0);
            result = result * 37 + (life_insurance_order_committed_body != null ? life_insurance_order_committed_body.hashCode() : 0);
            result = result * 37 + (life_insurance_congratulation_body != null ? life_insurance_congratulation_body.hashCode() : 0);
            result = result * 37 + (life_insurance_advanced_body != null ? life_insurance_advanced_body.hashCode() : 0);
            result = result * 37 + (customer_manager_chat_body != null ? customer_manager_chat_body.hashCode() : 0);
            result = result * 37 + (customer_text_body != null ? customer_text_body.hashCode() : 0);
            result = result * 37 + (customer_image_body != null ? customer_image_body.hashCode() : 0);
            // property adds its list hash, or 1 when null; by the java.util.List hash contract an
            // empty list also hashes to 1, so a null list and an empty list give the same
            // contribution.
            result = result * 37 + (property != null ? property.hashCode() : 1);
            result = result * 37 + (error_info != null ? error_info.hashCode() : 0);
            result = result * 37 + (thirdPartyBody != null ? thirdPartyBody.hashCode() : 0);

            result = result * 37 + (redPackageBody != null ? redPackageBody.hashCode() : 0);
            result = result * 37 + (fileBody != null ? fileBody.hashCode() : 0);
            result = result * 37 + (blendBody != null ? blendBody.hashCode() : 0);
            result = result * 37 + (messageMergeBody != null ? messageMergeBody.hashCode() : 0);
            result = result * 37 + (mailBody != null ? mailBody.hashCode() : 0);
            // Stored only after the whole chain is computed; two threads racing here both compute
            // the same number, so either write is correct.
            hashCode = result;
        }
        return result;
    }

    /**
     * Parcels the message as one byte array holding its full protobuf encoding, unknown fields
     * included; flags are ignored because nothing else is written.
     */
    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeByteArray(ADAPTER.encode(this));
    }

    /**
     * Reads back the single byte array written by writeToParcel, so the two must stay in step: any
     * extra value written to the parcel needs a matching read here, in the same order, before
     * decoding.
     */
    public static final android.os.Parcelable.Creator<ChatMessage> CREATOR = new android.os.Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(android.os.Parcel in) {
            try {
                // Decoding goes through the adapter and build(), so bytes without msg_id fail with
                // the missing-field exception. An IOException from malformed bytes is rethrown
                // unchecked because createFromParcel cannot declare it.
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ChatMessage[] newArray(int size) {
            // Array factory required by Parcelable.Creator; the returned array's entries start out
            // null.
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no special objects such as file descriptors, only the
        // encoded bytes.
        return 0;
    }

    /**
     * Lists only non-null fields, each prefixed with ", ", and the final replace swaps the first
     * two-character prefix for "ChatMessage{". For example, msg_id a, type chat and an empty
     * property list give ", msg_id=a, type=chat, property=[]", which becomes
     * "ChatMessage{msg_id=a, type=chat, property=[]}".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (msg_id != null) builder.append(", msg_id=").append(msg_id);
        if (type != null) builder.append(", type=").append(type);
        if (from_jid != null) builder.append(", from_jid=").append(from_jid);
        if (to_jid != null) builder.append(", to_jid=").append(to_jid);
        if (content_type != null) builder.append(", content_type=").append(content_type);
        if (text_body != null) builder.append(", text_body=").append(text_body);
        if (image_body != null) builder.append(", image_body=").append(image_body);
        if (audio_body != null) builder.append(", audio_body=").append(audio_body);
        if (video_body != null) builder.append(", video_body=").append(video_body);
        if (location_body != null) builder.append(", location_body=").append(location_body);
        if (visiting_card_body != null) builder.append(", visiting_card_body=").append(visiting_card_body);
        if (dynamic_image_body != null) builder.append(", dynamic_image_body=").append(dynamic_image_body);
        if (multi_image_text_body != null) builder.append(", multi_image_text_body=").append(multi_image_text_body);
        if (menu_event_body != null) builder.append(", menu_event_body=").append(menu_event_body);
        if (hyper_text_body != null) builder.append(", hyper_text_body=").append(hyper_text_body);
        if (webview_body != null) builder.append(", webview_body=").append(webview_body);
        if (template_body != null) builder.append(", template_body=").append(template_body);
        if (image_text_body != null) builder.append(", image_text_body=").append(image_text_body);
        if (retransmit_url_body != null) builder.append(", retransmit_url_body=").append(retransmit_url_body);
        if (life_insurance_order_committed_body != null) builder.append(", life_insurance_order_committed_body=").append(life_insurance_order_committed_body);
        if (life_insurance_congratulation_body != null) builder.append(", life_insurance_congratulation_body=").append(life_insurance_congratulation_body);
        if (life_insurance_advanced_body != null) builder.append(", life_insurance_advanced_body=").append(life_insurance_advanced_body);
        if (customer_manager_chat_body != null) builder.append(", customer_manager_chat_body=").append(customer_manager_chat_body);
        if (customer_text_body != null) builder.append(", customer_text_body=").append(customer_text_body);
        if (customer_image_body != null) builder.append(", customer_image_body=").append(customer_image_body);
        // property is printed whenever the list object exists, even when empty, unlike the other
        // fields, which are left out when absent.
        if (property != null) builder.append(", property=").append(property);
        if (error_info != null) builder.append(", error_info=").append(error_info);
        if (thirdPartyBody != null) builder.append(", thirdPartyBody=").append(thirdPartyBody);
        if (redPackageBody != null) builder.append(", redPackageBody=").append(redPackageBody);
        if (fileBody != null) builder.append(", fileBody=").append(fileBody);
        if (blendBody != null) builder.append(", blendBody=").append(blendBody);
        if (messageMergeBody != null) builder.append(", messageMergeBody=").append(messageMergeBody);
        if (mailBody != null) builder.append(", mailBody=").append(mailBody);
        // If every field were null the buffer would be empty; StringBuilder.replace clamps the end
        // index to the length, so the result is still "ChatMessage{}" rather than an exception.
        return builder.replace(0, 2, "ChatMessage{").append('}').toString();
    }

    /**
     * Runtime codec for ChatMessage. LENGTH_DELIMITED means that a ChatMessage nested in another
     * message is written as a length-prefixed run of bytes. encodedSize, encode, decode and redact
     * must agree on each field's tag and adapter: a tag changed in encode but not in encodedSize
     * would corrupt length prefixes, and one not changed in decode would misroute the field.
     */
    private static final class ProtoAdapter_ChatMessage extends ProtoAdapter<ChatMessage> {
        ProtoAdapter_ChatMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, ChatMessage.class);
        }

        @Override
        public int encodedSize(ChatMessage value) {
            // Must equal the byte count encode() writes, since enclosing messages use it for their
            // length prefix. Each optional field adds 0 when null; msg_id is sized without a check
            // because build() has set it; and the repeated property counts one tagged record per
            // element, plus the raw size of the unknown bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg_id)
                    + (value.type != null ? Type.ADAPTER.encodedSizeWithTag(2, value.type) : 0)
                    + (value.from_jid != null ? Jid.ADAPTER.encodedSizeWithTag(3, value.from_jid) : 0)
                    + (value.to_jid != null ? Jid.ADAPTER.encodedSizeWithTag(4, value.to_jid) : 0)
                    + (value.content_type != null ? ContentType.ADAPTER.encodedSizeWithTag(5, value.content_type) : 0)
                    + (value.text_body != null ? TextBody.ADAPTER.encodedSizeWithTag(6, value.text_body) : 0)
                    + (value.image_body != null ? ImageBody.ADAPTER.encodedSizeWithTag(7, value.image_body) : 0)
                    + (value.audio_body != null ? AudioBody.ADAPTER.encodedSizeWithTag(8, value.audio_body) : 0)
                    + (value.video_body != null ? VideoBody.ADAPTER.encodedSizeWithTag(9, value.video_body) : 0)
                    + (value.location_body != null ? LocationBody.ADAPTER.encodedSizeWithTag(10, value.location_body) : 0)
                    + (value.visiting_card_body != null ? VisitingCardBody.ADAPTER.encodedSizeWithTag(11, value.visiting_card_body) : 0)
                    + (value.dynamic_image_body != null ? DynamicImageBody.ADAPTER.encodedSizeWithTag(12, value.dynamic_image_body) : 0)
                    + (value.multi_image_text_body != null ? MultiImageTextBody.ADAPTER.encodedSizeWithTag(13, value.multi_image_text_body) : 0)
                    + (value.menu_event_body != null ? MenuEventBody.ADAPTER.encodedSizeWithTag(14, value.menu_event_body) : 0)
                    + (value.hyper_text_body != null ? HyperTextBody.ADAPTER.encodedSizeWithTag(15, value.hyper_text_body) : 0)
                    + (value.webview_body != null ? WebviewBody.ADAPTER.encodedSizeWithTag(16, value.webview_body) : 0)
                    + (value.template_body != null ? TemplateBody.ADAPTER.encodedSizeWithTag(17, value.template_body) : 0)
                    + (value.image_text_body != null ? ImageTextBody.ADAPTER.encodedSizeWithTag(18, value.image_text_body) : 0)
                    + (value.retransmit_url_body != null ? RetransmitUrlBody.ADAPTER.encodedSizeWithTag(19, value.retransmit_url_body) : 0)
                    + (value.life_insurance_order_committed_body != null ? LifeInsuranceOrderCommittedBody.ADAPTER.encodedSizeWithTag(20, value.life_insurance_order_committed_body) : 0)
                    + (value.life_insurance_congratulation_body != null ? LifeInsuranceCongratulationBody.ADAPTER.encodedSizeWithTag(21, value.life_insurance_congratulation_body) : 0)
                    + (value.life_insurance_advanced_body != null ? LifeInsuranceAdvancedBody.ADAPTER.encodedSizeWithTag(22, value.life_insurance_advanced_body) : 0)
                    + (value.customer_manager_chat_body != null ? CustomerManagerChatBody.ADAPTER.encodedSizeWithTag(23, value.customer_manager_chat_body) : 0)
                    + (value.customer_text_body != null ? CustomerTextBody.ADAPTER.encodedSizeWithTag(24, value.customer_text_body) : 0)
                    + (value.customer_image_body != null ? CustomerImageBody.ADAPTER.encodedSizeWithTag(25, value.customer_image_body) : 0)
                    + Property.ADAPTER.asRepeated().encodedSizeWithTag(26, value.property)
                    + (value.error_info != null ? Error.ADAPTER.encodedSizeWithTag(27, value.error_info) : 0)
                    + (value.thirdPartyBody != null ? ThirdPartyBody.ADAPTER.encodedSizeWithTag(28, value.thirdPartyBody) : 0)

                    + (value.redPackageBody != null ? RedPackageBody.ADAPTER.encodedSizeWithTag(29, value.redPackageBody) : 0)
                    + (value.fileBody != null ? FileBody.ADAPTER.encodedSizeWithTag(30, value.fileBody) : 0)
                    + (value.blendBody != null ? BlendBody.ADAPTER.encodedSizeWithTag(31, value.blendBody) : 0)
                    + (value.messageMergeBody != null ? MessageMergeBody.ADAPTER.encodedSizeWithTag(32, value.messageMergeBody) : 0)
                    + (value.mailBody != null ? MailBody.ADAPTER.encodedSizeWithTag(33, value.mailBody) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ChatMessage value) throws IOException {
            // Fields are written in tag order 1 to 33 with the unknown bytes last; readers accept
            // any order, but a fixed order makes equal messages encode to equal bytes.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg_id);
            // Enum fields are written only when non-null, as the varint from getValue(); for
            // example, type groupchat writes tag 2 with value 1 and content_type LOCATION writes
            // tag 5 with value 4.
            if (value.type != null) Type.ADAPTER.encodeWithTag(writer, 2, value.type);
            if (value.from_jid != null) Jid.ADAPTER.encodeWithTag(writer, 3, value.from_jid);
            if (value.to_jid != null) Jid.ADAPTER.encodeWithTag(writer, 4, value.to_jid);
            if (value.content_type != null)
                ContentType.ADAPTER.encodeWithTag(writer, 5, value.content_type);
            if (value.text_body != null) TextBody.ADAPTER.encodeWithTag(writer, 6, value.text_body);
            if (value.image_body != null)
                ImageBody.ADAPTER.encodeWithTag(writer, 7, value.image_body);
            if (value.audio_body != null)
                AudioBody.ADAPTER.encodeWithTag(writer, 8, value.audio_body);
            if (value.video_body != null)
                VideoBody.ADAPTER.encodeWithTag(writer, 9, value.video_body);
            if (value.location_body != null)
                LocationBody.ADAPTER.encodeWithTag(writer, 10, value.location_body);
            if (value.visiting_card_body != null)
                VisitingCardBody.ADAPTER.encodeWithTag(writer, 11, value.visiting_card_body);
            if (value.dynamic_image_body != null)
                DynamicImageBody.ADAPTER.encodeWithTag(writer, 12, value.dynamic_image_body);
            if (value.multi_image_text_body != null)
                MultiImageTextBody.ADAPTER.encodeWithTag(
                        writer, 13, value.multi_image_text_body);
            if (value.menu_event_body != null)
                MenuEventBody.ADAPTER.encodeWithTag(writer, 14, value.menu_event_body);
            if (value.hyper_text_body != null)
                HyperTextBody.ADAPTER.encodeWithTag(writer, 15, value.hyper_text_body);
            if (value.webview_body != null)
                WebviewBody.ADAPTER.encodeWithTag(writer, 16, value.webview_body);
            if (value.template_body != null)
                TemplateBody.ADAPTER.encodeWithTag(writer, 17, value.template_body);
            if (value.image_text_body != null)
                ImageTextBody.ADAPTER.encodeWithTag(writer, 18, value.image_text_body);
            if (value.retransmit_url_body != null)
                RetransmitUrlBody.ADAPTER.encodeWithTag(writer, 19, value.retransmit_url_body);
            if (value.life_insurance_order_committed_body != null)
                LifeInsuranceOrderCommittedBody.ADAPTER.encodeWithTag(writer, 20, value.life_insurance_order_committed_body);
            if (value.life_insurance_congratulation_body != null)
                LifeInsuranceCongratulationBody.ADAPTER.encodeWithTag(writer, 21, value.life_insurance_congratulation_body);
            if (value.life_insurance_advanced_body != null)
                LifeInsuranceAdvancedBody.ADAPTER.encodeWithTag(writer, 22, value.life_insurance_advanced_body);
            if (value.customer_manager_chat_body != null)
                CustomerManagerChatBody.ADAPTER.encodeWithTag(writer, 23, value.customer_manager_chat_body);
            if (value.customer_text_body != null)
                CustomerTextBody.ADAPTER.encodeWithTag(writer, 24, value.customer_text_body);
            if (value.customer_image_body != null)
                CustomerImageBody.ADAPTER.encodeWithTag(writer, 25, value.customer_image_body);
            // asRepeated() writes each Property as its own tag-26 record, which matches decode,
            // where each record appends one element.
            if (value.property != null)
                Property.ADAPTER.asRepeated().encodeWithTag(writer, 26, value.property);
            if (value.error_info != null)
                Error.ADAPTER.encodeWithTag(writer, 27, value.error_info);
            if (value.thirdPartyBody != null)
                ThirdPartyBody.ADAPTER.encodeWithTag(writer, 28, value.thirdPartyBody);
            if (value.redPackageBody != null)
                RedPackageBody.ADAPTER.encodeWithTag(writer, 29, value.redPackageBody);
            if (value.fileBody != null)
                FileBody.ADAPTER.encodeWithTag(writer, 30, value.fileBody);
            if (value.blendBody != null)
                BlendBody.ADAPTER.encodeWithTag(writer, 31, value.blendBody);
            if (value.messageMergeBody != null)
                MessageMergeBody.ADAPTER.encodeWithTag(writer, 32, value.messageMergeBody);
            if (value.mailBody != null)
                MailBody.ADAPTER.encodeWithTag(writer, 33, value.mailBody);
            // Unknown fields collected during decode are copied out verbatim, so tags this class
            // does not know are kept when a message is decoded and encoded again.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tags until nextTag() returns -1 at the end of this message's bytes. The token from
         * beginMessage must be handed back to endMessage after the loop so the reader returns to
         * the enclosing limit. A singular tag seen twice keeps the last value, because each case
         * simply calls the setter again.
         */
        @Override
        public ChatMessage decode(ProtoReader reader) throws IOException {
            ChatMessage.Builder builder = new ChatMessage.Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.msg_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        // A number with no Type constant (anything but 0, 1 or 2) raises
                        // EnumConstantNotFoundException. Catching it keeps the number as an
                        // unknown varint under tag 2 and leaves type null, so the rest of the
                        // message still decodes and re-encoding writes the number back.
                        try {
                            builder.type(Type.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        // Tags 3 and 4 share Jid.ADAPTER, so only the case number tells sender
                        // from recipient; exchanging these two cases would silently swap from_jid
                        // and to_jid.
                        builder.from_jid(Jid.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.to_jid(Jid.ADAPTER.decode(reader));
                        break;
                    case 5:
                        // Same treatment for ContentType: for example, a wire value of 20, outside
                        // 0 to 17, leaves content_type null and is kept as unknown varint 20 under
                        // tag 5.
                        try {
                            builder.content_type(ContentType.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 6:
                        builder.text_body(TextBody.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.image_body(ImageBody.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.audio_body(AudioBody.ADAPTER.decode(reader));
                        break;
                    case 9:
                        builder.video_body(VideoBody.ADAPTER.decode(reader));
                        break;
                    case 10:
                        builder.location_body(LocationBody.ADAPTER.decode(reader));
                        break;
                    case 11:
                        builder.visiting_card_body(VisitingCardBody.ADAPTER.decode(reader));
                        break;
                    case 12:
                        builder.dynamic_image_body(DynamicImageBody.ADAPTER.decode(reader));
                        break;
                    case 13:
                        builder.multi_image_text_body(MultiImageTextBody.ADAPTER.decode(reader));
                        break;
                    case 14:
                        builder.menu_event_body(MenuEventBody.ADAPTER.decode(reader));
                        break;
                    case 15:
                        builder.hyper_text_body(HyperTextBody.ADAPTER.decode(reader));
                        break;
                    case 16:
                        builder.webview_body(WebviewBody.ADAPTER.decode(reader));
                        break;
                    case 17:
                        builder.template_body(TemplateBody.ADAPTER.decode(reader));
                        break;
                    case 18:
                        builder.image_text_body(ImageTextBody.ADAPTER.decode(reader));
                        break;
                    case 19:
                        builder.retransmit_url_body(RetransmitUrlBody.ADAPTER.decode(reader));
                        break;
                    case 20:
                        builder.life_insurance_order_committed_body(LifeInsuranceOrderCommittedBody.ADAPTER.decode(reader));
                        break;
                    case 21:
                        builder.life_insurance_congratulation_body(LifeInsuranceCongratulationBody.ADAPTER.decode(reader));
                        break;
                    case 22:
                        builder.life_insurance_advanced_body(LifeInsuranceAdvancedBody.ADAPTER.decode(reader));
                        break;
                    case 23:
                        builder.customer_manager_chat_body(CustomerManagerChatBody.ADAPTER.decode(reader));
                        break;
                    case 24:
                        builder.customer_text_body(CustomerTextBody.ADAPTER.decode(reader));
                        break;
                    case 25:
                        builder.customer_image_body(CustomerImageBody.ADAPTER.decode(reader));
                        break;
                    case 26:
                        // Each tag-26 record appends one Property to the list the Builder
                        // constructor created, so three records decode to a three-element list in
                        // wire order.
                        builder.property.add(Property.ADAPTER.decode(reader));
                        break;
                    case 27:
                        builder.error_info(Error.ADAPTER.decode(reader));
                        break;
                    case 28:
                        builder.thirdPartyBody(ThirdPartyBody.ADAPTER.decode(reader));
                        break;

                    case 29:
                        builder.redPackageBody(RedPackageBody.ADAPTER.decode(reader));
                        break;

                    case 30:
                        builder.fileBody(FileBody.ADAPTER.decode(reader));
                        break;
                    case 31:
                        builder.blendBody(BlendBody.ADAPTER.decode(reader));
                        break;
                    case 32:
                        builder.messageMergeBody(MessageMergeBody.ADAPTER.decode(reader));
                        break;
                    case 33:
                        builder.mailBody(MailBody.ADAPTER.decode(reader));
                        break;
                    // Unrecognised tag: peekFieldEncoding reports how the value is laid out, its
                    // raw adapter consumes exactly that value, and the value is stored as unknown
                    // so the loop stays aligned on the next tag.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // build() enforces msg_id, so input without tag 1 throws here, after all other fields
            // have been read.
            return builder.build();
        }

        /**
         * Produces a redacted copy. Each nested message field passes through its own adapter's
         * redact, property elements are redacted in place in the builder's list, and unknown
         * fields are dropped because their contents cannot be inspected field by field; msg_id,
         * type and content_type are carried over unchanged.
         */
        @Override
        public ChatMessage redact(ChatMessage value) {
            // Works on a builder from newBuilder(), so the message passed in is left untouched.
            Builder builder = value.newBuilder();
            if (builder.from_jid != null) builder.from_jid = Jid.ADAPTER.redact(builder.from_jid);
            if (builder.to_jid != null) builder.to_jid = Jid.ADAPTER.redact(builder.to_jid);
            if (builder.text_body != null)
                builder.text_body = TextBody.ADAPTER.redact(builder.text_body);
            if (builder.image_body != null)
                builder.image_body = ImageBody.ADAPTER.redact(builder.image_body);
            if (builder.audio_body != null)
                builder.audio_body = AudioBody.ADAPTER.redact(builder.audio_body);
            if (builder.video_body != null)
                builder.video_body = VideoBody.ADAPTER.redact(builder.video_body);
            if (builder.location_body != null)
                builder.location_body = LocationBody.ADAPTER.redact(builder.location_body);
            if (builder.visiting_card_body != null)
                builder.visiting_card_body = VisitingCardBody.ADAPTER.redact(builder.visiting_card_body);
            if (builder.dynamic_image_body != null)
                builder.dynamic_image_body = DynamicImageBody.ADAPTER.redact(builder.dynamic_image_body);
            if (builder.multi_image_text_body != null)
                builder.multi_image_text_body = MultiImageTextBody.ADAPTER.redact(builder.multi_image_text_body);
            if (builder.menu_event_body != null)
                builder.menu_event_body = MenuEventBody.ADAPTER.redact(builder.menu_event_body);
            if (builder.hyper_text_body != null)
                builder.hyper_text_body = HyperTextBody.ADAPTER.redact(builder.hyper_text_body);
            if (builder.webview_body != null)
                builder.webview_body = WebviewBody.ADAPTER.redact(builder.webview_body);
            if (builder.template_body != null)
                builder.template_body = TemplateBody.ADAPTER.redact(builder.template_body);
            if (builder.image_text_body != null)
                builder.image_text_body = ImageTextBody.ADAPTER.redact(builder.image_text_body);
            if (builder.retransmit_url_body != null)
                builder.retransmit_url_body = RetransmitUrlBody.ADAPTER.redact(builder.retransmit_url_body);
            if (builder.life_insurance_order_committed_body != null)
                builder.life_insurance_order_committed_body = LifeInsuranceOrderCommittedBody.ADAPTER.redact(builder.life_insurance_order_committed_body);
            if (builder.life_insurance_congratulation_body != null)
                builder.life_insurance_congratulation_body = LifeInsuranceCongratulationBody.ADAPTER.redact(builder.life_insurance_congratulation_body);
            if (builder.life_insurance_advanced_body != null)
                builder.life_insurance_advanced_body = LifeInsuranceAdvancedBody.ADAPTER.redact(builder.life_insurance_advanced_body);
            if (builder.customer_manager_chat_body != null)
                builder.customer_manager_chat_body = CustomerManagerChatBody.ADAPTER.redact(builder.customer_manager_chat_body);
            if (builder.customer_text_body != null)
                builder.customer_text_body = CustomerTextBody.ADAPTER.redact(builder.customer_text_body);
            if (builder.customer_image_body != null)
                builder.customer_image_body = CustomerImageBody.ADAPTER.redact(builder.customer_image_body);
            // redactElements replaces list entries in place, which affects only the builder
            // because newBuilder() gave it its own copy of the list.
            com.squareup.wire.internal.Internal.redactElements(builder.property, Property.ADAPTER);
            if (builder.error_info != null)
                builder.error_info = Error.ADAPTER.redact(builder.error_info);
            if (builder.thirdPartyBody != null)
                builder.thirdPartyBody = ThirdPartyBody.ADAPTER.redact(builder.thirdPartyBody);

            if (builder.redPackageBody != null)
                builder.redPackageBody = RedPackageBody.ADAPTER.redact(builder.redPackageBody);
            if (builder.fileBody != null)
                builder.fileBody = FileBody.ADAPTER.redact(builder.fileBody);
            if (builder.blendBody != null)
                builder.blendBody = BlendBody.ADAPTER.redact(builder.blendBody);
            if (builder.messageMergeBody != null)
                builder.messageMergeBody = MessageMergeBody.ADAPTER.redact(builder.messageMergeBody);
            if (builder.mailBody != null)
                builder.mailBody = MailBody.ADAPTER.redact(builder.mailBody);
            // Dropping unknown bytes means a redacted message re-encodes only its known tags.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Message kind: chat is 0, groupchat is 1 and error is 2; the number goes on the wire under
     * tag 2, and the lowercase names are the text forms used by fromValue(String) and
     * fromXmppValue.
     */
    public enum Type implements WireEnum {
        chat(0),

        groupchat(1),

        error(2),;

        /**
         * Enum adapter built from this class; it writes getValue() as a varint, and on decode a
         * number without a constant leads to the EnumConstantNotFoundException handled in decode.
         */
        public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Maps text to a constant, ignoring case, so "GroupChat" gives groupchat. Any other text
         * returns null without throwing; because equalsIgnoreCase is called on the literal, a null
         * argument also returns null.
         */
        public static Type fromValue(String value) {
            if ("chat".equalsIgnoreCase(value)) {
                return chat;
            } else if ("groupchat".equalsIgnoreCase(value)) {
                return groupchat;
            } else if ("error".equalsIgnoreCase(value)) {
                return error;
            } else {
                return null;
            }
        }

        /**
         * Number to constant for 0 to 2; any other number, such as 3 or -1, returns null.
         */
        public static Type fromValue(int value) {
            switch (value) {
                case 0:
                    return chat;
                case 1:
                    return groupchat;
                case 2:
                    return error;
                default:
                    return null;
            }
        }

        /**
         * Number to lowercase name for 0 to 2, or null for any other number; unlike fromValue(int)
         * it returns a String, not a constant.
         */
        public static String fromXmppValue(int value) {
            String vname = null;
            switch (value) {
                case 0:
                    vname = "chat";
                    break;
                case 1:
                    vname = "groupchat";
                    break;
                case 2:
                    vname = "error";
                    break;
            }
            return vname;
        }

        /**
         * Name of this constant through fromXmppValue; every Type constant is numbered 0 to 2, so
         * the decimal-string fallback is not reached by the current constants.
         */
        public String getValueName() {
            String vname = fromXmppValue(value);
            if (null == vname) {
                vname = "" + value;
            }
            return vname;
        }
    }

    /**
     * Content kind with 18 constants numbered 0 to 17 in declaration order; the number goes on the
     * wire under tag 5.
     */
    public enum ContentType implements WireEnum {
        TEXT(0),

        IMAGE(1),

        AUDIO(2),

        VIDEO(3),

        LOCATION(4),

        VISITING_CARD(5),

        DYNAMIC_IMAGE(6),

        MULTI_IMAGETEXT(7),

        MENU_EVENT(8),

        HYPERTEXT(9),

        WEBVIEW(10),

        CRM_CD(11),

        TEMPLATE(12),

        IMAGETEXT(13),

        RETRANSMIT_URL(14),

        LIFE_INSURANCE_ORDER_COMMITTED_CD(15),

        LIFE_INSURANCE_CONGRATULATION_CD(16),

        LIFE_INSURANCE_ADVANCED_CD(17),;

        /**
         * Enum adapter for tag 5; an unmatched number on decode ends in the
         * EnumConstantNotFoundException case in decode.
         */
        public static final ProtoAdapter<ContentType> ADAPTER = ProtoAdapter.newEnumAdapter(ContentType.class);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Returns null for every input, so text is never mapped to a ContentType.
         */
        public static ContentType fromValue(String value) {
            return null;
        }

        /**
         * Number to constant for 0 to 17; anything else, for example 18, returns null.
         */
        public static ContentType fromValue(int value) {
            switch (value) {
                case 0:
                    return TEXT;
                case 1:
                    return IMAGE;
                case 2:
                    return AUDIO;
                case 3:
                    return VIDEO;
                case 4:
                    return LOCATION;
                case 5:
                    return VISITING_CARD;
                case 6:
                    return DYNAMIC_IMAGE;
                case 7:
                    return MULTI_IMAGETEXT;
                case 8:
                    return MENU_EVENT;
                case 9:
                    return HYPERTEXT;
                case 10:
                    return WEBVIEW;
                case 11:
                    return CRM_CD;
                case 12:
                    return TEMPLATE;
                case 13:
                    return IMAGETEXT;
                case 14:
                    return RETRANSMIT_URL;
                case 15:
                    return LIFE_INSURANCE_ORDER_COMMITTED_CD;
                case 16:
                    return LIFE_INSURANCE_CONGRATULATION_CD;
                case 17:
                    return LIFE_INSURANCE_ADVANCED_CD;
                default:
                    return null;
            }
        }

        /**
         * Returns null for every number.
         */
        public static String fromXmppValue(int value) {
            return null;
        }

        /**
         * Because fromXmppValue returns null, this falls back to the decimal value in every case,
         * so LOCATION gives "4" and LIFE_INSURANCE_ADVANCED_CD gives "17".
         */
        public String getValueName() {
            String vname = fromXmppValue(value);
            if (null == vname) {
                vname = "" + value;
            }
            return vname;
        }
    }

    /**
     * Mutable collector for one ChatMessage. Every field starts null except property, and the
     * setters return this for chaining. The public fields can also be assigned directly, as
     * redact() does, which bypasses the null-element check in property(List).
     */
    public static final class Builder extends Message.Builder<ChatMessage, Builder> {
        public String msg_id;

        public Type type;

        public Jid from_jid;

        public Jid to_jid;

        public ContentType content_type;

        public TextBody text_body;

        public ImageBody image_body;

        public AudioBody audio_body;

        public VideoBody video_body;

        public LocationBody location_body;

        public VisitingCardBody visiting_card_body;

        public DynamicImageBody dynamic_image_body;

        public MultiImageTextBody multi_image_text_body;

        public MenuEventBody menu_event_body;

        public HyperTextBody hyper_text_body;

        public WebviewBody webview_body;

        public TemplateBody template_body;

        public ImageTextBody image_text_body;

        public RetransmitUrlBody retransmit_url_body;

        public LifeInsuranceOrderCommittedBody life_insurance_order_committed_body;

        public LifeInsuranceCongratulationBody life_insurance_congratulation_body;

        public LifeInsuranceAdvancedBody life_insurance_advanced_body;

        public CustomerManagerChatBody customer_manager_chat_body;

        public CustomerTextBody customer_text_body;

        public CustomerImageBody customer_image_body;

        public List<Property> property;

        public Error error_info;

        public ThirdPartyBody thirdPartyBody;

        public RedPackageBody redPackageBody;

        public FileBody fileBody;

        public BlendBody blendBody;

        public MessageMergeBody messageMergeBody;

        public MailBody mailBody;

        /**
         * property starts as an empty mutable list so decode can append elements one at a time
         * without a null check.
         */
        public Builder() {
            property = com.squareup.wire.internal.Internal.newMutableList();
        }

        /**
         * Setters store the argument as given, null included, so passing null clears a field;
         * setting a field twice keeps the second value.
         */
        public Builder msg_id(String msg_id) {
            this.msg_id = msg_id;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder from_jid(Jid from_jid) {
            this.from_jid = from_jid;
            return this;
        }

        public Builder to_jid(Jid to_jid) {
            this.to_jid = to_jid;
            return this;
        }

        public Builder content_type(ContentType content_type) {
            this.content_type = content_type;
            return this;
        }

        public Builder text_body(TextBody text_body) {
            this.text_body = text_body;
            return this;
        }

        public Builder image_body(ImageBody image_body) {
            this.image_body = image_body;
            return this;
        }

        public Builder audio_body(AudioBody audio_body) {
            this.audio_body = audio_body;
            return this;
        }

        public Builder video_body(VideoBody video_body) {
            this.video_body = video_body;
            return this;
        }

        public Builder location_body(LocationBody location_body) {
            this.location_body = location_body;
            return this;
        }

        public Builder visiting_card_body(VisitingCardBody visiting_card_body) {
            this.visiting_card_body = visiting_card_body;
            return this;
        }

        public Builder dynamic_image_body(DynamicImageBody dynamic_image_body) {
            this.dynamic_image_body = dynamic_image_body;
            return this;
        }

        public Builder multi_image_text_body(MultiImageTextBody multi_image_text_body) {
            this.multi_image_text_body = multi_image_text_body;
            return this;
        }

        public Builder menu_event_body(MenuEventBody menu_event_body) {
            this.menu_event_body = menu_event_body;
            return this;
        }

        public Builder hyper_text_body(HyperTextBody hyper_text_body) {
            this.hyper_text_body = hyper_text_body;
            return this;
        }

        public Builder webview_body(WebviewBody webview_body) {
            this.webview_body = webview_body;
            return this;
        }

        public Builder template_body(TemplateBody template_body) {
            this.template_body = template_body;
            return this;
        }

        public Builder image_text_body(ImageTextBody image_text_body) {
            this.image_text_body = image_text_body;
            return this;
        }

        public Builder retransmit_url_body(RetransmitUrlBody retransmit_url_body) {
            this.retransmit_url_body = retransmit_url_body;
            return this;
        }

        public Builder life_insurance_order_committed_body(LifeInsuranceOrderCommittedBody life_insurance_order_committed_body) {
            this.life_insurance_order_committed_body = life_insurance_order_committed_body;
            return this;
        }

        public Builder life_insurance_congratulation_body(LifeInsuranceCongratulationBody life_insurance_congratulation_body) {
            this.life_insurance_congratulation_body = life_insurance_congratulation_body;
            return this;
        }

        public Builder life_insurance_advanced_body(LifeInsuranceAdvancedBody life_insurance_advanced_body) {
            this.life_insurance_advanced_body = life_insurance_advanced_body;
            return this;
        }

        public Builder customer_manager_chat_body(CustomerManagerChatBody customer_manager_chat_body) {
            this.customer_manager_chat_body = customer_manager_chat_body;
            return this;
        }

        public Builder customer_text_body(CustomerTextBody customer_text_body) {
            this.customer_text_body = customer_text_body;
            return this;
        }

        public Builder customer_image_body(CustomerImageBody customer_image_body) {
            this.customer_image_body = customer_image_body;
            return this;
        }

        /**
         * Rejects a list that contains a null element, then stores the caller's list itself; the
         * copy is made later, in the ChatMessage constructor, so changes the caller makes to the
         * list before build() reach the message.
         */
        public Builder property(List<Property> property) {
            com.squareup.wire.internal.Internal.checkElementsNotNull(property);
            this.property = property;
            return this;
        }

        public Builder error_info(Error error_info) {
            this.error_info = error_info;
            return this;
        }

        public Builder thirdPartyBody(ThirdPartyBody thirdPartyBody) {
            this.thirdPartyBody = thirdPartyBody;
            return this;
        }


        public Builder redPackageBody(RedPackageBody redPackageBody) {
            this.redPackageBody = redPackageBody;
            return this;
        }

        public Builder fileBody(FileBody fileBody) {
            this.fileBody = fileBody;
            return this;
        }

        public Builder blendBody(BlendBody blendBody) {
            this.blendBody = blendBody;
            return this;
        }

        public Builder messageMergeBody(MessageMergeBody messageMergeBody) {
            this.messageMergeBody = messageMergeBody;
            return this;
        }

        public Builder mailBody(MailBody mailBody) {
            this.mailBody = mailBody;
            return this;
        }

        /**
         * Only msg_id is required: when it is null, missingRequiredFields builds the exception
         * thrown here, naming msg_id. Every other field may be null, and nothing checks that
         * content_type matches whichever body is set.
         */
        @Override
        public ChatMessage build() {
            if (msg_id == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{msg_id, "msg_id"});
            }
            // Arguments follow the full constructor's tag order; buildUnknownFields supplies the
            // bytes added by addUnknownField during decode or copied in by newBuilder.
            return new ChatMessage(msg_id, type, from_jid, to_jid, content_type, text_body, image_body, audio_body, video_body, location_body, visiting_card_body, dynamic_image_body, multi_image_text_body, menu_event_body, hyper_text_body, webview_body, template_body, image_text_body, retransmit_url_body, life_insurance_order_committed_body, life_insurance_congratulation_body, life_insurance_advanced_body, customer_manager_chat_body, customer_text_body, customer_image_body, property, error_info, thirdPartyBody, redPackageBody, fileBody, blendBody,
                    messageMergeBody, mailBody,
                    buildUnknownFields());
        }
    }

    /**
     * Declared after CREATOR, which is harmless: CREATOR reads ADAPTER only when a parcel is read,
     * not during class initialisation.
     */
    public static final ProtoAdapter<ChatMessage> ADAPTER = new ProtoAdapter_ChatMessage();

    /**
     * Fixed serial version used by Java serialisation.
     */
    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_MSG_ID = "";

    /**
     * chat carries number 0; decode does not substitute it, so a message without tag 2 still has
     * type null.
     */
    public static final Type DEFAULT_TYPE = Type.chat;

    /**
     * TEXT carries number 0; as with DEFAULT_TYPE, decode leaves content_type null when tag 5 is
     * absent rather than using this constant.
     */
    public static final ContentType DEFAULT_CONTENT_TYPE = ContentType.TEXT;
}
