/*
 * V2 stream-close packet: passes the closing stream tag as data, type 1.
 */
package com.pingan.core.im.protocol.packet.v2;

/**
 * 关闭流, 类型 1.
 */
public class StreamEndPacketV2 extends IMProtocolPacketV2 {

    public StreamEndPacketV2() {
        super("</stream:stream>");
        setIMProtocolType((short) 1);
    }
}
