/*
 * V2 heartbeat packet whose constructor only sets protocol type 2.
 */
package com.pingan.core.im.protocol.packet.v2;

/**
 * 心跳包, 类型 2, 没有数据.
 */
public class PingPacketV2 extends IMProtocolPacketV2 {

    public PingPacketV2() {
        setIMProtocolType((short) 2);
    }
}
