/*
 * Defines an immutable protobuf message for an IQ request or reply: a required id, a request type,
 * the sending and target JIDs and an optional error. It is made Parcelable by carrying its own
 * protobuf bytes. Instances come from Builder, whose build() rejects a missing id. The nested
 * adapter writes the fields as tags 1 to 5 followed by any unknown fields kept from decoding, and
 * decodes through a Builder. The Type enum maps the request type between wire numbers, lower-case
 * XMPP names and constants.
 */
package com.pingan.core.im.parser.protobuf.iq;

import android.os.Parcel;
import android.os.Parcelable;

import com.pingan.core.im.parser.protobuf.common.Jid;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireField;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.FieldSource;

import java.io.IOException;

import okio.ByteString;

/**
 * 基础IQ协议
 */
public final class IQMessage extends Message<IQMessage, IQMessage.Builder> implements Parcelable {

    /**
     * Single adapter that encodes, decodes, sizes and redacts this message; the constructors pass
     * it to Message so that encode() and the Parcel path use it.
     */
    public static final ProtoAdapter<IQMessage> ADAPTER = new ProtoAdapter_IQMessage();

    /**
     * Rebuilds a message from the byte array that writeToParcel stored, so both sides must keep
     * using one byte array and the same adapter.
     */
    public static final Parcelable.Creator<IQMessage> CREATOR = new Parcelable.Creator<IQMessage>() {
        @Override
        public IQMessage createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                // createFromParcel cannot declare IOException, so malformed bytes surface as an
                // unchecked exception; a missing iq_id fails in build() with its own exception
                // instead.
                throw new RuntimeException(e);
            }
        }

        @Override
        public IQMessage[] newArray(int size) {
            return new IQMessage[size];
        }
    };

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_IQ_ID = "";

    public static final Type DEFAULT_TYPE = Type.ERROR;

    /**
     * IQID
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "setPacketID#METHOD"
    )
    public final String iq_id;

    /**
     * 请求类型
     */
    @WireField(
            tag = 2,
            adapter = "com.pingan.core.im.parser.protobuf.iq.IQMessage$Type#ADAPTER"
    )
    @FieldSource(
            tag = 2,
            source = "type#ATTRIBUTE"
    )
    public final Type type;

    /**
     * 发出请求的JID
     */
    @WireField(
            tag = 3,
            adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER"
    )
    @FieldSource(
            tag = 3,
            source = "from#ATTRIBUTE"
    )
    public final Jid from_jid;

    /**
     * 请求的JID
     */
    @WireField(
            tag = 4,
            adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER"
    )
    @FieldSource(
            tag = 4,
            source = "to#ATTRIBUTE"
    )
    public final Jid to_jid;

    /**
     * 错误信息
     */
    @WireField(
            tag = 5,
            adapter = "com.pingan.core.im.parser.protobuf.common.Error#ADAPTER"
    )
    @FieldSource(
            tag = 5,
            source = "error"
    )
    public final com.pingan.core.im.parser.protobuf.common.Error error;

    /**
     * Convenience constructor for messages with no unknown fields, as when created in code rather
     * than decoded.
     */
    public IQMessage(String iq_id, Type type, Jid from_jid, Jid to_jid, com.pingan.core.im.parser.protobuf.common.Error error) {
        this(iq_id, type, from_jid, to_jid, error, ByteString.EMPTY);
    }

    /**
     * Performs no required-field check, unlike Builder.build(), so a null iq_id can reach the
     * fields through this path.
     */
    public IQMessage(String iq_id, Type type, Jid from_jid, Jid to_jid, com.pingan.core.im.parser.protobuf.common.Error error, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.iq_id = iq_id;
        this.type = type;
        this.from_jid = from_jid;
        this.to_jid = to_jid;
        this.error = error;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field and the unknown fields, so build() on the result gives a message
        // equal to this one until a setter changes it.
        Builder builder = new Builder();
        builder.iq_id = iq_id;
        builder.type = type;
        builder.from_jid = from_jid;
        builder.to_jid = to_jid;
        builder.error = error;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IQMessage)) return false;
        IQMessage o = (IQMessage) other;
        // Unknown fields take part in the comparison, so two messages with equal known fields but
        // different extra tags are not equal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(iq_id, o.iq_id)
                && com.squareup.wire.internal.Internal.equals(type, o.type)
                && com.squareup.wire.internal.Internal.equals(from_jid, o.from_jid)
                && com.squareup.wire.internal.Internal.equals(to_jid, o.to_jid)
                && com.squareup.wire.internal.Internal.equals(error, o.error);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field; each step multiplies by 37 and
        // adds one field hash, e.g. with unknown-field hash h and id hash i the first step gives
        // h*37+i. A result of exactly 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (iq_id != null ? iq_id.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (from_jid != null ? from_jid.hashCode() : 0);
            result = result * 37 + (to_jid != null ? to_jid.hashCode() : 0);
            result = result * 37 + (error != null ? error.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the full protobuf encoding, unknown fields included, as one byte array that
        // CREATOR reads back.
        dest.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (iq_id != null) {
            builder.append(", iq_id=");
            builder.append(iq_id);
        }
        if (type != null) {
            builder.append(", type=");
            builder.append(type);
        }
        if (from_jid != null) {
            builder.append(", from_jid=");
            builder.append(from_jid);
        }
        if (to_jid != null) {
            builder.append(", to_jid=");
            builder.append(to_jid);
        }
        if (error != null) {
            builder.append(", error=");
            builder.append(error);
        }
        // Each present field is appended with a leading ", ", and the first two characters are
        // then replaced by the prefix, e.g. ", iq_id=a" becomes "IQMessage{iq_id=a}"; with no
        // fields set it yields "IQMessage{}".
        return builder.replace(0, 2, "IQMessage{").append('}').toString();
    }

    private static final class ProtoAdapter_IQMessage extends ProtoAdapter<IQMessage> {
        ProtoAdapter_IQMessage() {
            // LENGTH_DELIMITED lets this message be nested inside another as a length-prefixed
            // field.
            super(FieldEncoding.LENGTH_DELIMITED, IQMessage.class);
        }

        @Override
        public int encodedSize(IQMessage value) {
            // Sums key, length and content bytes per field, e.g. iq_id "ab" takes 1 key byte, 1
            // length byte and 2 content bytes, so 4. The optional fields add nothing when null.
            int size = STRING.encodedSizeWithTag(1, value.iq_id);
            if (value.type != null) {
                size += Type.ADAPTER.encodedSizeWithTag(2, value.type);
            }
            if (value.from_jid != null) {
                size += Jid.ADAPTER.encodedSizeWithTag(3, value.from_jid);
            }
            if (value.to_jid != null) {
                size += Jid.ADAPTER.encodedSizeWithTag(4, value.to_jid);
            }
            if (value.error != null) {
                size += com.pingan.core.im.parser.protobuf.common.Error.ADAPTER.encodedSizeWithTag(5, value.error);
            }
            // Unknown fields are already encoded bytes, so their raw length is added as is.
            return size + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, IQMessage value) throws IOException {
            // Field order must match encodedSize. type is checked only for null, so ERROR is still
            // written explicitly as value 0.
            STRING.encodeWithTag(writer, 1, value.iq_id);
            if (value.type != null) {
                Type.ADAPTER.encodeWithTag(writer, 2, value.type);
            }
            if (value.from_jid != null) {
                Jid.ADAPTER.encodeWithTag(writer, 3, value.from_jid);
            }
            if (value.to_jid != null) {
                Jid.ADAPTER.encodeWithTag(writer, 4, value.to_jid);
            }
            if (value.error != null) {
                com.pingan.core.im.parser.protobuf.common.Error.ADAPTER.encodeWithTag(writer, 5, value.error);
            }
            // Unknown fields go out after the known tags, so data from newer peers survives a
            // decode and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public IQMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token marks this message's bounds and must be passed back to endMessage, which
            // is what lets nested Jid and Error messages be read inside it.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                // nextTag returns -1 once the message's bytes are used up.
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        // A tag seen twice overwrites the earlier value through the setter; JID
                        // and error messages are replaced, not merged.
                        builder.iq_id(STRING.decode(reader));
                        break;
                    case 2:
                        try {
                            builder.type(Type.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            // An enum number outside Type is kept as a varint unknown field and
                            // type stays null, so re-encoding still emits the original number.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        builder.from_jid(Jid.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.to_jid(Jid.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.error(com.pingan.core.im.parser.protobuf.common.Error.ADAPTER.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognised tags are read with the encoding they carry on the wire and
                        // stored raw, so they are neither lost nor misread.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws if no tag 1 was present, so a decode without an id fails here rather than
            // returning a partial message.
            return builder.build();
        }

        @Override
        public IQMessage redact(IQMessage value) {
            // Redacts the nested JID and error messages through their own adapters, while iq_id
            // and type are copied unchanged.
            Builder builder = value.newBuilder();
            if (builder.from_jid != null) builder.from_jid = Jid.ADAPTER.redact(builder.from_jid);
            if (builder.to_jid != null) builder.to_jid = Jid.ADAPTER.redact(builder.to_jid);
            if (builder.error != null)
                builder.error = com.pingan.core.im.parser.protobuf.common.Error.ADAPTER.redact(builder.error);
            // Unknown fields are dropped because their content cannot be checked for redaction.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Request type whose getValue number is what the wire carries; ADAPTER reads and writes it
     * through that number.
     */
    public enum Type implements WireEnum {
        /**
         * 错误类型
         */
        ERROR(0),

        /**
         * 获取
         */
        GET(1),

        /**
         * 上报或设置
         */
        SET(2),

        /**
         * 服务器返回消息
         */
        RESULT(3);

        /**
         * Decoding a number that matches no constant raises EnumConstantNotFoundException, which
         * the message decoder turns into an unknown field.
         */
        public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Returns null for any number outside 0 to 3 instead of throwing.
         */
        public static Type fromValue(int value) {
            switch (value) {
                case 0:
                    return ERROR;
                case 1:
                    return GET;
                case 2:
                    return SET;
                case 3:
                    return RESULT;
                default:
                    return null;
            }
        }

        /**
         * Matches case-insensitively, e.g. "Get" or "GET" both give GET; null or an unmatched name
         * gives null.
         */
        public static Type fromValue(String value) {
            if ("error".equalsIgnoreCase(value)) {
                return Type.ERROR;
            } else if ("get".equalsIgnoreCase(value)) {
                return Type.GET;
            } else if ("set".equalsIgnoreCase(value)) {
                return Type.SET;
            } else if ("result".equalsIgnoreCase(value)) {
                return Type.RESULT;
            }
            return null;
        }

        /**
         * Gives the lower-case XMPP form of a wire number, or null outside 0 to 3.
         */
        public static String fromXmppValue(int value) {
            switch (value) {
                case 0:
                    return "error";
                case 1:
                    return "get";
                case 2:
                    return "set";
                case 3:
                    return "result";
                default:
                    return null;
            }
        }

        @Override
        public int getValue() {
            return value;
        }

        /**
         * Every constant's number lies in 0 to 3, so the lower-case name is returned; the digit
         * fallback only applies to numbers outside that table.
         */
        public String getValueName() {
            String valueName = fromXmppValue(value);
            return valueName != null ? valueName : value + "";
        }
    }

    /**
     * Mutable holder whose setters return the builder for chaining; only iq_id is required when
     * build() is called.
     */
    public static final class Builder extends Message.Builder<IQMessage, Builder> {
        public String iq_id;

        public Type type;

        public Jid from_jid;

        public Jid to_jid;

        public com.pingan.core.im.parser.protobuf.common.Error error;

        public Builder() {
        }

        /**
         * IQID
         */
        public Builder iq_id(String iq_id) {
            this.iq_id = iq_id;
            return this;
        }

        /**
         * 请求类型
         */
        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        /**
         * 发出请求的JID
         */
        public Builder from_jid(Jid from_jid) {
            this.from_jid = from_jid;
            return this;
        }

        /**
         * 请求的JID
         */
        public Builder to_jid(Jid to_jid) {
            this.to_jid = to_jid;
            return this;
        }

        /**
         * 错误信息
         */
        public Builder error(com.pingan.core.im.parser.protobuf.common.Error error) {
            this.error = error;
            return this;
        }

        @Override
        public IQMessage build() {
            // Reports the missing required field by name through an exception; the other four
            // fields may stay null.
            if (iq_id == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(iq_id, "iq_id");
            }
            return new IQMessage(iq_id, type, from_jid, to_jid, error, buildUnknownFields());
        }
    }
}
