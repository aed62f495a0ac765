/*
 * Holds an order notification with eleven string fields, of which only command is required, and
 * converts it to and from protobuf bytes and Android parcels. Instances are immutable. Changes go
 * through newBuilder(), the Builder setters and build(), which rejects a missing command. ADAPTER
 * does the byte work: encode writes each non-null field under its tag, followed by any unknown
 * fields. Decode feeds each tag into a Builder, so unrecognised fields survive a round trip. The
 * Parcelable methods only wrap ADAPTER's bytes, so writeToParcel and CREATOR must keep using the
 * same encoding.
 */
package com.pingan.core.im.parser.protobuf.notify;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.FieldSource;

import java.io.IOException;

import okio.ByteString;

public final class OrderNotify extends Message<OrderNotify, OrderNotify.Builder> implements Parcelable {
    /**
     * Single shared codec: it is handed to the Message superclass in the constructor and is used
     * by writeToParcel and CREATOR for their bytes.
     */
    public static final ProtoAdapter<OrderNotify> ADAPTER = new ProtoAdapter_OrderNotify();

    /**
     * Rebuilds an instance from a parcel by reading the byte array that writeToParcel wrote and
     * decoding it with ADAPTER.
     */
    public static final Creator<OrderNotify> CREATOR = new Creator<OrderNotify>() {

        @Override
        public OrderNotify createFromParcel(Parcel source) {
            try {
                return OrderNotify.ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                // createFromParcel cannot declare the checked IOException, so a malformed byte
                // array surfaces as an unchecked RuntimeException that wraps the cause.
                throw new RuntimeException(e);
            }

        }

        @Override
        public OrderNotify[] newArray(int size) {
            return new OrderNotify[size];
        }
    };
    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_COMMAND = "";
    public static final String DEFAULT_ORDERID = "";
    public static final String DEFAULT_CONTENT = "";
    public static final String DEFAULT_MSGTIME = "";
    public static final String DEFAULT_MOOD = "";
    public static final String DEFAULT_ISPUSH = "";
    public static final String DEFAULT_NOTIFICATION = "";
    public static final String DEFAULT_EXPERTTAG = "";
    public static final String DEFAULT_USERNICK = "";
    public static final String DEFAULT_USERALBUMURL = "";
    public static final String DEFAULT_CHATMSG = "";
    /**
     * 命令
     */
    @WireField(
            tag = 1,
            label = WireField.Label.REQUIRED,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 1, source = "command"
    )
    public final String command;
    /**
     * 订单ID
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 2, source = "orderid"
    )
    public final String orderid;
    /**
     * 消息内容
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 3, source = "content"
    )
    public final String content;
    /**
     * 消息时间
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 4, source = "msgtime"
    )
    public final String msgtime;
    /**
     * 心情
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 5, source = "mood"
    )
    public final String mood;
    /**
     * 是否推送
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 6, source = "isPush"
    )
    public final String isPush;
    /**
     * 消息提醒
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 7, source = "notification"
    )
    public final String notification;
    /**
     * 专家标签
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 8, source = "expertTag"
    )
    public final String expertTag;
    /**
     * 用户昵称
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 9, source = "userNick"
    )
    public final String userNick;
    /**
     * 头像
     */
    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 10, source = "userAlbumUrl"
    )
    public final String userAlbumUrl;
    /**
     * 聊天内容
     */
    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 11, source = "chatmsg"
    )
    public final String chatmsg;

    /**
     * Convenience constructor for instances with no unknown fields; it delegates with
     * ByteString.EMPTY.
     */
    public OrderNotify(String command, String orderid, String content, String msgtime, String mood, String isPush, String notification, String expertTag, String userNick, String userAlbumUrl, String chatmsg) {
        this(command, orderid, content, msgtime, mood, isPush, notification, expertTag, userNick, userAlbumUrl, chatmsg, ByteString.EMPTY);
    }

    /**
     * Stores the values as given; the null check on command lives only in Builder.build(), not
     * here.
     */
    public OrderNotify(String command, String orderid, String content, String msgtime, String mood, String isPush, String notification, String expertTag, String userNick, String userAlbumUrl, String chatmsg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command = command;
        this.orderid = orderid;
        this.content = content;
        this.msgtime = msgtime;
        this.mood = mood;
        this.isPush = isPush;
        this.notification = notification;
        this.expertTag = expertTag;
        this.userNick = userNick;
        this.userAlbumUrl = userAlbumUrl;
        this.chatmsg = chatmsg;
    }

    /**
     * Copies every field and the unknown fields into a fresh Builder, so calling build() on the
     * unchanged builder yields an instance equal to this one. redact() relies on this copy before
     * it clears the unknown fields.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.command = this.command;
        builder.orderid = this.orderid;
        builder.content = this.content;
        builder.msgtime = this.msgtime;
        builder.mood = this.mood;
        builder.isPush = this.isPush;
        builder.notification = this.notification;
        builder.expertTag = this.expertTag;
        builder.userNick = this.userNick;
        builder.userAlbumUrl = this.userAlbumUrl;
        builder.chatmsg = this.chatmsg;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    /**
     * Two messages are equal only when their unknown fields and all eleven declared fields match.
     * A message that carried an extra unrecognised tag therefore differs from one that did not.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof OrderNotify)) {
            return false;
        } else {
            OrderNotify o = (OrderNotify) other;
            return com.squareup.wire.internal.Internal.equals(this.unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.command, o.command) && com.squareup.wire.internal.Internal.equals(this.orderid, o.orderid) && com.squareup.wire.internal.Internal.equals(this.content, o.content) && com.squareup.wire.internal.Internal.equals(this.msgtime, o.msgtime) && com.squareup.wire.internal.Internal.equals(this.mood, o.mood) && com.squareup.wire.internal.Internal.equals(this.isPush, o.isPush) && com.squareup.wire.internal.Internal.equals(this.notification, o.notification) && com.squareup.wire.internal.Internal.equals(this.expertTag, o.expertTag) && com.squareup.wire.internal.Internal.equals(this.userNick, o.userNick) && com.squareup.wire.internal.Internal.equals(this.userAlbumUrl, o.userAlbumUrl) && com.squareup.wire.internal.Internal.equals(this.chatmsg, o.chatmsg);
        }
    }

    /**
     * Lazily computes the hash and caches it in the hashCode field inherited from Message, with 0
     * meaning "not yet computed". A hash that really comes out as 0 is recomputed on each call,
     * giving the same value each time because the fields are final.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // Each field folds in as result * 37 plus its hash, and a null field adds 0. Example:
            // with unknown-field hash h, command "a" (hash 97) and every other field null, the
            // result is (h*37+97) times 37 ten more times, with int overflow wrapping.
            result = result * 37 + (this.command != null ? this.command.hashCode() : 0);
            result = result * 37 + (this.orderid != null ? this.orderid.hashCode() : 0);
            result = result * 37 + (this.content != null ? this.content.hashCode() : 0);
            result = result * 37 + (this.msgtime != null ? this.msgtime.hashCode() : 0);
            result = result * 37 + (this.mood != null ? this.mood.hashCode() : 0);
            result = result * 37 + (this.isPush != null ? this.isPush.hashCode() : 0);
            result = result * 37 + (this.notification != null ? this.notification.hashCode() : 0);
            result = result * 37 + (this.expertTag != null ? this.expertTag.hashCode() : 0);
            result = result * 37 + (this.userNick != null ? this.userNick.hashCode() : 0);
            result = result * 37 + (this.userAlbumUrl != null ? this.userAlbumUrl.hashCode() : 0);
            result = result * 37 + (this.chatmsg != null ? this.chatmsg.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the full protobuf encoding, unknown fields included, as one length-prefixed byte
        // array; CREATOR reads it back with createByteArray.
        dest.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only plain bytes and no file descriptors.
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each non-null field is appended with a leading ", " and null fields are left out
        // entirely.
        if (this.command != null) {
            builder.append(", command=").append(this.command);
        }

        if (this.orderid != null) {
            builder.append(", orderid=").append(this.orderid);
        }

        if (this.content != null) {
            builder.append(", content=").append(this.content);
        }

        if (this.msgtime != null) {
            builder.append(", msgtime=").append(this.msgtime);
        }

        if (this.mood != null) {
            builder.append(", mood=").append(this.mood);
        }

        if (this.isPush != null) {
            builder.append(", isPush=").append(this.isPush);
        }

        if (this.notification != null) {
            builder.append(", notification=").append(this.notification);
        }

        if (this.expertTag != null) {
            builder.append(", expertTag=").append(this.expertTag);
        }

        if (this.userNick != null) {
            builder.append(", userNick=").append(this.userNick);
        }

        if (this.userAlbumUrl != null) {
            builder.append(", userAlbumUrl=").append(this.userAlbumUrl);
        }

        if (this.chatmsg != null) {
            builder.append(", chatmsg=").append(this.chatmsg);
        }

        // Replacing the first two characters swaps the leading ", " for the class prefix. Example:
        // command "c" and orderid "7" build ", command=c, orderid=7", which becomes
        // "OrderNotify{command=c, orderid=7}". If every field is null, the empty buffer becomes
        // "OrderNotify{}".
        return builder.replace(0, 2, "OrderNotify{").append('}').toString();
    }

    /**
     * Mutable staging area for a message: its fields are public and each setter returns this, so
     * calls can be chained before build().
     */
    public static final class Builder extends Message.Builder<OrderNotify, Builder> {
        public String command;
        public String orderid;
        public String content;
        public String msgtime;
        public String mood;
        public String isPush;
        public String notification;
        public String expertTag;
        public String userNick;
        public String userAlbumUrl;
        public String chatmsg;

        public Builder() {
        }

        public Builder command(String command) {
            this.command = command;
            return this;
        }

        public Builder orderid(String orderid) {
            this.orderid = orderid;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder msgtime(String msgtime) {
            this.msgtime = msgtime;
            return this;
        }

        public Builder mood(String mood) {
            this.mood = mood;
            return this;
        }

        public Builder isPush(String isPush) {
            this.isPush = isPush;
            return this;
        }

        public Builder notification(String notification) {
            this.notification = notification;
            return this;
        }

        public Builder expertTag(String expertTag) {
            this.expertTag = expertTag;
            return this;
        }

        public Builder userNick(String userNick) {
            this.userNick = userNick;
            return this;
        }

        public Builder userAlbumUrl(String userAlbumUrl) {
            this.userAlbumUrl = userAlbumUrl;
            return this;
        }

        public Builder chatmsg(String chatmsg) {
            this.chatmsg = chatmsg;
            return this;
        }

        @Override
        public OrderNotify build() {
            // command is the only required field, so it is the only one checked; every other field
            // may stay null.
            if (this.command == null) {
                // The helper takes value/name pairs and returns an exception naming the missing
                // fields, which is thrown here. Since build() declares no checked exceptions, this
                // exception is unchecked.
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{this.command, "command"});
            } else {
                // Passes on the unknown fields gathered through addUnknownField or
                // addUnknownFields, so they are kept in the built message.
                return new OrderNotify(this.command, this.orderid, this.content, this.msgtime, this.mood, this.isPush, this.notification, this.expertTag, this.userNick, this.userAlbumUrl, this.chatmsg, this.buildUnknownFields());
            }
        }
    }

    /**
     * Encodes and decodes OrderNotify as length-delimited protobuf. encodedSize and encode must
     * agree field for field, because the size becomes the length prefix when this message is
     * nested inside another.
     */
    private static final class ProtoAdapter_OrderNotify extends ProtoAdapter<OrderNotify> {
        ProtoAdapter_OrderNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, OrderNotify.class);
        }

        public int encodedSize(OrderNotify value) {
            // Tag 1 is counted unconditionally because command is required. Each optional tag adds
            // its size only when its field is non-null, and the raw unknown-field bytes are added
            // as they are.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command) + (value.orderid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.orderid) : 0) + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.content) : 0) + (value.msgtime != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.msgtime) : 0) + (value.mood != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.mood) : 0) + (value.isPush != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.isPush) : 0) + (value.notification != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.notification) : 0) + (value.expertTag != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.expertTag) : 0) + (value.userNick != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.userNick) : 0) + (value.userAlbumUrl != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.userAlbumUrl) : 0) + (value.chatmsg != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.chatmsg) : 0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, OrderNotify value) throws IOException {
            // command is always written first, and the optional fields follow in ascending tag
            // order.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
            if (value.orderid != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.orderid);
            }

            if (value.content != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.content);
            }

            if (value.msgtime != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.msgtime);
            }

            if (value.mood != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.mood);
            }

            if (value.isPush != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.isPush);
            }

            if (value.notification != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.notification);
            }

            if (value.expertTag != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.expertTag);
            }

            if (value.userNick != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.userNick);
            }

            if (value.userAlbumUrl != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.userAlbumUrl);
            }

            if (value.chatmsg != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 11, value.chatmsg);
            }

            // Unknown fields are appended after the known ones exactly as received, so fields this
            // class does not recognise are written back on re-encode.
            writer.writeBytes(value.unknownFields());
        }

        public OrderNotify decode(ProtoReader reader) throws IOException {
            OrderNotify.Builder builder = new OrderNotify.Builder();
            // The token from beginMessage must be handed back to endMessage once the tags run out.
            long token = reader.beginMessage();

            // The nested endless loops have one exit, the return when nextTag() yields -1. Each
            // switch case just breaks back to read the next tag.
            while (true) {
                while (true) {
                    int tag = reader.nextTag();
                    if (tag == -1) {
                        reader.endMessage(token);
                        // Building here means that input lacking tag 1 makes decode throw the
                        // unchecked exception from build(). That exception passes through CREATOR
                        // unwrapped, because CREATOR only catches IOException.
                        return builder.build();
                    }

                    // If a tag appears twice, the later value replaces the earlier one, because
                    // each setter simply overwrites the Builder field.
                    switch (tag) {
                        case 1:
                            builder.command(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.orderid(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.content(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 4:
                            builder.msgtime(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 5:
                            builder.mood(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 6:
                            builder.isPush(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 7:
                            builder.notification(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 8:
                            builder.expertTag(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 9:
                            builder.userNick(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 10:
                            builder.userAlbumUrl(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 11:
                            builder.chatmsg(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // For an unrecognised tag, its wire encoding is peeked so the matching
                            // raw adapter can read the value, which is then stored as an unknown
                            // field rather than dropped.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
        }

        /**
         * Returns a copy with the unknown fields dropped. No field here is marked redacted, so all
         * eleven known values are kept.
         */
        public OrderNotify redact(OrderNotify value) {
            OrderNotify.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
