/*
 * Turns roster operations synced from another device into chat notices. accept admits normal-type
 * "message" packets that are not receipts or group-welcome text and whose notify element is in the
 * multidevice sync namespace with one of five roster commands. processPacket reads command,
 * content and msgtime from notify, takes the device from the resource part of from, and uses
 * getRealFrom to replace the sender with the user named in the content's "to" field. It then hands
 * the notice to IMController and acknowledges the packet with sendRecipt.
 */
package com.pingan.paimkit.connect.processor.addfriend;

import android.text.TextUtils;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友通知命令 Message 类型数据消息处理
 */
public class FriendMultiDeviceSyncProcessor extends MessagePacketProcessor {
    public static final String TAG = FriendMultiDeviceSyncProcessor.class.getSimpleName();

    @Override
    public boolean accept(PAPacket packet) {
        return super.accept(packet) && isMessage(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isMultiDeviceSyncMessage(packet) && isFriendRequestMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket message) {
        PALog.i(TAG, "同步PC端好友操作:" + message);
        String messageContent;
        String realUserId;
        // 获取好友属性
        XmlItem notifyItem = message.getChild("notify");
        String from = message.getAttribute("from");
        String command = getCommandValue(notifyItem, "command");
        messageContent = message.getValue("notify", "content");
        String msgTime = message.getValue("notify", "msgtime");
        realUserId = getRealFrom(messageContent);
        String fromdevice = getFromdevice(from);
        // 设置消息
        BaseProcessing baseProcessing = new BaseProcessing();
        ChatMessageNotice chatMessage = baseProcessing.getNoticeDroidMsg(from, messageContent, message.getPacketID(), command);
        chatMessage.setmCommand(command);
        chatMessage.setFromDevice(fromdevice);
        // msgtime is expected as a decimal long; Long.valueOf throws NumberFormatException when it
        // is missing or not numeric.
        chatMessage.setMsgCreateCST(Long.valueOf(msgTime));
        // When the content names no user, the notice keeps the sender that getNoticeDroidMsg
        // derived from from.
        if(!TextUtils.isEmpty(realUserId)){
            chatMessage.setMsgFrom(realUserId);
        }
        // The notice is handed over first and the receipt is sent after it; the method then
        // returns false.
        IMController.sendChatMessage(chatMessage, false);
        sendRecipt(message);
        return false;
    }

    /**
     * 获取from
     * 当是消息同步时，需要返回To
     */
    public static String getRealFrom(String messageContent) {
        String realUserId = null;
        if (!TextUtils.isEmpty(messageContent)) {
            try {
                JSONObject jsonObject = new JSONObject(messageContent);
                // optString gives "" when "to" is absent, so the method returns "", not null;
                // malformed JSON is caught and leaves null.
                realUserId = jsonObject.optString("to");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(realUserId)) {
                // A bare user id becomes a full JID, e.g. "alice" with server name "host" gives
                // "alice@host".
                realUserId += "@" + IMClientConfig.getInstance().getServerName();
            }
        }
        PALog.i(TAG, "from:" + realUserId);
        return realUserId;
    }

    /**
     * 是否是好友请求消息
     *
     * @return
     */
    public static boolean isFriendRequestMessage(PAPacket packet) {
        XmlItem xi = packet.getChild("notify");
        if (xi != null) {
            // isCommand ignores case, so lower-case command values are also treated as friend
            // operations.
            if (isCommand(xi, "DENY_ADD_ROSTER")                   // 验证拒绝
                    || isCommand(xi, "AGREE_ADD_ROSTER")           // 验证通过
                    || isCommand(xi, "APPLY_ADD_ROSTER")           // 请求验证
                    || isCommand(xi, "DELETE_ROSTER")             // 删除联系人
                    || isCommand(xi, "ADD_ROSTER")) { //添加联系人
                return true;
            }
        }
        return false;
    }
}
