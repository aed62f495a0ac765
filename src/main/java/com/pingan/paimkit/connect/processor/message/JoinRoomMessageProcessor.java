/*
 * Handles notices that a member joined a group. processPacket() finds the joining member's id,
 * builds a JOIN_ROOM ChatMessageNotice, and skips packets whose id is already stored. Otherwise it
 * stores the notice, sends a receipt and routes it through MessageFilter into sendMessage(). There
 * the local group and member tables are updated before the client is notified, unless the message
 * is offline and the filter says the service part was not run. When the joiner is the logged-in
 * user, the group version is reset to "0" and a full group and member resync is requested.
 */
package com.pingan.paimkit.connect.processor.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessageFilter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.chat.processing.GroupProcessing;

import java.util.List;

public class JoinRoomMessageProcessor extends MessagePacketProcessor {

    private static final String TAG = JoinRoomMessageProcessor.class.getSimpleName();

    @Override
    public boolean accept(PAPacket packet) {
        PALog.i("PacketProcessor", TAG + "accept ===" + (super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isJoinRoomMessage(packet)));
        // The packet must be a normal, non-receipt join-room message; the log line above reports
        // the same test.
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isJoinRoomMessage(packet);
    }

    @Override
    public boolean isExistMsg(String loginUserName, String packetId) {
        BaseProcessing processing = new BaseProcessing();
        return processing.isExistMsg(loginUserName, packetId);
    }

    @Override
    protected boolean processPacket(final PAPacket packet) {
        PALog.i("PacketProcessor", TAG + "processPacket --> 接收到新成员加入群的通知" + packet);
        PALog.i("test", "JoinRoomMessageProcessor   " + packet.toXML());
        boolean result = false;
        JidManipulator manipulator = JidManipulator.Factory.create();
        // The username part of the sender address keys the duplicate check and all DAO writes for
        // this notice.
        String loginUserName = manipulator.getUsername(packet.getAttribute("from"));
        // The joiner is read from notify/jid first; if that yields null, the fallback below uses
        // the "jid" of the first entry under notify/items. Example: with three items, only the
        // first member is recorded.
        String groupMemberId = JidManipulator.Factory.create().getUsername(packet.getValue("notify", "jid"));
        if (groupMemberId == null) {
            XmlItem notifyItem = packet.getChild("notify");
            XmlItem itemsItem = notifyItem.getChild("items");
            if (itemsItem != null) {
                List<XmlItem> itemList = itemsItem.getChilds();
                if (itemList != null && itemList.size() > 0) {
                    XmlItem item = itemList.get(0);
                    groupMemberId = JidManipulator.Factory.create().getUsername(item.getValue("jid"));
                }
            }
        }

        String groupId = packet.getAttribute("from");

        // The test is "> 0", so a '/' at position 0 leaves the address unchanged; otherwise the
        // resource part is dropped.
        if (groupId.indexOf('/') > 0) {
            groupId = groupId.substring(0, groupId.indexOf('/'));

        }
        final String groupJid = groupId;
        String body = packet.getValue("notify", "content");
        // The command is fixed to "JOIN_ROOM" instead of being read from the packet.
        ChatMessageNotice message = new BaseProcessing().getNoticeDroidMsg(groupJid, body, packet.getPacketID(), "JOIN_ROOM");
        // The timestamp comes from "msgtime"; a missing or non-numeric value makes Long.valueOf
        // throw NumberFormatException before storage.
        message.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "msgtime".toLowerCase())));
        message.setoffLineMessage(isOfflineNotify(packet));
        // A duplicate packet id returns true with no insert, receipt or notification.
        if (isExistMsg(loginUserName, message.getMsgPacketId())) {
            result = true;
        } else {
            // The joiner id is attached only to new notices and may be null if neither source
            // supplied a jid.
            message.setNoticeParam(groupMemberId);
            PALog.i(TAG, "--> groupUserName：" + loginUserName + " 加入用户的ID：" + groupMemberId + " 通知消息内容：" + body);

            ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), loginUserName);
            messgeDao.insertMessage(message, loginUserName);

            PALog.i(TAG, "向服务器发送回执...消息处理完毕");
            sendRecipt(packet);

            // These final copies let the anonymous listener capture the member id and user name,
            // which are reassigned above.
            final String f_groupMemberId = groupMemberId;
            final String f_loginUserName = loginUserName;
            MessageFilter.getInstance().filterOffLineMessage(message, new MessageFilter.NotifyListener() {
                @Override
                public void onSuccess(BaseChatMessage msg, boolean isExcuteService, boolean isUpdate) {
                    PALog.e("notify", "------------发送客户端------------" + msg.getShowContent());
                    sendMessage(f_groupMemberId, f_loginUserName, msg, packet, isExcuteService, isUpdate);
                }

                @Override
                public void onUpdate() {
                    String username = PMDataManager.getInstance().getJid();
                    EventMessage message = new EventMessage(1, username, "update_ui");
                    PAConnectManager.getInstace().sendClient(message, 1);

                }
            });
            // For a new notice, the result is whatever the base processor returns.
            result = super.processPacket(packet);
        }
        return result;
    }

    /**
     * Callback target from MessageFilter: isExcuteService and isUpdate come from the filter, and
     * msg.isoffLineMessage() was set in processPacket.
     */
    public void sendMessage(String groupMemberId, String loginUserName, BaseChatMessage msg, PAPacket packet,
                            boolean isExcuteService, boolean isUpdate) {
        PALog.e(TAG, "是否处理业务..." + "msg:" + msg.getShowContent() + "," + (msg.isoffLineMessage() && !isExcuteService));
        //离线消息且未执行业务时，直接通知客户端
        if (msg.isoffLineMessage() && !isExcuteService) {
            PALog.i(TAG, "向客户端发送通知消息");
            IMController.sendChatMessage(msg, isUpdate);
        } else {
            //否则先更新本地群及群成员数据
            GroupMemeberDao groupDao = new GroupMemeberDao(PMDataManager.defaultDbHelper());
            // If the joiner is the logged-in user, the group row is marked local 1 with version
            // "0", which forces a full sync, and this user's member row is marked local. The group
            // and member lists are then fetched again.
            if (CommonUtils.checkIsLoginUser(groupMemberId)) {
                GroupDao dao = new GroupDao(PMDataManager.defaultDbHelper());
                ContentValues contentValues = new ContentValues();
                contentValues.put("user_name", loginUserName);
                //登录用户重新进群，需要全量同步群信息，
                // 将本地群版本设置为0。
                contentValues.put("local", 1);
                contentValues.put("version", "0");
                boolean isGGG = dao.updateGroup(contentValues);
                PALog.i(TAG, "重新进群，全量同步群数据，设置本地群版本为0，result = " + isGGG);
                groupDao.updateGroupMemberLocal(loginUserName, groupMemberId, 1);
                new GroupProcessing().getGroupListAndMemberList(loginUserName, null);
            }

            //获取加入该群的成员的信息
            ContentValues mContentValues = getMember(packet, groupMemberId);
            // The member row is updated by group_id and user_name. A null map, which means an
            // empty member id, or a failed update is only logged, and the client is still notified
            // below.
            if (mContentValues != null && groupDao.updateGroupMember(mContentValues,
                    mContentValues.getAsString("group_id"),
                    mContentValues.getAsString("user_name"))) {
                PALog.i(TAG, "--> 群成员存入数据库成功！");
                GroupDao groupDao1 = new GroupDao(PMDataManager.defaultDbHelper());
                // Listeners are told about the group change only after a successful member write.
                groupDao1.notifyWhenGroupChanged();
            } else {
                PALog.e(TAG, "--> 警告  群成员存入数据库失败！！");
            }

            PALog.i(TAG, "向客户端发送通知消息");
            // The client is notified on this branch whether or not the member write succeeded.
            IMController.sendChatMessage(msg, isUpdate);


        }
    }

    /**
     * Builds the member row for the joiner, or returns null when the id is null or empty. group_id
     * is the username part of the sender address, member_nick comes from notify/name, and the role
     * is always "member" with local "1".
     */
    private ContentValues getMember(PAPacket packet, String jid) {
        PALog.i(TAG, "--> 解析群成员信息开始");
        ContentValues mValue = null;
        String groupName = packet.getValue("notify", "name");
        String groupUserId = packet.getAttribute("from");
        JidManipulator manipulator = JidManipulator.Factory.create();
        groupUserId = manipulator.getUsername(groupUserId);
        if (TextUtils.isEmpty(jid)) {
            mValue = null;
        } else {
            mValue = new ContentValues();
            mValue.put("user_name", jid);
            mValue.put("member_nick", groupName);
            mValue.put("group_id", groupUserId);
            mValue.put("image_pathm", packet.getValue("notify", "albumurl"));
            mValue.put("member_role", "member");
            mValue.put("create_time", packet.getValue("notify", "createcst"));
            mValue.put("local", "1");
            PALog.i(TAG, "--> 解析群成员信息结束：" + mValue.toString());
        }
        return mValue;
    }
}
