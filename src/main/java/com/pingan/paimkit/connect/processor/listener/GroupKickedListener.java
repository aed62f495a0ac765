/*
 * An error-packet listener that does nothing: processPacket always returns false and onErrorPacket
 * has an empty body, so no error is handled here.
 */
package com.pingan.paimkit.connect.processor.listener;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.paimkit.connect.processor.error.ErrorPacketProcessorListener;

public class GroupKickedListener implements ErrorPacketProcessorListener {
    @Override
    public boolean processPacket(PAPacket packet, int errorCode, Object object) {
        return false;
    }

    @Override
    public void onErrorPacket(String packetId, int errorCode, PAPacket packet) {

    }
}
