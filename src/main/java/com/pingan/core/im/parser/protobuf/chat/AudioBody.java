/*
 * Immutable protobuf message holding one required string, key. Its Wire ProtoAdapter handles
 * binary encoding, and its Parcelable methods pass the same encoded bytes through an Android
 * Parcel. decode, newBuilder and redact all go through the Builder, whose build rejects a missing
 * key. Fields with unrecognised tags are kept as unknownFields and written back on encode, so
 * decoding and then re-encoding keeps every byte.
 */
package com.pingan.core.im.parser.protobuf.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.FieldSource;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class AudioBody extends Message<AudioBody, AudioBody.Builder> implements Parcelable {

    public static final ProtoAdapter<AudioBody> ADAPTER = new ProtoAdapter_AudioBody();

    private static final long serialVersionUID = 0L;

    /**
     * Decodes the bytes written by writeToParcel. An IOException from corrupt bytes is rethrown
     * unchecked, because createFromParcel cannot throw checked exceptions.
     */
    public static final Creator<AudioBody> CREATOR = new Creator<AudioBody>() {
        @Override
        public AudioBody[] newArray(int size) {
            return new AudioBody[size];
        }

        @Override
        public AudioBody createFromParcel(Parcel source) {
            try {
                return AudioBody.ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    };

    public static final String DEFAULT_KEY = "";

    @WireField(
            
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(tag = 1, source = "#VALUE")
    public final String key;

    public AudioBody(String key) {
        this(key, ByteString.EMPTY);
    }

    /**
     * Unlike Builder.build, this constructor does not check key, so a direct call can create an
     * instance with a null key.
     */
    public AudioBody(String key, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.key = key;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.key = key;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AudioBody)) {
            return false;
        }
        AudioBody o = (AudioBody) other;
        // Equal only when both key and the preserved unknown-field bytes match, so two messages
        // with the same key but different extra tags are not equal.
        return Internal.equals(unknownFields(), o.unknownFields())
                
                && Internal.equals(key, o.key);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The inherited hashCode field caches the hash, with 0 meaning not yet computed. The hash
        // is the unknownFields hash times 37 plus the key hash. A result that happens to be
        // exactly 0 is recomputed on every call.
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
        if (key != null) {
            builder.append(", key=").append(key);
        }
        // Overwrites the leading ", " so key "a" turns ", key=a" into "AudioBody{key=a}". With a
        // null key the buffer is empty, replace clamps its end to the length, and the result is
        // "AudioBody{}".
        return builder.replace(0, 2, "AudioBody{").append('}').toString();
    }

    private static final class ProtoAdapter_AudioBody extends ProtoAdapter<AudioBody> {
        
        ProtoAdapter_AudioBody() {
            super(FieldEncoding.LENGTH_DELIMITED, AudioBody.class);
            
        }

        @Override
        public int encodedSize(AudioBody value) {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, AudioBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public AudioBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads tags until nextTag returns -1 at the end of this message. Tag 1 sets key, and
            // any other tag is decoded by its wire encoding and kept as an unknown field. If tag 1
            // appears twice, the later value wins.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader)); continue;
                    }
                }
            }
            reader.endMessage(token);
            // Throws the required-field error when the input had no tag 1.
            return builder.build();
        }

        @Override
        public AudioBody redact(AudioBody value) {
            // Keeps key and drops only the unknown fields, since key is the one declared field and
            // carries no redacted flag.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<AudioBody, Builder> {
        
        public String key;

        public Builder key(String key) {
            
            
            this.key = key;
            return this;
        }

        @Override
        public AudioBody build() {
            if (key == null) {
                throw Internal.missingRequiredFields(key, "key");
            }
            return new AudioBody(key, buildUnknownFields());
        }
    }
}
