/*
 * Represents a merged message body as one required string, content, under protobuf tag 1. The
 * nested adapter writes tag 1 followed by any unknown bytes, and reads tags back into a Builder
 * whose build() insists on content. Unrecognized tags are preserved across a round trip. The
 * Parcelable path encodes through the same adapter to one byte array and decodes it in the
 * Creator.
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

/**
 * 合并消息类型
 */
public final class MessageMergeBody extends
		Message<MessageMergeBody, MessageMergeBody.Builder>
		implements Parcelable {

	private static final long serialVersionUID = 0L;

	public static final ProtoAdapter<MessageMergeBody> ADAPTER = new ProtoAdapter_MessageMergeBody();

	/**
	 * Decodes the parceled byte array. IO errors are rethrown as RuntimeException, and a missing
	 * content fails in Builder.build().
	 */
	public static final Parcelable.Creator<MessageMergeBody> CREATOR = new Parcelable.Creator<MessageMergeBody>() {
		@Override
		public MessageMergeBody createFromParcel(Parcel source) {
			try {
				return ADAPTER.decode(source.createByteArray());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public MessageMergeBody[] newArray(int size) {
			return new MessageMergeBody[size];
		}
	};

	public static final String DEFAULT_CONTENT = "";

	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 1, source = "#VALUE")
	public final String content;

	public MessageMergeBody(String content) {
		this(content, ByteString.EMPTY);
	}

	/**
	 * Does not check content; a null passed here is only caught if the body goes through a
	 * Builder.
	 */
	public MessageMergeBody(String content, ByteString unknownFields) {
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
	 * Compares unknown-field bytes as well as content, so extra wire tags make otherwise equal
	 * bodies unequal.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof MessageMergeBody))
			return false;
		MessageMergeBody o = (MessageMergeBody) other;
		return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
				&& com.squareup.wire.internal.Internal.equals(content, o.content);
	}

	/**
	 * Cached in the inherited field with 0 as the unset marker, so a zero result is recomputed
	 * each time. For example, unknown-field hash u and content "a" give u*37+97.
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
			Message.Builder<MessageMergeBody, Builder> {
		public String content;

		public Builder() {
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}

		/**
		 * The required-field check: without tag 1, decode ends in an unchecked exception that
		 * names content.
		 */
		@Override
		public MessageMergeBody build() {
			if (content == null) {
				throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{content, "content"});
			}
			return new MessageMergeBody(content, super.buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_MessageMergeBody extends
			ProtoAdapter<MessageMergeBody> {
		ProtoAdapter_MessageMergeBody() {
			super(FieldEncoding.LENGTH_DELIMITED, MessageMergeBody.class);
		}

		/**
		 * Must agree with encode: tag 1 plus the unknown bytes.
		 */
		@Override
		public int encodedSize(MessageMergeBody value) {
			return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer,
				MessageMergeBody value) throws IOException {
			ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public MessageMergeBody decode(ProtoReader reader)
				throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			int tag;
			// Stops when nextTag returns -1; a repeated tag 1 leaves only its last value.
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
				case 1:
					builder.content(ProtoAdapter.STRING.decode(reader));
					break;
				// Other tags are read raw for their wire encoding and stored, not skipped.
				default:
					FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					Object value = fieldEncoding.rawProtoAdapter().decode(
							reader);
					builder.addUnknownField(tag, fieldEncoding, value);
				}
			}
			// Pairs with beginMessage through the token, so the reader ends positioned after this
			// body.
			reader.endMessage(token);
			return builder.build();
		}

		/**
		 * Strips unknown fields and leaves content untouched.
		 */
		@Override
		public MessageMergeBody redact(MessageMergeBody value) {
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
	 * Replaces the leading ", " with the class prefix. For example, content "c" yields
	 * "MessageMergeBody{content=c}", and a null content yields "MessageMergeBody{}".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (content != null) {
			builder.append(", content=").append(content);
		}
		return builder.replace(0, 2, "MessageMergeBody{").append('}')
				.toString();
	}
}
