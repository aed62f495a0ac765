/*
 * Single-method predicate; implementations such as PacketIDFilter return true for packets to
 * accept.
 */
package com.pingan.core.im.client.app.packets;

import com.pingan.core.im.packets.model.PAPacket;

/**
 * 报文过滤器: 决定一个报文是否交给对应的监听.
 */
public interface PacketFilter {

	public boolean accept(PAPacket packet);
}
