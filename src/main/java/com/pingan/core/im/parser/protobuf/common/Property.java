/*
 * Represents one keyed string property as a protobuf message: a TYPE enum key on tag 1 and a
 * string value on tag 2, both optional and left null when absent. ADAPTER is the one codec for it.
 * Its encode, encodedSize and decode use the same tags and null checks, and the Parcelable path
 * writes and reads the message as a single byte array through it. Decoding fills a Builder. Any
 * tag or enum number TYPE does not define is kept as unknown-field bytes, written back out on
 * re-encoding, and counted in equals and hashCode. TYPE also maps its numbers to names and parses
 * names back for callers outside the wire format.
 */
package com.pingan.core.im.parser.protobuf.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.FieldSource;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireEnum;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Property extends Message<Property, Property.Builder> implements Parcelable {
  public static final ProtoAdapter<Property> ADAPTER = new ProtoAdapter_Property();

  /**
   * Reads back the byte array that writeToParcel wrote and decodes it with ADAPTER;
   * createFromParcel cannot throw IOException, so a malformed array surfaces as an unchecked
   * RuntimeException.
   */
  public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
    public Property createFromParcel(Parcel source) {
      try {
        return Property.ADAPTER.decode(source.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    public Property[] newArray(int size) {
      return new Property[size];
    }
  };

  /**
   * Neither the constructors nor Builder apply this or DEFAULT_VALUE, so an unset field stays null
   * and is simply left out of the encoding.
   */
  public static final TYPE DEFAULT_PROP_NAME = TYPE.msgProto;

  public static final String DEFAULT_VALUE = "";

  private static final long serialVersionUID = 0L;

  /**
   * Encoded as the enum's varint number; null means the tag was absent or carried a number TYPE
   * does not define.
   */
  @WireField(
      tag = 1,
      adapter = "com.pingan.core.im.parser.protobuf.common.Property$TYPE#ADAPTER"
  )
  @FieldSource(tag = 1, source = "setProperty.0#VALUE")
  public final TYPE prop_name;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(tag = 2, source = "setProperty.1#VALUE")
  public final String value;

  /**
   * For properties built in code: no unknown-field bytes are attached.
   */
  public Property(TYPE prop_name, String value) {
    this(prop_name, value, ByteString.EMPTY);
  }

  public Property(TYPE prop_name, String value, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.prop_name = prop_name;
    this.value = value;
  }

  /**
   * Copies both fields and the unknown-field bytes, so calling build() on an unchanged builder
   * gives an equal message.
   */
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.prop_name = prop_name;
    builder.value = value;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Property)) return false;
    Property o = (Property) other;
    // Unknown fields take part in equality, so two properties with the same key and value but
    // different leftover bytes from decoding are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(prop_name, o.prop_name)
        && Internal.equals(value, o.value);
  }

  @Override
  public int hashCode() {
    // hashCode is an inherited cache in which 0 means not yet computed, so a result that really is
    // 0 is recomputed on every call; each field folds in as result * 37 + its hash, with null
    // counting as 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (prop_name != null ? prop_name.hashCode() : 0);
      result = result * 37 + (value != null ? value.hashCode() : 0);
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
    // Each present field adds a leading ", " and replace(0, 2, ...) swaps the first one for the
    // prefix, so msgTo with value a gives Property{prop_name=msgTo, value=a}, and with both fields
    // null the empty builder becomes Property{}.
    StringBuilder builder = new StringBuilder();
    if (prop_name != null) builder.append(", prop_name=").append(prop_name);
    if (value != null) builder.append(", value=").append(value);
    return builder.replace(0, 2, "Property{").append('}').toString();
  }

  /**
   * Mutable holder used by newBuilder and decode; its fields are public and build() does no
   * checks, so nulls pass straight through.
   */
  public static final class Builder extends Message.Builder<Property, Builder> {
    public TYPE prop_name;

    public String value;

    public Builder() {
    }

    public Builder prop_name(TYPE prop_name) {
      this.prop_name = prop_name;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    @Override
    public Property build() {
      return new Property(prop_name, value, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Property extends ProtoAdapter<Property> {
    ProtoAdapter_Property() {
      // LENGTH_DELIMITED is the wire type used when a Property is nested as a field of another
      // message.
      super(FieldEncoding.LENGTH_DELIMITED, Property.class);
    }

    @Override
    public int encodedSize(Property value) {
      // Must add up to exactly the bytes encode writes, which is why its null checks mirror
      // encode; unknown fields add their raw byte count.
      return (value.prop_name != null ? TYPE.ADAPTER.encodedSizeWithTag(1, value.prop_name) : 0)
          + (value.value != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.value) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Property value) throws IOException {
      if (value.prop_name != null) TYPE.ADAPTER.encodeWithTag(writer, 1, value.prop_name);
      if (value.value != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value);
      // Unknown fields go last, so re-encoding a decoded message keeps tags this code does not
      // know.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Property decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed to endMessage once nextTag returns -1 at the
      // end of this message's bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // A number TYPE does not define throws instead of returning; the catch keeps it as
              // an unknown varint on tag 1, so 40 leaves prop_name null yet is written back out as
              // tag 1 with value 40.
              builder.prop_name(TYPE.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // A repeated tag overwrites the earlier value, so the last occurrence wins; the same
          // holds for tag 1.
          case 2: builder.value(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Any other tag is read with the raw adapter for its wire type and kept as an unknown
            // field rather than dropped.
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
    public Property redact(Property value) {
      // No field here is marked for redaction, so only the unknown fields are removed; prop_name
      // and value are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * The numbers passed to each constant, not the declaration order, are what gets encoded, so an
   * existing constant's number must stay the same for old bytes to decode to the same key.
   */
  public enum TYPE implements WireEnum {
    msgProto(0),

    originJid(1),
    
    msgTo(2),

    retransmit(3),

    msgFrom(4),

    partitions(5),

    gifName(6),

    nickname(7),

    createCST(8),

    origin(9),

    state(10),

    contentType(11),

    remind(12),

    privateLetterJid(13),

    extProperty(14),

    sourceMsg(15),

    isGif(16),

    msgId(17),

    msgType(18),

    totalSize(19),

    totalTime(20),

    expertTag(21),

    thumbnails(22),

    downloadToken(23),

    fromNick(24),

    FileSize(25),

    FileName(26);

    public static final ProtoAdapter<TYPE> ADAPTER = ProtoAdapter.newEnumAdapter(TYPE.class);

    private final int value;

    TYPE(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
    
    /**
     * fromXmppValue has a name for each constant, so the decimal fallback is only reached if a
     * constant is added without a matching case there.
     */
    public String getValueName(){
        String name = fromXmppValue(value);
        return name == null ? value + "" : name;
     }

    /**
     * Reverse of getValue; any number outside 0 to 26 gives null rather than throwing.
     */
    public static TYPE fromValue(int value) {
      switch (value) {
        case 0: return msgProto;
        case 1: return originJid;
        case 2: return msgTo;
        case 3: return retransmit;
        case 4: return msgFrom;
        case 5: return partitions;
        case 6: return gifName;
        case 7: return nickname;
        case 8: return createCST;
        case 9: return origin;
        case 10: return state;
        case 11: return contentType;
        case 12: return remind;
        case 13: return privateLetterJid;
        case 14: return extProperty;
        case 15: return sourceMsg;
        case 16: return isGif;
        case 17: return msgId;
        case 18: return msgType;
        case 19: return totalSize;
        case 20: return totalTime;
        case 21: return expertTag;
        case 22: return thumbnails;
        case 23: return downloadToken;
        case 24: return fromNick;
        case 25: return FileSize;
        case 26: return FileName;
        default: return null;
      }
    }
    
    /**
     * Names match ignoring case, so FILESIZE, fileSize and FileSize all give FileSize; a null or
     * unmatched string gives null.
     */
    public static TYPE fromValue(String value) {
      
      if ("msgProto".equalsIgnoreCase(value))
        return msgProto;
      else if ("originJid".equalsIgnoreCase(value))
        return originJid;
      else if ("msgTo".equalsIgnoreCase(value))
        return msgTo;
      else if ("retransmit".equalsIgnoreCase(value))
        return retransmit;
      else if ("msgFrom".equalsIgnoreCase(value))
        return msgFrom;
      else if ("partitions".equalsIgnoreCase(value))
        return partitions;
      else if ("gifName".equalsIgnoreCase(value))
        return gifName;
      else if ("nickname".equalsIgnoreCase(value))
        return nickname;
      else if ("createCST".equalsIgnoreCase(value))
        return createCST;
      else if ("origin".equalsIgnoreCase(value))
        return origin;
      else if ("state".equalsIgnoreCase(value))
        return state;
      else if ("contentType".equalsIgnoreCase(value))
        return contentType;
      else if ("remind".equalsIgnoreCase(value))
        return remind;
      else if ("privateLetterJid".equalsIgnoreCase(value))
        return privateLetterJid;
      else if ("extProperty".equalsIgnoreCase(value))
        return extProperty;
      else if ("sourceMsg".equalsIgnoreCase(value))
        return sourceMsg;
      else if ("isGif".equalsIgnoreCase(value))
        return isGif;
      else if ("msgId".equalsIgnoreCase(value))
        return msgId;
      else if ("msgType".equalsIgnoreCase(value))
        return msgType;
      else if ("totalSize".equalsIgnoreCase(value))
        return totalSize;
      else if ("totalTime".equalsIgnoreCase(value))
        return totalTime;
      else if ("expertTag".equalsIgnoreCase(value))
        return expertTag;
      else if ("thumbnails".equalsIgnoreCase(value))
        return thumbnails;
      else if ("downloadToken".equalsIgnoreCase(value))
        return downloadToken;
      else if ("fromNick".equalsIgnoreCase(value))
        return fromNick;
      else if ("fileSize".equalsIgnoreCase(value))
        return FileSize;
      else if ("fileName".equalsIgnoreCase(value))
        return FileName;
      return null;
    }

    /**
     * Names equal the constant names except for 25 and 26, which give fileSize and fileName with a
     * lowercase first letter; because fromValue(String) ignores case, each name still parses back
     * to its constant.
     */
    public static String fromXmppValue(int value) {
      switch (value) {
        case 0: return "msgProto";
        case 1: return "originJid";
        case 2: return "msgTo";
        case 3: return "retransmit";
        case 4: return "msgFrom";
        case 5: return "partitions";
        case 6: return "gifName";
        case 7: return "nickname";
        case 8: return "createCST";
        case 9: return "origin";
        case 10: return "state";
        case 11: return "contentType";
        case 12: return "remind";
        case 13: return "privateLetterJid";
        case 14: return "extProperty";
        case 15: return "sourceMsg";
        case 16: return "isGif";
        case 17: return "msgId";
        case 18: return "msgType";
        case 19: return "totalSize";
        case 20: return "totalTime";
        case 21: return "expertTag";
        case 22: return "thumbnails";
        case 23: return "downloadToken";
        case 24: return "fromNick";
        case 25: return "fileSize";
        case 26: return "fileName";
        default: return null;
      }
    }
  }
}
