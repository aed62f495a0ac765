/*
 * Immutable Wire protobuf message carrying a required createtime string (tag 1) and optional url,
 * alert and extend strings (tags 2–4). Decoding goes through the adapter into a Builder, whose
 * build refuses a missing createtime. Encoding writes the present fields in tag order and then the
 * preserved unknown bytes, and encodedSize mirrors that logic exactly. Parcelable support reuses
 * the protobuf bytes, so a parcel round trip is an encode followed by a decode.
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

public final class PushNotify extends Message<PushNotify, PushNotify.Builder> implements Parcelable {
   private static final long serialVersionUID = 0L;
   public static final ProtoAdapter<PushNotify> ADAPTER = new ProtoAdapter_PushNotify();
   public static final Parcelable.Creator<PushNotify> CREATOR = new Parcelable.Creator<PushNotify>() {
      public PushNotify createFromParcel(Parcel in) {
         try {
            // Decodes the byte array written by writeToParcel. Malformed input, or input without
            // createtime, throws here. A checked IOException is wrapped because the Creator
            // interface cannot throw it.
            return PushNotify.ADAPTER.decode(in.createByteArray());
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      public PushNotify[] newArray(int size) {
         return new PushNotify[size];
      }
   };
   public static final String DEFAULT_CREATETIME = "";
   public static final String DEFAULT_URL = "";
   public static final String DEFAULT_ALERT = "";
   public static final String DEFAULT_EXTEND = "";
   /**
    * Marked REQUIRED: encode writes it unconditionally, and Builder.build throws when it is null,
    * unlike the three optional fields.
    */
   @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
   )
   @FieldSource(
      tag = 1,
      source = "createtime"
   )
   public final String createtime;
   @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 2,
      source = "url"
   )
   public final String url;
   @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 3,
      source = "alert"
   )
   public final String alert;
   @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 4,
      source = "extend"
   )
   public final String extend;

   public PushNotify(String createtime, String url, String alert, String extend) {
      this(createtime, url, alert, extend, ByteString.EMPTY);
   }

   /**
    * Values are stored as given with no check, so a null createtime is only rejected when the
    * message comes from a Builder.
    */
   public PushNotify(String createtime, String url, String alert, String extend, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.createtime = createtime;
      this.url = url;
      this.alert = alert;
      this.extend = extend;
   }

   /**
    * Carries the unknown bytes over too, so an unmodified builder rebuilds an equal message.
    */
   public PushNotify.Builder newBuilder() {
      PushNotify.Builder builder = new PushNotify.Builder();
      builder.createtime = this.createtime;
      builder.url = this.url;
      builder.alert = this.alert;
      builder.extend = this.extend;
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof PushNotify)) {
         return false;
      } else {
         PushNotify o = (PushNotify)other;
         // Unknown fields are compared first, so messages that differ only in unrecognised tags
         // are still unequal.
         return com.squareup.wire.internal.Internal.equals(this.unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.createtime, o.createtime) && com.squareup.wire.internal.Internal.equals(this.url, o.url) && com.squareup.wire.internal.Internal.equals(this.alert, o.alert) && com.squareup.wire.internal.Internal.equals(this.extend, o.extend);
      }
   }

   public int hashCode() {
      int result = this.hashCode;
      // A stored value of 0 means not yet computed. Starting from the unknown-field hash, each
      // field is folded in as result*37 + its hash, or + 0 when null.
      if(result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.createtime != null?this.createtime.hashCode():0);
         result = result * 37 + (this.url != null?this.url.hashCode():0);
         result = result * 37 + (this.alert != null?this.alert.hashCode():0);
         result = result * 37 + (this.extend != null?this.extend.hashCode():0);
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
      if(this.createtime != null) {
         builder.append(", createtime=").append(this.createtime);
      }

      if(this.url != null) {
         builder.append(", url=").append(this.url);
      }

      if(this.alert != null) {
         builder.append(", alert=").append(this.alert);
      }

      if(this.extend != null) {
         builder.append(", extend=").append(this.extend);
      }

      // Each non-null field adds ", name=value". The first two characters are then replaced by the
      // prefix, so createtime "1" with url "u" becomes "PushNotify{createtime=1, url=u}".
      return builder.replace(0, 2, "PushNotify{").append('}').toString();
   }

   private static final class ProtoAdapter_PushNotify extends ProtoAdapter<PushNotify> {
      ProtoAdapter_PushNotify() {
         super(FieldEncoding.LENGTH_DELIMITED, PushNotify.class);
      }

      /**
       * Keep in step with encode: an optional tag counts only when non-null, and the unknown bytes
       * count at their raw size.
       */
      public int encodedSize(PushNotify value) {
         return ProtoAdapter.STRING.encodedSizeWithTag(1, value.createtime) + (value.url != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.url):0) + (value.alert != null?ProtoAdapter.STRING.encodedSizeWithTag(3, value.alert):0) + (value.extend != null?ProtoAdapter.STRING.encodedSizeWithTag(4, value.extend):0) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, PushNotify value) throws IOException {
         // Written even when null, matching the required label. Optional tags follow in ascending
         // order, then the unknown bytes.
         ProtoAdapter.STRING.encodeWithTag(writer, 1, value.createtime);
         if(value.url != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.url);
         }

         if(value.alert != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.alert);
         }

         if(value.extend != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.extend);
         }

         writer.writeBytes(value.unknownFields());
      }

      public PushNotify decode(ProtoReader reader) throws IOException {
         PushNotify.Builder builder = new PushNotify.Builder();
         long token = reader.beginMessage();

         while(true) {
            // -1 marks the end of this message's length-delimited region. Only then is the scope
            // closed and the required-field check in build applied.
            int tag = reader.nextTag();
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            // Repeated tags overwrite through the setters, so the last value read is kept.
            switch(tag) {
            case 1:
               builder.createtime(ProtoAdapter.STRING.decode(reader));
               break;
            case 2:
               builder.url(ProtoAdapter.STRING.decode(reader));
               break;
            case 3:
               builder.alert(ProtoAdapter.STRING.decode(reader));
               break;
            case 4:
               builder.extend(ProtoAdapter.STRING.decode(reader));
               break;
            default:
               // An unrecognised tag is consumed according to its wire encoding and saved, keeping
               // the reader aligned for the next tag and preserving the data for re-encoding.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      /**
       * Keeps all four declared fields, since none is marked redacted, and discards only the
       * unknown fields.
       */
      public PushNotify redact(PushNotify value) {
         PushNotify.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }

   public static final class Builder extends Message.Builder<PushNotify, PushNotify.Builder> {
      public String createtime;
      public String url;
      public String alert;
      public String extend;

      public PushNotify.Builder createtime(String createtime) {
         this.createtime = createtime;
         return this;
      }

      public PushNotify.Builder url(String url) {
         this.url = url;
         return this;
      }

      public PushNotify.Builder alert(String alert) {
         this.alert = alert;
         return this;
      }

      public PushNotify.Builder extend(String extend) {
         this.extend = extend;
         return this;
      }

      public PushNotify build() {
         // Fails fast on a missing createtime. Both hand-built messages and decoded input without
         // tag 1 end up here.
         if(this.createtime == null) {
            throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{this.createtime, "createtime"});
         } else {
            return new PushNotify(this.createtime, this.url, this.alert, this.extend, this.buildUnknownFields());
         }
      }
   }
}
