/*
 * Broadcasts packets and connection state to callbacks held in a RemoteCallbackList, with every
 * send, register and unregister synchronized on that list. Each send method calls
 * beginBroadcastWaiting, invokes the matching callback method on each item, then calls
 * finishBroadcast. When no callback is registered, beginBroadcastWaiting starts the
 * PAIMServiceReceiver service and waits up to 3 seconds on the list's monitor. register and
 * unregister call notifyAll to wake that waiting thread. A send returns true if at least one
 * callback call did not throw RemoteException.
 */
package com.pingan.core.im.server;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pingan.core.im.client.app.service.PAIMServiceReceiver;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.utils.Utils;

/**
 * 
* @ClassName: IMRemoteCallbackImp 
* @Description: 回调管理
*
 */
public class IMRemoteCallbackImp implements IMRemoteCallback {

	public String TAG = IMRemoteCallbackImp.class.getSimpleName();

	private Context mContext = null;

	private RemoteCallbackList<IRemoteServiceCallback> mCallbacks;

	/**
	 * Set to mCallbacks in the constructor, so lockObject and unlockObject must run inside
	 * synchronized (mCallbacks), as every caller here does.
	 */
	private Object mRequesLock;

	public IMRemoteCallbackImp(Context context) {
		super();
		// The application context is what beginBroadcastWaiting later uses to start the service.
		this.mContext = context.getApplicationContext();
		this.mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();
		// Waiting on the callback list's own monitor releases it, so registration can proceed.
		this.mRequesLock = mCallbacks;
	}

	/**
	 * 注销所有监听
	 */
	public void kill() {
		synchronized (mCallbacks) {
			// Unregisters every callback; RemoteCallbackList refuses further registrations after
			// kill, so register then returns false.
			mCallbacks.kill();
		}
	}

	public boolean unregisterIMCallback(IRemoteServiceCallback callback) {
		boolean booeleanValue = false;
		if (callback != null) {
			synchronized (mCallbacks) {
				booeleanValue = mCallbacks.unregister(callback);
				// Wakes a send thread blocked in lockObject so it can try beginBroadcast again.
				unlockObject();
			}
		}
		return booeleanValue;
	}

	public boolean registerIMCallback(IRemoteServiceCallback callback) {
		boolean booeleanValue = false;
		if (callback != null) {
			synchronized (mCallbacks) {
				booeleanValue = mCallbacks.register(callback);
				unlockObject();
			}
		}
		return booeleanValue;
	}

	public boolean sendProcessPacket(PAPacket packet) {
		boolean ret = false;
		synchronized (mCallbacks) {
			// 消息广播
			int count = beginBroadcastWaiting(mCallbacks, 3);
			PALog.i(TAG, "sendProcessPacket 接收处理报文：" + packet.getPacketID() + " p:" + Utils.class2Hex(packet) + " N:" + count);
			for (int i = 0; i < count; i++) {
				try {
					mCallbacks.getBroadcastItem(i).processPacket(packet);
					// A single successful callback makes the result true; failures are only
					// logged.
					ret = true;
				} catch (RemoteException e) {
					PALog.i(TAG, "sendProcessPacket 接收报文失败 p:" + Utils.class2Hex(packet));
				}
			}
			// Called even when count is 0, closing the last beginBroadcast.
			mCallbacks.finishBroadcast();
			return ret;
		}
	}

	public boolean sendProcessStatusPacket(PAPacket packet) {
		boolean ret = false;
		synchronized (mCallbacks) {
			// 消息广播
			int count = beginBroadcastWaiting(mCallbacks, 2);
			PALog.i(TAG, "sendProcessStatusPacket 进度状态报文：" + packet + " p:" + Utils.class2Hex(packet) + " N:" + count);
			for (int i = 0; i < count; i++) {
				try {
					mCallbacks.getBroadcastItem(i).processStatusPacket(packet);
					ret = true;
				} catch (RemoteException e) {
					PALog.i(TAG, "sendProcessStatusPacket 进度状态报文失败 p:" + Utils.class2Hex(packet));
				}
			}
			mCallbacks.finishBroadcast();
			return ret;
		}
	}

	public boolean sendProcessIMConnectState(IMConnectState connectPacket) {
		boolean ret = false;
		synchronized (mCallbacks) {
			// 消息广播
			int count = beginBroadcastWaiting(mCallbacks, 1);
			PALog.i(TAG, "sendProcessIMConnectState 发送连接报文：" + connectPacket + " p:" + Utils.class2Hex(connectPacket) + " N:" + count);
			for (int i = 0; i < count; i++) {
				try {
					mCallbacks.getBroadcastItem(i).processIMConnectState(connectPacket);
					ret = true;
				} catch (RemoteException e) {
					PALog.i(TAG, "sendProcessIMConnectState 发送连接状态报文失败 p:" + Utils.class2Hex(connectPacket));
				}
			}
			mCallbacks.finishBroadcast();
			return ret;
		}
	}

	@Override
	public boolean sendProcessOfflinePacket(PAPacket packet) {
		boolean ret = false;
		synchronized (mCallbacks) {
			// 消息广播
			int count = beginBroadcastWaiting(mCallbacks, 3);
			PALog.i(TAG, "sendProcessPacket 接收处理报文：" + packet.getPacketID() + " p:" + Utils.class2Hex(packet) + " N:" + count);
			for (int i = 0; i < count; i++) {
				try {
					mCallbacks.getBroadcastItem(i).processOfflinePacket(packet);
					ret = true;
				} catch (RemoteException e) {
					PALog.i(TAG, "sendProcessPacket 接收报文失败 p:" + Utils.class2Hex(packet));
				}
			}
			mCallbacks.finishBroadcast();
			return ret;
		}
	}
	
	/**
	 * i is the maximum number of beginBroadcast calls. The loop stops at the first non-zero count
	 * or after i calls. With i = 2 and nothing registered: call 1 returns 0 and waits, j = 1; call
	 * 2 returns 0 and waits, j = 2, so it returns 0.
	 */
	private int beginBroadcastWaiting(RemoteCallbackList<IRemoteServiceCallback> callbacks, int i) {
		int count = 0, j = 0;
		while (true) {
			count = callbacks.beginBroadcast();
			if (count == 0) {
				    /**
	                 * 当前没有已注册的回调，启动服务并等待回调注册
	                 */
					Intent intent=new Intent(mContext, PAIMServiceReceiver.class);
					// The action ends with this app's package name, as the receiving service
					// expects.
					intent.setAction("action.com.pingan.imservice.IMServiceReceiver." + mContext.getApplicationInfo().packageName);
					intent.putExtra("type", 1);
					mContext.startService(intent);
				PALog.i(TAG,"callback_beginBroadcast 等待进程连接！");
				lockObject();
			}
			j=j+1;
			if (j>=i || count > 0) break;
		}
		return count;
	}

	/**
	 * 等待线程，最长3秒
	 */
	private void lockObject() {
		try {
			// wait releases the list's monitor until notifyAll, the 3000 ms timeout or a spurious
			// wakeup; an interrupt is logged, and the interrupt flag stays cleared.
			mRequesLock.wait(3*1000);
		} catch (InterruptedException e) {
			PALog.v(TAG, "lockObject:" + e.getMessage());
		} catch (IllegalMonitorStateException e) {
			PALog.v(TAG, "lockObject:" + e.getMessage());
		}
	}

	/**
	 * 唤醒线程
	 */
	private void unlockObject() {
		try {
			// Wakes every thread waiting in lockObject; with none waiting it has no effect.
			mRequesLock.notifyAll();
		} catch (IllegalMonitorStateException e) {
			PALog.v(TAG, "notifyALL:" + e.getMessage());
		}
	}
}
