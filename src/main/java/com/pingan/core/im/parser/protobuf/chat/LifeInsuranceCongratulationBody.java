/*
 * Wraps one required string, content, as an immutable Wire protocol buffer message under tag 1,
 * and also makes it an Android Parcelable. Builder.build refuses a null content, and
 * ADAPTER.decode ends by calling build, so a decoded message always carries it. Encoding writes
 * tag 1 and then any unknown fields collected while decoding. writeToParcel and CREATOR move those
 * same encoded bytes through a Parcel.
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
 * 寿险祝贺消息体
 */
public final class LifeInsuranceCongratulationBody extends Message<LifeInsuranceCongratulationBody, LifeInsuranceCongratulationBody.Builder> implements Parcelable {
    /**
     * Shared codec for this type, given to Message by the constructor and used by both parcel
     * paths.
     */
    public static final ProtoAdapter<LifeInsuranceCongratulationBody> ADAPTER = new ProtoAdapter_LifeInsuranceCongratulationBody();

    public static final Creator<LifeInsuranceCongratulationBody> CREATOR = new Creator<LifeInsuranceCongratulationBody>() {
        @Override
        public LifeInsuranceCongratulationBody createFromParcel(Parcel in) {
            try {
                // Decodes the byte array that writeToParcel stored. If tag 1 is absent, build
                // throws an unchecked exception that is not caught here.
                return LifeInsuranceCongratulationBody.ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                // Parcelable creation cannot throw checked exceptions, so an IOException from bad
                // bytes is rethrown wrapped in a RuntimeException.
                throw new RuntimeException(e);
            }
        }

        @Override
        public LifeInsuranceCongratulationBody[] newArray(int size) {
            return new LifeInsuranceCongratulationBody[size];
        }
    };
    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_CONTENT = "";
    /**
     * Tag 1 here must agree with the tag used in encode, encodedSize and the decode switch.
     * REQUIRED is checked in Builder.build only.
     */
    @FieldSource(tag = 1, source = "#VALUE")
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String content;

    public LifeInsuranceCongratulationBody(String content) {
        this(content, ByteString.EMPTY);
    }

    /**
     * Assigns content without checking it, so a null content is possible only through this
     * constructor, never through build.
     */
    public LifeInsuranceCongratulationBody(String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.content = content;
    }

    @Override
    public Builder newBuilder() {
        // Carries over content and the unknown bytes, so building the copy unchanged gives an
        // equal message.
        final Builder builder = new Builder();
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LifeInsuranceCongratulationBody)) return false;
        LifeInsuranceCongratulationBody o = (LifeInsuranceCongratulationBody) other;
        // Unknown bytes take part in equality, so messages with the same content but different
        // unrecognised tags differ.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(content, o.content);
    }

    @Override
    public int hashCode() {
        // Uses the cached hashCode field from Message, and 0 means not computed yet. For example,
        // a null content adds 0, so the result is 37 times the unknown-fields hash.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (content != null ? content.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Stores the protobuf encoding as one byte array, matching createByteArray in CREATOR.
        out.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (content != null) builder.append(", content=").append(content);
        // The ", " written before content is replaced by the prefix. content "hi" gives
        // LifeInsuranceCongratulationBody{content=hi}, and a null content leaves an empty buffer,
        // which gives LifeInsuranceCongratulationBody{}.
        return builder.replace(0, 2, "LifeInsuranceCongratulationBody{").append('}').toString();
    }

    private static final class ProtoAdapter_LifeInsuranceCongratulationBody extends ProtoAdapter<LifeInsuranceCongratulationBody> {
        ProtoAdapter_LifeInsuranceCongratulationBody() {
            super(FieldEncoding.LENGTH_DELIMITED, LifeInsuranceCongratulationBody.class);
        }

        @Override
        public int encodedSize(LifeInsuranceCongratulationBody value) {
            // Counts tag 1 unconditionally because content is required. For example, content "ab"
            // costs 1 key byte, 1 length byte and 2 bytes of text, which is 4 plus the unknown
            // bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LifeInsuranceCongratulationBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
            // Unknown fields follow the known tag, so data this class does not understand is
            // passed on when re-encoding.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LifeInsuranceCongratulationBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // Loops until nextTag signals the end with -1. A second tag 1 replaces the first
            // value.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.content(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Any other tag is decoded with the raw adapter for its wire encoding and
                        // kept as an unknown field.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            // Fails when no tag 1 was seen, since build requires content.
            return builder.build();
        }

        @Override
        public LifeInsuranceCongratulationBody redact(LifeInsuranceCongratulationBody value) {
            Builder builder = value.newBuilder();
            // Removes only the unknown fields. content is kept as it is and build checks it again.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<LifeInsuranceCongratulationBody, Builder> {
        public String content;

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        @Override
        public LifeInsuranceCongratulationBody build() {
            // content is this message's single required field, so a builder left empty cannot
            // produce a message.
            if (content == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{content, "content"});
            }
            return new LifeInsuranceCongratulationBody(content, buildUnknownFields());
        }
    }
}
