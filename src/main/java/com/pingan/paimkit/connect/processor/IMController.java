/*
 * Connects the IM core and the kit in both directions. initPacketProcessor registers the packet
 * processors with the core's PacketProcessorManager and attaches the error listeners, and
 * sendChatMessage passes messages from the server on to PAConnectManager. sendChatMessageToIM
 * waits for the server's reply and reports the outcome to the managers as a status event, while
 * receipts are sent without waiting. sendingLogoutClient and LogoutIM handle a forced logout and
 * the cleanup after it.
 */
package com.pingan.paimkit.connect.processor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.addfriend.FriendMultiDeviceSyncProcessor;
import com.pingan.paimkit.connect.processor.addfriend.FriendValidationProcessor;
import com.pingan.paimkit.connect.processor.addfriend.NewFriendProcessor;
import com.pingan.paimkit.connect.processor.error.ErrorPacketProcessorListener;
import com.pingan.paimkit.connect.processor.iq.KickIQPacketProcessor;
import com.pingan.paimkit.connect.processor.listener.GroupKickedListener;
import com.pingan.paimkit.connect.processor.listener.PermissionRejectListener;
import com.pingan.paimkit.connect.processor.message.AppNoticeMessageProcessor;
import com.pingan.paimkit.connect.processor.message.ChatMessageProcessor;
import com.pingan.paimkit.connect.processor.message.DelHistoryMsgProcessor;
import com.pingan.paimkit.connect.processor.message.Face2FaceGroupNotifyProcessor;
import com.pingan.paimkit.connect.processor.message.FriendJoinBlackListProcessor;
import com.pingan.paimkit.connect.processor.message.GroupChatMessageProcessor;
import com.pingan.paimkit.connect.processor.message.GroupOwnerChangeProcessor;
import com.pingan.paimkit.connect.processor.message.JoinRoomMessageProcessor;
import com.pingan.paimkit.connect.processor.message.LeaveRoomMessageProcessor;
import com.pingan.paimkit.connect.processor.message.LiveNewMsgProcessor;
import com.pingan.paimkit.connect.processor.message.LocalMessageUploadProcessor;
import com.pingan.paimkit.connect.processor.message.MeetingChatMessageProcessor;
import com.pingan.paimkit.connect.processor.message.MeetingNormalMessageProcessor;
import com.pingan.paimkit.connect.processor.message.PublicMenuPushPacketProcessor;
import com.pingan.paimkit.connect.processor.message.PublicMessageRecallProcessor;
import com.pingan.paimkit.connect.processor.message.PublicNoticeProcessor;
import com.pingan.paimkit.connect.processor.message.RecallMsgMessageProcessor;
import com.pingan.paimkit.connect.processor.message.SyncChatMessageProcessor;
import com.pingan.paimkit.connect.processor.message.SyncDelSessionProcessor;
import com.pingan.paimkit.connect.processor.message.ThirdPartMessageProcessor;
import com.pingan.paimkit.connect.processor.message.UpdateRoomMessageProcessor;
import com.pingan.paimkit.connect.processor.message.VideoMeetingNormalMessageProcessor;
import com.pingan.paimkit.connect.processor.message.WorkBenchProcessor;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

/**
 * Joins the IM core and the kit: registers the packet processors, sends chat messages and
 * receipts to the IM server and hands what the processors produce to PAConnectManager.
 */
public class IMController {

    private static final String TAG = IMController.class.getSimpleName();

    /**
     * The packet processors of connect/processor, in registration order.
     */
    private static final Class<?>[] PACKET_PROCESSORS = {
            ChatMessageProcessor.class, GroupChatMessageProcessor.class, MeetingChatMessageProcessor.class,
            MeetingNormalMessageProcessor.class, VideoMeetingNormalMessageProcessor.class,
            JoinRoomMessageProcessor.class, LeaveRoomMessageProcessor.class, UpdateRoomMessageProcessor.class,
            GroupOwnerChangeProcessor.class, Face2FaceGroupNotifyProcessor.class, RecallMsgMessageProcessor.class,
            PublicMessageRecallProcessor.class, PublicNoticeProcessor.class, PublicMenuPushPacketProcessor.class,
            AppNoticeMessageProcessor.class, WorkBenchProcessor.class, ThirdPartMessageProcessor.class,
            SyncChatMessageProcessor.class, SyncDelSessionProcessor.class, DelHistoryMsgProcessor.class,
            FriendJoinBlackListProcessor.class, LiveNewMsgProcessor.class, LocalMessageUploadProcessor.class,
            NewFriendProcessor.class, FriendValidationProcessor.class, FriendMultiDeviceSyncProcessor.class,
            KickIQPacketProcessor.class, ErrorMessageProcessor.class};

    /**
     * Repeated calls add no duplicates: classes already registered are skipped, and the listeners
     * are added only while the error processor has none. The handler, however, is replaced on
     * every call.
     */
    public static void initPacketProcessor(Context context, Handler handler) {
        PacketProcessorManager manager = PacketProcessorManager.getInstance();
        manager.setHandler(handler);
        for (Class<?> clazz : PACKET_PROCESSORS) {
            if (manager.getPacketProcessor(clazz) == null) {
                manager.addPacketProcessor(clazz, context);
            }
        }
        ErrorMessageProcessor errorProcessor = (ErrorMessageProcessor) manager.getPacketProcessor(ErrorMessageProcessor.class);
        // If any listener is already attached, neither of these two is added, so repeated calls
        // cannot report each error packet twice.
        if (errorProcessor != null && !errorProcessor.hasListeners()) {
            errorProcessor.addPacketProcessorListener(new PermissionRejectListener());
            errorProcessor.addPacketProcessorListener(new GroupKickedListener());
        }
    }

    /**
     * Hands a message from the server to the managers (receive dispatch, event 1).
     */
    public static void sendChatMessage(BaseChatMessage message) {
        PAConnectManager.getInstace().sendChatMessageToClient(message);
    }

    public static void sendChatMessage(BaseChatMessage message, boolean isUpdate) {
        PAConnectManager.getInstace().sendChatMessageToClient(message, isUpdate);
    }

    /**
     * A null receipt is dropped; otherwise this method neither waits for the send nor reports a
     * result.
     */
    public static void sendReciptToIM(PAPacket recipt) {
        if (recipt != null) {
            PAIMApi.getInstance().sendPacketAsyn(recipt);
        }
    }

    /**
     * Sends a chat message to the IM server and waits for its reply; the managers then get event
     * 2 (sent, with the server's time) or 3 (failed, with the server's error code if any).
     */
    public static void sendChatMessageToIM(BaseChatMessage message) {
        if (message == null) {
            return;
        }
        // sendPacket returns the reply packet that this method then reads, so the call waits for
        // it on the calling thread.
        PAPacket packet = MessagePacketAdapter.Create.getAdapter().buildPacket(message);
        PAPacket result = PAIMApi.getInstance().sendPacket(packet);
        String jid = message.getMsgTo();
        // A null reply also counts as failure. For example, a reply of type "result" with
        // createCST "1500" sets the message's server time to 1500 and sends event 2.
        if (result != null && !"error".equals(result.getAttribute("type"))) {
            String cst = result.getProperty("createCST");
            // A missing or empty createCST leaves the message time unchanged; a non-numeric one is
            // logged and ignored, and event 2 is still sent.
            if (!TextUtils.isEmpty(cst)) {
                try {
                    message.setMsgCreateCST(Long.parseLong(cst));
                } catch (NumberFormatException e) {
                    PALog.e(TAG, "createCST " + cst);
                }
            }
            PAConnectManager.getInstace().sendChatStatus2Client(2, jid, message);
        } else {
            // With a null reply the send error code stays unchanged; with an error reply it comes
            // from getErrorCode and is 0 when the packet gives no usable code.
            if (result != null) {
                message.setSendErrorCode(getErrorCode(result));
            }
            PAConnectManager.getInstace().sendChatStatus2Client(3, jid, message);
        }
    }

    /**
     * The account was kicked (kickCode 409 or 603) or locked ("LOCK"): the managers get event 7.
     */
    public static void sendingLogoutClient(String kickCode) {
        // Any kickCode other than LOCK in any letter case, null included, is reported as KICK, and
        // the raw code stays in kickCode; for example, "lock" gives LOCK and "603" gives KICK.
        String jid = PMDataManager.getInstance().getJid();
        EventMessage message = new EventMessage(7, jid, "LOCK".equalsIgnoreCase(kickCode) ? "LOCK" : "KICK");
        message.setKickCode(kickCode);
        PAConnectManager.getInstace().sendClient(message, 2);
    }

    /**
     * Drops the IM credentials, the connection and the signed-in user's data after logout.
     */
    public static void LogoutIM() {
        PAIMApi.getInstance().removeAccessToken();
        PAIMApi.getInstance().requestDisconnect();
        // Cancels any display update that MessageFilter still has scheduled for this session's
        // offline messages.
        MessageFilter.getInstance().resetCache();
        PMDataManager.getInstance().exitLogin();
    }

    /**
     * Returns 0 when there is no error child or its code attribute is not a number, so 0 also
     * means "no code"; for example, code "503" gives 503 and code "x" gives 0.
     */
    static int getErrorCode(PAPacket packet) {
        XmlItem error = packet.getChild("error");
        if (error != null) {
            try {
                return Integer.parseInt(error.getAttribute("code"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Message packets of type "error" (a message the server refused) go to the
     * ErrorPacketProcessorListeners.
     */
    public static class ErrorMessageProcessor extends MessagePacketProcessor {

        /**
         * Reads the listener list inherited from MessagePacketProcessor; initPacketProcessor uses
         * it to attach its listeners only once.
         */
        boolean hasListeners() {
            return !packetlisteners.isEmpty();
        }

        @Override
        public boolean accept(PAPacket packet) {
            // Narrows the parent's acceptance so this processor takes only the message packets
            // that isErrorMessage flags.
            return super.accept(packet) && isErrorMessage(packet);
        }

        @Override
        protected boolean processPacket(PAPacket packet) {
            // The parent's handling runs first and its result is returned unchanged. The error
            // code is read once and given to each listener that implements
            // ErrorPacketProcessorListener; other kinds of listener on the list are skipped.
            boolean handled = super.processPacket(packet);
            int errorCode = getErrorCode(packet);
            for (Object listener : packetlisteners) {
                if (listener instanceof ErrorPacketProcessorListener) {
                    ((ErrorPacketProcessorListener) listener).onErrorPacket(packet.getPacketID(), errorCode, packet);
                }
            }
            return handled;
        }
    }
}
