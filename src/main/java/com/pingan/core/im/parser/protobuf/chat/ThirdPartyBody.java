/*
 * Carries one required string, content, as a protobuf message that can also travel through Android
 * parcels. Decoding runs through the private adapter. Each tag is fed into a Builder, with tag 1
 * setting content and every other tag stored raw as an unknown field. Builder.build() then refuses
 * the result if content is still null. Encoding and parcel writing both emit tag 1 and then the
 * stored unknown bytes, so unrecognised data survives a decode and re-encode round trip.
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

public final class ThirdPartyBody extends Message<ThirdPartyBody, ThirdPartyBody.Builder> implements Parcelable {
    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_CONTENT = "";

    public static final ProtoAdapter<ThirdPartyBody> ADAPTER = new ProtoAdapter_ThirdPartyBody();

    public static final Creator<ThirdPartyBody> CREATOR = new Creator<ThirdPartyBody>() {
        @Override
        public ThirdPartyBody createFromParcel(Parcel source) {
            try {
                // A parcel holding bytes that fail to decode surfaces as a RuntimeException
                // wrapping the IOException, because createFromParcel cannot declare it.
                return ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ThirdPartyBody[] newArray(int size) {
            return new ThirdPartyBody[size];
        }
    };

    /**
     * 消息内容
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "#VALUE"
    )
    public final String content;

    public ThirdPartyBody(String content) {
        this(content, ByteString.EMPTY);
    }

    public ThirdPartyBody(String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.content = content;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.content = content;
        // Copying the unknown fields as well means calling build() on an unchanged builder yields
        // a message equal to this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ThirdPartyBody)) return false;
        ThirdPartyBody o = (ThirdPartyBody) other;
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(content, o.content);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The cached hashCode field from the base class starts at 0. It is filled once,
            // combining the unknown fields and content with multiplier 37, and reused afterwards.
            result = unknownFields().hashCode();
            result = result * 37 + (content != null ? content.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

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
        StringBuilder builder = new StringBuilder();
        if (content != null) builder.append(", content=").append(content);
        // The first two characters are the ", " in front of the first field. Replacing them turns
        // ", content=x" into "ThirdPartyBody{content=x}", and with no content the clamped replace
        // yields "ThirdPartyBody{}".
        return builder.replace(0, 2, "ThirdPartyBody{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ThirdPartyBody, Builder> {
        public String content;

        public Builder() {
        }

        /**
         * 消息内容
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        @Override
        public ThirdPartyBody build() {
            // content is required, so an unset builder, or a decode that never saw tag 1, fails
            // here with the missing-field exception.
            if (content == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{
                        content, "content"
                });
            }
            return new ThirdPartyBody(content, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ThirdPartyBody extends ProtoAdapter<ThirdPartyBody> {
        ProtoAdapter_ThirdPartyBody() {
            // Length-delimited encoding means an enclosing message embeds this body as a
            // length-prefixed nested field.
            super(FieldEncoding.LENGTH_DELIMITED, ThirdPartyBody.class);
        }

        @Override
        public int encodedSize(ThirdPartyBody value) {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ThirdPartyBody value) throws IOException {
            // Tag 1 is always written first; the unknown fields follow as raw bytes, matching the
            // sum computed in encodedSize.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ThirdPartyBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the message bounds; a second tag 1 replaces the
            // first value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.content(ProtoAdapter.STRING.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // The field encoding is peeked so the raw adapter reads exactly this
                        // field's bytes and keeps them for later re-encoding.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            // The token from beginMessage must be passed back to close the nested bounds before
            // build() runs.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ThirdPartyBody redact(ThirdPartyBody value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
