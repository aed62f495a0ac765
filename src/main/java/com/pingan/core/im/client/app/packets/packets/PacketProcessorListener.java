package com.pingan.core.im.client.app.packets.packets;

import com.pingan.core.im.packets.model.PAPacket;

/**
 * PacketProcessor 的监听: 返回 true 表示报文已被处理.
 */
public interface PacketProcessorListener {

	boolean processPacket(PAPacket packet, int errorCode, Object object);
}
