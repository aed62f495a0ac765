/*
 * Wraps one required string, key, in an immutable Wire protobuf message that can also cross
 * Android process boundaries as a Parcelable. Instances come from Builder.build, which refuses a
 * null key, or from the constructors, which check nothing. The nested adapter writes key under tag
 * 1, followed by any retained unknown bytes, and reads tags back in a loop. Parcel transport
 * reuses that same adapter.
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

public final class DynamicImageBody extends Message<DynamicImageBody, DynamicImageBody.Builder> implements Parcelable {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<DynamicImageBody> ADAPTER = new ProtoAdapter_DynamicImageBody();

  public static final String DEFAULT_KEY = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  @FieldSource(
      tag = 1,
      source = "#VALUE"
  )
  public final String key;

  public DynamicImageBody(String key) {
    this(key, ByteString.EMPTY);
  }

  /**
   * Keeps unknownFields with the message so that tags this code does not know survive a
   * decode-then-encode round trip. The one-argument form passes ByteString.EMPTY.
   */
  public DynamicImageBody(String key, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.key = key;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.key = key;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    // Unknown fields take part in equality, so two bodies with the same key but different retained
    // bytes are not equal.
    if (!(other instanceof DynamicImageBody)) return false;
    DynamicImageBody o = (DynamicImageBody) other;
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(key, o.key);
  }

  @Override
  public int hashCode() {
    // Caches the hash in the inherited hashCode field, where 0 means not yet computed, so a true
    // result of 0 is recomputed on each call. With key "a" (hash 97) and an unknown-fields hash of
    // h, the result is h * 37 + 97.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (key != null ? key.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The full protobuf encoding goes into the Parcel as one byte array, and flags play no part.
    out.writeByteArray(ADAPTER.encode(this));
  }

  public static final Creator<DynamicImageBody> CREATOR = new Creator<DynamicImageBody>() {
    @Override
    public DynamicImageBody createFromParcel(Parcel source) {
      try {
        // An IOException from malformed bytes is rethrown unchecked because Creator cannot declare
        // it.
        return ADAPTER.decode(source.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public DynamicImageBody[] newArray(int size) {
      return new DynamicImageBody[size];
    }
  };

  @Override
  public int describeContents() { return 0; }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (key != null) builder.append(", key=").append(key);
    // Every present field is appended after ", ", and replace swaps those first two characters for
    // the prefix. Key "k" gives "DynamicImageBody{key=k}", while a null key leaves the builder
    // empty and yields "DynamicImageBody{}".
    return builder.replace(0, 2, "DynamicImageBody{").append('}').toString();
  }

  private static final class ProtoAdapter_DynamicImageBody extends ProtoAdapter<DynamicImageBody> {
    ProtoAdapter_DynamicImageBody() {
      super(FieldEncoding.LENGTH_DELIMITED, DynamicImageBody.class);
    }

    @Override
    public int encodedSize(DynamicImageBody value) {
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DynamicImageBody value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DynamicImageBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order, and a repeated tag 1 overwrites the earlier one, so the
      // last value wins. Other tags are read raw by their wire encoding and kept as unknown
      // fields. Build then throws if tag 1 never appeared.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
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
    public DynamicImageBody redact(DynamicImageBody value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DynamicImageBody, Builder> {
    public String key;

    public Builder() {
    }

    public Builder key(String key) {
      this.key = key;
      return this;
    }

    @Override
    public DynamicImageBody build() {
      if (key == null) {
        throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{key, "key"});
      }
      return new DynamicImageBody(key, buildUnknownFields());
    }
  }
}
