/*
 * Base processor that accepts only packets whose element name is "iq".
 */
package com.pingan.paimkit.connect.processor;

import com.pingan.core.im.client.app.packets.packets.BasePacketProcessor;
import com.pingan.core.im.packets.model.PAPacket;

/**
 * Base of the processors of iq packets.
 */
public class IQPacketProcessor extends BasePacketProcessor {

    @Override
    public boolean accept(PAPacket packet) {
        // A null packet or any other element name is refused; comparing from the literal keeps a
        // null name from throwing.
        return packet != null && "iq".equals(packet.getElementName());
    }
}
