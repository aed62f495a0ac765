/*
 * Fans incoming packets and connection state out to registered consumers. processPacket first
 * hands each packet to every PacketCollector on the caller's thread, then queues one task on a
 * single daemon thread that offers it to each PacketListener through its filter; StatusPackets go
 * through that same thread to the status listeners. Connection state changes use a second single
 * daemon thread, so packet delivery and state callbacks do not wait on each other. The listener
 * collections are concurrent, so registration may happen from any thread while dispatch runs.
 */
package com.pingan.core.im.client.app.client;

import com.pingan.core.im.client.app.IMConnectStateListener;
import com.pingan.core.im.client.app.PAIMStateListener;
import com.pingan.core.im.client.app.packets.PacketCollector;
import com.pingan.core.im.client.app.packets.PacketFilter;
import com.pingan.core.im.client.app.packets.PacketInterceptor;
import com.pingan.core.im.client.app.packets.PacketListener;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.StatusPacket;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class IMClientEvent {

	/**
	 * Single worker thread for packet and StatusPacket listener tasks, so listeners see packets in
	 * the order processPacket and processStatusPacket were called.
	 */
	private ExecutorService listenerExecutor;

	/**
	 * 支持多个PAIMStateListener监听
	 */
	private final Collection<PAIMStateListener> connectionListeners = new CopyOnWriteArrayList<PAIMStateListener>();

	/**
	 * 所有的包收集器
	 */
	private final Collection<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();

	/**
	 * packet监听者包装类
	 */
	private final Map<PacketListener, ListenerWrapper> recvListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();

	/**
	 * 监听StatusPacket
	 */
	private final Collection<PacketListener> statusPacketlisteners = new CopyOnWriteArrayList<PacketListener>();

	/**
	 * Separate single worker thread for connection state notifications, filled only by
	 * processIMConnectState.
	 */
	private ExecutorService listenerIMConnectStateExecutor;

	public IMClientEvent() {
		init();
	}

	private void init() {

		/*
		 * 监听分发线程池
		 */
		listenerExecutor = Executors
				.newSingleThreadExecutor(new ThreadFactory() {

					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable,
								"IMPacketExecutor");
						thread.setDaemon(true);
						return thread;
					}
				});

		listenerIMConnectStateExecutor = Executors
				.newSingleThreadExecutor(new ThreadFactory() {

					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable,
								"IMConnectStateExecutor");
						thread.setDaemon(true);
						return thread;
					}
				});

	}

	/**
	 * 只添加监听PAIMStateListener对象
	 * 
	 * @param connectionListener
	 */
	public void addConnectionListener(PAIMStateListener connectionListener) {
		if (connectionListener == null) {
			return;
		}
		// The contains check keeps each listener registered once, so a repeated add does not cause
		// duplicate callbacks.
		if (!connectionListeners.contains(connectionListener)) {
			connectionListeners.add(connectionListener);
		}
	}

	/**
	 * 移除PAIMStateListener对象
	 * 
	 * @param connectionListener
	 */
	public void removeConnectionListener(PAIMStateListener connectionListener) {
		connectionListeners.remove(connectionListener);
	}

	/**
	 * Returns the live list itself; adding to it is how StatusPacket listeners get registered, as
	 * no other method here fills it.
	 */
	protected Collection<PacketListener> getStatusPacketlisteners() {
		return statusPacketlisteners;
	}

	/**
	 * 创建PacketCollector接收对象
	 * 
	 * @param packetFilter
	 */
	public PacketCollector createPacketCollector(PacketFilter packetFilter) {
		// The collector is given this event object as its owner and is offered every packet until
		// removePacketCollector is called.
		PacketCollector collector = new PacketCollector(this, packetFilter);
		collectors.add(collector);
		return collector;
	}

	/**
	 * 移除PacketCollector接收对象
	 * 
	 * @param collector
	 */
	public void removePacketCollector(PacketCollector collector) {
		collectors.remove(collector);
	}

	/**
	 * 获取所有的collector
	 */
	public Collection<PacketCollector> getPacketCollectors() {
		return this.collectors;
	}

	public void addPacketListener(PacketListener packetListener,
			PacketFilter packetFilter) {

		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		// Keyed by the listener, so adding the same listener again replaces its filter instead of
		// adding a second entry; a null filter lets every packet through.
		recvListeners.put(packetListener, wrapper);
	}

	public void processPacket(PAPacket packet) {
		if (packet == null) {
			return;
		}

		/*
		 * 分发到collector处理
		 */
		for (PacketCollector collector : getPacketCollectors()) {
			collector.processPacket(packet);
		}

		/*
		 * 分发到监听者处理
		 */
		listenerExecutor.submit(new ListenerNotification(packet));
	}

	public void processStatusPacket(StatusPacket statusPacket) {
		if (statusPacket == null) {
			return;
		}
		listenerExecutor.submit(new ListenerStatusPacketNotification(
				statusPacket));
	}

	public void processIMConnectState(IMConnectState connectState) {
		// Runs on its own thread, so state callbacks are ordered among themselves but not relative
		// to packet listener callbacks.
		listenerIMConnectStateExecutor.submit(new IMConnectStateNotification(
				connectState));
	}

	/**
	 * 根据PacketFilter转发PAPacket到监听线程
	 * 
	 */
	private class ListenerNotification implements Runnable {

		private PAPacket packet;

		public ListenerNotification(PAPacket packet) {
			this.packet = packet;
		}

		public void run() {
			// Iterating a ConcurrentHashMap view never throws ConcurrentModificationException;
			// listeners added or removed during the loop may or may not be seen. An exception from
			// one listener ends this loop, so later listeners miss that packet.
			for (Iterator<ListenerWrapper> it = recvListeners.values()
					.iterator(); it.hasNext();) {
				ListenerWrapper listenerWrapper = it.next();
				listenerWrapper.notifyListener(packet);
			}
		}
	}

	/**
	 * 转发StatusPacket到各个监听对象
	 */
	private class ListenerStatusPacketNotification implements Runnable {

		private StatusPacket packet;

		public ListenerStatusPacketNotification(StatusPacket statusPacket) {
			this.packet = statusPacket;
		}

		public void run() {
			// CopyOnWriteArrayList iteration walks a snapshot taken when the loop starts, so a
			// listener registered during delivery takes effect from the next packet.
			for (PacketListener listener : getStatusPacketlisteners()) {
				if (listener != null) {
					listener.processPacket(packet);
				}
			}
		}

	}

	/**
	 * 转发IMConnectState.
	 */
	private class IMConnectStateNotification implements Runnable {

		private IMConnectState statePacket;

		public IMConnectStateNotification(IMConnectState statePacket) {
			this.statePacket = statePacket;
		}

		public void run() {
			Iterator<PAIMStateListener> it = connectionListeners.iterator();
			if (it != null) {
				while (it.hasNext()) {
					// The try sits inside the loop, so an exception from one listener is printed
					// and the remaining listeners are still notified.
					try {
						PAIMStateListener listener = it.next();
						listener.onIMServiceStateChange(statePacket.getType(),
								statePacket.getCode());
						// Listeners that also implement IMConnectStateListener additionally get
						// the whole IMConnectState object after the type/code callback.
						if (listener instanceof IMConnectStateListener) {
							((IMConnectStateListener) listener)
									.onIMConnectState(statePacket);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	protected static class ListenerWrapper {

		private PacketListener PAPacketListener;
		private PacketFilter packetFilter;

		public ListenerWrapper(PacketListener packetListener,
				PacketFilter packetFilter) {
			this.PAPacketListener = packetListener;
			this.packetFilter = packetFilter;
		}

		public void notifyListener(PAPacket packet) {

			// 根据PacketFilter确定哪些PAPacket会交给PAPacketListener
			if (packetFilter == null || packetFilter.accept(packet)) {
				PAPacketListener.processPacket(packet);
			}
		}
	}

	/**
	 * equals compares only the wrapped interceptor, so a wrapper equals another wrapper around the
	 * same interceptor, or that interceptor itself, whatever the filters are.
	 */
	protected static class InterceptorWrapper {

		private PacketInterceptor packetInterceptor;
		private PacketFilter packetFilter;

		public InterceptorWrapper(PacketInterceptor packetInterceptor,
				PacketFilter packetFilter) {
			this.packetInterceptor = packetInterceptor;
			this.packetFilter = packetFilter;
		}

		public boolean equals(Object object) {
			if (object == null) {
				return false;
			}
			if (object instanceof InterceptorWrapper) {
				return ((InterceptorWrapper) object).packetInterceptor
						.equals(this.packetInterceptor);
			} else if (object instanceof PacketInterceptor) {
				return object.equals(this.packetInterceptor);
			}
			return false;
		}

		public void notifyListener(PAPacket packet) {
			// 根据PacketFilter确定哪些PAPacket会交给PacketInterceptor
			if (packetFilter == null || packetFilter.accept(packet)) {
				packetInterceptor.interceptPacket(packet);
			}
		}
	}

}
