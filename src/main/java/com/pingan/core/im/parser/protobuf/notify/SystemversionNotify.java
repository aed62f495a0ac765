/*
 * Defines a protobuf message, encoded and decoded through the Wire library, that carries a
 * required command string and a repeated list of nested items, each item being a message with two
 * required strings. Instances are made through a Builder whose build() throws when a required
 * field is missing. The adapter's decode feeds every wire tag into such a builder, so incoming
 * bytes either yield a complete message or throw. Both message types implement Parcelable by
 * writing their protobuf encoding as one byte array and decoding it back, which keeps unknown
 * fields across a parcel round trip.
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

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 *
 * 服务端下发的系统公共信息版本号
 */
public final class SystemversionNotify extends Message<SystemversionNotify, SystemversionNotify.Builder> implements Parcelable {
  /**
   * Single adapter instance passed to the superclass by every constructor and used for size
   * calculation, encoding, decoding and parcelling.
   */
  public static final ProtoAdapter<SystemversionNotify> ADAPTER = new ProtoAdapter_SystemversionNotify();

  public static final String DEFAULT_COMMAND = "SYSTEM_VERSION";

  private static final long serialVersionUID = 0L;

  /**
   *
   * 命令号
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  @FieldSource(
      tag = 1,
      source = "command"
  )
  public final String command;

  /**
   *
   * key 值和 val 值的列表，每项为一个 key 及其对应的版本号
   */
  @WireField(
      tag = 2,
      adapter = "com.pingan.core.im.parser.protobuf.notify.SystemversionNotify$VersionIdItem#ADAPTER",
      label = WireField.Label.REPEATED
  )
  @FieldSource(
      tag = 2,
      source = "versionIdItems#VALUE"
  )
  public final List<VersionIdItem> versionIdItem;

  /**
   * Convenience form that attaches no unknown fields.
   */
  public SystemversionNotify(String command, List<VersionIdItem> versionIdItem) {
    this(command, versionIdItem, ByteString.EMPTY);
  }

  public SystemversionNotify(String command, List<VersionIdItem> versionIdItem, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.command = command;
    // Stores an immutable copy, so later changes to the caller's list or a builder's list cannot
    // reach this message.
    this.versionIdItem = com.squareup.wire.internal.Internal.immutableCopyOf("versionIdItem", versionIdItem);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.command = command;
    // The builder gets its own mutable copy, so adding to or editing it leaves this message's
    // immutable list untouched.
    builder.versionIdItem = com.squareup.wire.internal.Internal.copyOf("versionIdItem", versionIdItem);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SystemversionNotify)) return false;
    SystemversionNotify o = (SystemversionNotify) other;
    // Unknown fields take part in equality, so two messages with the same command and items but
    // different unrecognised tags are not equal.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(command, o.command)
        && com.squareup.wire.internal.Internal.equals(versionIdItem, o.versionIdItem);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a hash
    // that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (command != null ? command.hashCode() : 0);
      // Each step multiplies by 37 before adding the next field, so the same values in another
      // field order give a different hash.
      result = result * 37 + (versionIdItem != null ? versionIdItem.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The whole protobuf encoding goes into the parcel as one byte array; createFromParcel reads
    // it back with createByteArray, so the two calls must stay paired.
    out.writeByteArray(ADAPTER.encode(this));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<SystemversionNotify> CREATOR = new Parcelable.Creator<SystemversionNotify>() {
    @Override
    public SystemversionNotify createFromParcel(Parcel in) {
      try {
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        // Malformed bytes surface as an unchecked exception because Creator methods cannot declare
        // IOException.
        throw new RuntimeException(e);
      }
    }

    @Override
    public SystemversionNotify[] newArray(int size) {
      return new SystemversionNotify[size];
    }
  };

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is prefixed with ", "; the first two characters are then swapped for the
    // type name, e.g. ", command=SYSTEM_VERSION, versionIdItem=[]" becomes
    // "SystemversionNotify{command=SYSTEM_VERSION, versionIdItem=[]}".
    if (command != null) builder.append(", command=").append(command);
    if (versionIdItem != null) builder.append(", versionIdItem=").append(versionIdItem);
    // With no fields appended the builder is empty, replace clamps its end to the length, and the
    // result is "SystemversionNotify{}".
    return builder.replace(0, 2, "SystemversionNotify{").append('}').toString();
  }

  private static final class ProtoAdapter_SystemversionNotify extends ProtoAdapter<SystemversionNotify> {
    ProtoAdapter_SystemversionNotify() {
      super(FieldEncoding.LENGTH_DELIMITED, SystemversionNotify.class);
    }

    @Override
    public int encodedSize(SystemversionNotify value) {
      // Must add up to exactly what encode writes: the tag-1 string, one tag-2 field per list
      // element, and the raw unknown-field bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command)
          + VersionIdItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.versionIdItem)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SystemversionNotify value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
      // Each list element is written as its own tag-2 field rather than as one packed block.
      if (value.versionIdItem != null)  VersionIdItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.versionIdItem);
      // Unknown fields are written after the known ones, so tags this class does not recognise
      // survive a decode and encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SystemversionNotify decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the read of this message's bytes, and nextTag returns
      // -1 once they are used up.
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          case 1: builder.command(ProtoAdapter.STRING.decode(reader)); break;
          // Every tag-2 occurrence decodes one nested item and appends it, so items keep their
          // wire order and duplicates are kept.
          case 2: builder.versionIdItem.add(VersionIdItem.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognised tags are read with the raw adapter for their wire encoding and kept as
            // unknown fields rather than dropped.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      // Throws when no tag 1 appeared, so a payload without a command fails to decode.
      return builder.build();
    }

    @Override
    public SystemversionNotify redact(SystemversionNotify value) {
      Builder builder = value.newBuilder();
      // Each nested item is passed through its own redact, which only drops its unknown fields,
      // before the outer unknown fields are cleared.
      com.squareup.wire.internal.Internal.redactElements(builder.versionIdItem, VersionIdItem.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SystemversionNotify, Builder> {
    public String command;

    public List<VersionIdItem> versionIdItem;

    public Builder() {
      // Starts with an empty mutable list so decode can append items without a null check.
      versionIdItem = com.squareup.wire.internal.Internal.newMutableList();
    }

    /**
     *
     * 命令号
     */
    public Builder command(String command) {
      this.command = command;
      return this;
    }

    /**
     *
     * key 值和 val 值的列表，每项为一个 key 及其对应的版本号
     */
    public Builder versionIdItem(List<VersionIdItem> versionIdItem) {
      // Null elements are rejected here, but the list itself is kept by reference and is copied
      // only when build() constructs the message.
      com.squareup.wire.internal.Internal.checkElementsNotNull(versionIdItem);
      this.versionIdItem = versionIdItem;
      return this;
    }

    @Override
    public SystemversionNotify build() {
      // command is the only required field; an empty item list still builds.
      if (command == null) {
        throw  com.squareup.wire.internal.Internal.missingRequiredFields(command, "command");
      }
      return new SystemversionNotify(command, versionIdItem, buildUnknownFields());
    }
  }

  /**
   * Nested message holding one key and its version value, both required strings, with the same
   * builder, adapter and parcel pattern as the outer message.
   */
  public static final class VersionIdItem extends Message<VersionIdItem, VersionIdItem.Builder> implements Parcelable {
    public static final ProtoAdapter<VersionIdItem> ADAPTER = new ProtoAdapter_VersionIdItem();

    public static final String DEFAULT_KEY = "";

    public static final String DEFAULT_VAL = "";

    private static final long serialVersionUID = 0L;

    /**
     *
     * key 值
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    @FieldSource(
        tag = 1,
        source = "VER.0#VALUE"
    )
    public final String key;

    /**
     *
     * 对应的value 值， key 对应的版本号
     */
    @WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.REQUIRED
    )
    @FieldSource(
        tag = 2,
        source = "VER.1#VALUE"
    )
    public final String val;

    public VersionIdItem(String key, String val) {
      this(key, val, ByteString.EMPTY);
    }

    /**
     * Both strings are stored as given; a null value can only be caught by the builder, not by
     * this constructor.
     */
    public VersionIdItem(String key, String val, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.key = key;
      this.val = val;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.key = key;
      builder.val = val;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof VersionIdItem)) return false;
      VersionIdItem o = (VersionIdItem) other;
      // Unknown fields are compared as well, so items with equal key and val but different extra
      // tags differ.
      return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
          && com.squareup.wire.internal.Internal.equals(key, o.key)
          && com.squareup.wire.internal.Internal.equals(val, o.val);
    }

    @Override
    public int hashCode() {
      // Hash is cached the same way as in the outer message, with 0 meaning not yet computed.
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (key != null ? key.hashCode() : 0);
        result = result * 37 + (val != null ? val.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      // Parcels carry the item's protobuf encoding, which createFromParcel decodes back.
      out.writeByteArray(ADAPTER.encode(this));
    }

    @Override
    public int describeContents() {
      return 0;
    }

    public static final Parcelable.Creator<VersionIdItem> CREATOR = new Parcelable.Creator<VersionIdItem>() {
      @Override
      public VersionIdItem createFromParcel(Parcel in) {
        try {
          return ADAPTER.decode(in.createByteArray());
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public VersionIdItem[] newArray(int size) {
        return new VersionIdItem[size];
      }
    };

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // For key "a" and val "3" the text becomes "VersionIdItem{key=a, val=3}".
      if (key != null) builder.append(", key=").append(key);
      if (val != null) builder.append(", val=").append(val);
      return builder.replace(0, 2, "VersionIdItem{").append('}').toString();
    }

    private static final class ProtoAdapter_VersionIdItem extends ProtoAdapter<VersionIdItem> {
      ProtoAdapter_VersionIdItem() {
        super(FieldEncoding.LENGTH_DELIMITED, VersionIdItem.class);
      }

      @Override
      public int encodedSize(VersionIdItem value) {
        // Counts both string fields with their tags plus the raw unknown-field bytes, matching
        // encode.
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.key)
            + ProtoAdapter.STRING.encodedSizeWithTag(2, value.val)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, VersionIdItem value) throws IOException {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.key);
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.val);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public VersionIdItem decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        int tag;
        while ((tag = reader.nextTag()) != -1) {
          switch (tag) {
            // A repeated tag 1 or tag 2 overwrites the earlier value, so the last occurrence wins.
            case 1: builder.key(ProtoAdapter.STRING.decode(reader)); break;
            case 2: builder.val(ProtoAdapter.STRING.decode(reader)); break;
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
          }
        }
        reader.endMessage(token);
        // Throws when either tag never appeared, so an item always has both strings.
        return builder.build();
      }

      @Override
      public VersionIdItem redact(VersionIdItem value) {
        Builder builder = value.newBuilder();
        // No field here is marked for redaction, so only unknown fields are removed.
        builder.clearUnknownFields();
        return builder.build();
      }
    }

    public static final class Builder extends Message.Builder<VersionIdItem, Builder> {
      public String key;

      public String val;

      public Builder() {
      }

      /**
       *
       * key 值
       */
      public Builder key(String key) {
        this.key = key;
        return this;
      }

      /**
       *
       * 对应的value 值， key 对应的版本号
       */
      public Builder val(String val) {
        this.val = val;
        return this;
      }

      @Override
      public VersionIdItem build() {
        // Both strings are required; with key "a" and val null, the thrown error names only "val".
        if (key == null || val == null) {
          throw  com.squareup.wire.internal.Internal.missingRequiredFields(key, "key", val, "val");
        }
        return new VersionIdItem(key, val, buildUnknownFields());
      }
    }
  }
}
