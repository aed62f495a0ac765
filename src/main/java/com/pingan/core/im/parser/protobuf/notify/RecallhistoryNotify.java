/*
 * Models a recall notice as an immutable protobuf message and carries it across Android process
 * boundaries. The message has one required string at tag 1 and seven optional strings at tags 2 to
 * 8. The nested adapter decodes each tag into a Builder and finishes with build(), which throws
 * when tag 1 never arrived. Encoding writes the present fields in tag order and then replays any
 * unknown bytes kept from decoding. The Parcelable methods reuse the same adapter, so a parcel
 * holds only the encoded bytes, and equality and hashing cover all eight fields plus those unknown
 * bytes.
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
 * Instances never change after construction. A null optional field means its tag was absent, and
 * it is left out of the encoding.
 */
public final class RecallhistoryNotify extends Message<RecallhistoryNotify, RecallhistoryNotify.Builder> implements Parcelable {
    /**
     * One shared codec, used by the constructor's super call, by both parcel methods and by every
     * encode or decode of this type.
     */
    public static final ProtoAdapter<RecallhistoryNotify> ADAPTER = new ProtoAdapter_RecallhistoryNotify();

    private static final long serialVersionUID = 0L;

    /**
     * Parcelable.Creator for the message type.
     */

    public static final Creator<RecallhistoryNotify> CREATOR = new Creator<RecallhistoryNotify>() {
        // Decodes the byte array that writeToParcel wrote. An IOException from malformed bytes is
        // rethrown unchecked because Creator methods cannot declare checked exceptions. A missing
        // command surfaces separately, from build().
        @Override
        public RecallhistoryNotify createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public RecallhistoryNotify[] newArray(int size) {
            return new RecallhistoryNotify[size];
        }
    };

    /**
     * Neither the constructors nor build() substitute these DEFAULT_ values for null fields, so a
     * field absent from the input stays null after decoding.
     */
    public static final String DEFAULT_COMMAND = "RECALL_MSG";

    public static final String DEFAULT_MSGID = "";

    public static final String DEFAULT_MSGFROM = "";

    public static final String DEFAULT_MSGTIME = "";

    public static final String DEFAULT_GROUPID = "";

    public static final String DEFAULT_NICKNAME = "";

    public static final String DEFAULT_SHOW = "";

    public static final String DEFAULT_MSGTYPE = "";

    /**
     * Required. Input lacking tag 1 fails in build(), and encodedSize and encode both write this
     * field without a null check.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    @FieldSource(tag = 1, source = "command")
    public final String command;

    /**
     * Tags 2 to 8 stay null when absent, and null ones are skipped when sizing and encoding, so
     * they cost no bytes on the wire.
     */
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 2, source = "msgId")
    public final String msgId;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 3, source = "msgFrom")
    public final String msgFrom;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 4, source = "msgtime")
    public final String msgtime;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 5, source = "groupId")
    public final String groupId;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 6, source = "nickname")
    public final String nickname;

    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 7, source = "show")
    public final String show;

    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 8, source = "msgType")
    public final String msgType;

    public RecallhistoryNotify(String command, String msgId, String msgFrom, String msgtime, String groupId, String nickname, String show, String msgType) {
        this(command, msgId, msgFrom, msgtime, groupId, nickname, show, msgType, ByteString.EMPTY);
    }

    /**
     * Does no validation, so unlike build() it accepts a null command. unknownFields holds the raw
     * bytes of tags this class does not model, and encode writes them back out as they are.
     */
    public RecallhistoryNotify(String command, String msgId, String msgFrom, String msgtime, String groupId, String nickname, String show, String msgType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.command = command;
        this.msgId = msgId;
        this.msgFrom = msgFrom;
        this.msgtime = msgtime;
        this.groupId = groupId;
        this.nickname = nickname;
        this.show = show;
        this.msgType = msgType;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field and the unknown bytes into a fresh Builder, so edits to the builder
        // never reach this instance; redact depends on this copy.
        Builder builder = new Builder();
        builder.command = command;
        builder.msgId = msgId;
        builder.msgFrom = msgFrom;
        builder.msgtime = msgtime;
        builder.groupId = groupId;
        builder.nickname = nickname;
        builder.show = show;
        builder.msgType = msgType;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RecallhistoryNotify)) return false;
        RecallhistoryNotify o = (RecallhistoryNotify) other;
        // Unknown bytes take part in the comparison, so two messages with equal known fields but
        // different extra tags are unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(command, o.command)
                && com.squareup.wire.internal.Internal.equals(msgId, o.msgId)
                && com.squareup.wire.internal.Internal.equals(msgFrom, o.msgFrom)
                && com.squareup.wire.internal.Internal.equals(msgtime, o.msgtime)
                && com.squareup.wire.internal.Internal.equals(groupId, o.groupId)
                && com.squareup.wire.internal.Internal.equals(nickname, o.nickname)
                && com.squareup.wire.internal.Internal.equals(show, o.show)
                && com.squareup.wire.internal.Internal.equals(msgType, o.msgType);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed.
        // For example, with unknown bytes hashing to h and only command set to c, the result is
        // (h*37 + c.hashCode())*37^7 with int wraparound, because each of the seven null fields
        // adds 0 after its multiply.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (command != null ? command.hashCode() : 0);
            result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
            result = result * 37 + (msgFrom != null ? msgFrom.hashCode() : 0);
            result = result * 37 + (msgtime != null ? msgtime.hashCode() : 0);
            result = result * 37 + (groupId != null ? groupId.hashCode() : 0);
            result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
            result = result * 37 + (show != null ? show.hashCode() : 0);
            result = result * 37 + (msgType != null ? msgType.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * @see Parcelable#writeToParcel(Parcel,int)
     */

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flags are ignored and the whole message goes out as one protobuf byte array, which
        // CREATOR reads back with createByteArray.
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
        if (command != null) builder.append(", command=").append(command);
        if (msgId != null) builder.append(", msgId=").append(msgId);
        if (msgFrom != null) builder.append(", msgFrom=").append(msgFrom);
        if (msgtime != null) builder.append(", msgtime=").append(msgtime);
        if (groupId != null) builder.append(", groupId=").append(groupId);
        if (nickname != null) builder.append(", nickname=").append(nickname);
        if (show != null) builder.append(", show=").append(show);
        if (msgType != null) builder.append(", msgType=").append(msgType);
        // Every present field is prefixed with ", " and replace(0, 2, ...) swaps the first
        // separator for the class name. For example, command RECALL_MSG and msgId 7 give
        // RecallhistoryNotify{command=RECALL_MSG, msgId=7}. With all fields null the empty text
        // still becomes RecallhistoryNotify{}.
        return builder.replace(0, 2, "RecallhistoryNotify{").append('}').toString();
    }

    private static final class ProtoAdapter_RecallhistoryNotify extends ProtoAdapter<RecallhistoryNotify> {
        ProtoAdapter_RecallhistoryNotify() {
            // LENGTH_DELIMITED because, when nested in another message, this type is written as a
            // length-prefixed block of bytes.
            super(FieldEncoding.LENGTH_DELIMITED, RecallhistoryNotify.class);
        }

        @Override
        public int encodedSize(RecallhistoryNotify value) {
            // Must match encode byte for byte so that length prefixes are right. Each present
            // field costs a key, a length prefix and its UTF-8 bytes, and tags 1 to 8 all fit a
            // one-byte key. For example, command RECALL_MSG alone costs 1 key byte (tag 1, wire
            // type 2, giving 10), plus 1 length byte, plus 10 bytes of text, for 12 in total.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command)
                    + (value.msgId != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.msgId) : 0)
                    + (value.msgFrom != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.msgFrom) : 0)
                    + (value.msgtime != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.msgtime) : 0)
                    + (value.groupId != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.groupId) : 0)
                    + (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.nickname) : 0)
                    + (value.show != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.show) : 0)
                    + (value.msgType != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.msgType) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RecallhistoryNotify value) throws IOException {
            // Unknown fields are appended after the known ones, so a decode-then-encode round trip
            // keeps tags this class does not know, although they may move after the known tags.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
            if (value.msgId != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.msgId);
            if (value.msgFrom != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.msgFrom);
            if (value.msgtime != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.msgtime);
            if (value.groupId != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.groupId);
            if (value.nickname != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.nickname);
            if (value.show != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 7, value.show);
            if (value.msgType != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.msgType);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RecallhistoryNotify decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // This token must be handed back to reader.endMessage(token) once the loop ends, before
            // build().
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message's bounds. A tag repeated in the input
            // overwrites the builder value, so the last occurrence wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.command(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.msgId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.msgFrom(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.msgtime(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.groupId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.nickname(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.show(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.msgType(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // An unrecognised tag is read using its own wire encoding and kept as raw
                        // bytes instead of being dropped, which is what lets encode re-emit it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws if tag 1 never appeared, so input without a command never becomes a message.
            return builder.build();
        }

        @Override
        public RecallhistoryNotify redact(RecallhistoryNotify value) {
            // No field here is marked for redaction, so only the unknown bytes are dropped and all
            // eight strings survive.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * A mutable staging area filled by decode or by callers. The setters return this for chaining
     * and check nothing, which leaves all validation to build().
     */
    public static final class Builder extends Message.Builder<RecallhistoryNotify, Builder> {

        public String command;

        public String msgId;

        public String msgFrom;

        public String msgtime;

        public String groupId;

        public String nickname;

        public String show;

        public String msgType;

        public Builder command(String command) {
            this.command = command;
            return this;
        }

        public Builder msgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder msgFrom(String msgFrom) {
            this.msgFrom = msgFrom;
            return this;
        }

        public Builder msgtime(String msgtime) {
            this.msgtime = msgtime;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder show(String show) {
            this.show = show;
            return this;
        }

        public Builder msgType(String msgType) {
            this.msgType = msgType;
            return this;
        }

        @Override
        public RecallhistoryNotify build() {
            // command is the only field checked, so any optional field may still be null.
            // buildUnknownFields gathers the bytes that addUnknownField or addUnknownFields
            // recorded.
            if (command == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{command, "command"});
            }
            return new RecallhistoryNotify(command, msgId, msgFrom, msgtime, groupId, nickname, show, msgType, buildUnknownFields());
        }
    }
}
