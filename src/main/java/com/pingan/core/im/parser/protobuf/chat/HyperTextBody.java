/*
 * Represents hypertext content as one required string in an immutable Wire protobuf message that
 * is also Parcelable. The required field travels under tag 1, followed by any unknown bytes kept
 * from decoding. Builder.build is the one place a null content is refused. Encoding, decoding,
 * Parcel transport and redaction all pass through the single ADAPTER instance.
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

public final class HyperTextBody extends Message<HyperTextBody, HyperTextBody.Builder> implements Parcelable {
  private static final long serialVersionUID = 0L;

  /**
   * Created once per class and shared by writeToParcel, CREATOR and the Message base class, which
   * receives it in the constructor.
   */
  public static final ProtoAdapter<HyperTextBody> ADAPTER = new ProtoAdapter_HyperTextBody();

  public static final String DEFAULT_CONTENT = "";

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

  public HyperTextBody(String content) {
    this(content, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the raw bytes of tags outside this schema, and the adapter appends them
   * unchanged after content when encoding.
   */
  public HyperTextBody(String content, ByteString unknownFields) {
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
    if (!(other instanceof HyperTextBody)) return false;
    HyperTextBody o = (HyperTextBody) other;
    // Unknown bytes and content must both match, and null content on both sides counts as equal.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    // Reads the cached value first, and only a cache of 0 triggers the computation, so a message
    // whose real hash is 0 recomputes on every call. Content "hi" (hash 3329) with an unknown hash
    // h gives h * 37 + 3329.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (content != null ? content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeByteArray(ADAPTER.encode(this));
  }

  public static final Creator<HyperTextBody> CREATOR = new Creator<HyperTextBody>() {
    @Override
    public HyperTextBody createFromParcel(Parcel source) {
      try {
        // Reverses writeToParcel by reading the byte array and decoding it, wrapping any
        // IOException in a RuntimeException.
        return ADAPTER.decode(source.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public HyperTextBody[] newArray(int size) {
      return new HyperTextBody[size];
    }
  };

  @Override
  public int describeContents() { return 0; }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (content != null) builder.append(", content=").append(content);
    // The first two characters, the ", " before content, become the prefix. Content "x" yields
    // "HyperTextBody{content=x}", and null content yields "HyperTextBody{}".
    return builder.replace(0, 2, "HyperTextBody{").append('}').toString();
  }

  private static final class ProtoAdapter_HyperTextBody extends ProtoAdapter<HyperTextBody> {
    ProtoAdapter_HyperTextBody() {
      super(FieldEncoding.LENGTH_DELIMITED, HyperTextBody.class);
    }

    @Override
    public int encodedSize(HyperTextBody value) {
      // The size of tag 1 with its string plus the unknown bytes, which matches exactly what
      // encode writes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, HyperTextBody value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public HyperTextBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Accepts tags in any order, and a second tag 1 replaces the first. Unknown tags are decoded
      // raw and kept.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.content(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public HyperTextBody redact(HyperTextBody value) {
      Builder builder = value.newBuilder();
      // Redaction drops only the unknown fields, and content survives.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<HyperTextBody, Builder> {
    public String content;

    public Builder() {
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    @Override
    public HyperTextBody build() {
      if (content == null) {
        throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{content, "content"});
      }
      return new HyperTextBody(content, buildUnknownFields());
    }
  }
}
