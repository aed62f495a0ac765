/*
 * Declares one void callback that receives a PAPacket for processing.
 */
package com.pingan.core.im.client.app.packets;

import com.pingan.core.im.packets.model.PAPacket;

/**
 * 报文监听.
 */
public interface PacketListener {

	public void processPacket(PAPacket packet);
}
