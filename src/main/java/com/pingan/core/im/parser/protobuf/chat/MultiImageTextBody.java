/*
 * Holds a repeated list of ImageTextItem messages and converts it to and from the protobuf wire
 * format through the nested ADAPTER, which the Parcelable support reuses so that a parcel carries
 * the encoded bytes. Fields are final, so changes go through newBuilder(), edits on the Builder,
 * then build(). Decoding fills a fresh Builder tag by tag and keeps unrecognised fields as raw
 * unknown fields, so a later encode writes them back out. redact() yields a copy with each item
 * redacted and the unknown fields dropped.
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
import java.util.List;

import okio.ByteString;

public final class MultiImageTextBody extends Message<MultiImageTextBody, MultiImageTextBody.Builder> implements Parcelable {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<MultiImageTextBody> ADAPTER = new ProtoAdapter_MultiImageTextBody();

  public static final Parcelable.Creator<MultiImageTextBody> CREATOR = new Parcelable.Creator<MultiImageTextBody>() {
    @Override
    public MultiImageTextBody createFromParcel(Parcel in) {
      try {
        // Reads the byte array that writeToParcel wrote, so the two must stay paired; the checked
        // IOException is wrapped because createFromParcel cannot declare it.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public MultiImageTextBody[] newArray(int size) {
      return new MultiImageTextBody[size];
    }
  };

  @WireField(
      tag = 1,
      adapter = "com.pingan.core.im.parser.protobuf.chat.ImageTextItem#ADAPTER",
      label = WireField.Label.REPEATED
  )
  @FieldSource(
      tag = 1,
      source = "link"
  )
  public final List<ImageTextItem> item;

  public MultiImageTextBody(List<ImageTextItem> item) {
    this(item, ByteString.EMPTY);
  }

  public MultiImageTextBody(List<ImageTextItem> item, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.item = com.squareup.wire.internal.Internal.immutableCopyOf("item", item);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.item = com.squareup.wire.internal.Internal.copyOf("item", item);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MultiImageTextBody)) return false;
    MultiImageTextBody o = (MultiImageTextBody) other;
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(item, o.item);
  }

  @Override
  public int hashCode() {
    // Caches the hash in the inherited hashCode field, where 0 means not yet computed, so a hash
    // that really comes out as 0 is recomputed on each call. A null item list contributes 1 rather
    // than 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (item != null ? item.hashCode() : 1);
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
    if (item != null) builder.append(", item=").append(item);
    // Each present field is appended with a leading ", ", and the first two characters are then
    // replaced by the class prefix: a list [a] gives "MultiImageTextBody{item=[a]}", and with
    // nothing appended the result is "MultiImageTextBody{}".
    return builder.replace(0, 2, "MultiImageTextBody{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MultiImageTextBody, Builder> {
    public List<ImageTextItem> item;

    public Builder() {
      // Starts with a mutable list because decode() appends to builder.item directly.
      item = com.squareup.wire.internal.Internal.newMutableList();
    }

    public Builder item(List<ImageTextItem> item) {
      com.squareup.wire.internal.Internal.checkElementsNotNull(item);
      // Keeps the caller's list itself after the null-element check, so changes made to that list
      // before build() are included.
      this.item = item;
      return this;
    }

    @Override
    public MultiImageTextBody build() {
      return new MultiImageTextBody(item, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MultiImageTextBody extends ProtoAdapter<MultiImageTextBody> {
    ProtoAdapter_MultiImageTextBody() {
      super(FieldEncoding.LENGTH_DELIMITED, MultiImageTextBody.class);
    }

    @Override
    public int encodedSize(MultiImageTextBody value) {
      // Must agree byte for byte with encode(). Each item costs one tag byte, a length varint and
      // its body, so two 5-byte items give 14 bytes.
      return ImageTextItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.item)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MultiImageTextBody value) throws IOException {
      if (value.item != null)   ImageTextItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.item);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MultiImageTextBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          // Tag 1 is repeated: each occurrence appends one item, so items keep their order on the
          // wire.
          case 1:   builder.item.add(ImageTextItem.ADAPTER.decode(reader));   break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognised tags are read with the raw adapter for their wire encoding and kept, so
            // a decode followed by an encode does not lose them.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      // Closes the message opened by beginMessage(); the token must be the one returned there.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public MultiImageTextBody redact(MultiImageTextBody value) {
      Builder builder = value.newBuilder();
      com.squareup.wire.internal.Internal.redactElements(builder.item, ImageTextItem.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
