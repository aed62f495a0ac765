/*
 * Models a game message as an immutable Wire protobuf record with one required string, msg_id, and
 * five optional strings: title, icon, description, notice and url. Builder gathers the values, and
 * build accepts any mix of absent optional fields but rejects a null msg_id. The private adapter
 * writes msg_id under tag 1, then each non-null optional field under tags 2 to 6 in order, then
 * any retained unknown bytes. Decode reverses this, and Parcel transport reuses the same byte
 * encoding.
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

/**
 * 游戏
 */
public final class GameBody extends Message<GameBody, GameBody.Builder> implements Parcelable {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<GameBody> ADAPTER = new ProtoAdapter_GameBody();

  public static final String DEFAULT_MSG_ID = "";

  public static final String DEFAULT_TITLE = "";

  public static final String DEFAULT_ICON = "";

  public static final String DEFAULT_DESCRIPTION = "";

  public static final String DEFAULT_NOTICE = "";

  public static final String DEFAULT_URL = "";

  /**
   * Tag 1 is the only required field and the only one encoded without a null check.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  @FieldSource(
      tag = 1,
      source = "id"
  )
  public final String msg_id;

  /**
   * 标题
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 2,
      source = "title"
  )
  public final String title;

  /**
   * Optional: null means absent, so a null icon is neither encoded nor shown by toString.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 3,
      source = "icon"
  )
  public final String icon;

  /**
   * 说明
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 4,
      source = "desc"
  )
  public final String description;

  /**
   * 提示
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 5,
      source = "notice"
  )
  public final String notice;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(
      tag = 6,
      source = "url"
  )
  public final String url;

  public GameBody(String msg_id, String title, String icon, String description, String notice, String url) {
    this(msg_id, title, icon, description, notice, url, ByteString.EMPTY);
  }

  /**
   * Assigns all six fields without checks, since only Builder.build enforces msg_id. unknownFields
   * keeps unrecognised tags so that re-encoding reproduces them.
   */
  public GameBody(String msg_id, String title, String icon, String description, String notice, String url,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.msg_id = msg_id;
    this.title = title;
    this.icon = icon;
    this.description = description;
    this.notice = notice;
    this.url = url;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.msg_id = msg_id;
    builder.title = title;
    builder.icon = icon;
    builder.description = description;
    builder.notice = notice;
    builder.url = url;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GameBody)) return false;
    GameBody o = (GameBody) other;
    // Compares unknown fields first, then every declared field with null-tolerant equality. A null
    // title and an empty title are not equal, since null and "" differ.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(msg_id, o.msg_id)
        && com.squareup.wire.internal.Internal.equals(title, o.title)
        && com.squareup.wire.internal.Internal.equals(icon, o.icon)
        && com.squareup.wire.internal.Internal.equals(description, o.description)
        && com.squareup.wire.internal.Internal.equals(notice, o.notice)
        && com.squareup.wire.internal.Internal.equals(url, o.url);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Folds the fields in declaration order, multiplying by 37 before each, and a null field
      // adds 0. With msg_id "a" (97), the other fields null and an unknown hash h, the result is
      // (h * 37 + 97) * 37^5 in wrapping int arithmetic. It is then cached, and a true 0 is
      // recomputed on each call.
      result = unknownFields().hashCode();
      result = result * 37 + (msg_id != null ? msg_id.hashCode() : 0);
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (icon != null ? icon.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (notice != null ? notice.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Sends the protobuf bytes rather than writing each field to the Parcel, so Parcel transport
    // and ADAPTER.encode share one layout.
    out.writeByteArray(ADAPTER.encode(this));
  }

  public static final Creator<GameBody> CREATOR = new Creator<GameBody>() {
    @Override
    public GameBody createFromParcel(Parcel source) {
      try {
        // A malformed array throws IOException, which is wrapped because Creator methods cannot
        // throw checked exceptions. A missing msg_id fails inside build instead.
        return ADAPTER.decode(source.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public GameBody[] newArray(int size) {
      return new GameBody[size];
    }
  };

  @Override
  public int describeContents() { return 0; }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (msg_id != null) builder.append(", msg_id=").append(msg_id);
    if (title != null) builder.append(", title=").append(title);
    if (icon != null) builder.append(", icon=").append(icon);
    if (description != null) builder.append(", description=").append(description);
    if (notice != null) builder.append(", notice=").append(notice);
    if (url != null) builder.append(", url=").append(url);
    // Only non-null fields appear, and the first ", " is replaced by the prefix, so msg_id "7"
    // with url "u" gives "GameBody{msg_id=7, url=u}".
    return builder.replace(0, 2, "GameBody{").append('}').toString();
  }

  private static final class ProtoAdapter_GameBody extends ProtoAdapter<GameBody> {
    ProtoAdapter_GameBody() {
      super(FieldEncoding.LENGTH_DELIMITED, GameBody.class);
    }

    @Override
    public int encodedSize(GameBody value) {
      // Each optional term sits behind the same null check as in encode, which keeps the computed
      // size equal to the bytes written. A mismatch would corrupt the length prefix when a
      // GameBody is nested.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg_id)
          + (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.title) : 0)
          + (value.icon != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.icon) : 0)
          + (value.description != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.description) : 0)
          + (value.notice != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.notice) : 0)
          + (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.url) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GameBody value) throws IOException {
      // Fields are written in ascending tag order with the unknown bytes last. Leaving out a null
      // optional field is how absence is expressed on the wire.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg_id);
      if (value.title != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title);
      }
      if (value.icon != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.icon);
      }
      if (value.description != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.description);
      }
      if (value.notice != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.notice);
      }
      if (value.url != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 6, value.url);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GameBody decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1, and each known tag calls its matching setter, so a
      // repeated tag keeps its last value. Unknown tags are stored raw together with their wire
      // encoding.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.msg_id(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.title(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.icon(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.description(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.notice(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.url(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails if tag 1 never appeared, even when every optional field was read.
      return builder.build();
    }

    @Override
    public GameBody redact(GameBody value) {
      // Clears only the unknown fields, so all six declared strings, url included, stay in the
      // redacted copy.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GameBody, Builder> {
    public String msg_id;

    public String title;

    public String icon;

    public String description;

    public String notice;

    public String url;

    public Builder() {
    }

    public Builder msg_id(String msg_id) {
      this.msg_id = msg_id;
      return this;
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder icon(String icon) {
      this.icon = icon;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder notice(String notice) {
      this.notice = notice;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    @Override
    public GameBody build() {
      // Only msg_id is checked, and the optional fields may all be null. The array pairs the value
      // with its field name for Wire's missing-field helper.
      if (msg_id == null) {
        throw com.squareup.wire.internal.Internal.missingRequiredFields(new Object[]{msg_id, "msg_id"});
      }
      return new GameBody(msg_id, title, icon, description, notice, url, buildUnknownFields());
    }
  }
}
