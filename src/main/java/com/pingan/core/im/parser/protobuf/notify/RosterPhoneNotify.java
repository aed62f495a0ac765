/*
 * Holds one required nested Rosteritem as protobuf field 1 and keeps any unrecognized fields as
 * raw bytes, so re-encoding a decoded message writes them back out. Instances are immutable. The
 * Builder collects values, and build() rejects a missing rosteritem. The shared ADAPTER turns
 * messages into bytes and back: encodedSize and encode must agree, and decode feeds a Builder.
 * Parcel support reuses that adapter: writeToParcel stores the full encoded bytes, and CREATOR
 * decodes them.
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

import okio.ByteString;

public final class RosterPhoneNotify extends Message<RosterPhoneNotify, RosterPhoneNotify.Builder> implements Parcelable {
  /**
   * Single codec instance for this type. It is handed to the Message base in the constructor and
   * used directly by the Parcel code, so it must be initialized before any instance is created.
   */
  public static final ProtoAdapter<RosterPhoneNotify> ADAPTER = new ProtoAdapter_RosterPhoneNotify();

  private static final long serialVersionUID = 0L;

  @FieldSource(
      tag = 1,
      source = "rosteritem"
  )
  @WireField(
      tag = 1,
      adapter = "com.pingan.core.im.parser.protobuf.notify.Rosteritem#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Rosteritem rosteritem;

  /**
   * Creates a message with no unknown fields. This constructor does not check for null; only
   * Builder.build() enforces that rosteritem is present.
   */
  public RosterPhoneNotify(Rosteritem rosteritem) {
    this(rosteritem, ByteString.EMPTY);
  }

  public RosterPhoneNotify(Rosteritem rosteritem, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.rosteritem = rosteritem;
  }

  /**
   * Copies both the field and the unknown bytes, so calling build() on the result right away
   * yields a message equal to this one.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.rosteritem = rosteritem;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RosterPhoneNotify)) return false;
    RosterPhoneNotify o = (RosterPhoneNotify) other;
    // Unknown fields are part of equality. Two messages with the same rosteritem differ if one
    // carried extra unrecognized tags.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(rosteritem, o.rosteritem);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and 0 means "not yet computed". The hash is
    // unknownFields hash × 37 + rosteritem hash, with int overflow wrapping.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (rosteritem != null ? rosteritem.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }


  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writes the whole message as one length-prefixed byte array. createFromParcel must read it
    // back with createByteArray in the same form.
    out.writeByteArray(ADAPTER.encode(this));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<RosterPhoneNotify> CREATOR = new Parcelable.Creator<RosterPhoneNotify>() {
    @Override
    public RosterPhoneNotify createFromParcel(Parcel in) {
      try {
        return ADAPTER.decode(in.createByteArray());
      } catch (java.io.IOException e) {
        // Parcelable.Creator cannot throw checked exceptions, so malformed bytes surface as an
        // unchecked RuntimeException wrapping the IOException.
        throw new RuntimeException(e);
      }
    }

    @Override
    public RosterPhoneNotify[] newArray(int size) {
      return new RosterPhoneNotify[size];
    }
  };

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is appended with a leading ", ", then replace(0, 2, ...) swaps that first
    // separator for the class prefix. With rosteritem null the builder is empty; replace clamps
    // the end index, so the result is "RosterPhoneNotify{}".
    if (rosteritem != null) builder.append(", rosteritem=").append(rosteritem);
    return builder.replace(0, 2, "RosterPhoneNotify{").append('}').toString();
  }

  private static final class ProtoAdapter_RosterPhoneNotify extends ProtoAdapter<RosterPhoneNotify> {
    ProtoAdapter_RosterPhoneNotify() {
      super(FieldEncoding.LENGTH_DELIMITED, RosterPhoneNotify.class);
    }

    @Override
    public int encodedSize(RosterPhoneNotify value) {
      // Includes the tag key and length prefix of the nested item, plus the raw unknown bytes.
      // This must match exactly what encode writes, or an enclosing length prefix would be wrong.
      return Rosteritem.ADAPTER.encodedSizeWithTag(1, value.rosteritem)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RosterPhoneNotify value) throws java.io.IOException {
      // Unknown fields are appended after the known field as already-encoded bytes, with their
      // original tags.
      Rosteritem.ADAPTER.encodeWithTag(writer, 1, value.rosteritem);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RosterPhoneNotify decode(ProtoReader reader) throws java.io.IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket this message's bytes. nextTag returns -1 once the
      // bracketed region is used up.
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          // If tag 1 appears more than once, each decode overwrites the builder field, so the last
          // occurrence is kept.
          case 1: builder.rosteritem(Rosteritem.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Any other tag is read with the raw adapter for its wire encoding and stored with
            // that encoding, so encode can write it back unchanged.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      // Throws if tag 1 never appeared, because build() requires rosteritem.
      return builder.build();
    }

    @Override
    public RosterPhoneNotify redact(RosterPhoneNotify value) {
      // Redacts the nested item through its own adapter and drops every unknown field before
      // rebuilding.
      Builder builder = value.newBuilder();
      if (builder.rosteritem != null) builder.rosteritem = Rosteritem.ADAPTER.redact(builder.rosteritem);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable staging object. Its field is public so newBuilder and redact can assign it directly
   * without the setter.
   */
  public static final class Builder extends Message.Builder<RosterPhoneNotify, Builder> {
    public Rosteritem rosteritem;

    public Builder rosteritem(Rosteritem rosteritem) {
      this.rosteritem = rosteritem;
      return this;
    }

    /**
     * Build the {@link RosterPhoneNotify}.
     */
    @Override
    public RosterPhoneNotify build() {
      if (rosteritem == null) {
        // Throws with the field name "rosteritem" when it is null, so a decoded message or a built
        // one always has this field set.
        throw com.squareup.wire.internal.Internal.missingRequiredFields(rosteritem, "rosteritem");
      }
      return new RosterPhoneNotify(rosteritem, buildUnknownFields());
    }
  }
}
