/*
 * Represents a template blank as a protobuf message with two required strings, blank_name and
 * value, and an optional color. The nested ADAPTER encodes and decodes it, and Parcels carry it as
 * the encoded bytes. The Builder enforces the required pair: build() throws if either is null, and
 * because decode() finishes with build(), input missing tag 1 or tag 2 is rejected there. color is
 * written only when set, and unrecognised tags are retained as unknown fields across decode and
 * encode.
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

public final class TemplateBlank extends Message<TemplateBlank, TemplateBlank.Builder> implements Parcelable {
  public static final String DEFAULT_BLANK_NAME = "";

  public static final String DEFAULT_VALUE = "";

  /**
   * Not applied by build() or decode(); a message without tag 3 keeps color null.
   */
  public static final String DEFAULT_COLOR = "#000000";

  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<TemplateBlank> ADAPTER = new ProtoAdapter_TemplateBlank();

  public static final Parcelable.Creator<TemplateBlank> CREATOR = new Parcelable.Creator<TemplateBlank>() {
    @Override
    public TemplateBlank createFromParcel(Parcel in) {
      try {
        // Reverses writeToParcel by decoding its byte array; decode errors are rethrown unchecked
        // because createFromParcel cannot throw IOException.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public TemplateBlank[] newArray(int size) {
      return new TemplateBlank[size];
    }
  };

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  @FieldSource(
      tag = 1,
      source = "#NODE"
  )
  public final String blank_name;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  @FieldSource(
      tag = 2,
      source = "value"
  )
  public final String value;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 3,
      source = "color"
  )
  public final String color;

  public TemplateBlank(String blank_name, String value, String color) {
    this(blank_name, value, color, ByteString.EMPTY);
  }

  public TemplateBlank(String blank_name, String value, String color, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.blank_name = blank_name;
    this.value = value;
    this.color = color;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.blank_name = blank_name;
    builder.value = value;
    builder.color = color;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TemplateBlank)) return false;
    TemplateBlank o = (TemplateBlank) other;
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(blank_name, o.blank_name)
        && com.squareup.wire.internal.Internal.equals(value, o.value)
        && com.squareup.wire.internal.Internal.equals(color, o.color);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Folds each field into the hash with multiplier 37 in declaration order, with null counting
    // as 0, then caches the result; a result of 0 is never treated as cached.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (blank_name != null ? blank_name.hashCode() : 0);
      result = result * 37 + (value != null ? value.hashCode() : 0);
      result = result * 37 + (color != null ? color.hashCode() : 0);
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
    if (blank_name != null) builder.append(", blank_name=").append(blank_name);
    if (value != null) builder.append(", value=").append(value);
    if (color != null) builder.append(", color=").append(color);
    // Null fields are left out, so blank_name "n", value "v" and no color give
    // "TemplateBlank{blank_name=n, value=v}".
    return builder.replace(0, 2, "TemplateBlank{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<TemplateBlank, Builder> {
    public String blank_name;

    public String value;

    public String color;

    public Builder() {
    }

    public Builder blank_name(String blank_name) {
      this.blank_name = blank_name;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    public Builder color(String color) {
      this.color = color;
      return this;
    }

    @Override
    public TemplateBlank build() {
      if (blank_name == null
          || value == null) {
        // Each required value is passed beside its name, and the exception built from them is
        // thrown when either value is null.
        throw com.squareup.wire.internal.Internal.missingRequiredFields(blank_name, "blank_name", value, "value");
      }
      return new TemplateBlank(blank_name, value, color, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_TemplateBlank extends ProtoAdapter<TemplateBlank> {
    ProtoAdapter_TemplateBlank() {
      super(FieldEncoding.LENGTH_DELIMITED, TemplateBlank.class);
    }

    @Override
    public int encodedSize(TemplateBlank value) {
      // Tags 1 and 2 are counted unconditionally because build() guarantees both are set. color is
      // counted only when it is non-null, mirroring encode(). blank_name "n" and value "v" without
      // color take 3 + 3 = 6 bytes.
      return STRING.encodedSizeWithTag(1, value.blank_name)
          + STRING.encodedSizeWithTag(2, value.value)
          + (value.color != null ? STRING.encodedSizeWithTag(3, value.color) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TemplateBlank value) throws IOException {
      // Fields are written in tag order, followed by the raw bytes of the unknown fields.
      STRING.encodeWithTag(writer, 1, value.blank_name);
      STRING.encodeWithTag(writer, 2, value.value);
      if (value.color != null)   STRING.encodeWithTag(writer, 3, value.color);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public TemplateBlank decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order; a repeated tag overwrites the earlier value, so the last
      // one read wins.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.blank_name(STRING.decode(reader)); break;
          case 2: builder.value(STRING.decode(reader)); break;
          case 3: builder.color(STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unknown tags are stored with their wire encoding so that encode() can write them
            // back unchanged.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public TemplateBlank redact(TemplateBlank value) {
      Builder builder = value.newBuilder();
      // Keeps all three fields and drops only the unknown fields, so the redacted copy still
      // passes the required-field check in build().
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
