/*
 * Version-1 frame type that starts at version 1, moves to version 2 once the type is set to
 * MESSAGE, and maps each frame type to a status code.
 */
package com.pingan.core.im.protocol.v1;

/**
 * 
* @ClassName: IMProtocolImpl_V1 
* @Description: 1.0协议处理
*
 */
public class IMProtocolImpl_V1 extends BaseIMProtocolImpl {

	public IMProtocolImpl_V1() {
		this.setVersion((byte)1);
	}
	
	@Override
	public void setType(short type) {
		super.setType(type);
		// Only MESSAGE (3) raises the version; setting another type later does not put it back to
		// 1.
		if( Type.MESSAGE == type){
			this.setVersion((byte)2);
		}
	}

	@Override
	public int getStatusType() {
		switch (this.getType()) {
			case Type.PING: return 2;
			case Type.CLOSE: return 1;
			case Type.LOGIN_SESSION: return 0;
			case Type.LOGIN_SESSION_FAIL: return -1;
			case Type.MESSAGE:
			case Type.MESSAGE_RECIPT: 	return 3;
			// MESSAGE and MESSAGE_RECIPT share status 3; types not listed, such as CLEAR_UNREAD
			// (6), return the type value itself.
			default:	return this.getType();
		}
	}
	
	/**
	 * 数据类型常量
	 */
	public final static class Type{
		public final static byte LOGIN_SESSION = 0;//登录
		public final static byte CLOSE = 1;//退出
		public final static byte PING = 2;//心跳
		public final static byte MESSAGE = 3; //具体内容
		public final static byte MESSAGE_RECIPT = 4; //收到消息结果回执
		public final static byte CLEAR_UNREAD = 6; //清除未读数据回执
		public final static byte LOGIN_SESSION_FAIL = -1;//登录失败
	}
}
