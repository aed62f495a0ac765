/*
 * Eagerly created singleton that holds the last IMConnectState passed to onIMConnectState; readers
 * get whatever was set most recently.
 */
package com.pingan.core.im.client.http;

import com.pingan.core.im.packets.model.IMConnectState;

/**
 * 记录当前的 IM 连接状态, 供 Http 通道判断登录会话是否可用.
 */
public class IMHttpTokenManager {

	private static final IMHttpTokenManager instance = new IMHttpTokenManager();

	/**
	 * volatile so a state stored on one thread is visible to readers on others; null before the
	 * first update.
	 */
	private volatile IMConnectState mConnectState;

	public static IMHttpTokenManager getInstance() {
		return instance;
	}

	public void onIMConnectState(IMConnectState connectState) {
		mConnectState = connectState;
	}

	public IMConnectState getIMConnectState() {
		return mConnectState;
	}
}
