/*
 * Wraps one required string, key, as a Wire protobuf message that can also cross Android process
 * boundaries as a Parcelable. ADAPTER does all byte conversion: encode writes field 1 and then any
 * preserved unknown bytes, and decode fills a Builder tag by tag before build() rejects a missing
 * key. Parceling reuses the same adapter, so a parcel holds only the encoded byte array.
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
 * 图片消息体
 */
public final class ImageBody extends Message<ImageBody, ImageBody.Builder> implements Parcelable {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ImageBody> ADAPTER = new ProtoAdapter_ImageBody();

    /**
     * Reads back the single byte array written by writeToParcel and decodes it. A malformed
     * payload's IOException is rethrown unchecked, and a payload without field 1 fails in build()
     * during decode.
     */
    public static final Parcelable.Creator<ImageBody> CREATOR = new Parcelable.Creator<ImageBody>() {
        @Override
        public ImageBody createFromParcel(Parcel source) {
            try {
                return ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ImageBody[] newArray(int size) {
            return new ImageBody[size];
        }
    };

    public static final String DEFAULT_KEY = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "#VALUE"
    )
    public final String key;

    public ImageBody(String key) {
        this(key, ByteString.EMPTY);
    }

    public ImageBody(String key, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.key = key;
    }

    /**
     * Copies the key and the unknown fields, so building at once gives an equal message.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.key = key;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown fields take part in equality, so two bodies with the same key but different
     * preserved extra fields are not equal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ImageBody)) return false;
        ImageBody o = (ImageBody) other;
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(key, o.key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The result is cached in the inherited hashCode field, where zero means not yet computed.
        // A hash that really works out to zero is therefore recomputed on every call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (key != null ? key.hashCode() : 0);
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
        if (key != null) builder.append(", key=").append(key);
        // Swaps the leading ", " for the prefix. Key "a1" gives ", key=a1" and then
        // "ImageBody{key=a1}". With a null key, the empty builder becomes "ImageBody{}".
        return builder.replace(0, 2, "ImageBody{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ImageBody, Builder> {
        public String key;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        @Override
        public ImageBody build() {
            // Field 1 is required, so a builder without a key throws instead of producing a
            // message.
            if (key == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(key, "key");
            }
            return new ImageBody(key, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ImageBody extends ProtoAdapter<ImageBody> {
        ProtoAdapter_ImageBody() {
            super(FieldEncoding.LENGTH_DELIMITED, ImageBody.class);
        }

        @Override
        public int encodedSize(ImageBody value) {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ImageBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ImageBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message. A repeated tag 1 overwrites the key,
            // so the last value wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.key(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire type and kept as
                        // an unknown field, so encode writes it back instead of losing it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ImageBody redact(ImageBody value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are stripped; the key is kept as is.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
