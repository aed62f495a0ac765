/*
 * Immutable protobuf message carrying five optional strings on tags 1 to 5, with its Wire codec,
 * Android Parcel support and a mutable Builder. Decoding walks the tags, fills the Builder and
 * calls build(); encoding writes each non-null field in tag order and then appends any
 * unrecognised bytes read earlier. newBuilder() and build() convert between the two forms, and
 * redact drops only those unrecognised bytes. Parcel transfer reuses the same codec, so the Parcel
 * holds the plain protobuf encoding.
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

public final class CustomerManagerChatBody extends Message<CustomerManagerChatBody, CustomerManagerChatBody.Builder> implements Parcelable {
   /**
    * One codec instance serves encode, decode, the Parcel creator and the Message base class.
    */
   public static final ProtoAdapter<CustomerManagerChatBody> ADAPTER = new CustomerManagerChatBody.ProtoAdapter_CustomerManagerChatBody();
   public static final Creator<CustomerManagerChatBody> CREATOR = new Creator<CustomerManagerChatBody>() {
      // Reverses writeToParcel: the byte array is taken as one whole protobuf message. Decode
      // failures are wrapped as RuntimeException because this interface method cannot declare
      // IOException.
      public CustomerManagerChatBody createFromParcel(Parcel in) {
         try {
            return CustomerManagerChatBody.ADAPTER.decode(in.createByteArray());
         } catch (IOException e) {
            throw new RuntimeException(e);
         }
      }

      public CustomerManagerChatBody[] newArray(int size) {
         return new CustomerManagerChatBody[size];
      }
   };
   private static final long serialVersionUID = 0L;
   public static final String DEFAULT_CONTENT = "";
   /**
    * Null means the field was absent; DEFAULT_CONTENT is not substituted here. A present empty
    * string is still encoded as tag plus zero length.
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
   public static final String DEFAULT_PENETRATION = "";
   @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 2,
      source = "penetration"
   )
   public final String penetration;
   public static final String DEFAULT_CLIENTIMNO = "";
   @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 3,
      source = "clientImNo"
   )
   public final String clientImNo;
   public static final String DEFAULT_UMID = "";
   @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 4,
      source = "umId"
   )
   public final String umId;
   public static final String DEFAULT_CONTEXT = "";
   @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
   )
   @FieldSource(
      tag = 5,
      source = "context"
   )
   public final String context;

   /**
    * All five parameters are Strings and are assigned by position to content, penetration,
    * clientImNo, umId and context. Swapping two arguments compiles and silently mislabels the
    * data.
    */
   public CustomerManagerChatBody(String content, String penetration, String clientIMNO, String um_id, String context) {
      this(content, penetration, clientIMNO, um_id, context, ByteString.EMPTY);
   }

   /**
    * The parameters clientIMNO and um_id land in the fields clientImNo and umId.
    */
   public CustomerManagerChatBody(String content, String penetration, String clientIMNO, String um_id, String context, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.content = content;
      this.penetration = penetration;
      this.clientImNo = clientIMNO;
      this.umId = um_id;
      this.context = context;
   }

   public CustomerManagerChatBody.Builder newBuilder() {
      CustomerManagerChatBody.Builder builder = new CustomerManagerChatBody.Builder();
      builder.content = this.content;
      builder.penetration = this.penetration;
      builder.clientImNo = this.clientImNo;
      builder.umId = this.umId;
      builder.context = this.context;
      // Unknown fields are carried over so that building from this builder yields a message that
      // encodes identically.
      builder.addUnknownFields(this.unknownFields());
      return builder;
   }

   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof CustomerManagerChatBody)) {
         return false;
      } else {
         CustomerManagerChatBody o = (CustomerManagerChatBody)other;
         // Comparison is null-safe per field and includes unknown fields, so extra unrecognised
         // tags make two otherwise equal bodies differ.
         return com.squareup.wire.internal.Internal.equals(this.unknownFields(), o.unknownFields()) && com.squareup.wire.internal.Internal.equals(this.content, o.content) && com.squareup.wire.internal.Internal.equals(this.penetration, o.penetration) && com.squareup.wire.internal.Internal.equals(this.clientImNo, o.clientImNo) && com.squareup.wire.internal.Internal.equals(this.umId, o.umId) && com.squareup.wire.internal.Internal.equals(this.context, o.context);
      }
   }

   public int hashCode() {
      // A zero in the inherited hashCode field means not yet cached, so a real hash of 0 is
      // recomputed on every call. Starting from the unknown-field hash, each of the five fields
      // adds as result * 37 plus its hash, with null as 0.
      int result = this.hashCode;
      if(result == 0) {
         result = this.unknownFields().hashCode();
         result = result * 37 + (this.content != null?this.content.hashCode():0);
         result = result * 37 + (this.penetration != null?this.penetration.hashCode():0);
         result = result * 37 + (this.clientImNo != null?this.clientImNo.hashCode():0);
         result = result * 37 + (this.umId != null?this.umId.hashCode():0);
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

      if(this.penetration != null) {
         builder.append(", penetration=").append(this.penetration);
      }

      if(this.clientImNo != null) {
         builder.append(", clientImNo=").append(this.clientImNo);
      }

      if(this.umId != null) {
         builder.append(", umId=").append(this.umId);
      }

      if(this.context != null) {
         builder.append(", context=").append(this.context);
      }

      // Each present field was appended with a leading ", ", and the first two characters are
      // swapped for the class name and brace. With only umId = "u" set, ", umId=u" becomes
      // CustomerManagerChatBody{umId=u}; with nothing set, the result is
      // CustomerManagerChatBody{}.
      return builder.replace(0, 2, "CustomerManagerChatBody{").append('}').toString();
   }

   private static final class ProtoAdapter_CustomerManagerChatBody extends ProtoAdapter<CustomerManagerChatBody> {
      ProtoAdapter_CustomerManagerChatBody() {
         super(FieldEncoding.LENGTH_DELIMITED, CustomerManagerChatBody.class);
      }

      public int encodedSize(CustomerManagerChatBody value) {
         // The size must agree byte for byte with encode. For a tag 1 to 5 with a short string,
         // the cost is 1 tag byte, 1 length byte and the UTF-8 length; content "hi" alone plus no
         // unknown fields gives 1 + 1 + 2 = 4.
         return (value.content != null?ProtoAdapter.STRING.encodedSizeWithTag(1, value.content):0) + (value.penetration != null?ProtoAdapter.STRING.encodedSizeWithTag(2, value.penetration):0) + (value.clientImNo != null?ProtoAdapter.STRING.encodedSizeWithTag(3, value.clientImNo):0) + (value.umId != null?ProtoAdapter.STRING.encodedSizeWithTag(4, value.umId):0) + (value.context != null?ProtoAdapter.STRING.encodedSizeWithTag(5, value.context):0) + value.unknownFields().size();
      }

      public void encode(ProtoWriter writer, CustomerManagerChatBody value) throws IOException {
         if(value.content != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
         }

         if(value.penetration != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.penetration);
         }

         if(value.clientImNo != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.clientImNo);
         }

         if(value.umId != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.umId);
         }

         if(value.context != null) {
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.context);
         }

         // Unrecognised bytes follow all known tags, so a decoded-then-encoded message keeps them,
         // though possibly after fields they originally preceded.
         writer.writeBytes(value.unknownFields());
      }

      public CustomerManagerChatBody decode(ProtoReader reader) throws IOException {
         CustomerManagerChatBody.Builder builder = new CustomerManagerChatBody.Builder();
         long token = reader.beginMessage();

         while(true) {
            int tag = reader.nextTag();
            // nextTag returns -1 once the message's bytes are exhausted; endMessage with the
            // beginMessage token closes the nested read before build().
            if(tag == -1) {
               reader.endMessage(token);
               return builder.build();
            }

            switch(tag) {
            case 1:
               // Setters overwrite, so when a tag appears twice the later value is the one kept.
               builder.content(ProtoAdapter.STRING.decode(reader));
               break;
            case 2:
               builder.penetration(ProtoAdapter.STRING.decode(reader));
               break;
            case 3:
               builder.clientImNo(ProtoAdapter.STRING.decode(reader));
               break;
            case 4:
               builder.umId(ProtoAdapter.STRING.decode(reader));
               break;
            case 5:
               builder.context(ProtoAdapter.STRING.decode(reader));
               break;
            default:
               // The field's wire type is peeked so that its value can be consumed whole and
               // stored, leaving the reader at the next tag.
               FieldEncoding fieldEncoding = reader.peekFieldEncoding();
               Object value = fieldEncoding.rawProtoAdapter().decode(reader);
               builder.addUnknownField(tag, fieldEncoding, value);
            }
         }
      }

      public CustomerManagerChatBody redact(CustomerManagerChatBody value) {
         // Redaction here removes only unknown fields; none of the five strings is blanked.
         CustomerManagerChatBody.Builder builder = value.newBuilder();
         builder.clearUnknownFields();
         return builder.build();
      }
   }

   public static final class Builder extends Message.Builder<CustomerManagerChatBody, CustomerManagerChatBody.Builder> {
      public String content;
      public String penetration;
      public String clientImNo;
      public String umId;
      public String context;

      public Builder() {
      }

      public CustomerManagerChatBody.Builder content(String content) {
         this.content = content;
         return this;
      }

      public CustomerManagerChatBody.Builder penetration(String penetration) {
         this.penetration = penetration;
         return this;
      }

      public CustomerManagerChatBody.Builder clientImNo(String clientImNo) {
         this.clientImNo = clientImNo;
         return this;
      }

      public CustomerManagerChatBody.Builder umId(String umId) {
         this.umId = umId;
         return this;
      }

      public CustomerManagerChatBody.Builder context(String context) {
         this.context = context;
         return this;
      }

      public CustomerManagerChatBody build() {
         // Each field not set through a setter or copied in by newBuilder() stays null.
         return new CustomerManagerChatBody(this.content, this.penetration, this.clientImNo, this.umId, this.context, this.buildUnknownFields());
      }
   }
}
