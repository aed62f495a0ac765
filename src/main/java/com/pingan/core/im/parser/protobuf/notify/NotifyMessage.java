/*
 * Holds one notification as an immutable Wire protobuf message and lets Android components pass it
 * around through Parcelable. Instances come from Builder, whose build() insists on msg_id, or from
 * the nested adapter, which reads tags into a Builder and then calls build(). The same adapter
 * sizes, encodes and redacts messages, and the Parcel methods reuse it by writing and reading the
 * whole encoded byte array. Besides msg_id, type and the two Jid fields, each field holds an
 * object of its own type, coded through that type's ADAPTER under its own tag. Unrecognized tags
 * are kept as unknown fields, so they survive a decode and re-encode.
 */
package com.pingan.core.im.parser.protobuf.notify;

import android.os.Parcel;
import android.os.Parcelable;

import com.pingan.core.im.parser.protobuf.common.Jid;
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

/**
 * Every field is final and set once in the constructor, so an instance can't change after it is
 * built; to alter one, call newBuilder(), change the copy and build again. The hash is cached
 * lazily in the inherited hashCode field.
 */
public final class NotifyMessage extends Message<NotifyMessage, NotifyMessage.Builder> implements Parcelable {
    /**
     * build() does not apply this default or DEFAULT_TYPE, so a builder with no type produces a
     * message whose type is null, not NORMAL.
     */
    public static final String DEFAULT_MSG_ID = "";
    private static final long serialVersionUID = 0L;
    /**
     * Shared codec used by decoding, encoding, redaction and the Parcel round trip. It is declared
     * before CREATOR, but CREATOR only reaches it when a parcel is read, by which time static
     * setup has finished.
     */
    public static final ProtoAdapter<NotifyMessage> ADAPTER = new ProtoAdapter_NotifyMessage();
    public static final Type DEFAULT_TYPE = Type.NORMAL;
        /**
         * Parcel form is just the protobuf bytes: writeToParcel writes ADAPTER.encode(this) as one
         * byte array, and createFromParcel reads that array back and decodes it. If either side
         * changes, the other must change with it.
         */
        public static final Parcelable.Creator<NotifyMessage> CREATOR =new Parcelable.Creator<NotifyMessage>(){

                @Override
                public NotifyMessage createFromParcel(Parcel source) {
                        try {
                                // createByteArray must match the writeByteArray call in
                                // writeToParcel. A parcel holding bytes without tag 1 fails here,
                                // because decode ends in build(), which rejects a missing msg_id.
                                return ADAPTER.decode(source.createByteArray());
                        } catch (IOException e) {
                                // Creator methods can't throw checked exceptions, so a decode
                                // failure reaches the caller unchecked, wrapping the IOException.
                                throw new RuntimeException(e);
                        }
                }

                @Override
                public NotifyMessage[] newArray(int size) {
                        return new NotifyMessage[size];
                }
        };

    /**
     * The only required field: build() refuses to create a message without it, and the adapter
     * always writes it as tag 1. All other fields are optional and are written only when non-null.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    @FieldSource(tag = 1, source = "setPacketID#METHOD")
    public final String msg_id;

    /**
     * If the wire carries a number that Type has no constant for, decode leaves this null and
     * keeps the raw number among the unknown fields.
     */
    @WireField(tag = 2, adapter = "com.pingan.core.im.parser.protobuf.notify.NotifyMessage$Type#ADAPTER")
    @FieldSource(tag = 2, source = "type#ATTRIBUTE")
    public final Type type;

    /**
     * from_jid and to_jid share the Jid adapter and differ only by tag, 3 versus 4. Swapping the
     * tags would silently swap sender and recipient on the wire.
     */
    @WireField(tag = 3, adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER")
    @FieldSource(tag = 3, source = "from#ATTRIBUTE")
    public final Jid from_jid;

    @WireField(tag = 4, adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER")
    @FieldSource(tag = 4, source = "to#ATTRIBUTE")
    public final Jid to_jid;

    /**
     * From here on, each payload field has its own type and tag. Tags 1 to 19 and 300 are all
     * distinct, and decode dispatches on the tag alone.
     */
    @WireField(tag = 5, adapter = "com.pingan.core.im.parser.protobuf.notify.FriendscircleNotify#ADAPTER")
    @FieldSource(tag = 5, source = "friendscircle$paic:msg:friendscircle")
    public final FriendscircleNotify friendscircle_notify;

    @WireField(tag = 6, adapter = "com.pingan.core.im.parser.protobuf.notify.PhonecontactNotify#ADAPTER")
    @FieldSource(tag = 6, source = "notify$paic:msg:phonecontact")
    public final PhonecontactNotify phonecontact_notify;

    @WireField(tag = 7, adapter = "com.pingan.core.im.parser.protobuf.notify.NoteNotify#ADAPTER")
    @FieldSource(tag = 7, source = "notify$paic:msg:note")
    public final NoteNotify note_notify;

    @WireField(tag = 8, adapter = "com.pingan.core.im.parser.protobuf.notify.RosterPhoneNotify#ADAPTER")
    @FieldSource(tag = 8, source = "notify$paic:msg:roster:phonenotify")
    public final RosterPhoneNotify rosterPhone_notify;

    @WireField(tag = 9, adapter = "com.pingan.core.im.parser.protobuf.notify.ClearNotify#ADAPTER")
    @FieldSource(tag = 9, source = "notify$paic:msg:clear")
    public final ClearNotify clear_notify;

    @WireField(tag = 10, adapter = "com.pingan.core.im.parser.protobuf.notify.RecallhistoryNotify#ADAPTER")
    @FieldSource(tag = 10, source = "notify$paic:msg:recallhistory")
    public final RecallhistoryNotify recallhistory_notify;

    @WireField(tag = 11, adapter = "com.pingan.core.im.parser.protobuf.notify.DelhistoryNotify#ADAPTER")
    @FieldSource(tag = 11, source = "notify$paic:msg:delhistory")
    public final DelhistoryNotify delhistory_notify;

    @WireField(tag = 12, adapter = "com.pingan.core.im.parser.protobuf.notify.SystemversionNotify#ADAPTER")
    @FieldSource(tag = 12, source = "notify$paic:msg:systemversion")
    public final SystemversionNotify systemversion_notify;

    @WireField(tag = 13, adapter = "com.pingan.core.im.parser.protobuf.notify.OrderNotify#ADAPTER")
    @FieldSource(tag = 13, source = "notify$paic:msg:order")
    public final OrderNotify order_notify;

    @WireField(tag = 14, adapter = "com.pingan.core.im.parser.protobuf.notify.RosterChatNotify#ADAPTER")
    @FieldSource(tag = 14, source = "notify$paic:msg:roster:chat")
    public final RosterChatNotify rosterchat_notify;

    @WireField(tag = 15, adapter = "com.pingan.core.im.parser.protobuf.notify.RosterNotify#ADAPTER")
    @FieldSource(tag = 15, source = "notify$paic:msg:roster")
    public final RosterNotify roster_notify;

    @WireField(tag = 16, adapter = "com.pingan.core.im.parser.protobuf.notify.PanoticeNotify#ADAPTER")
    @FieldSource(tag = 16, source = "notify$paic:msg:panotice")
    public final PanoticeNotify panotice_notify;

    @WireField(tag = 17, adapter = "com.pingan.core.im.parser.protobuf.notify.UpdateNotify#ADAPTER")
    @FieldSource(tag = 17, source = "notify$paic:msg:update")
    public final UpdateNotify update_notify;

    @WireField(tag = 18, adapter = "com.pingan.core.im.parser.protobuf.notify.MultiDeviceSyncNotify#ADAPTER")
    @FieldSource(tag = 18, source = "notify$peimc:multidevice:sync")
    public final MultiDeviceSyncNotify multidevicesync_notify;

    /**
     * Declared ahead of tag 19 in this class, but protobuf fields need no ascending order, and
     * decode matches by number. Tag 300 needs a two-byte key: 300 shifted left by 3 bits, with
     * wire type 2, is 2402, which is at least 128 and below 16384.
     */
    @WireField(tag = 300, adapter = "com.pingan.core.im.parser.protobuf.notify.PushNotify#ADAPTER")
    @FieldSource(tag = 300, source = "notify$paic:msg:push")
    public final PushNotify push_notify;
    /**
     * Added after push_notify everywhere in this class: in the constructors, the builder, equals,
     * hashCode, toString and the adapter. Any new field must be threaded through all of these
     * places the same way.
     */
    @WireField(tag = 19, adapter = "com.pingan.core.im.parser.protobuf.notify.FullDoseSyncNotify#ADAPTER")
    @FieldSource(tag = 19, source = "notify$peimc:fulldose:sync")
    public final FullDoseSyncNotify fulldosesync_notify;

    /**
     * Convenience form for callers with no unknown fields to carry: it passes ByteString.EMPTY, so
     * unknownFields() is empty and adds nothing to encodedSize or encode.
     */
    public NotifyMessage(final String msg_id, final Type type, final Jid from_jid, final Jid to_jid, final FriendscircleNotify friendscircle_notify, final PhonecontactNotify phonecontact_notify, final NoteNotify note_notify, final RosterPhoneNotify rosterPhone_notify, final ClearNotify clear_notify, final RecallhistoryNotify recallhistory_notify, final DelhistoryNotify delhistory_notify, final SystemversionNotify systemversion_notify, final OrderNotify order_notify, final RosterChatNotify rosterchat_notify, final RosterNotify roster_notify, final PanoticeNotify panotice_notify, final UpdateNotify update_notify, final MultiDeviceSyncNotify multidevicesync_notify, final PushNotify push_notify, final FullDoseSyncNotify fulldosesync_notify) {
        this(msg_id, type, from_jid, to_jid, friendscircle_notify, phonecontact_notify, note_notify, rosterPhone_notify, clear_notify, recallhistory_notify, delhistory_notify, systemversion_notify, order_notify, rosterchat_notify, roster_notify, panotice_notify, update_notify, multidevicesync_notify, push_notify, fulldosesync_notify, ByteString.EMPTY);
    }

    /**
     * Full constructor used by build(). Its byteString argument becomes the unknown-field bytes
     * that encode later writes after the known fields.
     */
    public NotifyMessage(final String msg_id, final Type type, final Jid from_jid, final Jid to_jid, final FriendscircleNotify friendscircle_notify, final PhonecontactNotify phonecontact_notify, final NoteNotify note_notify, final RosterPhoneNotify rosterPhone_notify, final ClearNotify clear_notify, final RecallhistoryNotify recallhistory_notify, final DelhistoryNotify delhistory_notify, final SystemversionNotify systemversion_notify, final OrderNotify order_notify, final RosterChatNotify rosterchat_notify, final RosterNotify roster_notify, final PanoticeNotify panotice_notify, final UpdateNotify update_notify, final MultiDeviceSyncNotify multidevicesync_notify, final PushNotify push_notify, final FullDoseSyncNotify fulldosesync_notify, final ByteString byteString) {
        // The Message base stores the adapter and the unknown-field bytes. unknownFields() and the
        // inherited hashCode cache used below both live there.
        super(ADAPTER, byteString);
        this.msg_id = msg_id;
        this.type = type;
        this.from_jid = from_jid;
        this.to_jid = to_jid;
        this.friendscircle_notify = friendscircle_notify;
        this.phonecontact_notify = phonecontact_notify;
        this.note_notify = note_notify;
        this.rosterPhone_notify = rosterPhone_notify;
        this.clear_notify = clear_notify;
        this.recallhistory_notify = recallhistory_notify;
        this.delhistory_notify = delhistory_notify;
        this.systemversion_notify = systemversion_notify;
        this.order_notify = order_notify;
        this.rosterchat_notify = rosterchat_notify;
        this.roster_notify = roster_notify;
        this.panotice_notify = panotice_notify;
        this.update_notify = update_notify;
        this.multidevicesync_notify = multidevicesync_notify;
        this.push_notify = push_notify;
        this.fulldosesync_notify = fulldosesync_notify;
    }

    /**
     * Copies each field reference into a fresh Builder, so the builder starts out equal to this
     * message. The nested objects themselves are shared, not copied.
     */
    @Override
    public Builder newBuilder() {
        final Builder builder = new Builder();
        builder.msg_id = this.msg_id;
        builder.type = this.type;
        builder.from_jid = this.from_jid;
        builder.to_jid = this.to_jid;
        builder.friendscircle_notify = this.friendscircle_notify;
        builder.phonecontact_notify = this.phonecontact_notify;
        builder.note_notify = this.note_notify;
        builder.rosterPhone_notify = this.rosterPhone_notify;
        builder.clear_notify = this.clear_notify;
        builder.recallhistory_notify = this.recallhistory_notify;
        builder.delhistory_notify = this.delhistory_notify;
        builder.systemversion_notify = this.systemversion_notify;
        builder.order_notify = this.order_notify;
        builder.rosterchat_notify = this.rosterchat_notify;
        builder.roster_notify = this.roster_notify;
        builder.panotice_notify = this.panotice_notify;
        builder.update_notify = this.update_notify;
        builder.multidevicesync_notify = this.multidevicesync_notify;
        builder.push_notify = this.push_notify;
        builder.fulldosesync_notify = this.fulldosesync_notify;
        // Carries the unknown fields over as well, so building straight from this builder
        // reproduces an equal message, unknown tags included.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    /**
     * Two messages are equal only if they are of this class and their unknown-field bytes and all
     * twenty fields match.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof NotifyMessage)) {
            return false;
        }
        final NotifyMessage notifyMessage = (NotifyMessage)o;
        // Internal.equals treats two nulls as equal and null versus non-null as unequal, so an
        // unset field matches only another unset field. Unknown fields are compared first; they
        // are part of equality, so messages differing only in unrecognized tags are not equal.
        return com.squareup.wire.internal.Internal.equals(this.unknownFields(), notifyMessage.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.msg_id, notifyMessage.msg_id) && com.squareup.wire.internal.Internal.equals(this.type, notifyMessage.type) && com.squareup.wire.internal.Internal.equals(this.from_jid, notifyMessage.from_jid) && com.squareup.wire.internal.Internal.equals(this.to_jid, notifyMessage.to_jid) && com.squareup.wire.internal.Internal.equals(this.friendscircle_notify, notifyMessage.friendscircle_notify) && com.squareup.wire.internal.Internal.equals(this.phonecontact_notify, notifyMessage.phonecontact_notify) && com.squareup.wire.internal.Internal.equals(this.note_notify, notifyMessage.note_notify) && com.squareup.wire.internal.Internal.equals(this.rosterPhone_notify, notifyMessage.rosterPhone_notify) && com.squareup.wire.internal.Internal.equals(this.clear_notify, notifyMessage.clear_notify) && com.squareup.wire.internal.Internal.equals(this.recallhistory_notify, notifyMessage.recallhistory_notify) && com.squareup.wire.internal.Internal.equals(this.delhistory_notify, notifyMessage.delhistory_notify) && com.squareup.wire.internal.Internal.equals(this.systemversion_notify, notifyMessage.systemversion_notify) && com.squareup.wire.internal.Internal.equals(this.order_notify, notifyMessage.order_notify) && com.squareup.wire.internal.Internal.equals(this.rosterchat_notify, notifyMessage.rosterchat_notify) && com.squareup.wire.internal.Internal.equals(this.roster_notify, notifyMessage.roster_notify) && com.squareup.wire.internal.Internal.equals(this.panotice_notify, notifyMessage.panotice_notify) && com.squareup.wire.internal.Internal.equals(this.update_notify, notifyMessage.update_notify) && com.squareup.wire.internal.Internal.equals(this.multidevicesync_notify, notifyMessage.multidevicesync_notify) && com.squareup.wire.internal.Internal.equals(this.push_notify, notifyMessage.push_notify) && com.squareup.wire.internal.Internal.equals(this.fulldosesync_notify, notifyMessage.fulldosesync_notify);
    }

    /**
     * Because the hash includes unknownFields(), two messages that differ only in unrecognized
     * tags usually hash differently, in line with equals.
     */
    @Override
    public int hashCode() {
        // A stored 0 means "not computed yet". A message whose hash really comes out as 0 is
        // therefore recomputed on every call, which gives the same answer, only more slowly.
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            // Horner-style fold in a fixed order, starting from the unknown-field hash and
            // multiplying by 37 before each of the twenty fields is added. This works out to
            // unknown·37^20 + msg_id·37^19 + … + fulldosesync_notify·37^0, with 0 for each null
            // field. Reordering the terms changes every hash but not correctness, as long as
            // equals keeps comparing the same fields.
            hashCode = (((((((((((((((((((unknownFields().hashCode() * 37 + ((this.msg_id != null) ? this.msg_id.hashCode() : 0)) * 37 + ((this.type != null) ? this.type.hashCode() : 0)) * 37 + ((this.from_jid != null) ? this.from_jid.hashCode() : 0)) * 37 + ((this.to_jid != null) ? this.to_jid.hashCode() : 0)) * 37 + ((this.friendscircle_notify != null) ? this.friendscircle_notify.hashCode() : 0)) * 37 + ((this.phonecontact_notify != null) ? this.phonecontact_notify.hashCode() : 0)) * 37 + ((this.note_notify != null) ? this.note_notify.hashCode() : 0)) * 37 + ((this.rosterPhone_notify != null) ? this.rosterPhone_notify.hashCode() : 0)) * 37 + ((this.clear_notify != null) ? this.clear_notify.hashCode() : 0)) * 37 + ((this.recallhistory_notify != null) ? this.recallhistory_notify.hashCode() : 0)) * 37 + ((this.delhistory_notify != null) ? this.delhistory_notify.hashCode() : 0)) * 37 + ((this.systemversion_notify != null) ? this.systemversion_notify.hashCode() : 0)) * 37 + ((this.order_notify != null) ? this.order_notify.hashCode() : 0)) * 37 + ((this.rosterchat_notify != null) ? this.rosterchat_notify.hashCode() : 0)) * 37 + ((this.roster_notify != null) ? this.roster_notify.hashCode() : 0)) * 37 + ((this.panotice_notify != null) ? this.panotice_notify.hashCode() : 0)) * 37 + ((this.update_notify != null) ? this.update_notify.hashCode() : 0)) * 37 + ((this.multidevicesync_notify != null) ? this.multidevicesync_notify.hashCode() : 0)) * 37 + ((this.push_notify != null) ? this.push_notify.hashCode() : 0)) * 37 + ((this.fulldosesync_notify != null) ? fulldosesync_notify.hashCode() : 0);
            // Caching is sound only because every field is final; nothing can change the inputs
            // after the first call.
            this.hashCode = hashCode;
        }
        return hashCode;
    }

	/**
	 * Returns 0 because the parcel holds only a byte array and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Encodes the whole message, unknown fields included, into one byte array. flags is
		// ignored, since the byte form is the same however the parcel is used.
		dest.writeByteArray(NotifyMessage.ADAPTER.encode(this));
	}

    /**
     * Builds text only from fields that are set, each piece starting with ", ", then swaps the
     * leading ", " for the class prefix.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The null checks keep unset fields out of the output, so a message with only msg_id "a"
        // and type NORMAL prints as NotifyMessage{msg_id=a, type=NORMAL}.
        if (this.msg_id != null) {
            sb.append(", msg_id=").append(this.msg_id);
        }
        if (this.type != null) {
            sb.append(", type=").append(this.type);
        }
        if (this.from_jid != null) {
            sb.append(", from_jid=").append(this.from_jid);
        }
        if (this.to_jid != null) {
            sb.append(", to_jid=").append(this.to_jid);
        }
        if (this.friendscircle_notify != null) {
            sb.append(", friendscircle_notify=").append(this.friendscircle_notify);
        }
        if (this.phonecontact_notify != null) {
            sb.append(", phonecontact_notify=").append(this.phonecontact_notify);
        }
        if (this.note_notify != null) {
            sb.append(", note_notify=").append(this.note_notify);
        }
        if (this.rosterPhone_notify != null) {
            sb.append(", rosterPhone_notify=").append(this.rosterPhone_notify);
        }
        if (this.clear_notify != null) {
            sb.append(", clear_notify=").append(this.clear_notify);
        }
        if (this.recallhistory_notify != null) {
            sb.append(", recallhistory_notify=").append(this.recallhistory_notify);
        }
        if (this.delhistory_notify != null) {
            sb.append(", delhistory_notify=").append(this.delhistory_notify);
        }
        if (this.systemversion_notify != null) {
            sb.append(", systemversion_notify=").append(this.systemversion_notify);
        }
        if (this.order_notify != null) {
            sb.append(", order_notify=").append(this.order_notify);
        }
        if (this.rosterchat_notify != null) {
            sb.append(", rosterchat_notify=").append(this.rosterchat_notify);
        }
        if (this.roster_notify != null) {
            sb.append(", roster_notify=").append(this.roster_notify);
        }
        if (this.panotice_notify != null) {
            sb.append(", panotice_notify=").append(this.panotice_notify);
        }
        if (this.update_notify != null) {
            sb.append(", update_notify=").append(this.update_notify);
        }
        if (this.multidevicesync_notify != null) {
            sb.append(", multidevicesync_notify=").append(this.multidevicesync_notify);
        }
        if (this.push_notify != null) {
            sb.append(", push_notify=").append(this.push_notify);
        }
        if (this.fulldosesync_notify != null){
            sb.append(", fulldosesync_notify=").append(this.fulldosesync_notify);
        }
        // replace(0, 2, …) overwrites the first ", ". If nothing was appended, the builder is
        // empty, StringBuilder clamps the end index to 0, and the result is NotifyMessage{}.
        return sb.replace(0, 2, "NotifyMessage{").append('}').toString();
    }

    /**
     * The wire value is the number passed to each constant, not its ordinal. The lowercase text
     * form comes from fromXmppValue, and parsing text goes through fromValue(String).
     */
    public enum Type implements WireEnum {
        NORMAL(0);

        /**
         * newEnumAdapter resolves numbers to constants. An unmatched number raises
         * EnumConstantNotFoundException, which the decode case for tag 2 catches.
         */
        public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);
        private final int value;

        private Type(final int value) {
            this.value = value;
        }

        /**
         * Lookup from the wire number. Any number other than 0 gives null rather than an
         * exception, so callers must check for null.
         */
        public static Type fromValue(final int n) {
            switch (n) {
                case 0: {
                    return Type.NORMAL;
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * Text lookup ignores case, so "normal", "NORMAL" and "Normal" all give NORMAL. Any other
         * string, or null, gives null, since equalsIgnoreCase returns false for a null argument.
         */
        public static Type fromValue(final String s) {
            if ("normal".equalsIgnoreCase(s)) {
                return Type.NORMAL;
            }
            return null;
        }

        /**
         * The reverse of fromValue(String) for numbers: 0 becomes "normal", and any other number
         * becomes null.
         */
        public static String fromXmppValue(final int n) {
            switch (n) {
                case 0: {
                    return "normal";
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public int getValue() {
            return this.value;
        }

        /**
         * Gives the text form of this constant. For NORMAL, fromXmppValue(0) returns "normal".
         */
        public String getValueName() {
            final String xmppValue = fromXmppValue(this.value);
            String str;
            // Fallback for a value fromXmppValue doesn't map: it produces the decimal number as
            // text, for example "7" for a value of 7, so the result is never null.
            if (xmppValue == null) {
                str = "" + this.value;
            }
            else {
                str = xmppValue;
            }
            return str;
        }
    }

    /**
     * Mutable staging area for a NotifyMessage. Fields are public and can be set directly, as
     * redact does, or through the chained setters, and nothing is checked until build().
     */
    public static final class Builder extends Message.Builder<NotifyMessage, Builder> {
        public ClearNotify clear_notify;
        public DelhistoryNotify delhistory_notify;
        public FriendscircleNotify friendscircle_notify;
        public Jid from_jid;
        public String msg_id;
        public NoteNotify note_notify;
        public OrderNotify order_notify;
        public PanoticeNotify panotice_notify;
        public PhonecontactNotify phonecontact_notify;
        public PushNotify push_notify;
        public RecallhistoryNotify recallhistory_notify;
        public RosterPhoneNotify rosterPhone_notify;
        public RosterNotify roster_notify;
        public RosterChatNotify rosterchat_notify;
        public SystemversionNotify systemversion_notify;
        public Jid to_jid;
        public Type type;
        public UpdateNotify update_notify;
        public MultiDeviceSyncNotify multidevicesync_notify;
        public FullDoseSyncNotify fulldosesync_notify;

        /**
         * Each setter just stores its argument and returns this for chaining. Passing null clears
         * the field, and a repeated call replaces the earlier value instead of merging with it.
         */
        public Builder msg_id(final String msg_id) {
            this.msg_id = msg_id;
            return this;
        }

        public Builder type(final Type type) {
            this.type = type;
            return this;
        }

        public Builder from_jid(final Jid from_jid) {
            this.from_jid = from_jid;
            return this;
        }

        public Builder to_jid(final Jid to_jid) {
            this.to_jid = to_jid;
            return this;
        }

        public Builder friendscircle_notify(final FriendscircleNotify friendscircle_notify) {
            this.friendscircle_notify = friendscircle_notify;
            return this;
        }

        public Builder phonecontact_notify(final PhonecontactNotify phonecontact_notify) {
            this.phonecontact_notify = phonecontact_notify;
            return this;
        }

        public Builder note_notify(final NoteNotify note_notify) {
            this.note_notify = note_notify;
            return this;
        }

        public Builder rosterPhone_notify(final RosterPhoneNotify rosterPhone_notify) {
            this.rosterPhone_notify = rosterPhone_notify;
            return this;
        }

        public Builder clear_notify(final ClearNotify clear_notify) {
            this.clear_notify = clear_notify;
            return this;
        }

        public Builder recallhistory_notify(final RecallhistoryNotify recallhistory_notify) {
            this.recallhistory_notify = recallhistory_notify;
            return this;
        }

        public Builder delhistory_notify(final DelhistoryNotify delhistory_notify) {
            this.delhistory_notify = delhistory_notify;
            return this;
        }

        public Builder systemversion_notify(final SystemversionNotify systemversion_notify) {
            this.systemversion_notify = systemversion_notify;
            return this;
        }

        public Builder order_notify(final OrderNotify order_notify) {
            this.order_notify = order_notify;
            return this;
        }

        public Builder rosterchat_notify(final RosterChatNotify rosterchat_notify) {
            this.rosterchat_notify = rosterchat_notify;
            return this;
        }

        public Builder roster_notify(final RosterNotify roster_notify) {
            this.roster_notify = roster_notify;
            return this;
        }

        public Builder panotice_notify(final PanoticeNotify panotice_notify) {
            this.panotice_notify = panotice_notify;
            return this;
        }

        public Builder update_notify(final UpdateNotify update_notify) {
            this.update_notify = update_notify;
            return this;
        }

        public Builder multidevicesync_notify(final MultiDeviceSyncNotify multidevicesync_notify) {
            this.multidevicesync_notify = multidevicesync_notify;
            return this;
        }

        public Builder push_notify(final PushNotify push_notify) {
            this.push_notify = push_notify;
            return this;
        }

        /**
         * Same pattern as the other setters. decode calls this one for tag 19, so a second tag 19
         * on the wire replaces the first.
         */
        public Builder fulldosesync_notify(final FullDoseSyncNotify fulldosesync_notify){
            this.fulldosesync_notify = fulldosesync_notify;
            return this;
        }

        /**
         * Requires msg_id and then passes every field, along with the unknown fields collected so
         * far, to the full constructor. All other fields may stay null.
         */
        @Override
        public NotifyMessage build() {
            // The only check in the builder. It is also what makes decode fail on input that lacks
            // tag 1, since decode finishes by calling build().
            if (this.msg_id == null) {
                // missingRequiredFields takes value and name pairs and builds the exception that
                // names msg_id as missing, which is thrown here.
                throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{this.msg_id, "msg_id"});
            }
            // Argument order must match the constructor's parameter order exactly. Several
            // neighbouring parameters, such as from_jid and to_jid, share a type, so a swap would
            // still compile.
            return new NotifyMessage(this.msg_id, this.type, this.from_jid, this.to_jid, this.friendscircle_notify, this.phonecontact_notify, this.note_notify, this.rosterPhone_notify, this.clear_notify, this.recallhistory_notify, this.delhistory_notify, this.systemversion_notify, this.order_notify, this.rosterchat_notify, this.roster_notify, this.panotice_notify, this.update_notify, this.multidevicesync_notify, this.push_notify,this.fulldosesync_notify, super.buildUnknownFields());
        }
    }

    /**
     * Protobuf codec for NotifyMessage. encodedSize and encode must cover the same fields with the
     * same tags, and decode must map each tag back to the matching builder setter.
     */
    private static final class ProtoAdapter_NotifyMessage extends ProtoAdapter<NotifyMessage> {
        ProtoAdapter_NotifyMessage() {
            // LENGTH_DELIMITED is the wire type an embedding message uses when it carries a
            // NotifyMessage as a field.
            super(FieldEncoding.LENGTH_DELIMITED, NotifyMessage.class);
        }

        /**
         * Sums the tagged size of each field that is set plus the raw unknown-field bytes. It must
         * agree byte for byte with what encode writes.
         */
        @Override
        public int encodedSize(final NotifyMessage notifyMessage) {
            // msg_id is always counted, and optional fields add 0 when null. The key size depends
            // on the tag: tag 15 with wire type 2 gives key 122, which fits in one byte, while tag
            // 16 gives 130 and tag 300 gives 2402, each needing two bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, notifyMessage.msg_id) + ((notifyMessage.type != null) ? Type.ADAPTER.encodedSizeWithTag(2, notifyMessage.type) : 0) + ((notifyMessage.from_jid != null) ? Jid.ADAPTER.encodedSizeWithTag(3, notifyMessage.from_jid) : 0) + ((notifyMessage.to_jid != null) ? Jid.ADAPTER.encodedSizeWithTag(4, notifyMessage.to_jid) : 0) + ((notifyMessage.friendscircle_notify != null) ? FriendscircleNotify.ADAPTER.encodedSizeWithTag(5, notifyMessage.friendscircle_notify) : 0) + ((notifyMessage.phonecontact_notify != null) ? PhonecontactNotify.ADAPTER.encodedSizeWithTag(6, notifyMessage.phonecontact_notify) : 0) + ((notifyMessage.note_notify != null) ? NoteNotify.ADAPTER.encodedSizeWithTag(7, notifyMessage.note_notify) : 0) + ((notifyMessage.rosterPhone_notify != null) ? RosterPhoneNotify.ADAPTER.encodedSizeWithTag(8, notifyMessage.rosterPhone_notify) : 0) + ((notifyMessage.clear_notify != null) ? ClearNotify.ADAPTER.encodedSizeWithTag(9, notifyMessage.clear_notify) : 0) + ((notifyMessage.recallhistory_notify != null) ? RecallhistoryNotify.ADAPTER.encodedSizeWithTag(10, notifyMessage.recallhistory_notify) : 0) + ((notifyMessage.delhistory_notify != null) ? DelhistoryNotify.ADAPTER.encodedSizeWithTag(11, notifyMessage.delhistory_notify) : 0) + ((notifyMessage.systemversion_notify != null) ? SystemversionNotify.ADAPTER.encodedSizeWithTag(12, notifyMessage.systemversion_notify) : 0) + ((notifyMessage.order_notify != null) ? OrderNotify.ADAPTER.encodedSizeWithTag(13, notifyMessage.order_notify) : 0) + ((notifyMessage.rosterchat_notify != null) ? RosterChatNotify.ADAPTER.encodedSizeWithTag(14, notifyMessage.rosterchat_notify) : 0) + ((notifyMessage.roster_notify != null) ? RosterNotify.ADAPTER.encodedSizeWithTag(15, notifyMessage.roster_notify) : 0) + ((notifyMessage.panotice_notify != null) ? PanoticeNotify.ADAPTER.encodedSizeWithTag(16, notifyMessage.panotice_notify) : 0) + ((notifyMessage.update_notify != null) ? UpdateNotify.ADAPTER.encodedSizeWithTag(17, notifyMessage.update_notify) : 0) + ((notifyMessage.multidevicesync_notify != null) ? MultiDeviceSyncNotify.ADAPTER.encodedSizeWithTag(18, notifyMessage.multidevicesync_notify) : 0) + ((notifyMessage.push_notify != null) ? PushNotify.ADAPTER.encodedSizeWithTag(300, notifyMessage.push_notify) : 0) + ((notifyMessage.fulldosesync_notify != null) ? FullDoseSyncNotify.ADAPTER.encodedSizeWithTag(19, notifyMessage.fulldosesync_notify) : 0) + notifyMessage.unknownFields().size();
        }

        /**
         * Writes msg_id first and then each non-null optional field under its tag. Absent fields
         * produce no bytes at all, so a reader sees them as unset.
         */
        @Override
        public void encode(final ProtoWriter writer, final NotifyMessage notifyMessage) throws IOException {
            // Written without a null check because the field is required. build() guarantees it is
            // set for any builder-made message.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, notifyMessage.msg_id);
            if (notifyMessage.type != null) {
                Type.ADAPTER.encodeWithTag(writer, 2, notifyMessage.type);
            }
            if (notifyMessage.from_jid != null) {
                Jid.ADAPTER.encodeWithTag(writer, 3, notifyMessage.from_jid);
            }
            if (notifyMessage.to_jid != null) {
                Jid.ADAPTER.encodeWithTag(writer, 4, notifyMessage.to_jid);
            }
            if (notifyMessage.friendscircle_notify != null) {
                FriendscircleNotify.ADAPTER.encodeWithTag(writer, 5, notifyMessage.friendscircle_notify);
            }
            if (notifyMessage.phonecontact_notify != null) {
                PhonecontactNotify.ADAPTER.encodeWithTag(writer, 6, notifyMessage.phonecontact_notify);
            }
            if (notifyMessage.note_notify != null) {
                NoteNotify.ADAPTER.encodeWithTag(writer, 7, notifyMessage.note_notify);
            }
            if (notifyMessage.rosterPhone_notify != null) {
                RosterPhoneNotify.ADAPTER.encodeWithTag(writer, 8, notifyMessage.rosterPhone_notify);
            }
            if (notifyMessage.clear_notify != null) {
                ClearNotify.ADAPTER.encodeWithTag(writer, 9, notifyMessage.clear_notify);
            }
            if (notifyMessage.recallhistory_notify != null) {
                RecallhistoryNotify.ADAPTER.encodeWithTag(writer, 10, notifyMessage.recallhistory_notify);
            }
            if (notifyMessage.delhistory_notify != null) {
                DelhistoryNotify.ADAPTER.encodeWithTag(writer, 11, notifyMessage.delhistory_notify);
            }
            if (notifyMessage.systemversion_notify != null) {
                SystemversionNotify.ADAPTER.encodeWithTag(writer, 12, notifyMessage.systemversion_notify);
            }
            if (notifyMessage.order_notify != null) {
                OrderNotify.ADAPTER.encodeWithTag(writer, 13, notifyMessage.order_notify);
            }
            if (notifyMessage.rosterchat_notify != null) {
                RosterChatNotify.ADAPTER.encodeWithTag(writer, 14, notifyMessage.rosterchat_notify);
            }
            if (notifyMessage.roster_notify != null) {
                RosterNotify.ADAPTER.encodeWithTag(writer, 15, notifyMessage.roster_notify);
            }
            if (notifyMessage.panotice_notify != null) {
                PanoticeNotify.ADAPTER.encodeWithTag(writer, 16, notifyMessage.panotice_notify);
            }
            if (notifyMessage.update_notify != null) {
                UpdateNotify.ADAPTER.encodeWithTag(writer, 17, notifyMessage.update_notify);
            }
            if (notifyMessage.multidevicesync_notify != null) {
                MultiDeviceSyncNotify.ADAPTER.encodeWithTag(writer, 18, notifyMessage.multidevicesync_notify);
            }
            // Tag 300 is written before tag 19, matching the order used in encodedSize. Readers
            // accept any order, so this does not affect decoding.
            if (notifyMessage.push_notify != null) {
                PushNotify.ADAPTER.encodeWithTag(writer, 300, notifyMessage.push_notify);
            }
            if (notifyMessage.fulldosesync_notify != null){
                FullDoseSyncNotify.ADAPTER.encodeWithTag(writer,19,notifyMessage.fulldosesync_notify);
            }
            // Unknown fields go last, as the raw bytes captured at decode time. This is how
            // unrecognized tags survive a decode and re-encode.
            writer.writeBytes(notifyMessage.unknownFields());
        }

        /**
         * Reads tags until the end of this message, feeding each known field into a Builder and
         * stashing the rest as unknown fields, then validates through build().
         */
        @Override
        public NotifyMessage decode(final ProtoReader reader) throws IOException {
            final Builder builder = new Builder();
            // beginMessage returns a token that must be handed to endMessage after the loop. The
            // pair marks this message's bounds, so nested reads don't run past it.
            final long token = reader.beginMessage();
            while (true) {
                // -1 signals that this message's bytes are used up. It is the only way out of the
                // loop apart from an exception.
                final int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                // Dispatch is by tag number alone, so field order on the wire doesn't matter. A
                // tag that appears twice leaves the later value, because each setter replaces the
                // earlier one.
                switch (tag) {
                    case 1: {
                        // A message that never carries tag 1 is not caught here but at the final
                        // build(), which throws.
                        builder.msg_id(ProtoAdapter.STRING.decode(reader));
                        continue;
                    }
                    case 2: {
                        // The enum case is special because a sender may use numbers this Type
                        // doesn't know. Only the numeric value reaches here.
                        try {
                            builder.type(Type.ADAPTER.decode(reader));
                        }
                        catch (ProtoAdapter.EnumConstantNotFoundException enumConstantNotFoundException) {
                            // Keeps the unrecognized number as a varint unknown field under tag 2
                            // instead of failing. The field stays null, but re-encoding writes the
                            // number back out.
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)enumConstantNotFoundException.value);
                        }
                        continue;
                    }
                    case 3: {
                        builder.from_jid(Jid.ADAPTER.decode(reader));
                        continue;
                    }
                    case 4: {
                        builder.to_jid(Jid.ADAPTER.decode(reader));
                        continue;
                    }
                    case 5: {
                        builder.friendscircle_notify(FriendscircleNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 6: {
                        builder.phonecontact_notify(PhonecontactNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 7: {
                        builder.note_notify(NoteNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 8: {
                        builder.rosterPhone_notify(RosterPhoneNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 9: {
                        builder.clear_notify(ClearNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 10: {
                        builder.recallhistory_notify(RecallhistoryNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 11: {
                        builder.delhistory_notify(DelhistoryNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 12: {
                        builder.systemversion_notify(SystemversionNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 13: {
                        builder.order_notify(OrderNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 14: {
                        builder.rosterchat_notify(RosterChatNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 15: {
                        builder.roster_notify(RosterNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 16: {
                        builder.panotice_notify(PanoticeNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 17: {
                        builder.update_notify(UpdateNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 18: {
                        builder.multidevicesync_notify(MultiDeviceSyncNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    // Matched by value like every other case, so its position among the case
                    // labels has no effect.
                    case 300: {
                        builder.push_notify(PushNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    case 19: {
                        builder.fulldosesync_notify(FullDoseSyncNotify.ADAPTER.decode(reader));
                        continue;
                    }
                    // Any tag not listed above lands here, including tags a newer sender adds
                    // later.
                    default: {
                        final FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // The field's wire encoding is peeked first so its raw adapter can read
                        // exactly that field's bytes. The value is then kept with its tag and
                        // encoding, ready for encode to write back out.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        continue;
                    }
                }
            }
            // Closes the span opened by beginMessage. Skipping this would leave the reader's
            // position wrong for whatever follows.
            reader.endMessage(token);
            // Throws if tag 1 never appeared; otherwise returns a message holding any unknown
            // fields the builder collected.
            return builder.build();
        }

        /**
         * Produces a copy whose nested objects have each been passed through their own adapter's
         * redact. msg_id and type are kept as they are, and unknown fields are dropped.
         */
        @Override
        public NotifyMessage redact(final NotifyMessage notifyMessage) {
            // Starting from newBuilder keeps msg_id and type unchanged, so the build() at the end
            // passes its required-field check for any builder-made message.
            final Builder newBuilder = notifyMessage.newBuilder();
            // Each nested field is redacted only when present, so null fields stay null instead of
            // being handed to an adapter.
            if (newBuilder.from_jid != null) {
                newBuilder.from_jid = Jid.ADAPTER.redact(newBuilder.from_jid);
            }
            if (newBuilder.to_jid != null) {
                newBuilder.to_jid = Jid.ADAPTER.redact(newBuilder.to_jid);
            }
            if (newBuilder.friendscircle_notify != null) {
                newBuilder.friendscircle_notify = FriendscircleNotify.ADAPTER.redact(newBuilder.friendscircle_notify);
            }
            if (newBuilder.phonecontact_notify != null) {
                newBuilder.phonecontact_notify = PhonecontactNotify.ADAPTER.redact(newBuilder.phonecontact_notify);
            }
            if (newBuilder.note_notify != null) {
                newBuilder.note_notify = NoteNotify.ADAPTER.redact(newBuilder.note_notify);
            }
            if (newBuilder.rosterPhone_notify != null) {
                newBuilder.rosterPhone_notify = RosterPhoneNotify.ADAPTER.redact(newBuilder.rosterPhone_notify);
            }
            if (newBuilder.clear_notify != null) {
                newBuilder.clear_notify = ClearNotify.ADAPTER.redact(newBuilder.clear_notify);
            }
            if (newBuilder.recallhistory_notify != null) {
                newBuilder.recallhistory_notify = RecallhistoryNotify.ADAPTER.redact(newBuilder.recallhistory_notify);
            }
            if (newBuilder.delhistory_notify != null) {
                newBuilder.delhistory_notify = DelhistoryNotify.ADAPTER.redact(newBuilder.delhistory_notify);
            }
            if (newBuilder.systemversion_notify != null) {
                newBuilder.systemversion_notify = SystemversionNotify.ADAPTER.redact(newBuilder.systemversion_notify);
            }
            if (newBuilder.order_notify != null) {
                newBuilder.order_notify = OrderNotify.ADAPTER.redact(newBuilder.order_notify);
            }
            if (newBuilder.rosterchat_notify != null) {
                newBuilder.rosterchat_notify = RosterChatNotify.ADAPTER.redact(newBuilder.rosterchat_notify);
            }
            if (newBuilder.roster_notify != null) {
                newBuilder.roster_notify = RosterNotify.ADAPTER.redact(newBuilder.roster_notify);
            }
            if (newBuilder.panotice_notify != null) {
                newBuilder.panotice_notify = PanoticeNotify.ADAPTER.redact(newBuilder.panotice_notify);
            }
            if (newBuilder.update_notify != null) {
                newBuilder.update_notify = UpdateNotify.ADAPTER.redact(newBuilder.update_notify);
            }
            if (newBuilder.multidevicesync_notify != null) {
                newBuilder.multidevicesync_notify = MultiDeviceSyncNotify.ADAPTER.redact(newBuilder.multidevicesync_notify);
            }
            if (newBuilder.push_notify != null) {
                newBuilder.push_notify = PushNotify.ADAPTER.redact(newBuilder.push_notify);
            }
            if (newBuilder.fulldosesync_notify != null){
                newBuilder.fulldosesync_notify = FullDoseSyncNotify.ADAPTER.redact(newBuilder.fulldosesync_notify);
            }
            // Unknown fields are opaque bytes that can't be redacted field by field, so they are
            // removed entirely.
            newBuilder.clearUnknownFields();
            // Builds a fresh instance; the message passed in is left unchanged.
            return newBuilder.build();
        }
    }
}
