/*
 * Carries a receipt as a protobuf message of five optional fields: a message id string, a nested
 * Jid, a 64-bit time, a client number string and the Type of the message the receipt refers to.
 * ADAPTER sizes, encodes and decodes these on tags 1 to 5. Parcelable support writes the whole
 * encoding as one byte array and decodes it back. Decoding fills a Builder and keeps unknown tags
 * and unknown Type numbers as unknown-field bytes; these are written out again on encoding and
 * included in equals and hashCode. Redaction hands the nested Jid to Jid's own adapter and drops
 * unknown fields.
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

public final class ServerReceipt extends Message<ServerReceipt, ServerReceipt.Builder> implements Parcelable {
  public static final ProtoAdapter<ServerReceipt> ADAPTER = new ProtoAdapter_ServerReceipt();

  /**
   * Decodes the byte array written by writeToParcel; an IOException from bad bytes is rethrown
   * unchecked, since createFromParcel cannot declare it.
   */
  public static final Parcelable.Creator<ServerReceipt> CREATOR = new Parcelable.Creator<ServerReceipt>() {
    public ServerReceipt createFromParcel(Parcel source) {
      try {
        return ServerReceipt.ADAPTER.decode(source.createByteArray());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    public ServerReceipt[] newArray(int size) {
      return new ServerReceipt[size];
    }
  };

  /**
   * None of these defaults are applied by the constructors or Builder; unset fields stay null and
   * are omitted from the encoding.
   */
  public static final String DEFAULT_MSG_ID = "";

  public static final Long DEFAULT_SYS_TIME = 0L;

  public static final String DEFAULT_CLIENT_IM_NO = "";

  public static final Type DEFAULT_SRC_MSG_TYPE = Type.COMMON;

  private static final long serialVersionUID = 0L;

  /**
   *   此id是回执对应的原消息id，非收消息的messageid
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(tag = 1, source = "setPacketID#METHOD")
  public final String msg_id;

  /**
   *   接收回执的jid
   */
  @WireField(
      tag = 2,
      adapter = "com.pingan.core.im.parser.protobuf.common.Jid#ADAPTER"
  )
  @FieldSource(tag = 2, source = "body.touser#VALUE")
  public final Jid to_jid;

  /**
   *   服务器接收时的系统时间,毫秒数
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  @FieldSource(tag = 3, source = "setProperty.createCST#METHOD")
  public final Long sys_time;

  /**
   * Written as a length-delimited string on tag 4 and left out entirely when null.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  @FieldSource(tag = 4, source = "body.clientImNo")
  public final String client_im_no;

  /**
   *   对应的原始消息的类型
   */
  @WireField(
      tag = 5,
      adapter = "com.pingan.core.im.parser.protobuf.common.ServerReceipt$Type#ADAPTER"
  )
  @FieldSource(tag = 5, source = "body.msgType")
  public final Type src_msg_type;

  /**
   * For receipts built in code, with no unknown-field bytes.
   */
  public ServerReceipt(String msg_id, Jid to_jid, Long sys_time, String client_im_no, Type src_msg_type) {
    this(msg_id, to_jid, sys_time, client_im_no, src_msg_type, ByteString.EMPTY);
  }

  public ServerReceipt(String msg_id, Jid to_jid, Long sys_time, String client_im_no, Type src_msg_type,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.msg_id = msg_id;
    this.to_jid = to_jid;
    this.sys_time = sys_time;
    this.client_im_no = client_im_no;
    this.src_msg_type = src_msg_type;
  }

  /**
   * Fields are assigned by reference, the Jid included, and unknown bytes are carried over so an
   * unchanged rebuild stays equal.
   */
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.msg_id = msg_id;
    builder.to_jid = to_jid;
    builder.sys_time = sys_time;
    builder.client_im_no = client_im_no;
    builder.src_msg_type = src_msg_type;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ServerReceipt)) return false;
    ServerReceipt o = (ServerReceipt) other;
    // Unknown bytes count toward equality, and to_jid is compared through Jid's own equals.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(msg_id, o.msg_id)
        && Internal.equals(to_jid, o.to_jid)
        && Internal.equals(sys_time, o.sys_time)
        && Internal.equals(client_im_no, o.client_im_no)
        && Internal.equals(src_msg_type, o.src_msg_type);
  }

  @Override
  public int hashCode() {
    // Uses the inherited cache, where 0 means not yet computed; each of the five fields folds in
    // as result * 37 + its hash, with null as 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (msg_id != null ? msg_id.hashCode() : 0);
      result = result * 37 + (to_jid != null ? to_jid.hashCode() : 0);
      result = result * 37 + (sys_time != null ? sys_time.hashCode() : 0);
      result = result * 37 + (client_im_no != null ? client_im_no.hashCode() : 0);
      result = result * 37 + (src_msg_type != null ? src_msg_type.hashCode() : 0);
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
    // Only non-null fields are printed; for example msg_id m1 and sys_time 5 give
    // ServerReceipt{msg_id=m1, sys_time=5}, and to_jid prints through its own toString.
    StringBuilder builder = new StringBuilder();
    if (msg_id != null) builder.append(", msg_id=").append(msg_id);
    if (to_jid != null) builder.append(", to_jid=").append(to_jid);
    if (sys_time != null) builder.append(", sys_time=").append(sys_time);
    if (client_im_no != null) builder.append(", client_im_no=").append(client_im_no);
    if (src_msg_type != null) builder.append(", src_msg_type=").append(src_msg_type);
    return builder.replace(0, 2, "ServerReceipt{").append('}').toString();
  }

  /**
   * Public fields with no checks in build(); used by newBuilder, decode and redact.
   */
  public static final class Builder extends Message.Builder<ServerReceipt, Builder> {
    public String msg_id;

    public Jid to_jid;

    public Long sys_time;

    public String client_im_no;

    public Type src_msg_type;

    public Builder() {
    }

    public Builder msg_id(String msg_id) {
      this.msg_id = msg_id;
      return this;
    }

    public Builder to_jid(Jid to_jid) {
      this.to_jid = to_jid;
      return this;
    }

    public Builder sys_time(Long sys_time) {
      this.sys_time = sys_time;
      return this;
    }

    public Builder client_im_no(String client_im_no) {
      this.client_im_no = client_im_no;
      return this;
    }

    public Builder src_msg_type(Type src_msg_type) {
      this.src_msg_type = src_msg_type;
      return this;
    }

    @Override
    public ServerReceipt build() {
      return new ServerReceipt(msg_id, to_jid, sys_time, client_im_no, src_msg_type, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ServerReceipt extends ProtoAdapter<ServerReceipt> {
    ProtoAdapter_ServerReceipt() {
      super(FieldEncoding.LENGTH_DELIMITED, ServerReceipt.class);
    }

    @Override
    public int encodedSize(ServerReceipt value) {
      // Null checks must match encode so the size equals the bytes written; as an INT64 varint, a
      // negative sys_time costs ten bytes of value.
      return (value.msg_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg_id) : 0)
          + (value.to_jid != null ? Jid.ADAPTER.encodedSizeWithTag(2, value.to_jid) : 0)
          + (value.sys_time != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.sys_time) : 0)
          + (value.client_im_no != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.client_im_no) : 0)
          + (value.src_msg_type != null ? Type.ADAPTER.encodedSizeWithTag(5, value.src_msg_type) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ServerReceipt value) throws IOException {
      if (value.msg_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg_id);
      if (value.to_jid != null) Jid.ADAPTER.encodeWithTag(writer, 2, value.to_jid);
      if (value.sys_time != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.sys_time);
      if (value.client_im_no != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.client_im_no);
      if (value.src_msg_type != null) Type.ADAPTER.encodeWithTag(writer, 5, value.src_msg_type);
      // Unknown bytes are appended after the known tags so decoded-but-unknown data survives a
      // round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ServerReceipt decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token ties this loop to endMessage, which is called once nextTag reports -1 at the end
      // of this message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.msg_id(ProtoAdapter.STRING.decode(reader)); break;
          // Jid.ADAPTER reads its own length-prefixed bytes; a second tag 2 replaces the first Jid
          // rather than merging with it, as with every other repeated tag here.
          case 2: builder.to_jid(Jid.ADAPTER.decode(reader)); break;
          case 3: builder.sys_time(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.client_im_no(ProtoAdapter.STRING.decode(reader)); break;
          case 5: {
            try {
              // A number outside Type throws; the catch keeps it as an unknown varint on tag 5, so
              // 2 leaves src_msg_type null but is still re-encoded as tag 5 with value 2.
              builder.src_msg_type(Type.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Unrecognised tags are read raw by their wire type and kept as unknown fields.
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
    public ServerReceipt redact(ServerReceipt value) {
      // to_jid is the only message-typed field, so it alone goes through a nested redact; msg_id,
      // sys_time, client_im_no and src_msg_type are kept unchanged.
      Builder builder = value.newBuilder();
      if (builder.to_jid != null) builder.to_jid = Jid.ADAPTER.redact(builder.to_jid);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Encoded by the numbers 0 and 1; a receipt with an unrecognised number keeps it as unknown
   * bytes instead of a constant.
   */
  public enum Type implements WireEnum {
    /**
     *   普通消息
     */
    COMMON(0),

    /**
     *   即发即回消息
     */
    SHORT_LIVED(1);

    public static final ProtoAdapter<Type> ADAPTER = ProtoAdapter.newEnumAdapter(Type.class);

    private final int value;

    Type(int value) {
      this.value = value;
    }

    @Override
    public int getValue() {
      return value;
    }
    
    /**
     * Both constants have names in fromXmppValue, so the decimal fallback is only reached if a
     * constant is added without a matching case.
     */
    public String getValueName(){
        String name = fromXmppValue(value);
        return name == null ? value + "" : name;
     }

    /**
     * Any number other than 0 or 1 gives null.
     */
    public static Type fromValue(int value) {
      switch (value) {
        case 0: return COMMON;
        case 1: return SHORT_LIVED;
        default: return null;
      }
    }
    
    /**
     * Case-insensitive, so short_lived gives SHORT_LIVED; a null or unmatched string gives null.
     */
    public static Type fromValue(String value) {
      
      if ("COMMON".equalsIgnoreCase(value))
        return COMMON;
      else if ("SHORT_LIVED".equalsIgnoreCase(value))
        return SHORT_LIVED;
      return null;
    }

    /**
     * Names equal the constant names exactly, so fromValue(String) on the result returns the
     * original constant for 0 and 1.
     */
    public static String fromXmppValue(int value) {
      switch (value) {
        case 0: return "COMMON";
        case 1: return "SHORT_LIVED";
        default: return null;
      }
    }
  }
}
