/*
 * Holds a contact card message with one required string (owner_jid) and six optional strings, and
 * converts it to and from the protobuf wire format through the Wire library. Instances are
 * immutable. Changes go through Builder, either fresh or from newBuilder(), and its build()
 * refuses a card without owner_jid. The nested adapter encodes fields in tag order 1 to 7 and
 * decodes them back into a Builder, keeping unrecognised tags as unknown fields that encode writes
 * out again. Parcelable support reuses the same adapter, so a parcel carries exactly the protobuf
 * bytes.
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

public final class VisitingCardBody extends Message<VisitingCardBody, VisitingCardBody.Builder> implements Parcelable {
    /**
     * This single shared adapter is passed to the Message base class by the constructor and is
     * also used for parcel writing and reading and by callers that encode or decode cards.
     */
    public static final ProtoAdapter<VisitingCardBody> ADAPTER = new ProtoAdapter_VisitingCardBody();
    public static final Parcelable.Creator<VisitingCardBody> CREATOR = new Parcelable.Creator<VisitingCardBody>() {
        @Override
        public VisitingCardBody createFromParcel(Parcel parcel) {
            try {
                // The parcel holds the byte array written by writeToParcel. The IOException from
                // decoding is rethrown unchecked because createFromParcel cannot declare it.
                return VisitingCardBody.ADAPTER.decode(parcel.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public VisitingCardBody[] newArray(int size) {
            return new VisitingCardBody[size];
        }
    };
    public static final String DEFAULT_DEPTNAME = "";
    public static final String DEFAULT_HEAD_PORTRAIT = "";
    public static final String DEFAULT_HEART_ID = "";
    public static final String DEFAULT_JOD = "";
    public static final String DEFAULT_NICKNAME = "";
    public static final String DEFAULT_OWNER_JID = "";
    public static final String DEFAULT_UMID = "";
    private static final long serialVersionUID = 0;
    /**
     * Tag numbers define the wire layout and must stay in step with whatever produces or reads
     * these bytes. Java field order differs from tag order, and the FieldSource names differ from
     * the Java names, for example head_portrait is sourced from "album".
     */
    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 7, source = "deptname")
    public final String deptname;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 4, source = "album")
    public final String head_portrait;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 2, source = "hid")
    public final String heart_id;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 5, source = "job")
    public final String jod;
    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 3, source = "nickname")
    public final String nickname;
    /**
     * This is the only REQUIRED field. Builder.build() refuses a null value, but neither
     * constructor checks it.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    @FieldSource(tag = 1, source = "jid")
    public final String owner_jid;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    @FieldSource(tag = 6, source = "umid")
    public final String umid;

    /**
     * Use this when there are no unknown fields to carry.
     */
    public VisitingCardBody(String owner_jid, String heart_id, String nickname, String head_portrait, String jod, String umid, String deptname) {
        this(owner_jid, heart_id, nickname, head_portrait, jod, umid, deptname, ByteString.EMPTY);
    }

    public VisitingCardBody(String owner_jid, String heart_id, String nickname, String head_portrait, String jod, String umid, String deptname, ByteString byteString) {
        // The adapter and unknown-field bytes go to the Message base class, which backs the
        // unknownFields() used by equals, hashCode, encode and newBuilder.
        super(ADAPTER, byteString);
        this.owner_jid = owner_jid;
        this.heart_id = heart_id;
        this.nickname = nickname;
        this.head_portrait = head_portrait;
        this.jod = jod;
        this.umid = umid;
        this.deptname = deptname;
    }

    @Override // com.squareup.wire.Message
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.owner_jid = this.owner_jid;
        builder.heart_id = this.heart_id;
        builder.nickname = this.nickname;
        builder.head_portrait = this.head_portrait;
        builder.jod = this.jod;
        builder.umid = this.umid;
        builder.deptname = this.deptname;
        // Carrying the unknown fields over means build() on an unchanged builder yields a message
        // equal to this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof VisitingCardBody) {
                VisitingCardBody visitingCardBody = (VisitingCardBody) obj;
                // Unknown fields are compared first, so two cards with identical known fields but
                // different retained unknown bytes are not equal.
                return Internal.equals(unknownFields(), visitingCardBody.unknownFields()) && Internal.equals(this.owner_jid, visitingCardBody.owner_jid) && Internal.equals(this.heart_id, visitingCardBody.heart_id) && Internal.equals(this.nickname, visitingCardBody.nickname) && Internal.equals(this.head_portrait, visitingCardBody.head_portrait) && Internal.equals(this.jod, visitingCardBody.jod) && Internal.equals(this.umid, visitingCardBody.umid) && Internal.equals(this.deptname, visitingCardBody.deptname);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The result is cached in the base-class field hashCode, where 0 means not yet computed. A
        // card whose hash really is 0 is therefore recomputed on every call.
        int i = this.hashCode;
        if (i == 0) {
            // Each step multiplies the running total by 37 and adds the next field's hash, with
            // null counting as 0. The order is unknown fields, owner_jid, heart_id, nickname,
            // head_portrait, jod, umid, then deptname.
            int hashCode = ((((((((((((unknownFields().hashCode() * 37) + (this.owner_jid != null ? this.owner_jid.hashCode() : 0)) * 37) + (this.heart_id != null ? this.heart_id.hashCode() : 0)) * 37) + (this.nickname != null ? this.nickname.hashCode() : 0)) * 37) + (this.head_portrait != null ? this.head_portrait.hashCode() : 0)) * 37) + (this.jod != null ? this.jod.hashCode() : 0)) * 37) + (this.umid != null ? this.umid.hashCode() : 0)) * 37;
            // Inside this branch i is still 0, so a null deptname adds 0 to the sum.
            if (this.deptname != null) {
                i = this.deptname.hashCode();
            }
            int i2 = hashCode + i;
            this.hashCode = i2;
            return i2;
        }
        return i;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The whole message is written as its protobuf encoding, and CREATOR reverses it.
        parcel.writeByteArray(ADAPTER.encode(this));
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // com.squareup.wire.Message
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.owner_jid != null) {
            sb.append(", owner_jid=").append(this.owner_jid);
        }
        if (this.heart_id != null) {
            sb.append(", heart_id=").append(this.heart_id);
        }
        if (this.nickname != null) {
            sb.append(", nickname=").append(this.nickname);
        }
        if (this.head_portrait != null) {
            sb.append(", head_portrait=").append(this.head_portrait);
        }
        if (this.jod != null) {
            sb.append(", jod=").append(this.jod);
        }
        if (this.umid != null) {
            sb.append(", umid=").append(this.umid);
        }
        if (this.deptname != null) {
            sb.append(", deptname=").append(this.deptname);
        }
        // Each present field was appended with a leading ", ", and replacing the first two
        // characters swaps that separator for the class name. For example, owner_jid "a" and
        // nickname "b" give VisitingCardBody{owner_jid=a, nickname=b}. With every field null the
        // buffer is empty and the result is VisitingCardBody{}.
        return sb.replace(0, 2, "VisitingCardBody{").append('}').toString();
    }

    /**
     * This is the mutable staging area for a card. All fields start null, the setters return the
     * builder for chaining, and decode fills one of these directly.
     */
    public static final class Builder extends Message.Builder<VisitingCardBody, Builder> {
        public String deptname;
        public String head_portrait;
        public String heart_id;
        public String jod;
        public String nickname;
        public String owner_jid;
        public String umid;

        public Builder owner_jid(String owner_jid) {
            this.owner_jid = owner_jid;
            return this;
        }

        public Builder heart_id(String heart_id) {
            this.heart_id = heart_id;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder head_portrait(String head_portrait) {
            this.head_portrait = head_portrait;
            return this;
        }

        public Builder jod(String jod) {
            this.jod = jod;
            return this;
        }

        public Builder umid(String umid) {
            this.umid = umid;
            return this;
        }

        public Builder deptname(String deptname) {
            this.deptname = deptname;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public VisitingCardBody build() {
            if (this.owner_jid == null) {
                // No card is built without owner_jid, so decoding bytes that never carried tag 1
                // fails here.
                throw Internal.missingRequiredFields(this.owner_jid, "owner_jid");
            }
            // buildUnknownFields() supplies the bytes gathered by addUnknownField or
            // addUnknownFields.
            return new VisitingCardBody(this.owner_jid, this.heart_id, this.nickname, this.head_portrait, this.jod, this.umid, this.deptname, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_VisitingCardBody extends ProtoAdapter<VisitingCardBody> {
        ProtoAdapter_VisitingCardBody() {
            // LENGTH_DELIMITED is how a card is framed when it is nested as a field of another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, VisitingCardBody.class);
        }

        @Override // com.squareup.wire.ProtoAdapter
        public int encodedSize(VisitingCardBody visitingCardBody) {
            // The size must agree byte for byte with encode. Tag 1 is counted unconditionally, as
            // in encode, each optional field only when non-null, plus the raw length of the
            // retained unknown bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, visitingCardBody.owner_jid) + (visitingCardBody.heart_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, visitingCardBody.heart_id) : 0) + (visitingCardBody.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, visitingCardBody.nickname) : 0) + (visitingCardBody.head_portrait != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, visitingCardBody.head_portrait) : 0) + (visitingCardBody.jod != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, visitingCardBody.jod) : 0) + (visitingCardBody.umid != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, visitingCardBody.umid) : 0) + (visitingCardBody.deptname != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, visitingCardBody.deptname) : 0) + visitingCardBody.unknownFields().size();
        }

        @Override // com.squareup.wire.ProtoAdapter
        public void encode(ProtoWriter writer, VisitingCardBody visitingCardBody) throws IOException {
            // owner_jid is written without a null check, matching encodedSize, and messages from
            // Builder.build() always have it set.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, visitingCardBody.owner_jid);
            if (visitingCardBody.heart_id != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, visitingCardBody.heart_id);
            }
            if (visitingCardBody.nickname != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, visitingCardBody.nickname);
            }
            if (visitingCardBody.head_portrait != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, visitingCardBody.head_portrait);
            }
            if (visitingCardBody.jod != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 5, visitingCardBody.jod);
            }
            if (visitingCardBody.umid != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 6, visitingCardBody.umid);
            }
            if (visitingCardBody.deptname != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 7, visitingCardBody.deptname);
            }
            // Unknown fields are appended after the known ones, so tags this class does not
            // recognise survive a decode and encode round trip.
            writer.writeBytes(visitingCardBody.unknownFields());
        }

        @Override // com.squareup.wire.ProtoAdapter
        public VisitingCardBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and the matching endMessage(token) bracket this message's bytes, so
            // reading stops at its length when it is nested.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                // nextTag() returns -1 once the message's bytes are used up, which ends the loop.
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            // If a tag repeats, the later value overwrites the earlier one.
                            builder.owner_jid(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.heart_id(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.nickname(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 4:
                            builder.head_portrait(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 5:
                            builder.jod(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 6:
                            builder.umid(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 7:
                            builder.deptname(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // An unrecognised tag is read raw according to its wire encoding and
                            // stored rather than dropped, so encode can write it back.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build() checks owner_jid only after all tags are read, so tag 1 may arrive
                    // in any position.
                    return builder.build();
                }
            }
        }

        @Override // com.squareup.wire.ProtoAdapter
        public VisitingCardBody redact(VisitingCardBody visitingCardBody) {
            // No field carries a redaction flag, so redacting only strips the unknown fields.
            // build() still requires owner_jid.
            Builder newBuilder = visitingCardBody.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }
}
