package com.pingan.core.im.protocol.v1;

/**
 * 3.0协议处理 (protobuf 数据): 帧结构与 1.0 相同, 版本号为 3.
 * 类型 0 登录, 1 关闭, 2 心跳, 3 聊天, 4 通知, 5 IQ, 6 回执; 3 到 6 都按消息处理.
 */
public class IMProtocolImpl_V3 extends BaseIMProtocolImpl {

	public IMProtocolImpl_V3() {
		this.setVersion((byte) 3);
	}

	@Override
	public int getStatusType() {
		switch (this.getType()) {
			case IMProtocolImpl_V1.Type.PING: return 2;
			case IMProtocolImpl_V1.Type.CLOSE: return 1;
			case IMProtocolImpl_V1.Type.LOGIN_SESSION: return 0;
			case IMProtocolImpl_V1.Type.LOGIN_SESSION_FAIL: return -1;
			default: return 3;
		}
	}
}
