/*
 * Turns group-setting notify packets into stored notice messages and passes them on to the client.
 * processPacket builds a ChatMessageNotice for the detected command. If a message with the same
 * packet ID already exists for the group, it stops there; otherwise it inserts the notice, sends a
 * receipt and hands the notice to MessageFilter. The filter's onSuccess callback calls
 * sendMessage. For online or local notices, sendMessage writes the new name, head image or
 * password into the group record before forwarding. The passwordMsgContent field carries a
 * password notice's content from processPacket to sendMessage.
 */
package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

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
import com.pingan.paimkit.module.chat.dao.ChatDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 群设置改变事件的通知类
 */
public class UpdateRoomMessageProcessor extends MessagePacketProcessor {
    private static final String TAG = UpdateRoomMessageProcessor.class.getSimpleName();
    /**
     * Raw content of the latest password notice, a JSON string that sendMessage parses for
     * "grouppassword" and "groupid"; only the password branch of processPacket sets it, and it
     * keeps its value from one packet to the next.
     */
    String passwordMsgContent;

    @Override
    public boolean accept(PAPacket packet) {
        PALog.d("PacketProcessor", TAG + "accept: " + (super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && (isUpdateRoomNameMessage(packet) || isUpdateRoomImageMessage(packet))));
        // A packet is accepted only when the base filter passes, it is a normal non-receipt
        // message, and its notify child has the "paic:msg:note" namespace with UPDATE_ROOMNAME or
        // UPDATE_ROOM_PORTRAIT as command; the debug line above evaluates the same condition, so
        // the checks run twice.
        return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && (isUpdateRoomNameMessage(packet) || isUpdateRoomImageMessage(packet));
    }

    @Override
    public boolean isExistMsg(final String username, final String packetId) {
        BaseProcessing processing = new BaseProcessing();
        // The duplicate check is keyed by group user name and packet ID; processPacket uses it to
        // drop repeated deliveries.
        return processing.isExistMsg(username, packetId);
    }

    @Override
    protected boolean processPacket(final PAPacket packet) {
        PALog.d("PacketProcessor", TAG + "processPacket --> 接收到群设置改变的通知" + packet);
        // The user-name part of the sender JID keys the database and the duplicate check, while
        // groupJid below keeps the bare JID for building the notice.
        final String groupUserName = JidManipulator.Factory.create().getUsername(packet.getAttribute("from"));
        String groupJid = packet.getAttribute("from");
        // Strips a resource suffix, e.g. "g1@host/r" becomes "g1@host"; only a slash at a positive
        // index is cut.
        if (groupJid.indexOf('/') > 0) {
            groupJid = groupJid.substring(0, groupJid.indexOf('/'));
        }
        // When none of the three checks match, cmd stays empty and notice stays a blank
        // ChatMessageNotice.
        String cmd = "";
        BaseProcessing processing = new BaseProcessing();
        ChatMessageNotice notice = new ChatMessageNotice();
        if (isUpdateRoomNameMessage(packet)) {
            cmd = "UPDATE_ROOM_NAME";
            notice = processing.getNoticeDroidMsg(groupJid, packet.getValue("notify", "content"), packet.getPacketID(),cmd);
            // The key is lowercased to "createcst"; Long.valueOf throws if that value is missing
            // or not numeric, which ends processing before anything is stored.
            notice.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "createCST".toLowerCase())));
        } else if (isUpdateRoomImageMessage(packet)) {
            cmd = "UPDATE_ROOM_IMG";
            // An image change is stored, acknowledged and passed to sendMessage like a name
            // change.
            notice = processing.getNoticeDroidMsg(groupJid, packet.getValue("notify", "content"), packet.getPacketID(),cmd);
            notice.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "createCST".toLowerCase())));
        } else if(isUpdateRoomPasswordMessage(packet)){
            // Password changes use another namespace and take their timestamp from "msgtime"
            // instead of "createcst".
            cmd = "MODIFY_GROUP_PASSWORD";
            notice = processing.getNoticeDroidMsg(groupJid, packet.getValue("notify","content"), packet.getPacketID(),cmd);
            notice.setMsgCreateCST(Long.valueOf(packet.getValue("notify","msgtime".toLowerCase())));
            // Kept in the field so that sendMessage, called later from the filter callback, can
            // parse it.
            passwordMsgContent = packet.getValue("notify", "content");
        }
        notice.setoffLineMessage(isOfflineNotify(packet));
        // A notice whose packet ID is already stored counts as handled and returns true with no
        // insert, receipt or forwarding.
        if (isExistMsg(groupUserName, notice.getMsgPacketId())) {
            return true;
        }
        // The notice is stored before the receipt, so delivery is acknowledged only once it is in
        // the local database.
        new ChatMessgeDao(PMDataManager.defaultDbHelper(), groupUserName).insertMessage(notice, groupUserName);
        sendRecipt(packet);


        // cmd is copied into a final local so the anonymous listener can capture it.
        final String tmpCmd = cmd;
        // MessageFilter decides per notice whether onSuccess forwards it or onUpdate asks the
        // client to refresh its UI.
        MessageFilter.getInstance().filterOffLineMessage(notice, new MessageFilter.NotifyListener() {
            @Override
            public void onSuccess(BaseChatMessage message, boolean isLocal, boolean isOfflineNotify) {
                PALog.e("notify", "------------发送客户端------------"+message.getShowContent());
                sendMessage(groupUserName, packet,message,tmpCmd,isLocal,isOfflineNotify);
            }

            @Override
            public void onUpdate() {
                String userName = PMDataManager.getInstance().getJid();
                // The refresh event is addressed to the current user's JID and carries the
                // "update_ui" marker.
                EventMessage event = new EventMessage(1,userName,"update_ui");
                PAConnectManager.getInstace().sendClient(event,1);
            }
        });
        // After the notice is queued with the filter, the base class processing decides the
        // result.
        return super.processPacket(packet);
    }


    /**
     * Non-local offline notices are forwarded without touching group details. Otherwise, when a
     * group user name is known, the group record is updated per command and the message is
     * forwarded. An online notice with an empty group user name is not sent at all.
     */
    public void sendMessage(String groupUserName, PAPacket packet, BaseChatMessage message, String tmpCmd,boolean isLocal,boolean isOfflineNotify) {
        if (isOfflineNotify(packet) && !isLocal) {
            PALog.i(TAG, "向客户端发送通知消息");
            IMController.sendChatMessage(message, isOfflineNotify);
        } else if (!TextUtils.isEmpty(groupUserName)) {
            ChatDao dao = new ChatDao(PMDataManager.defaultDbHelper());
            if ("UPDATE_ROOM_NAME".equals(tmpCmd)) {
                //群聊名称修改的情况，需要将对应群聊的详情保存
                dao.updateGroupName(groupUserName, packet.getValue("notify", "newroomname"));
            } else if ("UPDATE_ROOM_IMG".equals(tmpCmd)) {
                //群聊头像修改的情况，需要将对应群聊的详情保存
                dao.updateGroupHeadImg(groupUserName, packet.getValue("notify", "newalbumurl"));
            } else if("MODIFY_GROUP_PASSWORD".equals(tmpCmd)){
                try {
                    // Given content like {"groupid":"g1","grouppassword":"x"}, "x" is stored for
                    // group "g1"; if either key is missing, getString throws and the catch below
                    // skips the update, but the message is still forwarded.
                    if (!TextUtils.isEmpty(passwordMsgContent)) {
                        JSONObject jsonObject = new JSONObject(passwordMsgContent);
                        String password = jsonObject.getString("grouppassword");
                        String groupId = jsonObject.getString("groupid");
                        if (!TextUtils.isEmpty(password)) {
                            // The password row is keyed by the groupid from the JSON, not by
                            // groupUserName.
                            dao.updateGroupPassword(groupId,password);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The message is forwarded for any command, including an empty one.
            IMController.sendChatMessage(message, isOfflineNotify);
        }
    }

    /**
     * Each of the three checks reads the same notify child and compares namespace and command; a
     * packet without notify matches none.
     */
    private boolean isUpdateRoomNameMessage(PAPacket packet) {
        XmlItem root = packet.getChild("notify");
        return root != null
                && "paic:msg:note".equals(root.getNamespace())
                && "UPDATE_ROOMNAME".equals(root.getValue("command"));
    }

    private boolean isUpdateRoomImageMessage(PAPacket packet) {
        XmlItem root = packet.getChild("notify");
        return root != null
                && "paic:msg:note".equals(root.getNamespace())
                && "UPDATE_ROOM_PORTRAIT".equals(root.getValue("command"));
    }
    /**
     * Password changes are recognised under the "peimc:multidevice:sync" namespace rather than
     * "paic:msg:note".
     */
    private boolean isUpdateRoomPasswordMessage(PAPacket packet){
        XmlItem root = packet.getChild("notify");
        return  root != null
                && "peimc:multidevice:sync".equals(root.getNamespace())
                && "MODIFY_GROUP_PASSWORD".equals(root.getValue("command"));
    }

}
