/*
 * Stores incoming friend requests. accept admits normal-type "message" packets that are not
 * receipts and whose notify namespace is paic:msg:roster:chat; unlike its sibling processors, it
 * does not apply isMessage. processPacket builds a NewFriendRequestInfo from the notify/rosteritem
 * child and saves it through NewFriendDao. It then tells the client through PAConnectManager and
 * sends a receipt, returning true.
 */
package com.pingan.paimkit.connect.processor.addfriend;

import android.content.Context;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;
import com.pingan.paimkit.module.contact.dao.NewFriendDao;

/**
 * 好友请求命令类型 Message 类型数据消息处理
 */
public class FriendValidationProcessor extends MessagePacketProcessor {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public boolean accept(PAPacket packet) {
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isNewFriendChatMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket message) {
        PALog.d("friendTest", "addFriend:申请会话报文：" + message);
        NewFriendRequestInfo requestInfo = getRequestInfo(message);
        NewFriendDao requestDao = new NewFriendDao(PMDataManager.defaultDbHelper());
        // A repeat request from the same username only replaces the stored message text; a first
        // request inserts the whole record, including roster status and read status.
        if (requestDao.isExist(requestInfo.getUsername())) {
            requestDao.updateMessage(requestInfo.getUsername(), requestInfo.getMessage());
        } else {
            requestDao.insertRequestInfo(requestInfo);
        }
        PAConnectManager.getInstace().notifyNewFriendQuestToClient(requestInfo);
        sendRecipt(message);
        return true;
    }

    /**
     * 获取新朋友申请的信息
     *
     * @param message
     * @return
     */
    private NewFriendRequestInfo getRequestInfo(PAPacket message) {
        NewFriendRequestInfo requestInfo = null;
        // Returns null when notify has no rosteritem child.
        XmlItem xi = message.getChild("notify", "rosteritem");
        if (xi != null) {
            requestInfo = new NewFriendRequestInfo();
            // The requester is the user part of the sender JID, not a field inside rosteritem.
            String username = JidManipulator.Factory.create().getUsername(message.getAttribute("from"));
            requestInfo.setUsername(username);
            requestInfo.setMessage(xi.getValue("message"));
            // Every newly parsed request starts with read status 0.
            requestInfo.setReadStatus(0);
            String rosterStatus = xi.getValue("rosterstatus");
            // rosterstatus must be a decimal integer; Integer.valueOf throws otherwise.
            requestInfo.setRosterStatus(Integer.valueOf(rosterStatus));
        }

        return requestInfo;
    }

    /**
     * 是否是好友chat消息
     *
     * @return
     */
    private boolean isNewFriendChatMessage(PAPacket packet) {
        XmlItem xi = packet.getChild("notify");
        if (xi != null && "paic:msg:roster:chat".equals(xi.getNamespace())) {
            return true;
        }
        return false;
    }

    /**
     * 是否是好友消息
     *
     * @return
     */
    private boolean isAddFriendMessage(PAPacket packet) {
        XmlItem xi = packet.getChild("notify");
        if (xi != null && "paic:msg:roster".equals(xi.getNamespace())) {
            return true;
        }
        return false;
    }
}
