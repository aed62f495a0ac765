/*
 * Carries exactly one required Rosteritem at tag 1 as an immutable protobuf message that is also
 * Parcelable. Encoding emits the Rosteritem as a length-delimited field and then the unknown bytes
 * retained from decoding. Decoding gathers tags through a Builder whose build() throws when tag 1
 * is missing. Parcels hold the adapter's byte output, and redaction delegates into Rosteritem's
 * adapter before discarding unknown bytes.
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

public final class RosterNotify extends Message<RosterNotify, RosterNotify.Builder> implements Parcelable {
    /**
     * Single codec shared by the constructor, the parcel methods and any enclosing message that
     * nests this type.
     */
    public static final ProtoAdapter<RosterNotify> ADAPTER = new ProtoAdapter_RosterNotify();
    private static final long serialVersionUID = 0L;
    /**
     * Parcelable.Creator for the message type.
     */

    public static final Creator<RosterNotify> CREATOR = new Creator<RosterNotify>() {
        // Decodes the array from writeToParcel and rethrows an IOException unchecked, since
        // Creator methods cannot throw checked exceptions.
        @Override
        public RosterNotify createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public RosterNotify[] newArray(int size) {
            return new RosterNotify[size];
        }
    };
    /**
     * Required field. Sizing and encoding hand it to Rosteritem.ADAPTER with no null check, and
     * build() rejects null.
     */
    @WireField(tag = 1, adapter = "com.pingan.core.im.parser.protobuf.notify.Rosteritem#ADAPTER", label = WireField.Label.REQUIRED)
    @FieldSource(tag = 1, source = "rosteritem")
    public final Rosteritem rosteritem;

    public RosterNotify(Rosteritem rosteritem) {
        this(rosteritem, ByteString.EMPTY);
    }

    /**
     * Unlike build(), this constructor does not reject a null rosteritem. unknownFields is written
     * back verbatim by encode.
     */
    public RosterNotify(Rosteritem rosteritem, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.rosteritem = rosteritem;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.rosteritem = rosteritem;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RosterNotify)) return false;
        RosterNotify o = (RosterNotify) other;
        // Differences in unknown bytes alone make two instances unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(rosteritem, o.rosteritem);
    }

    @Override
    public int hashCode() {
        // Uses the inherited cache, where 0 means not yet computed. For example, an unknown-bytes
        // hash of 1 and an item hash of 5 give 1*37 + 5 = 42.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (rosteritem != null ? rosteritem.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * @see Parcelable#writeToParcel(Parcel,int)
     */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the encoded message bytes are written, matching what CREATOR reads.
        out.writeByteArray(ADAPTER.encode(this));
    }

    /**
     * @see Parcelable#describeContents()
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (rosteritem != null) builder.append(", rosteritem=").append(rosteritem);
        // The leading ", " is swapped for the class name, so a null rosteritem yields
        // RosterNotify{}.
        return builder.replace(0, 2, "RosterNotify{").append('}').toString();
    }

    private static final class ProtoAdapter_RosterNotify extends ProtoAdapter<RosterNotify> {
        ProtoAdapter_RosterNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, RosterNotify.class);
        }

        @Override
        public int encodedSize(RosterNotify value) {
            // Must equal what encode writes: a one-byte key, the length prefix, the Rosteritem's
            // encoded size and the raw unknown bytes. For example, a 3-byte Rosteritem with no
            // unknown bytes gives 1 + 1 + 3 = 5.
            return Rosteritem.ADAPTER.encodedSizeWithTag(1, value.rosteritem)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RosterNotify value) throws IOException {
            Rosteritem.ADAPTER.encodeWithTag(writer, 1, value.rosteritem);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RosterNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag gives -1 at this message's end. If tag 1 appears twice, the later Rosteritem
            // replaces the earlier one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.rosteritem(Rosteritem.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are kept as raw bytes so they survive a round trip.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RosterNotify redact(RosterNotify value) {
            Builder builder = value.newBuilder();
            // Redacts inside the nested Rosteritem before the unknown bytes are cleared.
            if (builder.rosteritem != null)
                builder.rosteritem = Rosteritem.ADAPTER.redact(builder.rosteritem);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<RosterNotify, Builder> {
        public Rosteritem rosteritem;

        public Builder rosteritem(Rosteritem rosteritem) {
            this.rosteritem = rosteritem;
            return this;
        }

        @Override
        public RosterNotify build() {
            // A null rosteritem throws here, so decoded input without tag 1 never yields a
            // message.
            if (rosteritem == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{rosteritem, "rosteritem"});
            }
            return new RosterNotify(rosteritem, buildUnknownFields());
        }
    }
}
