/*
 * Wraps a single required string, content, as a protobuf message under tag 1, and carries any
 * other tags as unknown-field bytes. The nested adapter encodes and decodes it, and its decoder
 * always finishes in Builder.build(), which rejects a missing content. Parceling writes the
 * adapter's encoding as one byte array, and the Creator decodes it back.
 */
package com.pingan.core.im.parser.protobuf.chat;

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

public final class MailBody extends Message<MailBody, MailBody.Builder>
		implements Parcelable {

	private static final long serialVersionUID = 0L;

	public static final ProtoAdapter<MailBody> ADAPTER = new ProtoAdapter_MailBody();

	/**
	 * Decode failures on the parceled bytes are rethrown unchecked, while a missing tag 1 fails in
	 * Builder.build().
	 */
	public static final Parcelable.Creator<MailBody> CREATOR = new Parcelable.Creator<MailBody>() {
		@Override
		public MailBody createFromParcel(Parcel source) {
			try {
				return ADAPTER.decode(source.createByteArray());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public MailBody[] newArray(int size) {
			return new MailBody[size];
		}
	};

	public static final String DEFAULT_CONTENT = "";

	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 1, source = "#VALUE")
	public final String content;

	public MailBody(String content) {
		this(content, ByteString.EMPTY);
	}

	/**
	 * Accepts a null content without complaint; only the Builder enforces the required field.
	 */
	public MailBody(String content, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.content = content;
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.content = content;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	/**
	 * Equality also compares the unknown-field bytes, not only content.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof MailBody))
			return false;
		MailBody o = (MailBody) other;
		return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
				&& com.squareup.wire.internal.Internal.equals(content, o.content);
	}

	/**
	 * The hash is cached in the inherited field, with 0 meaning unset. For example, unknown-field
	 * hash u and content "a" give u*37+97.
	 */
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (content != null ? content.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<MailBody, Builder> {
		public String content;

		public Builder() {
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		/**
		 * Throws an unchecked exception naming content when it was never set, so decoding a
		 * message that lacks tag 1 fails here.
		 */
		@Override
		public MailBody build() {
			if (content == null) {
				throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{content, "content"});
			}
			return new MailBody(content, super.buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_MailBody extends ProtoAdapter<MailBody> {
		ProtoAdapter_MailBody() {
			super(FieldEncoding.LENGTH_DELIMITED, MailBody.class);
		}

		/**
		 * The sum must match the bytes encode writes: tag 1 plus the unknown bytes.
		 */
		@Override
		public int encodedSize(MailBody value) {
			return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer, MailBody value)
				throws IOException {
			ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public MailBody decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			int tag;
			// Loops until nextTag returns -1; a repeated tag 1 overwrites, so the last value wins.
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
				case 1:
					builder.content(ProtoAdapter.STRING.decode(reader));
					break;
				// Unrecognized tags are decoded raw and kept, so re-encoding writes them back
				// after content.
				default:
					FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					Object value = fieldEncoding.rawProtoAdapter().decode(
							reader);
					builder.addUnknownField(tag, fieldEncoding, value);
				}
			}
			reader.endMessage(token);
			return builder.build();
		}

		/**
		 * Removes only the unknown fields and keeps content as is.
		 */
		@Override
		public MailBody redact(MailBody value) {
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByteArray(ADAPTER.encode(this));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Trims the leading ", " by replacing the first two characters, giving for example
	 * "MailBody{content=hi}", or "MailBody{}" when content is null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (content != null) {
			builder.append(", content=").append(content);
		}
		return builder.replace(0, 2, "MailBody{").append('}').toString();
	}
}
