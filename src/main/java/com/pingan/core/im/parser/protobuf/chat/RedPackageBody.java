/*
 * Wraps one required string, content, as a protobuf message with a nested ADAPTER for encoding and
 * decoding, and implements Parcelable by writing the encoded bytes into the parcel. The Builder
 * enforces the required field: build() throws when content is null, and decode() ends in build(),
 * so a wire message without tag 1 fails to decode. Unknown tags read during decode are kept and
 * written back by encode.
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

public final class RedPackageBody extends Message<RedPackageBody, RedPackageBody.Builder> implements Parcelable {
  /**
   * build() does not fall back to this value; a missing content makes build() throw rather than
   * default to it.
   */
  public static final String DEFAULT_CONTENT = "";

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<RedPackageBody> ADAPTER = new ProtoAdapter_RedPackageBody();

  public static final Parcelable.Creator<RedPackageBody> CREATOR = new Parcelable.Creator<RedPackageBody>() {
    @Override
    public RedPackageBody createFromParcel(Parcel in) {
      try {
        // Decodes the bytes that writeToParcel stored; any IOException is rethrown unchecked
        // because createFromParcel cannot throw checked exceptions.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public RedPackageBody[] newArray(int size) {
      return new RedPackageBody[size];
    }
  };

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  @FieldSource(
      tag = 1,
      source = "#VALUE"
  )
  public final String content;

  public RedPackageBody(String content) {
    this(content, ByteString.EMPTY);
  }

  public RedPackageBody(String content, ByteString unknownFields) {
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
    if (!(other instanceof RedPackageBody)) return false;
    RedPackageBody o = (RedPackageBody) other;
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The hash is computed once and cached in the inherited hashCode field, where 0 marks it as
      // not yet computed.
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
    // Drops the leading ", " of the first field, so content "hi" gives
    // "RedPackageBody{content=hi}".
    return builder.replace(0, 2, "RedPackageBody{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RedPackageBody, Builder> {
    public String content;

    public Builder() {
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    @Override
    public RedPackageBody build() {
      if (content == null) {
        // Throws the exception built by missingRequiredFields, naming content as missing. This is
        // also how decode() rejects input that lacks tag 1.
        throw com.squareup.wire.internal.Internal.missingRequiredFields(content, "content");
      }
      return new RedPackageBody(content, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RedPackageBody extends ProtoAdapter<RedPackageBody> {
    ProtoAdapter_RedPackageBody() {
      super(FieldEncoding.LENGTH_DELIMITED, RedPackageBody.class);
    }

    @Override
    public int encodedSize(RedPackageBody value) {
      // Has no null check, unlike optional fields, because instances from build() always carry
      // content. Content "ab" encodes as one tag byte, one length byte and two data bytes, 4 bytes
      // in all.
      return STRING.encodedSizeWithTag(1, value.content)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RedPackageBody value) throws IOException {
      STRING.encodeWithTag(writer, 1, value.content);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RedPackageBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          // If tag 1 appears more than once, the last value wins because each occurrence
          // overwrites builder.content.
          case 1: builder.content(STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public RedPackageBody redact(RedPackageBody value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are cleared; content is kept as it is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
