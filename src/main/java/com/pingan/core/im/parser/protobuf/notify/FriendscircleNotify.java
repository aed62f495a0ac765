/*
 * Models a friends-circle notification as a Wire protobuf message with required type and content
 * strings and an optional addresses string. Builder collects the fields, and its build rejects a
 * missing type or content. The private adapter sizes, writes and reads the three tags, and keeps
 * any other tags as unknown fields. writeToParcel stores the encoded bytes as one array and
 * CREATOR decodes them back, so those two must stay matched.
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

public final class FriendscircleNotify extends Message<FriendscircleNotify, FriendscircleNotify.Builder>
		implements
			Parcelable
{

	public static final com.squareup.wire.ProtoAdapter<FriendscircleNotify> ADAPTER = new ProtoAdapter_FriendscircleNotify();

	/**
	 * An IOException from decoding is rethrown unchecked. Bytes that lack type or content fail
	 * inside Builder.build instead.
	 */
	public static final android.os.Parcelable.Creator<FriendscircleNotify> CREATOR = new android.os.Parcelable.Creator<FriendscircleNotify>()
	{
		@Override
		public FriendscircleNotify createFromParcel(android.os.Parcel source)
		{
			try
			{
				byte[] bytes = source.createByteArray();
				return ADAPTER.decode(bytes);
			} catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		public FriendscircleNotify[] newArray(int size)
		{
			return new FriendscircleNotify[size];
		}
	};

	private static final long serialVersionUID = 0L;

	/**
	 * These defaults are not applied by Builder or decode. An absent type stays null and makes
	 * build throw, and an absent addresses stays null rather than becoming an empty string.
	 */
	public static final String DEFAULT_TYPE = "COMMENT";

	public static final String DEFAULT_CONTENT = "";

	public static final String DEFAULT_ADDRESSES = "";

	@WireField(
			tag = 1,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.REQUIRED
	)
	@FieldSource(tag = 1, source = "type")
	public final String type;

	@WireField(
			tag = 2,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.REQUIRED
	)
	@FieldSource(tag = 2, source = "content")
	public final String content;

	@WireField(
			tag = 3,
			adapter = "com.squareup.wire.ProtoAdapter#STRING"
	)
	@FieldSource(tag = 3, source = "%addresses$paic:msg:friendscircle")
	public final String addresses;

	public FriendscircleNotify(String type, String content, String addresses)
	{
		this(type, content, addresses, ByteString.EMPTY);
	}

	/**
	 * No field is checked here; only Builder.build requires type and content.
	 */
	public FriendscircleNotify(String type, String content, String addresses, ByteString unknownFields)
	{
		super(ADAPTER, unknownFields);
		this.type = type;
		this.content = content;
		this.addresses = addresses;
	}

	@Override
	public Builder newBuilder()
	{
		Builder builder = new Builder();
		builder.type = type;
		builder.content = content;
		builder.addresses = addresses;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other == this) return true;
		if (!(other instanceof FriendscircleNotify)) return false;
		FriendscircleNotify o = (FriendscircleNotify) other;
		// Unknown fields take part in equality, so messages that differ only in preserved unknown
		// tags are unequal.
		return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
				&& com.squareup.wire.internal.Internal.equals(type, o.type)
				&& com.squareup.wire.internal.Internal.equals(content, o.content)
				&& com.squareup.wire.internal.Internal.equals(addresses,
						o.addresses);
	}

	@Override
	public int hashCode()
	{
		// The result is cached in the inherited hashCode field, with 0 meaning not yet computed.
		// Each field folds in as result * 37 + fieldHash.
		int result = hashCode;
		if (result == 0)
		{
			result = unknownFields().hashCode();
			result = result * 37 + (type != null ? type.hashCode() : 0);
			result = result * 37 + (content != null ? content.hashCode() : 0);
			result = result * 37 + (addresses != null ? addresses.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags)
	{
		dest.writeByteArray(ADAPTER.encode(this));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		if (type != null) builder.append(", type=").append(type);
		if (content != null) builder.append(", content=").append(content);
		if (addresses != null) builder.append(", addresses=").append(addresses);
		// The leading ", " of the first appended field is replaced by the prefix. For type
		// COMMENT, content hi and a null addresses this gives FriendscircleNotify{type=COMMENT,
		// content=hi}.
		return builder.replace(0, 2, "FriendscircleNotify{").append('}').toString();
	}

	private static final class ProtoAdapter_FriendscircleNotify extends ProtoAdapter<FriendscircleNotify>
	{
		ProtoAdapter_FriendscircleNotify()
		{
			super(FieldEncoding.LENGTH_DELIMITED, FriendscircleNotify.class);
		}

		@Override
		public int encodedSize(FriendscircleNotify value)
		{
			// type and content are sized unconditionally, while addresses counts only when
			// non-null. This mirrors encode, so a null addresses adds no tag 3 bytes.
			return ProtoAdapter.STRING.encodedSizeWithTag(1, value.type)
					+ ProtoAdapter.STRING.encodedSizeWithTag(2, value.content)
					+ (value.addresses != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.addresses) : 0)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer, FriendscircleNotify value) throws IOException
		{
			// type and content are written without null checks; a message built through
			// Builder.build always has both.
			ProtoAdapter.STRING.encodeWithTag(writer, 1, value.type);
			ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
			if (value.addresses != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.addresses);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public FriendscircleNotify decode(ProtoReader reader) throws IOException
		{
			Builder builder = new Builder();
			// Tags may arrive in any order. A repeated tag overwrites the earlier value, and
			// unrecognised tags are kept with their wire encoding.
			long token = reader.beginMessage();
			int tag;
			while ((tag = reader.nextTag()) != -1)
			{
				switch (tag)
				{
					case 1:
						builder.type(ProtoAdapter.STRING.decode(reader));
						break;
					case 2:
						builder.content(ProtoAdapter.STRING.decode(reader));
						break;
					case 3:
						builder.addresses(ProtoAdapter.STRING.decode(reader));
						break;
					default:
						FieldEncoding fieldEncoding = reader.peekFieldEncoding();
						builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
				}
			}
			reader.endMessage(token);
			// Input missing tag 1 or tag 2 fails here, because build checks the required fields.
			return builder.build();
		}

		@Override
		public FriendscircleNotify redact(FriendscircleNotify value)
		{
			// Only unknown fields are dropped; type, content and addresses are all kept.
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}
	}

	public static final class Builder extends Message.Builder<FriendscircleNotify, Builder>
	{
		public String type;

		public String content;

		public String addresses;

		public Builder()
		{
		}

		public Builder type(String type)
		{
			this.type = type;
			return this;
		}

		public Builder content(String content)
		{
			this.content = content;
			return this;
		}

		public Builder addresses(String addresses)
		{
			this.addresses = addresses;
			return this;
		}

		@Override
		public FriendscircleNotify build()
		{
			// addresses is optional and may stay null. The exception names whichever of type and
			// content are missing.
			if (type == null || content == null)
			{
				throw com.squareup.wire.internal.Internal.missingRequiredFields(type, "type", content, "content");
			}
			return new FriendscircleNotify(type, content, addresses, buildUnknownFields());
		}
	}
}
