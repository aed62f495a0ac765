/*
 * Moves received packets off the caller's thread: processPacket posts each packet as a message to
 * a Handler on a dedicated HandlerThread, whose looper passes them one at a time, in arrival
 * order, to IMClientEvent.processPacket.
 */
package com.pingan.core.im.client.app.client;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.server.PAIMRemoteService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class IMClientReceiver {

	private static final String TAG = IMClientReceiver.class.getSimpleName();

	private IMClientEvent clientEvent;

	private BlockingQueue<PAPacket> queue = new ArrayBlockingQueue<PAPacket>(
			500, true);

	private final int HANDLER_DO_PROCESS_MSG = 100;

	private Looper mLooper;

	private ReceiverHandler mReceiverHandler;

	public IMClientReceiver(IMClientEvent clientEvent) {
		this.clientEvent = clientEvent;
		// The thread is started and its looper fetched before the handler is built, since
		// getLooper waits until the started thread has prepared its looper.
		HandlerThread handlerThread = new HandlerThread(
				PAIMRemoteService.class.getSimpleName());
		handlerThread.setName("IMClientReceiver");
		handlerThread.start();
		mLooper = handlerThread.getLooper();
		mReceiverHandler = new ReceiverHandler(mLooper);
	}

	public void processPacket(PAPacket packet) {
		Message msg = Message.obtain(mReceiverHandler, HANDLER_DO_PROCESS_MSG,
				packet);
		mReceiverHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	public final class ReceiverHandler extends Handler {

		public ReceiverHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with another what value, or whose obj is not a PAPacket (a null packet
			// included), are dropped.
			if (msg.what == HANDLER_DO_PROCESS_MSG
					&& msg.obj instanceof PAPacket) {
				PAPacket packet = (PAPacket) msg.obj;
				deliverPacket(packet);
			}
		}
	}

	private void deliverPacket(PAPacket packet) {
		clientEvent.processPacket(packet);
	}

}
