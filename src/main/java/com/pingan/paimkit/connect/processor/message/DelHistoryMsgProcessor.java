/*
 * Handles server notices that delete chat history. accept takes normal, non-receipt messages
 * flagged as delete-history. processPacket acknowledges first and reads the session type from
 * notify/messageIdItems. It maps each session key to a message id: the sender's username for
 * "chat" and the groupId value for "groupchat". It then deletes each message from that session's
 * table. Any other session type deletes nothing.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public class DelHistoryMsgProcessor extends MessagePacketProcessor {

    public boolean accept(PAPacket packet) {
        return (super.accept(packet)) && isNormalMessage(packet) && !isReciptMessage(packet) && isChatDeleteHistoryMsg(packet);
    }

    protected boolean processPacket(PAPacket packet) {
        PAPacket receipt = createSendRecipt(packet);
        // 发送IM确认回执
        IMController.sendReciptToIM(receipt);
        PALog.i("DelHistoryMsgProcessor", "收到删除消息通知：" + packet);

        String sessionType = packet.getChild("notify").getAttribute("messageIdItems", "type") ;
        // IdentityHashMap compares keys by reference, so an entry is replaced only when the very
        // same String object is put again as a key.
        IdentityHashMap<String,String> messageIdItemMaps= null;
        if("chat".equals(sessionType)){
            // 单聊
            messageIdItemMaps = getMessageIdItemMaps(packet,false);

        }else if("groupchat".equals(sessionType)){
            // 群聊
            messageIdItemMaps = getMessageIdItemMaps(packet,true);
        }
        if(messageIdItemMaps != null){
            for (Map.Entry<String, String> mapItem : messageIdItemMaps.entrySet()) {
                String fromUsername = mapItem.getKey();
                String msgId = mapItem.getValue();
                boolean isExistMsg = new ChatMessgeDao(PMDataManager.defaultDbHelper(), fromUsername).deleteChatMessage(msgId);
                PALog.i("DelHistoryMsgProcessor", "删除结果-- " + msgId + ":" + isExistMsg);
                // When the first delete reports false, the same id is tried in the private table;
                // for example "u1" falls back to "u1_private".
                if (!isExistMsg) { //未删除时再尝试私聊表
                    fromUsername = fromUsername + "_private";
                    new ChatMessgeDao(PMDataManager.defaultDbHelper(), fromUsername).deleteChatMessage(msgId);
                }
            }
        }
        // The method returns the base class result after the deletes.
        return super.processPacket(packet);
    }

    private IdentityHashMap<String,String> getMessageIdItemMaps(PAPacket packet,boolean isGroupChat){
        ArrayList<XmlItem> messageIdItemList = packet.getChild("notify").getChildList("messageIdItems", "messageIdItem");
        IdentityHashMap<String,String> messageIdItemMaps = null;
        JidManipulator jidManipulator = JidManipulator.Factory.create();
        // Without any messageIdItem children the map stays null and processPacket skips deletion.
        if (messageIdItemList != null){
            messageIdItemMaps = new IdentityHashMap<String, String>();
            for (XmlItem messageIdItem : messageIdItemList){
                String msgId = messageIdItem.getValue("msgId");
                String fromUsername = jidManipulator.getUsername(messageIdItem.getValue("msgFrom"));
                if(isGroupChat){
                    messageIdItemMaps.put(messageIdItem.getValue("groupId"),msgId);
                }else{
                    messageIdItemMaps.put(fromUsername,msgId);
                }
            }
        }
        // key:userName or groupId
        return messageIdItemMaps;
    }

}
