/*
 * Carries up to thirteen optional string fields under protobuf tags 1 through 13, plus any
 * unrecognized fields kept as raw bytes. A null field means "absent": encodedSize and encode skip
 * null fields, decode leaves fields null when their tags are missing, and toString omits them.
 * Values flow in through the Builder or the ADAPTER's decode loop and out through encode. That
 * includes the nested encoding performed when a RosterPhoneNotify writes its field 1. Parcel
 * support stores the complete encoded bytes and decodes them with the same adapter.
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

public final class Rosteritem extends Message<Rosteritem, Rosteritem.Builder> implements Parcelable {
  /**
   * Shared codec, also referenced by name from RosterPhoneNotify's field annotation as its nested
   * adapter. That adapter calls encodedSizeWithTag, encodeWithTag and decode on it.
   */
  public static final ProtoAdapter<Rosteritem> ADAPTER = new ProtoAdapter_Rosteritem();

  private static final long serialVersionUID = 0L;

  /**
   * Each DEFAULT_ constant is an empty string. Neither the constructors nor decode substitute
   * them, so an absent field stays null rather than taking this value.
   */
  public static final String DEFAULT_USERSNAME = "";

  public static final String DEFAULT_ALBUMURL = "";

  public static final String DEFAULT_SEX = "";

  public static final String DEFAULT_HEARTID = "";

  public static final String DEFAULT_SIGNATURE = "";

  public static final String DEFAULT_REGION = "";

  public static final String DEFAULT_SOURCE = "";

  public static final String DEFAULT_GROUP = "";

  public static final String DEFAULT_ROSTERSTATUS = "";

  public static final String DEFAULT_MESSAGE = "";

  public static final String DEFAULT_CREATECST = "";

  public static final String DEFAULT_VERSION = "";

  public static final String DEFAULT_CONTENT = "";

  /**
   * The Java name is usersname, but the FieldSource name is "name"; only tag 1 is used on the
   * wire.
   */
  @FieldSource(
      tag = 1,
      source = "name"
  )
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String usersname;

  @FieldSource(
      tag = 2,
      source = "albumurl"
  )
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String albumurl;

  @FieldSource(
      tag = 3,
      source = "sex"
  )
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String sex;

  @FieldSource(
      tag = 4,
      source = "heartid"
  )
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String heartid;

  @FieldSource(
      tag = 5,
      source = "signature"
  )
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String signature;

  @FieldSource(
      tag = 6,
      source = "region"
  )
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String region;

  @FieldSource(
      tag = 7,
      source = "source"
  )
  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String source;

  @FieldSource(
      tag = 8,
      source = "group"
  )
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String group;

  @FieldSource(
      tag = 9,
      source = "rosterstatus"
  )
  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String rosterstatus;

  @FieldSource(
      tag = 10,
      source = "message"
  )
  @WireField(
      tag = 10,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String message;

  /**
   * Tag 11. It is handled like every other field here, as an opaque string with no parsing.
   */
  @FieldSource(
      tag = 11,
      source = "createCST"
  )
  @WireField(
      tag = 11,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String createCST;

  @FieldSource(
      tag = 12,
      source = "version"
  )
  @WireField(
      tag = 12,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String version;

  @FieldSource(
      tag = 13,
      source = "content"
  )
  @WireField(
      tag = 13,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String content;

  /**
   * Convenience form that attaches no unknown fields. The argument order must match the tag order
   * 1 through 13.
   */
  public Rosteritem(String usersname, String albumurl, String sex, String heartid, String signature, String region, String source, String group, String rosterstatus, String message, String createCST, String version, String content) {
    this(usersname, albumurl, sex, heartid, signature, region, source, group, rosterstatus, message, createCST, version, content, ByteString.EMPTY);
  }

  /**
   * Every argument may be null, and no field is required, so this accepts any combination.
   */
  public Rosteritem(String usersname, String albumurl, String sex, String heartid, String signature, String region, String source, String group, String rosterstatus, String message, String createCST, String version, String content, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.usersname = usersname;
    this.albumurl = albumurl;
    this.sex = sex;
    this.heartid = heartid;
    this.signature = signature;
    this.region = region;
    this.source = source;
    this.group = group;
    this.rosterstatus = rosterstatus;
    this.message = message;
    this.createCST = createCST;
    this.version = version;
    this.content = content;
  }

  /**
   * Copies all thirteen fields and the unknown bytes. Building the result without changes yields
   * an equal message.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.usersname = usersname;
    builder.albumurl = albumurl;
    builder.sex = sex;
    builder.heartid = heartid;
    builder.signature = signature;
    builder.region = region;
    builder.source = source;
    builder.group = group;
    builder.rosterstatus = rosterstatus;
    builder.message = message;
    builder.createCST = createCST;
    builder.version = version;
    builder.content = content;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Rosteritem)) return false;
    Rosteritem o = (Rosteritem) other;
    // Internal.equals compares null-safely, so two nulls match and a null never matches a non-null
    // value. Unknown fields are compared too, so identical known fields alone do not make two
    // messages equal.
    return com.squareup.wire.internal.Internal.equals(unknownFields(), o.unknownFields())
        && com.squareup.wire.internal.Internal.equals(usersname, o.usersname)
        && com.squareup.wire.internal.Internal.equals(albumurl, o.albumurl)
        && com.squareup.wire.internal.Internal.equals(sex, o.sex)
        && com.squareup.wire.internal.Internal.equals(heartid, o.heartid)
        && com.squareup.wire.internal.Internal.equals(signature, o.signature)
        && com.squareup.wire.internal.Internal.equals(region, o.region)
        && com.squareup.wire.internal.Internal.equals(source, o.source)
        && com.squareup.wire.internal.Internal.equals(group, o.group)
        && com.squareup.wire.internal.Internal.equals(rosterstatus, o.rosterstatus)
        && com.squareup.wire.internal.Internal.equals(message, o.message)
        && com.squareup.wire.internal.Internal.equals(createCST, o.createCST)
        && com.squareup.wire.internal.Internal.equals(version, o.version)
        && com.squareup.wire.internal.Internal.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, where 0 means "not yet computed". Each step
    // multiplies the running value by 37 and adds the next field's hash, or 0 for null, with int
    // overflow wrapping. Field order therefore matters. With only usersname and content set to the
    // same string s, the result differs from having only albumurl and version set to s, because s
    // is scaled by different powers of 37.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (usersname != null ? usersname.hashCode() : 0);
      result = result * 37 + (albumurl != null ? albumurl.hashCode() : 0);
      result = result * 37 + (sex != null ? sex.hashCode() : 0);
      result = result * 37 + (heartid != null ? heartid.hashCode() : 0);
      result = result * 37 + (signature != null ? signature.hashCode() : 0);
      result = result * 37 + (region != null ? region.hashCode() : 0);
      result = result * 37 + (source != null ? source.hashCode() : 0);
      result = result * 37 + (group != null ? group.hashCode() : 0);
      result = result * 37 + (rosterstatus != null ? rosterstatus.hashCode() : 0);
      result = result * 37 + (message != null ? message.hashCode() : 0);
      result = result * 37 + (createCST != null ? createCST.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (content != null ? content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }


  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Writes the full encoded message as one byte array, which createFromParcel reads back with
    // createByteArray.
    out.writeByteArray(ADAPTER.encode(this));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Rosteritem> CREATOR = new Parcelable.Creator<Rosteritem>() {
    @Override
    public Rosteritem createFromParcel(Parcel in) {
      try {
        return ADAPTER.decode(in.createByteArray());
      } catch (java.io.IOException e) {
        // Decode failures are wrapped unchecked because Creator methods cannot throw IOException.
        throw new RuntimeException(e);
      }
    }

    @Override
    public Rosteritem[] newArray(int size) {
      return new Rosteritem[size];
    }
  };

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Only non-null fields appear, each with a leading ", ". Strings are appended raw, without
    // quoting or escaping.
    if (usersname != null) builder.append(", usersname=").append(usersname);
    if (albumurl != null) builder.append(", albumurl=").append(albumurl);
    if (sex != null) builder.append(", sex=").append(sex);
    if (heartid != null) builder.append(", heartid=").append(heartid);
    if (signature != null) builder.append(", signature=").append(signature);
    if (region != null) builder.append(", region=").append(region);
    if (source != null) builder.append(", source=").append(source);
    if (group != null) builder.append(", group=").append(group);
    if (rosterstatus != null) builder.append(", rosterstatus=").append(rosterstatus);
    if (message != null) builder.append(", message=").append(message);
    if (createCST != null) builder.append(", createCST=").append(createCST);
    if (version != null) builder.append(", version=").append(version);
    if (content != null) builder.append(", content=").append(content);
    // replace(0, 2, ...) swaps the first ", " for "Rosteritem{". If every field is null the
    // builder is empty, replace clamps the end index, and the result is "Rosteritem{}".
    return builder.replace(0, 2, "Rosteritem{").append('}').toString();
  }

  private static final class ProtoAdapter_Rosteritem extends ProtoAdapter<Rosteritem> {
    ProtoAdapter_Rosteritem() {
      super(FieldEncoding.LENGTH_DELIMITED, Rosteritem.class);
    }

    @Override
    public int encodedSize(Rosteritem value) {
      // The sum must skip exactly the null fields that encode skips. Every tag here is at most 13,
      // so its key (13 << 3 | 2 = 106) fits in one byte. For example, a five-byte ASCII string at
      // tag 1 costs 1 key byte + 1 length byte + 5 data bytes = 7. The unknown bytes are added at
      // their raw size.
      return (value.usersname != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.usersname) : 0)
          + (value.albumurl != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.albumurl) : 0)
          + (value.sex != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.sex) : 0)
          + (value.heartid != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.heartid) : 0)
          + (value.signature != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.signature) : 0)
          + (value.region != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.region) : 0)
          + (value.source != null ? ProtoAdapter.STRING.encodedSizeWithTag(7, value.source) : 0)
          + (value.group != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.group) : 0)
          + (value.rosterstatus != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.rosterstatus) : 0)
          + (value.message != null ? ProtoAdapter.STRING.encodedSizeWithTag(10, value.message) : 0)
          + (value.createCST != null ? ProtoAdapter.STRING.encodedSizeWithTag(11, value.createCST) : 0)
          + (value.version != null ? ProtoAdapter.STRING.encodedSizeWithTag(12, value.version) : 0)
          + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(13, value.content) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Rosteritem value) throws java.io.IOException {
      // Writes present fields in tag order 1 through 13, then the unknown bytes. The total must
      // equal encodedSize, because the enclosing message's length prefix is taken from it.
      if (value.usersname != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.usersname);
      if (value.albumurl != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.albumurl);
      if (value.sex != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sex);
      if (value.heartid != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.heartid);
      if (value.signature != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.signature);
      if (value.region != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.region);
      if (value.source != null) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.source);
      if (value.group != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.group);
      if (value.rosterstatus != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.rosterstatus);
      if (value.message != null) ProtoAdapter.STRING.encodeWithTag(writer, 10, value.message);
      if (value.createCST != null) ProtoAdapter.STRING.encodeWithTag(writer, 11, value.createCST);
      if (value.version != null) ProtoAdapter.STRING.encodeWithTag(writer, 12, value.version);
      if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 13, value.content);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Rosteritem decode(ProtoReader reader) throws java.io.IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage limit reading to this message's own bytes. When it is nested,
      // nextTag returns -1 at the end of the embedded length rather than at the end of the whole
      // input.
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          // Each known tag goes through its setter. A repeated tag overwrites the earlier value,
          // so the last occurrence is kept.
          case 1: builder.usersname(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.albumurl(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.sex(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.heartid(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.signature(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.region(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.source(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.group(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.rosterstatus(ProtoAdapter.STRING.decode(reader)); break;
          case 10: builder.message(ProtoAdapter.STRING.decode(reader)); break;
          case 11: builder.createCST(ProtoAdapter.STRING.decode(reader)); break;
          case 12: builder.version(ProtoAdapter.STRING.decode(reader)); break;
          case 13: builder.content(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // An unrecognized tag is read with the raw adapter for its wire encoding and kept in
            // the builder, so encode can re-emit it with its original tag.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      // Cannot fail for missing fields, since none are required. Errors here come only from the
      // reader.
      return builder.build();
    }

    @Override
    public Rosteritem redact(Rosteritem value) {
      // Drops every unknown field and leaves all thirteen strings as they are. RosterPhoneNotify's
      // redact calls this on its nested item.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable staging object with public fields. newBuilder assigns them directly, while the chained
   * setters below are used by decode and by callers.
   */
  public static final class Builder extends Message.Builder<Rosteritem, Builder> {
    public String usersname;

    public String albumurl;

    public String sex;

    public String heartid;

    public String signature;

    public String region;

    public String source;

    public String group;

    public String rosterstatus;

    public String message;

    public String createCST;

    public String version;

    public String content;

    /**
     * Each setter stores the value as given, null included, and returns this so calls can be
     * chained.
     */
    public Builder usersname(String usersname) {
      this.usersname = usersname;
      return this;
    }

    public Builder albumurl(String albumurl) {
      this.albumurl = albumurl;
      return this;
    }

    public Builder sex(String sex) {
      this.sex = sex;
      return this;
    }

    public Builder heartid(String heartid) {
      this.heartid = heartid;
      return this;
    }

    public Builder signature(String signature) {
      this.signature = signature;
      return this;
    }

    public Builder region(String region) {
      this.region = region;
      return this;
    }

    public Builder source(String source) {
      this.source = source;
      return this;
    }

    public Builder group(String group) {
      this.group = group;
      return this;
    }

    public Builder rosterstatus(String rosterstatus) {
      this.rosterstatus = rosterstatus;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder createCST(String createCST) {
      this.createCST = createCST;
      return this;
    }

    public Builder version(String version) {
      this.version = version;
      return this;
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    /**
     * Build the {@link Rosteritem}.
     */
    @Override
    public Rosteritem build() {
      // Performs no validation. Any mix of null and set fields builds, and the accumulated unknown
      // fields are attached as the final argument.
      return new Rosteritem(usersname, albumurl, sex, heartid, signature, region, source, group, rosterstatus, message, createCST, version, content, buildUnknownFields());
    }
  }
}
