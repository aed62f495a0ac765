/*
 * Carries the content of an image-and-text message as a Wire protobuf message that is also Android
 * Parcelable: a required title in field 1 and optional description, album and url strings in
 * fields 2 to 4. ADAPTER does all byte conversion: it writes title first, then each optional
 * string only when non-null, then any unknown fields kept from decoding. Decoding fills a Builder
 * tag by tag. build() rejects a result with no title, which also fails any enclosing message that
 * is decoding this one.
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
 * 图文消息内容
 */
public final class ImageTextItem extends Message<ImageTextItem, ImageTextItem.Builder> implements Parcelable {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ImageTextItem> ADAPTER = new ProtoAdapter_ImageTextItem();

    /**
     * Reads the byte array written by writeToParcel and decodes it. An IOException from bad bytes
     * becomes an unchecked RuntimeException, and a payload without a title fails in build().
     */
    public static final Parcelable.Creator<ImageTextItem> CREATOR = new Parcelable.Creator<ImageTextItem>() {
        @Override
        public ImageTextItem createFromParcel(Parcel source) {
            try {
                return ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public ImageTextItem[] newArray(int size) {
            return new ImageTextItem[size];
        }
    };

    public static final String DEFAULT_TITLE = "";

    public static final String DEFAULT_DESCRIPTION = "";

    public static final String DEFAULT_ALBUM = "";

    public static final String DEFAULT_URL = "";

    /**
     * Required: build() throws without it, and encode writes it unconditionally.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "title"
    )
    public final String title;

    /**
     * Optional: null means absent and nothing is written for tag 2, but an empty string is still
     * written.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 2,
            source = "desc"
    )
    public final String description;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 3,
            source = "album"
    )
    public final String album;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 4,
            source = "url"
    )
    public final String url;

    public ImageTextItem(String title, String description, String album, String url) {
        this(title, description, album, url, ByteString.EMPTY);
    }

    /**
     * Takes the values as given without checking title; only Builder.build() enforces it.
     */
    public ImageTextItem(String title, String description, String album, String url, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.title = title;
        this.description = description;
        this.album = album;
        this.url = url;
    }

    /**
     * Copies all four values and the unknown fields into a fresh builder, so changing the builder
     * never touches this message.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.title = title;
        builder.description = description;
        builder.album = album;
        builder.url = url;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ImageTextItem)) return false;
        ImageTextItem o = (ImageTextItem) other;
        // Every field and the unknown fields must match for two items to be equal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(title, o.title)
                && com.squareup.wire.internal.Internal.equals(description, o.description)
                && com.squareup.wire.internal.Internal.equals(album, o.album)
                && com.squareup.wire.internal.Internal.equals(url, o.url);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Folds fields in declaration order with multiplier 37, and a null field adds 0. With
        // hashes u, t, d, a, r the value is (((u*37+t)*37+d)*37+a)*37+r. A zero result is
        // recomputed on each call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (title != null ? title.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (album != null ? album.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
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
        if (title != null) builder.append(", title=").append(title);
        if (description != null) builder.append(", description=").append(description);
        if (album != null) builder.append(", album=").append(album);
        if (url != null) builder.append(", url=").append(url);
        // Null fields are omitted. Title "T" and url "U" give ", title=T, url=U", and replacing
        // the first two characters yields "ImageTextItem{title=T, url=U}".
        return builder.replace(0, 2, "ImageTextItem{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ImageTextItem, Builder> {
        public String title;

        public String description;

        public String album;

        public String url;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder album(String album) {
            this.album = album;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        @Override
        public ImageTextItem build() {
            // Only title is checked; the other three fields pass through as null when unset.
            if (title == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(title, "title");
            }
            return new ImageTextItem(title, description, album, url, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_ImageTextItem extends ProtoAdapter<ImageTextItem> {
        ProtoAdapter_ImageTextItem() {
            super(FieldEncoding.LENGTH_DELIMITED, ImageTextItem.class);
        }

        @Override
        public int encodedSize(ImageTextItem value) {
            // Each optional field adds its tagged size only when non-null, mirroring the null
            // checks in encode. The two must stay in step, or the reported size will disagree with
            // the bytes actually written.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.title)
                    + (value.description != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.description) : 0)
                    + (value.album != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.album) : 0)
                    + (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.url) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ImageTextItem value) throws IOException {
            // Fields are written in tag order with title first, though decode accepts them in any
            // order.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title);
            if (value.description != null){
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.description);
            }
            if (value.album != null){
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.album);
            }
            if (value.url != null){
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.url);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ImageTextItem decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag returns -1. Each known tag overwrites its builder field, so a
            // duplicated tag keeps its last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.title(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.description(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.album(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.url(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are decoded with the raw adapter for their wire type
                        // and kept as unknown fields, which encode writes back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Closes the message scope opened by beginMessage using its token; this must follow
            // the loop and come before build() runs.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public ImageTextItem redact(ImageTextItem value) {
            Builder builder = value.newBuilder();
            // Strips only unknown fields; title, description, album and url survive redaction
            // unchanged.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
