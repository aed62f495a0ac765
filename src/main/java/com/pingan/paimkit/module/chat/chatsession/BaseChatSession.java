/*
 * Keeps one conversation's messages in memory, builds and sends outgoing messages, applies
 * incoming status events to the loaded list, and pages history in and out through
 * PMChatBaseManager, which does the storage and network work. Every send path stamps the message
 * with this session's JID, the own JID, a packet id from the shared static counter and a
 * server-adjusted time, then adds it to mChatMessagesList and tells the registered
 * IChatSessionListener objects. The state shared across methods is the message list, mSendingMap
 * of packet ids handed out for sending, the contact cache, and mSourceMessage, a quoted message
 * that the next filled message takes and clears. processingTheMessage is the single entry for
 * receive, status, delete, clear and recall events; its notify flag only controls the extra
 * notices after the switch.
 */
package com.pingan.paimkit.module.chat.chatsession;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.core.im.utils.StringUtils;
import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatMessageList;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageExtend;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLocation;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMenuEvent;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTietu;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;
import com.pingan.paimkit.module.chat.listener.IChatSessionListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only have to say how a username becomes an IContact; all list, send and notification
 * logic is shared here.
 */
public abstract class BaseChatSession {

    /**
     * Event codes for processingTheMessage; MSG_UPDATE_STATE has no case in either switch, so
     * passing it only runs the notify tail.
     */
    public static final int MSG_RECEIV = 0;
    public static final int MSG_SEND_SUCCES = 1;
    public static final int MSG_SEND_FAILURE = 2;
    public static final int MSG_FILE_TRANSMISSION_SUCC = 3;
    public static final int MSG_FILE_TRANSMISSION_FAIL = 4;
    public static final int MSG_UPDATE_STATE = 5;
    public static final int MSG_UPDATE_HASREAD = 6;
    public static final int MSG_DELETE = 7;
    public static final int MSG_CLEAR = 8;
    public static final int MSG_RECALL = 9;
    public static final int MSG_RECEIV_MEETING = 10;

    /**
     * Static, so one counter is shared by every session in the process; it is incremented before
     * use, so the first generated id ends in "-1".
     */
    private static long s_id = 0L; // 用于生成唯一消息id的计数

    protected PMChatBaseManager mChatBaseManager;
    /**
     * Page length used by lastMessage, next and previous; setPageSize changes it for later loads
     * only.
     */
    private int mPageSize = 10; // 聊天界面默认每页显示数据的数量
    protected String mJID_Str; // 当前聊天对象的JID
    protected String mChatType; // 当前聊天类型
    /**
     * Only stored and returned here; nothing in this class reads it to reload.
     */
    private boolean isNeedReload = false; // 是否需要刷新页面数据

    /**
     * Only stores the arguments; no messages are loaded until loadChatMessage, next or previous is
     * called.
     */
    public BaseChatSession(String jid_str, String type, PMChatBaseManager chatBaseManager) {
        mJID_Str = jid_str;
        mChatType = type;
        mChatBaseManager = chatBaseManager;
    }

    /**
     * Quoted message for a reply, set by setSourceMsg; fillingChatMessage attaches it to the next
     * message it fills and clears it, so one reply target is used by exactly one message. Delete
     * and recall events also mark it.
     */
    private SourceMessage mSourceMessage;

    public void setSourceMsg(SourceMessage sourceMessage) {
        this.mSourceMessage = sourceMessage;
    }

    public SourceMessage getSourceMsg() {
        return mSourceMessage;
    }

    public String getmChatType() {
        return mChatType;
    }

    /**
     * Called by getContact on a cache miss and by refreshContact every time; a null result is
     * stored but still counts as a miss, so a null lookup is retried on the next getContact.
     */
    protected abstract IContact findContactToUserName(String username);

    /**
     * Unregisters from the manager first, then drops listeners, the loaded list, the sent-id
     * record and the contact cache; after this no event reaches a listener, and the next load
     * starts from an empty list.
     */
    public void colseSession() {
        if (null != mChatBaseManager) {
            mChatBaseManager.removeChatSession(this);
        }
        mListeners.clear();
        clearChatMessage();
        mSendingMap.clear();
        mContactMap.clear();
    }

    /**
     * Only messages already in the loaded list are considered; updateMessageStateRead sends the
     * manager the ids that are still MSG_STATE_UNREAD.
     */
    public void clearMsgState() {
        if (mChatMessagesList != null) {
            updateMessageStateRead(mChatMessagesList);
        }
    }

    public String getJID() {
        return mJID_Str;
    }

    /**
     * Returns the username part of the session JID, which updateLastMsg and the recall lookup use
     * as the storage key.
     */
    public String getUserName() {
        JidManipulator manipulator = JidManipulator.Factory.create();
        return manipulator.getUsername(mJID_Str);
    }

    /**
     * Packet id to message for everything handed to the manager to send or insert; sendChatMessage
     * and insertSendMessageOnly use it to refuse a second send of the same id. In this class
     * entries are removed only by colseSession.
     */
    private final ArrayMap<String, BaseChatMessage> mSendingMap = new ArrayMap<String, BaseChatMessage>(2);
    /**
     * Username to contact cache filled lazily by getContact and overwritten by refreshContact.
     */
    private final ArrayMap<String, IContact> mContactMap = new ArrayMap<String, IContact>(2);

    /**
     * Cache first; on a miss the subclass lookup runs and its result is cached, so repeated calls
     * for a known user never reach findContactToUserName.
     */
    public IContact getContact(String username) {
        IContact contact = mContactMap.get(username);
        if (contact == null) {
            contact = findContactToUserName(username);
            mContactMap.put(username, contact);
        }
        return contact;
    }

    /**
     * Bypasses the cache check and always overwrites the entry, for when contact details have
     * changed.
     */
    public void refreshContact(String username) {
        IContact contact = findContactToUserName(username);
        mContactMap.put(username, contact);
    }

    /**
     * 发送消息，并存储到数据库,并通知用户
     */
    public String sendChatMessage(BaseChatMessage msg) {
        // Sends with isSend true and newId false, so an id already set on msg is kept and only an
        // empty one is generated.
        return sendChatMessage(msg, true, false);
    }

    /**
     * 发送消息，并存储到数据库并通知用户
     *
     * @return id
     */
    public String sendChatMessage(BaseChatMessage msg, boolean newId) {
        // Same as the one-argument form but newId true forces a fresh packet id even if msg
        // already has one.
        return sendChatMessage(msg, true, newId);
    }

    /**
     * 发送消息，并存储到数据库并通知用户
     *
     * @param newId true 根据本地算法重新创建唯一id, false 根据外部创建id
     * @return id
     */
    public String sendChatMessage(BaseChatMessage msg, boolean isSend, boolean newId) {
        // ignore false, so listeners are told through onSendUpdate.
        return sendChatMessage(msg, isSend, newId, false);
    }

    /**
     * 发送消息，并存储到数据库并通知用户
     *
     * @return id
     */
    public String sendChatMessage(BaseChatMessage msg, boolean isSend, boolean newId, boolean ignore) {
        // Null input returns "" and does nothing else; callers use an empty id as the failure
        // signal.
        if (msg == null) {
            return "";
        }
        // Filling happens even when isSend is false, so the message is stamped and may take
        // mSourceMessage without being listed, stored or sent.
        fillingChatMessage(msg, newId);
        PALog.i("audio : ", "消息id ：" + msg.getMsgPacketId());
        if (isSend) {
            // The duplicate check runs after filling, so with newId true the fresh id never
            // matches and the check only catches reused ids; a duplicate returns its id without
            // listing or sending again.
            if (mSendingMap.containsKey(msg.getMsgPacketId())) {
                PALog.e("sendChatMessage", "重复发送：" + msg.getMsgPacketId());
                return msg.getMsgPacketId();
            }
            // 发送
            mChatMessagesList.add(msg);
            if (!ignore) { // ignore 为 true 时不通知界面
                onSendUpdate(msg);
            }

            mChatBaseManager.sendChatMessage(msg);
            // Recorded only after the manager call; a second call with this id is refused from
            // here on.
            mSendingMap.put(msg.getMsgPacketId(), msg);
        }
        return msg.getMsgPacketId();
    }

    /**
     * 仅将消息发送到服务器
     */
    public void sendMsgToservers(BaseChatMessage msg) {
        // Hands msg to the manager unchanged: no filling, no list entry, no duplicate check and no
        // listener call.
        mChatBaseManager.sendChatMessageToServers(msg);
    }

    /**
     * 插入消息，并存储到数据库并通知用户
     *
     * @return id
     */
    public String insertSendMessageOnly(BaseChatMessage msg, boolean newId) {
        // Same steps as sendChatMessage with isSend true, but the manager only inserts the message
        // locally instead of sending it, and listeners are always told.
        if (msg == null) {
            return "";
        }
        fillingChatMessage(msg, newId);
        PALog.i("audio : ", "消息id ：" + msg.getMsgPacketId());
        if (mSendingMap.containsKey(msg.getMsgPacketId())) {
            PALog.e("sendChatMessage", "重复发送：" + msg.getMsgPacketId());
            return msg.getMsgPacketId();
        }
        // 插入
        mChatMessagesList.add(msg);
        onSendUpdate(msg);
        mChatBaseManager.insertMessageOnly(msg);
        mSendingMap.put(msg.getMsgPacketId(), msg);
        return msg.getMsgPacketId();
    }

    /**
     * Messages of a private chat type, unless this session's chat type is "secret", are stored under the
     * name from CommonUtils.getChatTableName rather than the raw msgTo.
     */
    public void updateMessage(BaseChatMessage msg) {
        // Replaces the matching entry in the list first so listeners called below see the new
        // content.
        mChatMessagesList.update(msg);
        String sessionUsername = msg.getMsgTo();
        if (!"secret".equals(mChatType) && CommonUtils.isPrivateType(msg.getChatMsgType())) {
            sessionUsername = CommonUtils.getChatTableName(sessionUsername);
        }

        // Persists under the chosen name, then sends both a per-message state notice and a general
        // update.
        mChatBaseManager.insertOrUpdateMessage(sessionUsername, msg);
        onStateUpdate(msg);
        onUpdate();
    }

    /**
     * 插入已发送的消息到数据库，并通知界面
     *
     * @return
     */
    public boolean insertSendMessage(BaseChatMessage msg) {
        // Unlike sendChatMessage this marks the message as already sent successfully and only
        // inserts it through the manager; nothing goes to the server, no duplicate check runs and
        // mSourceMessage is not attached.
        if (msg == null) {
            return false;
        }
        // An existing id is kept; an empty one gets the same random-prefix-plus-counter form as
        // fillingChatMessage.
        if (TextUtils.isEmpty(msg.getMsgPacketId())) {
            s_id++;
            msg.setMsgPacketId(StringUtils.randomString(8) + "-" + String.valueOf(s_id));
        }
        setIsLimitMessage(msg);
        msg.setMsgTo(mJID_Str);
        msg.setMsgFrom(PMDataManager.getInstance().getJid());
        msg.setMsgMemberId(PMDataManager.getInstance().getJid());
        msg.setMsgProto(BaseChatMessage.MsgProto.PROTO_SEND);
        msg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SEND_SUCCESSFUL);
        // timeKey is a stored offset to server time, default 0; with a local clock of 1,000,000 ms
        // and timeKey -2,000 the create and read times become 998,000.
        long timeKey = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(),
                "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L);
        msg.setMsgCreateCST(System.currentTimeMillis() + timeKey);
        msg.setMsgReadCST(System.currentTimeMillis() + timeKey);
        mChatBaseManager.insertMessage(msg);
        mChatMessagesList.add(msg);
        onSendUpdate(msg);
        return true;
    }

    /**
     * 插件群公告类型消息，提示
     *
     * @return
     */
    public boolean insertSendNoticeMessage(String content) {
        // Returns true whatever insertSendMessage did, including when it inserted nothing.
        ChatMessageNotice noticeMessage = new ChatMessageNotice(content);
        insertSendMessage(noticeMessage);
        return true;
    }

    /**
     * 填充消息内容
     *
     * @param msg
     * @return
     */
    private BaseChatMessage fillingChatMessage(BaseChatMessage msg) {
        // newId false, so an id already on msg is kept.
        return fillingChatMessage(msg, false);
    }

    /**
     * 填充消息内容
     *
     * @param msg
     * @param newId
     * @return
     */
    private BaseChatMessage fillingChatMessage(BaseChatMessage msg, boolean newId) {
        // A new id is made when the current one is empty or newId is true; with s_id at 41 the
        // counter becomes 42 and the id is eight random characters, a dash and "42".
        if (TextUtils.isEmpty(msg.getMsgPacketId()) || newId) {
            s_id++;
            msg.setMsgPacketId(StringUtils.randomString(8) + "-" + String.valueOf(s_id));
        }
        // Addressing is always overwritten: to this session's JID, from and member id the
        // logged-in user's JID, protocol marked as sending.
        msg.setMsgTo(mJID_Str);
        msg.setMsgFrom(PMDataManager.getInstance().getJid());
        msg.setMsgProto(BaseChatMessage.MsgProto.PROTO_SEND);
        msg.setMsgMemberId(PMDataManager.getInstance().getJid());
        if (msg.getMsgState() == BaseChatMessage.MsgState.MSG_STATE_SENDING) {
            msg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SENDING);
        }
        // Create and read times both come from the local clock plus the stored server offset, as
        // in insertSendMessage.
        long timeKey = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(),
                "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L);
        msg.setMsgCreateCST(System.currentTimeMillis() + timeKey);
        msg.setMsgReadCST(System.currentTimeMillis() + timeKey);
        // Sets the limit flag from this session's chat type, overwriting any value the caller set.
        setIsLimitMessage(msg);

        // The quoted message is moved, not shared: after this the session holds no reply target,
        // so the next message is sent without a quote.
        if (null != mSourceMessage) {
            PALog.i("replyMsg", "fillingChatMessage");
            msg.setSourceMessage(mSourceMessage);
            mSourceMessage = null;
        }

        return msg;
    }


    //设置转发的消息数据
    private void fillForwardMessage(BaseChatMessage msg, String originName) {
        msg.setmOriginName(originName);
        msg.setmOriginJid(PMDataManager.getInstance().getUsername());
    }

    /**
     * 重新发送聊天消息
     */
    public boolean resendChatMessage(BaseChatMessage msg) {
        // Null returns false; otherwise the state goes back to sending and the limit flag is
        // re-applied before the manager sees the message.
        if (msg != null) {
            msg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SENDING);
            setIsLimitMessage(msg);

            // Forward-link messages are not resent directly: their url-text flag is set and the
            // whole record is rewritten through updateMessageAll, while other types go to
            // resendChatMessage.
            if (msg.getMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_FORWARDSLINK) {
                ((ChatMessageForwardSlink) msg).setUrlText(true);
                mChatBaseManager.updateMessageAll(mJID_Str, msg);
            } else {
                mChatBaseManager.resendChatMessage(msg);
            }

            // Stored without the duplicate check, overwriting any earlier entry for this id, so a
            // retry is always accepted.
            mSendingMap.put(msg.getMsgPacketId(), msg);
            // indexOf uses the message's own equality; if the message is not loaded, listeners are
            // still notified.
            int index = mChatMessagesList.indexOf(msg);
            if (index >= 0) {
                mChatMessagesList.set(index, msg);
            }
            onStateUpdate(msg);
            onUpdate();
            return true;
        }
        return false;
    }

    /**
     * 重新下载图片聊天消息
     */
    public boolean reDownloadChatMessage(BaseChatMessage msg) {
        // Marks the upload field as 2 before handing the message to the manager, then follows the
        // same list and listener steps as a resend.
        if (msg != null) {
            msg.setIsUpload(2);
            mChatBaseManager.reDownloadChatMessage(msg);

            mSendingMap.put(msg.getMsgPacketId(), msg);
            int index = mChatMessagesList.indexOf(msg);
            if (index >= 0) {
                mChatMessagesList.set(index, msg);
            }
            onStateUpdate(msg);
            onUpdate();
            return true;
        }
        return false;
    }

    /**
     * 下载贴图
     *
     * @param msg
     */
    public void downloadTieTuMessage(BaseChatMessage msg) {
        // Passes straight to the manager; the list and listeners are not touched here.
        mChatBaseManager.downloadTieTuMessage(msg);
    }

    /**
     * 删除消息
     */
    public void deleteMessage(String sessionUsername, BaseChatMessage msg) {
        // Decided before the removal changes the list: with 5 loaded messages and msg at index 4,
        // 4 + 1 equals 5, so it was the last.
        boolean isLast = mChatMessagesList.indexOf(msg) + 1 == mChatMessagesList.size();//当前是否是最后1条消息
        // Removes from the list and notifies with notify true, then deletes the stored copy under
        // the caller's session name.
        processingTheMessage(msg.getMsgPacketId(), msg, MSG_DELETE, true);
        mChatBaseManager.deleteChatMessage(sessionUsername, msg.getMsgPacketId());
        // Only when the removed message was the newest loaded one does the conversation list need
        // a new last message.
        if (isLast) {
            updateLastMsg();
        }
    }

    private void updateLastMsg() { //更新会话列表的最后一条消息
        // Looks up the newest remaining stored message by create time under getUserName, not under
        // the session name given to deleteMessage; with none left the conversation is not updated.
        BaseChatMessage lastMsg = PMChatBaseManager.getInstace().getLastMsgSortByCST(getUserName());
        if (null != lastMsg) {
            boolean result = PMConversationManager.getInstance().updateConversationLastMsg(getUserName(), lastMsg);
            PALog.i("updateLastMsg", "result:" + result);
        }
    }

    /**
     * 更新录音消息
     *
     * @param msg
     */
    public void updateChatMsgList(BaseChatMessage msg) {
        // Silent replace: no listener is told and a message not in the list is ignored.
        int index = mChatMessagesList.indexOf(msg);
        if (index >= 0) {
            mChatMessagesList.set(index, msg);
        }
    }

    /**
     * 菜单事件消息,不保存到数据库
     *
     * @param msg
     */
    public boolean sendChatMenuEvent(BaseChatMessage msg) {
        // Null returns false; the menu event is stamped and sent to the server only, never added
        // to the list or to mSendingMap.
        if (msg == null) {
            return false;
        }
        fillingChatMessage(msg);

        mChatBaseManager.sendChatMessageToServers(msg);
        return true;
    }

    /**
     * 处理消息状态
     *
     * @param jid
     * @param msg
     * @param type
     * @param notify
     */
    public void processingTheMessage(String jid, BaseChatMessage msg, int type, boolean notify) {
        // Each case changes the loaded list and fires the matching listener call; the notify tail
        // runs afterwards, except where a case returns early.
        switch (type) {
            case MSG_SEND_SUCCES:
                // Listeners get onStateUpdate even when msg is null; only the state change and
                // list update need a message.
                if (null != msg) {
                    msg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SEND_SUCCESSFUL);
                    mChatMessagesList.update(msg);
                }
                onStateUpdate(msg);
                break;
            case MSG_SEND_FAILURE:
                onStateUpdate(msg);
                if (null != msg) {
                    msg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_FAILED);
                    mChatMessagesList.update(msg);
                }
                onStateUpdate(msg);
                break;
            case MSG_RECEIV:
                // A repeated packet id is ignored before the list, listeners or notify tail see
                // it, so a duplicate receive produces no UI notice.
                boolean result = checkDuplicate(msg);
                if (result) {
                    PALog.i("joinRoomNotify", "msg is duplicate:id:" + msg.getMsgPacketId() + ",content:" +
                            msg.getShowContent());
                    return;
                }
                // KICK_ROOM notices are dropped, with no notify tail, when their parameter names a
                // non-empty user other than the current client user and the notice is not marked
                // DISPLAY_YES; notices about this user are kept.
                if (msg instanceof ChatMessageNotice
                        && "KICK_ROOM".equals(((ChatMessageNotice) msg).getmCommand())) { // 系统广播过滤
                    String uJid = ((ChatMessageNotice) msg).getNoticeParam();
                    if (!TextUtils.isEmpty(uJid) && !uJid.equals(IMClientConfig.getInstance().getUsername())
                            && msg.getIsDisplay() != BaseChatMessage.MsgDisplay.DISPLAY_YES) {
                        return;
                    }
                }

                // Received messages go to the end, then listeners are told and any open popup is
                // dismissed.
                mChatMessagesList.add(msg); //add end
                onReceiveUpdate(msg);
                onCancelPopupView();
                break;
            case MSG_RECEIV_MEETING:
                // Duplicates return early; a message that is not a meeting notice, or is one
                // flagged NOT_TO_DB, is not listed but still reaches the notify tail.
                boolean result2 = checkDuplicate(msg);
                if (result2) {
                    return;
                }
                // 只有需要入库的会议通知才加入列表
                if (msg instanceof ChatMessageMeetingNotice
                        && ((ChatMessageMeetingNotice) msg).getDbType() != ChatMessageNotice.NOT_TO_DB) {
                    mChatMessagesList.add(msg);
                    onReceiveUpdate(msg);
                }
                break;
            case MSG_FILE_TRANSMISSION_SUCC:
            case MSG_FILE_TRANSMISSION_FAIL:
            case MSG_UPDATE_HASREAD:
                // Shared by file-transfer results and read updates: the listed copy is replaced
                // and onStateUpdate fires only if msg is loaded; otherwise nothing changes.
                int index = mChatMessagesList.indexOf(msg);
                if (index >= 0) {
                    mChatMessagesList.set(index, msg);
                    onStateUpdate(msg);
                }
                break;
            case MSG_DELETE:
                // Nothing happens when msg is not loaded; otherwise it is removed, then every
                // listed message quoting it gets its quote marked deleted with state 1 and its own
                // update.
                index = mChatMessagesList.indexOf(msg);
                if (index >= 0) {
                    mChatMessagesList.remove(index);
                    for (BaseChatMessage message : mChatMessagesList) {
                        SourceMessage sourceMsg = message.getSourceMessage();
                        if (sourceMsg != null && sourceMsg.getSourceMsgId() != null
                                && sourceMsg.getSourceMsgId().equals(msg.getMsgPacketId())) {
                            sourceMsg.setDeleteState(1);
                            onStateUpdate(message);
                        }
                    }
                    // The pending reply target is marked too, so a message not yet sent that
                    // quotes the deleted one shows it as deleted.
                    if (null != mSourceMessage) {
                        if (mSourceMessage.getSourceMsgId().equals(msg.getMsgPacketId())) {
                            mSourceMessage.setDeleteState(1);
                            onReplyMsgUpdate(mSourceMessage);
                        }
                    }
                    onDeleteUpdate(msg);
                }
                break;
            case MSG_CLEAR:
                // Empties only the in-memory list; storage is untouched.
                clearChatMessage();
                break;
            case MSG_RECALL:
                // The recall notice carries the recalled message's packet id, which is how the
                // listed original is found.
                int index_ = findRecalledMsgIndex(msg.getMsgPacketId());
                if (index_ >= 0) { //已在当前列表中
                    boolean isBeingPlayed = false;
                    // The listed original is kept so its playback state can be checked before it
                    // is replaced.
                    BaseChatMessage oldMsg = mChatMessagesList.get(index_);
                    onCancelPopupView();
                    // Every quote of the recalled message becomes a recalled text quote with state
                    // 1, and a quote that was playing sets isBeingPlayed.
                    for (BaseChatMessage message : mChatMessagesList) {
                        SourceMessage sourceMsg = message.getSourceMessage();
                        if (sourceMsg != null && sourceMsg.getSourceMsgId() != null
                                && sourceMsg.getSourceMsgId().equals(msg.getMsgPacketId())) {
                            if (sourceMsg.getIsPlay() == 1) {
                                isBeingPlayed = true;
                            }
                            sourceMsg.setSourceMsgContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT);
                            sourceMsg.setRecallState(1);
                            onStateUpdate(message);
                        }
                    }
                    // 撤回的消息为正在播放的语音消息,需要停下
                    boolean webRTCrecalled = (oldMsg != null && (oldMsg.getSourceMessage() != null) && oldMsg.getSourceMessage().getSourceMsgId() != null
                            && oldMsg.getSourceMessage().getIsPlay() == 1);
                    boolean oldRecalled = (oldMsg != null && (oldMsg instanceof ChatMessageAudio) && ((ChatMessageAudio) oldMsg).getIsPlay());
                    if ((msg != null && ((msg instanceof ChatMessageAudio) && ((ChatMessageAudio) msg).getIsPlay()))
                            || isBeingPlayed
                            || webRTCrecalled
                            || oldRecalled) {
                        onRecallVoice();
                    }
                    // The recall notice takes the original's place at the same index, so its
                    // position is kept.
                    mChatMessagesList.set(index_, msg);
                    onStateUpdate(msg);
                } else { //不在当前列表中
                    // Offline recalls are listed without the history check below.
                    if (msg.isoffLineMessage()) {
                        //离线消息不验证字段判断
                        mChatMessagesList.add(msg);
                        onReceiveUpdate(msg);
                    } else {
                        // 根据撤回消息的msgId在自己的聊天历史记录里面去找，若找到的是撤回消息或者找不到这条消息，则将这条撤回消息加入到当前聊天列表
                        BaseChatMessage messgae = PMChatBaseManager.getInstace().getMessageByPacketId(getUserName(), msg
                                .getMsgPacketId());
                        if (messgae == null || (messgae.getMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE
                                && ((ChatMessageNotice) messgae).getmCommand().equals(
                                "RECALL_MSG"))) {
                            mChatMessagesList.add(msg);
                            onReceiveUpdate(msg);
                        }
                    }
                }

                // A pending reply target that was recalled becomes a recalled text quote and the
                // reply bar is told through onReplyMsgUpdate.
                if (null != mSourceMessage) {
                    if (mSourceMessage.getSourceMsgId().equals(msg.getMsgPacketId())) {
                        mSourceMessage.setSourceMsgContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT);
                        mSourceMessage.setRecallState(1);
                        onReplyMsgUpdate(mSourceMessage);
                    }
                }

                break;
        }
        // Runs after every case that did not return early: notices go to onChatMessageNotice, and
        // the public command tip is hidden for any received message or a failed menu event.
        if (notify) {
            if (msg instanceof ChatMessageNotice) {
                PALog.i("joinRoomNotify", "onCommandUpdate");
                onCommandUpdate((ChatMessageNotice) msg);
            }
            if (type == MSG_RECEIV || (msg instanceof ChatMessageMenuEvent &&
                    msg.getMsgState() == BaseChatMessage.MsgState.MSG_STATE_FAILED)) {
                onHidePublicCommandTipView();
            }
        }
    }

    public String sendAudioMessage(String filePath, int playTime) {
        if (TextUtils.isEmpty(filePath) || playTime == 0 || !FileUtil.isFile(filePath)) {
            return "";
        }
        ChatMessageAudio audio = new ChatMessageAudio();
        audio.setmLocalPath(filePath);
        audio.setmTotalTime(playTime);
        return sendChatMessage(audio);
    }

    /**
     * Returns the list position of the first message with this packet id, or -1 for an empty id or
     * no match.
     */
    private int findRecalledMsgIndex(String packetId) {
        if (!TextUtils.isEmpty(packetId)) {
            for (BaseChatMessage msg : mChatMessagesList) {
                if (msg.getMsgPacketId().equals(packetId)) {
                    return mChatMessagesList.indexOf(msg);
                }
            }
        }
        return -1;
    }

    /**
     * Linear scan by red packet order id; messages without an order id are skipped, and an empty
     * id gives -1.
     */
    private int findSameOrderIdMsg(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            for (int i = 0; i < mChatMessagesList.size(); i++) {
                BaseChatMessage msg = mChatMessagesList.get(i);
                if (msg.getRedPacketOrderId() != null && msg.getRedPacketOrderId().equals(orderId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * First loaded message with this packet id, or null for an empty id or no match; stored
     * messages that are not loaded are not searched.
     */
    public BaseChatMessage findMsgById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (BaseChatMessage msg : mChatMessagesList) {
                if (msg.getMsgPacketId().equals(id)) {
                    return msg;
                }
            }
        }
        return null;
    }

    /**
     * 处理消息状态
     *
     * @param jid
     * @param oldMsg
     * @param msg
     * @param type
     * @param notify
     */
    public void processingTheMessage(String jid, BaseChatMessage oldMsg, BaseChatMessage msg, int type,
                                     boolean notify, boolean replace) {

        // Only MSG_RECALL does work here; oldMsg is the listed original and msg is the replacement
        // to show, and for any other type only the notify tail runs.
        switch (type) {
            case MSG_RECALL:
                boolean mIsPlay = false;
                // Same quote handling as the other recall path: each quote of the recalled id
                // becomes a recalled text quote and a playing quote sets mIsPlay.
                for (BaseChatMessage message : mChatMessagesList) {
                    SourceMessage sourceMsg = message.getSourceMessage();
                    if (sourceMsg != null && sourceMsg.getSourceMsgId() != null
                            && sourceMsg.getSourceMsgId().equals(msg.getMsgPacketId())) {
                        if (sourceMsg.getIsPlay() == 1) {
                            mIsPlay = true;
                        }
                        sourceMsg.setSourceMsgContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT);
                        sourceMsg.setRecallState(1);
                        onStateUpdate(message);
                    }
                }
                // Requires a non-null oldMsg; then playback stops if oldMsg is a playing audio,
                // any quote was playing, or oldMsg's own quote was playing.
                if (oldMsg != null && (((oldMsg instanceof ChatMessageAudio) && ((ChatMessageAudio) oldMsg).getIsPlay())
                        || mIsPlay
                        || (oldMsg.getSourceMessage() != null) && oldMsg.getSourceMessage().getSourceMsgId() != null
                        && oldMsg.getSourceMessage().getIsPlay() == 1)) {
                    onRecallVoice();
                }
                // replace true drops the original from the list, false puts msg in its place; an
                // original that is not loaded is left alone.
                int index = mChatMessagesList.indexOf(oldMsg);
                if (index >= 0) {
                    if (replace) {
                        mChatMessagesList.remove(index);
                    } else {
                        mChatMessagesList.set(index, msg);
                    }
                }
                // TextUtils.equals accepts a null id on either side.
                if (null != mSourceMessage
                        && TextUtils.equals(mSourceMessage.getSourceMsgId(), msg.getMsgPacketId())) {
                    mSourceMessage.setSourceMsgContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT);
                    mSourceMessage.setRecallState(1);
                    onReplyMsgUpdate(mSourceMessage);
                }
                // 通知管理器该消息已撤回
                PMChatBaseManager.getInstace().notificationRecall(msg.getMsgTo(), msg);
                break;
        }
        // With notify, listeners get a state and general update, the notice hook for notices, and
        // onMsgRecall for recalls.
        if (notify) {
            onStateUpdate(msg);
            onUpdate();
            if (msg instanceof ChatMessageNotice) {
                onCommandUpdate((ChatMessageNotice) msg);
            }
            if (type == MSG_RECALL) {
                onRecall(msg);
            }
        }
    }

    /**
     * 检测消息是否重复
     *
     * @param insertMsg
     * @return
     */
    private boolean checkDuplicate(BaseChatMessage insertMsg) {
        // Linear scan over the loaded list by packet id only; stored messages that are not loaded
        // are not checked.
        for (BaseChatMessage msg : mChatMessagesList) {
            if (msg.getMsgPacketId().equals(insertMsg.getMsgPacketId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from the newest entry back and returns the slot after the first message created
     * earlier: with times [100, 200, 300] and msg at 250 it returns 2; equal times go before the
     * existing message, and an empty list gives 0.
     */
    public int getPosForCurrentMsg(BaseChatMessage msg) {
        if (mChatMessagesList != null) {
            for (int i = mChatMessagesList.size() - 1; i > -1; i--) {
                long msgCST = mChatMessagesList.get(i).getMsgCreateCST();
                if (msgCST < msg.getMsgCreateCST()) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public String sendTextMessage(String msg, String privateJid, String currentName) {
        // Empty text returns "" without building a message.
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        ChatMessageText tm = new ChatMessageText();
        // The origin is filled before sending so the stamped message carries currentName.
        fillForwardMessage(tm, currentName);
        tm.setMsgContent(msg);
        tm.setPrivateJid(privateJid);
        return sendChatMessage(tm);
    }

    /**
     * 发送文本消息
     */
    public String sendTextMessage(String msg, String privateJid) {
        // privateJid is set as given, null included.
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        ChatMessageText tm = new ChatMessageText();
        tm.setMsgContent(msg);
        tm.setPrivateJid(privateJid);
        return sendChatMessage(tm);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public String sendTextMessage(String msg) {
        // Plain text with no private recipient.
        return sendTextMessage(msg, null);
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public String sendTextMessage(String msg, String privateJid, String topicId, String currentName) {
        // Empty text returns ""; topicId is only set when non-empty, so an empty one leaves the
        // default.
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        ChatMessageText tm = new ChatMessageText();
        tm.setMsgContent(msg);
        tm.setPrivateJid(privateJid);
        if (!TextUtils.isEmpty(topicId)) {
            tm.setTopicId(topicId);
        }
        fillForwardMessage(tm, currentName);
        return sendChatMessage(tm);
    }

    /**
     * 聊天消息集合
     */
    private ChatMessageList mChatMessagesList = new ChatMessageList();


    /**
     * The returned object is the live list, so later loads and events change what the caller
     * holds; the last page loads only when nothing is loaded yet.
     */
    public List<BaseChatMessage> loadChatMessage() {
        if (mChatMessagesList.size() == 0) {
            lastMessage();
        }
        return mChatMessagesList;
    }

    /**
     * first true forces a reload of the newest page and discards whatever was loaded.
     */
    public List<BaseChatMessage> loadChatMessage(boolean first) {
        if (mChatMessagesList.size() == 0 || first) {
            lastMessage();
        }
        return mChatMessagesList;
    }

    public void clearChatMessage() {
        // Only the memory list is cleared; stored messages stay.
        if (mChatMessagesList != null) {
            mChatMessagesList.clear();
        }
    }

    public void clearContact() {
        // Clears the cache; the next getContact for each user calls findContactToUserName again.
        if (mContactMap != null) {
            mContactMap.clear();
        }
    }

    /**
     * 取最后一页
     */
    protected void lastMessage() {
        boolean ret = false;
        // Expired limited messages are purged first so the page never shows them.
        deleteMessageOutTime();
        // For private and secret chats the limit notice is inserted once; the manager check
        // prevents a second copy on later loads.
        if ("private".equals(mChatType) || "secret".equals(mChatType)) {
            ret = mChatBaseManager.isExitNoticeMessageWithContent(mJID_Str); //已经插入
            if (!ret) {
                String noticeMsg = ChatUtil.getChatLimitNotify("限时消息在发出%1$s后将自动销毁");
                mChatBaseManager.insertNoticeSecretMessage(mJID_Str, noticeMsg);
            }
        }
        // The newest page is read with start 0 included, and the list is cleared only after the
        // read, then refilled with it.
        List<BaseChatMessage> l = getMessageList(mPageSize, 0L, true);
        mChatMessagesList.clear();
        mChatMessagesList.addAll(l);
    }

    /**
     * 根据消息id记载从某条消息开始,加载聊天记录
     *
     * @return
     */
    public List<BaseChatMessage> loadMessageById(int messageId) {
        // Negative ids return null; when the manager finds nothing the loaded list is kept and
        // returned as is.
        if (messageId < 0) {
            return null;
        }
        List<BaseChatMessage> msgLists = mChatBaseManager.getMessageListById(mJID_Str, messageId, true);
        if (msgLists != null && msgLists.size() > 0) {
            mChatMessagesList.clear();
            mChatMessagesList.addAll(msgLists);
        }
        return mChatMessagesList;
    }

    /**
     * Same contract as loadMessageById, keyed by create time instead of id.
     */
    public List<BaseChatMessage> loadMessageByCST(long messageId) {
        if (messageId < 0) {
            return null;
        }
        List<BaseChatMessage> msgLists = mChatBaseManager.getMessageListByCST(mJID_Str, messageId, true);
        if (msgLists != null && msgLists.size() > 0) {
            mChatMessagesList.clear();
            mChatMessagesList.addAll(msgLists);
        }
        return mChatMessagesList;
    }

    /**
     * 显示集合中的下一页(消息界面下滑)
     */
    public void next() {
        // An empty list loads the newest page; otherwise the page is read from the last loaded
        // message's create time with the boundary included and appended.
        int size = this.mChatMessagesList.size();
        if (size == 0) {
            lastMessage();
        } else {
            int index = size - 1;
            Long localNextMax = this.mChatMessagesList.get(index).getMsgCreateCST();
            List<BaseChatMessage> l = getMessageList(mPageSize, localNextMax, true);
            mChatMessagesList.addAll(l);
        }
        // Listeners are updated even when nothing new was found.
        onUpdate();
    }

    /**
     * 上一页(消息界面上滑)
     *
     * @return 当前集合是否有上一页
     */
    public boolean previous() {
        // Returns true for an initial load; otherwise true only if older messages were found.
        boolean prviousBool = true;
        if (mChatMessagesList.size() == 0) {
            lastMessage();
        } else {
            // Expired messages are purged before reading so the older page does not bring them
            // back.
            deleteMessageOutTime();
            // The oldest loaded create time is the bound, excluded; a time of 0 or less means no
            // earlier page and returns false without reading.
            Long localPageMin = this.mChatMessagesList.get(0).getMsgCreateCST();
            if (localPageMin > 0) {
                List<BaseChatMessage> l = getMessageList(mPageSize, localPageMin, false);
                prviousBool = l.size() > 0;
                // Older messages go to the front so the list stays oldest first.
                mChatMessagesList.addAll(0, l);
            } else {
                prviousBool = false;
            }
        }
        // onRefresh rather than onUpdate, so the UI can keep its scroll position after a prepend.
        onRefresh();
        return prviousBool;
    }

    /**
     * notify false only skips the tail; if msg is loaded, the replace still fires onStateUpdate
     * before storage is updated.
     */
    public void updateMessageAll(String sessionUsername, BaseChatMessage msg) {
        processingTheMessage(msg.getMsgPacketId(), msg, MSG_UPDATE_HASREAD, false);
        mChatBaseManager.updateMessageAll(sessionUsername, msg);
    }

    public void updateMessageForVoice(String sessionUsername, BaseChatMessage msg) {
        // Same order as updateMessageAll, but storage goes through the voice update.
        processingTheMessage(msg.getMsgPacketId(), msg, MSG_UPDATE_HASREAD, false);
        mChatBaseManager.updateMessageForVoice(sessionUsername, msg);
    }

    public void updateMessageForVoiceState(String sessionUsername, BaseChatMessage msg) {
        // notify true, so a notice also reaches onChatMessageNotice; the command tip is not hidden
        // since the type is not a receive.
        processingTheMessage(msg.getMsgPacketId(), msg, MSG_UPDATE_HASREAD, true);
        mChatBaseManager.updateMessageForVoice(sessionUsername, msg);
    }

    public String sendVideoMessage(String videoPath) {
        // A missing or non-file path returns "" before any size or duration is read.
        if (TextUtils.isEmpty(videoPath) || !FileUtil.isFile(videoPath)) {
            return "";
        }
        ChatMessageVideo video = new ChatMessageVideo();
        video.setmLocalPath(videoPath);
        video.setmTotalSize(FileKitUtil.getVideoSize(videoPath));
        video.setmTotalTime(FileKitUtil.getVideoDuration(videoPath));

        return sendChatMessage(video);
    }

    public void deleteMessage(BaseChatMessage msg, boolean isUpdateLastMsg) {
        // Uses the message's own session name rather than this session's JID, so the stored copy
        // is found where it was saved.
        String sessionUsername = msg.getChatSessionUsername();
        // The list removal and quote marking happen before any storage change.
        processingTheMessage(msg.getMsgPacketId(), msg, MSG_DELETE, true);
        // 先跟新回复原来回复的消息
        if (msg.getMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_IMAGE ||
                msg.getMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_TEXT ||
                msg.getMsgContentType() == BaseChatMessage.MsgContentType.CONTENT_TYPE_AUDIO) {
            mChatBaseManager.updateReplySourceMsg(sessionUsername, msg.getMsgPacketId());
        }
        mChatBaseManager.deleteChatMessage(sessionUsername, msg.getMsgPacketId());
        // 更新最后一条消息
        if (isUpdateLastMsg) {
            String lastPacketId = PMChatBaseManager.getInstace().getLastPacketId(sessionUsername);
            PMConversationManager.getInstance().updateConversation(sessionUsername, lastPacketId);
        }
    }

    /**
     * 获取一页集合
     *
     * @param pageSize
     * @param cst
     * @param included 是否包含开始时间点那个时刻开始取
     * @return
     */
    public List<BaseChatMessage> getMessageList(int pageSize, Long cst, boolean included) {
        // Reads from the manager under this session's JID and does not touch the loaded list.
        return mChatBaseManager.getMessageList(mJID_Str, pageSize, cst, included);
    }

    /**
     * 更新界面上所有已查看的消息状态
     *
     * @param messages
     * @return
     */
    public boolean updateMessageStateRead(List<BaseChatMessage> messages) {
        // Returns false without calling the manager when the list is null or empty; otherwise only
        // MSG_STATE_UNREAD ids are sent, which may be an empty list.
        boolean result = false;
        if (messages != null && messages.size() != 0) {
            List<String> listContainer = new ArrayList<String>();
            for (BaseChatMessage msg : messages) {
                if (BaseChatMessage.MsgState.MSG_STATE_UNREAD == msg.getMsgState()) {
                    listContainer.add(msg.getMsgPacketId());
                }
            }
            result = mChatBaseManager.updateMessageStateRead(mJID_Str, listContainer);
        }
        return result;
    }

    /**
     * 更新界面上所有已查看的消息状态
     *
     * @param messages
     * @return
     */
    public boolean updateMessageStateReadIncludeMe(List<BaseChatMessage> messages) {
        // Same steps and result as updateMessageStateRead.
        boolean result = false;
        if (messages != null && messages.size() != 0) {
            List<String> listContainer = new ArrayList<String>();
            for (BaseChatMessage msg : messages) {
                if (BaseChatMessage.MsgState.MSG_STATE_UNREAD == msg.getMsgState()) {
                    listContainer.add(msg.getMsgPacketId());
                }
            }
            result = mChatBaseManager.updateMessageStateRead(mJID_Str, listContainer);
        }
        return result;
    }

    public List<BaseChatMessage> searchChatMsg(String key) {
        // Searches through the manager under this session's JID and does not touch the loaded
        // list.
        return mChatBaseManager.searchChatMsg(mJID_Str, key);
    }

    /**
     * 消息状态监听
     */
    protected List<IChatSessionListener> mListeners = new ArrayList<IChatSessionListener>();

    /**
     * 添加监听
     *
     * @param l
     */
    public void addListener(IChatSessionListener l) {
        // No duplicate check: a listener added twice gets every callback twice and needs two
        // removeListener calls.
        mListeners.add(l);
    }

    /**
     * 移除监听
     *
     * @param l
     */
    public void removeListener(IChatSessionListener l) {
        mListeners.remove(l);
    }

    /**
     * 通知界面数据有变化
     */
    public void onUpdate() {
        // Iterates the live ArrayList, so a listener must not add or remove listeners during a
        // callback or the loop throws ConcurrentModificationException; null entries are skipped.
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onUpdate();
            }
        }
    }

    /**
     * 通知界面刷新
     */
    public void onRefresh() {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onRefresh();
            }
        }
    }

    /**
     * 消息状态改变
     *
     * @param msg
     */
    public void onStateUpdate(BaseChatMessage msg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onStateUpdate(msg);
            }
        }
    }

    /**
     * 本地发送消息
     *
     * @param msg
     */
    public void onSendUpdate(BaseChatMessage msg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onSendUpdate(msg);
            }
        }
    }

    /**
     * 接收到对方发过来消息
     *
     * @param msg
     */
    public void onReceiveUpdate(BaseChatMessage msg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onReceiveUpdate(msg);
            }
        }
    }

    /**
     * 删除index的消息
     *
     * @param index
     */
    public void onDeleteUpdate(int index) {
        // Used by removeMessageFromList with the position the message had before removal.
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onDeleteUpdate(index);
            }
        }
    }

    public void onDeleteUpdate(BaseChatMessage msg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onDeleteUpdate(msg);
            }
        }
    }

    /**
     * Carries both real notices and the synthetic expiry notice from deleteMessageOutTime.
     */
    private void onCommandUpdate(ChatMessageNotice msg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onChatMessageNotice(msg);
            }
        }
    }

    /**
     * Tells listeners to stop the voice message being played.
     */
    private void onRecallVoice() {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onRecallVoiceMsg();
            }
        }
    }

    /**
     * Fired only from the notify tail of the recall overload.
     */
    private void onRecall(BaseChatMessage msg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onMsgRecall(msg);
            }
        }
    }

    private void onCancelPopupView() {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onCancelPopupView();
            }
        }
    }

    private void onHidePublicCommandTipView() {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onHidePublicCommandTipView();
            }
        }
    }

    /**
     * Lets the reply bar show the deleted or recalled state of the pending quote.
     */
    private void onReplyMsgUpdate(SourceMessage sourceMsg) {
        for (IChatSessionListener l : mListeners) {
            if (l != null) {
                l.onReplyMsgUpdate(sourceMsg);
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param impPath
     * @return
     */
    public String sendImageMessage(String impPath) {
        // Empty input returns ""; an existing file is sent as a local path, anything else is
        // treated as a URL.
        if (TextUtils.isEmpty(impPath)) {
            return "";
        }
        ChatMessageImage image = new ChatMessageImage();
        if (FileUtil.isFile(impPath)) {
            image.setmLocalPath(impPath);
        } else {
            image.setmUrlPath(impPath);
        }
        return sendChatMessage(image);
    }

    /**
     * 发送图片消息
     *
     * @param impPath
     * @return
     */
    public String sendImageMessage(String impPath, String currentName) {
        // Same choice of path or URL, with the origin filled before sending.
        if (TextUtils.isEmpty(impPath)) {
            return "";
        }
        ChatMessageImage image = new ChatMessageImage();
        if (FileUtil.isFile(impPath)) {
            image.setmLocalPath(impPath);
        } else {
            image.setmUrlPath(impPath);
        }
        fillForwardMessage(image, currentName);
        return sendChatMessage(image);
    }

    /**
     * 发送图片消息
     *
     * @param impPath
     * @return
     */
    public String sendImageMessage(String impPath, boolean isOriginal, String topicId, String currentName) {
        if (TextUtils.isEmpty(impPath)) {
            return "";
        }
        ChatMessageImage image = new ChatMessageImage();
        // The original flag is set only for local files: "1" with the file length, "0" otherwise;
        // URLs carry no flag.
        if (FileUtil.isFile(impPath)) {
            image.setmLocalPath(impPath);
            if (isOriginal) {
                image.setOriginalSize(FileUtil.getFileLength(impPath));
                image.setOriginal("1");
            } else {
                image.setOriginal("0");
            }
        } else {
            image.setmUrlPath(impPath);
        }
        if (!TextUtils.isEmpty(topicId)) {
            image.setTopicId(topicId);
        }
        fillForwardMessage(image, currentName);
        return sendChatMessage(image);
    }

    public String sendLocationMessage(double longitude, double latitude, double zoomSize, String adressInfo) {
        // Delegates with no topic id.
        return sendLocationMessage(longitude, latitude, zoomSize, adressInfo, null);
    }

    /**
     * 发送位置消息
     */
    public String sendLocationMessage(double longitude, double latitude, double zoomSize, String adressInfo,
                                      String topicId) {
        // Any zero coordinate or zoom level, or an empty address, returns "", so an exact 0
        // latitude or longitude is rejected too.
        if (0 == longitude || 0 == latitude || 0 == zoomSize || TextUtils.isEmpty(adressInfo)) {
            return "";
        }
        ChatMessageLocation location = new ChatMessageLocation();
        location.setmLongitude(longitude);
        location.setmLatitude(latitude);
        location.setmAdressInfo(adressInfo);
        location.setmZoomSize(zoomSize);
        if (!TextUtils.isEmpty(topicId)) {
            location.setTopicId(topicId);
        }
        return sendChatMessage(location);
    }

    /**
     * 发送自定义菜单事件消息
     */
    public boolean sendMenueventMessage(String content) {
        // Empty content returns false; the event is never listed or stored here.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        ChatMessageMenuEvent menuEvent = new ChatMessageMenuEvent();
        menuEvent.setMsgContent(content);
        return sendChatMenuEvent(menuEvent);
    }

    /**
     * 将网址链接转为可转发分享的消息
     *
     * @param url
     * @param topicId
     * @return
     */
    public String sendUrlToForwardMessage(String url, String topicId) {
        // Builds a placeholder link message that is stored and listed but not sent;
        // sendForwardMessage sends it later.
        ChatMessageForwardSlink fs = new ChatMessageForwardSlink();
        fs.setUrl(url);
        fs.setUrlText(true);
        fs.setTitle("分享链接");
        fs.setAlbum(null);
        fs.setDesc("正在获取链接摘要，请稍候......");
        // Always a fresh id from the shared counter, as fillingChatMessage does with newId true.
        s_id++;
        String id = StringUtils.randomString(8) + "-" + String.valueOf(s_id);
        fs.setMsgPacketId(id);
        setIsLimitMessage(fs);
        fs.setMsgTo(mJID_Str);
        fs.setMsgFrom(PMDataManager.getInstance().getJid());
        fs.setMsgProto(BaseChatMessage.MsgProto.PROTO_SEND);
        fs.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SENDING);
        long timeKey = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(),
                "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L);
        fs.setMsgCreateCST(System.currentTimeMillis() + timeKey);
        fs.setMsgReadCST(System.currentTimeMillis() + timeKey);

        // The member id is set only for group or meeting messages, unlike fillingChatMessage,
        // which always sets it.
        if (fs.isGroupChat() || fs.isMeetingChat()) {
            fs.setMsgMemberId(fs.getMsgFrom());
        }
        if (!TextUtils.isEmpty(topicId)) {
            fs.setTopicId(topicId);
        }
        mChatBaseManager.insertMessage(fs);
        mChatMessagesList.add(fs);
        onSendUpdate(fs);
        // The id is returned so the caller can find the message when the summary is ready;
        // mSendingMap is not updated.
        return id;
    }

    /**
     * 发送转发分享消息
     */
    public boolean sendForwardMessage(ChatMessageForwardSlink msg, boolean isSend) {
        // Writes first, then updates the listed copy; with isSend it is recorded and sent to the
        // server with no filling or duplicate check. Always returns true.
        mChatBaseManager.insertOrUpdateMessage(mJID_Str, msg);
        mChatMessagesList.update(msg);
        if (isSend) {
            mSendingMap.put(msg.getMsgPacketId(), msg);
            mChatBaseManager.sendChatMessageToServers(msg);
        }
        return true;
    }

    /**
     * 发送贴图消息
     */
    public String sendTieTuMessage(String name, String url, String topicId) {
        // Sent through the standard path; topicId is set as given, null included.
        ChatMessageTietu msg = new ChatMessageTietu();
        msg.setGifName(name);
        msg.setUrl(url);
        msg.setTopicId(topicId);
        return sendChatMessage(msg);
    }


    public void deleteMessageOutTime() {
        // Only private and secret chats expire messages; this uses mChatType.equals, so the chat
        // type must be non-null here.
        if (mChatType.equals("private") || mChatType.equals("secret")) {
            int count = mChatBaseManager.deleteMessageOutTime(mJID_Str);
            // The count of purged messages is sent to listeners as a notice that is neither stored
            // nor listed.
            if (count > 0) { //有消息过期
                ChatMessageNotice msg = new ChatMessageNotice();
                msg.setmCommand("DELETE_INVALID_MESSAHE");
                msg.setMsgContent(String.valueOf(count));
                onCommandUpdate(msg);
            }
        }
    }

    public boolean inserLimittNotice() {
        // The notify text is stored through the manager and its result is returned.
        String chatType = ChatUtil.getChatLimitNotify("%1$s前的聊天内容已销毁");
        return mChatBaseManager.insertNoticeSecretMessage(mJID_Str, chatType);
    }

    /**
     * 限时或阅后即焚聊天消息设置字段(是否是限时消息，是否为阅后即焚)
     */
    private void setIsLimitMessage(BaseChatMessage msg) {
        // "1" marks a limited message for secret and private chats; every other type, null
        // included, gets "0".
        if ("secret".equals(mChatType) || "private".equals(mChatType)) {
            msg.setChatMsgType("1");
        } else { //默认为0
            msg.setChatMsgType("0");
        }
    }

    public ChatMessageList getChatMessagesList() {
        // Returns the live list, not a copy.
        return mChatMessagesList;
    }

    public void setChatMessagesList(ChatMessageList mChatMessagesList) {
        // Replaces the list object used by every method here; anyone holding the old list no
        // longer sees updates.
        this.mChatMessagesList = mChatMessagesList;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    /**
     * 更新阅后即焚消息状态
     */
    public void updateMessageEffectsState(String sessionUserName, List<BaseChatMessage> messageList) {
        // Every given message's id is sent, whatever its state.
        List<String> packetIDs = new ArrayList<String>();
        for (BaseChatMessage msg : messageList) {
            packetIDs.add(msg.getMsgPacketId());
        }
        mChatBaseManager.updateMessageEffectsState(sessionUserName, packetIDs);
    }

    /**
     * 发送缓存在内存中的音频消息(只在内存中存储)
     *
     * @param msg
     * @param recordState //录音完成以后语音界面的状态
     * @return
     */
    public boolean sendAudioMessageInMemory(BaseChatMessage msg, int recordState) {
        // The cast fails with ClassCastException for non-audio input; a fresh id is always made
        // and the message is only listed and announced, with no timestamps, limit flag or storage.
        ChatMessageAudio audioMsg = (ChatMessageAudio) msg;
        s_id++;
        String id = StringUtils.randomString(8) + "-" + String.valueOf(s_id);
        audioMsg.setMsgPacketId(id);
        audioMsg.setMsgTo(mJID_Str);
        audioMsg.setMsgFrom(PMDataManager.getInstance().getJid());
        audioMsg.setMsgProto(BaseChatMessage.MsgProto.PROTO_SEND);
        audioMsg.setMsgMemberId(PMDataManager.getInstance().getJid());
        audioMsg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SEND_SUCCESSFUL);
        audioMsg.setmRecordState(recordState);
        mChatMessagesList.add(audioMsg);
        onSendUpdate(audioMsg);
        return true;
    }

    /**
     * 发送音频消息
     *
     * @param audioMsg
     * @param isInit  true 发送到服务器, false 只存储到数据库
     * @return
     */
    public String sendAudioMessage(ChatMessageAudio audioMsg, boolean isInit) {
        return sendAudioMessage(audioMsg, isInit, null, null);
    }

    /**
     * 发送音频消息
     *
     * @param audioMsg
     * @param isInit  true 发送到服务器, false 只存储到数据库
     * @return
     */
    public String sendAudioMessage(ChatMessageAudio audioMsg, boolean isInit, String currentName, String topicId) {
        // Filling keeps an existing id, so repeat calls for the same recording update one message
        // rather than adding new ones.
        fillingChatMessage(audioMsg);
        fillForwardMessage(audioMsg, currentName);
        // Set after filling so the message is always marked as sending.
        audioMsg.setMsgState(BaseChatMessage.MsgState.MSG_STATE_SENDING);
        setIsLimitMessage(audioMsg);
        if (mSourceMessage != null) {
            audioMsg.setSourceMessage(mSourceMessage);
            mSourceMessage = null;
            mChatMessagesList.add(audioMsg);
            onSendUpdate(audioMsg);
        } else {
            // The existing entry is updated in place; if the recording is not loaded yet it is
            // appended.
            boolean ret = mChatMessagesList.update(audioMsg); //更新会话列表中的内容
            if (!ret) {//更新失败
                mChatMessagesList.add(audioMsg);
            }
            onStateUpdate(audioMsg);
            onUpdate();
        }
        if (!TextUtils.isEmpty(topicId)) {
            audioMsg.setTopicId(topicId);
        }

        // isInit true hands it to the manager to send; false only stores or updates it under its
        // own session name.
        if (isInit) {
            mChatBaseManager.sendChatMessage(audioMsg);
        } else {
            mChatBaseManager.insertOrUpdateMessage(audioMsg.getChatSessionUsername(), audioMsg);
        }
        return audioMsg.getMsgPacketId();
    }

    /**
     * 发送长语音消息
     *
     * @param audioMsg
     * @param isInit  true 发送到服务器, false 只存储到数据库
     * @return
     */
    public String sendLongAudioMessage(ChatMessageAudio audioMsg, boolean isInit, String currentName, String topicId) {
        // Filling keeps any existing id; unlike sendAudioMessage the state is not forced and the
        // message is always appended, so repeated calls list it again.
        fillingChatMessage(audioMsg);
        fillForwardMessage(audioMsg, currentName);
        if (!TextUtils.isEmpty(topicId)) {
            audioMsg.setTopicId(topicId);
        }

        mChatMessagesList.add(audioMsg);
        onSendUpdate(audioMsg);

        if (isInit) {
            mChatBaseManager.sendChatMessage(audioMsg);
        } else {
            mChatBaseManager.insertOrUpdateMessage(audioMsg.getChatSessionUsername(), audioMsg);
        }
        return audioMsg.getMsgPacketId();
    }

    public boolean removeMessageFromList(BaseChatMessage msg) {
        // A message that is not loaded is ignored; the method returns true either way and never
        // touches storage.
        int pos = mChatMessagesList.indexOf(msg);
        if (pos >= 0) {
            mChatMessagesList.remove(pos);
            onDeleteUpdate(pos);
            onUpdate();
        }
        return true;
    }

    public boolean isNeedReload() {
        return isNeedReload;
    }

    public void setNeedReload(boolean isNeedReload) {
        this.isNeedReload = isNeedReload;
    }

    public void cancleUploadOrDownload(BaseChatMessage msg) {
        // The transfer request is cancelled by packet id, the upload flag set to -1 and the state
        // code 4 stored before updateMessage persists and announces it.
        HttpUploadOrDownload.cancleRquest(msg.getMsgPacketId());
        msg.setIsUpload(-1);
        msg.setMsgState(4);
        updateMessage(msg);
    }

    public String sendExtendMessage(String content) {
        // Empty content returns null, not the "" used by the other send helpers.
        return TextUtils.isEmpty(content) ? null : sendChatMessage(new ChatMessageExtend(content));
    }
}
