/*
 * Holds a notification with a required command string and optional stakeholders and addresses
 * strings, and converts it to and from protobuf bytes and Android parcels. Instances are
 * immutable; a Builder collects values, and build() rejects a null command. ADAPTER writes
 * non-null fields in tag order followed by the unknown fields. Its decode routes tags into a
 * Builder and keeps unrecognised tags as unknown fields. writeToParcel and CREATOR both go through
 * ADAPTER's byte encoding, so the two must stay in step.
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

public final class PanoticeNotify extends Message<PanoticeNotify, PanoticeNotify.Builder> implements Parcelable {
    public static final ProtoAdapter<PanoticeNotify> ADAPTER = new ProtoAdapter_PanoticeNotify();

    public static final Creator<PanoticeNotify> CREATOR = new Creator<PanoticeNotify>() {
        @Override
        public PanoticeNotify createFromParcel(Parcel source) {
            try {
                return PanoticeNotify.ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                // A malformed byte array raises IOException, which createFromParcel cannot
                // declare, so it is rethrown wrapped in an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }

        @Override
        public PanoticeNotify[] newArray(int size) {
            return new PanoticeNotify[size];
        }
    };

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_COMMAND = "";

    public static final String DEFAULT_STAKEHOLDERS = "";

    public static final String DEFAULT_ADDRESSES = "";
    /**
     * 命令报文
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
	@FieldSource(
			tag = 1, source = "command"
	)
    public final String command;
    /**
     * 干系人
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
	@FieldSource(
			tag = 2, source = "stakeholders"
	)
    public final String stakeholders;
    /**
     * 顾客地址
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
	@FieldSource(
			tag = 3, source = "addresses"
	)
    public final String addresses;

    /**
     * Delegates with ByteString.EMPTY for callers that have no unknown fields. Neither constructor
     * checks command for null.
     */
    public PanoticeNotify(String command, String stakeholders, String addresses) {
        this(command, stakeholders, addresses, ByteString.EMPTY);
    }

    public PanoticeNotify(String command, String stakeholders, String addresses, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command = command;
        this.stakeholders = stakeholders;
        this.addresses = addresses;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.command = command;
        builder.stakeholders = stakeholders;
        builder.addresses = addresses;
        // Carries the unknown fields over too, so rebuilding without changes gives an equal
        // message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PanoticeNotify)) return false;
        PanoticeNotify o = (PanoticeNotify) other;
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(command, o.command)
                && com.squareup.wire.internal.Internal.equals(stakeholders, o.stakeholders)
                && com.squareup.wire.internal.Internal.equals(addresses, o.addresses);
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 meaning "not yet computed". For
     * unknown-field hash h, command "a" (hash 97) and the other two fields null, the result is
     * (h*37+97)*37*37, with int overflow wrapping.
     */
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (command != null ? command.hashCode() : 0);
            result = result * 37 + (stakeholders != null ? stakeholders.hashCode() : 0);
            result = result * 37 + (addresses != null ? addresses.hashCode() : 0);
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

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (command != null) builder.append(", command=").append(command);
        if (stakeholders != null) builder.append(", stakeholders=").append(stakeholders);
        if (addresses != null) builder.append(", addresses=").append(addresses);
        // Each present field adds ", name=value", and replacing the first two characters gives,
        // for example, "PanoticeNotify{command=x, addresses=y}". When every field is null, the
        // result is "PanoticeNotify{}".
        return builder.replace(0, 2, "PanoticeNotify{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PanoticeNotify, Builder> {
        public String command;

        public String stakeholders;

        public String addresses;

        public Builder() {
        }

        public Builder command(String command) {
            this.command = command;
            return this;
        }

        public Builder stakeholders(String stakeholders) {
            this.stakeholders = stakeholders;
            return this;
        }

        public Builder addresses(String addresses) {
            this.addresses = addresses;
            return this;
        }

        @Override
        public PanoticeNotify build() {
            // Only command is required; stakeholders and addresses may stay null and are then left
            // out of the encoding.
            if (command == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{command, "command"});
            }
            return new PanoticeNotify(command, stakeholders, addresses, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_PanoticeNotify extends ProtoAdapter<PanoticeNotify> {
        ProtoAdapter_PanoticeNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, PanoticeNotify.class);
        }

        @Override
        public int encodedSize(PanoticeNotify value) {
            // Must match encode exactly: tag 1 always counts, tags 2 and 3 count only when
            // non-null, and the raw unknown-field bytes are added as well.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command)
                    + (value.stakeholders != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.stakeholders) : 0)
                    + (value.addresses != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.addresses) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PanoticeNotify value) throws IOException {
            // command is written unconditionally because build() guarantees it for builder-made
            // instances.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
            if (value.stakeholders != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.stakeholders);
            if (value.addresses != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.addresses);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PanoticeNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // Loops until nextTag() returns -1. A repeated tag overwrites the earlier value held
            // in the Builder.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.command(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.stakeholders(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.addresses(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read with the raw adapter for its peeked encoding
                        // and kept, so re-encoding writes it back after the known fields.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            // endMessage must receive the token from beginMessage before building. build() then
            // throws an unchecked exception if tag 1 never appeared.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public PanoticeNotify redact(PanoticeNotify value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
