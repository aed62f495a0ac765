/*
 * Handles add-friend notifications whose notify namespace is paic:msg:roster. processPacket first
 * acknowledges the packet. It then parses the notify/rosteritem child into a FriendsContact,
 * upserts it through FriendsDao and tells the client that the friend list changed. When the roster
 * status is 3 and the verification content contains the prefix "我通过了你的好友", it also builds a
 * displayed system notice, sends it through IMController and stores it once in the chat history
 * for the sender.
 */
package com.pingan.paimkit.connect.processor.addfriend;

import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;

/**
 * 好友通知命令 Message 类型数据消息处理
 */
public class NewFriendProcessor extends MessagePacketProcessor {
    private final static String TAG                   = NewFriendProcessor.class.getSimpleName();
    private final        String MESSAGE_CONTENT       = "你已添加了%1$s，现在可以开始聊天了。";
    private final        String VERIFY_CONTENT        = "%1$s通过了你的验证请求，现在可以开始聊天了。";
    private final        String VERIFY_MSG_PREFIX     = "我通过了你的好友";

    @Override
    public boolean accept(PAPacket packet) {
        // Logs the same result accept returns, so the whole check chain is evaluated twice per
        // call.
        Log.d(BASE_TAG, TAG + (super.accept(packet) && isMessage(packet) && isNormalMessage(packet) && isAddFriendMessage(packet)));
        return super.accept(packet) && isMessage(packet) && isNormalMessage(packet) && isAddFriendMessage(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        PALog.i(BASE_TAG, TAG + "收到加好友成功的通知消息:" + packet);
        // The receipt goes out before any parsing, so the packet is acknowledged even if a later
        // step throws.
        sendRecipt(packet);
        FriendsContact contact = getContact(packet);
        PALog.i(BASE_TAG, "解析报文得到好友信息" + contact);
        FriendsDao friendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
        // The contact is written whether or not the later notice is produced.
        friendsDao.updateOrInsertFriendContact(contact);
        //通知好友列表刷新
        PAConnectManager.getInstace().notifyFriendChangedToClient(contact);

        String from = packet.getAttribute("from");
        
        XmlItem xi = packet.getChild("notify", "rosteritem");
        // The rosteritem child is looked up again here for status and content, apart from
        // getContact; rosterstatus must parse as an integer.
        String rostsStatus = xi.getValue("rosterstatus");
        String verifyMsg = xi.getValue("content");
        int rStatus = Integer.valueOf(rostsStatus);
        // All three conditions are needed, e.g. status 3 with content containing
        // VERIFY_MSG_PREFIX; any other status only updates the contact.
        if (rStatus == 3 && !TextUtils.isEmpty(verifyMsg) && verifyMsg.contains(VERIFY_MSG_PREFIX)) { // 同意好友
            BaseProcessing baseProcessing = new BaseProcessing();
            // The initial text is MESSAGE_CONTENT with the nickname, e.g. "Li" gives
            // "你已添加了Li，现在可以开始聊天了。", and the line below replaces it with VERIFY_CONTENT.
            ChatMessageNotice chatMessage = baseProcessing.getNoticeDroidMsg(from, String.format(MESSAGE_CONTENT, contact.getNickname()), packet.getPacketID(), null);
            chatMessage.setRosterStatus(Integer.valueOf(rostsStatus));
            chatMessage.setmCommand("VERIFY_SUCCESS");
            chatMessage.setMsgContent(String.format(VERIFY_CONTENT, contact.getNickname()));
            chatMessage.setmCommand("VIP_AGREE");

            chatMessage.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
            IMController.sendChatMessage(chatMessage);

            String chatName = JidManipulator.Factory.create().getUsername(from);
            // Deduplicates by packet id within the sender's chat: returns true if already stored,
            // otherwise inserts and falls through to false.
            if (isExistMsg(chatName, chatMessage.getMsgPacketId())) {
                return true;
            }
            ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), chatName);
            chatMessgeDao.insertMessage(chatMessage, chatName);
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

    /**
     * 解析报文的得到联系人信息
     *
     * @param packet
     * @return 解析失败返回null
     */
    private FriendsContact getContact(PAPacket packet) {
        FriendsContact contact;
        // A null packet gives a null contact; otherwise every field is read from
        // notify/rosteritem, and missing values are passed on as the getValue results.
        if (packet == null) {
            contact = null;
        } else {
            contact = new FriendsContact();
            String nickname = packet.getValue("notify", "rosteritem","name");
            String imageUrl = packet.getValue("notify", "rosteritem","albumurl");
            String sex = packet.getValue("notify","rosteritem", "sex");
            String heartid = packet.getValue("notify","rosteritem", "heartid");
            String signature = packet.getValue("notify", "rosteritem","signature");
            String region = packet.getValue("notify", "rosteritem","region");
            String source = packet.getValue("notify", "rosteritem","source");
            String contactGroup=packet.getValue("notify", "rosteritem","group");
            // The subscription stores the raw rosterstatus string, the same value processPacket
            // parses as an integer.
            String subscription = packet.getValue("notify", "rosteritem","rosterstatus");
            String username = JidManipulator.Factory.create().getUsername(packet.getAttribute("from"));
            contact.setNickname(nickname);
            contact.setImagePath(imageUrl);
            contact.setSex(sex);
            contact.setHeartid(heartid);
            contact.setSignContent(signature);
            contact.setRegion(region);
            contact.setSource(source);
            contact.setContactGroup(contactGroup);
            contact.setSubscription(subscription);
            contact.setUsername(username);
        }
        return contact;
    }

    /**
     * 判断当前消息是否插入过历史消息
     *
     * @param to
     * @param msgId
     * @return
     */
    @Override
    public boolean isExistMsg(String to, String msgId) {
        BaseProcessing baseProcessing = new BaseProcessing();
        return baseProcessing.isExistMsg(to, msgId);
    }
}
