package com.pingan.paimkit.module.conversation.manager;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.bean.MessageBean;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;
import com.pingan.paimkit.module.conversation.dao.SubscriptionDao;
import com.pingan.paimkit.module.conversation.listerner.IConversationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the conversation list: every chat message sent or received (command 1) updates its
 * conversation, app notices the one conversation "app_notice" (subscription accounts go to the subscription
 * table), and the listeners are told.
 */
public class PMConversationManager extends BaseManager {

    private static final String TAG = PMConversationManager.class.getSimpleName();

    /** User name of the conversation that gathers the app notices. */
    public static final String APP_NOTICE = "app_notice";

    private static volatile PMConversationManager sInstance;

    private final List<IConversationListener> mListeners = new CopyOnWriteArrayList<IConversationListener>();

    public PMConversationManager(IBaseProcessor processor) {
        super(processor);
    }

    public static PMConversationManager getInstance() {
        if (sInstance == null) {
            synchronized (PMConversationManager.class) {
                if (sInstance == null) {
                    sInstance = new PMConversationManager(new BaseProcessor());
                }
            }
        }
        return sInstance;
    }

    @Override
    protected void notifiMessage(MessageBean message) {
        if (!(message instanceof CommandMessage)) {
            return;
        }
        CommandMessage command = (CommandMessage) message;
        Object data = command.getData();
        switch (command.getCommandType()) {
            case 1:
                if (data instanceof ChatAppNotice) {
                    onAppNotice((ChatAppNotice) data, true);
                } else if (data instanceof BaseChatMessage) {
                    onChatMessage((BaseChatMessage) data, command.isSuccess());
                }
                break;
            case 4:
                onUpdate();
                break;
            case 6:
                onAppNotice(data instanceof ChatAppNotice ? (ChatAppNotice) data : null, false);
                break;
            default:
                break;
        }
    }

    private ConversationDao conversationDao() {
        return new ConversationDao(PMDataManager.defaultDbHelper());
    }

    private SubscriptionDao subscriptionDao() {
        return new SubscriptionDao(PMDataManager.defaultDbHelper());
    }

    /**
     * A message of a conversation: it becomes the last message unless the last one is newer, and a
     * received one adds to the unread count. Hidden messages and notices not stored leave the list as it is. Messages reach
     * it on pool threads at once: one at a time, so that no count is lost.
     */
    synchronized void onChatMessage(BaseChatMessage msg, boolean notify) {
        if (msg.getIsDisplay() == BaseChatMessage.MsgDisplay.DISPLAY_NO || (msg instanceof ChatMessageNotice
                && ((ChatMessageNotice) msg).getDbType() == ChatMessageNotice.NOT_TO_DB)) {
            return;
        }
        // 其他设备删除了会话 (SyncDelSessionProcessor): 删除参数所指的会话, 通知本身不成会话
        if (msg instanceof ChatMessageNotice && "ROMOVE_SESSION".equals(((ChatMessageNotice) msg).getmCommand())) {
            deleteConversation(((ChatMessageNotice) msg).getNoticeParam());
            return;
        }
        String jid = msg.getChatSessionJid();
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        try {
            boolean subscription = CommonUtils.isSubscription(jid);
            ChatConversation old = subscription ? null : conversationDao().getConversationByUsername(jid);
            int unread = subscription ? subscriptionDao().getUnreadCountByUsername(jid)
                    : old == null ? 0 : old.getmUnreadCount();
            ChatConversation conversation = new ChatConversation();
            conversation.setmUsername(jid);
            conversation.setmConversationType(CommonUtils.getChatType(jid, msg.isPrivate() ? "1" : "0"));
            BaseChatMessage last = old != null && old.getmCmessage() != null
                    && old.getmCmessage().getMsgCreateCST() > msg.getMsgCreateCST() ? old.getmCmessage() : msg;
            conversation.setmLastPacketId(last.getMsgPacketId());
            conversation.setmCmessage(last);
            conversation.setmLastMsgTime(last.getMsgCreateCST());
            conversation.setmUnreadCount(msg.isReceiveMessage() ? unread + 1 : unread);
            if (subscription) {
                subscriptionDao().insertOrUpdateSubscription(conversation, false);
            } else {
                conversationDao().insertOrUpdateConversation(conversation, false);
            }
        } catch (Exception e) {
            PALog.e(TAG, "onChatMessage " + e.getMessage());
        }
        if (notify) {
            onReceive(jid);
            if (msg.isTodoPublicChat()) {
                onTodoNotifyReceive();
            }
        }
    }

    /**
     * The app notices share one conversation: a new notice adds to its unread count, and after
     * notices were deleted (command 6) the latest one left is shown.
     */
    private void onAppNotice(ChatAppNotice notice, boolean isNew) {
        ChatConversation conversation = new ChatConversation();
        conversation.setmUsername(APP_NOTICE);
        conversation.setmConversationType(APP_NOTICE);
        if (notice != null) {
            conversation.setmLastPacketId(notice.getMsgPacketId());
            conversation.setmCmessage(notice);
            conversation.setmLastMsgTime(notice.getMsgCreateCST());
        }
        conversation.setmUnreadCount(conversationDao().getUnreadCountByUsername(APP_NOTICE) + (isNew ? 1 : 0));
        conversationDao().insertOrUpdateConversation(conversation, false);
        onReceive(APP_NOTICE);
    }

    public boolean insertOrUpdateConversation(ChatConversation conversation, String jid, boolean isPrivate) {
        if (conversation == null) {
            return false;
        }
        if (TextUtils.isEmpty(conversation.getmUsername())) {
            conversation.setmUsername(jid);
        }
        boolean result = CommonUtils.isSubscription(conversation.getmUsername())
                ? subscriptionDao().insertOrUpdateSubscription(conversation, isPrivate)
                : conversationDao().insertOrUpdateConversation(conversation, isPrivate);
        onUpdate();
        return result;
    }

    /**
     * After a message was deleted: the message with the given id becomes the last message.
     */
    public boolean updateConversation(String username, String lastPacketId) {
        BaseChatMessage message = TextUtils.isEmpty(lastPacketId) ? null
                : new BaseProcessing().getMessageByPacketId(username, lastPacketId);
        boolean result = conversationDao().updateLastMessage(username, lastPacketId, message);
        onUpdate();
        return result;
    }

    public boolean updateConversationLastMsg(String username, BaseChatMessage lastMsg) {
        if (lastMsg == null) {
            return false;
        }
        boolean result = conversationDao().updateLastMessage(username, lastMsg.getMsgPacketId(), lastMsg);
        onUpdate();
        return result;
    }

    /**
     * The chat has been read: its count goes, and the IM server is told (type-6 clear of the
     * socket), which sends the senders their read receipts.
     */
    public void clearUnreadCount(String username) {
        conversationDao().updateUnreadCountByUsername(username, 0);
        subscriptionDao().removeUnreadNum(username);
        onUpdate();
        ChatConversation conversation = conversationDao().getConversationByUsername(username);
        IMRemoteServiceRequest.getInstance().clearMessageUnread(username, PMDataManager.getInstance().getServerTime(),
                conversation == null ? null : conversation.getmConversationType());
    }

    public void deleteConversation(String username) {
        conversationDao().deleteConversationByUsername(username);
        onUpdate();
    }

    public void deletePrivateLetterJid(String username) {
        conversationDao().deletePrivateLetterJidByUsername(username);
    }

    /**
     * @return when the conversation was pinned, 0 when it is not
     */
    public long getStickTime(String username) {
        return new ChatSettingDao(PMDataManager.defaultDbHelper()).getChatPriorityTime(username);
    }

    public boolean setClearTime(String username, long clearTime) {
        return conversationDao().setClearTime(username, clearTime);
    }

    public void addListener(IConversationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(IConversationListener listener) {
        mListeners.remove(listener);
    }

    public void removeAllListener() {
        mListeners.clear();
    }

    public void onUpdate() {
        for (IConversationListener listener : mListeners) {
            listener.onUpdate();
        }
    }

    public void onReceive(String id) {
        for (IConversationListener listener : mListeners) {
            listener.onReceive(id);
        }
    }

    public void onTodoNotifyReceive() {
        for (IConversationListener listener : mListeners) {
            listener.onTodoNotifyReceive();
        }
    }
}
