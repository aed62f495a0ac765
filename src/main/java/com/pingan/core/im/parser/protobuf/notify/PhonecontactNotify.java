/*
 * Immutable Wire protobuf message with one required string (tag 1) and three optional strings
 * (tags 2–4), together with its adapter and builder. ADAPTER.decode feeds each field it reads into
 * a Builder and finishes with Builder.build. ADAPTER.encode writes the fields, and encodedSize
 * must predict that byte count using the same null checks. The same bytes are the Android Parcel
 * payload, so writeToParcel and CREATOR are just encode and decode over a byte array. Tags this
 * class does not know are kept as unknownFields and survive a decode-then-encode round trip.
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

public final class PhonecontactNotify extends Message<PhonecontactNotify, PhonecontactNotify.Builder> implements Parcelable {
   private static final long serialVersionUID = 0L;
   public static final ProtoAdapter<PhonecontactNotify> ADAPTER = new ProtoAdapter_PhonecontactNotify();
   public static final Parcelable.Creator<PhonecontactNotify> CREATOR = new Parcelable.Creator<PhonecontactNotify>() {
      public PhonecontactNotify createFromParcel(Parcel in) {
         try {
            // The array is whatever writeToParcel wrote. Truncated bytes, or bytes without tag 1,
            // make decode or build throw. An IOException is rethrown unchecked because
            // createFromParcel cannot declare it.
            return PhonecontactNotify.ADAPTER.decode(in.createByteArray());
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      public PhonecontactNotify[] newArray(int size) {
         return new PhonecontactNotify[size];
      }
   };
   public static final String DEFAULT_COMMAND = "nofifynewfriends";
   public static final String DEFAULT_PHONE = "";
   public static final String DEFAULT_NICKNAME = "";
   public static final String DEFAULT_USERNAME = "";
   /**
    * Tag 1 is required: Builder.build rejects a null value here. encode also writes it without a
    * null check, while tags 2–4 are skipped when null.
    */
   @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
   )
   @FieldSource(
      tag = 1,
      source = "command"
   )
   public final String command;
   @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 2,
      source = "content.contact.phone"
   )
   public final String phone;
   @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 3,
      source = "content.contact.nickname"
   )
   public final String nickname;
   @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 4,
      source = "content.contact.username"
   )
   public final String username;

   public PhonecontactNotify(String command, String phone, String nickname, String username) {
      this(command, phone, nickname, username, ByteString.EMPTY);
   }

   /**
    * Performs no null check on command, so only the Builder path enforces the required field.
    */
   public PhonecontactNotify(String command, String phone, String nickname, String username, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.command = command;
      this.phone = phone;
      this.nickname = nickname;
      this.username = username;
   }

   /**
    * Copies every field and the unknown bytes, so building the returned builder unchanged yields a
    * message equal to this one.
    */
   public PhonecontactNotify.Builder newBuilder() {
      PhonecontactNotify.Builder builder = new PhonecontactNotify.Builder();
      builder.command = this.command;
      builder.phone = this.phone;
      builder.nickname = this.nickname;
      builder.username = this.username;
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof PhonecontactNotify)) {
         return false;
      } else {
         PhonecontactNotify o = (PhonecontactNotify)other;
         // Unknown bytes take part in the comparison, so two messages with identical tags 1–4 but
         // different extra fields are not equal.
         return com.squareup.wire.internal.Internal.equals(this.unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.command, o.command) && com.squareup.wire.internal.Internal.equals(this.phone, o.phone) && com.squareup.wire.internal.Internal.equals(this.nickname, o.nickname) && com.squareup.wire.internal.Internal.equals(this.username, o.username);
      }
   }

   public int hashCode() {
      int result = this.hashCode;
      // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A hash
      // that really comes out as 0 is recomputed on every call. A null field adds 0 after the
      // multiply by 37.
      if(result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.command != null?this.command.hashCode():0);
         result = result * 37 + (this.phone != null?this.phone.hashCode():0);
         result = result * 37 + (this.nickname != null?this.nickname.hashCode():0);
         result = result * 37 + (this.username != null?this.username.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel out, int flags) {
      out.writeByteArray(ADAPTER.encode(this));
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      if(this.command != null) {
         builder.append(", command=").append(this.command);
      }

      if(this.phone != null) {
         builder.append(", phone=").append(this.phone);
      }

      if(this.nickname != null) {
         builder.append(", nickname=").append(this.nickname);
      }

      if(this.username != null) {
         builder.append(", username=").append(this.username);
      }

      // Each present field is appended with a leading ", ", and replace swaps those first two
      // characters for the class prefix. For example, command "a" and phone "5" give ", command=a,
      // phone=5", then "PhonecontactNotify{command=a, phone=5}". If every field is null, the empty
      // buffer becomes "PhonecontactNotify{}".
      return builder.replace(0, 2, "PhonecontactNotify{").append('}').toString();
   }

   private static final class ProtoAdapter_PhonecontactNotify extends ProtoAdapter<PhonecontactNotify> {
      ProtoAdapter_PhonecontactNotify() {
         super(FieldEncoding.LENGTH_DELIMITED, PhonecontactNotify.class);
      }

      /**
       * Must equal exactly what encode writes: the same per-tag null checks, plus the raw length
       * of the unknown bytes.
       */
      public int encodedSize(PhonecontactNotify value) {
         return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command) + (value.phone != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.phone):0) + (value.nickname != null?ProtoAdapter.STRING.encodedSizeWithTag(3, value.nickname):0) + (value.username != null?ProtoAdapter.STRING.encodedSizeWithTag(4, value.username):0) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, PhonecontactNotify value) throws IOException {
         // Fields go out in ascending tag order, and the retained unknown bytes are appended last,
         // unchanged.
         ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
         if(value.phone != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.phone);
         }

         if(value.nickname != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.nickname);
         }

         if(value.username != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.username);
         }

         writer.writeBytes(value.unknownFields());
      }

      public PhonecontactNotify decode(ProtoReader reader) throws IOException {
         PhonecontactNotify.Builder builder = new PhonecontactNotify.Builder();
         long token = reader.beginMessage();

         while(true) {
            // nextTag returns -1 at the end of this message's bytes. endMessage then closes the
            // length-delimited scope, and build checks that tag 1 was seen.
            int tag = reader.nextTag();
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            // A tag that appears twice calls the setter twice, so the last occurrence wins.
            switch(tag) {
            case 1:
               builder.command(ProtoAdapter.STRING.decode(reader));
               break;
            case 2:
               builder.phone(ProtoAdapter.STRING.decode(reader));
               break;
            case 3:
               builder.nickname(ProtoAdapter.STRING.decode(reader));
               break;
            case 4:
               builder.username(ProtoAdapter.STRING.decode(reader));
               break;
            default:
               // Any other tag is read with the raw adapter for its wire type and stored in the
               // builder, which is how unrecognised fields reach encode again.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      /**
       * No field is marked redacted, so this only drops the unknown fields and keeps all four
       * strings.
       */
      public PhonecontactNotify redact(PhonecontactNotify value) {
         PhonecontactNotify.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }

   public static final class Builder extends Message.Builder<PhonecontactNotify, PhonecontactNotify.Builder> {
      public String command;
      public String phone;
      public String nickname;
      public String username;

      public PhonecontactNotify.Builder command(String command) {
         this.command = command;
         return this;
      }

      public PhonecontactNotify.Builder phone(String phone) {
         this.phone = phone;
         return this;
      }

      public PhonecontactNotify.Builder nickname(String nickname) {
         this.nickname = nickname;
         return this;
      }

      public PhonecontactNotify.Builder username(String username) {
         this.username = username;
         return this;
      }

      public PhonecontactNotify build() {
         // This is also the path decode hits when the input lacks tag 1, so such input fails
         // instead of yielding a message.
         if(this.command == null) {
            throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{this.command, "command"});
         } else {
            return new PhonecontactNotify(this.command, this.phone, this.nickname, this.username, this.buildUnknownFields());
         }
      }
   }
}
