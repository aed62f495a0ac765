/*
 * A single entry point over ChatMessageCustomDao for the store of hidden custom messages: inserts,
 * deletes by packet id, type or user name, state updates, lookups and paged reads. Every method
 * passes its arguments on unchanged and returns the DAO's result. Behaviour on missing rows, empty
 * lists or failed writes is therefore whatever ChatMessageCustomDao does.
 */
package com.pingan.paimkit.module.custom;

import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageCustomHide;

import java.util.List;

/**
 * The hidden custom messages' storage steps for PMChatCustomHideMsgManager, on the user's
 * database (ChatMessageCustomDao).
 */
public class ChatCustomProcessing {

    /**
     * Built once, in the constructor, from whatever PMDataManager.defaultDbHelper() returns at
     * that moment. The field is final, so this instance keeps that DAO even if the default helper
     * changes later.
     */
    private final ChatMessageCustomDao mDao;

    public ChatCustomProcessing() {
        mDao = new ChatMessageCustomDao(PMDataManager.defaultDbHelper());
    }

    public boolean insertMessage(BaseChatMessage message) {
        return mDao.insertMessage(message);
    }

    /**
     * Returns the list the DAO builds from the batch insert, unchanged.
     */
    public List<BaseChatMessage> insertMessageList(List<ChatMessageCustomHide> messageList) {
        return mDao.insertMessageList(messageList);
    }

    public boolean deleteChatMessage(String packetId) {
        return mDao.deleteChatMessage(packetId);
    }

    public boolean deleteChatMessageByType(String msgContentType, String msgSubType) {
        return mDao.deleteChatMessageByType(msgContentType, msgSubType);
    }

    public boolean deleteAllChatMessage() {
        return mDao.deleteAllChatMessage();
    }

    public boolean deleteAllChatMessageByUserName(String msgUserName) {
        return mDao.deleteAllChatMessageByUserName(msgUserName);
    }

    public boolean updateMessageAll(BaseChatMessage message) {
        return mDao.updateMessageAll(message);
    }

    public boolean updateMessageStateByType(String msgUserName, String msgContentType, String msgSubType, String msgState) {
        return mDao.updateMessageStateByType(msgUserName, msgContentType, msgSubType, msgState);
    }

    public boolean updateMessageStateRead(List<String> packetIds) {
        return mDao.updateMessageStateRead(packetIds);
    }

    public boolean updateMessageReadState(String packetId, int state) {
        return mDao.updateMessageReadState(packetId, state);
    }

    /**
     * Same as the two-argument form, except that createCST is also passed on to the DAO.
     */
    public boolean updateMessageReadState(String packetId, int state, long createCST) {
        return mDao.updateMessageReadState(packetId, state, createCST);
    }

    public BaseChatMessage getChatMessageById(String packetId) {
        return mDao.getChatMessageById(packetId);
    }

    public List<BaseChatMessage> getChatMessageByType(String msgUserName, String msgContentType, String msgSubType,
                                                      String msgState, long postion, int pageSize, boolean asc) {
        // postion, pageSize and asc are passed on untouched; the DAO decides paging and sort
        // order.
        return mDao.getChatMessageByType(msgUserName, msgContentType, msgSubType, msgState, postion, pageSize, asc);
    }

    public boolean isExistMsg(String packetId) {
        return mDao.isExistMsg(packetId);
    }

    public int getMessageCnt(String msgUserName, String msgContentType, String msgSubType, String msgState) {
        return mDao.getMessageCnt(msgUserName, msgContentType, msgSubType, msgState);
    }
}
