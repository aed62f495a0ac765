package com.garnonia.mo.client.module.mochatsession.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.DateFormatManager;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.SubscriptionDao;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SubscriptionUiSessionUtil.java
 * @Description: 【订阅号及PA信使订阅号】帮助类
 */
public class SubscriptionUiSessionUtil {
    public static final String SUBSCRIBE_SYS_NAME = "paspb";


    private static class SubscriptionUtilInstance {
        private static SubscriptionUiSessionUtil INSTANCE;
    }

    public static SubscriptionUiSessionUtil getInstance() {
        if (SubscriptionUtilInstance.INSTANCE == null) {
            SubscriptionUtilInstance.INSTANCE = new SubscriptionUiSessionUtil();
        }
        return SubscriptionUtilInstance.INSTANCE;
    }

    /**
     * 获取最新一条【订阅号/PA信使】
     *
     * @param context 上下文
     * @return
     */
    public UiSession getLastSubscription(Context context) {
        List<ChatConversation> subscriptionList = null;
        UiSession session = null;
        SubscriptionDao subscribeDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
        // 依照isShowUiSession来获取订阅号会话
        // isShowUiSession true 在当前订阅列表 false 不在当前订阅列表
        subscriptionList = subscribeDao.getAllSubscriptions(false, true);
        BaseChatMessage chatMessage = null;
        // 若MODB有订阅号会话
        if (subscriptionList != null && subscriptionList.size() > 0) {
            try {
                ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper());
                List<BaseChatMessage> baseMessages = chatMessgeDao.batchQueryChatInfoForSubscribePublicAccount(subscriptionList, true);
                // 获取最新一条发生时间 --> 最后一条消息在哪个订阅号内
                if (baseMessages != null && baseMessages.size() > 0) {
                    for (BaseChatMessage baseMsg : baseMessages) {
                        // Keeps the message with the largest getMsgCreateCST. On a tie, the
                        // earlier one in the list wins because of the >= comparison.
                        chatMessage = chatMessage == null ? baseMsg :
                                (chatMessage.getMsgCreateCST() >= baseMsg.getMsgCreateCST() ? chatMessage : baseMsg);
                    }
                }
                ChatConversation lastChatConversation = null;
                // 有最新消息时，找到该消息所在的conversation
                if (chatMessage != null) {
                    for (ChatConversation chatConversation : subscriptionList) {
                        // Matches the conversation by its last packet id. If no conversation
                        // matches, lastChatConversation stays null, and the method falls through
                        // to the summary built from the same list further down.
                        if (chatMessage.getMsgPacketId().equals(chatConversation.getmLastPacketId())) {
                            lastChatConversation = chatConversation;
                            break;
                        }
                    }
                } else {
                    // 若session中的最新一条消息为空，找到最新一条conversation
                    long curLastTime = 0;
                    // Scanning starts from 0, so a conversation whose last message time is 0 or
                    // negative is never picked. If every time is non-positive, no conversation is
                    // chosen.
                    for (ChatConversation conversation : subscriptionList) {
                        if (curLastTime < conversation.getmLastMsgTime()) {
                            curLastTime = conversation.getmLastMsgTime();
                            lastChatConversation = conversation;
                        }
                    }
                }
                if (lastChatConversation != null) {
                    lastChatConversation.setmConversationType("subscription");
                    // Order matters here. updateLastContent reads session.name (the nickname) to
                    // build "nickname:message" and then replaces name with the generic
                    // subscription title.
                    session = setUiSessionData(context, lastChatConversation, chatMessage, 1, R.drawable.ic_subscription);
                    session = updateLastContent(context, session, true);
                    // 添加订阅号是小红点
                    boolean isRedpoint = (boolean) SharedPreferencesUtil.getValue(AppGlobal.getInstance()
                                    .getApplicationContext(),
                            "name_public_account_session_red",
                            PMDataManager.getInstance().getUsername() + "key_public_account_session_red",
                            false);
                    // This overrides the value derived from the unread count. The main-page red
                    // dot comes only from the per-user preference flag, which defaults to false.
                    session.showUnread = isRedpoint;
                    return session;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // The second query runs only when the first one returned nothing. A non-empty first list
        // with no matched conversation is reused as is.
        if (subscriptionList == null || subscriptionList.size() == 0) {
            // 依照isShowUiSession来获取订阅号会话
            // isShowUiSession true 在当前订阅列表 false 不在当前订阅列表
            subscriptionList = subscribeDao.getAllSubscriptions(true, false);
        }
        // 若MODB中无订阅号会话但有订阅号
        if (subscriptionList != null && subscriptionList.size() != 0) {
            // This is the largest last-message time among the listed subscriptions. It stays 0
            // when none has a positive time, which leaves uiTime empty.
            long curLastTime = 0;
            for (ChatConversation conversation : subscriptionList) {
                if (curLastTime < conversation.getmLastMsgTime()) {
                    curLastTime = conversation.getmLastMsgTime();
                }
            }
            session = setEmptyUiSessionData(context, 1, R.drawable.ic_subscription);
            // setEmptyUiSessionData sets timestamp to 0, so the real time must be assigned after
            // it.
            session.timestamp = curLastTime;
            if (curLastTime > 0) {
                session.uiTime = DateFormatManager.Factory.create(DateFormatManager.Model.ChatList).format(curLastTime);
            } else {
                session.uiTime = "";
            }
        }
        // This is null when neither query returned any subscription.
        return session;
    }

    /**
     * 设置空MODB-订阅号UiSession
     *
     * @param context       上下文
     * @param msgType       主页会话列表类型，订阅号为1
     * @param headIconResId 头像图标地址
     * @return
     */
    private UiSession setEmptyUiSessionData(Context context, int msgType, int headIconResId) {
        UiSession session = new UiSession();
        session.states = 1;
        // 最后一条消息
        session.lastMsg = null;
        // 聊天类型
        session.chatType = "subscription";
        // 用户jid
        session.jid = "";
        // 昵称
        session.name = context.getString(R.string.public_account_subscribe);
        // 最后一条消息显示内容
        session.content = "";
        // 头像
        session.headUrl = null;
        // 时间戳
        session.timestamp = 0;
        // 时间
        session.uiTime = "";
        session.isPrivateLetter = false;
        // 主页会话列表类型  1为订阅号
        session.msgType = msgType;
        // 头像Drawable
        session.headResId = headIconResId;
        session.unReadTotalCount = 0;
        // 未读消息条数
        session.unreadCount = String.valueOf(0);
        session.showUnread = false;

        session.systemName = SUBSCRIBE_SYS_NAME;
        // Pinning is looked up by the shared system name, not by account. Every subscription entry
        // therefore shares one pinned state.
        long stickTime = PMConversationManager.getInstance().getStickTime(SUBSCRIBE_SYS_NAME);
        session.lastToppedTime = stickTime;
        session.topped = stickTime > 0;
        // While pinned, the side action shows the unpin text; otherwise it shows the pin text.
        session.topTextResId = session.topped ? R.string.im_session_sides_item_top_cancel : R.string.im_session_sides_item_top;
        session.mDraftContent = null;

        return session;
    }
    /**
     * 获取订阅号会话对象
     * @param context
     * @param chatConversation
     * @param chatMessage
     * @param msgType
     * @return
     */
    private UiSession setUiSessionData(Context context, ChatConversation chatConversation, BaseChatMessage chatMessage, int msgType, int headIconResId) {
        UiSession session = new UiSession();
        String showContent = chatConversation.getmLastMessage();//原始显示内容
        long msgTime = chatConversation.getmLastMsgTime();
        session.states = 1;//初始化消息发送状态为1
        if (chatMessage != null) {
            showContent = chatMessage.getShowContent();
            msgTime = chatMessage.getMsgCreateCST();
            // A message without a positive creation time falls back to the conversation's last
            // message time.
            if (msgTime <= 0) {
                msgTime = chatConversation.getmLastMsgTime();
            }
            // 设置是否显示红点
            if (chatMessage instanceof ChatMessageAudio && chatMessage.isReceiveMessage()) {
                // Only received audio can set states to 0, when its upload flag is not 4. Every
                // other message keeps states at 1.
                if (chatMessage.getIsUpload() != 4) {
                    session.states = 0;
                } else {
                    session.states = 1;
                }
            }
            if (chatMessage.isSendMessage()) {
                session.sendState = chatMessage.getMsgState();
            }
        }
        // 最后一条消息
        session.lastMsg = showContent;
        // 聊天类型
        session.chatType = "subscription";
        // 用户jid
        session.jid = chatConversation.getmUsername();
        // 昵称
        session.name = chatConversation.getmNickname();
        // 消息内容
        if (!TextUtils.isEmpty(showContent)) {
            // When the text is empty, content is left unassigned here.
            session.content = showContent;
        }
        // 头像
        session.headUrl = chatConversation.getmUserHeadImg();
        // 时间戳
        session.timestamp = msgTime;
        if (msgTime > 0) {
            session.uiTime = DateFormatManager.Factory.create(DateFormatManager.Model.ChatList).format(msgTime);
        } else {
            session.uiTime = "";
        }
        // 是否是私信
        session.isPrivateLetter = !TextUtils.isEmpty(chatConversation.getmPrivateLetterJid());
        session.msgType = msgType;
        session.headResId = headIconResId;
        // 该会话未读消息条数
        session.unReadTotalCount = chatConversation.getmUnreadCount();
        //mUnreadCount大于99时显示99+
        session.unreadCount = String.valueOf(chatConversation.getmUnreadCount() > 99 ? "99+" : chatConversation.getmUnreadCount());
        // The full count is kept in unReadTotalCount.
        session.showUnread = chatConversation.getmUnreadCount() > 0;
        session.systemName = SUBSCRIBE_SYS_NAME;
        long stickTime = PMConversationManager.getInstance().getStickTime(SUBSCRIBE_SYS_NAME);
        session.lastToppedTime = stickTime;
        session.topped = stickTime > 0;
        session.topTextResId = session.topped ? R.string.im_session_sides_item_top_cancel : R.string.im_session_sides_item_top;
        session.mDraftContent = chatConversation.getmDraftContent();
        return session;
    }
    /**
     * 更新订阅号/PA信使最后一条消息内容展示
     *
     * @param context    上下文
     * @param session    lastSubscription
     * @param isMainPage 主页会话
     * @return
     */
    private UiSession updateLastContent(Context context, UiSession session,boolean isMainPage) {
        String lastContent;
        // Only a raw "<message to" payload gets the "not supported" text. Every other message
        // passes its own text, or an empty string when there is none.
        if (TextUtils.isEmpty(session.lastMsg) || !session.lastMsg.startsWith("<message to")) {
            lastContent = TextUtils.isEmpty(session.lastMsg) ? "" : session.lastMsg;
        } else {
            lastContent = context.getString(R.string.not_support_this_message_type);
        }
        String content;
        if (!isMainPage) {//侧滑列表
            content = updateShowContent(context, session, lastContent);
            int unreadCount = session.unReadTotalCount;
            // The unread-count prefix is added only when the formatted content is plain text and
            // the count is positive.
            if (!session.isHtmlContent && unreadCount > 0) {
                String countTvStr = String.format(context.getString(R.string.text_unread_count_subscription), unreadCount, lastContent);
                content = countTvStr;
            }
        } else {//会话主页
            if(!TextUtils.isEmpty(session.lastMsg)){
                // For example, nickname "News" and message "hi" give "News:hi". An empty message
                // gives "News:".
                content = session.name + ":" + session.lastMsg;
            }else{
                content = session.name + ":";
            }
            // The name is replaced only after it has been used in the content above.
            session.name = context.getString(R.string.public_account_subscribe);
        }
        session.systemName = SUBSCRIBE_SYS_NAME;
        session.content = content;
        return session;
    }
    public String updateShowContent(Context context, UiSession session, String lastContent) {
        String content = lastContent;
        session.isHtmlContent = false;//表示是否是html的content，true、false
        if (session.isPrivateLetter) {
            content = "<font color='" + "#FF3F00" + "' size='" + 14 + "'>"
                    + context.getString(R.string.im_aite_me) + "</font>"
                    + lastContent;
            session.isHtmlContent = true;
        } else if (!TextUtils.isEmpty(session.mDraftContent)) {
            String json = session.mDraftContent;
            // A draft holding a mention ("@[" plus ";") is cut at the last '@'. For example, "hi
            // @[a];" becomes "hi ". The contains check guarantees that an '@' exists.
            if (json.contains("@[") && json.contains(";")) {
                json = json.substring(0, json.lastIndexOf('@'));
            }
            content = "<font color='" + "#FF3F00" + "' size='" + 14 + "'>"
                    + context.getString(R.string.chat_record_draft) + "</font>"
                    + json;
            session.isHtmlContent = true;
        }
        boolean conteationDraft = false;
        if (content != null) {
            // A draft is recognised by the draft label appearing in the content. A draft must not
            // get the unread styling below.
            conteationDraft = content.contains(context.getString(R.string.chat_record_draft));
        }
        if (session.states == 0 && !conteationDraft) {
            // Text up to and including the last ':' stays plain, and the rest is styled. For
            // example, "Ann:hello" gives "Ann:" plus styled "hello". Without a colon, the whole
            // text is styled.
            int colonPosition = lastContent.lastIndexOf(':');
            if (session.isDisturb && ("private".equals(session.chatType) || "friends".equals(session.chatType))) {
                // For a muted private or friends chat, the split point is the character before the
                // bracketed marker. If the marker is absent, this gives -2, so nothing is split.
                colonPosition = lastContent.indexOf("[\u8bed\u97f3]") - 1;
            }
            StringBuilder contentStr = new StringBuilder();
            if (session.isPrivateLetter) {
                if (colonPosition > -1) {
                    contentStr.append("<font color='" + "#FF3F00" + "' size='" + 14 + "'>")
                            .append(context.getString(R.string.im_aite_me)).append("</font>")
                            .append(lastContent.substring(0, colonPosition + 1))
                            .append("<font color='" + "#FF3F00" + "' size='" + 15 + "'>")
                            .append(lastContent.substring(colonPosition + 1))
                            .append("</font>");
                    content = contentStr.toString();
                } else {
                    contentStr.append("<font color='" + "#FF3F00" + "' size='" + 14 + "'>")
                            .append(context.getString(R.string.im_aite_me)).append("</font>")
                            .append("<font color='" + "#FF3F00" + "' size='" + 15 + "'>")
                            .append(lastContent).append("</font>");
                    content = contentStr.toString();
                }
            } else {
                if (colonPosition > -1) {
                    contentStr.append(lastContent.substring(0, colonPosition + 1))
                            .append("<font color='" + "#FF3F00" + "' size='" + 15 + "'>")
                            .append(lastContent.substring(colonPosition + 1))
                            .append("</font>");
                    content = contentStr.toString();
                } else {
                    contentStr.append("<font color='" + "#FF3F00" + "' size='" + 15 + "'>")
                            .append(lastContent).append("</font>");
                    content = contentStr.toString();
                }
            }

            session.isHtmlContent = true;
        }

        // The count format uses lastContent rather than the built content. It applies only when no
        // markup branch ran.
        if (!session.isHtmlContent) {
            int unreadCount = session.unReadTotalCount;
            if (unreadCount > 0) {
                String countTvStr = String.format(context.getString(R.string.text_unread_count_subscription), unreadCount, lastContent);

                content = countTvStr;
            }
        }
        if (!TextUtils.isEmpty(content)) {
            // Html.fromHtml followed by toString() removes the font tags and decodes entities, so
            // the caller receives plain text.
            return Html.fromHtml(content).toString();
        }
        return content;
    }

    /**
     * @param contactsActivity 是否进入了通讯录界面
     * @return List<UiSession>
     * @Title: getAllSubscriptionsByType
     * @Description: 获取所有订阅号及第三方公众号
     */
    public List<UiSession> getAllSubscriptionsByType(Context context, boolean contactsActivity) {
        List<UiSession> list = new ArrayList<>();
        UiSession session;
        List<ChatConversation> subscriptionList = null;
        SubscriptionDao subscribeDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
        if (contactsActivity) {//通讯录
            // The contacts screen lists by subscription type. Elsewhere, session rows are used.
            subscriptionList = subscribeDao.getAllSubscriptions(false, true);//通讯录只显示按订阅类型
        } else {
            subscriptionList = subscribeDao.getAllSubscriptionsSession();
        }
        PALog.i("SubscriptionTest", "subscriptionList size:" + subscriptionList.size());
        if (subscriptionList == null || subscriptionList.size() <= 0) {
            return list;
        }
        try {
            ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper());
            List<BaseChatMessage> baseMessages = chatMessgeDao.batchQueryChatInfo(subscriptionList);

            for (ChatConversation chatConversation : subscriptionList) {
                if (chatConversation == null) {
                    continue;
                }
                //获取用户jid
                String jid = chatConversation.getmUsername();
                // Accounts flagged 1 (removed) are skipped.
                if (1 == queryPublicAccountRemoveFlag(jid)) {
                    continue;
                }
                session = new UiSession();
                String packetId = chatConversation.getmLastPacketId();
                String chatTableName = CommonUtils.getChatTableName(chatConversation.getmConversationType(), jid);
                BaseChatMessage chatMessage = null;
                // When no fetched message matches the last packet id, chatMessage stays null and
                // the row uses the conversation's own fields.
                for (BaseChatMessage baseMsg : baseMessages) {
                    if (baseMsg.getMsgPacketId().equals(chatConversation.getmLastPacketId())) {
                        chatMessage = baseMsg;
                        break;
                    }
                }
                // This mutates the conversation so that session.jid holds the chat table name
                // instead of the account jid.
                chatConversation.setmUsername(chatTableName);
                // Side-list rows use type 2 and the default head, while the main-page entry uses
                // type 1.
                session = setUiSessionData(context, chatConversation, chatMessage, 2, R.drawable.ic_contact_head_default);
                list.add(updateLastContent(context, session, false));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * @param jid
     * @return int
     * @Title: queryPublicAccountRemoveFlag
     * @Description: 查看订阅是否被移出
     */
    public int queryPublicAccountRemoveFlag(String jid) {
        // When the lookup throws, this returns 0, so the account is treated as not removed.
        int removeFlag = 0;
        try {
            SubscriptionDao subscribeDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
            removeFlag = subscribeDao.queryPublicAccountRemoveFlag(jid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removeFlag;
    }

    /**
     * @param jid
     * @return void
     * @Title: removeUnreadNumber
     * @Description: 去除未读提示
     */
    public void removeUnreadNumber(String jid) {
        try {
            SubscriptionDao subscriptionDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
            subscriptionDao.removeUnreadNum(jid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jid
     * @return void
     * @Title: removePublicAccount
     * @Description: 移除订阅号
     */
    public void removePublicAccount(String jid) {
        try {
            SubscriptionDao subscriptionDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
            subscriptionDao.removePublicAccount(jid, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jid
     * @return void
     * @Title: deletePublicAccount
     * @Description: 取消订阅
     */
    public void deletePublicAccount(String jid) {
        try {
            SubscriptionDao subscriptionDao = new SubscriptionDao(PMDataManager.defaultDbHelper());
            subscriptionDao.deleteSubscribePublicAccount(jid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
