/*
 * Base for packet processors. Each subclass decides in accept whether a packet concerns it, and
 * processPacket by default hands the packet to every registered PacketProcessorListener. Listeners
 * are kept as keys of a ConcurrentHashMap and read through its live key set, so adding or removing
 * one while another thread iterates does not throw. Context and Handler are set from outside after
 * construction.
 */
package com.pingan.core.im.client.app.packets.packets;

import android.content.Context;
import android.os.Handler;

import com.pingan.core.im.packets.model.PAPacket;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasePacketProcessor {
    protected String TAG = getClass().getSimpleName();
    protected Context context;
    protected Handler handler;
    /**
     * 对象监听通信节点
     */
    private ConcurrentHashMap<PacketProcessorListener, Boolean> mPacketProcessorListener = new ConcurrentHashMap<PacketProcessorListener, Boolean>();
    /**
     * A view of the map's keys: later adds and removes show up here without reassigning the field.
     */
    protected Set<PacketProcessorListener> packetlisteners = mPacketProcessorListener.keySet();

    /**
     * 添加PacketProcessorListener
     *
     * @return void
     */
    public void addPacketProcessorListener(PacketProcessorListener packetProcessorListener) {
        // The map is used as a set, so adding the same listener twice keeps one entry and it is
        // called once.
        mPacketProcessorListener.put(packetProcessorListener, true);
    }

    /**
     * 移除PacketProcessorListener
     *
     * @return void
     */
    public void removePacketProcessorListener(PacketProcessorListener packetProcessorListener) {
        mPacketProcessorListener.remove(packetProcessorListener);
    }

    protected boolean onPacketProcessorListener(PAPacket packet) {
        boolean res = false;
        // Every listener is called even after one returns true; the result is true if at least one
        // of them did.
        for (PacketProcessorListener listener : packetlisteners) {
            if (listener != null && listener.processPacket(packet,
                    0, null)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * packet是否需要processor进行处理
     *
     * @return boolean 如果数据包需要此processor处理则返回true, 否则返回false
     */
    public abstract boolean accept(PAPacket packet);

    /**
     * 需要进行相应的处理逻辑
     */
    protected boolean processPacket(PAPacket packet) {
        return onPacketProcessorListener(packet);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
