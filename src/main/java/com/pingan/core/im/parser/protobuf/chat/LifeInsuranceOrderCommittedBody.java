/*
 * Represents one immutable message with a required type string and optional content and usernames
 * strings, serialised as a Wire protocol buffer and passed between Android components as a
 * Parcelable. Builder collects the values, and build rejects a null type. ADAPTER.decode reads
 * tags 1 to 3 into a Builder, saves every other tag as unknown bytes, and then calls build.
 * ADAPTER.encode writes the known tags first and the unknown bytes last, and writeToParcel and
 * CREATOR carry that same encoding as a byte array.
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
 * 订单提交后消息体
 */
public final class LifeInsuranceOrderCommittedBody extends Message<LifeInsuranceOrderCommittedBody, LifeInsuranceOrderCommittedBody.Builder> implements Parcelable {
    /**
     * Single codec instance used by the constructor, by the parcel methods and by any caller that
     * encodes or decodes this type.
     */
    public static final ProtoAdapter<LifeInsuranceOrderCommittedBody> ADAPTER = new ProtoAdapter_LifeInsuranceOrderCommittedBody();

    public static final Creator<LifeInsuranceOrderCommittedBody> CREATOR = new Creator<LifeInsuranceOrderCommittedBody>() {
        @Override
        public LifeInsuranceOrderCommittedBody createFromParcel(Parcel in) {
            try {
                // Reads the byte array written by writeToParcel and decodes it. Missing tag 1
                // makes build throw an unchecked exception that escapes unwrapped.
                return LifeInsuranceOrderCommittedBody.ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                // Wraps the checked IOException because createFromParcel is not allowed to throw
                // it.
                throw new RuntimeException(e);
            }
        }

        @Override
        public LifeInsuranceOrderCommittedBody[] newArray(int size) {
            return new LifeInsuranceOrderCommittedBody[size];
        }
    };
    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_TYPE = "";
    public static final String DEFAULT_CONTENT = "";
    public static final String DEFAULT_USERNAMES = "";
    /**
     * The tag numbers on these fields must stay in step with encode, encodedSize and the decode
     * switch. Only type is marked REQUIRED, and only Builder.build enforces that.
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

    public LifeInsuranceOrderCommittedBody(String type, String content, String usernames) {
        this(type, content, usernames, ByteString.EMPTY);
    }

    /**
     * No null checks happen here, so callers using this constructor directly can create a body
     * whose type is null, unlike those built through Builder.
     */
    public LifeInsuranceOrderCommittedBody(String type, String content, String usernames, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.content = content;
        this.usernames = usernames;
    }

    @Override
    public Builder newBuilder() {
        // Copies all three strings and the unknown bytes into a fresh builder, so building it
        // unchanged returns an equal message.
        Builder builder = new Builder();
        builder.type = type;
        builder.content = content;
        builder.usernames = usernames;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LifeInsuranceOrderCommittedBody)) return false;
        LifeInsuranceOrderCommittedBody o = (LifeInsuranceOrderCommittedBody) other;
        // Compares the unknown bytes before the strings. Equal strings with different unrecognised
        // tags still make the messages unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(type, o.type)
                && com.squareup.wire.internal.Internal.equals(content, o.content)
                && com.squareup.wire.internal.Internal.equals(usernames, o.usernames);
    }

    @Override
    public int hashCode() {
        // Reads the hash cached by Message, where 0 means not yet computed. Each non-null field is
        // folded in with a multiplier of 37, and a null field adds 0. A final value of 0 is
        // recomputed on every call.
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
        // Puts the complete encoding into the parcel as one byte array, which CREATOR reads back
        // with createByteArray.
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
        // Each appended part begins with ", ", and the first two characters are replaced by the
        // class prefix. For example, type "a" with usernames "u" yields
        // LifeInsuranceOrderCommittedBody{type=a, usernames=u}. With all fields null the empty
        // buffer yields LifeInsuranceOrderCommittedBody{}.
        return builder.replace(0, 2, "LifeInsuranceOrderCommittedBody{").append('}').toString();
    }

    private static final class ProtoAdapter_LifeInsuranceOrderCommittedBody extends ProtoAdapter<LifeInsuranceOrderCommittedBody> {
        ProtoAdapter_LifeInsuranceOrderCommittedBody() {
            super(FieldEncoding.LENGTH_DELIMITED, LifeInsuranceOrderCommittedBody.class);
        }

        @Override
        public int encodedSize(LifeInsuranceOrderCommittedBody value) {
            // Mirrors encode exactly: tag 1 always counts, tags 2 and 3 only when non-null, and
            // the unknown bytes are added at the end. For example, content "xyz" adds 1 key byte,
            // 1 length byte and 3 data bytes, which is 5.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
                    + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.content) : 0)
                    + (value.usernames != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.usernames) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LifeInsuranceOrderCommittedBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type);
            if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
            if (value.usernames != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.usernames);
            // The unknown bytes are written after the known tags, so tags this class does not
            // handle survive a round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LifeInsuranceOrderCommittedBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // nextTag gives -1 at the end of the message. Because each setter overwrites, a tag
            // seen twice keeps its last value.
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
                        // An unknown tag is decoded with the raw adapter for its wire encoding and
                        // stored in the builder, so nothing is lost.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            // build throws when tag 1 never arrived, so a successful decode always has a non-null
            // type.
            return builder.build();
        }

        @Override
        public LifeInsuranceOrderCommittedBody redact(LifeInsuranceOrderCommittedBody value) {
            // Discards only the unknown fields and keeps type, content and usernames unchanged,
            // and build re-checks type.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable builder used by decode and newBuilder. Its fields are public, and each setter
     * returns this so calls can be chained.
     */
    public static final class Builder extends Message.Builder<LifeInsuranceOrderCommittedBody, Builder> {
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
        public LifeInsuranceOrderCommittedBody build() {
            // type must be set before building. content and usernames may remain null, and encode
            // then leaves them out.
            if (type == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{type, "type"});
            }
            return new LifeInsuranceOrderCommittedBody(type, content, usernames, buildUnknownFields());
        }
    }
}
