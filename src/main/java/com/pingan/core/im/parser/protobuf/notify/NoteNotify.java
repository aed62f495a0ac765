/*
 * Holds one notification message as an immutable protobuf value built on the Wire library. It has
 * five required fields (tags 1 to 5: a Command and four strings) and fifteen optional strings
 * (tags 6 to 20). Instances come from Builder.build(), which rejects a missing required field, or
 * from the constructors, which check nothing. The nested adapter turns instances into wire bytes
 * and back, and keeps tags it does not know as unknown fields so re-encoding does not drop them.
 * Android Parcel support reuses the same adapter, so a parcel carries exactly the protobuf
 * encoding.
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

public final class NoteNotify extends Message<NoteNotify,NoteNotify.Builder> implements Parcelable{

	private static final long serialVersionUID = 0L;
	
	/**
	 * Shared codec for this type. The constructor hands it to the Message base, and encoding,
	 * decoding, writeToParcel and the Parcel CREATOR all go through it.
	 */
	public static final ProtoAdapter<NoteNotify> ADAPTER = new ProtoAdapter_NoteNotify();
	/**
	 * Tag 1 is the only field that is not a string, and its values go through Command's own
	 * adapter. When decode meets a number with no matching constant, it keeps that number as an
	 * unknown field instead of setting this one.
	 */
	@WireField(tag = 1, adapter = "com.pingan.core.im.parser.protobuf.notify.Command#ADAPTER", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 1, source = "command")
	public final Command command;
	@WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 2, source = "content")
	public final String content;
	@WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 3, source = "createcst")
	public final String createcst;
	@WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 4, source = "msgtime")
	public final String msgtime;
	@WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
	@FieldSource(tag = 5, source = "msgType")
	public final String msgType;
	/**
	 * Tags 6 to 20 are optional, so each may be null. A null one is left out of encodedSize,
	 * encode and toString.
	 */
	@WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 6, source = "groupname")
	public final String groupname;
	@WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 7, source = "portrait")
	public final String portrait;
	@WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 8, source = "jid")
	public final String jid;
	@WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 9, source = "name")
	public final String usersname;
	@WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 10, source = "mobilephone")
	public final String mobilephone;
	@WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 11, source = "albumurl")
	public final String albumurl;
	@WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 12, source = "heartid")
	public final String heartid;
	@WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 13, source = "region")
	public final String region;
	@WireField(tag = 14, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 14, source = "signature")
	public final String signature;
	@WireField(tag = 15, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 15, source = "sex")
	public final String sex;
	@WireField(tag = 16, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 16, source = "ownerJid")
	public final String ownerJid;
	@WireField(tag = 17, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 17, source = "leavejid")
	public final String leavejid;
	@WireField(tag = 18, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 18, source = "newroomname")
	public final String newroomname;
	@WireField(tag = 19, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 19, source = "updatedby")
	public final String updatedby;
	@WireField(tag = 20, adapter = "com.squareup.wire.ProtoAdapter#STRING")
	@FieldSource(tag = 20, source = "newalbumurl")
	public final String newalbumurl;

	/**
	 * build() does not fill in these values. An optional field left unset stays null, and a
	 * required one left unset makes build() throw.
	 */
	public static final Command DEFAULT_COMMAND  = Command.JOIN_ROOM;
	public static final String DEFAULT_CONTENT  = "";
	public static final String DEFAULT_CREATECST  = "";
	public static final String DEFAULT_MSGTIME  = "";
	public static final String DEFAULT_MSGTYPE  = "";
	public static final String DEFAULT_GROUPNAME  = "";
	public static final String DEFAULT_PORTRAIT = "";
	public static final String DEFAULT_JID  = "";
	public static final String DEFAULT_USERSNAME  = "";
	public static final String DEFAULT_MOBILEPHONE  = "";
	public static final String DEFAULT_ALBUMURL  = "";
	public static final String DEFAULT_HEARTID  = "";
	public static final String DEFAULT_REGION  = "";
	public static final String DEFAULT_SIGNATURE  = "";
	public static final String DEFAULT_SEX  = "";
	public static final String DEFAULT_OWNERJID  = "";
	public static final String DEFAULT_LEAVEJID  = "";
	public static final String DEFAULT_NEWROOMNAME  = "";
	public static final String DEFAULT_UPDATEDBY  = "";
	public static final String DEFAULT_NEWALBUMURL  = "";
	
	/**
	 * Convenience form for new messages: it passes ByteString.EMPTY, so the instance carries no
	 * unknown fields.
	 */
	public NoteNotify(Command command, String content,
			String createcst, String msgtime, String msgType,
			String groupname, String portrait, String jid, String usersname,
			String mobilephone, String albumurl, String heartid, String region, 
			String signature, String sex, String ownerJid,
			String leavejid, String newroomname, String updatedby, String newalbumurl) {
		this(command,content,createcst,msgtime,msgType,groupname,portrait,jid,usersname,mobilephone,
				albumurl,heartid,region,signature,sex,ownerJid,leavejid,newroomname,updatedby,
				newalbumurl,ByteString.EMPTY);
	}
	
	/**
	 * Stores every value as given, with no null check. Only Builder.build() checks the required
	 * fields before reaching here.
	 */
	public NoteNotify(Command command, String content,
			String createcst, String msgtime, String msgType,
			String groupname, String portrait, String jid, String usersname,
			String mobilephone, String albumurl, String heartid, String region, 
			String signature, String sex, String ownerJid,
			String leavejid, String newroomname, String updatedby, String newalbumurl, ByteString unknownFields) {
		// The base class keeps the adapter and the unknown-field bytes, which encode, equals,
		// hashCode and newBuilder read back through unknownFields().
		super(ADAPTER, unknownFields);
		this.command = command;
		this.content = content;
		this.createcst = createcst;
		this.msgtime = msgtime;
		this.msgType = msgType;
		this.groupname = groupname;
		this.portrait = portrait;
		this.jid = jid;
		this.usersname = usersname;
		this.mobilephone = mobilephone;
		this.albumurl = albumurl;
		this.heartid = heartid;
		this.region = region;
		this.signature = signature;
		this.sex = sex;
		this.ownerJid = ownerJid;
		this.leavejid = leavejid;
		this.newroomname = newroomname;
		this.updatedby = updatedby;
		this.newalbumurl = newalbumurl;
	}


	/**
	 * Copies all twenty fields and the unknown fields into a fresh Builder, so build() on an
	 * unchanged copy yields an equal message. redact relies on this copy and then strips the
	 * unknown part.
	 */
	public Builder newBuilder() {
		Builder builder = new Builder();
		builder.command = this.command;
		builder.content = this.content;
		builder.createcst = this.createcst;
		builder.msgtime = this.msgtime;
		builder.msgType = this.msgType;
		builder.groupname = this.groupname;
		builder.portrait = this.portrait;
		builder.jid = this.jid;
		builder.usersname = this.usersname;
		builder.mobilephone = this.mobilephone;
		builder.albumurl = this.albumurl;
		builder.heartid = this.heartid;
		builder.region = this.region;
		builder.signature = this.signature;
		builder.sex = this.sex;
		builder.ownerJid = this.ownerJid;
		builder.leavejid = this.leavejid;
		builder.newroomname = this.newroomname;
		builder.updatedby = this.updatedby;
		builder.newalbumurl = this.newalbumurl;
		builder.addUnknownFields(unknownFields());
		return builder;
	}


	/**
	 * Field-by-field equality that uses the null-safe Internal.equals, so two nulls in the same
	 * field count as a match.
	 */
	public boolean equals(Object other) {
		if (other == this)
			return true;
		
		if (!(other instanceof NoteNotify))
			return false;
		
		NoteNotify notify = (NoteNotify)other;
		// Unknown fields are compared first. Two messages with the same known fields but different
		// retained unknown bytes are therefore not equal.
		return (com.squareup.wire.internal.Internal.equals(unknownFields(), notify.unknownFields()))
				&& (com.squareup.wire.internal.Internal.equals(this.command, notify.command))
				&& (com.squareup.wire.internal.Internal.equals(this.content, notify.content))
				&& (com.squareup.wire.internal.Internal.equals(this.createcst, notify.createcst))
				&& (com.squareup.wire.internal.Internal.equals(this.msgtime, notify.msgtime))
				&& (com.squareup.wire.internal.Internal.equals(this.msgType, notify.msgType))
				&& (com.squareup.wire.internal.Internal.equals(this.groupname, notify.groupname))
				&& (com.squareup.wire.internal.Internal.equals(this.portrait, notify.portrait))
				&& (com.squareup.wire.internal.Internal.equals(this.jid, notify.jid))
				&& (com.squareup.wire.internal.Internal.equals(this.usersname, notify.usersname))
				&& (com.squareup.wire.internal.Internal.equals(this.mobilephone, notify.mobilephone))
				&& (com.squareup.wire.internal.Internal.equals(this.albumurl, notify.albumurl))
				&& (com.squareup.wire.internal.Internal.equals(this.heartid, notify.heartid))
				&& (com.squareup.wire.internal.Internal.equals(this.region, notify.region))
				&& (com.squareup.wire.internal.Internal.equals(this.signature, notify.signature))
				&& (com.squareup.wire.internal.Internal.equals(this.sex, notify.sex))
				&& (com.squareup.wire.internal.Internal.equals(this.ownerJid, notify.ownerJid))
				&& (com.squareup.wire.internal.Internal.equals(this.leavejid, notify.leavejid))
				&& (com.squareup.wire.internal.Internal.equals(this.newroomname, notify.newroomname))
				&& (com.squareup.wire.internal.Internal.equals(this.updatedby, notify.updatedby))
				&& (com.squareup.wire.internal.Internal.equals(this.newalbumurl, notify.newalbumurl));
	}
	/**
	 * Caches the result in the base class's hashCode field, where 0 means not yet computed. A
	 * message whose combined hash is truly 0 therefore recomputes it on every call. The mix covers
	 * the same values as equals, which keeps the two consistent.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			// Starts from the unknown-field hash u. For each field in tag order it multiplies by
			// 37 and adds that field's hash, or 0 for null. For example, with command hash c and
			// all strings null, the result is u*37^20 + c*37^19, wrapping as int arithmetic does
			// on overflow.
			result = (((((((((((((((((((unknownFields().hashCode() * 37 + (this.command != null ? this.command
					.hashCode() : 0))
					* 37 + (this.content != null ? this.content.hashCode() : 0))
					* 37 + (this.createcst != null ? this.createcst.hashCode(): 0))
					* 37 + (this.msgtime != null ? this.msgtime.hashCode() : 0))
					* 37 + (this.msgType != null ? this.msgType.hashCode() : 0))
					* 37 + (this.groupname != null ? this.groupname.hashCode() : 0))
					* 37 + (this.portrait != null ? this.portrait.hashCode() : 0))
					* 37 + (this.jid != null ? this.jid.hashCode() : 0))
					* 37 + (this.usersname != null ? this.usersname.hashCode() : 0))
					* 37 + (this.mobilephone != null ? this.mobilephone.hashCode() : 0))
					* 37 + (this.albumurl != null ? this.albumurl.hashCode() : 0))
					* 37 + (this.heartid != null ? this.heartid.hashCode() : 0))
					* 37 + (this.region != null ? this.region.hashCode() : 0))
					* 37 + (this.signature != null ? this.signature.hashCode() : 0))
					* 37 + (this.sex != null ? this.sex.hashCode() : 0))
					* 37 + (this.ownerJid != null ? this.ownerJid.hashCode() : 0))
					* 37 + (this.leavejid != null ? this.leavejid.hashCode() : 0))
					* 37 + (this.newroomname != null ? this.newroomname.hashCode() : 0))
					* 37 + (this.updatedby != null ? this.updatedby.hashCode() : 0))
					* 37 + (this.newalbumurl != null ? this.newalbumurl.hashCode() : 0);
			this.hashCode = result;
		}
		return result;
	}
	
	
	/**
	 * Wire codec for this type, with every message length-delimited. encodedSize must agree byte
	 * for byte with what encode writes. decode rebuilds through Builder, so the required-field
	 * check also applies to received data.
	 */
	private static final class ProtoAdapter_NoteNotify extends ProtoAdapter<NoteNotify> {
		ProtoAdapter_NoteNotify() {
			super(FieldEncoding.LENGTH_DELIMITED, NoteNotify.class);
		}
		
		public int encodedSize(NoteNotify notify) {
			// Required tags 1 to 5 are sized without a null test, while optional tags 6 to 20 add
			// 0 when null, matching the conditions in encode. The raw unknown bytes add their
			// length as is, because encode writes them back verbatim.
			return
					Command.ADAPTER.encodedSizeWithTag(1, notify.command) + 
					ProtoAdapter.STRING.encodedSizeWithTag(2, notify.content) +
					ProtoAdapter.STRING.encodedSizeWithTag(3, notify.createcst) +
					ProtoAdapter.STRING.encodedSizeWithTag(4, notify.msgtime) +
					ProtoAdapter.STRING.encodedSizeWithTag(5, notify.msgType) +
					(notify.groupname != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, notify.groupname):0) +
					(notify.portrait != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, notify.portrait):0) +
					(notify.jid != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, notify.jid):0) +
					(notify.usersname != null ? ProtoAdapter.STRING.encodedSizeWithTag(9,notify.usersname):0) + 
					(notify.mobilephone != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, notify.mobilephone):0) +
					(notify.albumurl != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, notify.albumurl):0) +
					(notify.heartid != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, notify.heartid):0) +
					(notify.region != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, notify.region):0) +
					(notify.signature != null ? ProtoAdapter.STRING.encodedSizeWithTag(14, notify.signature):0) +
					(notify.sex != null ? ProtoAdapter.STRING.encodedSizeWithTag(15, notify.sex):0) +
					(notify.ownerJid != null ? ProtoAdapter.STRING.encodedSizeWithTag(16, notify.ownerJid):0) +
					(notify.leavejid != null ? ProtoAdapter.STRING.encodedSizeWithTag(17, notify.leavejid):0) +
					(notify.newroomname != null ? ProtoAdapter.STRING.encodedSizeWithTag(18, notify.newroomname):0) +
					(notify.updatedby != null ? ProtoAdapter.STRING.encodedSizeWithTag(19, notify.updatedby):0) +
					(notify.newalbumurl != null ? ProtoAdapter.STRING.encodedSizeWithTag(20, notify.newalbumurl):0) +
					notify.unknownFields().size();
		}

		
		public void encode(ProtoWriter writer, NoteNotify notify)
				throws IOException {
			// Writes in tag order 1 to 20 and then the retained unknown bytes. Any change to which
			// fields are skipped here must also be made in encodedSize, or the length prefix will
			// not match the bytes written.
			Command.ADAPTER.encodeWithTag(writer, 1, notify.command);
			ProtoAdapter.STRING.encodeWithTag(writer, 2,notify.content);
			ProtoAdapter.STRING.encodeWithTag(writer, 3,notify.createcst);
			ProtoAdapter.STRING.encodeWithTag(writer, 4,notify.msgtime);
			ProtoAdapter.STRING.encodeWithTag(writer, 5,notify.msgType);
			if(notify.groupname != null)ProtoAdapter.STRING.encodeWithTag(writer, 6,notify.groupname);
			if(notify.portrait != null)ProtoAdapter.STRING.encodeWithTag(writer, 7,notify.portrait);
			if(notify.jid != null)ProtoAdapter.STRING.encodeWithTag(writer, 8,notify.jid);
			if(notify.usersname != null)ProtoAdapter.STRING.encodeWithTag(writer, 9,notify.usersname);
			if(notify.mobilephone != null)ProtoAdapter.STRING.encodeWithTag(writer, 10,notify.mobilephone);
			if(notify.albumurl != null)ProtoAdapter.STRING.encodeWithTag(writer, 11,notify.albumurl);
			if(notify.heartid != null)ProtoAdapter.STRING.encodeWithTag(writer, 12,notify.heartid);
			if(notify.region != null)ProtoAdapter.STRING.encodeWithTag(writer, 13,notify.region);
			if(notify.signature != null)ProtoAdapter.STRING.encodeWithTag(writer, 14,notify.signature);
			if(notify.sex != null)ProtoAdapter.STRING.encodeWithTag(writer, 15,notify.sex);
			if(notify.ownerJid != null)ProtoAdapter.STRING.encodeWithTag(writer, 16,notify.ownerJid);
			if(notify.leavejid != null)ProtoAdapter.STRING.encodeWithTag(writer, 17,notify.leavejid);
			if(notify.newroomname != null)ProtoAdapter.STRING.encodeWithTag(writer, 18,notify.newroomname);
			if(notify.updatedby != null)ProtoAdapter.STRING.encodeWithTag(writer, 19,notify.updatedby);
			if(notify.newalbumurl != null)ProtoAdapter.STRING.encodeWithTag(writer, 20,notify.newalbumurl);
			// Unknown fields were stored already tagged and encoded, so they are appended raw with
			// no tag of their own.
			writer.writeBytes(notify.unknownFields());
		}
		
		/**
		 * Accepts fields in whatever order they arrive, because each one is routed by its tag into
		 * a fresh Builder.
		 */
		public NoteNotify decode(ProtoReader reader)
				throws IOException {
			NoteNotify.Builder builder = new NoteNotify.Builder();
			// The token marks the bounds of this nested message. endMessage below must be given
			// the same token after the loop.
			long token = reader.beginMessage();
			while(true){
				int tag = reader.nextTag();
				// nextTag returns -1 once this message's bytes are used up, and that is the only
				// way out of the loop.
				if(tag == -1){
					break;
				}
				// A tag that appears twice overwrites the builder's earlier value, so the last
				// occurrence wins.
				switch (tag) {
				case 1:
					try {
						builder.command(Command.ADAPTER
								.decode(reader));
					} catch (ProtoAdapter.EnumConstantNotFoundException e) {
						// An enum number with no Command constant is kept as a varint unknown
						// field, which leaves command unset. build() then throws for the missing
						// required field, unless a valid tag 1 also appears in the input.
						builder.addUnknownField(tag, FieldEncoding.VARINT,
								Long.valueOf(e.value));
					}
					break;
				case 2:
					builder.content(ProtoAdapter.STRING
							.decode(reader));
					break;
				case 3:
					builder.createcst(ProtoAdapter.STRING.decode(reader));
					break;
				case 4:
					builder.msgtime(ProtoAdapter.STRING.decode(reader));
					break;
				case 5:
					builder.msgType(ProtoAdapter.STRING.decode(reader));
					break;
				case 6:
					builder.groupname(ProtoAdapter.STRING.decode(reader));
					break;
				case 7:
					builder.portrait(ProtoAdapter.STRING.decode(reader));
					break;
				case 8:
					builder.jid(ProtoAdapter.STRING.decode(reader));
					break;
				case 9:
					builder.usersname(ProtoAdapter.STRING.decode(reader));
					break;
				case 10:
					builder.mobilephone(ProtoAdapter.STRING.decode(reader));
					break;
				case 11:
					builder.albumurl(ProtoAdapter.STRING.decode(reader));
					break;
				case 12:
					builder.heartid(ProtoAdapter.STRING.decode(reader));
					break;
				case 13:
					builder.region(ProtoAdapter.STRING.decode(reader));
					break;
				case 14:
					builder.signature(ProtoAdapter.STRING.decode(reader));
					break;
				case 15:
					builder.sex(ProtoAdapter.STRING.decode(reader));
					break;
				case 16:
					builder.ownerJid(ProtoAdapter.STRING.decode(reader));
					break;
				case 17:
					builder.leavejid(ProtoAdapter.STRING.decode(reader));
					break;
				case 18:
					builder.newroomname(ProtoAdapter.STRING.decode(reader));
					break;
				case 19:
					builder.updatedby(ProtoAdapter.STRING.decode(reader));
					break;
				case 20:
					builder.newalbumurl(ProtoAdapter.STRING.decode(reader));
					break;
				default:
					// Any other tag is read with the raw adapter for its wire type and kept.
					// Re-encoding this message then writes it back after the known fields.
					FieldEncoding encoding = reader.peekFieldEncoding();
					builder.addUnknownField(tag, encoding,
							encoding.rawProtoAdapter().decode(reader));
					break;
				}
			}
			reader.endMessage(token);
			// Throws if any of tags 1 to 5 never arrived. Decoding bytes that lack them fails here
			// instead of producing a message with null required fields.
			return builder.build();
		}
		
		
		/**
		 * No field is treated as sensitive. Redaction keeps all twenty known values and drops only
		 * the unknown fields.
		 */
		@Override
		public NoteNotify redact(NoteNotify notify) {
			NoteNotify.Builder builder = notify.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}
	}
	
	/**
	 * The parcel carries a single byte array holding the full protobuf encoding, and flags are not
	 * consulted.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByteArray(ADAPTER.encode(this));
	}
	
	/**
	 * Returns 0 because the parcel holds only a byte array, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads back the byte array written by writeToParcel and decodes it, so both sides must keep
	 * this one-array layout.
	 */
	public static final Creator<NoteNotify> CREATOR = new Creator<NoteNotify>() {
		@Override
		public NoteNotify createFromParcel(Parcel in) {
			try {
				byte[] bytes = in.createByteArray();
				// A missing required field makes build() throw during decode. That error is
				// unchecked, so it passes through without the wrapping below.
				return ADAPTER.decode(bytes);
			} catch (IOException e) {
				// decode declares IOException for malformed bytes. It is rethrown unchecked
				// because createFromParcel cannot throw checked exceptions.
				throw new RuntimeException(e);
			}
		}

		@Override
		public NoteNotify[] newArray(int size) {
			// Required by Parcelable.Creator for typed arrays, and every slot starts null.
			return new NoteNotify[size];
		}
	};
	
	
	/**
	 * Each non-null field adds ", name=value", and the leading ", " of the first entry is then
	 * replaced by the prefix. With only command X and content "hi" set, ", command=X, content=hi"
	 * becomes "NoteNotify{command=X, content=hi}". With every field null the buffer is empty,
	 * replace clamps its end to 0, and the result is "NoteNotify{}".
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (this.command != null)
			builder.append(", command=").append(this.command);
		if (this.content != null)
			builder.append(", content=").append(this.content);
		if (this.createcst != null)
			builder.append(", createcst=").append(this.createcst);
		if (this.msgtime != null)
			builder.append(", msgtime=").append(this.msgtime);
		if (this.msgType != null)
			builder.append(", msgType=").append(this.msgType);
		if (this.groupname != null)
			builder.append(", groupname=").append(this.groupname);
		if (this.portrait != null)
			builder.append(", portrait=").append(this.portrait);
		if (this.jid != null)
			builder.append(", jid=").append(this.jid);
		if (this.usersname != null)
			builder.append(", usersname=").append(this.usersname);	
		if (this.mobilephone != null)
			builder.append(", mobilephone=").append(this.mobilephone);
		if (this.albumurl != null)
			builder.append(", albumurl=").append(this.albumurl);
		if (this.heartid != null)
			builder.append(", heartid=").append(this.heartid);
		if (this.region != null)
			builder.append(", region=").append(this.region);
		if (this.signature != null)
			builder.append(", signature=").append(this.signature);
		if (this.sex != null)
			builder.append(", sex=").append(this.sex);
		if (this.ownerJid != null)
			builder.append(", ownerJid=").append(this.ownerJid);
		if (this.leavejid != null)
			builder.append(", leavejid=").append(this.leavejid);
		if (this.newroomname != null)
			builder.append(", newroomname=").append(this.newroomname);
		if (this.updatedby != null)
			builder.append(", updatedby=").append(this.updatedby);
		if (this.newalbumurl != null)
			builder.append(", newalbumurl=").append(this.newalbumurl);
		return builder.replace(0, 2, "NoteNotify{").append('}').toString();
	}


	/**
	 * Mutable holder for building a NoteNotify. Its fields are public, each setter returns this
	 * for chaining, and nothing is validated until build().
	 */
	public static final class Builder extends Message.Builder<NoteNotify,Builder>{
		
		/**
		 * All fields start null. decode fills them through the setters, and newBuilder assigns
		 * them directly.
		 */
		public Command command;
		public String content;
		public String createcst;
		public String msgtime;
		public String msgType;
		public String groupname;
		public String portrait;
		public String jid;
		public String usersname;
		public String mobilephone;
		public String albumurl;
		public String heartid;
		public String region;
		public String signature;
		public String sex;
		public String ownerJid;
		public String leavejid;
		public String newroomname;
		public String updatedby;
		public String newalbumurl;

		/**
		 * Setters accept null, which clears a field. For tags 1 to 5, that makes a later build()
		 * throw.
		 */
		public Builder command(Command command) {
			this.command = command;
			return this;
		}

		public Builder content(String content) {
			this.content = content;
			return this;
		}
		public Builder createcst(String createcst) {
			this.createcst = createcst;
			return this;
		}
		public Builder msgtime(String msgtime) {
			this.msgtime = msgtime;
			return this;
		}
		public Builder msgType(String msgType) {
			this.msgType = msgType;
			return this;
		}
		public Builder groupname(String groupname) {
			this.groupname = groupname;
			return this;
		}
		public Builder portrait(String portrait) {
			this.portrait = portrait;
			return this;
		}
		public Builder jid(String jid) {
			this.jid = jid;
			return this;
		}
		public Builder usersname(String usersname) {
			this.usersname = usersname;
			return this;
		}
		public Builder mobilephone(String mobilephone) {
			this.mobilephone = mobilephone;
			return this;
		}
		public Builder albumurl(String albumurl) {
			this.albumurl = albumurl;
			return this;
		}
		public Builder heartid(String heartid) {
			this.heartid = heartid;
			return this;
		}
		public Builder region(String region) {
			this.region = region;
			return this;
		}
		public Builder signature(String signature) {
			this.signature = signature;
			return this;
		}
		public Builder sex(String sex) {
			this.sex = sex;
			return this;
		}
		public Builder ownerJid(String ownerJid) {
			this.ownerJid = ownerJid;
			return this;
		}
		public Builder leavejid(String leavejid) {
			this.leavejid = leavejid;
			return this;
		}
		public Builder newroomname(String newroomname) {
			this.newroomname = newroomname;
			return this;
		}
		public Builder updatedby(String updatedby) {
			this.updatedby = updatedby;
			return this;
		}
		public Builder newalbumurl(String newalbumurl) {
			this.newalbumurl = newalbumurl;
			return this;
		}

		/**
		 * Checks the five required fields together and passes them as value and name pairs, so the
		 * error can name each one still null. Optional fields and any added unknown fields pass
		 * through unchecked.
		 */
		public NoteNotify build() {
			if ((this.command == null) || (this.content == null) || (this.createcst == null) || (this.msgtime == null) || (this.msgType == null))
				throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{
						this.command, "command", this.content, "content",
						this.createcst, "createcst", this.msgtime, "msgtime", 
						this.msgType, "msgType"});
			// Argument order must match the constructor's tag order 1 to 20, and the unknown
			// fields collected by addUnknownField or addUnknownFields come last.
			return new NoteNotify(this.command, this.content,
					this.createcst, this.msgtime, this.msgType, this.groupname, this.portrait, 
					this.jid, this.usersname, this.mobilephone, this.albumurl, this.heartid,
					this.region, this.signature, this.sex, this.ownerJid, this.leavejid,
					this.newroomname, this.updatedby, this.newalbumurl, buildUnknownFields());
		}

	}

}
