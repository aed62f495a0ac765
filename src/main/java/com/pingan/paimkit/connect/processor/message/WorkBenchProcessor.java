/*
 * Handles workbench app status pushes. accept selects packets that pass isAppStatusNotify.
 * processPacket reads appId, appStatus and appType from notify/appInfo and asks the connection
 * manager to delete the app when all three match. It always asks for the app's entry to be
 * refreshed, then sends a receipt.
 */
package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;

public class WorkBenchProcessor extends MessagePacketProcessor{

    @Override
    public boolean accept(PAPacket packet) {
        return super.accept(packet) && isAppStatusNotify(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        XmlItem notify = packet.getChild("notify");
        // The notify and appInfo children must both be present; a missing one makes the next call
        // throw NullPointerException.
        XmlItem appInfoElement = notify.getChild("appInfo");
        String appId = appInfoElement.getValue("appId");
        String appStatus = appInfoElement.getValue("appStatus");
        String appType = appInfoElement.getValue("appType");
        PALog.i("WorkBenchProcessor","WorkBenchProcessor  appID:"+appId+" status:"+appStatus+" appType:"+appType);
        // Comparing from the literals tolerates a null status or type, which then fails the check;
        // e.g. appId "a1", status "0" and type "2" triggers deletion followed by the update below.
        if(!TextUtils.isEmpty(appId) && "0".equalsIgnoreCase(appStatus) && "2".equalsIgnoreCase(appType)) {
            // 工作台收到业务下架推送删除app
            PAConnectManager.getInstace().notifyWorkbenchDelete(appId);
        }
        // 这里表示工作台收到业务状态变更消息，更新尚应用列表APP状态
        PAConnectManager.getInstace().notifyWorkbenchUpadate(appId);
        // The receipt follows both notifications, and true is returned without calling the base
        // processPacket.
        sendRecipt(packet);
        return true;
    }
}
