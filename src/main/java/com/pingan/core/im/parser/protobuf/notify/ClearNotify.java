/*
 * Defines an immutable protobuf notification with two required strings, a command and the session
 * types whose messages are cleared, made Parcelable by carrying its own protobuf bytes. Builder
 * collects both strings and build() rejects either being null. The nested adapter writes tags 1
 * and 2 followed by unknown fields kept from decoding, and decodes back through a Builder, so
 * every decoded instance holds both values.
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

/**
 * 清消息通知
 */
public final class ClearNotify extends Message<ClearNotify, ClearNotify.Builder> implements Parcelable {

    /**
     * Adapter shared by encode, decode, Parcel handling and redaction; the constructors hand it to
     * Message.
     */
    public static final ProtoAdapter<ClearNotify> ADAPTER = new ProtoAdapter_ClearNotify();

    /**
     * Reads back the byte array that writeToParcel stored and decodes it with ADAPTER.
     */
    public static final Parcelable.Creator<ClearNotify> CREATOR = new Parcelable.Creator<ClearNotify>() {
        @Override
        public ClearNotify createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                // The Creator cannot throw IOException, so malformed bytes become an unchecked
                // exception here; a missing field fails in build().
                throw new RuntimeException(e);
            }
        }

        @Override
        public ClearNotify[] newArray(int size) {
            return new ClearNotify[size];
        }
    };

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_COMMAND = "CLEAR_VERSION";

    public static final String DEFAULT_TYPES = "";

    /**
     * 推送类型
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "command"
    )
    public final String command;

    /**
     * 清消息的会话类型
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 2,
            source = "types"
    )
    public final String types;

    public ClearNotify(String command, String types) {
        this(command, types, ByteString.EMPTY);
    }

    /**
     * No null check runs here, unlike Builder.build(), so required fields are only enforced on the
     * builder path.
     */
    public ClearNotify(String command, String types, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command = command;
        this.types = types;
    }

    @Override
    public Builder newBuilder() {
        // Copies both strings and the unknown fields, so building it unchanged gives an equal
        // message.
        Builder builder = new Builder();
        builder.command = command;
        builder.types = types;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ClearNotify)) return false;
        ClearNotify o = (ClearNotify) other;
        // Unknown fields count, so messages differing only in extra tags are unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(command, o.command)
                && com.squareup.wire.internal.Internal.equals(types, o.types);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field; e.g. with unknown-field hash h, command hash c
        // and types hash t the result is (h*37+c)*37+t.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (command != null ? command.hashCode() : 0);
            result = result * 37 + (types != null ? types.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Carries the complete protobuf encoding, unknown fields included, as one byte array.
        dest.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (command != null) {
            builder.append(", command=");
            builder.append(command);
        }
        if (types != null) {
            builder.append(", types=");
            builder.append(types);
        }
        // Strips the first leading ", " by replacing two characters, e.g. command X and types Y
        // give "ClearNotify{command=X, types=Y}".
        return builder.replace(0, 2, "ClearNotify{").append('}').toString();
    }

    private static final class ProtoAdapter_ClearNotify extends ProtoAdapter<ClearNotify> {
        ProtoAdapter_ClearNotify() {
            super(FieldEncoding.LENGTH_DELIMITED, ClearNotify.class);
        }

        @Override
        public int encodedSize(ClearNotify value) {
            // Both required strings are always counted, e.g. command "CLEAR_VERSION" takes 1 key
            // byte, 1 length byte and 13 content bytes, so 15; unknown fields add their raw
            // length.
            return STRING.encodedSizeWithTag(1, value.command)
                    + STRING.encodedSizeWithTag(2, value.types)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ClearNotify value) throws IOException {
            // Both tags are written without null checks because build() has already required them;
            // the order matches encodedSize.
            STRING.encodeWithTag(writer, 1, value.command);
            STRING.encodeWithTag(writer, 2, value.types);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ClearNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage returns a token that must be given back to endMessage to close this
            // message's bounds.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        // A repeated tag replaces the earlier value.
                        builder.command(STRING.decode(reader));
                        break;
                    case 2:
                        builder.types(STRING.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognised tags are kept raw with their wire encoding so a re-encode
                        // emits them again.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Fails here if either tag 1 or tag 2 never appeared in the input.
            return builder.build();
        }

        @Override
        public ClearNotify redact(ClearNotify value) {
            // Both strings are kept unchanged; only unknown fields are removed, since their
            // content cannot be inspected.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ClearNotify, Builder> {
        public String command;

        public String types;

        public Builder() {
        }

        /**
         * 推送类型
         */
        public Builder command(String command) {
            this.command = command;
            return this;
        }

        /**
         * 清消息的会话类型
         */
        public Builder types(String types) {
            this.types = types;
            return this;
        }

        @Override
        public ClearNotify build() {
            // Both strings are checked, and the exception names whichever of them is null.
            if (command == null
                    || types == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(command, "command",
                        types, "types");
            }
            return new ClearNotify(command, types, buildUnknownFields());
        }
    }
}
