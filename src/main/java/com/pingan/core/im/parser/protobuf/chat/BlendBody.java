/*
 * Immutable protobuf message for mixed content, holding one required string, content. A Wire
 * ProtoAdapter reads and writes its binary form, and Parcel transport reuses those encoded bytes.
 * Every instance that decode, newBuilder or redact produces passes through Builder.build, which
 * throws when content is missing. Tags this class does not know are kept as unknownFields and
 * re-emitted after content on encode.
 */
package com.pingan.core.im.parser.protobuf.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.FieldSource;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/**
 * 混杂文件内容体<br>
 */
public final class BlendBody extends Message<BlendBody, BlendBody.Builder> implements Parcelable {

    public static final ProtoAdapter<BlendBody> ADAPTER = new ProtoAdapter_BlendBody();

    private static final long serialVersionUID = 0L;

    /**
     * Turns the byte array written by writeToParcel back into a message. A decoding IOException
     * becomes a RuntimeException, because the Creator interface allows no checked exceptions.
     */
    public static final Creator<BlendBody> CREATOR = new Creator<BlendBody>() {
        @Override
        public BlendBody[] newArray(int size) {
            return new BlendBody[size];
        }

        @Override
        public BlendBody createFromParcel(Parcel source) {
            try {
                return BlendBody.ADAPTER.decode(source.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    };

    public static final String DEFAULT_CONTENT = "";

    /* 内容文字 */
    @WireField(
            
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    @FieldSource(tag = 1, source = "#VALUE")
    public final String content;

    public BlendBody(String content) {
        this(content, ByteString.EMPTY);
    }

    /**
     * This constructor stores content without checking it; only the Builder enforces the required
     * field.
     */
    public BlendBody(String content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.content = content;
    }

    @Override
    public Builder newBuilder() {
        // Copies content and the unknown-field bytes, so a modify-and-rebuild round trip keeps any
        // extra tags that were decoded earlier.
        Builder builder = new Builder();
        builder.content = content;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof BlendBody)) {
            return false;
        }
        BlendBody o = (BlendBody) other;
        // Compares the unknown-field bytes as well as content, so the same text with different
        // extra tags does not count as equal.
        return Internal.equals(unknownFields(), o.unknownFields())
                
                && Internal.equals(content, o.content);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The cached value sits in the inherited hashCode field, with 0 as "not computed":
        // unknownFields hash times 37 plus the content hash. An actual hash of 0 is simply
        // recomputed each time.
        if (result == 0) {
            result = unknownFields().hashCode();
            
            result = result * 37 + (content != null ? content.hashCode() : 0);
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
        if (content != null) {
            builder.append(", content=").append(content);
        }
        // For content "hi" the buffer ", content=hi" becomes "BlendBody{content=hi}". When content
        // is null the buffer is empty, replace clamps its end, and the result is "BlendBody{}".
        return builder.replace(0, 2, "BlendBody{").append('}').toString();
    }

    private static final class ProtoAdapter_BlendBody extends ProtoAdapter<BlendBody> {
        
        ProtoAdapter_BlendBody() {
            super(FieldEncoding.LENGTH_DELIMITED, BlendBody.class);
            
        }

        @Override
        public int encodedSize(BlendBody value) {
            // Counts the tag, the length prefix and the UTF-8 bytes of content, plus the raw
            // unknown-field bytes, matching what encode writes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BlendBody value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BlendBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag returns -1 at the end of this message. Tag 1 fills content, and
            // every other tag is read with its peeked wire encoding and kept as an unknown field.
            // A repeated tag 1 leaves the last value.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.content(ProtoAdapter.STRING.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader)); continue;
                    }
                }
            }
            reader.endMessage(token);
            // A message with no tag 1 fails here with the required-field error instead of
            // returning a BlendBody with null content.
            return builder.build();
        }

        @Override
        public BlendBody redact(BlendBody value) {
            // Only the unknown fields are removed; content carries no redacted flag and survives
            // redaction.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<BlendBody, Builder> {
        
        public String content;

        public Builder content(String content) {
            
            
            this.content = content;
            return this;
        }

        @Override
        public BlendBody build() {
            // Enforces the REQUIRED label: building without first calling content(...) throws.
            if (content == null) {
                throw Internal.missingRequiredFields(content, "content");
            }
            return new BlendBody(content, buildUnknownFields());
        }
    }
}
