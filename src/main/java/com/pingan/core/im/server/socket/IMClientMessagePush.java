/*
 * Delivers packets stored in the client packet table to the IM API and tracks them until they are
 * removed by id. The first getInstance call builds the singleton and runs one delivery pass at
 * once. Once addDbEventListener is called, every change to the "t_packet" table schedules another
 * pass on the thread pool. Each pass hands the ids already in httpPushList to queryAll, gives
 * every returned packet to PAIMApi.processPacket, and then keeps it in the list, tagged as an HTTP
 * push, until removePushPacket deletes it from both the list and the database.
 */
package com.pingan.core.im.server.socket;

import android.os.AsyncTask;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.client.db.IMClientDaoInterface;
import com.pingan.core.im.db.BaseDbHelper;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.utils.ThreadPools;

import java.util.ArrayList;
import java.util.List;

public class IMClientMessagePush implements IMClientDaoInterface.OnDbEventListener{
    private static final String TAG = "httppush";
    /**
     * Packets already handed to the API. Guarded by its own monitor; deliverPacketToClient reads
     * it only to copy ids.
     */
    private List<PAPacket> httpPushList = new ArrayList<PAPacket>();
    /**
     * Serializes whole delivery passes, so two passes never query and dispatch at the same time.
     * The list lock is taken inside it only while ids are copied.
     */
    private final Object deliverLock = new Object();
    private static volatile IMClientMessagePush mInstance = null;

    private IMClientMessagePush() {
    }

    public static IMClientMessagePush getInstance() {
        // Double-checked locking; it relies on mInstance being volatile so other threads never see
        // a half-built instance.
        if (mInstance == null) {
            synchronized (IMClientMessagePush.class) {
                if (mInstance == null) {
                    mInstance = new IMClientMessagePush();

                    PALog.v(TAG, "httppush 初始化获取没有推送成功的消息");
                    // This first pass runs on the calling thread while the class lock is held.
                    mInstance.deliverPacketToClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * Change-triggered deliveries happen only after this registers the singleton.
     */
    public void addDbEventListener() {
        IMClientDBController.getInstance().getIMClientPacketDao().addDbEventListener(this);
    }

    public void removeDbEventListener() {
        IMClientDBController.getInstance().getIMClientPacketDao().removeDbEventListener(this);
    }

    @Override
    public synchronized void onDatabaseChange(BaseDbHelper dbHelper, String tableName) {
        PALog.v(TAG, "httppush 监听到数据改变 " + " 表名为：" + tableName);

        // Changes to any other table are ignored.
        if ("t_packet".equals(tableName)) {
            // The pass runs off the notifying thread; the synchronized method only guards the
            // scheduling.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    deliverPacketToClient();
                    return null;
                }
            }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
        }
    }

    public void deliverPacketToClient() {
        synchronized (deliverLock) {
            String[] packetIDs;
            synchronized (httpPushList) {
                // The array has one slot per list entry; a null entry leaves a null id at its
                // index.
                packetIDs = new String[httpPushList.size()];
                for (int i = 0; i < httpPushList.size(); i++) {
                    PAPacket iq = httpPushList.get(i);
                    if (iq != null) {
                        packetIDs[i] = iq.getPacketID();
                    }
                }
            }

            ArrayList<PAPacket> packetList = IMClientDBController.getInstance().getIMClientPacketDao()
                    .queryAll(packetIDs);
            if (packetList != null && packetList.size() > 0) {
                PALog.i("OffLineDebug", "httppush 查找到数据现在进行分发  数据量：" + packetList.size());
                for (PAPacket pkg : packetList) {
                    PAIMApi.getInstance().processPacket(pkg);

                    // Recorded after processing, so the next pass includes this packet's id in
                    // what it passes to queryAll.
                    addPushPacket(pkg);
                }
            } else {
                PALog.w("OffLineDebug", "httppush 没有查到任何相关的最新推送消息");
            }
        }
    }

    public void addPushPacket(PAPacket iq) {
        synchronized (httpPushList) {
            // The attribute is set on the packet object itself, before it is stored.
            iq.addAttribute("AndroidPushType", "http");
            httpPushList.add(iq);
        }
    }

    public boolean removePushPacket(String packetID) {
        boolean find = false;
        synchronized (httpPushList) {
            int size = httpPushList.size();
            for (int i = 0; i < size; i++) {
                PAPacket iq = httpPushList.get(i);
                if (iq.getPacketID().equals(packetID)) {
                    IMClientDBController.getInstance().getIMClientPacketDao().removePacket(packetID);

                    // After a removal, size and i step back so the element shifted into slot i is
                    // checked too; every entry with this id is removed, with one database delete
                    // per match.
                    httpPushList.remove(i);
                    size--;
                    i--;
                    find = true;
                }
            }
        }
        // The size is read after the lock is released.
        PALog.v(TAG, "httppush 11剩余没有回执请求个数" + httpPushList.size());
        return find;
    }
}
