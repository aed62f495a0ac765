/*
 * Handles group notices whose "notify" child, in the "paic:msg:note" namespace, carries the
 * command GROUP_OWNER_CHANGE or BREAKUP_ROOM. processPacket() builds a ChatMessageNotice from the
 * notify fields and skips packets whose id is already stored. A new notice is inserted,
 * acknowledged with a receipt and passed to MessageFilter for client delivery, and the base
 * processor runs last. For BREAKUP_ROOM, the group's local flag is also set to -1 before the
 * filter runs.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessageFilter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

public class GroupOwnerChangeProcessor extends MessagePacketProcessor {
    private static final String TAG = GroupOwnerChangeProcessor.class.getSimpleName();

    @Override
    public boolean accept(PAPacket packet) {
        PALog.d("GroupOwnerChangeProcessor", "过滤  ：" + (super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && (isUpdateGroupOwnerChange(packet) || isUpdateBreakUpRoom(packet))));
        // The packet must be a normal, non-receipt message, and one of the two notify commands
        // must match.
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && (isUpdateGroupOwnerChange(packet) || isUpdateBreakUpRoom(packet));
    }

    @Override
    public boolean isExistMsg(String loginUserName, String packetId) {
        BaseProcessing processing = new BaseProcessing();
        return processing.isExistMsg(loginUserName, packetId);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        PALog.d(TAG, "群状态变更：" + packet.toXML());
        boolean result = false;
        JidManipulator manipulator = JidManipulator.Factory.create();

        // The username part of the sender address is the key for the duplicate check, the message
        // DAO and the group DAO.
        String loginUserName = manipulator.getUsername(packet.getAttribute("from"));
        String groupId = packet.getAttribute("from");
        // This strips the resource after the first '/', so "g@host/r" becomes "g@host"; an address
        // without '/' is kept whole.
        if (groupId.contains("/")) {
            groupId = groupId.substring(0, groupId.indexOf('/'));
        }
        final String groupJid = groupId;
        String command = packet.getValue("notify", "command");
        // The notice carries the group JID, the notify content, the packet id and the raw command,
        // so owner-change and breakup notices are stored under their own commands.
        final ChatMessageNotice message = new BaseProcessing().getNoticeDroidMsg(groupJid, packet.getValue("notify", "content"), packet.getPacketID(), command);
        message.setNoticeParam(JidManipulator.Factory.create().getUsername(packet.getValue("notify", "portrait")));
        // The attribute name is looked up as "createcst"; a missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException before anything is stored.
        message.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "createCST".toLowerCase())));
        message.setoffLineMessage(isOfflineNotify(packet));
        // For a duplicate packet id the method reports success without storing, acknowledging or
        // notifying again.
        if (isExistMsg(loginUserName, message.getMsgPacketId())) {
            result = true;
        } else {
            ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), loginUserName);
            messgeDao.insertMessage(message, loginUserName);

            // The receipt is sent only after the insert, so the server is acknowledged once the
            // notice is persisted.
            sendRecipt(packet);



            // A dissolved group is marked with local -1 for this user name.
            if (isUpdateBreakUpRoom(packet)) {
                GroupDao groupDao = new GroupDao(PMDataManager.defaultDbHelper());
                groupDao.updateGroupLocal(loginUserName, -1);
            }

            // onSuccess forwards the notice to the client with its update flag, and onUpdate
            // broadcasts an "update_ui" event for the current JID.
            MessageFilter.getInstance().filterOffLineMessage(message, new MessageFilter.NotifyListener() {
                @Override
                public void onSuccess(BaseChatMessage msg, boolean isExcuteService, boolean isUpdate) {
                    IMController.sendChatMessage(msg, isUpdate);
                }

                @Override
                public void onUpdate() {
                    String username = PMDataManager.getInstance().getJid();
                    EventMessage message = new EventMessage(1, username, "update_ui");
                    PAConnectManager.getInstace().sendClient(message, 1);

                }
            });
            // For a new notice, the result comes from the base processor rather than a fixed true.
            result = super.processPacket(packet);
        }
        return result;
    }

    /**
     * True only when a notify child exists in the "paic:msg:note" namespace with command exactly
     * "GROUP_OWNER_CHANGE", matched case-sensitively.
     */
    private boolean isUpdateGroupOwnerChange(PAPacket packet) {
        XmlItem notifyItem = packet.getChild("notify");
        if (notifyItem != null && "paic:msg:note".equals(notifyItem.getNamespace()) && "GROUP_OWNER_CHANGE".equals(notifyItem.getValue("command"))) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isUpdateGroupOwnerChange but for "BREAKUP_ROOM"; accept() and processPacket()
     * both use it.
     */
    private boolean isUpdateBreakUpRoom(PAPacket packet) {
        XmlItem notifyItem = packet.getChild("notify");
        if (notifyItem != null && "paic:msg:note".equals(notifyItem.getNamespace()) && "BREAKUP_ROOM".equals(notifyItem.getValue("command"))) {
            return true;
        }
        return false;
    }
}
