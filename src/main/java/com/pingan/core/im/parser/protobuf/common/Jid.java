/*
 * Defines an immutable protobuf message with three optional fields: a 64-bit node, a Domain value
 * and a resource string. It comes with its Wire adapter, a mutable Builder and Android Parcelable
 * support. Decoding collects tags into a Builder whose build() creates the instance, and
 * newBuilder() goes the other way for copy-and-modify. A Parcel carries the full protobuf encoding
 * as one byte array, so parceling and the wire format share one code path.
 */
package com.pingan.core.im.parser.protobuf.common;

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

public final class Jid extends Message<Jid, Jid.Builder> implements Parcelable {

    /**
     * Single shared adapter: the constructors hand it to Message, and encoding, decoding and both
     * Parcelable directions all go through it.
     */
    public static final ProtoAdapter<Jid> ADAPTER = new ProtoAdapter_Jid();

    private static final long serialVersionUID = 0L;

    /**
     * Reads back exactly what writeToParcel wrote, one byte array holding the protobuf encoding; a
     * malformed array surfaces as an unchecked RuntimeException because createFromParcel cannot
     * throw IOException.
     */
    public static final Parcelable.Creator<Jid> CREATOR = new Parcelable.Creator<Jid>() {
        @Override
        public Jid createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Jid[] newArray(int size) {
            return new Jid[size];
        }
    };

    /**
     * Proto defaults; neither decode nor build substitutes them, so a field absent on the wire
     * stays null.
     */
    public static final Long DEFAULT_NODE = 0L;

    public static final Domain DEFAULT_DOMAIN = Domain.MAIN;

    public static final String DEFAULT_RESOURCE = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    @FieldSource(
            tag = 1,
            source = "JID.0#VALUE"
    )
    public final Long node;

    @WireField(
            tag = 2,
            adapter = "com.pingan.core.im.parser.protobuf.common.Domain#ADAPTER"
    )
    @FieldSource(
            tag = 2,
            source = "JID.1#VALUE"
    )
    public final Domain domain;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 3,
            source = "JID.2#VALUE"
    )
    public final String resource;

    public Jid(Long node, Domain domain, String resource) {
        this(node, domain, resource, ByteString.EMPTY);
    }

    /**
     * unknownFields holds the bytes of unrecognised tags so they survive a decode and re-encode;
     * the three-argument constructor passes ByteString.EMPTY.
     */
    public Jid(Long node, Domain domain, String resource, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.node = node;
        this.domain = domain;
        this.resource = resource;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.node = node;
        builder.domain = domain;
        builder.resource = resource;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Jid)) return false;
        Jid o = (Jid) other;
        // Unknown fields take part in equality, so two Jids with the same node, domain and
        // resource but different unrecognised bytes are not equal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(node, o.node)
                && com.squareup.wire.internal.Internal.equals(domain, o.domain)
                && com.squareup.wire.internal.Internal.equals(resource, o.resource);
    }

    @Override
    public int hashCode() {
        // Caches the hash in the inherited hashCode field, with 0 meaning not yet computed; a hash
        // that really comes out as 0 is recomputed on every call. A null field adds 0 after the
        // multiply-by-37 step.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (node != null ? node.hashCode() : 0);
            result = result * 37 + (domain != null ? domain.hashCode() : 0);
            result = result * 37 + (resource != null ? resource.hashCode() : 0);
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
        if (node != null) builder.append(", node=").append(node);
        if (domain != null) builder.append(", domain=").append(domain);
        if (resource != null) builder.append(", resource=").append(resource);
        // Each present field is prefixed with ", ", so replacing the first two characters turns
        // that separator into "Jid{": node=5, resource="a" gives ", node=5, resource=a" and then
        // "Jid{node=5, resource=a}". With every field null the builder is empty and the result is
        // "Jid{}".
        return builder.replace(0, 2, "Jid{").append('}').toString();
    }

    private static final class ProtoAdapter_Jid extends ProtoAdapter<Jid> {
        ProtoAdapter_Jid() {
            super(FieldEncoding.LENGTH_DELIMITED, Jid.class);
        }

        @Override
        public int encodedSize(Jid value) {
            // Must match encode exactly, with the same null checks and tags plus the raw
            // unknown-field bytes; otherwise a length prefix computed for an enclosing message
            // would be wrong.
            return (value.node != null ? INT64.encodedSizeWithTag(1, value.node) : 0)
                    + (value.domain != null ? Domain.ADAPTER.encodedSizeWithTag(2, value.domain) : 0)
                    + (value.resource != null ? STRING.encodedSizeWithTag(3, value.resource) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Jid value) throws IOException {
            if (value.node != null) INT64.encodeWithTag(writer, 1, value.node);
            if (value.domain != null) Domain.ADAPTER.encodeWithTag(writer, 2, value.domain);
            if (value.resource != null) STRING.encodeWithTag(writer, 3, value.resource);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Jid decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message. A tag repeated on the wire calls its
            // setter again, so the last value wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.node(INT64.decode(reader));
                        break;
                    case 2:
                        try {
                            builder.domain(Domain.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        builder.resource(STRING.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire type and stored
                        // unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public Jid redact(Jid value) {
            // Only unknown fields are dropped; node, domain and resource are copied as they are.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Jid, Builder> {
        public Long node;

        public Domain domain;

        public String resource;

        public Builder() {
        }

        public Builder node(Long node) {
            this.node = node;
            return this;
        }

        public Builder domain(Domain domain) {
            this.domain = domain;
            return this;
        }

        public Builder resource(String resource) {
            this.resource = resource;
            return this;
        }

        @Override
        public Jid build() {
            return new Jid(node, domain, resource, buildUnknownFields());
        }
    }
}
