/*
 * Wire protobuf message for a template body: a required string id at tag 1 and a repeated
 * TemplateBlank list at tag 2. Instances are immutable and keep any unknown fields read from the
 * wire; ADAPTER sizes, encodes, decodes and redacts them, while Builder collects fields and build
 * checks the required id.
 */
package com.pingan.core.im.parser.protobuf.chat;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.FieldSource;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * 自定义模板消息体: 模板编号 (tag 1) 和要填入模板的空 (tag 2, 重复的 TemplateBlank).
 */
public final class TemplateBody extends Message<TemplateBody, TemplateBody.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<TemplateBody> ADAPTER = new ProtoAdapter_TemplateBody();

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    @FieldSource(tag = 1, source = "templateid")
    public final String template_id;

    @WireField(tag = 2, adapter = "com.pingan.core.im.parser.protobuf.chat.TemplateBlank#ADAPTER", label = WireField.Label.REPEATED)
    @FieldSource(tag = 2, source = "blank")
    public final List<TemplateBlank> blank;

    public TemplateBody(String template_id, List<TemplateBlank> blank, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.template_id = template_id;
        this.blank = Internal.immutableCopyOf("blank", blank);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.template_id = template_id;
        // The builder gets its own mutable copy of blank, so adding to builder.blank does not
        // alter this message.
        builder.blank = Internal.copyOf("blank", blank);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof TemplateBody)) return false;
        TemplateBody o = (TemplateBody) other;
        // Equal only when id, blanks in order and unknown fields all match, so a message carrying
        // extra unknown tags differs from one without them.
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(template_id, o.template_id)
                && blank.equals(o.blank);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
        // message whose hash really is 0 is recomputed on each call. Example: with no blanks the
        // last step adds 1, since an empty List hashes to 1.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (template_id != null ? template_id.hashCode() : 0);
            result = result * 37 + blank.hashCode();
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<TemplateBody, Builder> {
        public String template_id;

        public List<TemplateBlank> blank = Internal.newMutableList();

        public Builder template_id(String template_id) {
            this.template_id = template_id;
            return this;
        }

        /**
         * Unlike the default list, the list passed here is stored as given, not copied; null
         * elements are rejected up front.
         */
        public Builder blank(List<TemplateBlank> blank) {
            Internal.checkElementsNotNull(blank);
            this.blank = blank;
            return this;
        }

        @Override
        public TemplateBody build() {
            // Only template_id is checked, and an empty blank list is valid; decoding bytes
            // without tag 1 therefore fails here instead of yielding a null id.
            if (template_id == null) {
                throw Internal.missingRequiredFields(template_id, "template_id");
            }
            return new TemplateBody(template_id, blank, buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_TemplateBody extends ProtoAdapter<TemplateBody> {
        ProtoAdapter_TemplateBody() {
            super(FieldEncoding.LENGTH_DELIMITED, TemplateBody.class);
        }

        @Override
        public int encodedSize(TemplateBody value) {
            return STRING.encodedSizeWithTag(1, value.template_id)
                    + TemplateBlank.ADAPTER.asRepeated().encodedSizeWithTag(2, value.blank)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, TemplateBody value) throws IOException {
            STRING.encodeWithTag(writer, 1, value.template_id);
            TemplateBlank.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.blank);
            // Unknown fields are written back last, so a message decoded and re-encoded keeps tags
            // this class does not know.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public TemplateBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // If tag 1 appears more than once the last value wins; each tag 2
                        // occurrence appends one blank in wire order.
                        builder.template_id(STRING.decode(reader));
                        break;
                    case 2:
                        builder.blank.add(TemplateBlank.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unknown tags are read with their own wire encoding and kept on the
                        // builder rather than skipped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public TemplateBody redact(TemplateBody value) {
            // Redaction keeps template_id, redacts each blank through TemplateBlank's adapter and
            // drops unknown fields; build still passes because the id is present.
            Builder builder = value.newBuilder();
            Internal.redactElements(builder.blank, TemplateBlank.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
