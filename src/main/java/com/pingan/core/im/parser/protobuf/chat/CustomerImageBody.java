/*
 * Immutable protobuf message with three optional string fields on tags 1 to 3, which Wire encodes
 * and decodes through the nested adapter held in ADAPTER. Decoding fills a Builder one field at a
 * time, and build() turns that into an instance; newBuilder() goes the other way so a copy can be
 * edited. Tags the class does not recognise are kept as raw bytes and written back after the known
 * fields, so they pass through unchanged. For Android hand-off, the message is written into a
 * Parcel as its protobuf bytes and decoded again on the receiving side.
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

public final class CustomerImageBody extends Message<CustomerImageBody, CustomerImageBody.Builder> implements Parcelable {
   /**
    * Shared codec used by the Parcel path below and passed to Message by every constructor.
    */
   public static final ProtoAdapter<CustomerImageBody> ADAPTER = new CustomerImageBody.ProtoAdapter_CustomerImageBody();
   public static final Creator<CustomerImageBody> CREATOR = new Creator<CustomerImageBody>() {
      // Reads back the byte array that writeToParcel wrote and decodes it. Parcelable creators
      // cannot throw IOException, so a malformed payload surfaces as an unchecked
      // RuntimeException.
      public CustomerImageBody createFromParcel(Parcel in) {
         try {
            return CustomerImageBody.ADAPTER.decode(in.createByteArray());
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      public CustomerImageBody[] newArray(int size) {
         return new CustomerImageBody[size];
      }
   };
   private static final long serialVersionUID = 0L;
   public static final String DEFAULT_URL = "";
   /**
    * An absent field is held as null, not as DEFAULT_URL. encode skips null but still writes "" as
    * a tag with zero length, so the two differ on the wire.
    */
   @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 1,
      source = "url"
   )
   public final String url;
   public static final String DEFAULT_CUSTOMER = "";
   @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 2,
      source = "customer"
   )
   public final String customer;
   public static final String DEFAULT_CONTEXT = "";
   @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 3,
      source = "context"
   )
   public final String context;

   public CustomerImageBody(String url, String customer, String context) {
      this(url, customer, context, ByteString.EMPTY);
   }

   /**
    * unknownFields holds the raw bytes of unrecognised tags, so re-encoding this instance
    * reproduces them.
    */
   public CustomerImageBody(String url, String customer, String context, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.url = url;
      this.customer = customer;
      this.context = context;
   }

   public CustomerImageBody.Builder newBuilder() {
      CustomerImageBody.Builder builder = new CustomerImageBody.Builder();
      builder.url = this.url;
      builder.customer = this.customer;
      builder.context = this.context;
      // Copying the unknown fields lets a rebuilt copy re-encode to the same bytes.
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof CustomerImageBody)) {
         return false;
      } else {
         CustomerImageBody o = (CustomerImageBody)other;
         // Unknown fields take part in equality, so two bodies with identical strings but
         // different unrecognised tags are not equal.
         return com.squareup.wire.internal.Internal.equals(this.unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.url, o.url) && com.squareup.wire.internal.Internal.equals(this.customer, o.customer) && com.squareup.wire.internal.Internal.equals(this.context, o.context);
      }
   }

   public int hashCode() {
      // The result is cached in the hashCode field inherited from Message, and 0 means not yet
      // computed, so a hash that really is 0 is recomputed on each call. Each field is folded in
      // as result * 37 plus its hash, with null counting as 0.
      int result = this.hashCode;
      if(result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.url != null?this.url.hashCode():0);
         result = result * 37 + (this.customer != null?this.customer.hashCode():0);
         result = result * 37 + (this.context != null?this.context.hashCode():0);
         this.hashCode = result;
      }

      return result;
   }

   public void writeToParcel(Parcel dest, int flags) {
      dest.writeByteArray(ADAPTER.encode(this));
   }

   public int describeContents() {
      return 0;
   }

   public String toString() {
      StringBuilder builder = new StringBuilder();
      if(this.url != null) {
         builder.append(", url=").append(this.url);
      }

      if(this.customer != null) {
         builder.append(", customer=").append(this.customer);
      }

      if(this.context != null) {
         builder.append(", context=").append(this.context);
      }

      // Every present field was appended with a leading ", ", and replacing the first two
      // characters turns that into the opening, giving for example CustomerImageBody{url=a,
      // context=b}. With all fields null the buffer is empty, replace clamps its end to 0, and the
      // result is CustomerImageBody{}.
      return builder.replace(0, 2, "CustomerImageBody{").append('}').toString();
   }

   private static final class ProtoAdapter_CustomerImageBody extends ProtoAdapter<CustomerImageBody> {
      ProtoAdapter_CustomerImageBody() {
         super(FieldEncoding.LENGTH_DELIMITED, CustomerImageBody.class);
      }

      public int encodedSize(CustomerImageBody value) {
         // This must equal the number of bytes encode writes. Each non-null string costs a tag
         // varint, a length varint and its UTF-8 bytes; for example url "ab" costs 1 + 1 + 2 = 4,
         // and a null field costs 0.
         return (value.url != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.url):0) + (value.customer != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.customer):0) + (value.context != null?ProtoAdapter.STRING.encodedSizeWithTag(3, value.context):0) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, CustomerImageBody value) throws IOException {
         if(value.url != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url);
         }

         if(value.customer != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.customer);
         }

         if(value.context != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.context);
         }

         // Unknown fields are written last, after known tags 1 to 3 in order.
         writer.writeBytes(value.unknownFields());
      }

      public CustomerImageBody decode(ProtoReader reader) throws IOException {
         CustomerImageBody.Builder builder = new CustomerImageBody.Builder();
         long token = reader.beginMessage();

         while(true) {
            int tag = reader.nextTag();
            // -1 means this message's bytes are used up. endMessage must get the token from
            // beginMessage before the builder is built.
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            switch(tag) {
            case 1:
               // If a tag repeats, the later value overwrites the earlier one, so the last
               // occurrence wins.
               builder.url(ProtoAdapter.STRING.decode(reader));
               break;
            case 2:
               builder.customer(ProtoAdapter.STRING.decode(reader));
               break;
            case 3:
               builder.context(ProtoAdapter.STRING.decode(reader));
               break;
            default:
               // Any other tag is read with the raw adapter for its wire type and stored, so
               // fields from a newer schema survive a decode and re-encode.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      public CustomerImageBody redact(CustomerImageBody value) {
         // Only unknown fields are dropped; all three strings are kept as they are.
         CustomerImageBody.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }

   public static final class Builder extends Message.Builder<CustomerImageBody, CustomerImageBody.Builder> {
      public String url;
      public String customer;
      public String context;

      public Builder() {
      }

      public CustomerImageBody.Builder url(String url) {
         this.url = url;
         return this;
      }

      public CustomerImageBody.Builder customer(String customer) {
         this.customer = customer;
         return this;
      }

      public CustomerImageBody.Builder context(String context) {
         this.context = context;
         return this;
      }

      public CustomerImageBody build() {
         // Fields never set stay null in the built message.
         return new CustomerImageBody(this.url, this.customer, this.context, this.buildUnknownFields());
      }
   }
}
