/*
 * Immutable protobuf message with one optional string field, command, at tag 1, built on the Wire
 * library's Message and ProtoAdapter. Instances are built through Builder, and newBuilder()
 * returns a builder holding the same command and unknown fields, so a modified copy does not lose
 * data. The private adapter defines the wire format, and the Parcelable methods reuse it:
 * writeToParcel stores ADAPTER.encode(this) as a byte array, and CREATOR decodes that array back.
 * Fields are final, which lets hashCode cache its result.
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

public final class DisconnectCommand extends Message<DisconnectCommand, DisconnectCommand.Builder> implements Parcelable {
    public static final ProtoAdapter<DisconnectCommand> ADAPTER = new ProtoAdapter_DisconnectCommand();
    /**
     * Expects exactly the byte array produced by writeToParcel. A decoding IOException is rethrown
     * unchecked, because Creator methods cannot throw checked exceptions.
     */
    public static final Creator<DisconnectCommand> CREATOR = new Creator<DisconnectCommand>() { 
        public DisconnectCommand createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public DisconnectCommand[] newArray(int size) {
            return new DisconnectCommand[size];
        }
    };
    public static final String DEFAULT_COMMAND = "";
    private static final long serialVersionUID = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String command;

    public DisconnectCommand(String command) {
        this(command, ByteString.EMPTY);
    }

    public DisconnectCommand(String command, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command = command;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.command = this.command;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DisconnectCommand)) {
            return false;
        }
        DisconnectCommand o = (DisconnectCommand) other;
        // Two commands are equal only if both command and the preserved unknown-field bytes match.
        // A copy that went through redact therefore differs from its source whenever the source
        // had unknown fields.
        if (com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.command, o.command)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // A cached value of 0 is treated as "not computed". The formula is unknownFields hash
        // times 37 plus the command's hash, with a null command counting as 0.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int result2 = (unknownFields().hashCode() * 37) + (this.command != null ? this.command.hashCode() : 0);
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
        // The leading ", " is later overwritten by the class prefix: command "x" gives ",
        // command=x" and then DisconnectCommand{command=x}. With no command the result is
        // DisconnectCommand{}.
        if (this.command != null) {
            builder.append(", command=").append(this.command);
        }
        return builder.replace(0, 2, "DisconnectCommand{").append('}').toString();
    }

    private static final class ProtoAdapter_DisconnectCommand extends ProtoAdapter<DisconnectCommand> {
        ProtoAdapter_DisconnectCommand() {
            super(FieldEncoding.LENGTH_DELIMITED, DisconnectCommand.class);
        }

        /**
         * Has to agree byte for byte with encode, because Wire sizes the length prefix from this
         * value. For example, command "bye" takes 1 key byte, 1 length byte and 3 data bytes,
         * which is 5.
         */
        public int encodedSize(DisconnectCommand value) {
            int i;
            if (value.command != null) {
                i = ProtoAdapter.STRING.encodedSizeWithTag(1, value.command);
            } else {
                i = 0;
            }
            return i + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, DisconnectCommand value) throws IOException {
            // A null command is left out of the output entirely, so it decodes back as null rather
            // than as an empty string.
            if (value.command != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
            }
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tags until nextTag reports -1 for the end of the message. Tag 1 sets command, and
         * a later tag 1 replaces an earlier one. Every other tag is decoded raw by its peeked wire
         * encoding and stored, so encode can emit it again unchanged.
         */
        public DisconnectCommand decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                } else if (tag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    builder.command(ProtoAdapter.STRING.decode(reader));
                }
            }
            // endMessage closes the span that beginMessage opened; the returned token must be
            // passed back so the reader returns to the enclosing level.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Strips the unknown fields and keeps command as it is.
         */
        public DisconnectCommand redact(DisconnectCommand value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<DisconnectCommand, Builder> {
        public String command;

        public Builder command(String command) {
            this.command = command;
            return this;
        }

        public DisconnectCommand build() {
            // buildUnknownFields packs whatever addUnknownField collected during decode, or
            // whatever newBuilder copied, into the new instance.
            return new DisconnectCommand(this.command, buildUnknownFields());
        }
    }
}
