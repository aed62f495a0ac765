/*
 * Receives third-party notices whose notify child holds entity-escaped content and ext-content, a
 * command and a msgtime. It unescapes both texts and builds a received, already-read
 * ChatMessageThirdPart addressed to the current user. If its packet id is new for the sender, it
 * stores the message, sends a receipt, dispatches it through IMController and returns the base
 * processing result. A duplicate returns true with no store or receipt.
 */
package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageThirdPart;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

public class ThirdPartMessageProcessor extends MessagePacketProcessor {

    /**
     * 日志TAG
     */
    private static final String TAG = ThirdPartMessageProcessor.class.getSimpleName();

    @Override
    public boolean accept(PAPacket packet) {
        return super.accept(packet) && isThirdPartMessage(packet) && !isReciptMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        // <notify>
        // <content>111</content>
        // <ext-content>ext-content</ext-content>
        // <msgtime>111</msgtime>
        // <command>thirdparty</command>
        // </notify>
        String contentDecode = packet.getValue("notify", "content");
        String extDecode = packet.getValue("notify", "ext-content");
        // msgtime must parse as a long; Long.parseLong throws on a missing or non-numeric value.
        long msgTime = Long.parseLong(packet.getValue("notify", "msgtime".toLowerCase()));

        String command = packet.getValue("notify", "command");
        String from = packet.getAttribute("from");

        String packetID = packet.getPacketID();

        String content = contentDecode(contentDecode);
        // An empty or missing ext-content becomes null, not an empty string.
        String exts = contentDecode(extDecode);
        ChatMessageThirdPart part = getThirdPartMsg(from, content, exts, packetID, command, msgTime);
        part.setoffLineMessage(isOfflineNotify(packet));

        // Unlike the sync processors, the duplicate check here is keyed by the sender's username,
        // taken from the full from attribute.
        String userName = JidManipulator.Factory.create().getUsername(from);
        if (isExistMsg(userName, part.getMsgPacketId())) {
            return true;
        } else {
            // The message is stored before the receipt and dispatch, so it is already in the
            // database when listeners get it.
            ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), userName);
            chatMessgeDao.insertMessage(part, userName);
            sendRecipt(packet);
            IMController.sendChatMessage(part);
            return super.processPacket(packet);
        }
    }

    /**
     * content解码
     */
    private String contentDecode(String content) {
        // Unescapes a single level: &lt;b&gt; becomes <b>. &amp; is replaced last, so &amp;lt;
        // becomes &lt; rather than <. Null or empty input returns null.
        if (!TextUtils.isEmpty(content)) {
            content = content.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                    .replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&amp;", "&");
        } else {
            content = null;
        }
        return content;
    }

    /**
     * Fills a new message from the parsed fields. The to field is always the current user's JID,
     * proto is receive, state is read and the message is set to display.
     */
    public ChatMessageThirdPart getThirdPartMsg(String from, String content, String extContent, String packetId, String command,long msgTime) {
        ChatMessageThirdPart part = new ChatMessageThirdPart();
        part.set_Id(-2);
        part.setMsgTo(PMDataManager.getInstance().getJid());
        part.setMsgFrom(from);
        part.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        part.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        part.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_THIRD_PART);
        part.setMsgContent(content);
        part.setMsgPacketId(packetId);
        part.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        part.setMsgCreateCST(msgTime);
        part.setmCommand(command);
        part.setmExtContent(extContent);
        return part;
    }

    @Override
    public boolean isExistMsg(String user, String msgId) {
        // Duplicate check by username and packet id, delegated to a new BaseProcessing.
        return new BaseProcessing().isExistMsg(user, msgId);
    }
}
