/*
 * Carries one required string, content, as an immutable Wire protobuf message that is also
 * Parcelable. Builder collects content and unknown fields, and build rejects a null content. The
 * private adapter is the single codec, used alike by ADAPTER.encode, the Parcel Creator and
 * redact. The encoded form is tag 1 followed by the preserved unknown bytes.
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

public final class FileBody extends Message<FileBody, FileBody.Builder> implements Parcelable {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<FileBody> ADAPTER = new ProtoAdapter_FileBody();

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

  public FileBody(String content) {
    this(content, ByteString.EMPTY);
  }

  /**
   * Does no null check, since only Builder.build enforces the required field. The two-argument
   * form lets decode hand over unknown tags so that re-encoding reproduces them.
   */
  public FileBody(String content, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.content = content;
  }

  @Override
  public Builder newBuilder() {
    // Seeds a builder with this message's content and unknown fields, the usual starting point for
    // a modified copy.
    Builder builder = new Builder();
    builder.content = content;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FileBody)) return false;
    FileBody o = (FileBody) other;
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Mixes content into the cached hash as result * 37 plus the string hash. For example, an
      // unknown-fields hash h and content "ab" (hash 3105) give h * 37 + 3105.
      result = result * 37 + (content != null ? content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The Parcel stores the protobuf bytes, so the receiving side decodes them with the same field
    // layout.
    out.writeByteArray(ADAPTER.encode(this));
  }

  public static final Creator<FileBody> CREATOR = new Creator<FileBody>() {
    @Override
    public FileBody createFromParcel(Parcel source) {
      try {
        return ADAPTER.decode(source.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public FileBody[] newArray(int size) {
      return new FileBody[size];
    }
  };

  @Override
  public int describeContents() { return 0; }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (content != null) builder.append(", content=").append(content);
    // Strips the leading ", " written before the first field, so content "x" gives
    // "FileBody{content=x}".
    return builder.replace(0, 2, "FileBody{").append('}').toString();
  }

  private static final class ProtoAdapter_FileBody extends ProtoAdapter<FileBody> {
    ProtoAdapter_FileBody() {
      super(FieldEncoding.LENGTH_DELIMITED, FileBody.class);
    }

    @Override
    public int encodedSize(FileBody value) {
      // Has to agree byte for byte with encode, because Wire uses this size as the length prefix
      // when a FileBody is nested in another message.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.content)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FileBody value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.content);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FileBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag reports -1 at the end of the message, and unknown tags are copied raw.
      // Build then throws if tag 1 was absent.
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
    public FileBody redact(FileBody value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<FileBody, Builder> {
    public String content;

    public Builder() {
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    @Override
    public FileBody build() {
      if (content == null) {
        throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{content, "content"});
      }
      return new FileBody(content, buildUnknownFields());
    }
  }
}
