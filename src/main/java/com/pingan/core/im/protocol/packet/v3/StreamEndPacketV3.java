/*
 * V3 close packet: empty byte array data, type 1, marked for sending.
 */
package com.pingan.core.im.protocol.packet.v3;

/**
 * V3 关闭流, 类型 1, 没有数据.
 */
public class StreamEndPacketV3 extends IMProtocolPacketV3 {

	public StreamEndPacketV3() {
		super(new byte[]{}, (short) 1);
		setIsSend(true);
	}
}
