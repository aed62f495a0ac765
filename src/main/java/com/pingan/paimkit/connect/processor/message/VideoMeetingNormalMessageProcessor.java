/*
 * Converts video-meeting notify packets into ChatMessageMeetingNotice objects and sends them to
 * the client. processPacket copies the meeting fields from the notify element and drops packets
 * whose ID is already stored for the sender. Otherwise allNotify decides whether the notice should
 * alert, a receipt goes out and the notice is forwarded. Nothing is written to the local database
 * here.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

/**
 * Description : 其他会议通知的处理器
 */
public class VideoMeetingNormalMessageProcessor extends MessagePacketProcessor {
    
    @Override
    public boolean accept(PAPacket packet) {
        PALog.i("PacketProcessor", TAG + " accept ===" + (super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isMeetingNormalMessage(packet)));
        // Acceptance needs the base filter, a normal non-receipt message and a positive
        // isVideoMeetingNormalMessage check.
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isVideoMeetingNormalMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        PALog.i("PacketProcessor", TAG + " processPacket ===" + packet);
        // The notify command selects the branch in allNotify; a null command would make its String
        // switch throw.
        String cmd = packet.getValue("notify", "command");
        
        String fromJid = JidManipulator.Factory.create().getUsername(packet.getAttribute("from"));
        // The notify jid is reduced to its user name and later stored as the leave jid.
        String joinjid = JidManipulator.Factory.create().getUsername(packet.getValue("notify", "jid"));
        String groupJid = packet.getAttribute("from");
        if (groupJid.indexOf('/') > 0) {
            groupJid = groupJid.substring(0, groupJid.indexOf('/'));
        }
        String conent = packet.getValue("notify", "content");
        BaseProcessing processing = new BaseProcessing();
        ChatMessageMeetingNotice notice = processing.getMeetingNoticeDroidMsg(
                groupJid, conent,packet.getPacketID(),cmd);
        // The timestamp comes from "msgtime"; Long.valueOf throws if it is missing or not numeric.
        notice.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "msgtime".toLowerCase())));
        notice.setoffLineMessage(isOfflineNotify(packet));
        notice.setMeetingNumber(packet.getValue("notify", "meetingNumber"));
        notice.setAlert(packet.getValue("notify", "alert"));
        notice.setSize(packet.getValue("notify", "size"));
        notice.setMembers(packet.getValue("notify", "members"));
        // The duplicate check uses the sender's user name and the packet ID; a repeat returns true
        // before any receipt or forwarding.
        if (isExistMsg(fromJid, notice.getMsgPacketId())) {
            return true;
        }
        notice.setLeavejid(joinjid);
        // Alerting starts off, and only allNotify can switch it on.
        notice.setNeedNotify(false);
        notice.setCreatejid(packet.getValue("notify", "createJid"));
        notice.setXiaoyuIp(packet.getValue("notify", "xiaoyuIp"));
        notice.setToken(packet.getValue("notify", "token"));
        notice.setEnterpriseId(packet.getValue("notify", "enterpriseId"));
        notice.setIsself(packet.getValue("notify", "isself"));
        allNotify(notice, cmd);
        // The receipt goes straight to the server before the notice is forwarded to the client.
        IMController.sendReciptToIM(createSendRecipt(packet));
        IMController.sendChatMessage(notice);
        return super.processPacket(packet);

    }

    private boolean allNotify(ChatMessageMeetingNotice notice, String command) {
        PALog.i("PacketProcessor", TAG + " allNotify ===" + notice + ", command " + command);
        // Only CREATE_VIDEOMEETING and ADDMEMBER_VIDEOMEETING turn alerting on; kick, end,
        // environment change, reject and any other command leave it off.
        switch (command) {
            // 当被指定为组织人，发送声音
            case "CREATE_VIDEOMEETING":
                notice.setNeedNotify(true);
                break;
            // 添加成员
            case "ADDMEMBER_VIDEOMEETING":
                notice.setNeedNotify(true);
                break;
            // 主持人踢人
            case "KICK_VIDEOMEETING":
                break;
            // 主持人结束会议
            case "END_VIDEOMEETING":
            // 关闭或打开摄像头、麦克风，不提示
            case "CHANGEENV_VIDEOMEETING":
            case "REJECT_VIDEOMEETING":
            default:
                break;
        }
        return false;
    }
}
