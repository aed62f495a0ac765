package com.pingan.core.im.server.socket;

import com.pingan.core.im.protocol.packet.IBaseIMProtocolPacket;

/**
 * IMSocketClient 的状态, 发送结果与收到报文的监听.
 */
public interface IMSocketClientListener {

	void onIMSocketClientState(int state, int requestCode);

	void onIMProtocolSendState(IBaseIMProtocolPacket packet, int result);

	void onIMProtocolReceive(IBaseIMProtocolPacket packet);
}
