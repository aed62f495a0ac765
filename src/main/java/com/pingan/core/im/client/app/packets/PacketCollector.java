package com.pingan.core.im.client.app.packets;

import com.pingan.core.im.client.app.client.IMClientEvent;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;

import java.util.LinkedList;

/**
 * 数据包收集器
 */
public class PacketCollector {
	private static final String TAG = PacketCollector.class.getSimpleName();
	private boolean cancelled = false;
	private IMClientEvent imClientEvent;
	private PacketFilter packetFilter;
	/**
	 * This is the default cap. When the queue is full, the oldest packet is dropped to make room.
	 */
	private int maxPackets = 100;
	/**
	 * New packets go in at the head and readers take from the tail, so results come out oldest
	 * first.
	 */
	private LinkedList<PAPacket> resultQueue;
	
	/**
	 * Creates a new packet collector. If the packet filter is <tt>null</tt>, then
	 * all packet will match this collector.
	 *
	 */
	public PacketCollector(IMClientEvent imClientEvent, PacketFilter packetFilter) {
		this.imClientEvent = imClientEvent;
		this.packetFilter = packetFilter;
		this.resultQueue = new LinkedList<PAPacket>();
	}

	/**
	 * Creates a new packet collector.
	 *
	 */
	protected PacketCollector(IMClientEvent imClientEvent, PacketFilter packetFilter, int maxPackets) {
		this(imClientEvent, packetFilter);
		this.maxPackets = maxPackets;
	}

	/**
	 * Explicitly cancels the packet collector so that no more results are
	 * queued up. Once a packet collector has been cancelled, it cannot be
	 * re-enabled. Instead, a new packet collector must be created.
	 */
	public void cancel() {
		// Only the first call unregisters from imClientEvent. Later calls do nothing.
		if (!cancelled) {
			cancelled = true;
			imClientEvent.removePacketCollector(this);
		}
	}

	/**
	 * Returns the packet filter associated with this packet collector. The packet
	 * filter can be used to globally filter packets.
	 *
	 * @return the packet filter associated with this packet collector.
	 */
	public PacketFilter getPacketFilter() {
		return packetFilter;
	}

	/**
	 * Polls to see if a packet is currently available and returns it, or
	 * immediately returns <tt>null</tt> if no packets are currently in the
	 * result queue.
	 *
	 * @return the next packet from the queue, or <tt>null</tt> if the queue is
	 *         empty.
	 */
	public synchronized PAPacket pollResult() {
		// removeLast takes the oldest queued packet, the same end that nextResult reads.
		return resultQueue.isEmpty() ? null : resultQueue.removeLast();
	}

	/**
	 * Returns the next available packet. The method call will block (not return)
	 * until a packet is available.
	 *
	 * @return the next available packet.
	 */
	public synchronized PAPacket nextResult() {
		// Wait indefinitely until there's a packet.
		while (resultQueue.isEmpty()) {
			try {
				// The loop checks again after every wakeup. A spurious wakeup or an ignored
				// interrupt therefore keeps the call blocked until a packet is really queued.
				wait();
			}
			catch (InterruptedException ie) {
				// Ignore.
			}
		}
		return resultQueue.removeLast();
	}

	/**
	 * Returns the next available packet. The method call will block (not return)
	 * until a packet is available or the <tt>timeout</tt> has elapased. If the
	 * timeout elapses without a result, <tt>null</tt> will be returned.
	 *
	 * @param timeout the amount of time to wait for the next packet (in milleseconds).
	 * @return the next available packet.
	 */
	public synchronized PAPacket nextResult(long timeout) {
		PAPacket packet;
		if(resultQueue.isEmpty()){
			long waitTime = timeout;
			long start = System.currentTimeMillis();
			try {
				while (resultQueue.isEmpty()) {
					// wait(0) would block with no limit. This check turns a zero or negative
					// timeout, or a used-up one, into an immediate null.
					if (waitTime <= 0) {
						break;
					}
					wait(waitTime);
					long now = System.currentTimeMillis();
					// This subtracts only the time that has passed. With a 1000 ms timeout and an
					// early wakeup after 300 ms on an empty queue, the next wait is 700 ms.
					waitTime -= now - start;
					start = now;
				}
			}
			catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
			PALog.d(TAG, "nextResult resultQueue.size:"+resultQueue.size());
			packet = resultQueue.isEmpty() ? null : resultQueue.removeLast();
			return packet;
		}else{
			return resultQueue.removeLast();
		}
		
	}

	/**
	 * Processes a packet to see if it meets the criteria for this packet collector.
	 * If so, the packet is added to the result queue.
	 *
	 * @param packet the packet to process.
	 */
	public synchronized void processPacket(PAPacket packet) {
		// A null packet is dropped without notifying waiters.
		if (packet == null) {
			return;
		}
		// If the packet isn't null and passes the filter, queue the packet.
		if (packetFilter == null || packetFilter.accept(packet)) {
			// If the max number of packets is reached, remove the
			// oldest packet.
			if (resultQueue.size() == maxPackets) {
				resultQueue.removeLast();
			}
			PALog.d(TAG, "processPacket " + packet.getPacketID());
			// Add the new packet.
			resultQueue.addFirst(packet);
			// Notify waiting threads a result is available.
			notifyAll();
		}
	}
}
