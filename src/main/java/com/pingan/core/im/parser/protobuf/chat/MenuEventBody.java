/*
 * Carries one required string, event_id, for a menu event as a protobuf message under tag 1.
 * Decoding runs through the nested adapter into a Builder, and build() refuses a missing event_id,
 * so decoded bodies always carry one. Other tags are kept as unknown bytes and written back on
 * encode. Parceling ships the adapter's encoding as a single byte array.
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
 * 菜单事件
 */
public final class MenuEventBody extends
		Message<MenuEventBody, MenuEventBody.Builder>
		implements Parcelable {

	private static final long serialVersionUID = 0L;

	public static final ProtoAdapter<MenuEventBody> ADAPTER = new ProtoAdapter_MenuEventBody();

	/**
	 * Rebuilds a body from the parceled bytes. An IOException becomes a RuntimeException, and
	 * bytes without tag 1 fail in Builder.build().
	 */
	public static final Parcelable.Creator<MenuEventBody> CREATOR = new Parcelable.Creator<MenuEventBody>() {
		@Override
		public MenuEventBody createFromParcel(Parcel source) {
			try {
				return ADAPTER.decode(source.createByteArray());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public MenuEventBody[] newArray(int size) {
			return new MenuEventBody[size];
		}
	};

	public static final String DEFAULT_EVENT_ID = "";

	@WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 1, source = "#VALUE")
	public final String event_id;

	public MenuEventBody(String event_id) {
		this(event_id, ByteString.EMPTY);
	}

	/**
	 * A null event_id is allowed here; the check lives only in Builder.build().
	 */
	public MenuEventBody(String event_id, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.event_id = event_id;
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.event_id = event_id;
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	/**
	 * Two bodies with the same event_id still differ when their unknown-field bytes differ.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof MenuEventBody))
			return false;
		MenuEventBody o = (MenuEventBody) other;
		return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
				&& com.squareup.wire.internal.Internal.equals(event_id, o.event_id);
	}

	/**
	 * Computed once and stored in the inherited field, unless the result is 0, which forces
	 * recomputation. For example, unknown-field hash u and event_id "a" give u*37+97.
	 */
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (event_id != null ? event_id.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<MenuEventBody, Builder> {
		public String event_id;

		public Builder() {
		}

		public Builder event_id(String event_id) {
			this.event_id = event_id;
			return this;
		}

		/**
		 * Guards the required tag, so a decoded message lacking tag 1 raises an unchecked
		 * exception naming event_id.
		 */
		@Override
		public MenuEventBody build() {
			if (event_id == null) {
				throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{event_id, "event_id"});
			}
			return new MenuEventBody(event_id, super.buildUnknownFields());
		}
	}

	private static final class ProtoAdapter_MenuEventBody extends
			ProtoAdapter<MenuEventBody> {
		ProtoAdapter_MenuEventBody() {
			super(FieldEncoding.LENGTH_DELIMITED, MenuEventBody.class);
		}

		/**
		 * Counts tag 1 and the unknown bytes, which mirrors encode exactly.
		 */
		@Override
		public int encodedSize(MenuEventBody value) {
			return ProtoAdapter.STRING.encodedSizeWithTag(1, value.event_id)
					+ value.unknownFields().size();
		}

		@Override
		public void encode(ProtoWriter writer,
				MenuEventBody value) throws IOException {
			ProtoAdapter.STRING.encodeWithTag(writer, 1, value.event_id);
			writer.writeBytes(value.unknownFields());
		}

		@Override
		public MenuEventBody decode(ProtoReader reader)
				throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			int tag;
			// Reads until nextTag returns -1; when tag 1 appears twice, the later value replaces
			// the earlier one.
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
				case 1:
					builder.event_id(ProtoAdapter.STRING.decode(reader));
					break;
				// Keeps any unrecognized tag as a raw unknown field, so it survives re-encoding.
				default:
					FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					Object value = fieldEncoding.rawProtoAdapter().decode(
							reader);
					builder.addUnknownField(tag, fieldEncoding, value);
				}
			}
			// Ends the message with the token from beginMessage before building.
			reader.endMessage(token);
			return builder.build();
		}

		/**
		 * Clears unknown fields only; event_id is not redacted.
		 */
		@Override
		public MenuEventBody redact(MenuEventBody value) {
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
	 * The first two characters, the leading ", ", are replaced by the prefix. For example,
	 * event_id "m1" gives "MenuEventBody{event_id=m1}", and a null event_id gives
	 * "MenuEventBody{}".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (event_id != null) {
			builder.append(", event_id=").append(event_id);
		}
		return builder.replace(0, 2, "MenuEventBody{").append('}').toString();
	}
}
