/*
 * Holds a single required string, key, as a protobuf message convertible to wire bytes and Android
 * parcels. Decoding steps through tags, sets key from tag 1 and stores other tags as unknown
 * fields on a Builder. build() then insists that key was set. Encoding writes key under tag 1 and
 * appends the stored unknown bytes, and the parcel methods reuse this adapter through a single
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

public final class VideoBody extends Message<VideoBody, VideoBody.Builder> implements Parcelable{
    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_KEY = "";

    public static final ProtoAdapter<VideoBody> ADAPTER = new ProtoAdapter_VideoBody();

    public static final Creator<VideoBody> CREATOR = new Creator<VideoBody>() {
        @Override
        public VideoBody createFromParcel(Parcel source) {
            try {
                // Decode errors become RuntimeException here because the checked IOException
                // cannot leave createFromParcel.
                return ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public VideoBody[] newArray(int size) {
            return new VideoBody[size];
        }
    };
    /**
     * 文件key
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
    public final String key;


    public VideoBody(String key) {
        this(key, ByteString.EMPTY);
    }

    public VideoBody(String key, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.key = key;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // The unknown fields are carried over too, so rebuilding without changes gives a message
        // equal to this one.
        builder.key = key;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof VideoBody)) return false;
        VideoBody o = (VideoBody)other;
        // Equality requires identical unknown fields as well as an equal key.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(key, o.key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A stored 0 means the hash has not been computed yet, and a true result of 0 is
        // recomputed on each call.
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
        // replace(0, 2, ...) overwrites the leading ", ": for key "k1", ", key=k1" becomes
        // "VideoBody{key=k1}", and with a null key the end index is clamped so the output is
        // "VideoBody{}".
        return builder.replace(0, 2, "VideoBody{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<VideoBody, Builder> {
        public String key;

        public Builder() {
        }

        /**
         * 文件key
         */
        public Builder key(String key) {
            this.key = key;
            return this;
        }

        @Override
        public VideoBody build() {
            // key is required, so a builder left unset, including a decode that never met tag 1,
            // throws instead of building.
            if (key == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{
                        key, "key"
                });
            }
            return new VideoBody(key, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_VideoBody extends ProtoAdapter<VideoBody> {
        ProtoAdapter_VideoBody() {
            super(FieldEncoding.LENGTH_DELIMITED, VideoBody.class);
        }

        @Override
        public int encodedSize(VideoBody value) {
            // For key "k1" the field costs one key byte, one length byte and two UTF-8 bytes, 4 in
            // total, plus the size of the unknown fields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, VideoBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public VideoBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A repeated tag 1 calls the setter again, so the last key read is the one
                    // kept.
                    case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            // Closing with the beginMessage token ends this message's bounds before build()
            // validates the key.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public VideoBody redact(VideoBody value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
