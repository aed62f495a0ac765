/*
 * Models a login reply as an immutable protobuf message on the Wire runtime. It holds a required
 * packet id, an optional result code, an offline-messages flag, a nested Versions record of eleven
 * optional 64-bit numbers, and a protocol version. Each message type pairs with a private
 * ProtoAdapter, which measures, writes and reads the wire form, and a Builder, which decode fills
 * field by field before build checks the required id. Parcelable support sends the same protobuf
 * bytes through an Android Parcel, so encode and decode stay the one serialization path. Unknown
 * tags and unrecognized enum numbers are kept as unknown fields and written back on encode.
 */
package com.pingan.core.im.parser.protobuf.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.FieldSource;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * Every field is final and set once in the constructor, so instances can be shared, and the lazily
 * cached hash never goes stale.
 */
public final class LogInRes extends Message<LogInRes, LogInRes.Builder> implements Parcelable {
    /**
     * Shared codec for this type. The Message constructor receives it, and both CREATOR and
     * writeToParcel go through it, so any change to the field encoding also changes what parcels
     * carry.
     */
    public static final ProtoAdapter<LogInRes> ADAPTER = new ProtoAdapter_LogInRes();

    /**
     * Rebuilds a message from a Parcel by reading back the byte array that writeToParcel wrote and
     * decoding it.
     */
    public static final Parcelable.Creator<LogInRes> CREATOR = new Parcelable.Creator<LogInRes>() {
        @Override
        public LogInRes createFromParcel(Parcel source) {
            try {
                // createFromParcel cannot declare IOException, so malformed bytes surface as an
                // unchecked RuntimeException that wraps the decode failure.
                return LogInRes.ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public LogInRes[] newArray(int size) {
            return new LogInRes[size];
        }
    };
    /**
     * Defaults for the optional fields. Neither the constructor, build nor decode substitutes
     * them, so an absent field stays null and callers that need a value must fall back to these
     * themselves.
     */
    public static final ResultCode DEFAULT_RESULT_CODE = ResultCode.SUCC;
    public static final Boolean DEFAULT_HAS_OFFLINE_MESSAGES = Boolean.valueOf(false);
    public static final ProtocolVersion DEFAULT_PROTOCOL_VERSION = ProtocolVersion.V3;
    private static final long serialVersionUID = 0;
    public static final String DEFAULT_MSG_ID = "";

    /**
     * Required field under tag 1. Builder.build rejects a null value, and encode writes it without
     * a null check.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    @FieldSource(tag = 1, source = "setPacketID#METHOD")
    public final String msg_id;

    /**
     * Optional field under tag 2. It is null when the tag was absent, or when it carried a number
     * ResultCode does not define; in that case the number sits among the unknown fields instead.
     */
    @WireField(adapter = "com.pingan.core.im.parser.protobuf.common.LogInRes$ResultCode#ADAPTER", tag = 2)
    @FieldSource(tag = 2, source = "state")
    public final ResultCode result_code;

    /**
     * Optional flag under tag 3. Null means the sender left it out, which is different from false.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", tag = 3)
    @FieldSource(tag = 3, source = "pull")
    public final Boolean has_offline_messages;

    /**
     * Nested message under tag 4, written length-delimited; null when absent.
     */
    @WireField(adapter = "com.pingan.core.im.parser.protobuf.common.LogInRes$Versions#ADAPTER", tag = 4)
    @FieldSource(tag = 4, source = "versions")
    public final Versions versions;

    /**
     * Optional field under tag 5, with the same null rule as result_code for absent or
     * unrecognized numbers.
     */
    @WireField(adapter = "com.pingan.core.im.parser.protobuf.common.LogInRes$ProtocolVersion#ADAPTER", tag = 5)
    @FieldSource(tag = 5, source = "protocol_version")
    public final ProtocolVersion protocol_version;

    /**
     * Convenience constructor for messages with no unknown fields.
     */
    public LogInRes(String msg_id, ResultCode result_code, Boolean has_offline_messages, Versions versions, ProtocolVersion protocol_version) {
        this(msg_id, result_code, has_offline_messages, versions, protocol_version, ByteString.EMPTY);
    }

    /**
     * Stores the values as given, without checks. Only Builder.build enforces that msg_id is
     * present, so callers using this constructor directly must supply it themselves.
     */
    public LogInRes(String msg_id, ResultCode result_code, Boolean has_offline_messages, Versions versions, ProtocolVersion protocol_version, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg_id = msg_id;
        this.result_code = result_code;
        this.has_offline_messages = has_offline_messages;
        this.versions = versions;
        this.protocol_version = protocol_version;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field into a fresh Builder, so calling build on an unchanged copy yields an
        // equal message; redact relies on this to start from the current values.
        Builder builder = new Builder();
        builder.msg_id = this.msg_id;
        builder.result_code = this.result_code;
        builder.has_offline_messages = this.has_offline_messages;
        builder.versions = this.versions;
        builder.protocol_version = this.protocol_version;
        // Carries the unknown bytes over too, so a message rebuilt from its builder re-encodes to
        // the same bytes.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof LogInRes)) {
            return false;
        }
        LogInRes o = (LogInRes) other;
        return
                Internal.equals(unknownFields(), o.unknownFields()) &&
                        Internal.equals(this.msg_id, o.msg_id) &&
                        Internal.equals(this.result_code, o.result_code) &&
                        Internal.equals(this.has_offline_messages, o.has_offline_messages) &&
                        Internal.equals(this.versions, o.versions) &&
                        Internal.equals(this.protocol_version, o.protocol_version);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
        // message whose hash really is 0 is recomputed on each call, which gives the same answer
        // because the fields are final.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Folds the fields together with multiplier 37, a null field counting as 0. The mix covers
        // the same fields as equals, so equal messages hash alike.
        int hashCode = ((((this.msg_id != null ? this.msg_id.hashCode() : 0) + (unknownFields().hashCode() * 37)) * 37) + (this.result_code != null ? this.result_code.hashCode() : 0)) * 37;
        result = (this.has_offline_messages != null ? this.has_offline_messages.hashCode() : 0);
        result = (((this.versions != null ? this.versions.hashCode() : 0) + ((hashCode + result) * 37)) * 37) + (this.protocol_version != null ? this.protocol_version.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * Writes the full protobuf encoding as one byte array. flags is ignored, and CREATOR reverses
     * this exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Each non-null field is appended with a leading comma and space, then the first two
        // characters are replaced by the type name. For example, with only msg_id "a" and
        // result_code SUCC, ", msg_id=a, result_code=SUCC" becomes "LogInRes{msg_id=a,
        // result_code=SUCC}". With every field null, the empty buffer becomes "LogInRes{}".
        StringBuilder builder = new StringBuilder();
        if (this.msg_id != null) {
            builder.append(", msg_id=").append(this.msg_id);
        }
        if (this.result_code != null) {
            builder.append(", result_code=").append(this.result_code);
        }
        if (this.has_offline_messages != null) {
            builder.append(", has_offline_messages=").append(this.has_offline_messages);
        }
        if (this.versions != null) {
            builder.append(", versions=").append(this.versions);
        }
        if (this.protocol_version != null) {
            builder.append(", protocol_version=").append(this.protocol_version);
        }
        return builder.replace(0, 2, "LogInRes{").append('}').toString();
    }

    /**
     * Codec for LogInRes. encodedSize and encode must visit the same fields under the same tags,
     * and decode must accept every tag that encode writes.
     */
    private static final class ProtoAdapter_LogInRes extends ProtoAdapter<LogInRes> {
        ProtoAdapter_LogInRes() {
            // Declares the message length-delimited, so when nested it is written as a length
            // prefix followed by these bytes.
            super(FieldEncoding.LENGTH_DELIMITED, LogInRes.class);
        }

        @Override
        public int encodedSize(LogInRes value) {
            // Sums the tag, length and payload bytes of each present field; msg_id is counted
            // without a null check because build guarantees it. Example: msg_id "ab" costs 1 tag
            // byte, 1 length byte and 2 data bytes, giving 4. has_offline_messages true adds 2
            // more, for 6 plus the unknown-field bytes.
            int encodedSizeWithTag = ((((ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg_id) + 0) + (value.result_code != null ? ResultCode.ADAPTER.encodedSizeWithTag(2, value.result_code) : 0)) + (value.has_offline_messages != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.has_offline_messages) : 0)) + (value.versions != null ? Versions.ADAPTER.encodedSizeWithTag(4, value.versions) : 0)) + (value.protocol_version != null ? ProtocolVersion.ADAPTER.encodedSizeWithTag(5, value.protocol_version) : 0);
            return value.unknownFields().size() + encodedSizeWithTag;
        }

        @Override
        public void encode(ProtoWriter writer, LogInRes value) throws IOException {
            // Fields go out in tag order, optional ones only when non-null. Retained unknown bytes
            // come last, so a decoded message re-encodes with its unknown data intact.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg_id);
            if (value.result_code != null) {
                ResultCode.ADAPTER.encodeWithTag(writer, 2, value.result_code);
            }
            if (value.has_offline_messages != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.has_offline_messages);
            }
            if (value.versions != null) {
                Versions.ADAPTER.encodeWithTag(writer, 4, value.versions);
            }
            if (value.protocol_version != null) {
                ProtocolVersion.ADAPTER.encodeWithTag(writer, 5, value.protocol_version);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LogInRes decode(ProtoReader reader) throws IOException {
            // Values are gathered in a Builder, so if a tag repeats in the input, the later value
            // overwrites the earlier one.
            Builder builder = new Builder();
            // beginMessage and endMessage bracket the fields of this message, and nextTag returns
            // -1 once they are used up.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            builder.msg_id(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            // An enum number with no ResultCode constant is not treated as an
                            // error. It is kept as a varint unknown field under tag 2, so
                            // result_code stays null but re-encoding still emits the number.
                            try {
                                builder.result_code(ResultCode.ADAPTER.decode(reader));
                                break;
                            } catch (EnumConstantNotFoundException e) {
                                // The rejected number is widened to long, which is the form the
                                // varint unknown-field store takes.
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                                break;
                            }
                        case 3:
                            builder.has_offline_messages(ProtoAdapter.BOOL.decode(reader));
                            break;
                        case 4:
                            builder.versions(Versions.ADAPTER.decode(reader));
                            break;
                        case 5:
                            // Same rule as tag 2: a ProtocolVersion number with no constant goes
                            // to the unknown fields under tag 5.
                            try {
                                builder.protocol_version(ProtocolVersion.ADAPTER.decode(reader));
                                break;
                            } catch (EnumConstantNotFoundException e2) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e2.value);
                                break;
                            }
                        default:
                            // Unrecognized tags are read raw, using the encoding the reader peeks
                            // from the tag, and kept, so messages that carry extra fields still
                            // round-trip.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build throws when tag 1 never appeared, so input lacking msg_id fails to
                    // decode instead of yielding a partial message.
                    return builder.build();
                }
            }
        }

        @Override
        public LogInRes redact(LogInRes value) {
            // No field here is marked redacted, so every known value is kept. Only the nested
            // Versions is redacted in turn.
            Builder builder = value.newBuilder();
            if (builder.versions != null) {
                builder.versions = Versions.ADAPTER.redact(builder.versions);
            }
            // Dropping unknown fields means unrecognized enum numbers and unknown tags do not
            // survive redaction.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Nested record of eleven optional signed 64-bit values under tags 1 to 11. It uses the same
     * adapter, builder, parcel and equality scheme as the outer message, but has no required
     * field, so its build never throws.
     */
    public static final class Versions extends Message<Versions, Versions.Builder> implements Parcelable {
        public static final ProtoAdapter<Versions> ADAPTER = new ProtoAdapter_Versions();

        /**
         * Parcel round trip through the protobuf bytes, with IOException wrapped exactly as in the
         * outer CREATOR.
         */
        public static final Parcelable.Creator<Versions> CREATOR = new Parcelable.Creator<Versions>() {
            @Override
            public Versions createFromParcel(Parcel source) {
                try {
                    return Versions.ADAPTER.decode(source.createByteArray());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Versions[] newArray(int size) {
                return new Versions[size];
            }
        };
        /**
         * Defaults of 0 for each slot. As in the outer message, they are not applied to absent
         * fields, which stay null.
         */
        public static final Long DEFAULT_K1 = Long.valueOf(0);
        public static final Long DEFAULT_K2 = Long.valueOf(0);
        public static final Long DEFAULT_K3 = Long.valueOf(0);
        public static final Long DEFAULT_K4 = Long.valueOf(0);
        public static final Long DEFAULT_K5 = Long.valueOf(0);
        public static final Long DEFAULT_K6 = Long.valueOf(0);
        public static final Long DEFAULT_K7 = Long.valueOf(0);
        public static final Long DEFAULT_K8 = Long.valueOf(0);
        public static final Long DEFAULT_K9 = Long.valueOf(0);
        public static final Long DEFAULT_K10 = Long.valueOf(0);
        public static final Long DEFAULT_K11 = Long.valueOf(0);
        private static final long serialVersionUID = 0;

        /**
         * Each kN field holds tag N as INT64; null means the tag was absent.
         */
        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 1)
        @FieldSource(tag = 1, source = "k1")
        public final Long k1;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 2)
        @FieldSource(tag = 2, source = "k2")
        public final Long k2;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 3)
        @FieldSource(tag = 3, source = "k3")
        public final Long k3;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 4)
        @FieldSource(tag = 4, source = "k4")
        public final Long k4;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 5)
        @FieldSource(tag = 5, source = "k5")
        public final Long k5;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 6)
        @FieldSource(tag = 6, source = "k6")
        public final Long k6;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 7)
        @FieldSource(tag = 7, source = "k7")
        public final Long k7;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 8)
        @FieldSource(tag = 8, source = "k8")
        public final Long k8;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 9)
        @FieldSource(tag = 9, source = "k9")
        public final Long k9;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 10)
        @FieldSource(tag = 10, source = "k10")
        public final Long k10;

        @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 11)
        @FieldSource(tag = 11, source = "k11")
        public final Long k11;

        public Versions(Long k1, Long k2, Long k3, Long k4, Long k5, Long k6, Long k7, Long k8, Long k9, Long k10, Long k11) {
            this(k1, k2, k3, k4, k5, k6, k7, k8, k9, k10, k11, ByteString.EMPTY);
        }

        /**
         * Stores the values as given. unknownFields carries any tags beyond 11, or other
         * unrecognized data, that decode retained.
         */
        public Versions(Long k1, Long k2, Long k3, Long k4, Long k5, Long k6, Long k7, Long k8, Long k9, Long k10, Long k11, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
            this.k4 = k4;
            this.k5 = k5;
            this.k6 = k6;
            this.k7 = k7;
            this.k8 = k8;
            this.k9 = k9;
            this.k10 = k10;
            this.k11 = k11;
        }

        @Override
        public Builder newBuilder() {
            // Copies all eleven values and the unknown bytes, so an unchanged builder rebuilds an
            // equal record.
            Builder builder = new Builder();
            builder.k1 = this.k1;
            builder.k2 = this.k2;
            builder.k3 = this.k3;
            builder.k4 = this.k4;
            builder.k5 = this.k5;
            builder.k6 = this.k6;
            builder.k7 = this.k7;
            builder.k8 = this.k8;
            builder.k9 = this.k9;
            builder.k10 = this.k10;
            builder.k11 = this.k11;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof Versions)) {
                return false;
            }
            Versions o = (Versions) other;
            return
                    Internal.equals(unknownFields(), o.unknownFields()) &&
                            Internal.equals(this.k1, o.k1) &&
                            Internal.equals(this.k2, o.k2) &&
                            Internal.equals(this.k3, o.k3) &&
                            Internal.equals(this.k4, o.k4) &&
                            Internal.equals(this.k5, o.k5) &&
                            Internal.equals(this.k6, o.k6) &&
                            Internal.equals(this.k7, o.k7) &&
                            Internal.equals(this.k8, o.k8) &&
                            Internal.equals(this.k9, o.k9) &&
                            Internal.equals(this.k10, o.k10) &&
                            Internal.equals(this.k11, o.k11);
        }

        @Override
        public int hashCode() {
            // Cached like the outer hash, with 0 meaning not yet computed.
            int result = this.hashCode;
            if (result != 0) {
                return result;
            }
            // Starts from the unknown-field hash, then for each of k1 to k11 in order multiplies
            // by 37 and adds that Long's hash, a null adding 0.
            int hashCode = (((((((((((((((((((((unknownFields().hashCode() * 37) + (this.k1 != null ? this.k1.hashCode() : 0)) * 37) + (this.k2 != null ? this.k2.hashCode() : 0)) * 37) + (this.k3 != null ? this.k3.hashCode() : 0)) * 37) + (this.k4 != null ? this.k4.hashCode() : 0)) * 37) + (this.k5 != null ? this.k5.hashCode() : 0)) * 37) + (this.k6 != null ? this.k6.hashCode() : 0)) * 37) + (this.k7 != null ? this.k7.hashCode() : 0)) * 37) + (this.k8 != null ? this.k8.hashCode() : 0)) * 37) + (this.k9 != null ? this.k9.hashCode() : 0)) * 37) + (this.k10 != null ? this.k10.hashCode() : 0)) * 37) + (this.k11 != null ? this.k11.hashCode() : 0);
            this.hashCode = hashCode;
            return hashCode;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same byte-array scheme as the outer writeToParcel.
            dest.writeByteArray(ADAPTER.encode(this));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            // Same comma-trimming scheme as the outer toString. For example, k1 = 5 alone gives
            // "Versions{k1=5}".
            StringBuilder builder = new StringBuilder();
            if (this.k1 != null) {
                builder.append(", k1=").append(this.k1);
            }
            if (this.k2 != null) {
                builder.append(", k2=").append(this.k2);
            }
            if (this.k3 != null) {
                builder.append(", k3=").append(this.k3);
            }
            if (this.k4 != null) {
                builder.append(", k4=").append(this.k4);
            }
            if (this.k5 != null) {
                builder.append(", k5=").append(this.k5);
            }
            if (this.k6 != null) {
                builder.append(", k6=").append(this.k6);
            }
            if (this.k7 != null) {
                builder.append(", k7=").append(this.k7);
            }
            if (this.k8 != null) {
                builder.append(", k8=").append(this.k8);
            }
            if (this.k9 != null) {
                builder.append(", k9=").append(this.k9);
            }
            if (this.k10 != null) {
                builder.append(", k10=").append(this.k10);
            }
            if (this.k11 != null) {
                builder.append(", k11=").append(this.k11);
            }
            return builder.replace(0, 2, "Versions{").append('}').toString();
        }

        private static final class ProtoAdapter_Versions extends ProtoAdapter<Versions> {
            ProtoAdapter_Versions() {
                super(FieldEncoding.LENGTH_DELIMITED, Versions.class);
            }

            @Override
            public int encodedSize(Versions value) {
                // INT64 uses plain varints, so small non-negative values are short but negatives
                // take ten bytes. k1 = 5 costs 2 bytes (tag plus value), while k1 = -1 costs 11.
                int encodedSizeWithTag = ((((((((((0 + (value.k1 != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.k1) : 0)) + (value.k2 != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.k2) : 0)) + (value.k3 != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.k3) : 0)) + (value.k4 != null ? ProtoAdapter.INT64.encodedSizeWithTag(4, value.k4) : 0)) + (value.k5 != null ? ProtoAdapter.INT64.encodedSizeWithTag(5, value.k5) : 0)) + (value.k6 != null ? ProtoAdapter.INT64.encodedSizeWithTag(6, value.k6) : 0)) + (value.k7 != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.k7) : 0)) + (value.k8 != null ? ProtoAdapter.INT64.encodedSizeWithTag(8, value.k8) : 0)) + (value.k9 != null ? ProtoAdapter.INT64.encodedSizeWithTag(9, value.k9) : 0)) + (value.k10 != null ? ProtoAdapter.INT64.encodedSizeWithTag(10, value.k10) : 0)) + (value.k11 != null ? ProtoAdapter.INT64.encodedSizeWithTag(11, value.k11) : 0);
                return value.unknownFields().size() + encodedSizeWithTag;
            }

            @Override
            public void encode(ProtoWriter writer, Versions value) throws IOException {
                // Only non-null slots are written, in tag order, followed by the unknown bytes.
                if (value.k1 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 1, value.k1);
                }
                if (value.k2 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 2, value.k2);
                }
                if (value.k3 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 3, value.k3);
                }
                if (value.k4 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 4, value.k4);
                }
                if (value.k5 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 5, value.k5);
                }
                if (value.k6 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 6, value.k6);
                }
                if (value.k7 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 7, value.k7);
                }
                if (value.k8 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 8, value.k8);
                }
                if (value.k9 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 9, value.k9);
                }
                if (value.k10 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 10, value.k10);
                }
                if (value.k11 != null) {
                    ProtoAdapter.INT64.encodeWithTag(writer, 11, value.k11);
                }
                writer.writeBytes(value.unknownFields());
            }

            @Override
            public Versions decode(ProtoReader reader) throws IOException {
                // Same loop as the outer decode. Every tag outside 1 to 11 is retained as an
                // unknown field, and a repeated tag keeps its last value.
                Builder builder = new Builder();
                long token = reader.beginMessage();
                while (true) {
                    int nextTag = reader.nextTag();
                    if (nextTag != -1) {
                        switch (nextTag) {
                            case 1:
                                builder.k1(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 2:
                                builder.k2(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 3:
                                builder.k3(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 4:
                                builder.k4(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 5:
                                builder.k5(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 6:
                                builder.k6(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 7:
                                builder.k7(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 8:
                                builder.k8(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 9:
                                builder.k9(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 10:
                                builder.k10(ProtoAdapter.INT64.decode(reader));
                                break;
                            case 11:
                                builder.k11(ProtoAdapter.INT64.decode(reader));
                                break;
                            default:
                                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                                builder.addUnknownField(nextTag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                                break;
                        }
                    } else {
                        reader.endMessage(token);
                        return builder.build();
                    }
                }
            }

            @Override
            public Versions redact(Versions value) {
                // No slot is marked redacted, so redaction only drops the unknown fields.
                Builder builder = value.newBuilder();
                builder.clearUnknownFields();
                return builder.build();
            }
        }

        /**
         * Mutable staging area filled by decode or by callers. Its fields start as null, and build
         * passes them through unchanged.
         */
        public static final class Builder extends Message.Builder<Versions, Builder> {
            public Long k1;
            /**
             * The declaration order here has no effect; build passes each slot to the constructor
             * position matching its tag.
             */
            public Long k10;
            public Long k11;
            public Long k2;
            public Long k3;
            public Long k4;
            public Long k5;
            public Long k6;
            public Long k7;
            public Long k8;
            public Long k9;

            /**
             * Setters return the builder so calls can be chained.
             */
            public Builder k1(Long k1) {
                this.k1 = k1;
                return this;
            }

            public Builder k2(Long k2) {
                this.k2 = k2;
                return this;
            }

            public Builder k3(Long k3) {
                this.k3 = k3;
                return this;
            }

            public Builder k4(Long k4) {
                this.k4 = k4;
                return this;
            }

            public Builder k5(Long k5) {
                this.k5 = k5;
                return this;
            }

            public Builder k6(Long k6) {
                this.k6 = k6;
                return this;
            }

            public Builder k7(Long k7) {
                this.k7 = k7;
                return this;
            }

            public Builder k8(Long k8) {
                this.k8 = k8;
                return this;
            }

            public Builder k9(Long k9) {
                this.k9 = k9;
                return this;
            }

            public Builder k10(Long k10) {
                this.k10 = k10;
                return this;
            }

            public Builder k11(Long k11) {
                this.k11 = k11;
                return this;
            }

            @Override
            public Versions build() {
                // Every slot is optional, so this never fails. buildUnknownFields packs any bytes
                // added during decode.
                return new Versions(this.k1, this.k2, this.k3, this.k4, this.k5, this.k6, this.k7, this.k8, this.k9, this.k10, this.k11, buildUnknownFields());
            }
        }
    }

    /**
     * Wire enum whose constants carry their protobuf numbers, V2 as 0 and V3 as 1. The number, not
     * the ordinal, is what goes on the wire.
     */
    public enum ProtocolVersion implements WireEnum {
        V2(0),
        V3(1);

        /**
         * Enum codec created by Wire for this type. The outer decode catches the
         * EnumConstantNotFoundException it raises for numbers that have no constant.
         */
        public static final ProtoAdapter<ProtocolVersion> ADAPTER = ProtoAdapter.newEnumAdapter(ProtocolVersion.class);
        private final int value;

        private ProtocolVersion(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return this.value;
        }

        /**
         * Uses the name from fromXmppValue when one is given, and otherwise the number as text, so
         * with no name V3 yields "1".
         */
        public String getValueName() {
            String ret = fromXmppValue(getValue());
            return ret != null ? ret : "" + getValue();
        }

        public static String fromXmppValue(int value) {
            return null;
        }

        public static ProtocolVersion fromValue(String key) {
            return null;
        }

        public static ProtocolVersion fromValue(int value) {
            // Maps a wire number to its constant and answers null for any other number, such as 2
            // or -1.
            switch (value) {
                case 0:
                    return V2;
                case 1:
                    return V3;
                default:
                    return null;
            }
        }
    }

    /**
     * Login outcome codes numbered 0 to 3. Peers exchange the numbers rather than the names, so
     * the numbers must stay fixed.
     */
    public enum ResultCode implements WireEnum {
        SUCC(0),
        INVALID_PARAM(1),
        SESSION_TIMEOUT(2),
        SERVICE_UNAVAILABLE(3);

        public static final ProtoAdapter<ResultCode> ADAPTER = ProtoAdapter.newEnumAdapter(ResultCode.class);
        private final int value;

        private ResultCode(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return this.value;
        }

        /**
         * Same fallback as ProtocolVersion: with no name, SESSION_TIMEOUT yields "2".
         */
        public String getValueName() {
            String ret = fromXmppValue(getValue());
            return ret != null ? ret : "" + getValue();
        }

        public static String fromXmppValue(int value) {
            return null;
        }

        public static ResultCode fromValue(String key) {
            return null;
        }

        public static ResultCode fromValue(int value) {
            // Returns null for any number outside 0 to 3, which the enum adapter turns into an
            // unknown field during decode.
            switch (value) {
                case 0:
                    return SUCC;
                case 1:
                    return INVALID_PARAM;
                case 2:
                    return SESSION_TIMEOUT;
                case 3:
                    return SERVICE_UNAVAILABLE;
                default:
                    return null;
            }
        }
    }

    /**
     * Collects field values for LogInRes. decode fills it tag by tag, and callers may set fields
     * in any order before build.
     */
    public static final class Builder extends Message.Builder<LogInRes, Builder> {
        public Boolean has_offline_messages;
        public String msg_id;
        public ProtocolVersion protocol_version;
        public ResultCode result_code;
        public Versions versions;

        /**
         * Setters return the builder so calls can be chained.
         */
        public Builder msg_id(String msg_id) {
            this.msg_id = msg_id;
            return this;
        }

        public Builder result_code(ResultCode result_code) {
            this.result_code = result_code;
            return this;
        }

        public Builder has_offline_messages(Boolean has_offline_messages) {
            this.has_offline_messages = has_offline_messages;
            return this;
        }

        public Builder versions(Versions versions) {
            this.versions = versions;
            return this;
        }

        public Builder protocol_version(ProtocolVersion protocol_version) {
            this.protocol_version = protocol_version;
            return this;
        }

        @Override
        public LogInRes build() {
            // msg_id is the only required field: a null triggers Internal.missingRequiredFields,
            // which throws and names msg_id, while the other fields may stay null.
            if (this.msg_id == null) {
                throw Internal.missingRequiredFields(new Object[]{this.msg_id, "msg_id"});
            }
            return new LogInRes(this.msg_id, this.result_code, this.has_offline_messages, this.versions, this.protocol_version, buildUnknownFields());
        }
    }
}
