package com.garnonia.mo.client.module.mochat.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLocation;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessageTransform;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.http.ChatHttpManager;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天界面数据处理: unread state of the open chat, read times of shown messages and merge-forward
 * units.
 */
public class ChatPresenter {

    /**
     * 未读消息回调
     */
    public interface ChatDataCallBack {
        /**
         * @param firstUnreadMsgCst create time of the oldest unread message, 0 if none
         * @param unreadCount       unread messages of this chat
         */
        void onUnreadMsgCount(long firstUnreadMsgCst, int unreadCount);
    }

    /** msgState of a received message that has not been read */
    private static final int MSG_STATE_UNREAD = 3;

    private Activity mActivity;
    private String mUserName;
    private String mChatType;
    private ChatDataCallBack mDataCallBack;
    private AsyncTask<Void, Void, long[]> mUnreadTask;

    public ChatPresenter(Activity activity) {
        mActivity = activity;
    }

    public void initChatParams(String userName, String chatType) {
        mUserName = userName;
        mChatType = chatType;
    }

    public void setDataCallBack(ChatDataCallBack callBack) {
        mDataCallBack = callBack;
    }

    /**
     * Counts this chat's unread messages off the UI thread and reports them with the create time
     * of the oldest one.
     */
    public void loadUnreadMsgCount() {
        final String userName = mUserName;
        mUnreadTask = new AsyncTask<Void, Void, long[]>() {
            @Override
            protected long[] doInBackground(Void... params) {
                ChatMessgeDao dao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), userName);
                long firstCst = dao.getLastUnReadMsgByCst();
                int count = 0;
                if (firstCst > 0) {
                    List<BaseChatMessage> list = dao.getMessageListByCST(firstCst, true);
                    if (list != null) {
                        for (BaseChatMessage message : list) {
                            if (message.getMsgState() == MSG_STATE_UNREAD) {
                                count++;
                            }
                        }
                    }
                }
                return new long[]{firstCst, count};
            }

            @Override
            protected void onPostExecute(long[] result) {
                if (mDataCallBack != null && !isCancelled()) {
                    mDataCallBack.onUnreadMsgCount(result[0], (int) result[1]);
                }
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stamps the read time on the received messages between first and last (inclusive) that have
     * none yet, and stores it. Private and secret chats count their expiry from this time.
     */
    public void updateMsgReadCst(List<BaseChatMessage> messages, int first, int last) {
        if (messages == null || first < 0 || last < first) {
            return;
        }
        List<BaseChatMessage> changed = new ArrayList<BaseChatMessage>();
        long now = PMDataManager.getInstance().getServerTime();
        int end = Math.min(last, messages.size() - 1);
        for (int i = first; i <= end; i++) {
            BaseChatMessage message = messages.get(i);
            if (message != null && message.isReceiveMessage() && message.getMsgReadCST() <= 0) {
                message.setMsgReadCST(now);
                changed.add(message);
            }
        }
        if (changed.size() > 0) {
            PMChatBaseManager.getInstace().updateMessageReadCst(mUserName, changed);
        }
    }

    /**
     * 合并转发: one unit for each message, in the given order.
     */
    public List<MergeMessageUnit> constructMergeForwardMessage(List<BaseChatMessage> messages, Context context) {
        List<MergeMessageUnit> units = new ArrayList<MergeMessageUnit>();
        if (messages == null) {
            return units;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        for (BaseChatMessage message : messages) {
            MergeMessageUnit unit = new MergeMessageUnit();
            unit.setmContent(mergeContent(message));
            unit.setmContentType(String.valueOf(message.getMsgContentType()));
            String name = message.getUser_membername();
            if (message.isSendMessage() && (name == null || name.length() == 0)) {
                name = PMDataManager.getInstance().getNickname();
            } else if (name == null || name.length() == 0) { // a one-to-one message: the sender's contact
                FriendsContact contact = PMContactManager.getInstance().getUserInfoFromDB(message.getSendUsername());
                name = contact == null ? null : contact.getNickname();
            }
            unit.setmName(name);
            unit.setmIcon(message.getUser_imageUrl());
            unit.setmTime(format.format(new Date(message.getMsgCreateCST())));
            units.add(unit);
        }
        return units;
    }

    /**
     * A unit's content as the merged-record views read it: the text, the picture's url (or local
     * path), {"locationname","longitude","latitude"} for a place, {"content": link} for a link,
     * otherwise the stored message body.
     */
    static String mergeContent(BaseChatMessage message) {
        try {
            if (message instanceof ChatMessageText) {
                CharSequence text = ((ChatMessageText) message).getMsgContent();
                return text == null ? "" : text.toString();
            } else if (message instanceof ChatMessageImage) {
                ChatMessageImage image = (ChatMessageImage) message;
                return TextUtils.isEmpty(image.getmUrlPath()) ? image.getmLocalPath() : image.getmUrlPath();
            } else if (message instanceof ChatMessageLocation) {
                ChatMessageLocation location = (ChatMessageLocation) message;
                return new JSONObject().put("locationname", location.getmAdressInfo())
                        .put("longitude", location.getmLongitude())
                        .put("latitude", location.getmLatitude()).toString();
            } else if (message instanceof ChatMessageForwardSlink) {
                return new JSONObject().put("content", message.encode()).toString();
            }
        } catch (JSONException e) {
            // falls back to the stored body
        }
        return ChatMessageTransform.getBodyContent(message);
    }

    /**
     * 多端同步: tells the server this chat has been read up to now.
     */
    public void clearMultMessageUnread() {
        new ChatHttpManager().clearConUnread(mUserName, mChatType,
                String.valueOf(PMDataManager.getInstance().getServerTime()));
    }

    public void release() {
        if (mUnreadTask != null) {
            mUnreadTask.cancel(true);
            mUnreadTask = null;
        }
        mDataCallBack = null;
        mActivity = null;
    }
}
