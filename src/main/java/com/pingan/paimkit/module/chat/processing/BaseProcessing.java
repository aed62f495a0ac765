/*
 * Provides per-conversation chat storage operations and builders for local notice messages. Most
 * methods construct a new ChatMessgeDao for the given jid on the default database helper and
 * delegate one call, so nothing is cached between calls. Chat settings such as draft, background,
 * input style and pinning go through ChatSettingDao. Several paths read a long offset from the
 * "user_info_" shared preferences under the sync-server key and add it to
 * System.currentTimeMillis() for stored times. ChatProcessing extends this class.
 */
package com.pingan.paimkit.module.chat.processing;

import android.content.Context;
import android.os.AsyncTask;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSyncNotice;
import com.pingan.paimkit.module.chat.bean.message.LocalLogUploadMessage;
import com.pingan.paimkit.module.chat.dao.ChatDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingDao;
import com.pingan.paimkit.module.chat.listener.GroupListener;

import java.util.HashMap;
import java.util.List;

public class BaseProcessing {

    /**
     * Built once in the constructor, but only getChatBackground uses it; the other settings
     * methods create their own ChatSettingDao.
     */
    ChatSettingDao chatSettingDao;

    public BaseProcessing() {
        chatSettingDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
    }

    public boolean insertMessage(String currentJid, BaseChatMessage msg) {
        // The jid is passed both to the DAO constructor and to insertMessage itself.
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).insertMessage(msg, currentJid);
    }

    /**
     * True only when the conversation's first message exists, has notice content type and uses the
     * PROTO_VALIDNOTICE protocol, which is the combination getNoticeSecretMsg builds. An empty
     * conversation returns false.
     */
    public boolean isExitNoticeMessageWithContent(String currentJid) {
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid);
        BaseChatMessage chatMessage = chatMessgeDao.getFirstMessage();
        return chatMessage != null && chatMessage.getMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE && chatMessage.getMsgProto() == BaseChatMessage.MsgProto.PROTO_VALIDNOTICE;
    }


    public boolean isExistMsg(String currentJid, String packetId) {
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid);
        return chatMessgeDao.isExistMsg(packetId);
    }

    public BaseChatMessage getMessageByPacketId(String currentJid, String packetId) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getChatMessageById(packetId);
    }

    public int getFirstUnreadMsgId(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getFirstUnreadMsgId();
    }

    public List<BaseChatMessage> getMessageList(String currentJid, int curent,
                                                   Long ccst, boolean look) {
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid);
        // Logs this instance under the "test" tag before every list query.
        PALog.d("test", "ChatMessage list :" + this);
        return chatMessgeDao.getMessageList(curent, ccst, look);
    }


    public List<BaseChatMessage> getMessageListById(String currentJid, int id, boolean look) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getMessageListById(id, look);
    }


    public List<BaseChatMessage> getMessageListByCST(String currentJid, long cst, boolean look) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getMessageListByCST(cst, look);
    }


    public boolean updateMessageStateRead(String currentJid, List<String> lt) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).updateMessageStateRead(lt);
    }


    public boolean deleteChatMessage(String currentJid, String baseChatMessagePacketId) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).deleteChatMessage(baseChatMessagePacketId);
    }

    public void updateReplySourceMsg(String currentJid, String sourceMsgId) {
        // The DAO always receives the source message ID together with the fixed value 1; callers
        // cannot pass another value.
        new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).updateReplySourceMsg(sourceMsgId, 1);
    }

    public int getLastMesssageId(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getLastMesssageId();
    }

    public String getChatBackground(String currentJid) {
        return chatSettingDao.getChatBackground(currentJid);
    }

    public BaseChatMessage getLastMsgSortByCST(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getLastMsgSortByCST();
    }

    /**
     * Draft, input style, full settings and background each open a new ChatSettingDao on the
     * default helper rather than using the field.
     */
    public String getDraft(String currentJid) {
        return (new ChatSettingDao(PMDataManager.defaultDbHelper()).getChatDraft(currentJid));
    }

    public boolean setDraft(String currentJid, String draft) {
        return (new ChatSettingDao(PMDataManager.defaultDbHelper())
                .updateChatDraft(currentJid, draft));
    }

    public int getLastInputStyle(String currentJid) {
        return new ChatSettingDao(PMDataManager.defaultDbHelper()).getChatInputStyle(currentJid);
    }

    public boolean setLastInputStyle(String currentJid, int inputstyle) {
        return new ChatSettingDao(PMDataManager.defaultDbHelper()).updateChatInputStyle(currentJid, inputstyle);
    }

    public ChatSetting getChatSetting(String currentJid) {
        return new ChatSettingDao(PMDataManager.defaultDbHelper()).queryChatSetting(currentJid);
    }

    /**
     * A conversation counts as pinned only when its stored priority time is above zero. The 0
     * written by setStick(jid, false) therefore reads back as not pinned.
     */
    public boolean getStick(String currentJid) {
        long priorityTime = new ChatSettingDao(PMDataManager.defaultDbHelper()).getChatPriorityTime(currentJid);
        return priorityTime > 0;
    }

    /**
     * Pinning stores the offset plus the current time as the priority time, so a later pin gets a
     * larger value. For example, an offset of 2,000 at a current time of 1,700,000,000,000 stores
     * 1,700,000,002,000. Unpinning stores 0. The local DAO here shadows the field.
     */
    public boolean setStick(String currentJid, boolean flag) {
        ChatSettingDao chatSettingDao = new ChatSettingDao(PMDataManager.defaultDbHelper());
        if (flag) {
            Context context = AppGlobal.getInstance().getApplicationContext();
            // A missing key yields the 0L default, so pinning then stores the bare current time.
            long tiem = (Long) SharedPreferencesUtil.getValue(context, "user_info_",
                    SharedPreferencesUtil.getSyncServerTKey(), 0l);
            return chatSettingDao.updateChatPriorityTime(currentJid, tiem + System.currentTimeMillis());
        }
        return chatSettingDao.updateChatPriorityTime(currentJid, 0);
    }

    /**
     * Runs the synchronous setStick through ThreadPools.UI_THREAD_EXECUTOR and reports the result
     * in onPostExecute. Success calls onExecuteSuccess(18); failure calls onExecuteError(18) with
     * result code 252. With a null listener the change is still saved, but no one is told.
     */
    public void setStick(final String jid, final boolean flag, final GroupListener stickListener) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (setStick(jid, flag)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if (stickListener != null) {
                    if (result) {
                        stickListener.onExecuteSuccess(18);
                    } else {
                        stickListener.onExecuteError(18, new ChatProcessResult(
                                252, "数据存储错误"));
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    public boolean deleteAllChatMessage(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).deleteAllChatMessage();
    }

    /**
     * Passes the room jid, read type and cst to the DAO's three-argument updateMessageReadState.
     * The overload below targets one message by its ID instead.
     */
    public boolean updateMsgState(String currentJid, String roomJid, int readType, long cst) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .updateMessageReadState(roomJid, readType, cst);
    }

    /**
     * Targets a single message by its ID and sets msgState as given.
     */
    public boolean updateMsgState(String currentJid, String messageId, int msgState) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .updateMessageReadState(messageId, msgState);
    }

    /**
     * Works on the whole database rather than on one conversation, and does nothing when no
     * default helper is available.
     */
    public void updateAllMessageState() {
        DBHelper dbHelper = PMDataManager.defaultDbHelper();
        if (dbHelper != null) {
            dbHelper.updateAllMessageState();
        }
    }

    /**
     * Changes the upload state through updateMessageUpload, which is separate from the read state
     * set by updateMsgState.
     */
    public boolean updateMsgUploadState(String currentJid, String messageId, int msgState) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .updateMessageUpload(messageId, msgState);
    }

    public boolean updateMessageAll(String currentJid, BaseChatMessage baseChatMessage) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .updateMessageAll(baseChatMessage);
    }

    /**
     * Uses the DAO's voice-specific update rather than updateMessageAll.
     */
    public boolean updateMessageForVoice(String currentJid, BaseChatMessage baseChatMessage) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .updateMessageForVoice(baseChatMessage);
    }

    public boolean setChatBackground(String currentJid, String fileName) {
        return new ChatSettingDao(PMDataManager.defaultDbHelper()).updateChatBackround(currentJid, fileName);
    }


    /**
     * Builds an unsaved incoming notice addressed to the current user, with internal id -2,
     * already read and displayed. Its creation time is the offset plus now, and the server command
     * is kept in mCommand. getMeetingNoticeDroidMsg and getSyncNoticeDroidMsg fill the same fields
     * on their own notice types.
     */
    public ChatMessageNotice getNoticeDroidMsg(String from, String msgContent, String msgPacketId, String pmsCommand) {
        ChatMessageNotice outimeCMessage = new ChatMessageNotice();
        outimeCMessage.set_Id(-2);
        outimeCMessage.setMsgTo(PMDataManager.getInstance().getJid());
        outimeCMessage.setMsgFrom(from);
        outimeCMessage.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        outimeCMessage.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        outimeCMessage.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        outimeCMessage.setMsgContent(msgContent);
        outimeCMessage.setMsgPacketId(msgPacketId);
        outimeCMessage.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        // With a stored offset of -500 and a current time of 10,000, the message gets creation
        // time 9,500.
        long cst = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_",
                SharedPreferencesUtil.getSyncServerTKey(), 0l);
        outimeCMessage.setMsgCreateCST(System.currentTimeMillis() + cst);
        outimeCMessage.setmCommand(pmsCommand);
        return outimeCMessage;
    }

    public ChatMessageMeetingNotice getMeetingNoticeDroidMsg(String from, String msgContent, String msgPacketId, String pmsCommand) {
        ChatMessageMeetingNotice outimeCMessage = new ChatMessageMeetingNotice();
        outimeCMessage.set_Id(-2);
        outimeCMessage.setMsgTo(PMDataManager.getInstance().getJid());
        outimeCMessage.setMsgFrom(from);
        outimeCMessage.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        outimeCMessage.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        outimeCMessage.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        outimeCMessage.setMsgContent(msgContent);
        outimeCMessage.setMsgPacketId(msgPacketId);
        outimeCMessage.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        long cst = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_",
                SharedPreferencesUtil.getSyncServerTKey(), 0l);
        outimeCMessage.setMsgCreateCST(System.currentTimeMillis() + cst);
        outimeCMessage.setmCommand(pmsCommand);
        return outimeCMessage;
    }

    public ChatMessageSyncNotice getSyncNoticeDroidMsg(String from, String msgContent, String msgPacketId, String pmsCommand) {
        ChatMessageSyncNotice outimeCMessage = new ChatMessageSyncNotice();
        outimeCMessage.set_Id(-2);
        outimeCMessage.setMsgTo(PMDataManager.getInstance().getJid());
        outimeCMessage.setMsgFrom(from);
        outimeCMessage.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        outimeCMessage.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        outimeCMessage.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        outimeCMessage.setMsgContent(msgContent);
        outimeCMessage.setMsgPacketId(msgPacketId);
        outimeCMessage.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        long cst = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_",
                SharedPreferencesUtil.getSyncServerTKey(), 0l);
        outimeCMessage.setMsgCreateCST(System.currentTimeMillis() + cst);
        outimeCMessage.setmCommand(pmsCommand);
        return outimeCMessage;
    }

    /**
     * Unlike the other builders, this message is hidden (DISPLAY_NO) and has no content or
     * creation time set. It copies the command into both command fields and carries the given flag
     * as the log level.
     */
    public LocalLogUploadMessage getLocalLogUploadMessage(String from, String msgPacketId, String pmsCommand, String flag) {
        LocalLogUploadMessage outimeCMessage = new LocalLogUploadMessage();
        outimeCMessage.set_Id(-2);
        outimeCMessage.setMsgTo(PMDataManager.getInstance().getJid());
        outimeCMessage.setMsgFrom(from);
        outimeCMessage.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        outimeCMessage.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        outimeCMessage.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        outimeCMessage.setMsgPacketId(msgPacketId);
        outimeCMessage.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_NO);
        outimeCMessage.setmCommand(pmsCommand);
        outimeCMessage.setCommand(pmsCommand);
        outimeCMessage.setLogLevel(flag);
        return outimeCMessage;
    }

    /**
     * Takes the sender, receiver, protocol and creation time from the caller instead of from the
     * current user and clock. It leaves the internal id unset.
     */
    public ChatMessageNotice getRecallNoticeMsg(String msgFrom, String msgTo, String msgContent, String msgPacketId, long msgCreateCST, int msgProto, String pmsCommand) {
        ChatMessageNotice noticeMessage = new ChatMessageNotice();
        noticeMessage.setMsgTo(msgTo);
        noticeMessage.setMsgFrom(msgFrom);
        noticeMessage.setMsgProto(msgProto);
        noticeMessage.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        noticeMessage.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        noticeMessage.setMsgContent(msgContent);
        noticeMessage.setMsgPacketId(msgPacketId);
        noticeMessage.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        noticeMessage.setMsgCreateCST(msgCreateCST);
        noticeMessage.setmCommand(pmsCommand);
        return noticeMessage;
    }

    /**
     * Static builder for a validation-protocol notice with the fixed packet ID "-2", creation time
     * 0 and the given notice parameter, and no sender set. A message of this shape, when it is
     * first in a conversation, is what isExitNoticeMessageWithContent detects.
     */
    public static ChatMessageNotice getNoticeSecretMsg(String noticeTypeParam, String content) {
        ChatMessageNotice ntfDroidMsg = new ChatMessageNotice();
        ntfDroidMsg.setMsgPacketId("-2");
        ntfDroidMsg.setMsgProto(BaseChatMessage.MsgProto.PROTO_VALIDNOTICE);
        ntfDroidMsg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        ntfDroidMsg.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        ntfDroidMsg.setMsgContent(content);
        ntfDroidMsg.setMsgCreateCST(0);
        ntfDroidMsg.setMsgTo(PMDataManager.getInstance().getJid());
        ntfDroidMsg.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        ntfDroidMsg.setNoticeParam(noticeTypeParam);
        return ntfDroidMsg;
    }

    /**
     * Uses the fixed packet ID "-3" and stamps the creation time with the offset plus now. The
     * secret and tip builders leave the creation time at 0 instead.
     */
    public static ChatMessageNotice getNoticeDismissionMsg(String content) {
        ChatMessageNotice ntfDroidMsg = new ChatMessageNotice();
        ntfDroidMsg.setMsgPacketId("-3");
        ntfDroidMsg.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        ntfDroidMsg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        ntfDroidMsg.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        ntfDroidMsg.setMsgContent(content);
        ntfDroidMsg.setMsgTo(PMDataManager.getInstance().getJid());
        ntfDroidMsg.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
        long cst = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_",
                SharedPreferencesUtil.getSyncServerTKey(), 0l);
        ntfDroidMsg.setMsgCreateCST(System.currentTimeMillis() + cst);
        return ntfDroidMsg;
    }


    /**
     * Sets no display flag and no sender. It uses packet ID "-2" and creation time 0 like
     * getNoticeSecretMsg, but with the receive protocol.
     */
    public static ChatMessageNotice getNormalNoticeTipMsg(String content) {
        ChatMessageNotice ntfDroidMsg = new ChatMessageNotice();
        ntfDroidMsg.setMsgPacketId("-2");
        ntfDroidMsg.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
        ntfDroidMsg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_READ);
        ntfDroidMsg.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
        ntfDroidMsg.setMsgContent(content);
        ntfDroidMsg.setMsgTo(PMDataManager.getInstance().getJid());
        ntfDroidMsg.setMsgCreateCST(0);
        return ntfDroidMsg;
    }

    public long getLastUnReadMsgByCst(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getLastUnReadMsgByCst();

    }

    public int updateUnReadMsg(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).updateUnReadMessage();
    }

    public String getLastPacketId(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getLatestMsgId();
    }


    /**
     * Uses ChatDao rather than a per-jid ChatMessgeDao, so no conversation is named in this call.
     */
    public boolean deleteAllMessage() {
        return new ChatDao(PMDataManager.defaultDbHelper()).deleteAllMsg();
    }


    /**
     * Computes the reference time as the offset plus now and loads the matching expired messages
     * only to count them. The bulk delete runs only when that count is positive. The method
     * returns the count, which is 0 when nothing matched.
     */
    public int deleteMessageOutTime(String jid, long time) {
        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), jid);
        Context context = AppGlobal.getInstance().getApplicationContext();
        long tiem = (Long) SharedPreferencesUtil.getValue(context, "user_info_",
                SharedPreferencesUtil.getSyncServerTKey(), 0l);
        long longTime = tiem + System.currentTimeMillis();
        List<BaseChatMessage> deletedMsgList = chatMessgeDao.getAllOutTimeMessageList(longTime, time);
        // The count comes from the query made before deleting, so it reports what was selected,
        // not what the delete call removed.
        int deletedCount = deletedMsgList.size();
        if (deletedCount > 0) {
            chatMessgeDao.deleteAllMessageOutTime(longTime, time);
        }
        return deletedCount;
    }

    public int deleteNoticeMessageByContent(String jid, String content) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), jid).deleteNoticeMessageByContent(content);
    }


    public boolean insertNoticeSecretMessage(String currentJid, BaseChatMessage baseChatMessage) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .insertNoticeSecretMessage(baseChatMessage, currentJid);
    }


    /**
     * Passes selection, arg, time and limit straight to the DAO, with no checks here.
     */
    public List<BaseChatMessage> getMessageListLimit(String currentJid, String[] selection, String[] arg,
                                                        Long time, int limit) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getMessageListLimit(selection,
                                                                                                  arg, time, limit);
    }

    /**
     * Forwards groupBy, selection and sortOrder as given; the grouping and counting happen in the
     * DAO.
     */
    public HashMap<String, Integer> getMessageJidCount(String currentJid, String groupBy, String selection,
                                                          String sortOrder) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).getMessageJidCount(groupBy,
                                                                                                 selection, sortOrder);
    }

    /**
     * Calls the DAO's logicallyDelete, which is a different operation from deleteChatMessage
     * above.
     */
    public boolean logicallyDelete(String currentJid, String packetId) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .logicallyDelete(packetId);
    }

    public boolean logicallyDeleteAll(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .logicallyDeleteAll();
    }

    /**
     * Inserts the whole list in one DAO call, and the result is the DAO's single boolean for the
     * whole batch.
     */
    public boolean bulkInsertMessage(String currentJid, List<BaseChatMessage> bacthMessages) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .bulkInsert(bacthMessages);
    }

    public List<BaseChatMessage> getHiddenMessageList(String currentJid) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid)
                .getHiddenMessageList();
    }
}
