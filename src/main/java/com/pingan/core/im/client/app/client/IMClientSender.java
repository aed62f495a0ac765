/*
 * Sends outgoing packets on one daemon thread: sendPacket puts into a bounded queue of 500 and
 * wakes the thread, which takes packets in FIFO order and passes each to IMRemoteServiceRequest.
 */
package com.pingan.core.im.client.app.client;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.server.IMRemoteServiceRequest;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class IMClientSender {

	private final BlockingQueue<PAPacket> queue = new ArrayBlockingQueue<PAPacket>(
			500, true);

	private Thread senderThread = new Thread() {
		public void run() {
			runSender();
		}
	};

	public IMClientSender(IMClientEvent event) {
		senderThread.setName("IMClientSender");
		senderThread.setDaemon(true);
		senderThread.start();
	}

	private void runSender() {

		// Loops forever; a failed send is swallowed so the thread keeps serving later packets.
		for (;;) {

			try {

				// 获取Packet
				PAPacket packet = nextPacket();

				if (packet != null) {
					doSend(packet);
				}
			} catch (Exception e) {
			}

		}

	}

	public void sendPacket(PAPacket packet) {
		try {
			// Blocks while 500 packets are already queued; a null packet makes put throw
			// NullPointerException.
			queue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}

		synchronized (this.queue) {
			this.queue.notifyAll();
		}
	}

	private PAPacket nextPacket() {
		PAPacket packet = null;
		for (;;) {
			if ((packet = queue.poll()) != null) {
				break;
			}
			try {
				synchronized (this.queue) {
					// 再次检查，避免在poll与wait之间到达的通知丢失
					if (queue.isEmpty()) {
						queue.wait();
					}
				}

			} catch (InterruptedException ie) {
			}
		}
		return packet;
	}

	private void doSend(final PAPacket packet) {
		IMRemoteServiceRequest.getInstance().doSend(packet);
	}

	/**
	 * Waits up to time milliseconds on the queue monitor; a sendPacket call in the meantime wakes
	 * it early.
	 */
	protected void waitTime(int time) {
		try {
			synchronized (this.queue) {
				this.queue.wait(time);
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}
}
