/*
 * Wraps an image-and-text message as a Wire protobuf message that is also Android Parcelable: a
 * required nested ImageTextItem in field 1 and an optional string, more, in field 2. Encoding and
 * decoding go through ADAPTER, which hands field 1 to ImageTextItem.ADAPTER. The nested item's own
 * required-title check therefore also applies when this body is decoded. Parcels carry only the
 * encoded bytes.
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
 * 图文消息
 */
public final class ImageTextBody extends Message<ImageTextBody, ImageTextBody.Builder> implements Parcelable {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ImageTextBody> ADAPTER = new ProtoAdapter_ImageTextBody();

    /**
     * The parcel holds one byte array produced by writeToParcel. Decoding it rebuilds the nested
     * item too, and an IOException is rethrown unchecked.
     */
    public static final Parcelable.Creator<ImageTextBody> CREATOR = new Parcelable.Creator<ImageTextBody>() {
        @Override
        public ImageTextBody createFromParcel(Parcel source) {
            try {
                return ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ImageTextBody[] newArray(int size) {
            return new ImageTextBody[size];
        }
    };

    public static final String DEFAULT_MORE = "";

    @WireField(
            tag = 1,
            adapter = "com.pingan.core.im.parser.protobuf.chat.ImageTextItem#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "link"
    )
    public final ImageTextItem content;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 2,
            source = "more"
    )
    public final String more;

    public ImageTextBody(ImageTextItem content, String more) {
        this(content, more, ByteString.EMPTY);
    }

    public ImageTextBody(ImageTextItem content, String more, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.content = content;
        this.more = more;
    }

    /**
     * Copies the field references and unknown fields. The nested item is reused as is, and all its
     * fields are final.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.content = content;
        builder.more = more;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ImageTextBody)) return false;
        ImageTextBody o = (ImageTextBody) other;
        // Nested content is compared by ImageTextItem.equals, which also counts that item's
        // unknown fields.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(content, o.content)
                && com.squareup.wire.internal.Internal.equals(more, o.more);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Combines unknown fields, content and more with multiplier 37 in that order: with hashes
        // u, c, m the result is (u*37 + c)*37 + m, where a null field adds 0. A zero result is not
        // cached and is recomputed.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (more != null ? more.hashCode() : 0);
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
        if (more != null) builder.append(", more=").append(more);
        // A null more is skipped, so content alone gives
        // "ImageTextBody{content=ImageTextItem{...}}".
        return builder.replace(0, 2, "ImageTextBody{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ImageTextBody, Builder> {
        public ImageTextItem content;

        public String more;

        public Builder content(ImageTextItem content) {
            this.content = content;
            return this;
        }

        public Builder more(String more) {
            this.more = more;
            return this;
        }

        @Override
        public ImageTextBody build() {
            // Only content is required; more may stay null and is then left out of the encoding.
            if (content == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(content, "content");
            }
            return new ImageTextBody(content, more, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ImageTextBody extends ProtoAdapter<ImageTextBody> {
        ProtoAdapter_ImageTextBody() {
            super(FieldEncoding.LENGTH_DELIMITED, ImageTextBody.class);
        }

        /**
         * Must match encode byte for byte. more adds its tagged size only when non-null, just as
         * encode writes it only when non-null.
         */
        @Override
        public int encodedSize(ImageTextBody value) {
            return ImageTextItem.ADAPTER.encodedSizeWithTag(1, value.content)
                    + (value.more != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.more) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ImageTextBody value) throws IOException {
            // Field 1 is written unconditionally because build() guarantees content. It is
            // followed by the optional field 2 and then the preserved unknown bytes.
            ImageTextItem.ADAPTER.encodeWithTag(writer, 1, value.content);
            if (value.more != null){
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.more);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ImageTextBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Decodes the nested item as a submessage. If it lacks its title,
                        // ImageTextItem's build() throws and aborts this decode too.
                        builder.content(ImageTextItem.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.more(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Tags other than 1 and 2 are kept as unknown fields with their original
                        // wire type, so re-encoding writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ImageTextBody redact(ImageTextBody value) {
            Builder builder = value.newBuilder();
            // Redaction recurses into the nested item, which strips that item's unknown fields as
            // well; more is kept unchanged.
            if (builder.content != null) builder.content = ImageTextItem.ADAPTER.redact(builder.content);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
