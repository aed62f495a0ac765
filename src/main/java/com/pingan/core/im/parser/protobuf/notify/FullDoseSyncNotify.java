/*
 * Holds one notify message with a required command string and optional content and msgtime
 * strings, encoded as protobuf through the Wire library. ADAPTER is the codec: encode writes tags
 * 1 to 3 and then any retained unknown bytes, while decode fills a Builder tag by tag before
 * build() checks that a command is present. The Parcelable methods reuse ADAPTER, so a Parcel
 * carries the same protobuf bytes. Instances are immutable, and newBuilder() copies one back into
 * a mutable Builder.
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

public final class FullDoseSyncNotify extends Message<FullDoseSyncNotify, FullDoseSyncNotify.Builder> implements Parcelable {
  /**
   * Shared codec that the Parcelable creator, writeToParcel and the superclass constructor all
   * use.
   */
  public static final ProtoAdapter<FullDoseSyncNotify> ADAPTER = new ProtoAdapter_FullDoseSyncNotify();

  public static final Parcelable.Creator<FullDoseSyncNotify> CREATOR = new Parcelable.Creator<FullDoseSyncNotify>() {
    @Override
    public FullDoseSyncNotify createFromParcel(Parcel in) {
      try {
        // Reads back the single byte array that writeToParcel wrote, so the two calls must stay
        // paired.
        return ADAPTER.decode(in.createByteArray());
      } catch (IOException e) {
        // Parcelable methods cannot throw checked exceptions, so malformed bytes surface as an
        // unchecked exception here.
        throw new RuntimeException(e);
      }
    }

    @Override
    public FullDoseSyncNotify[] newArray(int size) {
      return new FullDoseSyncNotify[size];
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

  public FullDoseSyncNotify(String command, String content, String msgtime) {
    this(command, content, msgtime, ByteString.EMPTY);
  }

  public FullDoseSyncNotify(String command, String content, String msgtime, ByteString unknownFields) {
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
    // Carries unknown fields across, so a rebuilt message still re-encodes the tags this class
    // does not recognise.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FullDoseSyncNotify)) return false;
    FullDoseSyncNotify o = (FullDoseSyncNotify) other;
    // Unknown fields take part in equality, so two messages with equal strings but different extra
    // tags are not equal.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(command, o.command)
        && com.squareup.wire.internal.Internal.equals(content, o.content)
        && com.squareup.wire.internal.Internal.equals(msgtime, o.msgtime);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a hash
    // that works out to 0 is simply recomputed on each call.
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
    // Each present field adds a leading ", " and replace(0, 2, ...) swaps the first one for the
    // prefix: with only command "a", ", command=a" becomes "FullDoseSyncNotify{command=a}", and
    // with nothing set the result is "FullDoseSyncNotify{}".
    return builder.replace(0, 2, "FullDoseSyncNotify{").append('}').toString();
  }

  private static final class ProtoAdapter_FullDoseSyncNotify extends ProtoAdapter<FullDoseSyncNotify> {
    ProtoAdapter_FullDoseSyncNotify() {
      super(FieldEncoding.LENGTH_DELIMITED, FullDoseSyncNotify.class);
    }

    @Override
    public int encodedSize(FullDoseSyncNotify value) {
      // Must match encode field for field: command is always counted, content and msgtime only
      // when non-null, plus the raw length of the unknown bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.command)
          + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.content) : 0)
          + (value.msgtime != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.msgtime) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FullDoseSyncNotify value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.command);
      if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
      if (value.msgtime != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.msgtime);
      // Retained unknown tags go out verbatim after the known ones, so fields from a newer schema
      // survive a decode-encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FullDoseSyncNotify decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of this message; a repeated tag overwrites the earlier
      // value through the builder setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.command(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.content(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.msgtime(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unrecognised tags are read in their raw wire form and stored on the builder rather
            // than dropped.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() throws if tag 1 never appeared, so input without a command fails to decode.
      return builder.build();
    }

    @Override
    public FullDoseSyncNotify redact(FullDoseSyncNotify value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed; none of the three strings is marked for redaction, so
      // they are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<FullDoseSyncNotify, Builder> {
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
    public FullDoseSyncNotify build() {
      // Only command is checked; content and msgtime may stay null and are then left out when
      // encoding.
      if (command == null) throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{command, "command"});
      return new FullDoseSyncNotify(command, content, msgtime, buildUnknownFields());
    }
  }
}
