/*
 * Declares the service-side registry of IRemoteServiceCallback objects: registering and
 * unregistering them, dispatching packets, status packets, connection states and offline packets,
 * and kill; all but kill report a boolean.
 */
package com.pingan.core.im.server;

import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;

/**
 * 服务端回调管理: 保存客户端注册的 IRemoteServiceCallback, 并向它们分发报文和状态.
 */
public interface IMRemoteCallback {

	void kill();

	boolean registerIMCallback(IRemoteServiceCallback callback);

	boolean unregisterIMCallback(IRemoteServiceCallback callback);

	boolean sendProcessPacket(PAPacket packet);

	boolean sendProcessStatusPacket(PAPacket packet);

	boolean sendProcessIMConnectState(IMConnectState connectState);

	boolean sendProcessOfflinePacket(PAPacket packet);
}
