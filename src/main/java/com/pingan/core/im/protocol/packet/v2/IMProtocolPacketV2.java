/*
 * Text packet for stream version 1. setPacketData stores a string as UTF-8 bytes in the base
 * payload, and getPacketData decodes them back, so the base class's format and parse methods carry
 * the text as bytes.
 */
package com.pingan.core.im.protocol.packet.v2;

import com.pingan.core.im.protocol.packet.BaseIMProtocolPacket;

import java.io.UnsupportedEncodingException;

public class IMProtocolPacketV2 extends BaseIMProtocolPacket {

    public IMProtocolPacketV2() {
        this(null);
    }


    public IMProtocolPacketV2(String packetData) {
        this.setIMProtocolVersion((byte) 1);
        this.setIMProtocolType((short) 3);
        this.setPacketData(packetData);
    }

    @Override
    public String getPacketData() {
        String data = null;
        try {
            data = new String(mData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void setPacketData(String packetData) {
        // Null text becomes an empty array, not null; for example, the no-arg constructor gives a
        // zero-length payload.
        if (packetData == null) {
            this.setData(new byte[]{});
            return;
        }

        try {
            byte[] bytes = packetData.getBytes("UTF-8");
            this.setData(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
