package com.pingan.paimkit.connect.processor.error;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorListener;

/**
 * Told of a message packet of type "error": the id of the message that failed and the error
 * code the server gave.
 */
public interface ErrorPacketProcessorListener extends PacketProcessorListener {

    void onErrorPacket(String packetId, int errorCode, PAPacket packet);
}
