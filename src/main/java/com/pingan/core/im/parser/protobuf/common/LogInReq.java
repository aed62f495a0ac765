/*
 * Defines an immutable protobuf message that carries a required msg_id string, an optional
 * login_session string and an optional version_back flag. It comes with its Wire adapter, Builder
 * and Parcelable support. Builder.build() is the one place that enforces the required field, and
 * decode ends by calling it, so bytes lacking tag 1 fail to decode. Parceling writes the complete
 * protobuf encoding as a byte array and reads it back through the same adapter. Tags other than 1
 * to 3 are kept as unknown fields and written out again on encode.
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

public final class LogInReq extends Message<LogInReq, LogInReq.Builder> implements Parcelable {

    public static final ProtoAdapter<LogInReq> ADAPTER = new ProtoAdapter_LogInReq();

    private static final long serialVersionUID = 0L;

    /**
     * Decodes the byte array written by writeToParcel. An IOException from malformed bytes is
     * wrapped in an unchecked RuntimeException, while a missing msg_id fails with the exception
     * thrown by build().
     */
    public static final Parcelable.Creator<LogInReq> CREATOR = new Parcelable.Creator<LogInReq>() {
        @Override
        public LogInReq createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public LogInReq[] newArray(int size) {
            return new LogInReq[size];
        }
    };

    /**
     * Proto defaults; decode and build never apply them, so an absent login_session or
     * version_back stays null.
     */
    public static final String DEFAULT_MSG_ID = "";

    public static final String DEFAULT_LOGIN_SESSION = "";

    public static final Boolean DEFAULT_VERSION_BACK = false;

    /**
     * The required field: build() checks only this one for null, and encodedSize and encode write
     * it without a null test.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(
            tag = 1,
            source = "setPacketID#METHOD"
    )
    public final String msg_id;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    @FieldSource(
            tag = 2,
            source = "ls"
    )
    public final String login_session;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    @FieldSource(
            tag = 3,
            source = "vb"
    )
    public final Boolean version_back;

    public LogInReq(String msg_id, String login_session, Boolean version_back) {
        this(msg_id, login_session, version_back, ByteString.EMPTY);
    }

    public LogInReq(String msg_id, String login_session, Boolean version_back, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg_id = msg_id;
        this.login_session = login_session;
        this.version_back = version_back;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msg_id = msg_id;
        builder.login_session = login_session;
        builder.version_back = version_back;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LogInReq)) return false;
        LogInReq o = (LogInReq) other;
        // Unknown fields count toward equality, so messages that differ only in unrecognised bytes
        // compare unequal.
        return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
                && com.squareup.wire.internal.Internal.equals(msg_id, o.msg_id)
                && com.squareup.wire.internal.Internal.equals(login_session, o.login_session)
                && com.squareup.wire.internal.Internal.equals(version_back, o.version_back);
    }

    @Override
    public int hashCode() {
        // Caches the hash in the inherited hashCode field, with 0 meaning not computed, so a true
        // result of 0 is recomputed on each call. Each null field contributes 0 before the
        // multiply-by-37 step.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (msg_id != null ? msg_id.hashCode() : 0);
            result = result * 37 + (login_session != null ? login_session.hashCode() : 0);
            result = result * 37 + (version_back != null ? version_back.hashCode() : 0);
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
        if (msg_id != null) builder.append(", msg_id=").append(msg_id);
        if (login_session != null) builder.append(", login_session=").append(login_session);
        if (version_back != null) builder.append(", version_back=").append(version_back);
        // Each present field adds a leading ", ", and replacing the first two characters turns
        // that separator into "LogInReq{". For example, msg_id="m1", login_session null and
        // version_back=false give "LogInReq{msg_id=m1, version_back=false}"; false is printed
        // because only null is skipped.
        return builder.replace(0, 2, "LogInReq{").append('}').toString();
    }

    private static final class ProtoAdapter_LogInReq extends ProtoAdapter<LogInReq> {
        ProtoAdapter_LogInReq() {
            super(FieldEncoding.LENGTH_DELIMITED, LogInReq.class);
        }

        @Override
        public int encodedSize(LogInReq value) {
            // Must agree with encode field by field. msg_id is always counted, while optional
            // fields add bytes only when non-null: version_back=false still costs two bytes, one
            // for the tag and one for the value, because null rather than false marks absence.
            return STRING.encodedSizeWithTag(1, value.msg_id)
                    + (value.login_session != null ? STRING.encodedSizeWithTag(2, value.login_session) : 0)
                    + (value.version_back != null ? BOOL.encodedSizeWithTag(3, value.version_back) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, LogInReq value) throws IOException {
            STRING.encodeWithTag(writer, 1, value.msg_id);
            if (value.login_session != null) STRING.encodeWithTag(writer, 2, value.login_session);
            if (value.version_back != null) BOOL.encodeWithTag(writer, 3, value.version_back);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public LogInReq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 when this message's bytes are exhausted. A tag seen twice calls
            // its setter again, so the later value replaces the earlier one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.msg_id(STRING.decode(reader));
                        break;
                    case 2:
                        builder.login_session(STRING.decode(reader));
                        break;
                    case 3:
                        builder.version_back(BOOL.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire type and kept,
                        // so a round trip does not lose it.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public LogInReq redact(LogInReq value) {
            // Drops only unknown fields; msg_id, login_session and version_back are copied
            // unchanged, and build() still requires msg_id.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<LogInReq, Builder> {
        public String msg_id;

        public String login_session;

        public Boolean version_back;

        public Builder() {
        }

        public Builder msg_id(String msg_id) {
            this.msg_id = msg_id;
            return this;
        }

        public Builder login_session(String login_session) {
            this.login_session = login_session;
            return this;
        }

        public Builder version_back(Boolean version_back) {
            this.version_back = version_back;
            return this;
        }

        @Override
        public LogInReq build() {
            // This runs after every decode as well as for direct builder use, so a message without
            // tag 1 is rejected here; missingRequiredFields creates an exception naming msg_id,
            // and this line throws it.
            if (msg_id == null) {
                throw com.squareup.wire.internal.Internal.missingRequiredFields(msg_id, "msg_id");
            }
            return new LogInReq(msg_id, login_session, version_back, buildUnknownFields());
        }
    }
}
