/*
 * Declares one void callback that takes a PAPacket and returns no result.
 */
package com.pingan.core.im.client.app.packets;

import com.pingan.core.im.packets.model.PAPacket;

/**
 * 报文拦截器: 在报文分发给监听之前调用.
 */
public interface PacketInterceptor {

	public void interceptPacket(PAPacket packet);
}
