/*
 * Decides how to alert the user to an incoming chat message, based on whether the app is in the
 * background, in the foreground with that sender's session open, or in the foreground without it.
 * In the background, a message that passes the global switch and either the per-chat mute setting
 * or an @-mention becomes a system notification of one of three kinds: an H5 link, an app notice,
 * or a chat summary. In the foreground with no open session, it only plays a sound and vibrates. A
 * synchronized list of Notice entries, one per bare user name and chat type, counts messages and
 * keeps the latest content and sender nick. getNotifyMessage fills that list before
 * sendnotification reads it back. Both hideNotification methods remove cache entries and cancel
 * the matching notifications.
 */
package com.garnonia.mo.client.module.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.module.mochat.activity.AppNoticeActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.Notice;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.ShockUtil;
import com.garnonia.mo.client.module.mochat.util.SoundUtil;
import com.garnonia.mo.client.module.mologin.accountlogin.SplashActivity;
import com.garnonia.mo.client.module.momycenter.util.NotificationUtils;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageUnknow;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageNotifyManager {

    /**
     * Log tag passed to PALog by the state handlers.
     */
    private static final String TAG = MessageNotifyManager.class.getSimpleName();
    /**
     * Lazily created single instance; built only through getInstance.
     */
    private static MessageNotifyManager mInstance;
    /**
     * Taken from the caller's application context in the constructor, so the long-lived singleton
     * keeps no reference to the passed-in context itself.
     */
    private Context mContext;
    /**
     * Created in the constructor, rebuilt by sendnotification if null, and reassigned on each call
     * to appNoticeNotification and h5MessageNotification.
     */
    private NotificationManagerCompat notificationManager;
    /**
     * Notification cache keyed by bare user name plus chat type. Single calls are synchronized by
     * the wrapper; the synchronized methods of this class serialize the longer read-then-update
     * sequences done on it.
     */
    private List<Notice> noticeList = Collections.synchronizedList(new ArrayList<Notice>());

    /**
     * Private so instances come only from getInstance.
     */
    private MessageNotifyManager(Context context) {
        mContext = context.getApplicationContext();
        notificationManager = NotificationManagerCompat.from(mContext);
    }

    /**
     * Double-checked locking creates the instance once. The context from the first call is the one
     * kept; context arguments on later calls are ignored.
     */
    public static MessageNotifyManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MessageNotifyManager.class) {
                if (mInstance == null) {
                    mInstance = new MessageNotifyManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns true unconditionally, so the gate in notify lets every non-null message through.
     */
    private boolean isNeedNotify() {
        return true;
    }

    /**
     * Cancels every notification posted through this manager, including the time-id app-notice and
     * H5 ones, and empties the cache so the next message from any session starts again at count 1.
     */
    public synchronized void hideNotification() {
        if (notificationManager != null)
            notificationManager.cancelAll();
        if (noticeList != null)
            noticeList.clear();
    }

    /**
     * 移除一个会话的通知: sessionName 为会话用户名, 私聊带 "private_" 前缀 (与 sendnotification 相同)
     */
    public synchronized void hideNotification(String sessionName) {
        // Example: "private_42" gives user name "42" and cancels id 85; plain "42" cancels id 84.
        boolean isPrivate = sessionName.startsWith("private_");
        String userName = isPrivate ? sessionName.substring("private_".length()) : sessionName;
        // Iterates over a copy so that removing from noticeList inside the loop does not throw
        // ConcurrentModificationException. Matching is by name only, so cache entries of every
        // chat type for that user are dropped.
        for (Notice notice : new ArrayList<Notice>(noticeList)) {
            if (userName.equals(notice.getName())) {
                noticeList.remove(notice);
            }
        }
        // Any chat type other than "private" gives the even id in getNotifyId, so passing ""
        // cancels the same slot that sendnotification used for a "friends" or "room" chat.
        notificationManager.cancel(getNotifyId(userName, isPrivate ? "private" : ""));
    }

    /**
     * Entry point for each incoming message. Null is ignored; otherwise the message goes to one of
     * the three state handlers.
     */
    public synchronized void notify(BaseChatMessage message) {
        if (message == null)
            return;
        if (!isNeedNotify()) {
            return;
        }
        // getState returns only the three NotifyState values, so exactly one branch runs.
        switch (getState(message)) {
            case NotifyState.APP_ON_BACKGROUND:
                notifyWhenOnBackground(message);
                break;
            case NotifyState.APP_ON_FOREGROUND_SESSION_OPENED:
                notifyWhenSessionOpened(message);
                break;
            case NotifyState.APP_ON_FOREGROUND_SESSION_CLOSED:
                notifyWhenSessionClosed(message);
                break;
        }
    }

    /**
     * 应用在后台时的通知处理
     *
     * @param message
     */
    private void notifyWhenOnBackground(BaseChatMessage message) {
        // When the global IM notify switch is off, nothing is posted and the cache is not touched.
        if (IMClientConfig.getInstance().getMsgNotifySwitch()) {
            // A mention of this user, or an all-member mention, gets through even when the chat is
            // muted.
            if (isNotifyInChatSettings(message) || isChatATMsg(message)) {
                // Besides building the text, this updates the Notice cache. sendnotification later
                // looks that entry up by name and type, so this must run first. It also runs
                // before the system-permission check, so the message is counted even when nothing
                // gets posted.
                String showText = getNotifyMessage(message);//获取信息简略
                String userName = message.getMsgFrom();
                String chatType = getChatType(message);
                // Sound and vibration are always on for background notifications.
                boolean sound = true;
                boolean vibrate = true;
                // Checked after the cache update; if the OS has blocked this app's notifications,
                // the method just returns.
                if (isSystemNotifyClosed()) {
                    // 需要系统通知， 系统通知已关闭
                    return;
                }
                //h5类通知
                if(message.isH5Message) {
                	h5MessageNotification(message, sound, vibrate);
				} else if(message instanceof ChatAppNotice){//应用消息通知
					appNoticeNotification(message, sound, vibrate);
				} else {
					// Chat messages share one slot per session, so each new message replaces that
					// session's earlier notification with the updated count text.
					sendnotification(userName, chatType, showText, false, sound, vibrate);
				}
            }
        }
    }

    /**
     * 应用在前台且聊天对话框打开时的通知处理
     *
     * @param message
     */
    private void notifyWhenSessionOpened(BaseChatMessage message) {
        // Nothing is posted, because the message appears in the open chat.
        PALog.i(TAG, "正在当前聊天页面，不作任何处理");
    }

    /**
     * 应用在前台但聊天对话框未打开时的通知处理
     *
     * @param message
     */
    private void notifyWhenSessionClosed(BaseChatMessage message) {
        // Foreground alert: a sound and a 500 ms vibration, with no system notification and no
        // cache update. Unlike the background path, an @-mention does not override a muted chat
        // here.
        if (isNotifyInChatSettings(message)) {
            SoundUtil.getInstance(mContext).playSound(SoundUtil.MSGCOME);
            ShockUtil.Vibrate(mContext, 500);
        } else {
            PALog.d(TAG, "notifyWhenSessionClosed,开起了免打扰，不发通知");
        }
    }

    /**
     * Posts the chat-summary notification for one session, using the cached Notice entry for its
     * target and the id from getNotifyId for its slot.
     */
    private synchronized void sendnotification(
            String userName, String chatType, String showText,
            boolean reserved, boolean sound, boolean vibrate) {
        // Recreated only if missing; the other two builders always reassign the manager.
        if (notificationManager == null) {
            notificationManager = NotificationManagerCompat.from(mContext);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        // 0xFF00FF00 is an ARGB colour (opaque green), with the LED on for 300 ms and off for 300
        // ms.
        builder.setSmallIcon(R.drawable.ic_launcher_pingan)
                .setContentTitle(mContext.getResources().getString(R.string.notification_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(showText))
                .setLights(0xFF00FF00, 300, 300);

        builder.setTicker(showText);
        builder.setContentText(showText);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        // High priority together with public visibility lets the full text show, including on the
        // lock screen.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        if (sound) {
            Uri notifySound = getNotifyUri();
            builder.setSound(notifySound);
        }

        if (vibrate) {
            // Vibration pattern: 0 ms delay, then 500 ms of vibration.
            builder.setVibrate(new long[]{0l, 500});
        }


        Intent intent;
        // Finds the cache entry whose name equals the bare user part of the sender and whose type
        // equals chatType. Null entries are skipped. If nothing matches, index keeps its initial 0
        // and the first cached entry is used.
        int size = noticeList.size();
        int index = 0;
        Notice noticeInSession = null;
        for (int i = 0; i < size; i++) {
            noticeInSession = noticeList.get(i);
            if (noticeInSession == null)
                continue;
            if (noticeInSession.getName().equals(getUsername(userName)) && noticeInSession.getType().equals(
                    chatType)) {
                index = i;
                break;
            }
        }
        String sessionName = noticeList.get(index).getName();

        // Private sessions get the "private_" prefix, which is the same format that
        // hideNotification(String) strips.
        if (chatType.equals("private")) {
            sessionName = "private_" + sessionName;
        }
        // If the notify preference is enabled, the tap opens the chat screen for this session with
        // its type and title. Otherwise it opens the splash screen in a new task, clearing
        // activities above it.
        if (Preferences.Factory.getInstance(AppGlobal.getInstance().getApplicationContext()).isNotifyEnable()) {
            intent = ChatActivity.getNotificationExtras(mContext, sessionName, noticeList.get(index).getType(), noticeList.get(index).getTitle());
        } else {
            PALog.i("notifytest:", "current process is not running");
            intent = new Intent(mContext, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The notification slot comes from the numeric user part of the sender's JID and the chat
        // type. For example, "123@host" gives id 246 for a normal chat. If parsing fails, the base
        // stays 1.
        int notifyId = getNotifyId(JidManipulator.Factory.create().getUsername(userName), chatType);
        // Using the notification id as the request code keeps one PendingIntent per session.
        // FLAG_CANCEL_CURRENT replaces that PendingIntent, so the tap always carries the latest
        // session extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        notificationManager.notify(notifyId, notification);
    }
    
    /**
     * Posts an app-notice notification whose text is the task-notice label, then ":【app name】",
     * then the notice title. The tap target depends on whether the notice has a URL.
     */
    public void appNoticeNotification(BaseChatMessage message,boolean sound, boolean vibrate){
    	ChatAppNotice chatAppNotice = (ChatAppNotice) message;
    	String showContent = mContext.getResources().getString(R.string.task_notice)+":【"+chatAppNotice.getAppName()+"】"+chatAppNotice.getTitle();
    	String url = chatAppNotice.getUrl();
    	PALog.d("notificationTrace", "跳转url : "+chatAppNotice.getUrl()+" ， showContent ： "+showContent);
    	
    	// Rebuilt on every call, replacing the shared field.
    	notificationManager = NotificationManagerCompat.from(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.ic_launcher_pingan)
                .setContentTitle(mContext.getResources().getString(R.string.notification_title))

                .setStyle(new NotificationCompat.BigTextStyle().bigText(showContent))
                .setLights(0xFF00FF00, 300, 300);

        builder.setTicker(showContent);
        builder.setContentText(showContent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        if (sound) {
            Uri notifySound = getNotifyUri();
            builder.setSound(notifySound);
        }

        if (vibrate) {
            builder.setVibrate(new long[]{0l, 500});
        }
        
        Intent intent;
        
        // If there is a URL, the web view gets the URL and title as extras, plus the app id and
        // notice id in a bundle. If there is none, the tap opens the app-notice list screen.
        if(!TextUtil.isEmpty(url)){
        	intent = new Intent(mContext, WebViewActivity.class);
    		intent.putExtra("url", chatAppNotice.getUrl());
    		intent.putExtra("title", chatAppNotice.getTitle());
    		
            Bundle mBundle = new Bundle();
            mBundle.putString("appId", chatAppNotice.getAppId());
            mBundle.putString("noticeId", chatAppNotice.getNoticeID());
    		intent.putExtras(mBundle);
        }else{
        	intent = new Intent(mContext, AppNoticeActivity.class);
        }
        // setFlags replaces any flags already set, so both tap targets get exactly NEW_TASK and
        // CLEAR_TOP, which are needed to start an activity from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // The cast keeps the low 32 bits of the millisecond clock, so each call gets its own slot
        // and request code instead of replacing an earlier notice.
        int notifyId = (int) System.currentTimeMillis();
			
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        notificationManager.notify(notifyId, notification);
    }

    /**
     * H5 类消息通知
     * @param message
     * @param sound
     * @param vibrate
     */
    private void h5MessageNotification(BaseChatMessage message,boolean sound, boolean vibrate){
    	// Starts empty, so a message that is neither SLINK nor LINK opens the web view with
    	// whatever url and title an empty link returns.
    	PublicAccountLink publicAccountLink = new PublicAccountLink();
    	int type = message.getMsgContentType();
    	// An SLINK message carries its link object directly. For a LINK message, only the first
    	// entry of its link list is copied, field by field.
    	if(MsgContentType.CONTENT_TYPE_SLINK == type){
    		ChatMessageSLink cMesSLink = (ChatMessageSLink) message;
    		publicAccountLink = cMesSLink.getPublicAccountLink(); 
    	}else if(MsgContentType.CONTENT_TYPE_LINK == type){
    		ChatMessageLink chatMessageLink = (ChatMessageLink) message;
    		ChatMessageLink.Link link = chatMessageLink.getmLinkList().get(0);
    		publicAccountLink.setAlbum(link.getAlbum());
    		publicAccountLink.setUrl(link.getUrl());
    		publicAccountLink.setDesc(link.getDesc());
    		publicAccountLink.setTitle(link.getTitle());
    	}
    	String showContent = message.getShowContent();
    	// Falls back to the generic "new message" text when the message has no display content.
    	if(TextUtils.isEmpty(showContent)){
    		showContent = mContext.getString(R.string.im_notify_noshow_new_message);
    	}
    	PALog.d("process_test", "跳转url : "+publicAccountLink.getUrl()+" ， showContent ： "+showContent);
    	
    	notificationManager = NotificationManagerCompat.from(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.ic_launcher_pingan)
                .setContentTitle(mContext.getResources().getString(R.string.notification_title))

                .setStyle(new NotificationCompat.BigTextStyle().bigText(showContent))
                .setLights(0xFF00FF00, 300, 300);

        builder.setTicker(showContent);
        builder.setContentText(showContent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        if (sound) {
            Uri notifySound = getNotifyUri();
            builder.setSound(notifySound);
        }

        if (vibrate) {
            builder.setVibrate(new long[]{0l, 500});
        }
        
        // H5 messages always open in the web view, with only the URL and title as extras.
        Intent intent = new Intent(mContext, WebViewActivity.class);
		intent.putExtra("url", publicAccountLink.getUrl());
		intent.putExtra("title", publicAccountLink.getTitle());
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Time-based id, the same scheme as appNoticeNotification.
        int notifyId = (int) System.currentTimeMillis();
			
        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
                notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();
        notificationManager.notify(notifyId, notification);
    }
    
    /**
     * A parse failure, including a null user name, leaves the base at 1, giving 2 for a normal
     * chat and 3 for a private one. A number larger than the int range keeps only its low 32 bits
     * after the cast.
     */
    private int getNotifyId(String userName, String chatType) {
        int notifyId = 1;
        try {
            notifyId = (int) Long.parseLong(userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normal chats get even ids and private chats odd ids, so a private chat and a normal chat
        // never share a slot. For example, user 123 gives id 246 for a normal chat and 247 for a
        // private one.
        notifyId = notifyId * 2;
        if (chatType.equals("private")) {
            notifyId = notifyId + 1;
        }
        return notifyId;
    }

    /**
     * Builds an android.resource URI from the package name and the numeric id of the raw
     * notify_sound resource.
     */
    private Uri getNotifyUri() {
        Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notify_sound);
        return uri;
    }

    /**
     * Returns the user part of a JID. This is the form used as Notice names and as notification-id
     * input.
     */
    public String getUsername(String username) {
        return JidManipulator.Factory.create().getUsername(username);
    }

    /**
     * Returns the contact's remark or nick name through CommonUtils, or "" if the JID has no
     * contact in the local database.
     */
    private String getContactNickName(String jid) {
        FriendsContact contact = PMContactManager.getInstance().getUserInfoFromDB(jid);
        if (contact != null) {
            return CommonUtils.getContactMarkOrNickName(contact);
        }
        return "";
    }

    /**
     * 根据消息的来源,获取聊天对象类型
     *
     * @param message
     * @return
     */
    private String getChatType(BaseChatMessage message) {
        // Refines the JID's contact type using the message's chat type flag. A "friends" JID with
        // flag "1" becomes "private", and a "room" JID with flag "1" becomes "secret". Every other
        // type, including null, is returned unchanged.
        String chatType = null;
        String from = message.getMsgFrom();
        chatType = CommonUtils.getContactTypeByJid(from);
        if ("friends".equals(chatType)) {
            if ("1".equals(message.getChatMsgType())) {
                chatType = "private";
            }
        } else if ("room".equals(chatType)) {
            if ("1".equals(message.getChatMsgType())) {
                chatType = "secret";
            }
        }
        return chatType;
    }


    /**
     * Builds the title stored on a new Notice. Rooms use the group name and friend or private
     * chats use the contact. Public accounts use the task-notice label for app notices, otherwise
     * the account nick name. A "secret" chat or any other type gets "".
     */
    private String getNoticeTitle(BaseChatMessage message) {
        String noticeTitle = "";
        String chatType = getChatType(message);
        String from = message.getMsgFrom();
        if ("room".equals(chatType)) {
            String roomName = getUsername(from);
            noticeTitle = PMGroupManager.getInstance().getGroupName(roomName);
        } else if ("friends".equals(chatType) || "private".equals(chatType)) {
            String userName = getUsername(from);
            FriendsContact contact = PMContactManager.getInstance().getUserInfoFromDB(userName);
            // A non-empty remark name takes precedence over the contact's nick name.
            String markName = contact.getRemarkName();
            noticeTitle = contact.getNickname();
            if (!TextUtils.isEmpty(markName)) {
                noticeTitle = markName;
            }
        } else if ("public".equals(chatType)) {//public account
            int msgType = message.getMsgContentType();
            if (msgType == MsgContentType.CONTENT_TYPE_APP_NOTICE) {
                noticeTitle = mContext.getResources().getString(R.string.task_notice);
            } else {
                String publicName = getUsername(from);
                PublicAccountContact publicContact = PMPublicAccountManager.getInstance().getPublicAccount(publicName);
                if (publicContact != null) {
                    noticeTitle = publicContact.getNickname();
                }
            }
        }
        return noticeTitle;
    }


    /**
     * For room and secret chats, the nick comes from the sending member's group-member record,
     * looked up by room and member user part; it is "" if the member is not found. For all other
     * chats it is the sender's remark or nick name.
     */
    private String getNickName(BaseChatMessage message) {
        String chatType = getChatType(message);
        String from = message.getMsgFrom();

        String nickName = "";
        if ("secret".equals(chatType) || "room".equals(chatType)) {

            String who = message.getMsgMemberId();
            String username = getUsername(who);

            String room = getUsername(from);

            GroupMemberContact contact = PMGroupManager.getInstance().getGroupMemberContact(room, username);
            if (contact != null)
                nickName = contact.getMemberNick();
        } else {
            String who = message.getSendUsername();
            nickName = getContactNickName(who);
        }

        return nickName;
    }

    /**
     * Builds a cache entry with count 1, the bare sender name, the refined chat type, the last
     * content and the title. For public accounts the title also serves as the nick name.
     */
    private Notice createNewNotice(BaseChatMessage message) {

        String sessionId = message.getMsgFrom();
        String chatType = getChatType(message);
        int type = message.getMsgContentType();
        String lastText = getLastContent(message);
        Notice notice = new Notice();
        notice.setCount(1);
        notice.setName(getUsername(sessionId));
        notice.setType(chatType);
        notice.setContent(lastText);
        notice.setMsgtype(type);
        notice.setTitle(getNoticeTitle(message));
        if (!TextUtils.isEmpty(chatType) && "public".equals(chatType)) {
            notice.setNickName(notice.getTitle());
        } else {
            notice.setNickName(getNickName(message));
        }
        return notice;
    }

    /**
     * Cached entries are matched by user name and chat type. The first message from a session creates an
     * entry with count 1. Later messages increment the count and refresh the nick name and last
     * content in place.
     */
    private Notice getCacheNotice(BaseChatMessage message) {
        Notice notice = null;
        if (noticeList.size() > 0) { //内存中存在,更新内存结果集
            String sessionId = message.getMsgFrom();
            boolean isSessionIdExist = false;
            for (Notice noticeInCache : noticeList) {
                // TextUtils.equals lets a null cached type match a null chat type. The nick name
                // is refreshed on each match because, in a group, consecutive messages can come
                // from different members.
                if (noticeInCache.getName().equals(getUsername(sessionId))
                        && TextUtils.equals(noticeInCache.getType(), getChatType(message))) {
                    isSessionIdExist = true;
                    noticeInCache.setCount(noticeInCache.getCount() + 1);
                    noticeInCache.setNickName(getNickName(message));
                    noticeInCache.setContent(getLastContent(message));
                    notice = noticeInCache;
                    break;
                }
            }
            if (!isSessionIdExist) {
                notice = createNewNotice(message);
                noticeList.add(notice);
            }
        } else {
            notice = createNewNotice(message);
            noticeList.add(notice);
        }
        return notice;
    }

    /**
     * Always updates the cache first, even when details are hidden, so the count stays correct if
     * the user turns details back on. For the first message, the wording depends on chat type,
     * mention and content type. Later messages use a count-based format.
     */
    private String getNotifyMessage(BaseChatMessage message) {
        String showText = "";
        boolean isShowDetail = IMClientConfig.getInstance().getMsgNotifyShowContent();
        Notice notice = getCacheNotice(message);
        if (!isShowDetail) {
            showText = mContext.getString(R.string.im_notify_noshow_new_message);
        } else {

            int type = message.getMsgContentType();
            String chatType = getChatType(message);
            boolean isGroup = "room".equals(chatType) || "secret".equals(chatType);

            //是否被aite
            boolean isChatATMsg = isChatATMsg(message);

            if (notice.getCount() == 1) {
                //因为有私密发言，所以在被@的情况下，在群组和私密会话显示同样的提示
                //有即时聊天和私密聊天两种标题
                if ("private".equals(chatType) || ("secret".equals(chatType) && !isChatATMsg)) {
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    String limitcontent = mContext.getResources().getString(R.string.notification_limit);
                    showText = String.format(format, notice.getNickName(), limitcontent);
                } else if (isGroup && isChatATMsg) {
                    String limitContent = mContext.getResources().getString(R.string.notification_limit_aite);
                    String aiteformat = mContext.getResources().getString(R.string.notification_limit_aite_format);
                    showText = String.format(aiteformat, notice.getNickName(), limitContent);
                } else if (MsgContentType.CONTENT_TYPE_IMAGE == type) {
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    String image = mContext.getResources().getString(R.string.notification_image);
                    showText = String.format(format, notice.getNickName(), image);
                } else if (MsgContentType.CONTENT_TYPE_AUDIO == type) {
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    String audio = mContext.getResources().getString(R.string.notification_audio);
                    showText = String.format(format, notice.getNickName(), audio);
                } else if (MsgContentType.CONTENT_TYPE_VIDEO == type) {
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    String video = mContext.getResources().getString(R.string.notification_video);
                    showText = String.format(format, notice.getNickName(), video);
                } else if (MsgContentType.CONTENT_TYPE_VCARD == type) {
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    String vcard = mContext.getResources().getString(R.string.notification_vcard);
                    showText = String.format(format, notice.getNickName(), vcard);
                } else if (MsgContentType.CONTENT_TYPE_LOCATION == type) {
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    String location = mContext.getResources().getString(R.string.notification_location);
                    showText = String.format(format, notice.getNickName(), location);
                } else if (MsgContentType.CONTENT_TYPE_TEXT != type && MsgContentType.CONTENT_TYPE_HYPERLINK != type) { // 不做特殊处理
                    String format = mContext.getResources().getString(R.string.notification_normal);
                    showText = String.format(format, notice.getNickName(), notice.getContent());
                } else {// 为文字类消息
                    // Example: "Hello, world!" has 13 characters, more than 10, so it shows as
                    // "Hello, wor...". A 10-character text is shown unchanged.
                    int contentlength = 10;
                    boolean isLengthBeyond = notice.getContent().length() > contentlength;
                    if (isLengthBeyond) {
                        String format = mContext.getResources().getString(R.string.notification_normal);
                        String showContent = notice.getContent().substring(0, contentlength) + "...";
                        showText = String.format(format, notice.getNickName(), showContent);
                    } else {
                        String format = mContext.getResources().getString(R.string.notification_normal);
                        showText = String.format(format, notice.getNickName(), notice.getContent());
                    }
                }
            } else {

                // From the second message on, the text includes the running count. Media types are
                // not told apart here, because getLastContent has already stored a label such as
                // the image text as the content.
                if ("private".equals(chatType) || ("secret".equals(chatType) && !isChatATMsg)) {
                    String format = mContext.getResources().getString(R.string.notification_one);
                    String limitcontent = mContext.getResources().getString(R.string.notification_limit);
                    showText = String.format(format, notice.getCount(), notice.getNickName(), limitcontent);
                } else if (isGroup && isChatATMsg) {
                    String limitcontent = mContext.getResources().getString(R.string.notification_limit_aite);
                    String format = mContext.getResources().getString(R.string.notification_limit_aite_multi_format);
                    showText = String.format(format, notice.getCount(), notice.getNickName(), limitcontent);
                } else {
                    String format = mContext.getResources().getString(R.string.notification_one);
                    showText = String.format(format, notice.getCount(), notice.getNickName(), notice.getContent());
                }

            }
        }
        return showText;
    }

    /**
     * 判断消息是否在免打扰设置里抛出通知
     *
     * @param message
     * @return true：需要抛出 false：不需要抛出
     */
    private boolean isNotifyInChatSettings(BaseChatMessage message) {
        // Defaults to notifying. A friend chat is silenced when the sender's contact is missing or
        // its switch is false. A room is silenced when the group's message switch is false. Any
        // other chat type always notifies. Note that the type comes from the paimkit CommonUtils,
        // not the module's CommonUtils.
        String roomName;
        FriendsContact info;
        boolean action = true;
        String chatType = com.pingan.paimkit.common.util.CommonUtils.getChatType(message.getMsgFrom());
        if ("friends".equals(chatType)) {
            roomName = JidManipulator.Factory.create().getUsername(message.getSendUsername());
            info = PMContactManager.getInstance().getUserInfoFromDB(roomName);
            if (info == null || !info.getMsgDisturbSwitch()) {
                action = false;
            }
        } else if ("room".equals(chatType)) {
            // Rooms are looked up by the session user name rather than by the sender JID.
            roomName = JidManipulator.Factory.create().getUsername(message.getChatSessionUsername());
            if (!PMGroupManager.getInstance().getGroupInfo(roomName).getMsgswitch()) {
                action = false;
            }
        }
        return action;
    }

    /**
     * Only text messages can be mentions. Their private-JID field is a comma-separated list, and
     * the literal "null" is treated as empty. Example: "1001@host,1002@host" with local user
     * "1002" gives true; the comparison ignores case. An entry of "all", or the localized
     * all-members string, also counts.
     */
    private boolean isChatATMsg(BaseChatMessage message) {
        boolean isChatATMsg = false;
        if (message != null && message instanceof ChatMessageText) {
            String privates = ((ChatMessageText) message).getPrivateJid();
            if (!TextUtils.isEmpty(privates) && !"null".equals(privates)) { //私密会话@
                String localJid = PMDataManager.getInstance().getUsername();
                if (!TextUtils.isEmpty(privates)) {
                    for (String privateStr : privates.split(",")) {
                        String atJid = JidManipulator.Factory.create().getUsername(privateStr);
                        if (localJid.equalsIgnoreCase(atJid)
                                || "all".equals(atJid) || atJid.equals(mContext.getResources().getString(R.string.chat_choose_all_reminder))) {
                            isChatATMsg = true;
                            break;
                        }
                    }
                }
            }
        }
        return isChatATMsg;
    }

    /**
     * Not in the foreground means background. Otherwise, the session counts as open when the chat
     * manager holds a session for the sender JID; if it holds none, the state keeps its default of
     * session closed.
     */
    private int getState(BaseChatMessage message) {
        int state = NotifyState.APP_ON_FOREGROUND_SESSION_CLOSED;
        if (!CommonUtils.isAppOnForeground(mContext)) {
            state = NotifyState.APP_ON_BACKGROUND;
        } else if (PMChatBaseManager.getInstace().getSession(message.getMsgFrom()) != null) {
            state = NotifyState.APP_ON_FOREGROUND_SESSION_OPENED;
        }
        return state;
    }

    /**
     * Maps the message to the text stored as cached content. Video, image, voice and location get
     * fixed labels. Text and unknown messages are cast to their classes to read their content. A
     * notice gives "" unless it is a meeting notice. Every other type uses the display content.
     */
    private String getLastContent(BaseChatMessage message) {
        String lastText = "";
        switch (message.getMsgContentType()) {
            case MsgContentType.CONTENT_TYPE_VIDEO:
                lastText = mContext.getString(R.string.message_notification_video);
                break;
            case MsgContentType.CONTENT_TYPE_IMAGE:
                lastText = mContext.getString(R.string.message_notification_image);
                break;
            case MsgContentType.CONTENT_TYPE_AUDIO:
                lastText = mContext.getString(R.string.message_notification_voice);
                break;
            case MsgContentType.CONTENT_TYPE_LOCATION:
                lastText = mContext.getString(R.string.message_notification_location);
                break;
            case MsgContentType.CONTENT_TYPE_TEXT:
                lastText = ((ChatMessageText) message).getMsgContent()
                        .toString();
                break;
            case MsgContentType.CONTENT_TYPE_TIETU:
                lastText = message.getShowContent();
                break;
            case MsgContentType.CONTENT_TYPE_LINK:
                lastText = message.getShowContent();
                break;
            case MsgContentType.CONTENT_TYPE_VCARD:
                lastText = message.getShowContent();
                break;
            case MsgContentType.CONTENT_TYPE_NOTICE:
                if (message instanceof ChatMessageMeetingNotice) {
                    lastText = ((ChatMessageMeetingNotice) message).getMsgContent();
                }
                break;
            case MsgContentType.CONTENT_TYPE_UNKNOW:
                lastText = ((ChatMessageUnknow) message).getMsgContent();
                break;
            case MsgContentType.CONTENT_TYPE_FORWARDSLINK:
                lastText = message.getShowContent();
                break;
            case MsgContentType.CONTENT_TYPE_SLINK:
                lastText = message.getShowContent();
                break;
            case MsgContentType.CONTENT_TYPE_MERGE:
                lastText = message.getShowContent();
                break;
            default:
                lastText = message.getShowContent();
                break;
        }
        return lastText;
    }

    /**
     * 是否设置关闭APP通知
     *
     * @return
     */
    private boolean isSystemNotifyClosed() {
        // Negates the OS-level check, so true means this app's notifications are blocked in system
        // settings.
        return !NotificationUtils.isSystemNotificationEnabled(mContext);
    }

    /**
     * The three app states that getState returns and notify switches on.
     */
    private class NotifyState {

        /**
         * 应用在后台
         */
        static final int APP_ON_BACKGROUND = 1;


        /**
         * 应用在前台但聊天对话框没有打开
         */
        static final int APP_ON_FOREGROUND_SESSION_CLOSED = 2;


        /**
         * 应用在前台但聊天对话框打开
         */
        static final int APP_ON_FOREGROUND_SESSION_OPENED = 3;
    }

}
