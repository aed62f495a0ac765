/*
 * Wraps one required text string as a protobuf message and moves it between the wire format and
 * Android parcels. The nested adapter's decode reads tags into a Builder and keeps any
 * unrecognised tag as an unknown field. build() then rejects a result whose tag 1 never arrived.
 * encode writes tag 1 followed by the kept unknown bytes, so a decoded message re-encodes without
 * dropping them. Parcel support reuses the same adapter, storing the encoded bytes as a single
 * byte array.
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

public final class TextBody extends Message<TextBody, TextBody.Builder> implements Parcelable{
    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_CONTENT = "";

    public static final ProtoAdapter<TextBody> ADAPTER = new ProtoAdapter_TextBody();

    public static final Creator<TextBody> CREATOR = new Creator<TextBody>() {
        @Override
        public TextBody createFromParcel(Parcel source) {
            try {
                // The checked IOException is wrapped because this method cannot throw it; a
                // failure from build() over a missing tag 1 passes through unwrapped.
                return ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public TextBody[] newArray(int size) {
            return new TextBody[size];
        }
    };

    /**
     * 文本消息内容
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

    public TextBody(String content) {
        this(content, ByteString.EMPTY);
    }

    public TextBody(String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.content = content;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof TextBody)) return false;
        TextBody o = (TextBody)other;
        // Unknown fields count toward equality, so two bodies with equal content but different
        // unrecognised tags compare unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(content, o.content);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks the cached hash as not yet computed, so a hash that genuinely works out to 0
        // is recomputed on every call.
        if (result == 0) {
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
        // The replace swaps the leading ", " for the prefix: for content "hi", ", content=hi"
        // becomes "TextBody{content=hi}", and for null content the end index is clamped to give
        // "TextBody{}".
        return builder.replace(0, 2, "TextBody{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<TextBody, Builder> {
        public String content;

        public Builder() {
        }

        /**
         * 文本消息内容
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        @Override
        public TextBody build() {
            if (content == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{
                        content, "content"
                });
            }
            return new TextBody(content, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_TextBody extends ProtoAdapter<TextBody> {
        ProtoAdapter_TextBody() {
            super(FieldEncoding.LENGTH_DELIMITED, TextBody.class);
        }

        @Override
        public int encodedSize(TextBody value) {
            // For content "hi" this counts one key byte, one length byte and two UTF-8 bytes, 4 in
            // all, plus the raw size of the unknown fields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, TextBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public TextBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 once the bounds opened by beginMessage are used up; a repeated
            // tag 1 overwrites the earlier value, so the last one wins.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.content(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Reading the value with the raw adapter for its encoding consumes it
                        // correctly and keeps it, so encode can write it back.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public TextBody redact(TextBody value) {
            Builder builder = value.newBuilder();
            // Only the unknown fields are removed; content is copied as is.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
