/*
 * Singleton that routes every incoming packet to the processors registered with it. On first
 * getInstance it registers itself with PAIMApi as both filter and listener. Because accept returns
 * true, every packet reaches processPacket, which offers it to each processor in the map and lets
 * those whose accept returns true handle it. Processors are created by reflection from their class
 * and receive the manager's Handler only at creation, so setHandler must run before they are
 * created for them to get it.
 */
package com.pingan.core.im.client.app.packets.packets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.PacketFilter;
import com.pingan.core.im.client.app.packets.PacketListener;
import com.pingan.core.im.packets.model.PAPacket;

import java.util.ArrayList;

/**
 * PacketProcessor管理器，负责添加/删除 和 绑定/解绑PacketProcessorListener
 */
public class PacketProcessorManager implements PacketFilter, PacketListener {
    protected static final String TAG = PacketProcessorManager.class.getSimpleName();
    private static PacketProcessorManager instance = null;
    private ArrayList<Class<?>> listPacketProcessor = null;//保存一个processor列表
    private ArrayMap<Class<?>, BasePacketProcessor> packetProcessorMap = null;// 类型对应的处理类
    private Handler handler;// 传给各处理器的Handler

    private PacketProcessorManager() {
        listPacketProcessor = new ArrayList<Class<?>>();
        packetProcessorMap = new ArrayMap<Class<?>, BasePacketProcessor>();
        // Runs once, on the first getInstance call, so creating the singleton is what starts
        // packet delivery.
        PAIMApi.getInstance().addPacketListener(this, this);
    }

    public static PacketProcessorManager getInstance() {
        if (instance == null) {
            instance = new PacketProcessorManager();
        }
        return instance;
    }


    /**
     * 添加packetProcessor，建立类型和packetProcessor的映射
     */
    public void addPacketProcessor(Class<?> clazz) {
        // The class is appended on every call, even when a processor for it already exists.
        listPacketProcessor.add(clazz);
        BasePacketProcessor processor = packetProcessorMap.get(clazz);
        // Only the first call for a class creates the processor; a later call does not replace it
        // or update its Handler.
        if (processor == null) {
            try {
                // clazz must extend BasePacketProcessor and have an accessible no-argument
                // constructor. If reflection fails, the stack trace is printed and no processor is
                // stored.
                processor = (BasePacketProcessor) clazz.newInstance();
                processor.setHandler(handler);
                packetProcessorMap.put(clazz, processor);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加packetProcessor，建立类型和packetProcessor的映射，并设置Context
     */
    public void addPacketProcessor(Class<?> clazz, Context context) {
        listPacketProcessor.add(clazz);
        BasePacketProcessor processor = packetProcessorMap.get(clazz);
        if (processor == null) {
            try {
                processor = (BasePacketProcessor) clazz.newInstance();
                // The context is applied only when the processor is created here; if one already
                // exists, its context is left as it was.
                processor.setContext(context);
                processor.setHandler(handler);
                packetProcessorMap.put(clazz, processor);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据类型获取packetProcessor
     *
     * @param type 处理器类型
     * @return 对应的类型的处理类
     */
    public BasePacketProcessor getPacketProcessor(Class<?> type) {
        return packetProcessorMap.get(type);

    }

    /**
     * 删除指定的特征处理器
     */
    public void removePacketProcessor(Class<?> clazz) {
        // Once out of the map, the processor no longer sees packets, and the listeners bound to it
        // are no longer reached through this manager.
        packetProcessorMap.remove(clazz);
        listPacketProcessor.remove(clazz);
    }


    /**
     * 注册对应类型的数据包监听器
     *
     * @param clazz
     * @param packetProcessorListener
     */
    public void bindPacketProcessorListener(Class<?> clazz, PacketProcessorListener packetProcessorListener) {
        // Binding creates the processor on demand, without a context and without adding the class
        // to listPacketProcessor. It still receives packets, because processPacket walks the map.
        BasePacketProcessor packetProcessor = packetProcessorMap.get(clazz);
        if (packetProcessor == null) {
            try {
                packetProcessor = (BasePacketProcessor) clazz.newInstance();
                packetProcessor.setHandler(handler);
                packetProcessorMap.put(clazz, packetProcessor);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        // Null here means reflection failed, in which case the listener is not registered
        // anywhere.
        if (packetProcessor != null)
            packetProcessor.addPacketProcessorListener(packetProcessorListener);
    }

    /**
     * 解绑数据包监听器
     *
     * @param clazz
     * @param packetProcessorListener
     */
    public void unbindPacketProcessorListener(Class<?> clazz, PacketProcessorListener packetProcessorListener) {
        BasePacketProcessor packetProcessor = packetProcessorMap.get(clazz);
        // Unbinding for a class with no processor does nothing.
        if (packetProcessor != null)
            packetProcessor.removePacketProcessorListener(packetProcessorListener);
    }


    @Override
    public void processPacket(PAPacket packet) {
        //遍历所有处理器检测是否需要处理
        for (BasePacketProcessor listener : packetProcessorMap.values()) {
            // Checked for each processor. When true, an exception from one processor is printed
            // and the loop moves on to the next. When false, it propagates, and the remaining
            // processors do not see this packet.
            if(PAIMApi.isIS_CATCH_PROCESS_PACKET_EXCEPTION()){
                //捕获回调接口异常
                try {
                    if (listener.accept(packet)) {
                        // The boolean result is ignored, so several processors may all handle the
                        // same packet.
                        listener.processPacket(packet);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }else{
                if (listener.accept(packet)) {
                    listener.processPacket(packet);
                }
            }
        }
    }

    public void processOffLinePacket(ArrayList<PAPacket> packets) {
        // Packets are handled one at a time in list order, through the same accept and dispatch
        // path as live packets.
        for (PAPacket packet : packets) {
            processPacket(packet);
        }
    }

    @Override
    public boolean accept(PAPacket packet) {
        // Accepting everything means PAIMApi passes every packet on, and selection happens per
        // processor.
        return true;
    }

    public void processPacketWithProcessor(Class<?> clazz, PAPacket packet) {
        // Skips the processor's accept check. If no processor is registered for the class, the
        // packet is dropped.
        BasePacketProcessor packetProcessor = packetProcessorMap.get(clazz);
        if (packetProcessor != null)
            packetProcessor.processPacket(packet);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        // Only processors created after this call receive the new Handler.
        this.handler = handler;
    }


}
