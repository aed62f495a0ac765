/*
 * Immutable protobuf message with three optional strings on tags 1 to 3, plus its Wire codec,
 * Android Parcel support and a Builder. Decoding reads tags into a Builder until the input ends,
 * then calls build(); encoding writes the non-null fields in tag order followed by any
 * unrecognised bytes kept from decoding. newBuilder() copies an instance back into an editable
 * Builder, including those unrecognised bytes. Parcel transfer stores the full protobuf encoding
 * as one byte array, so the receiving side decodes exactly what encode produced.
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

public final class CustomerTextBody extends Message<CustomerTextBody, CustomerTextBody.Builder> implements Parcelable {
   /**
    * Shared codec used for encoding, decoding, Parcel transfer and by the Message base class.
    */
   public static final ProtoAdapter<CustomerTextBody> ADAPTER = new CustomerTextBody.ProtoAdapter_CustomerTextBody();
   public static final Creator<CustomerTextBody> CREATOR = new Creator<CustomerTextBody>() {
      // Pairs with writeToParcel's writeByteArray; reading with a different Parcel method would
      // misalign the data. A decode IOException becomes a RuntimeException because this interface
      // method cannot throw it.
      public CustomerTextBody createFromParcel(Parcel in) {
         try {
            return CustomerTextBody.ADAPTER.decode(in.createByteArray());
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      public CustomerTextBody[] newArray(int size) {
         return new CustomerTextBody[size];
      }
   };
   private static final long serialVersionUID = 0L;
   public static final String DEFAULT_CONTENT = "";
   /**
    * A missing field decodes to null rather than DEFAULT_CONTENT; only non-null values reach the
    * wire.
    */
   @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 1,
      source = "content"
   )
   public final String content;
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

   public CustomerTextBody(String content, String customer, String context) {
      this(content, customer, context, ByteString.EMPTY);
   }

   /**
    * unknownFields carries the bytes of unrecognised tags so this instance re-encodes them
    * unchanged.
    */
   public CustomerTextBody(String content, String customer, String context, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.content = content;
      this.customer = customer;
      this.context = context;
   }

   public CustomerTextBody.Builder newBuilder() {
      CustomerTextBody.Builder builder = new CustomerTextBody.Builder();
      builder.content = this.content;
      builder.customer = this.customer;
      builder.context = this.context;
      // Without this copy, a message rebuilt from the builder would lose fields from a newer
      // schema.
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof CustomerTextBody)) {
         return false;
      } else {
         CustomerTextBody o = (CustomerTextBody)other;
         // Each comparison is null-safe, and unknown fields count, so messages differing only in
         // unrecognised tags are unequal.
         return com.squareup.wire.internal.Internal.equals(this.unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.content, o.content) && com.squareup.wire.internal.Internal.equals(this.customer, o.customer) && com.squareup.wire.internal.Internal.equals(this.context, o.context);
      }
   }

   public int hashCode() {
      // The hash is cached in Message's hashCode field, where 0 marks "not computed", so a hash
      // that equals 0 is rebuilt on each call. The three fields fold in as result * 37 plus their
      // hash, with null as 0.
      int result = this.hashCode;
      if(result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.content != null?this.content.hashCode():0);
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
      if(this.content != null) {
         builder.append(", content=").append(this.content);
      }

      if(this.customer != null) {
         builder.append(", customer=").append(this.customer);
      }

      if(this.context != null) {
         builder.append(", context=").append(this.context);
      }

      // Present fields each start with ", ", and replacing those first two characters yields for
      // example CustomerTextBody{content=hi, customer=c}. If all fields are null, the empty buffer
      // gives CustomerTextBody{}.
      return builder.replace(0, 2, "CustomerTextBody{").append('}').toString();
   }

   private static final class ProtoAdapter_CustomerTextBody extends ProtoAdapter<CustomerTextBody> {
      ProtoAdapter_CustomerTextBody() {
         super(FieldEncoding.LENGTH_DELIMITED, CustomerTextBody.class);
      }

      public int encodedSize(CustomerTextBody value) {
         // This must match encode exactly. A non-null string costs its tag varint, its length
         // varint and its UTF-8 bytes, so content "hi" costs 1 + 1 + 2 = 4, while null fields add
         // nothing.
         return (value.content != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.content):0) + (value.customer != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.customer):0) + (value.context != null?ProtoAdapter.STRING.encodedSizeWithTag(3, value.context):0) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, CustomerTextBody value) throws IOException {
         if(value.content != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
         }

         if(value.customer != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.customer);
         }

         if(value.context != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.context);
         }

         // Unrecognised bytes are appended after tags 1 to 3.
         writer.writeBytes(value.unknownFields());
      }

      public CustomerTextBody decode(ProtoReader reader) throws IOException {
         CustomerTextBody.Builder builder = new CustomerTextBody.Builder();
         long token = reader.beginMessage();

         while(true) {
            int tag = reader.nextTag();
            // -1 marks the end of this message; the beginMessage token must be handed to
            // endMessage before building.
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            switch(tag) {
            case 1:
               // A later duplicate of the same tag replaces the earlier value.
               builder.content(ProtoAdapter.STRING.decode(reader));
               break;
            case 2:
               builder.customer(ProtoAdapter.STRING.decode(reader));
               break;
            case 3:
               builder.context(ProtoAdapter.STRING.decode(reader));
               break;
            default:
               // Unknown tags are decoded with the raw adapter for their wire type and stored, so
               // re-encoding preserves them.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      public CustomerTextBody redact(CustomerTextBody value) {
         // Only unknown fields are removed; content, customer and context are kept.
         CustomerTextBody.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }

   public static final class Builder extends Message.Builder<CustomerTextBody, CustomerTextBody.Builder> {
      public String content;
      public String customer;
      public String context;

      public Builder() {
      }

      public CustomerTextBody.Builder content(String content) {
         this.content = content;
         return this;
      }

      public CustomerTextBody.Builder customer(String customer) {
         this.customer = customer;
         return this;
      }

      public CustomerTextBody.Builder context(String context) {
         this.context = context;
         return this;
      }

      public CustomerTextBody build() {
         // Unset fields remain null in the result.
         return new CustomerTextBody(this.content, this.customer, this.context, this.buildUnknownFields());
      }
   }
}
