/*
 * Stores app notices pushed by the server and acknowledges them. accept takes non-receipt
 * app-notice messages. processPacket parses the packet into a ChatAppNotice and looks it up by app
 * id and notice id. A match is updated, while a new notice is inserted and then dispatched to the
 * UI. In both cases the workbench is signalled and the receipt is sent.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.AppNoticeMessageDao;

public class AppNoticeMessageProcessor extends MessagePacketProcessor {
    @Override
    public boolean accept(PAPacket packet) {
        return super.accept(packet) && !isReciptMessage(packet) && isAppNoticeMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        ChatAppNotice appNotice = (ChatAppNotice) MessagePacketAdapter.Create.getAdapter().parseMessage(packet);
        //1.插入工作台数据库且更新数据库
        AppNoticeMessageDao appNoticeMessageDao = new AppNoticeMessageDao(PMDataManager.defaultDbHelper());
        // The app id and notice id together identify a notice, so a resend of the same notice
        // updates the stored row instead of adding a second one.
        ChatAppNotice oldAppNotice = appNoticeMessageDao.getNoticeByAppIDAndNotice(appNotice.getAppId(), appNotice.getNoticeID());
        boolean isUpdate = false;
        if (oldAppNotice != null) {
            // Carries over the stored read status so an update does not reset a notice the user
            // has already read.
            appNotice.setReadStatus(oldAppNotice.getReadStatus());
            isUpdate = appNoticeMessageDao.updateNotice(appNotice);
        } else {
            isUpdate = appNoticeMessageDao.insertAppNoticeMessage(appNotice);
            //2分发到UI层
            IMController.sendChatMessage(appNotice, true);
        }

        PAConnectManager.getInstace().notifyWorkbenchDelete("test");


        PALog.i("AppNoticeTrace", "插入DB：" + isUpdate + "向服务器发送回执...消息处理完毕");
        // The receipt goes out whether or not the insert or update succeeded.
        sendRecipt(packet);
        return true;
    }

}
