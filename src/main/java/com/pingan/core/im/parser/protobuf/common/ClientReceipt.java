/*
 * Immutable protobuf message with one optional string, msg_id, at tag 1, encoded and decoded with
 * the Wire library. Builder collects the value and build() creates the instance. newBuilder()
 * copies the instance back into a builder, unknown fields included, so an edited copy still
 * carries bytes this class does not model. The nested adapter's encodedSize, encode and decode
 * share one wire layout. writeToParcel and CREATOR move instances through Android parcels as that
 * same encoded byte array, so a parcel round trip behaves like a protobuf round trip.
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

import java.io.IOException;

import okio.ByteString;

public final class ClientReceipt extends Message<ClientReceipt, ClientReceipt.Builder> implements Parcelable {
    public static final ProtoAdapter<ClientReceipt> ADAPTER = new ProtoAdapter_ClientReceipt();
    /**
     * Reads the byte array that writeToParcel wrote and decodes it. A malformed array becomes an
     * unchecked RuntimeException, because createFromParcel cannot declare IOException.
     */
    public static final Creator<ClientReceipt> CREATOR = new Creator<ClientReceipt>() { 
        public ClientReceipt createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public ClientReceipt[] newArray(int size) {
            return new ClientReceipt[size];
        }
    };
    public static final String DEFAULT_MSG_ID = "";
    private static final long serialVersionUID = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String msg_id;

    public ClientReceipt(String msg_id) {
        this(msg_id, ByteString.EMPTY);
    }

    public ClientReceipt(String msg_id, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg_id = msg_id;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msg_id = this.msg_id;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ClientReceipt)) {
            return false;
        }
        ClientReceipt o = (ClientReceipt) other;
        if (com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.msg_id, o.msg_id)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed. The
        // fields are final, so the cache cannot go stale, but a message whose hash really is 0 is
        // recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int result2 = (unknownFields().hashCode() * 37) + (this.msg_id != null ? this.msg_id.hashCode() : 0);
        this.hashCode = result2;
        return result2;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ADAPTER.encode(this));
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present field is appended with a leading ", ", and those two characters are then
        // replaced by the class prefix. For example, msg_id "a1" gives ", msg_id=a1" and then
        // ClientReceipt{msg_id=a1}. With a null msg_id the replace works on an empty builder and
        // yields ClientReceipt{}.
        if (this.msg_id != null) {
            builder.append(", msg_id=").append(this.msg_id);
        }
        return builder.replace(0, 2, "ClientReceipt{").append('}').toString();
    }

    private static final class ProtoAdapter_ClientReceipt extends ProtoAdapter<ClientReceipt> {
        ProtoAdapter_ClientReceipt() {
            super(FieldEncoding.LENGTH_DELIMITED, ClientReceipt.class);
        }

        /**
         * Must count exactly the bytes that encode writes. For msg_id "abc" that is one key byte,
         * one length byte and three UTF-8 bytes, so 5, plus the raw unknown-field bytes. A null
         * msg_id adds nothing.
         */
        public int encodedSize(ClientReceipt value) {
            int i;
            if (value.msg_id != null) {
                i = ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg_id);
            } else {
                i = 0;
            }
            return i + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, ClientReceipt value) throws IOException {
            if (value.msg_id != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg_id);
            }
            // Unknown fields are kept already encoded, so they are written back verbatim after the
            // known field.
            writer.writeBytes(value.unknownFields());
        }

        public ClientReceipt decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                // nextTag returns -1 at the end of the message. Any tag other than 1 is read with
                // its own wire encoding and kept as an unknown field rather than dropped. A
                // repeated tag 1 overwrites the earlier value, so the last one wins.
                if (tag == -1) {
                    break;
                } else if (tag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    builder.msg_id(ProtoAdapter.STRING.decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Keeps msg_id and removes only the preserved unknown fields.
         */
        public ClientReceipt redact(ClientReceipt value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ClientReceipt, Builder> {
        public String msg_id;

        public Builder msg_id(String msg_id) {
            this.msg_id = msg_id;
            return this;
        }

        public ClientReceipt build() {
            // msg_id is optional, so a builder that was never given one builds a message whose
            // msg_id is null; DEFAULT_MSG_ID is not filled in here.
            return new ClientReceipt(this.msg_id, buildUnknownFields());
        }
    }
}
