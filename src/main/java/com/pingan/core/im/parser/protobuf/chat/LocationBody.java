/*
 * Holds a location chat body made of four string fields and converts it to and from protobuf
 * bytes. The label is the one required field. The nested adapter encodes the fields in tag order.
 * Its decoder fills a Builder, and the Builder's build() enforces the label rule, so every decoded
 * instance has passed that check. Unrecognized tags survive a decode and encode round trip as
 * unknown-field bytes. Android parceling reuses the same adapter: it writes the encoded bytes as
 * one byte array and decodes them on the way back.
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
 * 位置消息
 */
public final class LocationBody extends Message<LocationBody, LocationBody.Builder>
		implements Parcelable {

	private static final long serialVersionUID = 0L;

	public static final ProtoAdapter<LocationBody> ADAPTER = new ProtoAdapter_LocationBody();

	/**
	 * Reads back the byte array written by writeToParcel. A malformed payload surfaces as an
	 * unchecked RuntimeException that wraps the IOException. A payload that lacks the label fails
	 * inside Builder.build().
	 */
	public static final Parcelable.Creator<LocationBody> CREATOR = new Parcelable.Creator<LocationBody>() {
		@Override
		public LocationBody createFromParcel(Parcel source) {
			try {
				return ADAPTER.decode(source.createByteArray());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public LocationBody[] newArray(int size) {
			return new LocationBody[size];
		}
	};

	public static final String DEFAULT_LABEL = "";

	public static final String DEFAULT_LATITUDE = "";

	public static final String DEFAULT_LONGITUDE = "";

	public static final String DEFAULT_SCALE = "";

	/**
	 * 消息label
	 */
	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 1, source = "label")
	public final String label;

	/**
	 * 纬度坐标
	 */
	@WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 2, source = "latitude")
	public final String latitude;

	/**
	 * 经度坐标
	 */
	@WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 3, source = "longitude")
	public final String longitude;

	/**
	 * 地图精度设置
	 */
	@WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 4, source = "scale")
	public final String scale;

	/**
	 * Starts with no unknown fields, so an instance made here encodes only the four known tags.
	 */
	public LocationBody(String label, String latitude, String longitude,
			String scale) {
		this(label, latitude, longitude, scale, ByteString.EMPTY);
	}

	/**
	 * No required-field check happens here; only Builder.build() rejects a null label.
	 */
	public LocationBody(String label, String latitude, String longitude,
			String scale, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.label = label;
		this.latitude = latitude;
		this.longitude = longitude;
		this.scale = scale;
	}

	/**
	 * Copies the fields and the unknown bytes into a fresh Builder, so a changed copy can be built
	 * without touching this immutable instance.
	 */
	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.label = label;
		builder.latitude = latitude;
		builder.longitude = longitude;
		builder.scale = scale;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	/**
	 * Unknown-field bytes take part in equality, so two bodies with identical fields differ if one
	 * carried extra tags from the wire.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof LocationBody))
			return false;
		LocationBody o = (LocationBody) other;
		return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
				&& com.squareup.wire.internal.Internal.equals(label, o.label)
				&& com.squareup.wire.internal.Internal.equals(latitude, o.latitude)
				&& com.squareup.wire.internal.Internal.equals(longitude, o.longitude)
				&& com.squareup.wire.internal.Internal.equals(scale, o.scale);
	}

	/**
	 * Caches the hash in the inherited hashCode field, with 0 meaning not yet computed, so a body
	 * whose hash comes out as 0 is recomputed on every call. Each field folds in as result*37 +
	 * fieldHash, with null counting as 0, and int overflow wraps silently. For example, with
	 * unknown-field hash u, label "a" (hash 97) and the rest null, the result is
	 * (u*37+97)*37*37*37.
	 */
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (label != null ? label.hashCode() : 0);
			result = result * 37 + (latitude != null ? latitude.hashCode() : 0);
			result = result * 37
					+ (longitude != null ? longitude.hashCode() : 0);
			result = result * 37 + (scale != null ? scale.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Mutable collector used by callers and by the decoder. Setters return this for chaining, and
	 * a later call replaces an earlier value.
	 */
	public static final class Builder extends
			Message.Builder<LocationBody, Builder> {
		public String label;

		public String latitude;

		public String longitude;

		public String scale;

		public Builder() {
		}

		/**
		 * 消息label
		 */
		public Builder label(String label) {
			this.label = label;
			return this;
		}

		/**
		 * 纬度坐标
		 */
		public Builder latitude(String latitude) {
			this.latitude = latitude;
			return this;
		}

		/**
		 * 经度坐标
		 */
		public Builder longitude(String longitude) {
			this.longitude = longitude;
			return this;
		}

		/**
		 * 地图精度设置
		 */
		public Builder scale(String scale) {
			this.scale = scale;
			return this;
		}

		/**
		 * Only label is checked. Latitude, longitude and scale may stay null, and are then left
		 * out of the encoding.
		 */
		@Override
		public LocationBody build() {
			if (label == null) {
				throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{label, "label"});
			}
			return new LocationBody(label, latitude, longitude, scale,
					super.buildUnknownFields());
		}
	}

	/**
	 * Encodes a body as length-delimited protobuf: tag 1 always, tags 2 to 4 only when non-null,
	 * then the preserved unknown bytes.
	 */
	private static final class ProtoAdapter_LocationBody extends
			ProtoAdapter<LocationBody> {
		ProtoAdapter_LocationBody() {
			super(FieldEncoding.LENGTH_DELIMITED, LocationBody.class);
		}

		/**
		 * Must match exactly what encode writes, because this sum sizes the output; each optional
		 * term is 0 when its field is null.
		 */
		@Override
		public int encodedSize(LocationBody value) {
			return ProtoAdapter.STRING.encodedSizeWithTag(1, value.label)
					+ (value.latitude != null ? ProtoAdapter.STRING
							.encodedSizeWithTag(2, value.latitude) : 0)
					+ (value.longitude != null ? ProtoAdapter.STRING
							.encodedSizeWithTag(3, value.longitude) : 0)
					+ (value.scale != null ? ProtoAdapter.STRING
							.encodedSizeWithTag(4, value.scale) : 0)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer,
				LocationBody value) throws IOException {
			ProtoAdapter.STRING.encodeWithTag(writer, 1, value.label);
			if (value.latitude != null) {
				ProtoAdapter.STRING.encodeWithTag(writer, 2, value.latitude);
			}
			if (value.longitude != null) {
				ProtoAdapter.STRING.encodeWithTag(writer, 3, value.longitude);
			}
			if (value.scale != null) {
				ProtoAdapter.STRING.encodeWithTag(writer, 4, value.scale);
			}
			// Re-emits the tags that decode did not recognize, after the known fields.
			writer.writeBytes(value.unknownFields());
		}

		/**
		 * Reads tags until nextTag returns -1 at the end of the message. A tag seen twice keeps
		 * its last value, since each case calls the builder setter again.
		 */
		@Override
		public LocationBody decode(ProtoReader reader)
				throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			int tag;
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
				case 1:
					builder.label(ProtoAdapter.STRING.decode(reader));
					break;
				case 2:
					builder.latitude(ProtoAdapter.STRING.decode(reader));
					break;
				case 3:
					builder.longitude(ProtoAdapter.STRING.decode(reader));
					break;
				case 4:
					builder.scale(ProtoAdapter.STRING.decode(reader));
					break;
				// Any other tag is read with the raw adapter for its wire encoding and stored as
				// an unknown field, not dropped.
				default:
					FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					Object value = fieldEncoding.rawProtoAdapter().decode(
							reader);
					builder.addUnknownField(tag, fieldEncoding, value);
				}
			}
			// Closes the message opened above with the same token before building, which leaves
			// the reader past this body.
			reader.endMessage(token);
			return builder.build();
		}

		/**
		 * Drops only the unknown fields; all four string fields pass through unchanged.
		 */
		@Override
		public LocationBody redact(LocationBody value) {
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}
	}

	/**
	 * Flags are ignored; the whole message travels as the adapter's byte encoding.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByteArray(ADAPTER.encode(this));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each present field gets a ", " prefix, and the replace swaps the first two characters for
	 * the class prefix. For example, label "x" alone gives "LocationBody{label=x}". With every
	 * field null, the replace clips to the empty buffer and yields "LocationBody{}".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (label != null) {
			builder.append(", label=").append(label);
		}
		if (latitude != null) {
			builder.append(", latitude=").append(latitude);
		}
		if (longitude != null) {
			builder.append(", longitude=").append(longitude);
		}
		if (scale != null) {
			builder.append(", scale=").append(scale);
		}
		return builder.replace(0, 2, "LocationBody{").append('}').toString();
	}
}
