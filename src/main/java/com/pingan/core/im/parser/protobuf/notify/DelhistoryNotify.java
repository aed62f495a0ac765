/*
 * Models a delete-history notification as a Wire protobuf message with three fields: a required
 * command string, a required chat-or-group-chat Type, and a repeated list of MessageIdItem
 * entries. Each MessageIdItem carries an optional message id, sender and group id. Instances are
 * assembled through Builder, whose build checks the two required fields. The private adapters turn
 * instances to and from bytes, and the outer adapter calls the nested MessageIdItem adapter for
 * each tag 3 entry. Both message classes travel through Android Parcels as one encoded byte array,
 * so writeToParcel and CREATOR must stay a matched pair.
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
import com.squareup.wire.WireEnum;
import com.squareup.wire.FieldSource;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * 删除消息：批量删除
 */
public final class DelhistoryNotify extends Message<DelhistoryNotify, DelhistoryNotify.Builder> implements Parcelable {

	/**
	 * Constant for the command value; neither Builder nor decode fills it in, so command stays
	 * null unless it is set explicitly.
	 */
	public static final String DEFAULT_COMMAND = "DEL_HISTORY_MSG";
	public static final com.squareup.wire.ProtoAdapter<DelhistoryNotify> ADAPTER = new ProtoAdapter_DelhistoryNotify();
	/**
	 * Reads back the single byte array written by writeToParcel and decodes it with ADAPTER. An
	 * IOException from malformed bytes is rethrown as an unchecked RuntimeException, because
	 * createFromParcel cannot throw checked exceptions.
	 */
	public static final Creator<DelhistoryNotify> CREATOR = new Creator<DelhistoryNotify>() {

		@Override
		public DelhistoryNotify createFromParcel(Parcel source) {
			try {
				byte[] bytes = source.createByteArray();
				return ADAPTER.decode(bytes);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public DelhistoryNotify[] newArray(int size) {
			return new DelhistoryNotify[size];
		}
	};

	private static final long serialVersionUID = 0L;

	/**
	 * Like DEFAULT_COMMAND, this is not applied by Builder, so a builder left without a type fails
	 * build.
	 */
	public static final Type DEFAULT_TYPE = Type.CHAT;
	/**
	 * 指令名
	 */
	@WireField(
			tag = 1,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.REQUIRED
	)
	@FieldSource(tag = 1, source = "command")
	public final String command;
	/**
	 * 通知：私聊、群聊
	 */
	@WireField(
			tag = 2,
			adapter = "com.pingan.core.im.parser.protobuf.notify.DelhistoryNotify$Type#ADAPTER",
			label = WireField.Label.REQUIRED
	)
	@FieldSource(tag = 2, source = "messageIdItems.type#ATTRIBUTE")
	public final Type type;
	/**
	 * Repeated field under tag 3. An absent tag 3 gives an empty list rather than null, because
	 * Builder starts with an empty list.
	 */
	@WireField(
			tag = 3,
			adapter = "com.pingan.core.im.parser.protobuf.notify.DelhistoryNotify$MessageIdItem#ADAPTER",
			label = WireField.Label.REPEATED
	)
	@FieldSource(tag = 3, source = "messageIdItems.messageIdItem")
	public final List<MessageIdItem> messageIdItem;

	public DelhistoryNotify(String command, Type type, List<MessageIdItem> messageIdItem) {
		this(command, type, messageIdItem, ByteString.EMPTY);
	}

	/**
	 * Stores an unmodifiable copy of messageIdItem, so later changes to the caller's list or a
	 * builder's list do not reach this message. Required fields are not checked here; only
	 * Builder.build enforces them.
	 */
	public DelhistoryNotify(String command, Type type, List<MessageIdItem> messageIdItem,
			ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		this.command = command;
		this.type = type;
		this.messageIdItem = com.squareup.wire.internal.Internal.immutableCopyOf("messageIdItem", messageIdItem);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.command = command;
		builder.type = type;
		// Gives the builder its own mutable copy, so adding items to the builder leaves this
		// message's list untouched.
		builder.messageIdItem = com.squareup.wire.internal.Internal.copyOf("messageIdItem", messageIdItem);
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof DelhistoryNotify)) return false;
		DelhistoryNotify o = (DelhistoryNotify) other;
		// Unknown fields take part in equality, so two messages with the same command, type and
		// items but different preserved unknown tags are not equal.
		return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
				&& com.squareup.wire.internal.Internal.equals(command, o.command)
				&& com.squareup.wire.internal.Internal.equals(type, o.type)
				&& com.squareup.wire.internal.Internal.equals(messageIdItem, o.messageIdItem);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Caches the result in the inherited hashCode field, where 0 means not yet computed. Each
		// field folds in as result * 37 + fieldHash. A hash that really comes out as 0 is
		// recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (command != null ? command.hashCode() : 0);
			result = result * 37 + (type != null ? type.hashCode() : 0);
			// A null list contributes 1 here, unlike the 0 used for the other null fields.
			result = result * 37 + (messageIdItem != null ? messageIdItem.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the whole encoded message as one byte array and ignores flags; CREATOR expects
		// exactly this layout.
		dest.writeByteArray(ADAPTER.encode(this));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (command != null) builder.append(", command=").append(command);
		if (type != null) builder.append(", type=").append(type);
		if (messageIdItem != null) builder.append(", messageIdItem=").append(messageIdItem);
		// Every appended field starts with ", ", so replacing the first two characters with the
		// class prefix removes the leading separator. For command DEL_HISTORY_MSG, type CHAT and
		// no items this gives DelhistoryNotify{command=DEL_HISTORY_MSG, type=CHAT,
		// messageIdItem=[]}. With every field null the builder is empty, the replace range is
		// clamped, and the result is DelhistoryNotify{}.
		return builder.replace(0, 2, "DelhistoryNotify{").append('}').toString();
	}

	/**
	 * The integer values 0 and 1 are what tag 2 carries on the wire. The lower-case names chat and
	 * groupchat form a separate text form, read by fromValue(String) and written by fromXmppValue.
	 */
	public enum Type implements WireEnum {
		/**
		 * 私聊
		 */
		CHAT(0), /**
		* 群聊
		*/
		GROUPCHAT(1);
		public static final com.squareup.wire.ProtoAdapter<Type> ADAPTER = ProtoAdapter
				.newEnumAdapter(Type.class);
		private final int value;

		Type(int value) {
			this.value = value;
		}

		/**
		 * Matches the text form ignoring case, so "GroupChat" yields GROUPCHAT. Any other string,
		 * including null, returns null rather than throwing.
		 */
		public static Type fromValue(String str) {
			if ("chat".equalsIgnoreCase(str)) {
				return CHAT;
			} else if ("groupchat".equalsIgnoreCase(str)) {
				return GROUPCHAT;
			}
			return null;
		}

		/**
		 * Maps a wire integer back to its constant and returns null, rather than throwing, for any
		 * value other than 0 or 1.
		 */
		public static Type fromValue(int value) {
			switch (value) {
				case 0:
					return CHAT;
				case 1:
					return GROUPCHAT;
			}

			return null;
		}

		/**
		 * Inverse of fromValue(String): 0 gives "chat", 1 gives "groupchat", and any other value
		 * gives null.
		 */
		public static String fromXmppValue(int value) {
			switch (value) {
				case 0:
					return "chat";
				case 1:
					return "groupchat";
			}

			return null;
		}

		@Override
		public int getValue() {
			return value;
		}

		/**
		 * Returns the text name for this constant, for example "groupchat" for GROUPCHAT. When
		 * fromXmppValue has no name for the value, it falls back to the decimal value as a string.
		 */
		public String getValueName() {
			String name = fromXmppValue(value);
			return name == null ? "" + value : name;
		}
	}

	/**
	 * Writes and reads DelhistoryNotify as a length-delimited message. encodedSize has to count
	 * exactly the bytes that encode writes, because that size becomes the length prefix when the
	 * message is nested.
	 */
	private static final class ProtoAdapter_DelhistoryNotify extends ProtoAdapter<DelhistoryNotify> {

		ProtoAdapter_DelhistoryNotify() {
			super(FieldEncoding.LENGTH_DELIMITED, DelhistoryNotify.class);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int encodedSize(DelhistoryNotify value) {
			// The two required fields are sized unconditionally. The repeated adapter sizes tag 3
			// once per item, and an empty list adds 0.
			return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command)
					+ DelhistoryNotify.Type.ADAPTER.encodedSizeWithTag(2, value.type)
					+ MessageIdItem.ADAPTER.asRepeated().encodedSizeWithTag(3, value.messageIdItem)
					+ value.unknownFields().size();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void encode(ProtoWriter writer, DelhistoryNotify value)
				throws IOException {
			// command and type are written without a null check; a message made through
			// Builder.build always has both. Unknown fields are written last, after the known
			// tags.
			ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
			DelhistoryNotify.Type.ADAPTER.encodeWithTag(writer, 2, value.type);
			if (value.messageIdItem != null)
				MessageIdItem.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.messageIdItem);
			writer.writeBytes(value.unknownFields());
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DelhistoryNotify decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			// The token from beginMessage must be handed back to endMessage once nextTag returns
			// -1 at the end of this message.
			long token = reader.beginMessage();
			int tag;
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
					case 1:
						// Fields may arrive in any order, and a repeated tag 1 overwrites the
						// earlier command.
						builder.command(ProtoAdapter.STRING.decode(reader));
						break;
					case 2:
						try {
							builder.type(Type.ADAPTER.decode(reader));
						} catch (com.squareup.wire.ProtoAdapter.EnumConstantNotFoundException e) {
							// An integer other than 0 or 1 is kept as an unknown varint under tag
							// 2, so re-encoding preserves it. type then stays null, so build
							// throws unless a later valid tag 2 arrives.
							builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
						}
						break;
					case 3:
						// Each tag 3 occurrence decodes one nested item and appends it, so three
						// occurrences give three items in arrival order.
						builder.messageIdItem.add(MessageIdItem.ADAPTER.decode(reader));
						break;
					default:
						// Unrecognised tags are read with their own wire encoding and stored as
						// unknown fields, which encode later writes back out unchanged.
						FieldEncoding fieldEncoding = reader.peekFieldEncoding();
						builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter()
								.decode(reader));
				}
			}
			reader.endMessage(token);
			// Input that lacks tag 1 or a valid tag 2 fails here, because build throws instead of
			// returning a partial message.
			return builder.build();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DelhistoryNotify redact(DelhistoryNotify value) {
			// Redacts each nested item through its own adapter and drops unknown fields. command
			// and type are kept because neither field is marked redacted.
			Builder builder = value.newBuilder();
			com.squareup.wire.internal.Internal.redactElements(builder.messageIdItem,
					MessageIdItem.ADAPTER);
			builder.clearUnknownFields();
			return builder.build();
		}
	}

	/**
	 * One entry naming a message to delete. None of the three strings is required, so any of them
	 * may be null and build never rejects an entry.
	 */
	public static final class MessageIdItem extends Message<MessageIdItem, MessageIdItem.Builder> implements Parcelable {

		public static final com.squareup.wire.ProtoAdapter<MessageIdItem> ADAPTER = new ProtoAdapter_MessageIdItem();
		/**
		 * Uses the same byte-array scheme as the outer CREATOR and pairs with this class's
		 * writeToParcel.
		 */
		public static final android.os.Parcelable.Creator<MessageIdItem> CREATOR = new Creator<MessageIdItem>() {

			@Override
			public MessageIdItem createFromParcel(android.os.Parcel source) {
				try {
					byte[] bytes = source.createByteArray();
					return ADAPTER.decode(bytes);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public MessageIdItem[] newArray(int size) {
				return new MessageIdItem[size];
			}
		};

		private static final long serialVersionUID = 0L;
		/**
		 * Empty-string constants; the builder and decoder leave absent fields null rather than
		 * using these values.
		 */
		public static final String DEFAULT_MSGFROM = "";
		public static final String DEFAULT_MSGID = "";
		public static final String DEFAULT_GROUPID = "";
		@WireField(
				tag = 1,
				adapter = "com.squareup.wire.ProtoAdapter#STRING"
		)
		@FieldSource(tag = 1, source = "msgId")
		public final String msgId;
		/**
		 * 发送者
		 */
		@WireField(
				tag = 2,
				adapter = "com.squareup.wire.ProtoAdapter#STRING"
		)
		@FieldSource(tag = 2, source = "msgFrom")
		public final String msgFrom;
		@WireField(
				tag = 3,
				adapter = "com.squareup.wire.ProtoAdapter#STRING"
		)
		@FieldSource(tag = 3, source = "groupId")
		public final String groupId;

		public MessageIdItem(String msgId, String msgFrom, String groupId) {
			this(msgId, msgFrom, groupId, ByteString.EMPTY);
		}

		public MessageIdItem(String msgId, String msgFrom, String groupId, ByteString unknownFields) {
			super(ADAPTER, unknownFields);
			this.msgId = msgId;
			this.msgFrom = msgFrom;
			this.groupId = groupId;
		}

		@Override
		public Builder newBuilder() {
			Builder builder = new Builder();
			builder.msgId = msgId;
			builder.msgFrom = msgFrom;
			builder.groupId = groupId;
			builder.addUnknownFields(unknownFields());
			return builder;
		}

		@Override
		public boolean equals(Object other) {
			if (other == this) return true;
			if (!(other instanceof MessageIdItem)) return false;
			MessageIdItem o = (MessageIdItem) other;
			return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
					&& com.squareup.wire.internal.Internal.equals(msgId, o.msgId)
					&& com.squareup.wire.internal.Internal.equals(msgFrom, o.msgFrom)
					&& com.squareup.wire.internal.Internal.equals(groupId, o.groupId);
		}

		@Override
		public int hashCode() {
			// Uses the same cached multiply-by-37 scheme as the outer hashCode, with each null
			// string contributing 0.
			int result = hashCode;
			if (result == 0) {
				result = unknownFields().hashCode();
				result = result * 37 + (msgId != null ? msgId.hashCode() : 0);
				result = result * 37 + (msgFrom != null ? msgFrom.hashCode() : 0);
				result = result * 37 + (groupId != null ? groupId.hashCode() : 0);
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
			if (msgId != null) builder.append(", msgId=").append(msgId);
			if (msgFrom != null) builder.append(", msgFrom=").append(msgFrom);
			if (groupId != null) builder.append(", groupId=").append(groupId);
			return builder.replace(0, 2, "MessageIdItem{").append('}').toString();
		}

		private static final class ProtoAdapter_MessageIdItem extends
				ProtoAdapter<MessageIdItem>
		{

			ProtoAdapter_MessageIdItem() {
				super(FieldEncoding.LENGTH_DELIMITED, DelhistoryNotify.MessageIdItem.class);
			}

			@Override
			public int encodedSize(MessageIdItem value) {
				// Each optional string is sized only when non-null, matching the null checks in
				// encode, so a null field takes no bytes.
				return (value.msgId != null ? ProtoAdapter.STRING
						.encodedSizeWithTag(1, value.msgId) : 0)
						+ (value.msgFrom != null ? ProtoAdapter.STRING
						.encodedSizeWithTag(2, value.msgFrom) : 0)
						+ (value.groupId != null ? ProtoAdapter.STRING
						.encodedSizeWithTag(3, value.groupId) : 0)
						+ value.unknownFields().size();
			}

			@Override
			public void encode(ProtoWriter writer, MessageIdItem value)
					throws IOException {
				if (value.msgId != null)
					ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msgId);
				if (value.msgFrom != null)
					ProtoAdapter.STRING.encodeWithTag(writer, 2, value.msgFrom);
				if (value.groupId != null)
					ProtoAdapter.STRING.encodeWithTag(writer, 3, value.groupId);
				writer.writeBytes(value.unknownFields());
			}

			@Override
			public MessageIdItem decode(ProtoReader reader) throws IOException {
				Builder builder = new Builder();
				long token = reader.beginMessage();
				int tag;
				while ((tag = reader.nextTag()) != -1) {
					switch (tag) {
						case 1:
							builder.msgId(ProtoAdapter.STRING.decode(reader));
							break;
						case 2:
							builder.msgFrom(ProtoAdapter.STRING.decode(reader));
							break;
						case 3:
							builder.groupId(ProtoAdapter.STRING.decode(reader));
							break;
						default:
							FieldEncoding fieldEncoding = reader.peekFieldEncoding();
							builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter()
									.decode(reader));
					}
				}
				reader.endMessage(token);
				return builder.build();
			}

			@Override
			public MessageIdItem redact(MessageIdItem value) {
				// Only unknown fields are dropped; all three strings are kept.
				Builder builder = value.newBuilder();
				builder.clearUnknownFields();
				return builder.build();
			}
		}

		public static final class Builder extends Message.Builder<MessageIdItem, Builder> {
			public String msgId;
			public String msgFrom;
			public String groupId;

			public Builder msgId(String msgId) {
				this.msgId = msgId;
				return this;
			}

			public Builder msgFrom(String msgFrom) {
				this.msgFrom = msgFrom;
				return this;
			}

			public Builder groupId(String groupId) {
				this.groupId = groupId;
				return this;
			}

			@Override
			public MessageIdItem build() {
				return new MessageIdItem(msgId, msgFrom, groupId, buildUnknownFields());
			}
		}
	}

	/**
	 * Builder for {@link DelhistoryNotify}.
	 */
	public static final class Builder
			extends
			Message.Builder<DelhistoryNotify, Builder>
	{
		public String command;
		public Type type;
		public List<MessageIdItem> messageIdItem;

		/**
		 * Starts with an empty mutable list so decode can append items directly to messageIdItem.
		 */
		public Builder() {
			messageIdItem = com.squareup.wire.internal.Internal.newMutableList();
		}

		/**
		 * 指令名
		 */
		public Builder command(String command) {
			this.command = command;
			return this;
		}

		/**
		 * 通知：私聊、群聊
		 */
		public Builder type(Type type) {
			this.type = type;
			return this;
		}

		/**
		 * Rejects null elements but keeps the given list itself rather than a copy. The message
		 * constructor takes its own copy at build time.
		 */
		public Builder messageIdItem(List<MessageIdItem> messageIdItem) {
			com.squareup.wire.internal.Internal.checkElementsNotNull(messageIdItem);
			this.messageIdItem = messageIdItem;
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public DelhistoryNotify build() {
			// The thrown exception names whichever of command and type are missing.
			if (command == null || type == null) {
				throw com.squareup.wire.internal.Internal.missingRequiredFields(command, "command", type, "type");
			}
			return new DelhistoryNotify(command, type, messageIdItem, buildUnknownFields());
		}
	}
}
