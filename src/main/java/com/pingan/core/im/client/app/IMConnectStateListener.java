/*
 * Extends PAIMStateListener with one more callback, onIMConnectState, so implementers receive both
 * kinds of notification.
 */
package com.pingan.core.im.client.app;

import com.pingan.core.im.packets.model.IMConnectState;

/**
 * 连接状态监听: 除状态码外还接收完整的 IMConnectState.
 */
public interface IMConnectStateListener extends PAIMStateListener {

	public void onIMConnectState(IMConnectState connectState);
}
