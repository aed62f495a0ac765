/*
 * Holds one immutable message made of a required type string and optional content and usernames
 * strings, and converts it to and from protocol buffer bytes with the Wire library. Instances come
 * from Builder.build, which rejects a missing type, or from ADAPTER.decode, which feeds each tag
 * it reads into a Builder and then calls build. ADAPTER.encode writes tags 1 to 3 and then any
 * unknown fields kept from decoding, so unrecognised data survives a decode and re-encode. The
 * Android Parcelable support reuses the same encoding: writeToParcel stores the encoded bytes and
 * CREATOR decodes them again.
 */
package com.pingan.core.im.parser.protobuf.chat;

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

/**
 * 寿险业务消息体
 */
public final class LifeInsuranceAdvancedBody extends Message<LifeInsuranceAdvancedBody, LifeInsuranceAdvancedBody.Builder> implements Parcelable {
    /**
     * One codec instance serves every message of this type. The constructor hands it to Message,
     * and both writeToParcel and CREATOR go through it.
     */
    public static final ProtoAdapter<LifeInsuranceAdvancedBody> ADAPTER = new ProtoAdapter_LifeInsuranceAdvancedBody();

    public static final Creator<LifeInsuranceAdvancedBody> CREATOR = new Creator<LifeInsuranceAdvancedBody>() {
        @Override
        public LifeInsuranceAdvancedBody createFromParcel(Parcel in) {
            try {
                // Reads back the single byte array that writeToParcel wrote. A body without tag 1
                // fails inside Builder.build with an unchecked exception, which passes through
                // here without being wrapped.
                return LifeInsuranceAdvancedBody.ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                // createFromParcel cannot declare checked exceptions, so malformed bytes surface
                // as a RuntimeException that wraps the IOException.
                throw new RuntimeException(e);
            }
        }

        @Override
        public LifeInsuranceAdvancedBody[] newArray(int size) {
            return new LifeInsuranceAdvancedBody[size];
        }
    };
    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_CONTENT = "";
    public static final String DEFAULT_USERNAMES = "";
    /**
     * Tag 1 must match the case in ADAPTER.decode and the tag that encode writes. REQUIRED is
     * enforced only by Builder.build and not by the constructors.
     */
    @FieldSource(tag = 1, source = "type")
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String type;
    @FieldSource(tag = 2, source = "content")
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String content;
    @FieldSource(tag = 3, source = "usernames")
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String usernames;

    public LifeInsuranceAdvancedBody(String type, String content, String usernames) {
        this(type, content, usernames, ByteString.EMPTY);
    }

    /**
     * Stores the values as given, with no null checks, so only Builder.build guarantees a non-null
     * type. unknownFields holds the raw bytes of tags this class does not recognise.
     */
    public LifeInsuranceAdvancedBody(String type, String content, String usernames, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.content = content;
        this.usernames = usernames;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field and the unknown bytes, so calling build on an unchanged builder
        // yields an equal message.
        final Builder builder = new Builder();
        builder.type = type;
        builder.content = content;
        builder.usernames = usernames;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LifeInsuranceAdvancedBody)) return false;
        LifeInsuranceAdvancedBody o = (LifeInsuranceAdvancedBody) other;
        // Unknown fields are compared as well. Two bodies with the same three strings but
        // different unrecognised tags are not equal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(type, o.type)
                && com.squareup.wire.internal.Internal.equals(content, o.content)
                && com.squareup.wire.internal.Internal.equals(usernames, o.usernames);
    }

    @Override
    public int hashCode() {
        // hashCode is a cache field inherited from Message, where 0 means not yet computed. A
        // result that happens to be 0 is therefore recomputed on every call. Each null field adds
        // 0 before the next multiply by 37.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (usernames != null ? usernames.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Writes the whole protobuf encoding as one byte array, which createFromParcel must read
        // back with createByteArray.
        out.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (type != null) builder.append(", type=").append(type);
        if (content != null) builder.append(", content=").append(content);
        if (usernames != null) builder.append(", usernames=").append(usernames);
        // Every appended part starts with ", ", so the first two characters are replaced by the
        // class prefix. For example, type "a" alone gives ", type=a" and then
        // LifeInsuranceAdvancedBody{type=a}. If every field is null the buffer is empty, replace
        // clamps its end to 0, and the result is LifeInsuranceAdvancedBody{}.
        return builder.replace(0, 2, "LifeInsuranceAdvancedBody{").append('}').toString();
    }

    private static final class ProtoAdapter_LifeInsuranceAdvancedBody extends ProtoAdapter<LifeInsuranceAdvancedBody> {
        ProtoAdapter_LifeInsuranceAdvancedBody() {
            super(FieldEncoding.LENGTH_DELIMITED, LifeInsuranceAdvancedBody.class);
        }

        @Override
        public int encodedSize(LifeInsuranceAdvancedBody value) {
            // Must add up exactly what encode writes: tag 1 always, tags 2 and 3 only when
            // non-null, then the unknown bytes. For example, type "ab" alone takes 1 key byte, 1
            // length byte and 2 data bytes, which is 4 plus any unknown bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
                    + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.content) : 0)
                    + (value.usernames != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.usernames) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LifeInsuranceAdvancedBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type);
            if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
            if (value.usernames != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.usernames);
            // Unknown fields are written after all known tags. Re-encoding a decoded message keeps
            // the unrecognised data, though not necessarily at the position where it arrived.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LifeInsuranceAdvancedBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // nextTag returns -1 once this message's bytes are used up. A repeated tag overwrites
            // the earlier value through its setter, so the last occurrence wins.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.type(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.content(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.usernames(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read with the raw adapter for its wire encoding
                        // and kept in the builder instead of being skipped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            // Throws if no tag 1 arrived, so decode never returns a body with a null type.
            return builder.build();
        }

        @Override
        public LifeInsuranceAdvancedBody redact(LifeInsuranceAdvancedBody value) {
            // Keeps all three strings and drops only the unknown fields. build still repeats the
            // type check.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable holder used by decode and newBuilder. Its fields are public, the setters return this
     * for chaining, and nothing is validated until build.
     */
    public static final class Builder extends Message.Builder<LifeInsuranceAdvancedBody, Builder> {
        public String type;

        public String content;

        public String usernames;

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder usernames(String usernames) {
            this.usernames = usernames;
            return this;
        }

        @Override
        public LifeInsuranceAdvancedBody build() {
            // type is the only required field. content and usernames may stay null, and encode
            // then omits them.
            if (type == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{type, "type"});
            }
            return new LifeInsuranceAdvancedBody(type, content, usernames, buildUnknownFields());
        }
    }
}
