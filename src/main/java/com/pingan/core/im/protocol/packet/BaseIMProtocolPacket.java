/*
 * Holds a packet's protocol version, type and raw byte payload, and converts them to and from an
 * IMProtocol frame. formatIMProtocol builds an outgoing frame: it picks a codec from the version,
 * creates an IMProtocol for that version and type, then compresses, drops or encodes the payload
 * according to the frame's status type. parseIMProtocolData reverses this: it copies version and
 * type from an incoming frame, decodes the payload unless the status type is -1, and stores the
 * result in mData. The codec is created on first use and then reused.
 */
package com.pingan.core.im.protocol.packet;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.protocol.IMProtocol;
import com.pingan.core.im.protocol.codec.ProtocolCodec;
import com.pingan.core.im.utils.JzlibUtils;

public class BaseIMProtocolPacket implements IBaseIMProtocolPacket {

    /**
     * Public so that subclasses use the same tag in their log lines.
     */
    public final String TAG = BaseIMProtocolPacket.class.getSimpleName();

    /**
     * Stream版本
     */
    private byte mIMProtocolVersion = 1;

    private short mIMProtocolType = 3;

    /**
     * Plain, uncompressed payload; subclasses fill it through setData or setPacketData and read it
     * back when turning it into text or a PAPacket.
     */
    protected byte[] mData;

    /**
     * Created lazily from the version on the first format or parse call. It is not rebuilt if the
     * version changes afterwards, so the first version seen decides the codec.
     */
    private ProtocolCodec mProtocolCodec;


    @Override
    public byte getIMProtocolVersion() {
        return mIMProtocolVersion;
    }

    @Override
    public void setIMProtocolVersion(byte mIMProtocolVersion) {
        this.mIMProtocolVersion = mIMProtocolVersion;
    }

    @Override
    public void setIMProtocolType(short mIMProtocolType) {
        this.mIMProtocolType = mIMProtocolType;
    }

    @Override
    public short getIMProtocolType() {
        return mIMProtocolType;
    }

    @Override
    public byte[] getData() {
        return mData;
    }

    @Override
    public void setData(byte[] data) {
        this.mData = data;
    }

    @Override
    public String getPacketData() {
        // The base class has no text or XML form; subclasses that carry one override these
        // accessors. Calling them on the base throws AssertionError, an Error that a catch of
        // Exception does not stop.
        throw new AssertionError("data is null");
    }

    @Override
    public void setPacketData(String packetData) {
        throw new AssertionError("not set data");
    }

    @Override
    public PAPacket getXmlPacketData() {
        throw new AssertionError("没有实现相关接口!");
    }

    @Override
    public void setXmlPacketData(PAPacket packetData) {
        throw new AssertionError("没有实现相关接口!");
    }


    @Override
    public final IMProtocol formatIMProtocol() throws Exception {
        byte StreamVersion = getIMProtocolVersion();

        //StreamEncoder
        if (mProtocolCodec == null) {
            // The codec is looked up only when none is cached yet.
            mProtocolCodec = ProtocolCodec.Factory.create(StreamVersion);
        }
        if (mProtocolCodec == null) {
            throw new Exception("Cannot find appropriate protocol encoder for getIMProtocolVersion : " + StreamVersion);
        }
        //生成IMProtocol
        IMProtocol IMProtocolImpl = IMProtocol.Factory.create(this.getIMProtocolVersion());
        IMProtocolImpl.setType(this.getIMProtocolType());
        PALog.d(TAG,"prType:"+this.getIMProtocolType()+" imType:"+IMProtocolImpl.getType()+" statType:"+IMProtocolImpl.getStatusType());

        byte[] data = getData();
        byte[] encodeDataBytes = null;

        // A null body becomes an empty array, so the size log and the compressor or encoder always
        // get a non-null array.
        if (data == null) {
            //pb 可能包body 为空
            data = new byte[]{};
        }
        PALog.i(TAG, "encod befor size:" + data.length);

        // 状态类型 0: 压缩, 2: 无数据, 其他: 编码
        if (IMProtocolImpl.getStatusType() == 0) {
            //压缩
            encodeDataBytes = JzlibUtils.compressfile(data);
            PALog.v(TAG,"压缩处理");
        } else if (2 == IMProtocolImpl.getStatusType()) {
            encodeDataBytes=null;
            PALog.v(TAG,"空");
        } else {
            encodeDataBytes = mProtocolCodec.getEncoder().encode(data);
            PALog.v(TAG,"--");
        }
        PALog.i(TAG, "encod after size:" + (encodeDataBytes==null?"0":encodeDataBytes.length));


        if (mProtocolCodec == null) {
            throw new Exception("Cannot find appropriate protocol IMProtocolImpl for getIMProtocolVersion : "
                    + StreamVersion);
        }
        //设置IMProtocol数据
        IMProtocolImpl.setData(encodeDataBytes);

        return IMProtocolImpl;
    }

    @Override
    public final void parseIMProtocolData(IMProtocol IMProtocolImpl) throws Exception {

        PALog.i(TAG, "parseIMProtocolData: version:"+IMProtocolImpl.getVersion()+" type:"+IMProtocolImpl.getType());
        // Version and type are taken from the frame before the codec lookup, so a codec created
        // here matches the incoming version.
        this.mIMProtocolVersion = IMProtocolImpl.getVersion();
        this.mIMProtocolType = IMProtocolImpl.getType();

        //StreamDecoder
        if (mProtocolCodec == null) {
            mProtocolCodec = ProtocolCodec.Factory.create(this.mIMProtocolVersion);
        }
        if (mProtocolCodec == null) {
            throw new Exception("Cannot find appropriate protocol encoder for getIMProtocolVersion : " + this.getIMProtocolVersion());
        }


        byte[] dataBytes = IMProtocolImpl.getData();
        // A frame without data is rejected before any decoding.
        if (dataBytes == null) {
            throw new Exception("IMProtocol.getData is null.");
        }
        PALog.i(TAG, "decod befor size:" + dataBytes.length+"  dataBytes:   "+dataBytes);
        PALog.i(TAG, "cast to string:"+dataBytes);

        byte decodeDataBytes[] = null;
        // 状态类型 -1 表示数据无需解码
        if (-1 != IMProtocolImpl.getStatusType()) {

            PALog.i(TAG,"getEncryptkey:"+(IMClientConfig.getInstance().getEncryptkey() != null ? "***" : "null"));
        	decodeDataBytes = mProtocolCodec.getDecoder().decode(dataBytes);
        	dataBytes= decodeDataBytes;
        }
        if (dataBytes == null) {
            throw new Exception("ProtocolCodec decode fail !");
        }


        PALog.i(TAG, "decod after size:" + dataBytes.length);
        
        // The decoded bytes replace the payload, so subclasses can read them through getPacketData
        // or getXmlPacketData.
        this.mData = dataBytes;


    }

}
