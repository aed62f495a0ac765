/*
 * Immutable protobuf error message built on Wire. It has a required int32 code at tag 1, an
 * optional string value at tag 2 and an optional Type at tag 3, and unknown fields are preserved.
 * Builder.build() refuses a missing code, so decoding a message that lacks tag 1 fails instead of
 * producing an Error. The adapter writes fields in tag order and reuses preserved unknown bytes.
 * An enum number that Type does not know is kept as a raw varint instead of failing. The
 * Parcelable methods carry the same encoded bytes through Android parcels.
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
import com.squareup.wire.WireEnum;
import com.squareup.wire.FieldSource;

import java.io.IOException;

import okio.ByteString;

public final class Error extends Message<Error, Error.Builder> implements Parcelable {
    public static final ProtoAdapter<Error> ADAPTER = new ProtoAdapter_Error();
    /**
     * Decodes the parcel's byte array with ADAPTER. Because code is required, a byte array without
     * tag 1 also ends here as a RuntimeException.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() { 
        public Error createFromParcel(Parcel in) {
            try {
                return ADAPTER.decode(in.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
    /**
     * These defaults are not applied by the builder or the constructors: an absent default_type
     * stays null.
     */
    public static final Type DEFAULT_DEFAULT_TYPE = Type.cancel;
    public static final Integer DEFAULT_CODE = Integer.valueOf(0);
    public static final String DEFAULT_VALUE = "";
    private static final long serialVersionUID = 0;
    /**
     * Besides its protobuf tag, each field carries a FieldSource string: code and default_type are
     * marked as ATTRIBUTE sources, and value as #VALUE.
     */
    @FieldSource(tag = 1, source = "code#ATTRIBUTE")
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED)
    public final Integer code;
    /**
     * Fields are declared as tag 1, 3, 2, while the constructor takes (code, value, default_type).
     * Check the parameter order when calling it, since value and default_type have different types
     * but code and value could be confused.
     */
    @FieldSource(tag = 3, source = "type#ATTRIBUTE")
    @WireField(tag = 3, adapter = "com.pingan.core.im.parser.protobuf.common.Error$Type#ADAPTER")
    public final Type default_type;
    @FieldSource(tag = 2, source = "#VALUE")
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String value;

    public static final class Builder extends Message.Builder<Error, Builder> {
        public Integer code;
        public Type default_type;
        public String value;

        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder default_type(Type default_type) {
            this.default_type = default_type;
            return this;
        }

        /**
         * Only code is checked. For example, new Builder().value("x").build() throws the
         * missing-required-fields exception naming "code".
         */
        public Error build() {
            if (this.code != null) {
                return new Error(this.code, this.value, this.default_type, buildUnknownFields());
            }
            throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{this.code, "code"});
        }
    }

    /**
     * Five error kinds numbered 0 to 4. fromValue(int), fromValue(String) and fromXmppValue
     * convert between number, constant and text name.
     */
    public enum Type implements WireEnum {
        cancel(0),
        continue_processing(1),
        modify(2),
        auth(3),
        wait(4);
        
        public static final ProtoAdapter<Type> ADAPTER;
        private final int value;

        static {
            ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);
        }

        private Type(int value) {
            this.value = value;
        }

        public static Type fromValue(int value) {
            switch (value) {
                case 0:
                    return cancel;
                case 1:
                    return continue_processing;
                case 2:
                    return modify;
                case 3:
                    return auth;
                case 4:
                    return wait;
                default:
                    return null;
            }
        }

        public static Type fromValue(String value) {
            if ("cancel".equalsIgnoreCase(value)) {
                return cancel;
            }
            // The constant continue_processing cannot be named continue, which is a Java keyword,
            // so only its text form uses "continue". Both lookups translate that form.
            if ("continue".equalsIgnoreCase(value)) {
                return continue_processing;
            }
            if ("modify".equalsIgnoreCase(value)) {
                return modify;
            }
            if ("auth".equalsIgnoreCase(value)) {
                return auth;
            }
            if ("wait".equalsIgnoreCase(value)) {
                return wait;
            }
            return null;
        }

        public static String fromXmppValue(int value) {
            switch (value) {
                case 0:
                    return "cancel";
                case 1:
                    return "continue";
                case 2:
                    return "modify";
                case 3:
                    return "auth";
                case 4:
                    return "wait";
                default:
                    return null;
            }
        }

        @Override
        public int getValue() {
            return this.value;
        }

        /**
         * fromXmppValue covers all five numbers, so this always returns a text name for the
         * existing constants.
         */
        public String getValueName() {
            String valueName = fromXmppValue(this.value);
            if (valueName == null) {
                return this.value + "";
            }
            return valueName;
        }
    }

    private static final class ProtoAdapter_Error extends ProtoAdapter<Error> {
        ProtoAdapter_Error() {
            super(FieldEncoding.LENGTH_DELIMITED, Error.class);
        }

        public int encodedSize(Error value) {
            // Sums the tagged sizes in the same order as encode. code is counted without a null
            // check because it is required. For code 404: 1 key byte plus a 2-byte varint gives 3.
            // A negative code takes 10 varint bytes, as in protobuf int32.
            int encodedSizeWithTag = (ProtoAdapter.INT32.encodedSizeWithTag(1, value.code) + (value.value != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.value) : 0)) + (value.default_type != null ? Type.ADAPTER.encodedSizeWithTag(3, value.default_type) : 0);
            return encodedSizeWithTag + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, Error value) throws IOException {
            // code is written unconditionally; the builder guarantees it is non-null for decoded
            // or built messages.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            if (value.value != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value);
            }
            if (value.default_type != null) {
                Type.ADAPTER.encodeWithTag(writer, 3, value.default_type);
            }
            writer.writeBytes(value.unknownFields());
        }

        public Error decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.code(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.value(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        // A tag-3 number with no Type constant raises
                        // EnumConstantNotFoundException. Its number is stored as a VARINT unknown
                        // field, so default_type stays null but re-encoding still emits the
                        // original number.
                        try {
                            builder.default_type(Type.ADAPTER.decode(reader));
                            break;
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            break;
                        }
                    default:
                        // Fields this class does not model are decoded raw by their peeked
                        // encoding and kept in the builder's unknown fields.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // build() throws here if no tag 1 was read, which makes code mandatory on input as
            // well.
            return builder.build();
        }

        /**
         * Keeps code, value and default_type and drops only the unknown fields. Rebuilding cannot
         * fail because code is already set on any existing Error.
         */
        public Error redact(Error value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public Error(Integer code, String value, Type default_type) {
        this(code, value, default_type, ByteString.EMPTY);
    }

    public Error(Integer code, String value, Type default_type, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        this.value = value;
        this.default_type = default_type;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.code = this.code;
        builder.value = this.value;
        builder.default_type = this.default_type;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Error)) {
            return false;
        }
        Error o = (Error) other;
        if (com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.code, o.code) && com.squareup.wire.internal.Internal.equals(this.value, o.value) && com.squareup.wire.internal.Internal.equals(this.default_type, o.default_type)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Combines unknownFields, code, value and default_type in that order with factor 37,
        // treating null as 0. The result is cached in the inherited field, with 0 meaning not yet
        // computed.
        int result2 = (((((unknownFields().hashCode() * 37) + (this.code != null ? this.code.hashCode() : 0)) * 37) + (this.value != null ? this.value.hashCode() : 0)) * 37) + (this.default_type != null ? this.default_type.hashCode() : 0);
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
        if (this.code != null) {
            builder.append(", code=").append(this.code);
        }
        if (this.value != null) {
            builder.append(", value=").append(this.value);
        }
        if (this.default_type != null) {
            builder.append(", default_type=").append(this.default_type);
        }
        // Replaces the leading ", " of the first present field. For example, code 404 with value
        // "gone" gives Error{code=404, value=gone}.
        return builder.replace(0, 2, "Error{").append('}').toString();
    }
}
