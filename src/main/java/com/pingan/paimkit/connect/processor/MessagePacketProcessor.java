/*
 * Classifies incoming IM "message" packets and builds the delivery receipt sent back for a handled
 * message. The checks look at the type attribute, the sender's server part, the contentType
 * property, and the namespace and command of child elements such as notify, body, error and delay.
 * Almost all checks are static and free of side effects, so subclasses combine them in their own
 * accept, starting from this class's accept, which only admits packets whose element name is
 * "message". getCommandValue turns a missing command into "", so the chained equals and
 * toUpperCase calls on it never see null. sendRecipt builds a body in the paic:msg:state
 * namespace, the namespace isReciptMessage detects, and passes it to IMController.
 */
package com.pingan.paimkit.connect.processor;

import android.text.TextUtils;

import com.pingan.core.im.client.app.packets.packets.BasePacketProcessor;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.ImData;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

/**
 * 通用 Message 类型数据消息的处理类
 */
public class MessagePacketProcessor extends BasePacketProcessor {
    public static final  String BASE_TAG = "PacketProcessor";
    /**
     * JID parser held per instance for subclasses; the static checks below cannot reach it and
     * create their own.
     */
    protected            JidManipulator jidManipulator            = JidManipulator.Factory
        .create();
    public static final  String NEW_FRIEND_MSG_PACKETID_PREFIX   = "newfriendmessage&";
    /**
     * Compared as the string "777" with the code attribute of an error child in
     * isErrorJoinBlackList.
     */
    public static final  int    YOU_ARE_IN_BLACKLIST             = 777;

    /**
     * 是否是PACKET 元素
     *
     * @return
     */
    public static boolean isMessagePacket(PAPacket packet) {
        return "message".equals(packet.getElementName());
    }

    /**
     * 是否是聊天消息
     *
     * @param packet
     * @return
     */
    public static boolean isChatMessage(PAPacket packet) {
        return "chat".equals(packet.getAttribute("type"));
    }

    /**
     * 是否是群消息
     *
     * @return
     */
    public static boolean isGroupChatMessage(PAPacket packet) {
        return "groupchat".equals(packet.getAttribute("type"));
    }

    /**
     * 是否是一般消息
     *
     * @return
     */
    public static boolean isNormalMessage(PAPacket packet) {
        return "normal".equals(packet.getAttribute("type"));
    }

    /**
     * 是否是会议室聊天消息
     *
     * @return
     */
    public static boolean isMeetingChatMessage(PAPacket packet) {
        // from 的服务名为会议服务器
        String from = packet.getAttribute("from");
        JidManipulator jidManipulator = JidManipulator.Factory.create();
        // Only the server part of the sender JID is compared, so any user or resource on the
        // meeting host matches.
        String serverName = jidManipulator.getServerName(from);
        String meetingHost = PMDataManager.getInstance().getMeetingHost();
        if (meetingHost.equals(serverName)) {
            return true;
        }
        return false;
    }

    /**
     * 是否是会议室消息
     *
     * @param packet
     * @return
     */
    public static boolean isMeetingMessage(PAPacket packet) {
        // to 属性为 normal
        String to = packet.getAttribute("to");
        // Tests the to attribute itself, not type, against the literal "normal".
        if ("normal".equals(to)) {
            return true;
        }
        return false;
    }

    public static boolean isAppNoticeMessage(PAPacket packet) {
        // to 公众号或者服务号 公众号消息 contentType = 50
        if (isChatMessage(packet)) {
            String publicSpaceName = PMDataManager.getInstance().getPublicSpaceName();
            JidManipulator jidManipulator = JidManipulator.Factory.create();
            String serverName = jidManipulator.getServerName(packet.getAttribute("from"));
            // Both values must match: the public space name against the sender's server part, and
            // contentType 50. A missing or non-numeric contentType gives false.
            if (publicSpaceName.equals(serverName) && String.valueOf(50).equals(packet.getProperty("contentType"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是服务端返回的错误消息, 消息转发不过去的时候
     *
     * @param packet
     * @return
     */
    public static boolean isErrorMessage(PAPacket packet) {
        return "error".equals(packet.getAttribute("type"));
    }

    /**
     * 是否是普通消息（排除入群欢迎和 code="100" 的回执）
     *
     * @param packet
     * @return
     */
    public static boolean isMessage(PAPacket packet) {
        // The whole packet is serialized and searched as text, so either marker anywhere, body
        // text included, makes the packet not an ordinary message; the XML is built twice when the
        // first test passes.
        if (!packet.toXML().contains("欢迎加入群") && !packet.toXML().contains("code=\"100\"")) {
            return true;
        }
        return false;
    }

    public static boolean isReciptMessage(PAPacket packet) {
        XmlItem item = packet.getChild("body");
        if (item != null) {
            // Receipts built by createSendRecipt carry exactly this namespace on body, which is
            // how subclasses exclude them with !isReciptMessage.
            return "paic:msg:state".equals(item.getNamespace());
        }
        return false;
    }

    /**
     * 是否是多端同步过来的消息
     *
     * @param packet
     * @return
     */
    public static boolean isMultiDeviceSyncMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null) {
            return "peimc:multidevice:sync".equals(item.getNamespace());
        }
        return false;
    }

    /**
     * 是否是新好友chat消息
     *
     * @return
     */
    public static boolean isNewFriendMessage(PAPacket packet) {
        return false;
    }

    /**
     * 是否是离开群聊消息
     *
     * @param packet
     * @return
     */
    public static boolean isLeaveRoomMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // The command is compared exactly and case-sensitively; a missing command comes back from
        // getCommandValue as "" and matches nothing.
        if (item != null && "paic:msg:note".equals(item.getNamespace()) && "LEAVE_ROOM".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是被踢出群聊消息
     *
     * @param packet
     * @return
     */
    public static boolean isKickRoomMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:msg:note".equals(item.getNamespace()) && "KICK_ROOM".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是转让群主消息
     *
     * @param packet
     * @return
     */
    public static boolean isGroupOwnerChangeMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:msg:note".equals(item.getNamespace()) && "GROUP_OWNER_CHANGE".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是加入群聊消息
     *
     * @param packet
     * @return
     */
    public static boolean isJoinRoomMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // JOIN_ROOM must match exactly, while JOIN_STAFF_ROOM is compared after upper-casing, so
        // "join_staff_room" also passes; toUpperCase is safe because getCommandValue never returns
        // null.
        if (item != null && "paic:msg:note".equals(item.getNamespace()) && ("JOIN_ROOM".equals(getCommandValue(item, "command")) || "JOIN_STAFF_ROOM".equals(getCommandValue(item, "command").toUpperCase()))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是删除会话消息
     *
     * @param packet
     * @return
     */
    public static boolean isRemoveSessionMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // Same namespace as isMultiDeviceSyncMessage, narrowed to the exact command string written
        // here.
        if (item != null && "peimc:multidevice:sync".equals(item.getNamespace()) && "ROMOVE_SESSION".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是多端同步消息
     *
     * @param packet
     * @return
     */
    public static boolean isSyncMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // The namespace alone decides, so every packet accepted by isRemoveSessionMessage also
        // passes this check.
        if (item != null && "peimc:multidevice:sync".equals(item.getNamespace())) {
            return true;
        }
        return false;
    }

    /**
     * 是否是第三方消息
     *
     * @param packet
     * @return
     */
    public static boolean isThirdPartMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // Any command under the third-party namespace passes.
        if (item != null && "paic:msg:third-party".equals(item.getNamespace())) {
            return true;
        }
        return false;
    }


    /**
     * 是否是撤回消息
     *
     * @param packet
     * @return
     */
    public static boolean isRecallMsgMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // The namespace and the exact command must both match.
        if (item != null && "paic:msg:recallhistory".equals(item.getNamespace()) && "RECALL_MSG".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是清除群组版本号消息
     *
     * @param packet
     * @return
     */
    public static boolean isGroupCleanVersion(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:msg:clear".equals(item.getNamespace()) && "CLEAR_VERSION".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }

    /**
     * 主播发消息通知
     *
     * @param packet
     * @return
     */
    public static boolean isLiveAnchorNewMsg(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // The upper-cased comparison accepts any letter case, e.g. "anchor_new_msg"; the four live
        // checks below share this pattern and differ only in the command.
        if (item != null && "paic:live:newmsg".equals(item.getNamespace()) && ("ANCHOR_NEW_MSG".equals(getCommandValue(item, "command"))
                || "ANCHOR_NEW_MSG".equals(getCommandValue(item, "command").toUpperCase()))) {
            return true;
        }
        return false;
    }

    /**
     * 观众互动消息通知
     *
     * @param packet
     * @return
     */
    public static boolean isLiveInteractNewMsg(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:live:newmsg".equals(item.getNamespace()) && ("INTERACT_NEW_MSG".equals(getCommandValue(item, "command"))
                || "INTERACT_NEW_MSG".equals(getCommandValue(item, "command").toUpperCase()))) {
            return true;
        }
        return false;
    }

    /**
     * 直播状态消息通知
     *
     * @param packet
     * @return
     */
    public static boolean isLiveNewNotice(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:live:newmsg".equals(item.getNamespace()) && ("LIVE_NEW_NOTICE".equals(getCommandValue(item, "command"))
                || "LIVE_NEW_NOTICE".equals(getCommandValue(item, "command").toUpperCase()))) {
            return true;
        }
        return false;
    }

    public static boolean isFullDoseSyncMsg(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // Matches on the full-dose sync namespace alone, with no command check.
        if(item != null && "peimc:fulldose:sync".equals(item.getNamespace())){
            return true;
        }
        return false;
    }

    /**
     * 判断当前消息是否插入过历史消息
     *
     * @param to
     * @param msgId
     * @return
     */
    public boolean isExistMsg(String to, String msgId) {
        // A new BaseProcessing is created per call; NewFriendProcessor passes the chat user name
        // as to and the notice's packet id as msgId.
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.isExistMsg(to, msgId);
    }

    /**
     * 主播直播中通知
     *
     * @param packet
     * @return
     */
    public static boolean isLiveNewAnchor(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:live:newmsg".equals(item.getNamespace()) && ("LIVE_NEW_ANCHOR".equals(getCommandValue(item, "command"))
                || "LIVE_NEW_ANCHOR".equals(getCommandValue(item, "command").toUpperCase()))) {
            return true;
        }
        return false;
    }
    /**
     * 直播间被禁止通知
     *
     * @param packet
     * @return
     */
    public static boolean isLiveDisabled(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:live:newmsg".equals(item.getNamespace()) && ("LIVE_DISABLED".equals(getCommandValue(item, "command"))
                || "LIVE_DISABLED".equals(getCommandValue(item, "command").toUpperCase()))) {
            return true;
        }
        return false;
    }

    /**
     * 群聊是否被屏蔽了
     */
    public static boolean isErrorJoinBlackList(PAPacket packet){
        XmlItem item = packet.getChild("error");
        if (item == null) {
            return false;
        }
        String code = item.getAttribute("code");
        String type = item.getAttribute("type");
        // A blacklist rejection needs both the code 777 and the type "cancel" on the error child;
        // a packet without an error child is never a rejection.
        if(String.valueOf(YOU_ARE_IN_BLACKLIST).equals(code) && "cancel".equals(type)){
            return true;
        }
        return false;
    }

    public static boolean isOfflineNotify(PAPacket packet) {
        XmlItem xi = packet.getChild("delay");
        XmlItem from = packet.getChild("x");
        // A delay child and an x child must both be present; only the delay child's namespace is
        // checked, against the XMPP delayed-delivery namespace.
        if (xi != null && from != null){
            if ("urn:xmpp:delay".equals(xi.getNamespace())) {
                return true;
            }
        }
        return false;
    }

    /**
     * app的活跃情况
     * @param packet
     * @return
     */
    public static boolean isAppStatusNotify(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // The notify namespace is the plain string "app_status", not a URN-style name like the
        // others.
        if (item != null && "app_status".equals(item.getNamespace())) {
            return true;
        }
        return false;
    }

    /**
     * 删除单聊聊天记录
     * @param packet
     * @return
     */
    public static boolean isChatDeleteHistoryMsg(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        if (item != null && "paic:msg:delhistory".equals(item.getNamespace()) && "DEL_HISTORY_MSG".equals(getCommandValue(item, "command"))) {
            return true;
        }
        return false;
    }
    /**
     * 获得命令值
     *
     * @param xmlItem 元素
     * @param attr    属性
     * @return
     */
    public static String getCommandValue(XmlItem xmlItem, String attr) {
        // Null and empty both become "", so callers can compare or upper-case the result directly.
        String value = xmlItem.getValue(attr);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * 是否是命令消息
     *
     * @param xi
     * @param namespace
     * @return
     */
    public static boolean isCommand(XmlItem xi, String namespace) {
        // The namespace argument is matched against the command attribute, ignoring case, e.g.
        // "add_roster" matches ADD_ROSTER; an empty expected value is rejected before the
        // comparison.
        if(TextUtils.isEmpty(namespace)){
            return false;
        }
        return namespace.equalsIgnoreCase(getCommandValue(xi, "command"));
    }

    public void sendRecipt(PAPacket packet) {
        PAPacket recip = createSendRecipt(packet);
        IMController.sendReciptToIM(recip);
    }

    public PAPacket createSendRecipt(PAPacket message) {
        ImData imdata = PMDataManager.getInstance();
        // The receipt reuses the original packet id, so both the packet id and the msgID child
        // name the acknowledged message.
        PAPacket packet = new PAPacket("message");
        packet.setPacketID(message.getPacketID());
        // Swaps direction: the receipt comes from the original recipient and goes to the server
        // name kept in PMDataManager, with the original type.
        packet.addAttribute("from", message.getAttribute("to"));
        packet.addAttribute("to", imdata.getServerName());
        packet.addAttribute("type", message.getAttribute("type"));
        XmlItem body = new XmlItem("body");
        body.addAttribute("xmlns", "paic:msg:state");
        // State "1" together with touser (the user part of the original to) and msgID identifies
        // the acknowledged delivery.
        body.addChild(new XmlItem("state", "1"));
        String to = message.getAttribute("to");
        body.addChild(new XmlItem("touser", CommonUtils.getUsernameByJid(to)));
        body.addChild(new XmlItem("msgID", message.getPacketID()));
        packet.addChild(body);
        return packet;
    }

    @Override
    public boolean accept(PAPacket packet) {
        boolean accept = false;
        // A null packet is refused before any attribute is read; every subclass calls this first,
        // so the null check covers their later checks too.
        if (packet == null) {
            return accept;
        }
        if (isMessagePacket(packet)) {
            accept = true;
        }
        return accept;
    }

    public String getFromdevice(String from) {
        String fromDevice;
        // Returns the text after the first slash, up to any second slash; e.g. "bob@host/pc" gives
        // "pc". A from without a slash gives null, and a null or empty from is returned unchanged.
        if (!TextUtils.isEmpty(from)) {
            if (from.contains("/")) {
                String[] splits = from.split("/");
                fromDevice = splits[1];
            } else {
                fromDevice = null;
            }
        } else {
            fromDevice = from;
        }
        return fromDevice;
    }

    /**
     * 是否是会议绑定会议消息
     *
     * @param packet
     * @return
     */
    public static boolean isMeetingNormalMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // Either of the two meeting namespaces is enough; no command is checked.
        if (item != null && ("paic:msg:meeting".equals(item.getNamespace()) || "paic:msg:remindMeeting".equals(item.getNamespace()))){
            return true;
        }
        return false;
    }

    /**
     * 是否是红包消息
     *
     * @param packet
     * @return
     */
    public static boolean isRedEnvelopeMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // Red envelope messages need both the redpacket namespace and the exact RED_ENVELOPE
        // command.
        if (item != null && "paic:msg:redpacket".equals(item.getNamespace()) && "RED_ENVELOPE".equals(getCommandValue(item, "command"))){
            return true;
        }
        return false;
    }

    /**
     * 是否是公告消息
     *
     * @param packet
     * @return
     */
    public static boolean isPublicNoticeMessage(PAPacket packet) {
        // A missing or non-numeric contentType gives false; 29 is
        // the only value accepted.
        String contentType = packet.getProperty("contentType");
        if(String.valueOf(29).equals(contentType)){
            return true;
        }
        return false;
    }

    public static boolean isVideoMeetingNormalMessage(PAPacket packet) {
        XmlItem item = packet.getChild("notify");
        // Matches on the video meeting namespace alone.
        if (item != null && "paic:msg:videomeeting".equals(item.getNamespace())){
            return true;
        }
        return false;
    }

    public static boolean isCustomHideMessage(PAPacket packet) {
        String contentType = packet.getProperty("contentType");
        // Only the exact property string "24" matches; a missing contentType gives false.
        if (String.valueOf(24).equals(contentType)) {
            return true;
        }
        return false;
    }
}
