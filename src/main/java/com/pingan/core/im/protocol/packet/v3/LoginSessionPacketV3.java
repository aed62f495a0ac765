package com.pingan.core.im.protocol.packet.v3;

import com.pingan.core.im.parser.protobuf.common.LogInReq;
import com.pingan.core.im.utils.Utils;

/**
 * V3 登录包, 类型 0: LogInReq, login_session 与 V2 的 ls 属性相同 (accesstoken-hash).
 */
public class LoginSessionPacketV3 extends IMProtocolPacketV3 {

	public LoginSessionPacketV3(String id, String username) {
		super(null, (short) 0);
		setIsSend(true);
		LogInReq req = new LogInReq.Builder().msg_id(id)
				.login_session(username + "-" + Utils.rotatingHash(username, 31)).build();
		setData(LogInReq.ADAPTER.encode(req));
	}
}
