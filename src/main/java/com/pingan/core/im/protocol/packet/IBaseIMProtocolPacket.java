/*
 * Contract for a protocol packet holding a one-byte version, a short type and a payload settable
 * as bytes, a string or a PAPacket; formatIMProtocol turns it into an outgoing IMProtocol frame
 * and parseIMProtocolData fills it from an incoming one.
 */
package com.pingan.core.im.protocol.packet;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.protocol.IMProtocol;

/**
 * IM 协议数据包: 版本, 类型与数据, 以及与 IMProtocol 帧之间的转换.
 */
public interface IBaseIMProtocolPacket {

    byte getIMProtocolVersion();

    void setIMProtocolVersion(byte version);

    short getIMProtocolType();

    void setIMProtocolType(short type);

    byte[] getData();

    void setData(byte[] data);

    String getPacketData();

    void setPacketData(String packetData);

    PAPacket getXmlPacketData();

    void setXmlPacketData(PAPacket packetData);

    /**
     * 按版本的编解码器把数据封装成 IMProtocol 帧
     */
    IMProtocol formatIMProtocol() throws Exception;

    /**
     * 从收到的 IMProtocol 帧解码数据
     */
    void parseIMProtocolData(IMProtocol protocol) throws Exception;
}
