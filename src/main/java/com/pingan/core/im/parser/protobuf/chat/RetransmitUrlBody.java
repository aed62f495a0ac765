/*
 * Carries one optional string, content, as a protobuf message, converted through the nested
 * ADAPTER and passed through Parcels as the encoded byte array. Unlike a required field, content
 * may be null: build() accepts it, encodedSize() and encode() skip tag 1 when it is null, and
 * decode() leaves it null when the tag is absent. Fields with unrecognised tags survive a decode
 * and encode round trip as unknown fields.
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

public final class RetransmitUrlBody extends Message<RetransmitUrlBody, RetransmitUrlBody.Builder> implements Parcelable {
  public static final String DEFAULT_CONTENT = "";

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<RetransmitUrlBody> ADAPTER = new ProtoAdapter_RetransmitUrlBody();

  public static final Parcelable.Creator<RetransmitUrlBody> CREATOR = new Parcelable.Creator<RetransmitUrlBody>() {
    @Override
    public RetransmitUrlBody createFromParcel(Parcel in) {
      try {
        // The parcel holds exactly the array written by writeToParcel; an IOException from
        // decoding surfaces as a RuntimeException.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public RetransmitUrlBody[] newArray(int size) {
      return new RetransmitUrlBody[size];
    }
  };

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 1,
      source = "#VALUE"
  )
  public final String content;

  public RetransmitUrlBody(String content) {
    this(content, ByteString.EMPTY);
  }

  public RetransmitUrlBody(String content, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.content = content;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.content = content;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetransmitUrlBody)) return false;
    RetransmitUrlBody o = (RetransmitUrlBody) other;
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Null content adds 0. The result is cached in the inherited hashCode field and is
      // recomputed for as long as it stays 0.
      result = result * 37 + (content != null ? content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeByteArray(ADAPTER.encode(this));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (content != null) builder.append(", content=").append(content);
    // When content is null nothing is appended, and the replace on the empty builder yields
    // "RetransmitUrlBody{}".
    return builder.replace(0, 2, "RetransmitUrlBody{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RetransmitUrlBody, Builder> {
    public String content;

    public Builder() {
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    @Override
    public RetransmitUrlBody build() {
      // Has no required-field check, so an empty builder builds a message with null content.
      return new RetransmitUrlBody(content, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RetransmitUrlBody extends ProtoAdapter<RetransmitUrlBody> {
    ProtoAdapter_RetransmitUrlBody() {
      super(FieldEncoding.LENGTH_DELIMITED, RetransmitUrlBody.class);
    }

    @Override
    public int encodedSize(RetransmitUrlBody value) {
      // The null test must match the one in encode(), or the size would count bytes that are never
      // written. Content "ab" counts 1 + 1 + 2 = 4 bytes, and null counts 0.
      return (value.content != null ? STRING.encodedSizeWithTag(1, value.content) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetransmitUrlBody value) throws IOException {
      if (value.content != null)   STRING.encodeWithTag(writer, 1, value.content);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetransmitUrlBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last one read is kept.
          case 1: builder.content(STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // peekFieldEncoding() picks the raw adapter that matches the field's wire type, so the
            // field's bytes can be consumed and stored.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public RetransmitUrlBody redact(RetransmitUrlBody value) {
      Builder builder = value.newBuilder();
      // Returns a copy without unknown fields; content is not altered.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
