/*
 * Receives pushed chat messages, stores each one once, dispatches it to the UI and acknowledges it
 * to the server. accept excludes receipts and new-friend, public-notice and app-notice messages.
 * processPacket builds the receipt first, parses the packet, and checks through isExistMsg whether
 * the packet id is already in the session's table. Public-account messages are shown only when the
 * account is enabled. Single-chat messages are shown once the peer's user info is known, and it is
 * fetched asynchronously when it is missing.
 */
package com.pingan.paimkit.connect.processor.message;

import android.content.Context;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.ImData;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.List;

/**
 * 接收服务器推送的聊天消息
 */
public class ChatMessageProcessor extends MessagePacketProcessor {

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public boolean accept(PAPacket packet) {
        PALog.d("test", "过滤  ：" + (super.accept(packet) && isChatMessage(packet) && !isReciptMessage(packet)
                && !isNewFriendMessage(packet)));
        return super.accept(packet) && isChatMessage(packet) && !isReciptMessage(packet) && !isNewFriendMessage(packet) && !isPublicNoticeMessage(packet) && !isAppNoticeMessage(packet);
    }

    @Override
    public boolean isExistMsg(String fromUsername, String iphoneMessageId) {
        return new BaseProcessing().isExistMsg(fromUsername, iphoneMessageId);
    }

    /**
     * Returns true only when the dataFrom property is exactly "2"; null, empty or any other value
     * gives false.
     */
    public static boolean isMultSyncMessage(PAPacket rcvPacket) {
        boolean isMultSyncMessage = false;
        String dataFrom = rcvPacket.getProperty("dataFrom");
        if (!TextUtils.isEmpty(dataFrom) && dataFrom.equals("2")) {
            isMultSyncMessage = true;
        }
        return isMultSyncMessage;
    }

    @Override
    protected boolean processPacket(PAPacket rcvPacket) {
        PALog.d("test","mmmmm   "+rcvPacket.toXML());
        // 发送IM确认回执
        PAPacket receipt = createSendRecipt(rcvPacket);
        boolean isOfflineNotify = isOfflineNotify(rcvPacket);

        BaseChatMessage chatMsg = MessagePacketAdapter.Create.getAdapter().parseMessage(rcvPacket);
        chatMsg.setoffLineMessage(isOfflineNotify);
        boolean isChatMySelf = isMySelf(chatMsg.getToUsername());
        //多端同步用户名获取
        String username = chatMsg.getChatSessionUsername();
        PALog.d("test","mmmmm   "+"username"+username+"  getMsgProto:"+chatMsg.getMsgProto());
        chatMsg.setMultIncrementSync(isMultSyncMessage(rcvPacket));
        //插入新消息

        if(! isExistMsg(username, chatMsg.getMsgPacketId())){
            new ChatMessgeDao(PMDataManager.defaultDbHelper(), username).insertMessage(chatMsg, username);
            // A message counts as public-account traffic when the server part of the sender's JID
            // equals the configured public space name.
            if (PMDataManager.getInstance().getPublicSpaceName().equals(JidManipulator.Factory.create().getServerName(chatMsg.getMsgFrom()))) {// 公众号消息
                // A disabled or unknown account still gets its message stored and acknowledged,
                // but nothing is dispatched.
                if (isPublicEnable(username)) {
                    IMController.sendChatMessage(chatMsg);
                }
                IMController.sendReciptToIM(receipt);
            } else {// 单聊
                // 分发UI
                if (null == PMContactManager.getInstance().getUserInfoFromDB(chatMsg.getToUsername())) {
                    PMContactManager.getInstance().getUserInfo(chatMsg.getToUsername(), new FriendProcessListener() {
                        @Override
                        public void onQueryFinish(FriendsContact friendsContact) {
                            if (friendsContact != null) {
                                FriendsDao friendsDao = new FriendsDao(PMDataManager.defaultDbHelper(), null, null);
                                friendsDao.insertFriendContact(friendsContact);
                            }
                            PALog.e("commandMessage", "单聊普通离线消息，请求完成:msg," + chatMsg + ", ----msgid----:" + chatMsg.getMsgPacketId());
                            IMController.sendChatMessage(chatMsg);
                        }

                        @Override
                        public void onQueryByMixFinish(List<FriendsContact> friendsContacts) {

                        }

                        @Override
                        public void onFinishFriend(int i, ContactProcessResult result) {

                        }
                    });
                } else {
                    PALog.e("commandMessage", "单聊聊普通离线消息,本地有该人信息,msg:" + chatMsg + ", --------msg.getMsgPacketId():" + chatMsg.getMsgPacketId());
                    IMController.sendChatMessage(chatMsg);
                }
                IMController.sendReciptToIM(receipt);
            }
        }else{
            // For a duplicate, the receipt is sent again only when the message is addressed to the
            // current user.
            if(isChatMySelf){
                IMController.sendReciptToIM(receipt);
            }
        }
        return true;
    }


    /**
     * Builds a state receipt that mirrors the received message. For a packet with id "abc" sent to
     * "u1@host", the receipt has id "abc", is from "u1@host" and goes to the server name, with the
     * same type. Its paic:msg:state body holds state 1, touser set to the username taken from
     * "u1@host", and msgID "abc".
     */
    @Override
    public PAPacket createSendRecipt(PAPacket rcvPacket) {
        ImData imData = PMDataManager.getInstance();
        PAPacket sendPacket = new PAPacket("message");
        sendPacket.setPacketID(rcvPacket.getPacketID());
        sendPacket.addAttribute("from", rcvPacket.getAttribute("to"));
        sendPacket.addAttribute("to", imData.getServerName());
        String msgType = rcvPacket.getAttribute("type");
        sendPacket.addAttribute("type", msgType);

        XmlItem bodyItem = new XmlItem("body");
        bodyItem.addAttribute("xmlns", "paic:msg:state");

        XmlItem stateItem = new XmlItem("state", "1");
        bodyItem.addChild(stateItem);

        XmlItem toUserItem = new XmlItem("touser", CommonUtils.getUsernameByJid(rcvPacket.getAttribute("to")));
        bodyItem.addChild(toUserItem);

        XmlItem msgIDItem = new XmlItem("msgID", rcvPacket.getPacketID());
        bodyItem.addChild(msgIDItem);

        sendPacket.addChild(bodyItem);
        return sendPacket;
    }


    private boolean isMySelf(String toUsername) {
        return PMDataManager.getInstance().getUsername().equals(toUsername);
    }

    /**
     * An account counts as enabled only when getEnable() returns 1; an unknown account gives
     * false.
     */
    private boolean isPublicEnable(String publicChatUserName) {
        PublicAccountContact publicAccountContact = PMPublicAccountManager.getInstance().getPublicAccount(publicChatUserName);
        if (null != publicAccountContact) {
            return publicAccountContact.getEnable() == 1;
        }
        return false;

    }

}
