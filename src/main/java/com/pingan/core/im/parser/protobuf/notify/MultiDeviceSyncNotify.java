/*
 * Represents a notify message with a required command and optional content and msgtime strings,
 * serialised as protobuf by Wire with tags 1, 2 and 3. Bytes enter through ADAPTER.decode, which
 * gathers each tag into a Builder and calls build(), and leave through ADAPTER.encode;
 * unrecognised tags ride along as unknown fields in both directions. Parcel transport wraps those
 * same encoded bytes, so no Parcel-specific layout exists. To change a value, call newBuilder(),
 * set fields and build a new instance.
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

import okio.ByteString;

public final class MultiDeviceSyncNotify extends Message<MultiDeviceSyncNotify, MultiDeviceSyncNotify.Builder> implements Parcelable {
  /**
   * Single codec instance; the constructor passes it to the superclass and the Parcel methods call
   * it directly.
   */
  public static final ProtoAdapter<MultiDeviceSyncNotify> ADAPTER = new ProtoAdapter_MultiDeviceSyncNotify();

  public static final Parcelable.Creator<MultiDeviceSyncNotify> CREATOR = new Parcelable.Creator<MultiDeviceSyncNotify>() {
    @Override
    public MultiDeviceSyncNotify createFromParcel(Parcel in) {
      try {
        // Expects exactly the byte array that writeToParcel stored, decoded as a whole protobuf
        // message.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        // Decoding errors are rethrown unchecked because createFromParcel cannot declare
        // IOException.
        throw new RuntimeException(e);
      }
    }

    @Override
    public MultiDeviceSyncNotify[] newArray(int size) {
      return new MultiDeviceSyncNotify[size];
    }
  };

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_COMMAND = "";

  public static final String DEFAULT_CONTENT = "";

  public static final String DEFAULT_MSGTIME = "";

  @FieldSource(
      tag = 1,
      source = "command"
  )
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String command;

  @FieldSource(
      tag = 2,
      source = "content"
  )
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String content;

  /**
   * 消息发送的时间
   */
  @FieldSource(
      tag = 3,
      source = "msgtime"
  )
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String msgtime;

  public MultiDeviceSyncNotify(String command, String content, String msgtime) {
    // Convenience form for callers that have no unknown fields to keep.
    this(command, content, msgtime, ByteString.EMPTY);
  }

  public MultiDeviceSyncNotify(String command, String content, String msgtime, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.command = command;
    this.content = content;
    this.msgtime = msgtime;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.command = command;
    builder.content = content;
    builder.msgtime = msgtime;
    // Copying unknown fields keeps unrecognised tags when a modified copy is built and encoded
    // again.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MultiDeviceSyncNotify)) return false;
    MultiDeviceSyncNotify o = (MultiDeviceSyncNotify) other;
    // Compares unknown bytes first, then the three strings, each comparison tolerating null on
    // either side.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(command, o.command)
        && com.squareup.wire.internal.Internal.equals(content, o.content)
        && com.squareup.wire.internal.Internal.equals(msgtime, o.msgtime);
  }

  @Override
  public int hashCode() {
    // The value is computed once from unknown fields and the three strings with multiplier 37,
    // null strings adding 0, and then stored in the inherited field.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (command != null ? command.hashCode() : 0);
      result = result * 37 + (content != null ? content.hashCode() : 0);
      result = result * 37 + (msgtime != null ? msgtime.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the whole message as one protobuf byte array, which CREATOR reads back.
    dest.writeByteArray(ADAPTER.encode(this));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (command != null) builder.append(", command=").append(command);
    if (content != null) builder.append(", content=").append(content);
    if (msgtime != null) builder.append(", msgtime=").append(msgtime);
    // Skips null fields; the first ", " is replaced by the prefix, so content "x" alone gives
    // "MultiDeviceSyncNotify{content=x}".
    return builder.replace(0, 2, "MultiDeviceSyncNotify{").append('}').toString();
  }

  private static final class ProtoAdapter_MultiDeviceSyncNotify extends ProtoAdapter<MultiDeviceSyncNotify> {
    ProtoAdapter_MultiDeviceSyncNotify() {
      super(FieldEncoding.LENGTH_DELIMITED, MultiDeviceSyncNotify.class);
    }

    @Override
    public int encodedSize(MultiDeviceSyncNotify value) {
      // Size in bytes of the encoded body; command is counted without a null test, matching
      // encode.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command)
          + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.content) : 0)
          + (value.msgtime != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.msgtime) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MultiDeviceSyncNotify value) throws IOException {
      // Known fields are written in tag order 1, 2, 3; null optional fields produce no bytes.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
      if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
      if (value.msgtime != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.msgtime);
      // Appends the unknown bytes unchanged after the known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MultiDeviceSyncNotify decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag() signals the end of this message with -1; later occurrences of a tag
      // replace earlier ones.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.command(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.content(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.msgtime(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Tags outside 1 to 3 are decoded by their wire encoding and kept on the builder.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails when no tag 1 was read, since build() requires command.
      return builder.build();
    }

    @Override
    public MultiDeviceSyncNotify redact(MultiDeviceSyncNotify value) {
      Builder builder = value.newBuilder();
      // Strips only unknown fields; command, content and msgtime pass through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable counterpart filled by callers and by decode; setters return the builder for chaining.
   */
  public static final class Builder extends Message.Builder<MultiDeviceSyncNotify, Builder> {
    public String command;

    public String content;

    public String msgtime;

    public Builder() {
    }

    public Builder command(String command) {
      this.command = command;
      return this;
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    /**
     * 消息发送的时间
     */
    public Builder msgtime(String msgtime) {
      this.msgtime = msgtime;
      return this;
    }

    @Override
    public MultiDeviceSyncNotify build() {
      // Rejects a null command with Wire's missing-required-fields exception; the other two fields
      // are optional.
      if (command == null) throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{command, "command"});
      return new MultiDeviceSyncNotify(command, content, msgtime, buildUnknownFields());
    }
  }
}
