/*
 * Defines a protobuf message, handled through the Wire library, that carries one required string
 * field, createcst, together with any unknown fields read from the wire. Its Builder's build()
 * throws when createcst is null, and decode routes every tag through that builder, so decoding a
 * payload without tag 1 fails. Parcelable support writes the protobuf encoding as one byte array
 * and decodes it back, keeping unknown fields.
 */
package com.pingan.core.im.parser.protobuf.notify;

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

public final class UpdateNotify extends Message<UpdateNotify, UpdateNotify.Builder> implements Parcelable {
    /**
     * Single adapter used by the constructor, by encoding and size calculation, and by both parcel
     * directions.
     */
    public static final ProtoAdapter<UpdateNotify> ADAPTER = new ProtoAdapter_UpdateNotify();

    public static final String DEFAULT_CREATECST = "";

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "createcst"
    )
    public final String createcst;

    public UpdateNotify(String createcst) {
        this(createcst, ByteString.EMPTY);
    }

    /**
     * The string is stored as given; a null value is rejected only by the builder's build().
     */
    public UpdateNotify(String createcst, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.createcst = createcst;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.createcst = createcst;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UpdateNotify)) return false;
        UpdateNotify o = (UpdateNotify) other;
        // Unknown fields take part in equality, so equal createcst values with different
        // unrecognised tags compare unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(createcst, o.createcst);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
        // hash that is really 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (createcst != null ? createcst.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The encoded bytes written here are what createFromParcel reads back with
        // createByteArray, so the two calls must stay paired.
        out.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UpdateNotify> CREATOR = new Parcelable.Creator<UpdateNotify>() {
        @Override
        public UpdateNotify createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                // Decoding errors are rethrown unchecked because Creator methods cannot declare
                // IOException.
                throw new RuntimeException(e);
            }
        }

        @Override
        public UpdateNotify[] newArray(int size) {
            return new UpdateNotify[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The ", " prefix is replaced by the type name, so createcst "x" gives
        // "UpdateNotify{createcst=x}" and a null value gives "UpdateNotify{}".
        if (createcst != null) builder.append(", createcst=").append(createcst);
        return builder.replace(0, 2, "UpdateNotify{").append('}').toString();
    }

    private static final class ProtoAdapter_UpdateNotify extends ProtoAdapter<UpdateNotify> {
        ProtoAdapter_UpdateNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, UpdateNotify.class);
        }

        @Override
        public int encodedSize(UpdateNotify value) {
            // Must match encode byte for byte: the tag-1 string plus the raw unknown-field bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.createcst)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, UpdateNotify value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.createcst);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public UpdateNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    // A repeated tag 1 overwrites the earlier value, so the last occurrence wins.
                    case 1: builder.createcst(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognised tags are kept as unknown fields so a later encode writes
                        // them back out.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws when tag 1 never appeared, so a decoded message always has createcst.
            return builder.build();
        }

        @Override
        public UpdateNotify redact(UpdateNotify value) {
            Builder builder = value.newBuilder();
            // No field is marked for redaction, so redacting only removes unknown fields.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<UpdateNotify, Builder> {
        public String createcst;

        public Builder() {
        }

        public Builder createcst(String createcst) {
            this.createcst = createcst;
            return this;
        }

        @Override
        public UpdateNotify build() {
            // createcst is the only field and it is required; an empty string passes, only null is
            // rejected.
            if (createcst == null) {
                throw  com.squareup.wire.internal.Internal.missingRequiredFields(createcst, "createcst");
            }
            return new UpdateNotify(createcst, buildUnknownFields());
        }
    }
}
