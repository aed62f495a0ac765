package com.pingan.core.im.server.socket;

/**
 * 心跳: 返回 true 表示心跳已发出.
 */
public interface PingListener {

	boolean onPing();
}
