/*
 * Accepts only packets whose ID equals the one given at construction, using case-sensitive String
 * equality.
 */
package com.pingan.core.im.client.app.packets.filter;

import com.pingan.core.im.client.app.packets.PacketFilter;
import com.pingan.core.im.packets.model.PAPacket;

/**
 * 按报文ID过滤.
 */
public class PacketIDFilter implements PacketFilter {

	private String packetID;

	public PacketIDFilter(String packetID) {
		if (packetID == null) {
			throw new IllegalArgumentException("Packet ID cannot be null.");
		}
		this.packetID = packetID;
	}

	@Override
	public boolean accept(PAPacket packet) {
		// A null packet is rejected rather than throwing. A packet with a null ID also fails,
		// since the stored ID is never null and equals(null) is false.
		return packet != null && packetID.equals(packet.getPacketID());
	}

	@Override
	public String toString() {
		return "PacketIDFilter by id: " + packetID;
	}
}
