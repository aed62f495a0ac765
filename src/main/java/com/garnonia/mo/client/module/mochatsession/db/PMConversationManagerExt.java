/*
 * Reads the stored conversations and turns them into the forms its callers use:
 * ChatConversationExt for the full and forward lists, and UiSession rows for the session tab. Each
 * public method re-queries the conversation table, so results reflect the database at call time.
 * toExt adds a group lookup for group chats and a last-message query per conversation. getSessions
 * appends the subscription and to-do rows, then sorts everything by UiSession's own ordering.
 */
package com.garnonia.mo.client.module.mochatsession.db;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.util.DateFormatManager;
import com.garnonia.mo.client.module.mochatsession.bean.ChatConversationExt;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.garnonia.mo.client.module.momycenter.util.TodoListUiSessionUtil;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话列表: the conversations of the session tab, the message search and the forward and share
 * pickers, with what each needs beyond the conversation row.
 */
public class PMConversationManagerExt {

    /**
     * One shared instance created at class load; it keeps no fields, so each call works only on
     * fresh queries.
     */
    private static final PMConversationManagerExt INSTANCE = new PMConversationManagerExt();

    public static PMConversationManagerExt getInstance() {
        return INSTANCE;
    }

    /**
     * Makes a new DAO on the default database helper for each call; the list order is the DAO's.
     */
    private List<ChatConversation> queryConversations() {
        return new ConversationDao(PMDataManager.defaultDbHelper()).getNewAllConversation();
    }

    /**
     * Fills the extras for one conversation; its jid is stored as the result's username.
     */
    private ChatConversationExt toExt(Context context, long accountId, ChatConversation conversation) {
        String jid = conversation.getmUsername();
        String limitTime = null;
        // Only group and secret group chats are looked up as ImGroup. The time-limit flag stays
        // null for other types and when no group is found.
        if ("room".equals(conversation.getmConversationType()) || "secret".equals(conversation.getmConversationType())) {
            ImGroup group = ImGroup.restoreForwardWithJid(context, accountId, jid, false);
            limitTime = group == null ? null : group.getIsLimittime();
        }
        // One message-table query per conversation, so the cost grows with the list length.
        int lastMessId = new ChatMessgeDao(PMDataManager.defaultDbHelper(), jid).getLastMesssageId();
        return new ChatConversationExt(conversation, jid, limitTime, lastMessId, conversation.isStick());
    }

    /**
     * Every conversation of the user, newest first.
     */
    public List<ChatConversationExt> getAllConversation(Context context, String username) {
        List<ChatConversationExt> result = new ArrayList<ChatConversationExt>();
        for (ChatConversation conversation : queryConversations()) {
            result.add(toExt(context, 1, conversation));
        }
        return result;
    }

    /**
     * The conversations a message can be forwarded to: one-to-one and private chats, and with
     * withGroups also group and secret group chats. Public accounts and notices are left out.
     */
    public List<ChatConversationExt> getAllForwardConversation(Context context, long accountId, boolean withGroups) {
        List<ChatConversationExt> result = new ArrayList<ChatConversationExt>();
        for (ChatConversation conversation : queryConversations()) {
            String type = conversation.getmConversationType();
            boolean single = "friends".equals(type) || "private".equals(type);
            boolean group = "room".equals(type) || "secret".equals(type);
            // Example: a public-account conversation fails both tests and is skipped. A room
            // passes only when withGroups is true.
            if (single || (withGroups && group)) {
                result.add(toExt(context, accountId, conversation));
            }
        }
        return result;
    }

    /**
     * The rows of the session tab: every conversation, the subscription folder and the to-do
     * session, topped ones first, then newest first.
     */
    public List<UiSession> getSessions(Context context) {
        List<UiSession> sessions = new ArrayList<UiSession>();
        for (ChatConversation conversation : queryConversations()) {
            sessions.add(toUiSession(context, conversation));
        }
        // Extra rows are added only when present. The to-do row also needs a positive timestamp,
        // so a to-do session without a time takes no slot.
        UiSession subscription = SubscriptionUiSessionUtil.getInstance().getLastSubscription(context);
        if (subscription != null) {
            sessions.add(subscription);
        }
        UiSession todo = TodoListUiSessionUtil.getUiSession(context);
        if (todo != null && todo.timestamp > 0) {
            sessions.add(todo);
        }
        // Sorts by UiSession's natural order, which applies to the chat rows and the two extra
        // rows alike.
        Collections.sort(sessions);
        return sessions;
    }

    /**
     * Package-private. Copies one conversation into a chat row; later fields rely on ones set
     * earlier, such as chatType and lastMsg.
     */
    UiSession toUiSession(Context context, ChatConversation conversation) {
        UiSession session = new UiSession();
        session.msgType = UiSession.MSG_TYPE_CHAT;
        session.jid = conversation.getmUsername();
        session.name = conversation.getmNickname();
        session.headUrl = conversation.getmUserHeadImg();
        session.ownId = conversation.getOwnId();
        session.chatType = conversation.getmConversationType();
        session.groupType = conversation.getGroupType();
        // A room whose group type is "5" is shown and opened as a secret chat and gets the group
        // default avatar below.
        if ("room".equals(session.chatType) && "5".equals(session.groupType)) {
            session.chatType = "secret";
        }
        // A chat counts as muted when new-message notification is off; SessionFragment leaves
        // muted chats out of the tab's unread total.
        session.isDisturb = !conversation.isNewMsgNotify();
        if ("room".equals(session.chatType) || "secret".equals(session.chatType)) {
            session.headResId = R.drawable.photo_default_group;
        } else if ("private".equals(session.chatType)) {
            session.headResId = R.drawable.photo_default_private_chat;
        } else if ("public".equals(session.chatType)) {
            session.headResId = R.drawable.public_account_default_icon;
        } else {
            session.headResId = R.drawable.ic_contact_head_default;
        }
        // A zero time means no message yet, so uiTime stays empty instead of formatting zero.
        session.timestamp = conversation.getmLastMsgTime();
        session.uiTime = session.timestamp > 0
                ? DateFormatManager.Factory.create(DateFormatManager.Model.ChatList).format(session.timestamp) : "";
        // the setting's text is left empty by each new message: the stored last message is shown then
        session.lastMsg = TextUtils.isEmpty(conversation.getmLastMessage()) && conversation.getmCmessage() != null
                ? conversation.getmCmessage().getShowContent() : conversation.getmLastMessage();
        // The draft and the other fields are set before updateShowContent, which receives the
        // whole session.
        session.mDraftContent = conversation.getmDraftContent();
        session.isPrivateLetter = !TextUtils.isEmpty(conversation.getmPrivateLetterJid());
        // Send state is set only for an outgoing last message; incoming ones keep the field's
        // default.
        if (conversation.getmCmessage() != null && conversation.getmCmessage().isSendMessage()) {
            session.sendState = conversation.getmCmessage().getMsgState();
        }
        // plain text: the draft or @ mark and the last message
        session.content = SubscriptionUiSessionUtil.getInstance().updateShowContent(context, session,
                session.lastMsg == null ? "" : session.lastMsg);
        // Example: 150 unread gives unReadTotalCount 150, label "99+" and a shown badge. Zero
        // gives "0" with the badge hidden.
        int unread = conversation.getmUnreadCount();
        session.unReadTotalCount = unread;
        session.unreadCount = unread > 99 ? "99+" : String.valueOf(unread);
        session.showUnread = unread > 0;
        session.lastToppedTime = conversation.getStickTime();
        session.topped = conversation.isStick();
        // The side-slip action offers the opposite of the current state, so topped rows get the
        // cancel-top text.
        session.topTextResId = session.topped ? R.string.im_session_sides_item_top_cancel : R.string.im_session_sides_item_top;
        return session;
    }
}
