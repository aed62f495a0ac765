/*
 * Rejects null packets and accepts a "status" packet only when its type attribute is "network";
 * any other packet falls back to the parent's ID check.
 */
package com.pingan.core.im.packets.filter;

import com.pingan.core.im.client.app.packets.filter.PacketIDFilter;
import com.pingan.core.im.packets.model.PAPacket;

public class PacketNetworkFilter extends PacketIDFilter {

	public PacketNetworkFilter(String id) {
		super(id);
	}

	@Override
	public boolean accept(PAPacket packet) {
		if (packet == null) {
			return false;
		}

		if ("status".equals(packet.getElementName())) {
			return "network".equals(packet.getAttribute("type"));
		}

		return super.accept(packet);
	}

}
